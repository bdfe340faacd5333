/*
 * Checks that FileUtils.unzip rejects a zip with an entry that climbs out of the target folder,
 * first with a bad zip and then with a clean one written to the same file.
 */
package com.obnomex.util;

import static org.junit.Assert.*;

import com.obnomex.util.download.DownloadTaskTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {

	@Test
	public void unzipRefusesAnEntryLeavingTheFolderAndKeepsTheZip() throws Exception {
		File tmp = Files.createTempDirectory("unzip").toFile(), target = new File(tmp, "out"), z = new File(tmp, "t.zip");
		Files.write(z.toPath(), DownloadTaskTest.zip("a/b.txt", "b".getBytes(), "../evil.txt", "x".getBytes()));
		// The ../ entry makes the whole unzip fail, and nothing is written beside the target
		// folder.
		assertFalse(FileUtils.unzip(z, target, true));
		assertFalse(new File(tmp, "evil.txt").exists());
		assertTrue(z.exists());
		Files.write(z.toPath(), DownloadTaskTest.zip("a/b.txt", "b".getBytes()));
		assertTrue(FileUtils.unzip(z, target, true));
		assertEquals("b", new String(Files.readAllBytes(new File(target, "a/b.txt").toPath())));
		// With true as the third argument, a successful unzip removes the zip, while the failed
		// run above kept it.
		assertFalse(z.exists());
	}
}
