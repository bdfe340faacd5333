/*
 * Finishes the menu activity and plays the menu-out animation as it leaves.
 */
package de.fennolia.android;

import android.view.View;

class MenuCloseClickListener implements View.OnClickListener {

	final MenuActivity menu;

	MenuCloseClickListener(MenuActivity manu) {
		this.menu = manu;
	}

	@Override
	public void onClick(View v) {
		menu.finish();
		menu.overridePendingTransition(R.anim.hold, R.anim.menu_out);
	}
}
