/*
 * Turns an indicator check into a page change; the checked id is used directly as the page index.
 */
package de.fennolia.android.cell;

import android.widget.RadioGroup;

class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
	final ScrollTeaserView owner;

	RadioChangeListener(final ScrollTeaserView owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// Skipping when the pager is already on that page stops a loop of pager, indicator and
		// pager again via PageChangeListener.
		if (this.owner.viewPager.getCurrentItem() != checkedId)
			this.owner.viewPager.setCurrentItem(checkedId, true);
		if (this.owner.callback != null)
			this.owner.callback.selectPage(checkedId);
	}
}
