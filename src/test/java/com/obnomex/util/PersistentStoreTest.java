/*
 * Tests the encrypted stores against a fresh temporary folder for each test instance.
 * SecureSettings gets a ContextWrapper with no base whose only override, getFilesDir, returns that
 * folder. The tests write under one key, then read back under the same key and under another key.
 */
package com.obnomex.util;

import static org.junit.Assert.*;

import android.content.ContextWrapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The encrypted slot stores (PersistentStore and its subclasses). */
public class PersistentStoreTest {
	/**
	 * Two 16-byte keys; OTHER is used only to show that a wrong key fails.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes(), OTHER = "fedcba9876543210".getBytes();
	/**
	 * createTempDirectory throws a checked exception, which is why the constructor declares throws
	 * Exception.
	 */
	private final File dir = Files.createTempDirectory("store").toFile();

	public PersistentStoreTest() throws Exception {
	}

	private SecureSettings settings(byte[] key) {
		return new SecureSettings(new ContextWrapper(null) {
			@Override
			public File getFilesDir() {
				return dir;
			}
		}, "settings", key);
	}

	@Test
	public void readsBackUnderItsKeyOnlyAndKeepsNoPlainText() throws Exception {
		SecureSettings s = settings(KEY);
		// A store with no file yet reports that it is not encrypted.
		assertFalse(s.isEncrypted());
		s.put(1, "geheim");
		s.putBoolean(2, true);
		assertTrue(s.commit());
		// ISO-8859-1 maps each byte to one character, so the plain word would show up if it had
		// been stored unencrypted.
		assertFalse(new String(Files.readAllBytes(new File(dir, "settings").toPath()), "ISO-8859-1").contains("geheim"));
		SecureSettings again = settings(KEY);
		assertTrue(again.isEncrypted() && again.load());
		assertEquals("geheim", again.get(1));
		assertTrue(again.getBoolean(2, false));
		SecureSettings wrong = settings(OTHER);
		// Under the wrong key, load fails and no value can be read.
		assertFalse(wrong.load());
		assertNull(wrong.get(1));
	}

	@Test
	public void blockStoreWritesOnlyOnceMadePersistent() {
		String path = new File(dir, "blocks").getPath();
		PersistentBlockStore b = new PersistentBlockStore(path, KEY);
		b.putBytes(3, new byte[] { 7 });
		assertTrue(b.save());
		// Until setPersistent(true), save reports success but writes no file.
		assertFalse(new File(path).exists());
		b.setPersistent(true);
		assertTrue(b.save());
		PersistentBlockStore again = new PersistentBlockStore(path, KEY);
		assertTrue(again.load());
		assertArrayEquals(new byte[] { 7 }, again.getBytes(3));
	}
}
