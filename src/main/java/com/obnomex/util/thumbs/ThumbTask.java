/*
 * Fills one thumb's bitmap on a worker thread. It reads the thumb's existing file only when no
 * update is needed; otherwise it downloads the image and re-encodes it. A loaded thumb's RAM size
 * is made room for, added to ThumbsManager's total and touched there. Only after that is the
 * outcome posted to the callback.
 */
package com.obnomex.util.thumbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnomex.p4p.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one thumb on the manager's executor: from its cache file, or else from its url (then it
 * is scaled to fit ThumbsManager.maxWidth x maxHeight and stored). The callback hears of the
 * result on the UI thread: onThumbReady, or onProgress(thumb, -1) on failure.
 */
class ThumbTask implements Runnable {

	final ThumbsManager mgr;
	final Thumb thumb;
	final boolean updateNeeded;
	final ThumbCallback callback;
	/**
	 * Read from the thumb when the task is created and handed to saveToFile together with the new
	 * data.
	 */
	String tag;

	ThumbTask(ThumbsManager mgr, Thumb thumb, ThumbCallback callback) {
		// This form always downloads and skips the existing file.
		this(mgr, thumb, true, callback);
	}

	ThumbTask(ThumbsManager mgr, Thumb thumb, boolean updateNeeded, ThumbCallback callback) {
		this.mgr = mgr;
		this.thumb = thumb;
		this.updateNeeded = updateNeeded;
		this.callback = callback;
		this.tag = thumb.getTag();
	}

	@Override
	public void run() {
		boolean ok = false;
		try {
			if (!updateNeeded && thumb.getFile() != null) {
				thumb.loadBitmap();
				// The file counts as loaded only when the bitmap reports a positive RAM size;
				// otherwise download() is tried.
				ok = thumb.getRamBytes() > 0;
			}
			if (!ok) ok = download();
			if (ok) {
				// Frees room first, then adds the new size to the manager's RAM total.
				mgr.ensureFreeRam(thumb.getRamBytes());
				mgr.addRamUsed(thumb.getRamBytes());
				mgr.touch(thumb);
			}
		} catch (Throwable t) {
			// Any exception or error, including one from the manager calls, ends as a failure
			// report.
			ok = false;
		}
		final boolean loaded = ok;
		mgr.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (callback == null) return;
				if (loaded) callback.onThumbReady(thumb);
				else callback.onProgress(thumb, -1);
			}
		});
	}

	private boolean download() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(thumb.getUrl()).openConnection();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			con.setConnectTimeout(ThumbsManager.timeoutMs);
			con.setReadTimeout(ThumbsManager.timeoutMs);
			if (AppConfig.instance != null) con.setRequestProperty("User-Agent", AppConfig.instance.getUserAgent());
			// A status of 400 or above is a failure, and the body is not read.
			if (con.getResponseCode() >= 400) return false;
			InputStream in = con.getInputStream();
			try {
				byte[] buf = new byte[16384];
				for (int n = in.read(buf); n > 0; n = in.read(buf)) bout.write(buf, 0, n);
			} finally {
				in.close();
			}
		} finally {
			con.disconnect();
		}
		byte[] data = bout.toByteArray();
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) return false;
		// The scale never exceeds 1, so small images keep their size; e.g. 800x400 with limits of
		// 200x200 gives min(1, 0.25, 0.5) = 0.25, or 200x100.
		float scale = Math.min(1f, Math.min((float) ThumbsManager.maxWidth / bmp.getWidth(), (float) ThumbsManager.maxHeight / bmp.getHeight()));
		// Math.max keeps each side at least 1 pixel for very thin images.
		if (scale < 1f) bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)), Math.max(1, (int) (bmp.getHeight() * scale)), true);
		bout.reset();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, bout);
		// The old file is deleted before a new one is created for the url.
		if (thumb.getFile() != null) thumb.getFile().delete();
		java.io.File file = mgr.createFile(thumb.getUrl());
		return thumb.saveToFile(file, bout.toByteArray(), bmp, tag);
	}
}
