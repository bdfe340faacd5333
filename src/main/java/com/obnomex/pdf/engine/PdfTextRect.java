package com.obnomex.pdf.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Box of one text run in page units. startIndex is the run's offset in the page text.
 */
public class PdfTextRect extends RectF {

	public String text;
	public int startIndex;
	public float pageWidth;
	public float pageHeight;
	
	/**
	 * Creates a new {@link PdfTextRect} instance
	 * @param text
	 * @param startIndex
	 * @param pageWidth
	 * @param pageHeight
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public PdfTextRect(String text, int startIndex, float pageWidth, float pageHeight, float left, float top, float right, float bottom) {
		this.set(left, top, right, bottom);
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.text = text;
		this.startIndex = startIndex;
	}
	
	/**
	 * Returns the end index
	 */
	public int getEndIndex() {
		// The end index is exclusive.
		return this.startIndex + this.text.length();
	}
	
	/**
	 * Draws the highlight
	 * @param canvas
	 * @param paint
	 * @param startIdx
	 * @param endEdx
	 * @param width
	 * @param height
	 * @param offsetX
	 * @param offsetY
	 */
	public void drawHighlight(Canvas canvas, Paint paint, int startIdx, int endEdx, float width, float height, float offsetX, float offsetY) {
		
		// Calculate scale 
		float scale = 1 / Math.min((this.pageHeight / height), (this.pageWidth / width));
		
		// Calculate position
		float left = (this.left * scale) + offsetX;
		// The scale uses the smaller of the two page-to-view ratios, so the page covers the view.
		// For a 600x800 page in a 300x300 view, the ratios are 2.67 and 2, giving scale 0.5.
		float top = (this.top * scale) + offsetY;
		float right = (this.left * scale) + offsetX + (this.width() * scale);
		float bottom = (this.top * scale) + offsetY + (this.height() * scale);
		
		// Calculate character width
		float charWidth = (right - left) / this.text.length(); 
				
		// Restrict to the selected characters
		if (startIdx > 0 && startIdx < this.text.length()) {
			// Characters are assumed to be equally wide. For a box 100 wide with 10 characters,
			// startIdx 3 moves left by 30.
			left += startIdx * charWidth;
		}
		
		if (endEdx < this.text.length() && endEdx > startIdx) {
			// endEdx is exclusive. With endEdx 7 of 10 characters, right moves in by 30; if it is
			// not after startIdx, the full width is kept.
			right += charWidth * (endEdx - this.text.length()); 
		}
		
		// Update highlight
		canvas.drawRect(left, top, right, bottom, paint);
	}

	@Override
	public String toString() {
		return "PdfTextRect [text=" + this.text + ", pageWidth=" + this.pageWidth + ", pageHeight=" + this.pageHeight + ", left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + "]";
	}
	
}
