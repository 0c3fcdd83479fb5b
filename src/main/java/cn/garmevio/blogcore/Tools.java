/*
 * Stateless static helpers, apart from one instance method and a constant hex table, used around
 * the blog classes. They turn network replies into text, hash strings to MD5 hex, convert bitmaps
 * and file paths, look up installed packages and image-share activities, download an image on a
 * worker thread, show toasts on the UI thread, and decide whether a stored token has expired. The
 * download and toast helpers hand their work back to a thread with a Looper, so each must be
 * called where one exists.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class Tools {
	/**
	 * Prefixes the current time in milliseconds with type when type is given, e.g. img followed by
	 * the millisecond digits; two calls in the same millisecond return equal strings.
	 */
	public static String buildTransaction(String type)
	{
		String ret = System.currentTimeMillis() + "";
		if(type != null)
		{
			ret = type + ret;
		}
		return(ret);
	}
	
	public static boolean isGifPath(String path)
	{
		if(path != null && path.length() > 0)
		{			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Bounds-only decoding reads the header to fill outMimeType without allocating pixels;
			// an unreadable file leaves it null, giving false.
			opts.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(path, opts);
			
			if(opts.outMimeType != null && opts.outMimeType.length() > 0)
			{
				if(opts.outMimeType.equals("image/gif"))
				{
					return(true);
				}
			}
		}
		
		return(false);
	}

	public interface DownloadCompleteCallback
	{
		void complete(boolean complete);
	}

	/**
	 * Without a callback nothing happens. A null URL or path reports false at once on the caller's
	 * thread. Otherwise the result arrives through a Handler created on the caller's thread, which
	 * needs a Looper, and is true only for HTTP status 200.
	 */
	public static void downloadImageUrl(final String imgUrl, final String saveFilePath, final DownloadCompleteCallback callback)
	{
		if(callback == null)
		{
			return;
		}
		
		if(imgUrl == null || saveFilePath == null)
		{
			callback.complete(false);
			return;
		}
		
		final Handler handler = new Handler();
		Thread th = new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				final NetCore2.NetMsg res = new NetCore2().HttpGet(imgUrl, null, saveFilePath, null);
				handler.post(new Runnable() 
				{
					@Override
					public void run()
					{
						if(res != null && res.m_stateCode == 200)
						{
							callback.complete(true);
						}
						else
						{
							callback.complete(false);
						}
					}
				});
			}
		});
		th.start();
	}
	
	public static Uri decodePath(String path)
    {
        Uri uri = null;

        if(path != null)
        {
            if(path.startsWith("file:///storage") == true)
            {
                uri = Uri.parse(path);
            }

            if(path.startsWith("/storage") == true)
            {
                uri = Uri.parse("file://"+path);
            }
        }

        return(uri);
    }
	
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		byte[] result = null;
		
		if(bmp != null && bmp.isRecycled() == false)
		{
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			
			// Recycling here is safe because compress has already written every byte to the
			// stream.
			if(needRecycle)
			{
				bmp.recycle();
			}
			
			result = outStream.toByteArray();
			
			try
			{
				outStream.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return(result);
	}
	
	public static boolean checkApkExist(Context context, String packageName)
    {
        boolean flag = false;

        if(packageName != null && !"".equals(packageName))
        {
            try
            {
            	// The lookup also finds packages flagged as uninstalled; a not-found or runtime
            	// failure gives false.
            	synchronized(context)
        		{
            		context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    return(true);
        		}
            }
            catch(PackageManager.NameNotFoundException e)
            {

            }
            catch(RuntimeException e)
            {

            }
        }

        return(flag);
    }
	
	private final static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	public static String md5ToHexString(byte[] b)
    {
        StringBuilder ret = new StringBuilder(2 * b.length);
        for(int i = 0; i < b.length; i++)
        {
            // Masking before the unsigned shift keeps negative bytes in range. Byte 0xA7 (-89)
            // gives 0xA0 >>> 4 = 10, the character a, then 0x07, the character 7, so each byte
            // becomes two lowercase characters.
            ret.append(hexDigits[(b[i] & 0xf0) >>>  4]);
            ret.append(hexDigits[ b[i] &  0x0f]);
        }
        return(ret.toString());
    }
	
	public static String md5sum(String input)
	{
		String result = "";
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. A null input throws and, like an
			// unavailable algorithm, gives an empty string.
			digest.update(input.getBytes());
			result = Tools.md5ToHexString(digest.digest());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(result);
	}
	
	public static String networkResponseToString(NetCore2.NetMsg netResponse)
    {
        String ret = null;
        if(netResponse != null && netResponse.m_data != null)
        {
            // Decodes with the platform default charset; a null response or body returns null,
            // which the blog calls treat as a failed request.
            ret = new String(netResponse.m_data);
        }
        return(ret);
    }
	
	public String getNodeText(String data, String nodeName)
	{
		if(data == null)
		{
			return("");
		}
		
		String startTag = "<" + nodeName + ">";
		String endTag = "</" + nodeName + ">";
		
		// Uses the first occurrence of each tag; null data or a missing tag returns an empty
		// string.
		int start = data.indexOf(startTag);
		int end = data.indexOf(endTag);
		
		if(start != -1 && end != -1)
		{
			return(data.substring(start + startTag.length(), end));
		}
		
		return("");
	}
	
	public static ArrayList<String> searchImageShareApplicationInformation(Context context, String packageName)
	{
		if(context == null || packageName == null)
		{
			return(null);
		}
		
		ArrayList<String> result = new ArrayList<String>();
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		
		// Lists activities that accept a JPEG ACTION_SEND by default, keeping the class names
		// whose package equals packageName exactly; the list may be empty.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		for(int i=0; i<list.size(); i++)
		{
			ResolveInfo res = list.get(i);
			String pName = res.activityInfo.packageName.toString();
			
			if(pName != null && pName.equals(packageName) == true)
			{
				result.add(res.activityInfo.name.toString());
			}
		}
		
		return(result);
	}
	
	public static String getImageShareApplicationActivity(ArrayList<String> actNames, String packageName)
	{
		if(actNames == null || actNames.size() <= 0 || packageName == null)
		{
			return(null);
		}
		
		String result = null;
		String name;
		for(int i=0; i<actNames.size(); i++)
		{
			name = actNames.get(i);
			// Returns the first name containing packageName as a substring, or null.
			if(name.indexOf(packageName) != -1)
			{
				result = name;
				break;
			}
		}
		
		return(result);
	}
	
	public static void showToastOnUIThread(final Context context, final String text, final int duration){
		if (context != null && text != null){
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context.getApplicationContext(), text, duration).show();
				}
			});
		}
	}

	/**
	 * Here expiresIn is an absolute time in epoch seconds. The bind counts as live only if more
	 * than tolerance seconds remain: expiry now+600 with tolerance 300 gives false. Empty or
	 * non-numeric input counts as expired.
	 */
	public static boolean isBindExpired(String expiresIn, long tolerance){
		if (expiresIn != null && expiresIn.length() > 0){
			Long expires = null;
			try {
				expires = Long.valueOf(expiresIn);
			} catch (Exception e){
				e.printStackTrace();
				return true;
			}
			long now = System.currentTimeMillis()/1000;
			if (expires - now > tolerance){
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	public static boolean isBindExpired(String expiresIn, long issueDate, long tolerance){
		if (expiresIn != null && expiresIn.length() > 0){
			Long expires = null;
			try {
				expires = Long.valueOf(expiresIn);
			} catch (Exception e){
				e.printStackTrace();
				return true;
			}
			// Compares the two supplied values without reading the clock, so expiresIn, issueDate
			// and tolerance must share one unit.
			if (expires - issueDate > tolerance){
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	public static boolean isBindExpired(String expiresIn, String issueDate, long tolerance){
		if (expiresIn != null && expiresIn.length() > 0 && issueDate != null && issueDate.length() > 0){
			Long expires = null;
			Long issued = null;
			try {
				expires = Long.valueOf(expiresIn);
				issued = Long.valueOf(issueDate);
			} catch (Exception e){
				e.printStackTrace();
				return true;
			}
			// Here expiresIn is a lifetime and issueDate the issue time in epoch seconds. A
			// lifetime of 7200 issued 3600 seconds ago leaves 3600, which exceeds a tolerance of
			// 600, so the result is false.
			long now = System.currentTimeMillis()/1000;
			long diff = now - issued;
			if (expires - diff > tolerance){
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
}
