/*
 * Holds one page tile: the page taken from the reader's page array, a weakly held callback so the
 * tile does not keep its listener alive, an optional bitmap, and the source and bounds rectangles.
 */
package com.obnomex.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.obnomex.pdf.engine.PdfPage;

import java.lang.ref.WeakReference;

public class PageTile {

	protected boolean keepBitmap;
	protected WeakReference<PdfCallback> listenerRef;

	protected int mRawPageIdx;
	protected Bitmap bitmap;

	protected Rect dirtyRect;

	protected Rect sourceRect;
	protected int maxHeight;
	protected int maxWidth;
	protected PdfPage mBase;

	public PageTile(int index, PdfCallback listener, boolean enabled) {
		this.mRawPageIdx = index;
		// The reader instance must exist and its page array must contain this index, or
		// construction throws.
		this.mBase = PdfReaderActivity.getInstance().getPageArray()[index];
		this.listenerRef = new WeakReference<PdfCallback>(listener);
		this.keepBitmap = enabled;
		this.sourceRect = new Rect();
		this.dirtyRect = new Rect();
	}

	public Bitmap getBitmap() {
		// A recycled bitmap is dropped, so callers get null instead of a bitmap they cannot draw.
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap = null;
		}
		return bitmap;
	}

	public final boolean isEnabled() {
		return keepBitmap;
	}

	public final int getPageIndex() {
		return mRawPageIdx;
	}

	public final Rect getBounds() {
		return dirtyRect;
	}

	public final Rect getSourceRect() {
		return sourceRect;
	}
}
