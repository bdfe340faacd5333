package com.obnomex.pdf.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.obnomex.R;
import com.obnomex.p4p.article.FileMedia;
import com.obnomex.p4p.article.GalleryMedia;
import com.obnomex.p4p.article.MediaItem;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.util.TextRenderer;

import java.io.File;

/**
 * Rectangle showing one MediaItem as a horizontally scrolling gallery, one rect width per page.
 * With showControls it fills the canvas and adds a close button and page dots; otherwise it takes
 * the item's bounds.
 */
@SuppressLint("ParcelCreator")
public class GalleryRect extends RectF {

	/** Static instance */
	private static GalleryRect instance = null;
	
	/** The default Paint */
	static Paint defaultPaint = new Paint();

	/** Gallery contents */
	private MediaItem item;

	/** The file list */
	private File[] pageFiles = new File[] {};
	
	/** Rendered description bitmaps, one per file */
	private Bitmap[] pageBitmaps = null;
	
	/** Description texts, one per file */
	private String[] pageNames = new String[] {};
	
	/** Titles, one per file */
	private String[] pageLabels = new String[] {};
	
	/** Paint used for drawing the pages */
	private static Paint pagePaint;
	/**
	 * Scratch rects reused on every draw to avoid allocation; their contents are only meaningful
	 * within a single draw call.
	 */
	private RectF pageRect = new RectF();
	private RectF textRect = new RectF();
	private RectF bitmapRect = new RectF();
	private Rect scratchRect = new Rect();
	/**
	 * Canvas size from the previous draw, used to detect a resize in fullscreen mode.
	 */
	private int lastCanvasWidth;
	private int lastCanvasHeight;

	/** Selected page */
	private int pageIndex = 0;

	/** Current scroll position */
	private float scrollX = 0;

	/** Target scroll position */
	private float targetScrollX;

	/** Set while the user is scrolling */
	private boolean touchActive = false;

	/** Set until the first draw */
	private boolean firstDraw = true;

	/** Fullscreen gallery with close button and page dots */
	private boolean showControls;
	
	/** Margin of the close button */
	private int closeButtonMargin;
	
	Matrix matrix = new Matrix();
	
	/** Top margin in fullscreen mode */
	private int topMargin;
	
	/** Bottom margin in fullscreen mode */
	private int bottomMargin;
	
	/** Close button */
	private Bitmap closeButtonBitmap;
	
	/** Page dots: inactive and active */
	private Bitmap[] dotBitmaps;
	
