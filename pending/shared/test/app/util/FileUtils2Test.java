package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtils2Test
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File Tree(String name) throws Exception
	{
		File dir = tmp.newFolder(name);
		new File(dir, "a/b").mkdirs();
		new File(dir, "a/b/c.jpg").createNewFile();
		new File(dir, "d.mp4").createNewFile();
		return dir;
	}

	@Test
	public void clearDirectoryEmptiesAndOnlyDeletesTheFolderWhenAsked() throws Exception
	{
		File dir = Tree("cache");
		FileUtils2.clearDirectory(dir.getPath(), false);
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);

		dir = Tree("temp");
		assertTrue(FileUtils2.clearDirectory(dir.getPath(), true));
		assertFalse(dir.exists());
		assertFalse(FileUtils2.clearDirectory(dir.getPath(), true));
	}

	@Test
	public void deleteRecursiveTakesTheWholeTreeAndMoveKeepsContent() throws Exception
	{
		File dir = Tree("video");
		assertTrue(FileUtils2.deleteRecursive(new File(dir, "a").getPath()));
		assertFalse(new File(dir, "a").exists());
		assertFalse(FileUtils2.deleteRecursive(""));

		File src = new File(dir, "d.mp4");
		File dst = new File(dir, "e.mp4");
		FileUtils2.moveFile(src.getPath(), dst.getPath());
		assertTrue(FileUtils2.fileExists(dst.getPath()));
		assertFalse(src.exists());
	}
}
