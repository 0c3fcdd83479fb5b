/*
 * Hands an image or video file to the installed Instagram app through an explicit ACTION_SEND
 * intent. Each send checks, in order, that the app is installed, that the file exists and that
 * Tools finds a share activity in the package. The first failure is recorded in LAST_ERROR, which
 * showErrorMessageToast turns into a message. A true return means the activity started.
 */
package cn.garmevio.blogcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class InstagramBlog
{
	public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
	/**
	 * Written only on failure and never reset, so read it only after a send returned false.
	 */
	public int LAST_ERROR;
	private Context context;

	public InstagramBlog(Context context)
	{
		this.context = context;
	}

	/**
	 * A missing file gives false with LAST_ERROR 20500. An installed app with no matching activity
	 * gives 16386.
	 */
	public boolean sendToInstagram(String imgPath)
	{
		boolean result = false;
		if(!Tools.checkApkExist(context, INSTAGRAM_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			return result;
		}

		File file = null;
		if(imgPath != null && imgPath.length() > 0 && (file = new File(imgPath)).exists())
		{
			Intent intent = new Intent();
			// The activity name comes from Tools, using the package's share activities and the
			// "com.instagram" string. Setting an explicit component skips the system chooser.
			String string = Tools.getImageShareApplicationActivity(Tools.searchImageShareApplicationInformation(context, INSTAGRAM_PACKAGE_NAME), "com.instagram");
			if(string == null)
			{
				LAST_ERROR = 16386;
				return result;
			}
			else
			{
				intent.setComponent(new ComponentName(INSTAGRAM_PACKAGE_NAME, string));
			}

			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			// A RuntimeException from startActivity, such as ActivityNotFoundException, is
			// recorded as 16386 instead of being thrown.
			try
			{
				context.startActivity(intent);
				result = true;
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
				LAST_ERROR = 16386;
			}
		}
		else
		{
			LAST_ERROR = 20500;
		}
		return result;
	}

	/**
	 * 发送视频到Instagram。
	 */
	public boolean sendVideoToInstagram(String videoPath)
	{
		boolean result = false;
		if(!Tools.checkApkExist(context, INSTAGRAM_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			return result;
		}

		File file = null;
		if(videoPath != null && videoPath.length() > 0 && (file = new File(videoPath)).exists())
		{
			Intent intent = new Intent();
			String string = Tools.getImageShareApplicationActivity(Tools.searchImageShareApplicationInformation(context, INSTAGRAM_PACKAGE_NAME), "com.instagram");
			if(string == null)
			{
				LAST_ERROR = 16386;
				return result;
			}
			else
			{
				intent.setComponent(new ComponentName(INSTAGRAM_PACKAGE_NAME, string));
			}
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			try
			{
				context.startActivity(intent);
				result = true;
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
				LAST_ERROR = 16386;
			}
		}
		else
		{
			LAST_ERROR = 20502;
		}
		return result;
	}


	/**
	 * Uses the passed context directly; unlisted codes show nothing.
	 */
	public void showErrorMessageToast(Context context, int errorCode)
	{
		if(context == null)
		{
			return;
		}
		switch(errorCode)
		{
			case 16386:
				Toast.makeText(context, "发送到Instagram失败",Toast.LENGTH_LONG).show();
				break;

			case 20496:
				Toast.makeText(context, "还没有安装Instagram客户端，需要安装后才能分享。",Toast.LENGTH_LONG).show();
				break;

			case 20500:
				Toast.makeText(context, "图片不存在，请检查图片路径。",Toast.LENGTH_LONG).show();
				break;

			case 20502:
				Toast.makeText(context, "视频不存在，请检查视频路径。",Toast.LENGTH_LONG).show();
				break;

			default:
				break;
		}
	}
}
