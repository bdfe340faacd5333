package com.obnomex.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.obnomex.pdf.engine.PdfPage;

import java.lang.ref.WeakReference;

/**
 * One tile of a page. The listener is held weakly, so a tile does not keep it alive.
 */
public class PageTile {

	protected boolean enabled;
	protected WeakReference<PdfCallback> listenerRef;

	protected int index;
	protected Bitmap bitmap;

	protected Rect dirtyRect;

	protected Rect sourceRect;
	protected int maxHeight;
	protected int maxWidth;
	protected PdfPage page;

	public PageTile(int index, PdfCallback listener, boolean enabled) {
		this.index = index;
		// Needs a live reader instance, and index must be valid in its page array.
		this.page = PdfReaderActivity.getInstance().getPageArray()[index];
		this.listenerRef = new WeakReference<PdfCallback>(listener);
		this.enabled = enabled;
		this.sourceRect = new Rect();
		this.dirtyRect = new Rect();
	}

	public Bitmap getBitmap() {
		// A recycled bitmap cannot be drawn, so it is dropped and callers get null instead.
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap = null;
		}
		return bitmap;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final int getIndex() {
		return index;
	}

	public final Rect getDirtyRect() {
		return dirtyRect;
	}

	public final Rect getSourceRect() {
		return sourceRect;
	}
}