	/**
	 * Creates a new {@link GalleryRect} instance
	 * 
	 * @param showControls
	 * @param item
	 */
	public GalleryRect(boolean showControls, MediaItem item) {
		// Requires PdfReaderActivity.getInstance() to be non-null; the resources and bitmaps all
		// come from it.
		this.showControls = showControls;
		this.setItem(item);
		closeButtonMargin = PdfReaderActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.pdfGalleryCloseBtnMargin);
		topMargin = PdfReaderActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.pdfGalleryLandscapeVerticalMarginTop);
		bottomMargin = PdfReaderActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.pdfGalleryLandscapeVerticalMarginBottom);
		closeButtonBitmap = PdfReaderActivity.getInstance().getCloseButton(item);
		dotBitmaps = PdfReaderActivity.getInstance().getMediaDots(item);
		
	}
	
	/**
	 * Creates a new {@link GalleryRect} instance
	 * 
	 * @param showControls
	 * @param item
	 * @param pageIndex
	 */
	public GalleryRect(boolean showControls, MediaItem item, int pageIndex) {
		this.showControls = showControls;
		this.setItem(item);
		// Checked after setItem so pageFiles already has its final length. An out-of-range index
		// keeps page 0.
		if(pageIndex >= 0 && pageIndex < pageFiles.length)
			this.pageIndex = pageIndex;
		closeButtonMargin = PdfReaderActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.pdfGalleryCloseBtnMargin);
		topMargin = PdfReaderActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.pdfGalleryLandscapeVerticalMarginTop);
		bottomMargin = PdfReaderActivity.getInstance().getResources().getDimensionPixelSize(R.dimen.pdfGalleryLandscapeVerticalMarginBottom);
		closeButtonBitmap = PdfReaderActivity.getInstance().getCloseButton(item);
		dotBitmaps = PdfReaderActivity.getInstance().getMediaDots(item);
	}
	
	/**
	 * Caches one description bitmap per page. It is rendered at the width of the first rect passed
	 * in, and later calls return the cache even if the width differs. Returns null when the page
	 * has no description.
	 */
	private Bitmap loadBitmap(int index, RectF rect){
		if(pageBitmaps[index]!=null)return pageBitmaps[index];
		if(pageNames[index]!=null){
			TextRenderer renderer = PdfReaderActivity.getInstance().getDescription(item);
			renderer.setWidth((int)rect.width());
			pageBitmaps[index] = renderer.render(pageNames[index]);
			
		}
		return pageBitmaps[index];
	}
	
	/**
	 * Returns the current Static instance
	 */
	public static GalleryRect getInstance() {
		return instance;
	}

	/**
	 * Sets the Static Instance
	 * @param instance
	 */
	public static void setInstance(GalleryRect instance) {
		GalleryRect.instance = instance;
	}

	/**
	 * Scroll position of the selected page
	 */
	private float getPageScrollX() {
		// Page i sits i widths along the strip; for example, width 300 and index 2 give 600.
		return this.width() * this.pageIndex;
	}

	/**
	 * Maximum scroll position
	 */
	private float getMaxScrollX() {
		// Overscroll of half a page is allowed at each end. For 3 pages of width 300, the range is
		// -150 to 750.
		return this.width() * (this.pageFiles.length-1) + (this.width()*0.5f);
	}
	
	/**
	 * Minimum scroll position
	 */
	private float getMinScrollX() {
		return - (this.width()*0.5f);
	}
	

	/**
	 * Rounds the scroll to the nearest page, using the truncated width minus one as the divisor.
	 * For width 301 that divisor is 300, and scrollX 460 gives 1 remainder 160, which rounds up to
	 * 2. The rect must be wider than 1 pixel or the division throws. During overscroll the result
	 * can be out of range, so callers clamp it.
	 */
	private int getCurrentPageIndex() {
		int scrollX = (int)this.scrollX;
		int width = (int)this.width()-1;
		// Round to the nearest page
		int currPage = scrollX / width;
		int currX = scrollX % width;
		if( currX > (width>>1) )
			currPage++;
		return currPage;
	}

	/**
	 * Fits the page bitmap into the rectangle at the given index
	 */
	protected void layoutPage(int index, Bitmap pageMap) {

		// Aspect fit: a page relatively wider than the rect fills its width, otherwise its height.
		// For a rect of 400x300 and a bitmap of 800x400, the page becomes 400x200 with translateY
		// 50.
		if ((float)pageMap.getWidth() / (float)pageMap.getHeight() > this.width() / this.height()) {
			pageRect.set(left, top, left + this.width(), top + (this.width() * pageMap.getHeight() / pageMap.getWidth()));
		} else {
			pageRect.set(left, top, left + (this.height() * pageMap.getWidth() / pageMap.getHeight()), top + this.height());
		}

		float translateY = (this.height() - pageRect.height()) / 2;
		// The fitted page is never wider than the rect, so abs turns the negative difference into
		// the centring margin.
		float translateX = Math.abs(pageRect.width() - this.width()) / 2;
		// Shifts by index widths to place the page on the scroll strip; draw translates by
		// -scrollX to bring it into view.
		pageRect.offset(translateX + (index * this.width()) - 0.5f, translateY - 0.5f);

	}
	
	protected void layoutPageWithText(int index, Bitmap pageMap, Bitmap textMap) {
		// The description is scaled to the page bitmap's width and stacked below it. For example,
		// a page 800 wide and text 400x50 give textHeight 100.
		int textHeight = pageMap.getWidth() * textMap.getHeight() / textMap.getWidth(); 
		bitmapRect.set(0, 0, pageMap.getWidth(), pageMap.getHeight() + textHeight);
		if (bitmapRect.width()/bitmapRect.height() > this.width()/this.height()) {
			pageRect.set(left, top, left + this.width(), top + (this.width() * bitmapRect.height() / bitmapRect.width()));
		} else {
			pageRect.set(left, top, left + (this.height() * bitmapRect.width() / bitmapRect.height()), top + this.height());
		}

		float translateY = (this.height() - pageRect.height()) / 2;
		float translateX = Math.abs(pageRect.width() - this.width()) / 2;
		pageRect.offset(translateX + (index * this.width()) - 0.5f, translateY - 0.5f);
		textRect.set(pageRect);
		// Splits the fitted box by the page's share of the combined height. With a page 600 high
		// and text 100 high, the image takes the top 6/7.
		textRect.top = pageRect.top + (pageRect.height() * pageMap.getHeight() / (pageMap.getHeight() + textHeight));
		pageRect.bottom = textRect.top;
	}
	
	/**
	 * Sets the item
	 */
	public void setItem(MediaItem item) {
		// FileMedia gives one page. GalleryMedia gives one page per file, with descriptions and
		// titles copied up to their own lengths and the rest left null. Other item types, or null
		// files, keep the previous arrays.
		this.item = item;
		if (item instanceof FileMedia) {
			FileMedia fileMedia = (FileMedia)item;
			pageFiles = new File[1];
			pageBitmaps = new Bitmap[1];
			pageNames = new String[1];
			pageLabels = new String[1];
			pageFiles[0] = fileMedia.getFile();
		} else if (item instanceof GalleryMedia) {
			GalleryMedia galleryItem = (GalleryMedia)item;
			File[] files = galleryItem.getFiles();
			if(files != null){
				pageFiles = new File[files.length];
				pageBitmaps = new Bitmap[files.length];
				System.arraycopy(files, 0, this.pageFiles, 0, files.length);
				pageNames = new String[files.length];
				System.arraycopy(galleryItem.getDescriptions(), 0, this.pageNames, 0, galleryItem.getDescriptions().length);
				pageLabels = new String[files.length];
				
				System.arraycopy(galleryItem.getTitles(), 0, this.pageLabels, 0, galleryItem.getTitles().length);
				
			}
				
		}

	}

	/**
	 * Tests whether the touch event lies inside the gallery
	 */
	public boolean containsPoint(float offsetX, float offsetY, MotionEvent e) {

		// Controls present?
		if (showControls) {
			// In fullscreen the rect is already in canvas coordinates, so the view offset is
			// ignored.
			offsetX = 0;
			offsetY = 0;
		}

		// Offset
		offsetX += e.getX();
		offsetY += e.getY(); 
		return this.contains(offsetX, offsetY);

	}

	/**
	 * Scrolls the gallery if the touch event lies inside it
	 */
	public boolean onScroll(float offsetX, float offsetY, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// Controls present?
		if (showControls) {
			offsetX = 0;
			offsetY = 0;
		}

		// Offset
		offsetX += e1.getX();
		// Only the gesture's start point is tested, so a drag that began inside keeps scrolling
		// after it leaves the rect.
		offsetY += e1.getY(); 

		// Test for inclusion
		if (this.contains(offsetX, offsetY)) {

			// Touch scrolling in progress
			this.touchActive = true;

			// Set new Scroll X
			this.scrollX += distanceX;

			// Handle over scroll
			if (this.scrollX > getMaxScrollX()) {
				// Clamps to the overscroll limits from getMinScrollX and getMaxScrollX.
				this.scrollX = getMaxScrollX();
			}

			if (this.scrollX < getMinScrollX()) {
				this.scrollX = getMinScrollX();
			}

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Draws the Gallery rectangle
	 * 
	 * @param canvas
	 * @param view
	 * 
	 * @return true while the scroll animation is running
	 */
	public boolean draw(Canvas canvas, PdfView view) {

		// Save Canvas State
		canvas.save();
		// Fullscreen case: a resize is a change of canvas size since the last draw.
		boolean isTransition = (lastCanvasWidth != canvas.getWidth() || lastCanvasHeight != canvas.getHeight());
		
		// Controls present?
		if (showControls) {
			// Clip to screen
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
			// The rect spans the canvas less the top and bottom margins. The page dots are later
			// drawn in the bottom margin band.
			this.set(canvas.getClipBounds());
			this.top += topMargin;
			this.bottom -= bottomMargin;
			// Darken background
			canvas.drawARGB(100, 0, 0, 0);
		} else {
			// Inline case: compared before set, so a change in the item's bounds counts as a
			// resize.
			isTransition = !(item.getBounds().width() == this.width() && item.getBounds().height() == this.height());
			this.set(item.getBounds());
			// Clip to bounds
			canvas.clipRect(this);
		}
		lastCanvasWidth = canvas.getWidth();
		lastCanvasHeight = canvas.getHeight();
		
		// First draw rectangle and first page?
		if (firstDraw) {
			firstDraw = false;
			// On the first draw, jumps straight to the selected page without animating. This needs
			// the width, so it runs after the rect is set.
			this.scrollX = getPageScrollX();
			this.targetScrollX = getPageScrollX();
		}
				
		// Only draw when there are pages
		if (pageFiles != null && pageFiles.length != 0) {
		
		// Try draw the current page bitmap
		if (pageFiles.length == 1) {
			Tile bitmap = view.getTilaManager().requestFileTile(pageFiles[0], item.getSequence(), view.getCanvasRect().width(), view.getCanvasRect().height(), view);
			if (bitmap != null) {
				this.layoutPage(0, bitmap.getBitmap());
				Bitmap descriptionBitmap = loadBitmap(0, pageRect);
				if(descriptionBitmap!=null && showControls){
					layoutPageWithText(0, bitmap.getBitmap(), descriptionBitmap);
					canvas.drawBitmap(bitmap.getBitmap(), bitmap.getSourceRect(), pageRect, pagePaint);
					scratchRect.set(0,0,descriptionBitmap.getWidth(),descriptionBitmap.getHeight());
					canvas.drawBitmap(descriptionBitmap, scratchRect, textRect, pagePaint);
				}
				else canvas.drawBitmap(bitmap.getBitmap(), bitmap.getSourceRect(), pageRect, pagePaint);
				if (showControls) canvas.drawBitmap(closeButtonBitmap, this.pageRect.right - closeButtonMargin - closeButtonBitmap.getWidth(), this.pageRect.top + closeButtonMargin, pagePaint);
			}
		} else {
			
			// Save Canvas State
			canvas.save();
			
			// Fetch current page determined by scroll x position
			int currPage = getCurrentPageIndex();
			
			// Clamps because getCurrentPageIndex can overshoot during overscroll.
			if(currPage >= pageFiles.length) currPage = pageFiles.length-1;
			if(currPage < 0) currPage = 0;
			
			// Set Target scroll x position
			targetScrollX = getPageScrollX();
			
			// If size has changed, set scroll to target
			if(isTransition) scrollX = targetScrollX;
			// On a resize the scroll snaps to the target first, so it does not animate from a
			// position based on the old width.
			canvas.translate(-scrollX, 0);
			
			// has previous page?
			if (currPage > 0) {
				// Neighbours are drawn before the current page, so the current page and its close
				// button end up on top.
				Tile bitmap = view.getTilaManager().requestFileTile(pageFiles[currPage-1], item.getSequence(), view.getCanvasRect().width(), view.getCanvasRect().height(), view);
				if (bitmap != null) {
					this.layoutPage(currPage-1, bitmap.getBitmap());
					Bitmap descriptionBitmap = loadBitmap(currPage-1, pageRect);
					if(descriptionBitmap!=null && showControls){
						layoutPageWithText(currPage-1, bitmap.getBitmap(), descriptionBitmap);
						canvas.drawBitmap(bitmap.getBitmap(), bitmap.getSourceRect(), pageRect, pagePaint);
						scratchRect.set(0,0,descriptionBitmap.getWidth(),descriptionBitmap.getHeight());
						canvas.drawBitmap(descriptionBitmap, scratchRect, textRect, pagePaint);
					}
					else canvas.drawBitmap(bitmap.getBitmap(), bitmap.getSourceRect(), pageRect, pagePaint);
					if (showControls) canvas.drawBitmap(closeButtonBitmap, this.pageRect.right - closeButtonMargin - closeButtonBitmap.getWidth(), this.pageRect.top + closeButtonMargin, pagePaint);
				}
			}

			// has next page?
			if (currPage < (pageFiles.length-1)) {
				Tile bitmap = view.getTilaManager().requestFileTile(pageFiles[currPage+1], item.getSequence(), view.getCanvasRect().width(), view.getCanvasRect().height(), view);
				if (bitmap != null) {
					this.layoutPage(currPage+1, bitmap.getBitmap());
					Bitmap descriptionBitmap = loadBitmap(currPage+1, pageRect);
					if(descriptionBitmap!=null && showControls){
						layoutPageWithText(currPage+1, bitmap.getBitmap(), descriptionBitmap);
						canvas.drawBitmap(bitmap.getBitmap(), bitmap.getSourceRect(), pageRect, pagePaint);
						scratchRect.set(0,0,descriptionBitmap.getWidth(),descriptionBitmap.getHeight());
						canvas.drawBitmap(descriptionBitmap, scratchRect, textRect, pagePaint);
					}
					else canvas.drawBitmap(bitmap.getBitmap(), bitmap.getSourceRect(), pageRect, pagePaint);
					if (showControls) canvas.drawBitmap(closeButtonBitmap, this.pageRect.right - closeButtonMargin - closeButtonBitmap.getWidth(), this.pageRect.top + closeButtonMargin, pagePaint);
				}
			}

			// Has current page?
			Tile bitmap = view.getTilaManager().requestFileTile(pageFiles[currPage], item.getSequence(), view.getCanvasRect().width(), view.getCanvasRect().height(), view);
			if (bitmap != null) {
				this.layoutPage(currPage, bitmap.getBitmap());
				Bitmap descriptionBitmap = loadBitmap(currPage, pageRect);
				if(descriptionBitmap!=null && showControls){
					layoutPageWithText(currPage, bitmap.getBitmap(), descriptionBitmap);
					canvas.drawBitmap(bitmap.getBitmap(), bitmap.getSourceRect(), pageRect, pagePaint);
					scratchRect.set(0,0,descriptionBitmap.getWidth(),descriptionBitmap.getHeight());
					canvas.drawBitmap(descriptionBitmap, scratchRect, textRect, pagePaint);
				}
				else canvas.drawBitmap(bitmap.getBitmap(), bitmap.getSourceRect(), pageRect, pagePaint);
				if (showControls) canvas.drawBitmap(closeButtonBitmap, this.pageRect.right - closeButtonMargin - closeButtonBitmap.getWidth(), this.pageRect.top + closeButtonMargin, pagePaint);
			}
			
			// Restore Canvas State
			canvas.restore();

			//draw scrollbar
			if (pageFiles.length > 1 && showControls) {

				// Dots are spaced by half the bottom margin and centred in the row. For example, 3
				// dots 20 wide with a margin of 10 take 80. dotBitmaps needs an inactive entry at
				// 0 and an active one at 1.
				int circleWidth = dotBitmaps[0].getWidth();
				int circleHeight = dotBitmaps[0].getHeight();
				int circleMargin = bottomMargin >> 1;
				float circleOffsetY = (this.bottom + circleMargin) - (circleHeight>>1);
				int width = (pageFiles.length*circleWidth) + ((pageFiles.length-1)*circleMargin);
				float circleOffsetX = (this.width() - width) / 2;

				for (int i=0; i<pageFiles.length; i++) {
					
					boolean active = (i == currPage);
					
					// Draw seek bar position
					canvas.drawBitmap(dotBitmaps[active? 1: 0], circleOffsetX, circleOffsetY, pagePaint);

					circleOffsetX += circleWidth + circleMargin;

				}

			}

		}
		
		}
		
		// Restore Canvas State
		canvas.restore();

		// Check for stop
		boolean needUpdate = scrollX != targetScrollX;
		// Returning false means the scroll has settled and no further frame is needed.
		if(!needUpdate) return false;
		
		// Update Scroll
		if(!touchActive) {
			// Eases 20% of the remaining distance per frame and snaps within 1% of the width. For
			// example, diff 300 at width 300 moves 60, then 48, and so on. This still returns true
			// for the frame that snaps.
			float diff = targetScrollX - scrollX;
			scrollX += diff * 0.2;
			if(Math.abs(diff) < this.width() * 0.01) scrollX = targetScrollX;
		}
		
		return needUpdate;

	}
	
	/**
	 * Ends touch scrolling
	 */
	public void resetTouch() {
		// Lets draw resume easing toward the target after a drag.
		touchActive = false;
	}
	
	/**
	 * Switches to the next or previous page if the touch event lies inside the gallery
	 */
	public boolean onFling(float offsetX, float offsetY, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		// Controls present?
		if (showControls) {
			offsetX = 0;
			offsetY = 0;
		}
		
		// Test for inclusion
		if (this.contains(e1.getX() + offsetX, e1.getY() + offsetY)) {
			
			// Try go next
			if (velocityX < 0 && this.pageIndex < (pageFiles.length-1)) {
				// A fling moves at most one page whatever its speed. pageIndex, not the dragged
				// scroll position, decides the target.
				this.pageIndex++;
			}
			
			// Try go previous
			if (velocityX > 0 && this.pageIndex > 0) {
				this.pageIndex--;
			}
			
			this.targetScrollX = getPageScrollX();
			
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Gets the gallery item
	 */
	public MediaItem getItem() {
		return item;
	}
	
	/**
	 * Gets if the gallery is closeable
	 */
	public boolean isCloseable() {
		return showControls;
	}
	
	/**
	 * Gets the page index
	 */
	public int getPageIndex() {
		return this.pageIndex;
	}
	
	/**
	 * Two galleries are equal if they show the same item in the same mode
	 */
	@Override
	public boolean equals(Object object) {
		if (object != null && object instanceof GalleryRect) {
			GalleryRect compare = (GalleryRect) object;
			// The item is compared by reference, not by content.
			if (this.item == compare.item && this.showControls == compare.showControls) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recycles only the rendered descriptions; page images come from the tile manager. Entries are
	 * nulled before recycling, so loadBitmap renders them again on the next draw. Errors are
	 * swallowed.
	 */
	public void recycleBitmaps() {
		
		try{
			if(pageBitmaps!=null){
				for(int i=0;i<pageBitmaps.length;i++){
					if(pageBitmaps[i]!=null){
						Bitmap bmp = pageBitmaps[i];
						pageBitmaps[i]=null;
						bmp.recycle();
					}
				}
			}
		}catch(Throwable t){}
	}
}
