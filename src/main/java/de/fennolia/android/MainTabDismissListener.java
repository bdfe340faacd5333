/*
 * After a dialog closes, starts the tutorial activity with a slide-in animation. It does so only
 * when the tutorial manager says the tutorial is shown and has a URL, and the main tab activity is
 * not finishing.
 */
package de.fennolia.android;

import android.content.DialogInterface;
import android.content.Intent;

import com.obnomex.p4p.subscription.TutorialManager;

class MainTabDismissListener implements DialogInterface.OnDismissListener {

	final MainTabActivity mainTab;
	final TutorialManager loginResult;

	MainTabDismissListener(MainTabActivity context, TutorialManager result) {
		this.mainTab = context;
		this.loginResult = result;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		 if (loginResult.isTutorialShown() && loginResult.getTutorialUrl() != null) {
             	Intent intentTutorial = new Intent(mainTab, TutorialActiviy.class);
             	
             	// Open the tutorial.
             	if (!mainTab.isFinishing()) {
             		mainTab.startActivity(intentTutorial);
                     mainTab.overridePendingTransition(R.anim.slide_in, R.anim.hold);
             	}
             }
	}
}
