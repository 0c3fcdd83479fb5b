/*
 * Builds a small zip with a folder entry and two files, then unpacks it with Zip.UnZipFolder twice
 * into the same folder. A file already present on disk survives when the third argument is true
 * and is replaced when it is false. Files with no existing copy are written either way.
 */
package cn.garmevio.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Downloaded theme and music packs are zips unpacked into their own folder. */
public class ZipTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String Read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void unpacksFoldersAndOverwritesUnlessAskedToKeep() throws Exception
	{
		File zip = tmp.newFile("song.zip");
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			// A name ending in "/" is a directory entry, so the unpacker must create the folder
			// rather than write a file.
			out.putNextEntry(new ZipEntry("song/"));
			out.putNextEntry(new ZipEntry("song/music.json"));
			out.write("{\"id\":1}".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("song/cover.txt"));
			out.write("new".getBytes(StandardCharsets.UTF_8));
		}
		File dir = new File(tmp.getRoot(), "music");
		File cover = new File(dir, "song/cover.txt");
		cover.getParentFile().mkdirs();
		// A prior "old" cover is placed where the unpacked cover.txt will go.
		Files.write(cover.toPath(), "old".getBytes(StandardCharsets.UTF_8));

		Zip.UnZipFolder(zip.getPath(), dir.getPath(), true);
		assertEquals("{\"id\":1}", Read(new File(dir, "song/music.json")));
		// With true, the existing cover is kept while music.json, which was absent, is still
		// written.
		assertEquals("old", Read(cover));

		Zip.UnZipFolder(zip.getPath(), dir.getPath(), false);
		// With false, the same unpack replaces the old cover with the zip's "new".
		assertEquals("new", Read(cover));
		assertTrue(new File(dir, "song").isDirectory());
	}
}
