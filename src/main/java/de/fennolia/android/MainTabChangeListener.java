/*
 * Keeps the bottom menu in step with the tab host. On each tab change, it checks the home,
 * pinnwand or kiosk button for tab 0, 1 or 2 when that button is not already checked, then
 * refreshes the back button visibility.
 */
package de.fennolia.android;

import android.widget.TabHost;

class MainTabChangeListener implements TabHost.OnTabChangeListener {

	final MainTabActivity mainTab;

	MainTabChangeListener(MainTabActivity context) {
		this.mainTab = context;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Check the active tab in the menu.
		if (mainTab.tabHost.getCurrentTab() == 0
				&& !mainTab.homeButton.isChecked())
			mainTab.homeButton.setChecked(true);
		else if (mainTab.tabHost.getCurrentTab() == 1
				&& !mainTab.pinnwandButton.isChecked())
			mainTab.pinnwandButton.setChecked(true);
		else if (mainTab.tabHost.getCurrentTab() == 2
				&& !mainTab.kioskButton.isChecked())
			mainTab.kioskButton.setChecked(true);

		// Refresh the back button state.
		mainTab.updateBackButtonVisibility();
	}
}
