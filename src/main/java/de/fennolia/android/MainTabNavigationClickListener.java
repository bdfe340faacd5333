/*
 * Handles the three bottom tab buttons. Each tap records user interaction and a click event, then
 * switches to the button's tab (home 0, pinnwand 1, kiosk 2). If that tab is already current and
 * its activity is a NavigationActivity, the tap pops the stack to the root with animation instead.
 * The tapped button is checked afterwards in both cases; MainTabChangeListener also checks it on
 * tab changes.
 */
package de.fennolia.android;

import android.view.View;

import com.obnomex.uilib.RatePrompter;

class MainTabNavigationClickListener implements View.OnClickListener {

	final MainTabActivity mainTab;

	MainTabNavigationClickListener(MainTabActivity activity) {
		this.mainTab = activity;
	}

	@Override
	public void onClick(View v) {
		RatePrompter.onUserInteraction(mainTab);

		// Buttons are matched by identity against the activity's fields, so a view that is none of
		// the three does nothing.
		if (v == mainTab.homeButton) {
			// Track the click.
			ABApp.getInstance2().getPurchaseStore()
					.trackEvent("click", "home", null, 0);
			// Switch to that tab, or pop to the root if it is already shown.
			if (mainTab.tabHost.getCurrentTab() != 0)
				mainTab.tabHost.setCurrentTab(0);
			else {
				if (mainTab.getLocalActivityManager().getCurrentActivity() instanceof NavigationActivity) {
					NavigationActivity active = (NavigationActivity) mainTab
							.getLocalActivityManager().getCurrentActivity();

					// A size above 1 means something is pushed above the root; at the root there
					// is nothing to pop.
					if (active.onTapConfirmed().getViewControllers().size() > 1)
						active.onTapConfirmed().popToRoot(true);
				}
			}

			// Checked whether or not the tab changed, so a repeated tap also ends with this button
			// checked.
			mainTab.homeButton.setChecked(true);

		} else if (v == mainTab.pinnwandButton) {
			// Track the click.
			ABApp.getInstance2().getPurchaseStore()
					.trackEvent("click", "pinnwand", null, 0);

			if (mainTab.tabHost.getCurrentTab() != 1)
				mainTab.tabHost.setCurrentTab(1);
			else {
				if (mainTab.getLocalActivityManager().getCurrentActivity() instanceof NavigationActivity) {
					NavigationActivity active = (NavigationActivity) mainTab
							.getLocalActivityManager().getCurrentActivity();

					if (active.onTapConfirmed().getViewControllers().size() > 1)
						active.onTapConfirmed().popToRoot(true);
				}
			}

			mainTab.pinnwandButton.setChecked(true);

		} else if (v == mainTab.kioskButton) {
			// Track the click.
			ABApp.getInstance2().getPurchaseStore()
					.trackEvent("click", "kiosk", null, 0);

			if (mainTab.tabHost.getCurrentTab() != 2)
				mainTab.tabHost.setCurrentTab(2);
			else {
				if (mainTab.getLocalActivityManager().getCurrentActivity() instanceof NavigationActivity) {
					NavigationActivity active = (NavigationActivity) mainTab
							.getLocalActivityManager().getCurrentActivity();

					if (active.onTapConfirmed().getViewControllers().size() > 1)
						active.onTapConfirmed().popToRoot(true);
				}
			}

			mainTab.kioskButton.setChecked(true);

		}
	}
}
