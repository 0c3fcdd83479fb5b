/*
 * Finds or installs the mt_param.bin asset on disk and records the folder that holds it in the
 * static XML_ROOT, which GetXMLRoot returns and which has a value only after GetXMLPath has run.
 * writeFaceRecognitionXML builds a private and an external candidate folder. GetXMLPath checks
 * both for an existing file and otherwise picks one by free space. SaveXMLFile then copies the
 * asset into the chosen folder.
 */
package cn.garmevio.image;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PocoFileMngr
{
	protected static String XML_ROOT = null;
	protected static final String XML_FOLDER = "faceRecognition";
	protected static final String RES_XML_FOLDER = "cascade";
	protected static final String XML_NAME1 = "mt_param.bin";
	protected final static int VOLUME_LIMIT = 128;

	protected static String GetXMLPath(Context context, String local_path, String extern_path, String name)
	{
		if (new File(local_path + File.separator + name).exists())
		{
			XML_ROOT = local_path;
			return local_path + File.separator + name;
		}
		else if (new File(extern_path + File.separator + name).exists())
		{
			XML_ROOT = extern_path;
			return extern_path + File.separator + name;
		}

		// Sizes are free megabytes, computed as bytes / 1048576; a failed storage query leaves the
		// size at 0.
		long local_size = 0;
		long extern_size = 0;

		try
		{
			File f = Environment.getExternalStorageDirectory();
			String path = f.getAbsolutePath();
			StatFs fs = new StatFs(path);
			long blockSize = fs.getBlockSize();
			long availCount = fs.getAvailableBlocks();
			extern_size = (availCount * blockSize) / 1048576;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		try
		{
			File f = Environment.getDataDirectory();
			String path = f.getAbsolutePath();
			StatFs fs = new StatFs(path);
			long blockSize = fs.getBlockSize();
			long availCount = fs.getAvailableBlocks();
			local_size = (availCount * blockSize) / 1048576;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		//save internaly
		String out_str = null;
		// Internal storage wins if it has over 128 MB free or more room than external. For
		// example, local 50 and extern 40 picks internal, local 50 and extern 200 picks external,
		// and both at 0 returns null. XML_ROOT is set before copying, so it keeps the chosen
		// folder even if the copy fails.
		if (local_size > VOLUME_LIMIT || local_size > extern_size)
		{
			XML_ROOT = local_path;
			out_str = SaveXMLFile(context, local_path, name);
		}
		else if (extern_size > VOLUME_LIMIT)
		{
			//save externaly
			XML_ROOT = extern_path;
			out_str = SaveXMLFile(context, extern_path, name);
		}

		return out_str;
	}

	public static String GetXMLRoot()
	{
		return XML_ROOT;
	}

	protected static String SaveXMLFile(Context context, String save_root, String name)
	{
		try
		{
			File file = new File(save_root);
			if (!file.exists())
			{
				file.mkdirs();
			}

			InputStream fin = context.getResources().getAssets().open(RES_XML_FOLDER + File.separator + name);
			// The asset is written to a .tmp file that is renamed only after the whole copy
			// succeeds. A failed copy therefore leaves no partial file under the final name, which
			// GetXMLPath would otherwise accept as present.
			File tmp = new File(save_root + File.separator + name + ".tmp");
			FileOutputStream fout = new FileOutputStream(tmp);
			byte[] buf = new byte[1024];
			int len;
			while ((len = fin.read(buf, 0, buf.length)) > 0)
			{
				fout.write(buf, 0, len);
			}

			fout.close();
			fin.close();

			if (!tmp.renameTo(new File(save_root + File.separator + name)))
			{
				return null;
			}
			return save_root + File.separator + name;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static String[] writeFaceRecognitionXML(Context context, String app_root)
	{
		File xml_path1 = context.getDir(XML_FOLDER, Context.MODE_PRIVATE);

		String[] rt = new String[1];
		rt[0] = GetXMLPath(context, xml_path1.getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + app_root
				+ File.separator + "appdata" + File.separator + XML_FOLDER, XML_NAME1);
		if (rt[0] == null)
		{
			return null;
		}
		return rt;
	}
}
