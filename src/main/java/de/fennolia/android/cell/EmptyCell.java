/*
 * Sizes a placeholder row's content view to a given height.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.RelativeLayout;

import de.fennolia.android.R;

public class EmptyCell {
	private View contentView;
	
	public EmptyCell(final View container) {
		this.contentView = container.findViewById(R.id.EmptyCell_ContentView);
	}
	
	public void setHeight(final int height) {
		int correctHeight = height;
		// Negative heights are clamped, so -40 becomes 0.
		if (correctHeight < 0)
			correctHeight = 0;
		// Fresh RelativeLayout params replace any rules the view had, keeping only full width and
		// the height.
		this.contentView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, correctHeight));
	}
}
