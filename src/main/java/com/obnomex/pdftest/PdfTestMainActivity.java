/*
 * Main screen that hosts either the archive or the bookmarks fragment in one container, switching
 * between them from the options menu.
 */
package com.obnomex.pdftest;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.ViewIds;

/**
 * Main Activity showing the archive Fragment.
 * 
 * @see PdfTestActivity
 * 
 */
public class PdfTestMainActivity extends PdfTestActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(LayoutIds.pdftest_act_main);
		// On recreation the fragment manager restores the previous fragment, so adding another
		// would stack a duplicate.
		if (savedInstanceState != null)
			return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(ViewIds.main_container, new PdfTestArchivFragment());
		ft.commit();
	}

	/** The menu's covers and bookmarks items show the archive or the bookmarks in the main container. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != ViewIds.covers && item.getItemId() != ViewIds.bookmarks)
			return super.onOptionsItemSelected(item);
		// replace removes the current fragment, and each selection builds a new instance even if
		// that screen is already shown.
		getSupportFragmentManager().beginTransaction().replace(ViewIds.main_container,
				item.getItemId() == ViewIds.covers ? new PdfTestArchivFragment() : new PdfTestBookmarksFragment()).commit();
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
