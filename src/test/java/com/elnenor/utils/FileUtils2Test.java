/*
 * Each test works under a TemporaryFolder rule, which JUnit creates before and deletes after every
 * test, so file state never leaks between tests. The first test covers writeStreamToFile: it
 * creates missing parent folders, keeps an existing file unless the overwrite flag is set, and
 * returns false when the target is a directory. The second covers deletePath: it empties a folder,
 * removes the folder itself only when allowed, and treats a missing path as success. It also
 * covers the asset URL helpers.
 */
package com.elnenor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtils2Test
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps the string as a UTF-8 byte stream for the writer.
	 */
	private static ByteArrayInputStream In(String s)
	{
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void writeStreamMakesParentsAndOverwritesOnlyWhenAsked() throws Exception
	{
		File file = new File(tmp.getRoot(), "res/filter/1.json");
		// With the overwrite flag false the second write keeps "one" yet still returns true, so
		// true does not mean the content changed.
		assertTrue(FileUtils2.writeStreamToFile(In("one"), file.getPath(), false, true));
		assertTrue(FileUtils2.writeStreamToFile(In("two"), file.getPath(), false, true));
		assertEquals("one", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertTrue(FileUtils2.writeStreamToFile(In("two"), file.getPath(), true, true));
		assertEquals("two", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// A directory as target returns false even with overwrite allowed.
		assertFalse(FileUtils2.writeStreamToFile(In("x"), file.getParent(), true, true));
	}

	@Test
	public void deletePathKeepsTheFolderUnlessAllowed() throws Exception
	{
		File dir = tmp.newFolder("music");
		new File(dir, "song").mkdirs();
		new File(dir, "song/music.json").createNewFile();
		// With false, nested folders and files are removed but the folder itself is kept.
		assertTrue(FileUtils2.deletePath(dir.getPath(), false));
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
		assertTrue(FileUtils2.deletePath(dir.getPath(), true));
		assertFalse(dir.exists());
		// already gone counts as deleted
		assertTrue(FileUtils2.deletePath(dir.getPath(), true));
		assertEquals("file:///android_asset/a.png", FileUtils2.toAssetUrl("a.png"));
		assertTrue(FileUtils2.isAssetUrl(FileUtils2.toAssetUrl("a.png")));
	}
}
