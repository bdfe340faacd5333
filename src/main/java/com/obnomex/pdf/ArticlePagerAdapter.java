/*
 * Pages through the activity's media list, one article fragment per entry, with each fragment
 * built by the activity. When the pager settles on a page, that fragment becomes the activity's
 * current fragment and is asked to refresh if its content changed.
 */
package com.obnomex.pdf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

	final PdfArticleViewActivity activity;

	public ArticlePagerAdapter(PdfArticleViewActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.mediaList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return activity.newArticleFragment(position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager can pass null for the primary item. The cast assumes every item is an
		// ArticleFragment.
		if(object != null) {
			activity.currentFragment = (PdfArticleViewActivity.ArticleFragment) object;
			activity.currentFragment.refreshIfChanged();
		}
	}

}
