/*
 * A ListView that lets a gesture detector veto its own touch interception, so it takes over a
 * touch stream only when the movement is mainly vertical; each constructor builds the detector
 * with a HorizontalScrollListener bound to this list.
 */
package de.fennolia.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {

	private GestureDetector gestureDetector;
	
	public CustomListView(Context context) {
		super(context);
		
		setupGestureDetector(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupGestureDetector(context);
	}
	
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupGestureDetector(context);
	}
	
	private void setupGestureDetector(Context ctx) {
		
		// In a layout editor preview no detector is created.
		if (!this.isInEditMode())
			gestureDetector = new GestureDetector(ctx, new HorizontalScrollListener(this));
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the detector only sees events the ListView would already
		// intercept, and interception needs both to agree.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}
}
