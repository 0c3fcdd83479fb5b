/*
 * Holds one permission request: the activity, the callback, two flags and a de-duplicated list of
 * entries marked must or optional. DoCheck refreshes each entry's state and rationale flag before
 * a request. onRequestPermissionsResult applies the system result when its request code matches.
 * The query methods turn the list into name and state arrays for the callback, and each instance
 * takes a distinct REQUEST_CODE from a shared counter.
 */
package cn.garmevio.framework2.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionData
{
	private static int nextRequestCode = 888;

	/**
	 * 线程安全
	 */
	public static synchronized int GetRequestCode()
	{
		// Codes rise by one per instance: the first is 888 and the next 889.
		return nextRequestCode++;
	}

	public final int REQUEST_CODE = GetRequestCode();

	public static boolean Contain(ArrayList<Permission> permissions, String permission)
	{
		boolean ret;
		Permission p = GetItem(permissions, permission);
		if(p != null)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}
		return ret;
	}

	/**
	 * The list must be non-null; this returns the first entry with an equal name, or null for a
	 * null or unknown name.
	 */
	public static Permission GetItem(ArrayList<Permission> permissions, String permission)
	{
		Permission ret = null;
		if(permission != null)
		{
			for(Permission p : permissions)
			{
				if(p.name.equals(permission))
				{
					ret = p;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Names in list order; null for a null list and an empty array for an empty one.
	 */
	public static String[] GetArr(ArrayList<Permission> permissions)
	{
		String[] ret = null;
		if(permissions != null)
		{
			ret = new String[permissions.size()];
			int index = 0;
			for(Permission p : permissions)
			{
				ret[index] = p.name;
				index++;
			}
		}
		return ret;
	}


	public Activity activity;
	public boolean startApp;
	public boolean firstRun;
	public boolean firstRequest = true;
	public ArrayList<Permission> permissions = new ArrayList<>();
	public IPermission cb;

	/**
	 * Must names are added before optional ones, null names are skipped and a duplicate keeps its
	 * first entry; must {A} with optional {A, B} gives A as must and B as optional.
	 */
	public PermissionData(@NonNull Activity activity, boolean startApp, boolean firstRun, String[] mustPermissions, String[] optionalPermissions, @NonNull IPermission cb)
	{
		this.activity = activity;
		this.startApp = startApp;
		this.firstRun = firstRun;
		if(mustPermissions != null)
		{
			for(String permission : mustPermissions)
			{
				if(permission != null)
				{
					if(!Contain(permissions, permission))
					{
						permissions.add(new Permission(permission, true));
					}
				}
			}
		}
		if(optionalPermissions != null)
		{
			for(String permission : optionalPermissions)
			{
				if(permission != null)
				{
					if(!Contain(permissions, permission))
					{
						permissions.add(new Permission(permission, false));
					}
				}
			}
		}
		this.cb = cb;
	}

	public String[] GetPermissionArr()
	{
		return GetArr(permissions);
	}

	/**
	 * 获取需要请求的权限列表
	 */
	public String[] GetRequestPermissionArr()
	{
		// Includes every entry not granted, also those never checked, whose state is still -1.
		String[] ret;
		ArrayList<Permission> temp = new ArrayList<>(10);
		for(Permission p : permissions)
		{
			if(p.state != PackageManager.PERMISSION_GRANTED)
			{
				temp.add(p);
			}
		}
		ret = GetArr(temp);
		return ret;
	}

	/**
	 * 获取被禁用的权限列表
	 */
	public String[] GetDisablePermissionArr(boolean must, boolean filterRequestBefore)
	{
		// Keeps ungranted entries whose rationale flag was false after the result; must limits
		// this to must entries, and filterRequestBefore also drops entries whose flag was true
		// before the request.
		String[] ret;
		ArrayList<Permission> arr = new ArrayList<>(10);
		for(Permission p : permissions)
		{
			if(must && !p.must)
			{
				continue;
			}

			//已授权的跳过
			if(p.state == PackageManager.PERMISSION_GRANTED)
			{
				continue;
			}

			if(filterRequestBefore)
			{
				if(p.requestBefore)
				{
					continue;
				}
			}

			if(p.requestAfter)
			{
				continue;
			}

			arr.add(p);

		}
		ret = GetArr(arr);
		return ret;
	}

	/**
	 * Same order as GetPermissionArr, so the callback can pair names and states by index.
	 */
	public int[] GetStateArr()
	{
		int len = permissions.size();
		int[] states = new int[len];
		int index = 0;
		for(Permission p : permissions)
		{
			states[index] = p.state;
			index++;
		}
		return states;
	}


	/**
	 * 检测permissions权限是否全部授权
	 */
	public boolean CheckOk()
	{
		boolean ret = true;
		for(Permission p : permissions)
		{
			if(p.state != PackageManager.PERMISSION_GRANTED)
			{
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * 检测所有的must权限是否全部授权
	 */
	public boolean CheckMust()
	{
		boolean ret = true;
		for(Permission p : permissions)
		{
			if(p.must)
			{
				if(p.state != PackageManager.PERMISSION_GRANTED)
				{
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 检测state和requestBefore属性
	 */
	public void DoCheck()
	{
		// Must run before CheckOk or CheckMust, since each state starts at -1.
		for(Permission p : permissions)
		{
			p.state = ContextCompat.checkSelfPermission(activity, p.name);
			p.requestBefore = ActivityCompat.shouldShowRequestPermissionRationale(activity, p.name);
		}
	}

	public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		boolean ret = false;
		// Another instance's code returns false and changes nothing.
		if(requestCode == REQUEST_CODE)
		{
			ret = true;
			firstRequest = false;
			int index = 0;
			for(String name : permissions)
			{
				Permission p = GetItem(this.permissions, name);
				if(p != null)
				{
					// grantResults is read at the same index as permissions; names absent from
					// this request still advance the index.
					int state = grantResults[index];
					p.state = state;

					//requestAfter属性
					p.requestAfter = ActivityCompat.shouldShowRequestPermissionRationale(activity, p.name);

				}
				index++;
			}
		}
		return ret;
	}


	public static class Permission
	{
		//state 默认值-1 0-授权 -1-没有授权
		public int state = -1;
		public String name;
		public boolean must;
		/**
		 * Rationale flag read by DoCheck before the request, and by onRequestPermissionsResult
		 * after it in requestAfter.
		 */
		public boolean requestBefore;
		public boolean requestAfter;

		public Permission()
		{

		}

		public Permission(String name, boolean must)
		{
			this.name = name;
			this.must = must;
		}
	}

}
