/*
 * Keeps a map of integer slots to byte arrays in memory and mirrors it to one AES-encrypted file.
 * load() replaces the map from the file and save() writes it back, both synchronized on the store.
 * Every put, remove or clear marks the store modified so that save() knows to write. Typed helpers
 * store strings as UTF-8 and booleans as one byte, on top of getBytes and putBytes. Nothing here
 * loads on its own, so callers must call load() before reading saved slots.
 */
package com.obnomex.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key-value store of integer slots, kept AES-encrypted in one file. The plain text starts with a
 * marker, so a wrong key makes load() fail instead of giving garbage.
 */
public class PersistentStore {

	private static final int MAGIC = 0x50535431;

	protected final File file;
	private final byte[] key;
	private final HashMap<Integer, byte[]> slots = new HashMap<Integer, byte[]>();
	/**
	 * Starts true, so the first save() writes a file even when nothing was put; load() and a
	 * successful save() clear it.
	 */
	private boolean modified = true;

	public PersistentStore(String path, byte[] key) {
		this(new File(path), key);
	}

	public PersistentStore(Context context, String name, byte[] key) {
		this(new File(context.getFilesDir(), name), key);
	}

	private PersistentStore(File file, byte[] key) {
		this.file = file;
		this.key = key;
	}

	/**
	 * A new Cipher for each call; the key must be 16, 24 or 32 bytes or init throws, which load
	 * and save turn into false.
	 */
	private Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c;
	}

	/** Reads the file. False when it is missing, unreadable or encrypted with another key. */
	public synchronized boolean load() {
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] raw;
			try {
				raw = new byte[(int) file.length()];
				FileUtils.readFully(in, raw);
			} finally {
				in.close();
			}
			// Plain text layout is the marker int, the slot count, then for each slot its id, byte
			// length and bytes, in the order save() writes them.
			DataInputStream din = new DataInputStream(new ByteArrayInputStream(cipher(Cipher.DECRYPT_MODE).doFinal(raw)));
			if (din.readInt() != MAGIC) return false;
			// Entries go into a separate map first, so a truncated or corrupt file leaves the
			// current slots untouched.
			HashMap<Integer, byte[]> read = new HashMap<Integer, byte[]>();
			for (int n = din.readInt(); n > 0; n--) {
				int slot = din.readInt();
				byte[] data = new byte[din.readInt()];
				din.readFully(data);
				read.put(slot, data);
			}
			slots.clear();
			slots.putAll(read);
			modified = false;
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public synchronized boolean save() {
		// Nothing changed since the last load or save, so success is reported without touching the
		// file.
		if (!modified) return true;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeInt(MAGIC);
			out.writeInt(slots.size());
			for (Map.Entry<Integer, byte[]> e : slots.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
			// Creates missing parent folders so that the FileOutputStream can open the file.
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			FileOutputStream fout = new FileOutputStream(file);
			try {
				fout.write(cipher(Cipher.ENCRYPT_MODE).doFinal(bout.toByteArray()));
			} finally {
				fout.close();
			}
			modified = false;
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public synchronized void clear() {
		slots.clear();
		modified = true;
	}

	/** Empties the store and deletes its file. */
	public synchronized void reset() {
		clear();
		// The cleared map stays modified, so a later save() writes an empty store back to the
		// file.
		file.delete();
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public synchronized byte[] getBytes(int slot) {
		return slots.get(slot);
	}

	/** A null value removes the slot. */
	public synchronized void putBytes(int slot, byte[] data) {
		if (data == null) slots.remove(slot);
		else slots.put(slot, data);
		modified = true;
	}

	public void remove(int slot) {
		putBytes(slot, null);
	}

	public boolean contains(int slot) {
		return getBytes(slot) != null;
	}

	public String getString(int slot, String def) {
		byte[] b = getBytes(slot);
		try {
			return b == null ? def : new String(b, "UTF-8");
		} catch (Exception e) {
			return def;
		}
	}

	public String getString(int slot) {
		return getString(slot, null);
	}

	public void putString(int slot, String value) {
		try {
			putBytes(slot, value == null ? null : value.getBytes("UTF-8"));
		} catch (Exception e) {
		}
	}

	public boolean getBoolean(int slot, boolean def) {
		byte[] b = getBytes(slot);
		// The first byte decides, with non-zero meaning true; a missing or empty slot gives def.
		return b == null || b.length == 0 ? def : b[0] != 0;
	}

	public void putBoolean(int slot, boolean value) {
		putBytes(slot, new byte[] { (byte) (value ? 1 : 0) });
	}
}
