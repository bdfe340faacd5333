/*
 * Supplies the reader's view pager with one fragment per page: custom pages get the activity's
 * custom fragment, and all others get a plain page fragment. Each time the pager settles on a
 * page, the adapter copies that page's physical indexes, logical indexes and logical numbers into
 * the activity. When the position actually changes, it notifies the activity, tells the old
 * fragment it was deselected and the new one that it was selected, and flags the fragment on the
 * last page.
 */
package com.obnomex.pdf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obnomex.pdf.engine.PageFragment;
import com.obnomex.pdf.engine.PdfViewPage;
import com.obnomex.pdf.engine.PdfViewPageFragment;

class PdfPagerAdapter extends FragmentStatePagerAdapter {

	final PdfReaderActivity activity;
	int currentPosition = -1;
	PageFragment currentFragment;

	public PdfPagerAdapter(PdfReaderActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.getPageCount();
	}

	@Override
	public Fragment getItem(int position) {
		PdfViewPage page = activity.pages.get(position);
		if(page.isCustomPage()) {
			return activity.createFragment(position, page);
		} else {
			return activity.createPageFragment(position);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		if(object instanceof PageFragment) {
			return ((PageFragment) object).indexOfPage(activity.pages);
		}
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager calls setPrimaryItem repeatedly for the same position. This flag limits the
		// notifications to one per real change, and the initial -1 makes the first call count.
		boolean posChanged = currentPosition != position;
		currentPosition = position;
		PageFragment oldFragment = currentFragment;
		// The cast assumes every item the pager holds is a PageFragment.
		currentFragment = (PageFragment) object;
		if(object instanceof PdfViewPageFragment) {
			PdfViewPageFragment fragment = (PdfViewPageFragment) object;

			// The visible page arrays are overwritten on every call, even when the position has
			// not changed.
			activity.visiblePhysicalPagesIdx = fragment.getPage().getRawPageIdx();
			activity.visibleLogicalPagesIdx = fragment.getPage().getLogicalPageIdx();
			activity.visibleLogicalPagesNo = fragment.getPage().getLogicalPageNo();

			if(posChanged) {
				// The values passed here are the ones just stored above, read back through the
				// getters.
				activity.onPageRendered(fragment, position, activity.getVisiblePhysicalPagesIdx(),
						activity.getVisibleLogicalPagesIdx(), activity.getVisibleLogicalPagesNo());
			}

		} else {
			PageFragment fragment = (PageFragment) object;

			activity.visiblePhysicalPagesIdx = fragment.getPdfPage().getRawPageIdx();
			activity.visibleLogicalPagesIdx = fragment.getPdfPage().getLogicalPageIdx();
			activity.visibleLogicalPagesNo = fragment.getPdfPage().getLogicalPageNo();

			if (posChanged) {
				activity.applyFragmentIndex(fragment, position);
			}
		}
		if(posChanged) {
			if (oldFragment != null) {
				oldFragment.onPageDeselected(currentFragment);
			}
			if (currentFragment != null) {
				currentFragment.onPageSelected(oldFragment);
			}
			// True only on the last page, or past it if the page count has shrunk, so the activity
			// hears about the final fragment each time it is reached.
			if (position >= getCount() - 1) {
				activity.notifyPageFragment(currentFragment);
			}
		}
	}

}
