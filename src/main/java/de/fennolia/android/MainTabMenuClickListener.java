/*
 * Records the user interaction, then opens MenuActivity over the main tabs with the menu-in
 * animation and tracks the menu click.
 */
package de.fennolia.android;

import android.content.Intent;
import android.view.View;

import com.obnomex.uilib.RatePrompter;

class MainTabMenuClickListener implements View.OnClickListener {

	final MainTabActivity mainTab;

	MainTabMenuClickListener(MainTabActivity activity) {
		mainTab = activity;
	}

	@Override
	public void onClick(View v) {
		RatePrompter.onUserInteraction(mainTab);

		Intent intent = new Intent(mainTab, MenuActivity.class);
		mainTab.startActivity(intent);
		mainTab.overridePendingTransition(R.anim.menu_in, R.anim.hold);

		// Track the click.
		ABApp.getInstance2().getPurchaseStore().trackEvent("click", "menu", null, 0);
	}
}
