/*
 * Keeps the owner's page indicator in step with the pager, checking the entry whose id equals the
 * page index.
 */
package de.fennolia.android.cell;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final ScrollTeaserView owner;

	PageChangeListener(final ScrollTeaserView owner) {
		this.owner = owner;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
		// Rechecks the current page once scrolling settles, as well as on selection.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			final int page = this.owner.viewPager.getCurrentItem();
			this.owner.pageControl.check(page);
		}
	}

	public void onPageSelected(int page) {
		this.owner.pageControl.check(page);
	}
}
