/*
 * Opens a zip archive from a file or an app asset and streams each entry into a folder. Both
 * public methods close their own input stream once the shared UnZip loop returns or throws, and an
 * entry that resolves outside the folder stops the unpack with an IOException.
 */
package cn.garmevio.zip;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip archive (a file or an asset) into a folder. */
public class Zip
{
	/**
	 * @param keepExisting true leaves files that already stand in outDir as they are
	 */
	public static void UnZipFolder(String zipPath, String outDir, boolean keepExisting) throws IOException
	{
		try(InputStream in = new FileInputStream(zipPath))
		{
			UnZip(in, outDir, keepExisting);
		}
	}

	public static void UnZipAssetsFolder(Context context, String assetPath, String outDir, boolean keepExisting) throws IOException
	{
		try(InputStream in = context.getAssets().open(assetPath))
		{
			UnZip(in, outDir, keepExisting);
		}
	}

	private static void UnZip(InputStream src, String outDir, boolean keepExisting) throws IOException
	{
		File root = new File(outDir);
		root.mkdirs();
		// Canonical paths resolve ".." and links, so the prefix test below compares real
		// locations.
		String rootPath = root.getCanonicalPath();
		ZipInputStream zin = new ZipInputStream(src);
		byte[] buf = new byte[8192];
		ZipEntry entry;
		while((entry = zin.getNextEntry()) != null)
		{
			File file = new File(root, entry.getName());
			String filePath = file.getCanonicalPath();
			// The separator suffix keeps a sibling such as /data/xy from matching the root
			// /data/x; an entry "../y.txt" under /data/x resolves to /data/y.txt and is rejected.
			if(!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator))
			{
				throw new IOException("Zip entry lies outside the target folder: " + entry.getName());
			}
			if(entry.isDirectory())
			{
				file.mkdirs();
				continue;
			}
			if(keepExisting && file.exists())
			{
				continue;
			}
			file.getParentFile().mkdirs();
			try(FileOutputStream out = new FileOutputStream(file))
			{
				int n;
				while((n = zin.read(buf)) > 0)
				{
					out.write(buf, 0, n);
				}
			}
		}
	}
}
