/*
 * Runs permission requests one at a time through the queue mData, and a new request starts
 * processing only when it is the only entry. RequestPermissions() takes the head, checks it, and
 * either reports at once and moves on, or puts it back and waits for the caller's dialog and the
 * system result. onRequestPermissionsResult finds the entry by request code and then reports,
 * shows a settings dialog or asks again before starting the next entry. The static helpers read
 * grant states by permission name.
 */
package cn.garmevio.framework2.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionFactory
{

	public static final int STATE_NONE = 88;

	/**
	 * Returns the state of the first matching name, or STATE_NONE (88) when absent, which differs
	 * from both granted (0) and denied (-1).
	 */
	public static int GetState(@NonNull String[] permissions, @NonNull int[] grantResults, @NonNull String permission)
	{
		int ret = STATE_NONE;

		int len = permissions.length;
		int index = -1;
		for(int i = 0; i < len; i++)
		{
			String name = permissions[i];
			if(name.equals(permission))
			{
				index = i;
				break;
			}
		}

		if(index > -1)
		{
			ret = grantResults[index];
		}

		return ret;
	}

	/**
	 * An empty check list gives true; a name missing from the result gets STATE_NONE and fails the
	 * check.
	 */
	public static boolean CheckState(@NonNull String[] permissions, @NonNull int[] grantResults, @NonNull String[] check_permissions)
	{
		boolean ret = true;
		for(String permission : check_permissions)
		{
			int state = GetState(permissions, grantResults, permission);
			if(state != PackageManager.PERMISSION_GRANTED)
			{
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Checks current grants on the context and stops at the first one not granted; an empty array
	 * gives true.
	 */
	public static boolean CheckState(@NonNull Context context, @NonNull String[] permissions)
	{
		boolean ret = true;
		for(String permission : permissions)
		{
			int state = ContextCompat.checkSelfPermission(context, permission);
			if(state != PackageManager.PERMISSION_GRANTED)
			{
				ret = false;
				break;
			}
		}
		return ret;
	}


	/**
	 * Posts the immediate callbacks to the main thread whatever thread called.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	protected ArrayList<PermissionData> mData = new ArrayList<>();

	/**
	 * 权限申请-业务层权限通用申请方式
	 */
	public void RequestPermissions(@NonNull Activity activity, String[] permissions, @NonNull IPermission cb)
	{
		// Every name is treated as optional and the request is not a start-up one.
		RequestPermissions(activity, false, false, null, permissions, cb);
	}

	/**
	 * 权限申请-APP启动页权限申请方式
	 */
	public void StartAppRequestPermissions(@NonNull Activity activity, boolean firstRun, String[] mustPermissions, String[] optionalPermissions, @NonNull IPermission cb)
	{
		RequestPermissions(activity, true, firstRun, mustPermissions, optionalPermissions, cb);
	}

	/**
	 * @param firstRun 首次运行
	 * @param mustPermissions 必选权限列表
	 * @param optionalPermissions 可选权限列表
	 * @param cb 回调
	 */
	protected synchronized void RequestPermissions(@NonNull Activity activity, boolean startApp, boolean firstRun, String[] mustPermissions, String[] optionalPermissions, @NonNull IPermission cb)
	{
		// A request with no non-null names is dropped and cb is not called.
		PermissionData item = new PermissionData(activity, startApp, firstRun, mustPermissions, optionalPermissions, cb);
		if(item.permissions.size() > 0)
		{
			mData.add(item);
			// Otherwise an entry is being handled already, and this one waits for
			// onRequestPermissionsResult to start it.
			if(mData.size() == 1)
			{
				RequestPermissions();
			}
		}
	}

	public synchronized void RequestPermissions()
	{
		if(mData.size() > 0)
		{
			// Removed first so that the recursive calls below move on to the next entry.
			final PermissionData item = mData.remove(0);

			//检测权限state和requestBefore属性
			item.DoCheck();

			//检测权限，全部权限同意，回调成功
			if(item.CheckOk())
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						item.cb.OnResult(item.activity, item.GetPermissionArr(), item.GetStateArr());
					}
				});
				RequestPermissions();
			}
			else
			{
				//再次运行app且必须权限已授权，直接通过
				if(item.startApp && !item.firstRun && item.CheckMust())
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							item.cb.OnResult(item.activity, item.GetPermissionArr(), item.GetStateArr());
						}
					});
					RequestPermissions();
					return;
				}

				//等待原生权限申请的结果
				mData.add(item);
				// Only ungranted names go to the tip dialog and the system request, and the entry
				// stays in mData until its result arrives.
				final String[] requestPermissions = item.GetRequestPermissionArr();
				item.cb.ShowPermissionTipDialog(item.activity, requestPermissions, new IPermission.IOk()
				{
					@Override
					public void Ok()
					{
						// REQUEST_CODE is how onRequestPermissionsResult finds this entry again.
						ActivityCompat.requestPermissions(item.activity, requestPermissions, item.REQUEST_CODE);
					}
				});
			}
		}

	}

	/**
	 * Both choices report the current states; Ok then opens this app's system settings page in a
	 * new task, so the result is reported before the user changes anything there.
	 */
	protected void ShowSettingTipDialog(final PermissionData item, final String[] permissions)
	{
		item.cb.ShowSettingTipDialog(item.activity, permissions, new IPermission.ICancelOk()
		{
			@Override
			public void Cancel()
			{
				item.cb.OnResult(item.activity, item.GetPermissionArr(), item.GetStateArr());
			}

			@Override
			public void Ok()
			{
				Cancel();

				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", item.activity.getApplicationContext().getPackageName(), null);
				i.setData(uri);
				item.activity.startActivity(i);
			}
		});
	}


	/**
	 * Offers the result to each queued entry until one claims the code; an unknown code changes
	 * nothing.
	 */
	public synchronized void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		int len = mData.size();
		for(int i = 0; i < len; i++)
		{
			final PermissionData item = mData.get(i);
			boolean ret = item.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if(ret)
			{
				// Removing the entry before handling lets the branches below re-queue it at the
				// front or drop it.
				mData.remove(i);

				if(item.startApp)
				{

					//检测必须权限是否全部授权
					if(item.CheckMust())
					{
						if(item.firstRun)
						{
							//如果被禁用的权限，就需要提示用户到设置界面手动授权
							String[] DisablePermissionArr = item.GetDisablePermissionArr(false, true);
							if(DisablePermissionArr.length > 0)
							{
								ShowSettingTipDialog(item, DisablePermissionArr);
							}
							else
							{
								item.cb.OnResult(item.activity, item.GetPermissionArr(), item.GetStateArr());
							}
						}
						else
						{
							item.cb.OnResult(item.activity, item.GetPermissionArr(), item.GetStateArr());
						}
					}
					//必须权限未全部授权
					else
					{
						//如果被禁用的权限，就需要提示用户到设置界面手动授权
						String[] DisablePermissionArr = item.GetDisablePermissionArr(true, false);
						if(DisablePermissionArr.length > 0)
						{
							ShowSettingTipDialog(item, DisablePermissionArr);
						}
						else
						{
							//没有被禁用的权限，继续走申请权限
							mData.add(0, item);
							RequestPermissions();
						}
					}

				}
				else
				{
					//如果被禁用的权限，就需要提示用户到设置界面手动授权
					String[] DisablePermissionArr = item.GetDisablePermissionArr(false, true);
					if(DisablePermissionArr.length > 0)
					{
						ShowSettingTipDialog(item, DisablePermissionArr);
					}
					else
					{
						//回调结果
						item.cb.OnResult(item.activity, item.GetPermissionArr(), item.GetStateArr());
					}
				}
				// A re-queued entry is waiting on its new request, so the next entry starts only
				// when this one has left the queue.
				if(!mData.contains(item))
				{
					RequestPermissions();
				}
				break;
			}
		}
	}

}
