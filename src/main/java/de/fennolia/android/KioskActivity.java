/*
 * Navigation screen for the kiosk. When no init state exists yet, it either switches a TabActivity
 * parent to its first tab, or finishes without a transition animation. Otherwise it builds the
 * KioskDialog controller, which onResume pushes only when the controller stack is empty.
 */
package de.fennolia.android;

import android.app.TabActivity;
import android.os.Bundle;

import com.obnomex.p4p.App;

public class KioskActivity extends NavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App.getInstance().getInitState() == null) {
			if (getParent() != null && getParent() instanceof TabActivity) {
				((TabActivity) getParent()).getTabHost().setCurrentTab(0);
			} else {
				finish();
				overridePendingTransition(0, 0);
			}
		} else {
			this.kioskController = new KioskDialog(this);
		}
	}

	private KioskDialog kioskController;

	@Override
	protected void onResume() {
		super.onResume();
		if (onTapConfirmed().getViewControllers().size() == 0) {
			onTapConfirmed().pushViewController(kioskController, false);
		}
		onTapConfirmed().destroyViewControllers();
	}
}
