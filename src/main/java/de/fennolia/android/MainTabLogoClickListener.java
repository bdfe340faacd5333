/*
 * Handles a tap on the logo. It records user interaction for the rating prompt, switches to tab 0
 * when another tab is showing, and tracks the click. When the current tab activity is a
 * NavigationActivity with more than one controller, it pops that stack to the root without
 * animation.
 */
package de.fennolia.android;

import android.view.View;

import com.obnomex.uilib.RatePrompter;

class MainTabLogoClickListener implements View.OnClickListener {

	final MainTabActivity mainTab;

	MainTabLogoClickListener(MainTabActivity activity) {
		mainTab = activity;
	}

	@Override
	public void onClick(View v) {
		RatePrompter.onUserInteraction(mainTab);

		// Jump into tab 1 and select the root controller.
		if (mainTab.tabHost.getCurrentTab() != 0)
			mainTab.tabHost.setCurrentTab(0);

		// Track the click.
		ABApp.getInstance2().getPurchaseStore()
				.trackEvent("click", "home_logo", null, 0);

		if (mainTab.getLocalActivityManager().getCurrentActivity() instanceof NavigationActivity) {
			NavigationActivity active = (NavigationActivity) mainTab
					.getLocalActivityManager().getCurrentActivity();

			if (active.onTapConfirmed().getViewControllers().size() > 1)
				active.onTapConfirmed().popToRoot(false);
		}
	}
}
