package de.fennolia.android.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * ViewPager of the scroll teaser whose page changes run at half speed (SlowScroller).
 */
public class TeaserViewPager extends ViewPager {

	public TeaserViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller(context);
	}

	private void setScroller(Context context) {
		try {
			// ViewPager keeps its Scroller in a private field.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new SlowScroller(this, context));
		} catch (Exception e) {
		}
	}
}
