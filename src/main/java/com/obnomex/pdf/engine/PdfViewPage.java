/*
 * Models one displayed slot: a single page, two landscape pages side by side, or a custom slot
 * carrying extra data. Each constructor fills three parallel index arrays (logical indices,
 * 1-based logical numbers and raw document indices) and hands the logical ones to its PdfPage
 * objects. measureWidth or measureHeight must run before setZoom, because setZoom derives the
 * zoomed bounds from the bounds those calls store. Hit testing and drawing both place the right
 * page after the left page's scaled width.
 */
package com.obnomex.pdf.engine;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obnomex.p4p.article.MediaCatalog;
import com.obnomex.p4p.article.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PdfViewPage {

	protected int pageWidth;
	protected int pageHeight;
	protected float scaledWidth;
	protected float scaledHeight;
	private boolean customPage = false;

	protected PdfPage leftPage = null;
	protected PdfPage rightPage = null;

	protected Rect bounds = new Rect();
	protected RectF boundsF = new RectF();

	protected float zoom = 1f;
	protected Rect scaledBounds = new Rect();
	protected RectF scaledBoundsF = new RectF();


	private int[] logicalPageIdx;
	private int[] logicalPageNo;
	private int[] rawPageIdx;
	private Object customData;

	/**
	 * Builds a custom slot with no PdfPage attached; a null or empty pages array throws
	 * IllegalArgumentException.
	 */
	public PdfViewPage(int customPageIdx, int[] pages, Object customData) {
		if (pages == null || pages.length < 1)
			throw new IllegalArgumentException();
		customPage = true;
		this.customData = customData;
		// The layout is [-1000, customPageIdx, pages...]; for example, customPageIdx 5 with pages
		// {7, 8} gives [-1000, 5, 7, 8], so getPageCount returns 9.
		logicalPageIdx = new int[pages.length + 2];
		logicalPageIdx[0] = -1000;
		logicalPageIdx[1] = customPageIdx;
		System.arraycopy(pages, 0, logicalPageIdx, 2, pages.length);
		// All three index arrays are the same array object, so a change made through one getter
		// shows in the others.
		logicalPageNo = logicalPageIdx;
		rawPageIdx = logicalPageIdx;
	}

	/**
	 * Wraps one page: a portrait page covers two consecutive logical indices but only one raw
	 * page, while a landscape page covers one of each.
	 */
	public PdfViewPage(PdfPage page, int logicalPageIdx) {
		super();

		leftPage = page;
		if (leftPage.isLandscape()) {
			this.logicalPageIdx = new int[] {
				logicalPageIdx
			};
			logicalPageNo = new int[] {
				logicalPageIdx + 1
			};
			rawPageIdx = new int[] {
				leftPage.getIndex()
			};
		} else {
			// For example, logicalPageIdx 4 gives indices [4, 5] and page numbers [5, 6].
			this.logicalPageIdx = new int[] {
					logicalPageIdx,
					logicalPageIdx + 1
			};
			logicalPageNo = new int[] {
					logicalPageIdx + 1,
					logicalPageIdx + 2
			};
			rawPageIdx = new int[] {
					leftPage.getIndex()
			};
		}
		// The page receives these arrays so that it reports the same logical numbering as this
		// slot.
		leftPage.setLogicalPageNo(logicalPageNo);
		leftPage.setLogicalPageIdx(this.logicalPageIdx);

	}

	/**
	 * Pairs two pages side by side and throws IllegalArgumentException if either reports portrait.
	 * Each page gets its own one-element index and number, so 4 gives the left page [4]/[5] and
	 * the right page [5]/[6].
	 */
	public PdfViewPage(PdfPage leftPage, PdfPage rightPage, int logicalPageIdx) {
		super();
		if (leftPage.isPortrait() || rightPage.isPortrait())
			throw new IllegalArgumentException();
		this.leftPage = leftPage;
		this.rightPage = rightPage;

		this.logicalPageIdx = new int[] {
				logicalPageIdx,
				logicalPageIdx + 1
		};
		logicalPageNo = new int[] {
				logicalPageIdx + 1,
				logicalPageIdx + 2
		};
		rawPageIdx = new int[] {
				this.leftPage.getIndex(),
				this.rightPage.getIndex()
		};
		this.leftPage.setLogicalPageNo(new int[] {
			logicalPageNo[0]
		});
		this.rightPage.setLogicalPageNo(new int[] {
			logicalPageNo[1]
		});
		this.leftPage.setLogicalPageIdx(new int[] {
			this.logicalPageIdx[0]
		});
		this.rightPage.setLogicalPageIdx(new int[] {
			this.logicalPageIdx[1]
		});

	}

	/**
	 * Converts x to a fraction of the slot width using only the left page. A portrait page counts
	 * at half width, so page width 600 with x 300 returns 1.0, while a landscape page returns 0.5.
	 */
	public float normalize(float x) {
		if (leftPage.isPortrait())
			return 2 * x / leftPage.getPageWidth();
		else
			return x / leftPage.getPageWidth();
	}

	/**
	 * Counts pages through the end of this slot as the last logical index plus one; for example,
	 * [4, 5] gives 6.
	 */
	public int getPageCount() {
		return getLogicalPageIdx()[getLogicalPageIdx().length - 1] + 1;
	}

	/**
	 * Fixes the height and derives the width; for a pair the widths add and the taller page sets
	 * the float height, so pages scaled to 400 and 420 give 820. bounds keeps the integer result,
	 * while boundsF, scaledWidth and scaledHeight come from the pages' float rectangles.
	 */
	public int measureWidth(int targetHeight) {

		pageHeight = targetHeight;

		if (rightPage == null) {
			pageWidth = leftPage.scaleToHeight(targetHeight);
			bounds.set(leftPage.getPageRect());
			boundsF.set(leftPage.getPageRectF());

			scaledWidth = boundsF.width();
			scaledHeight = boundsF.height();
		} else {
			pageWidth = leftPage.scaleToHeight(targetHeight)
					+ rightPage.scaleToHeight(targetHeight);
			bounds.set(0, 0, pageWidth, pageHeight);
			boundsF.set(0, 0,
					leftPage.getPageRectF().width() + rightPage.getPageRectF().width(),
					Math.max(leftPage.getPageRectF().height(), rightPage.getPageRectF().height()));

			scaledWidth = boundsF.width();
			scaledHeight = boundsF.height();
		}

		return pageWidth;
	}

	/**
	 * Works the other way from measureWidth: it fixes the width and derives the height.
	 */
	public int measureHeight(int targetWidth, boolean dualMode) {

		// Only a single portrait page can reach this branch, since the pair constructor rejects
		// portrait pages; in dual mode it spans two page widths, so 500 becomes 1000.
		if (leftPage.isPortrait()) {
			if (dualMode)
				targetWidth = targetWidth + targetWidth;
		}

		if (rightPage == null) {
			pageWidth = targetWidth;

			pageHeight = leftPage.scaleToWidth(targetWidth);

			boundsF.set(leftPage.getPageRectF());
			bounds.set(leftPage.getPageRect());

			scaledWidth = boundsF.width();
			scaledHeight = boundsF.height();

		} else {
			pageWidth = targetWidth;

			// Each page of a pair gets half the width (1000 gives 500 each), and the taller result
			// sets the height.
			pageHeight = Math.max(leftPage.scaleToWidth(targetWidth >> 1),
					rightPage.scaleToWidth(targetWidth >> 1));
			bounds.set(0, 0, pageWidth, pageHeight);
			boundsF.set(0, 0,
					leftPage.getPageRectF().width() + rightPage.getPageRectF().width(),
					Math.max(leftPage.getPageRectF().height(), rightPage.getPageRectF().height()));

			scaledWidth = boundsF.width();
			scaledHeight = boundsF.height();
		}

		return pageHeight;
	}

	/**
	 * Collects the media items whose bounds contain (x, y) in slot coordinates; it never returns
	 * null and returns an empty list when nothing is hit.
	 */
	public List<MediaItem> getHitItems(PageProvider data, float x, float y) {
		int[] rawPageNo = getRawPageIdx();
		List<MediaItem> items = null;
		List<MediaItem> result = new ArrayList<>();
		List<MediaItem> pItems = data.getItems(rawPageNo[0]);

		if (pItems != null) {
			for (int i = 0; i < pItems.size(); i++) {
				MediaItem item = pItems.get(i);
				if (item.getBounds().contains(x, y)) {
					result.add(item);
				}
			}
		}

		// Items of the second raw page are tested after shifting x left by the left page's scaled
		// width, which matches the translation used in draw.
		if (rawPageNo.length > 1)
			items = data.getItems(rawPageNo[1]);

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				MediaItem item = items.get(i);
				if (item.getBounds().contains(x - leftPage.getScaledRectF().width(), y)) {
					result.add(item);
				}
			}
		}
		if (!result.isEmpty())
			Collections.sort(result, MediaCatalog.SORT_BY_AREA);
		return result;
	}

	/**
	 * Passes the zoom to both pages, then rebuilds the zoomed bounds from the measured bounds.
	 */
	public void setZoom(float zoom, boolean apply) {
		this.zoom = zoom;
		if (leftPage != null)
			leftPage.setZoom(zoom, apply);
		if (rightPage != null)
			rightPage.setZoom(zoom, apply);

		// A zoom at or below 1 leaves the zoomed bounds equal to the measured ones, so they never
		// shrink below that size.
		if (this.zoom <= 1f) {
			scaledBounds.set(bounds);
			scaledBoundsF.set(boundsF);
		} else {
			scaledBoundsF.left = boundsF.left * this.zoom;
			scaledBoundsF.top = boundsF.top * this.zoom;
			scaledBoundsF.right = boundsF.right * this.zoom;
			scaledBoundsF.bottom = boundsF.bottom * this.zoom;
			// The integer bounds truncate the float edges; for example, right 100.6 at zoom 2
			// gives 201.2 and then 201.
			scaledBounds.left = (int) scaledBoundsF.left;
			scaledBounds.top = (int) scaledBoundsF.top;
			scaledBounds.right = (int) scaledBoundsF.right;
			scaledBounds.bottom = (int) scaledBoundsF.bottom;
		}
	}

	/**
	 * drawMedia is passed for two of the page's flags.
	 */
	public void draw(Canvas canvas, PdfView data, boolean drawMedia, boolean drawThumb) {

		if (rightPage == null) {
			leftPage.draw(canvas, data, drawMedia, drawMedia, drawThumb);

		} else {
			// save and restore undo the translation, so the caller's canvas is unchanged after the
			// right page is drawn at the left page's scaled width.
			canvas.save();
			leftPage.draw(canvas, data, drawMedia, drawMedia, drawThumb);
			canvas.translate(leftPage.getScaledRect().width(), 0);
			rightPage.draw(canvas, data, drawMedia, drawMedia, drawThumb);
			canvas.restore();
		}
	}

	/**
	 * True when this slot's last logical index is below the other slot's first; [4, 5] against [6,
	 * 7] gives true, while adjacent-overlapping slots like [4, 5] against [5, 6] give false.
	 */
	public boolean isBefore(PdfViewPage other) {
		return logicalPageIdx[logicalPageIdx.length - 1] < other.logicalPageIdx[0];
	}

	/**
	 * These getters return the internal arrays, not copies.
	 */
	public int[] getLogicalPageIdx() {
		return logicalPageIdx;
	}

	public int[] getLogicalPageNo() {
		return logicalPageNo;
	}

	public int[] getRawPageIdx() {
		return rawPageIdx;
	}

	public Rect getBounds() {
		return bounds;
	}

	public boolean isCustomPage() {
		return customPage;
	}

	/**
	 * True when other shows the same raw pages; false for null.
	 */
	public boolean matches(PdfViewPage other) {
		// Logical numbering is not compared, so two slots over the same raw pages match even if
		// their logical indices differ.
		return other != null && Arrays.equals(rawPageIdx, other.rawPageIdx);
	}

	@Override
	public String toString() {
		return "PdfViewPage [mIsCustomPage=" + customPage +
				", mLogicalPageIdx=" + Arrays.toString(logicalPageIdx) +
				", mLogicalPageNo=" + Arrays.toString(logicalPageNo) +
				", mRawPageIdx=" + Arrays.toString(rawPageIdx) + "]";
	}

}
