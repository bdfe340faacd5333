/*
 * Back button action. It pops the top view controller, with animation, from the current tab's
 * NavigationActivity, but only when more than one controller is stacked, so the root stays.
 */
package de.fennolia.android;

import android.view.View;

class MainTabPopClickListener implements View.OnClickListener {

	final MainTabActivity mainTab;

	MainTabPopClickListener(MainTabActivity activity) {
		this.mainTab = activity;
	}

	@Override
	public void onClick(View v) {
		if (mainTab.getLocalActivityManager().getCurrentActivity() instanceof NavigationActivity) {
			NavigationActivity active = (NavigationActivity) mainTab
					.getLocalActivityManager().getCurrentActivity();

			if (active.onTapConfirmed().getViewControllers().size() > 1)
				active.onTapConfirmed().popViewController(true);
		}
	}

}
