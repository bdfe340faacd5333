/*
 * Holds one flag per edge (left, top, right, bottom) for a given PdfView; the constructor clears
 * them through reset, which can be called again to start over.
 */
package com.obnomex.pdf.engine;

class BoundHits {

	final PdfView view;
	boolean left;
	boolean top;
	boolean right;
	boolean bottom;

	BoundHits(PdfView view) {
		this.view = view;
		reset();
	}

	void reset() {
		left = false;
		top = false;
		right = false;
		bottom = false;
	}

	@Override
	public String toString() {
		return "BoundHits [left=" + left + ", top=" + top + ", right=" + right + ", bottom="
				+ bottom + "]";
	}

}
