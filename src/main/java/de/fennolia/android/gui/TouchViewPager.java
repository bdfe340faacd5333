/*
 * ViewPager that feeds every intercepted touch event to a gesture detector with a
 * PagerTapDetector, then decides whether to take over the touch stream. When the current page is a
 * gallery item whose image is scaled above 1 and isZoomed is false, it declines so the image gets
 * the touches; otherwise ViewPager's usual interception applies.
 */
package de.fennolia.android.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import de.fennolia.android.GalleryItemView;
import de.fennolia.android.GalleryPagerAdapter;

public class TouchViewPager extends ViewPager {

	private GestureDetector gestureDetector;
	PagerTapCallback listener;

	public TouchViewPager(Context context) {
		super(context);
		
		setupGestureDetector(context);
	}

	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupGestureDetector(context);
	}

	private void setupGestureDetector(Context ctx) {

		gestureDetector = new GestureDetector(ctx, new PagerTapDetector(this));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Runs before any decision so the detector sees every event, including those the pager
		// then declines.
		gestureDetector.onTouchEvent(ev);
		boolean result = true;
		
		if (getAdapter() instanceof GalleryPagerAdapter) {
		
			GalleryPagerAdapter adapter = (GalleryPagerAdapter) getAdapter();
			
			if (adapter.getPrimaryItem() instanceof GalleryItemView) {
				
				TouchImageView imageView = ((GalleryItemView)adapter.getPrimaryItem()).imageView;
				
				// isZoomed false means the content is wider than the view and strictly between its
				// edge limits.
				if (imageView != null && !imageView.isZoomed() && imageView.getCurrentScale() > 1)
					result = false;
			}
		}
		if (result)
			result = super.onInterceptTouchEvent(ev);
		return result;
	}

	public void setListener(PagerTapCallback listener) {
		this.listener = listener;
	}
}
