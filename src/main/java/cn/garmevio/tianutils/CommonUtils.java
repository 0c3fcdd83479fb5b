package cn.garmevio.tianutils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

import util.codec.Md5Util;

/** File, digest, device and version helpers shared by the whole app. */
public class CommonUtils
{
	/** Creates the folder and its parents; true when it stands afterwards. */
	public static boolean MakeFolder(String path)
	{
		if(path == null)
		{
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** @return the whole file, or null when it can't be read */
	public static byte[] ReadFile(String path)
	{
		if(path == null)
		{
			return null;
		}
		File file = new File(path);
		if(!file.isFile())
		{
			return null;
		}
		try(FileInputStream in = new FileInputStream(file))
		{
			byte[] data = new byte[(int)file.length()];
			int off = 0;
			int n;
			while(off < data.length && (n = in.read(data, off, data.length - off)) > 0)
			{
				off += n;
			}
			return data;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static boolean SaveFile(String path, byte[] data)
	{
		if(path == null || data == null)
		{
			return false;
		}
		File file = new File(path);
		if(file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try(FileOutputStream out = new FileOutputStream(file))
		{
			out.write(data);
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/** Copies the stream into the file (the stream is closed). */
	public static boolean SaveFile(String path, InputStream in)
	{
		if(path == null || in == null)
		{
			return false;
		}
		File file = new File(path);
		if(file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try(InputStream src = in; FileOutputStream out = new FileOutputStream(file))
		{
			byte[] buf = new byte[8192];
			int n;
			while((n = src.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @param type digest name, e.g. "MD5"
	 * @return the digest of the UTF-8 text in lower case hex, or null
	 */
	public static String Encrypt(String type, String text)
	{
		if(text == null)
		{
			return null;
		}
		try
		{
			return Md5Util.toHex(MessageDigest.getInstance(type).digest(text.getBytes("UTF-8")), "", false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static PackageInfo GetPackageInfo(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public static String GetAppVer(Context context)
	{
		PackageInfo info = GetPackageInfo(context);
		return info != null ? info.versionName : null;
	}

	public static int GetAppVerCode(Context context)
	{
		PackageInfo info = GetPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/**
	 * Reads the EXIF orientation of an image file.
	 * @return {rotation in degrees, flip (MakeBmpV2.FLIP_*)}; {0, 0} when there is none
	 */
	public static int[] GetImgInfo(String path)
	{
		int[] out = {0, MakeBmpV2.FLIP_NONE};
		if(path == null || !new File(path).isFile())
		{
			return out;
		}
		try
		{
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation)
			{
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: out[1] = MakeBmpV2.FLIP_H; break;
				case ExifInterface.ORIENTATION_ROTATE_180: out[0] = 180; break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL: out[1] = MakeBmpV2.FLIP_V; break;
				case ExifInterface.ORIENTATION_TRANSPOSE: out[0] = 90; out[1] = MakeBmpV2.FLIP_H; break;
				case ExifInterface.ORIENTATION_ROTATE_90: out[0] = 90; break;
				case ExifInterface.ORIENTATION_TRANSVERSE: out[0] = 270; out[1] = MakeBmpV2.FLIP_H; break;
				case ExifInterface.ORIENTATION_ROTATE_270: out[0] = 270; break;
				default: break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return out;
	}

	public static void OpenBrowser(Context context, String url)
	{
		OpenBrowser(context, url, false);
	}

	/** @param newTask open in a new task (needed from a non-activity context) */
	public static void OpenBrowser(Context context, String url, boolean newTask)
	{
		if(context == null || url == null)
		{
			return;
		}
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if(newTask)
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** @return the device id, "" when the device does not give it */
	@SuppressWarnings("deprecation")
	public static String GetIMEI(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm != null ? tm.getDeviceId() : null;
			return id != null ? id : "";
		}
		catch(Throwable e)
		{
			return "";
		}
	}

	public static boolean IsUiThread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void LaunchViewGPU(View view)
	{
		if(view != null)
		{
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	public static void CancelViewGPU(View view)
	{
		if(view != null)
		{
			view.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	public static String GetUserAgent(Context context)
	{
		String ua = System.getProperty("http.agent");
		return ua != null ? ua : "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
	}

	public static String GetProcessName(Context context)
	{
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am != null && am.getRunningAppProcesses() != null)
		{
			for(ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
			{
				if(info.pid == pid)
				{
					return info.processName;
				}
			}
		}
		return null;
	}

	/** @return the first non-loopback IPv4 address, or null */
	public static String GetLocalIpAddress()
	{
		try
		{
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for(InetAddress addr : Collections.list(ni.getInetAddresses()))
				{
					if(!addr.isLoopbackAddress() && addr.getAddress().length == 4)
					{
						return addr.getHostAddress();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/** @return the wifi MAC as hex digits without colons, or null */
	public static String GetLocalMacAddress(Context context)
	{
		try
		{
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] mac = ni != null ? ni.getHardwareAddress() : null;
			if(mac == null || mac.length == 0)
			{
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for(byte b : mac)
			{
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/** "aabbcc" becomes "aa:bb:cc" */
	public static String AddColon(String text)
	{
		if(text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < text.length(); i += 2)
		{
			if(i > 0)
			{
				sb.append(':');
			}
			sb.append(text, i, Math.min(i + 2, text.length()));
		}
		return sb.toString();
	}
}
