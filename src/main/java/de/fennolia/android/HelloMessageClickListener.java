/*
 * Replays the tutorial manager's hello messages in an in-app message dialog and records a click
 * event. The event is sent even when no manager or message exists.
 */
package de.fennolia.android;

import android.view.View;

import com.obnomex.p4p.subscription.TutorialManager;
import com.obnomex.uilib.InAppMessageDialog;

class HelloMessageClickListener implements View.OnClickListener {

	final SettingsDialog settings;

	HelloMessageClickListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		TutorialManager manager = ABApp.getInstance2().getInitState()
				.getSettings().getTutorialManager();
		if (manager != null) {
			
			String normalMessage = manager.getNormalMessage();
			// Each message is read before its clear call. The dialog opens only if at least one of
			// the three is non-null and the activity is not finishing.
			manager.clearNormalShown();
			String updateMessage = manager.getUpdateMessage();
			manager.clearUpdateShown();
			String eolMessage = manager.getEolMessage();
			manager.clearEolShown();

			if (updateMessage != null || normalMessage != null
					|| eolMessage != null) {
				InAppMessageDialog dialog = new InAppMessageDialog(
						settings.activity, normalMessage, updateMessage,
						eolMessage, R.layout.in_app_message_dialog);
				
				if (!settings.activity.isFinishing()) {
					dialog.show();
				}

			}
		}

		ABApp.getInstance2().getPurchaseStore()
				.trackEvent("click", "hellomessages", null, 0);
	}
}
