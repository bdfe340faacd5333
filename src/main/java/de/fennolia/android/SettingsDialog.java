/*
 * Settings screen shown as a view controller. The constructor inflates the layout and attaches one
 * listener object per button or checkbox; each listener holds this dialog and reaches its package
 * fields. It then refreshes state through onDestroy, which syncs the AGOF, analytics and push
 * checkboxes and hides the hello, tutorial and in-app buttons when there is nothing to show. The
 * class also acts as restore callback, showing a progress dialog and a result alert, and as push
 * state listener.
 */
package de.fennolia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obnomex.p4p.RestoreCallback;
import com.obnomex.p4p.subscription.TutorialManager;
import com.obnomex.p4p.inappmsg.InAppMessages;
import com.obnomex.pushlib.PushClient;
import com.obnomex.pushlib.PushStateListener;
import com.obnomex.uilib.clouddialog.ViewController;
import com.obnomex.util.gui.GuiCallback;

import de.fennolia.android.cell.FooterBar;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.NewAbosConfig;

import java.util.Locale;

public class SettingsDialog extends ViewController implements
		RestoreCallback, PushStateListener, GuiCallback {

	private View contentView;
	private View.OnClickListener tutorialListener = new TutorialButtonListener(
			this);
	private Button tutorialButton, aboButton, voucherButton, restoreButton,
			appIdButton, privacyButton, helloButton, facebookButton,
			inAppButton;
	private View.OnClickListener aboListener = new AboClickListener(this);
	private View.OnClickListener voucherListener = new VoucherClickListener(
			this);
	private View.OnClickListener restoreListener = new RestoreClickListener(
			this);
			
	private View.OnClickListener termsListener = new TermsClickListener(this);
	private View.OnClickListener privacyListener = new PrivacyClickListener(
			this);
	private View.OnClickListener helloListener = new HelloMessageClickListener(
			this);
	private View.OnClickListener inAppListener = new InAppMessagesListener(
			this);
	private View.OnClickListener facebookListener = new FacebookClickListener(
			this);
	/**
	 * Package-visible so PushToggleListener and onResult can read and set it; agofSetting and
	 * gaSetting are likewise read by their toggle listeners.
	 */
	CheckedTextView pushSetting;
	private View.OnClickListener pushListener = new PushToggleListener(this);
	private View.OnClickListener agofListener = new AgofToggleListener(this);
	CheckedTextView agofSetting;
	private View.OnClickListener gaListener = new GoogleAnalyticsToggleListener(
			this);
	CheckedTextView gaSetting;
	/**
	 * Package-visible host activity, used by the listeners to open dialogs and activities.
	 */
	BaseActivity activity;
	/**
	 * Null while no restore progress is showing; set by showLoadingDialog and cleared by
	 * hideLoadingDialog.
	 */
	private ProgressDialog progressDialog;

	public SettingsDialog(BaseActivity activity) {
		super(activity);
		this.activity = activity;

		this.progressDialog = null;

		LayoutInflater inflater = LayoutInflater.from(getContext());
		this.contentView = inflater.inflate(R.layout.settings_content, null);

		TextView titleTextView = (TextView) contentView
				.findViewById(R.id.SettingsContent_TitleTextView);
		// The title is upper-cased with German locale rules, independent of the device locale.
		titleTextView.setText(getContext().getString(R.string.settings)
				.toUpperCase(Locale.GERMAN));

		View footerLayout = this.contentView
				.findViewById(R.id.SettingsContent_FooterLayout);
		footerLayout.setTag(new FooterBar(this.activity, footerLayout));

		tutorialButton = (Button) contentView
				.findViewById(R.id.SettingsContent_TutorialButton);
		tutorialButton.setOnClickListener(tutorialListener);

		aboButton = (Button) contentView
				.findViewById(R.id.SettingsContent_AbosButton);
		aboButton.setOnClickListener(aboListener);

		voucherButton = (Button) contentView
				.findViewById(R.id.SettingsContent_GutscheinButton);
		voucherButton.setOnClickListener(voucherListener);

		restoreButton = (Button) contentView
				.findViewById(R.id.SettingsContent_RestoreButton);
		restoreButton.setOnClickListener(restoreListener);

		appIdButton = (Button) contentView
				.findViewById(R.id.SettingsContent_AppIdButton);
		appIdButton.setOnClickListener(termsListener);

		privacyButton = (Button) contentView
				.findViewById(R.id.SettingsContent_DatenschutzButton);
		privacyButton.setOnClickListener(privacyListener);

		helloButton = (Button) contentView
				.findViewById(R.id.SettingsContent_HelloMessageButton);
		helloButton.setOnClickListener(helloListener);

		facebookButton = (Button) contentView
				.findViewById(R.id.SettingsContent_FacebookButton);
		facebookButton.setOnClickListener(facebookListener);

		pushSetting = (CheckedTextView) contentView
				.findViewById(R.id.SettingsContent_PushSetting);
		pushSetting.setOnClickListener(pushListener);
		
		agofSetting = (CheckedTextView) contentView.findViewById(R.id.SettingsContent_AGOFSetting);
		agofSetting.setOnClickListener(agofListener);
		
		gaSetting = (CheckedTextView) contentView.findViewById(R.id.SettingsContent_GoogleAnalyticsSetting);
		gaSetting.setOnClickListener(gaListener);

		inAppButton = (Button) contentView
				.findViewById(R.id.SettingsContent_InAppMessageButton);
		inAppButton.setOnClickListener(inAppListener);
		
		// Calls onDestroy as a state refresh, so the checkboxes and button visibility reflect
		// current settings before the first display.
		this.onDestroy();

		// With new subscriptions enabled, the subscriptions button gets a different label.
		if (NewAbosConfig.isNewAbosEnabled()) {
			this.aboButton.setText(R.string.new_settings_allabos_button);
		}

		ABApp.getInstance2().getPurchaseStore()
				.trackEvent("click", "settings", null, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// update AGOF tracking state
		this.agofSetting.setEnabled(true);
		this.agofSetting.setChecked(AgofTracker.isAgofEnabled());

		// update GA tracking state
		this.gaSetting.setEnabled(true);
		this.gaSetting.setChecked(ABApp.getInstance2().getPurchaseStore().isTrackingEnabled());

		// update Push state
		if (PushClient.getInstance() != null) {
			// Push can be toggled only once the client has a token. The checked state comes from
			// fetchPushState, which also gets this dialog as listener for onResult.
			this.pushSetting.setEnabled(PushClient.getInstance().hasToken());
			this.pushSetting.setChecked(PushClient.getInstance()
					.fetchPushState(this));   
		} else {
			// Without a push client, the checkbox is disabled and keeps its current checked state.
			this.pushSetting.setEnabled(false);
		}

		// Each link of the init state chain is null-checked; a missing link hides both the hello
		// and tutorial buttons.
		if (ABApp.getInstance2().getInitState() != null
				&& ABApp.getInstance2().getInitState().getSettings() != null
				&& ABApp.getInstance2().getInitState().getSettings()
						.getTutorialManager() != null) {
			TutorialManager manager = ABApp.getInstance2().getInitState()
					.getSettings().getTutorialManager();

			// The hello button shows if any of the three messages exists, matching what
			// HelloMessageClickListener can display.
			if (manager.getNormalMessage() == null
					&& manager.getUpdateMessage() == null
					&& manager.getEolMessage() == null) {
				this.helloButton.setVisibility(View.GONE);
			} else {
				this.helloButton.setVisibility(View.VISIBLE);
			}

			if (manager.getTutorialUrl() != null) {
				this.tutorialButton.setVisibility(View.VISIBLE);
			} else {
				this.tutorialButton.setVisibility(View.GONE);
			}
		} else {
			this.helloButton.setVisibility(View.GONE);
			this.tutorialButton.setVisibility(View.GONE);
		}
		// The in-app button shows only for a non-empty message list; a null list hides it.
		if (this.inAppButton != null) {
			if (InAppMessages.getInstance().getMessages() != null
					&& InAppMessages.getInstance().getMessages().size() > 0) {
				this.inAppButton.setVisibility(View.VISIBLE);
			} else {
				this.inAppButton.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void hideLoadingDialog() {
		// Dismisses only a dialog that is showing, then drops the reference, so calling this twice
		// or without showLoadingDialog does nothing further.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

		this.progressDialog = null;
	}

	@Override
	public void showLoadingDialog() {
		this.progressDialog = new ProgressDialog(getContext());
		this.progressDialog.setMessage(getContext().getString(
				R.string.abo_restore_progress_text));
		this.progressDialog.show();
	}

	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void onRevealed() {
		super.onRevealed();
		// Each reveal reports a Settings page view to AGOF.
		AgofTracker.trackPage(AgofEventType.ViewAppeared, "Settings", true);
	}

	@Override
	public void onRestoreFinished(boolean preSuccess) {
		// No result dialog is shown once the activity is gone or finishing, since the dialog needs
		// it as its context.
		if (this.activity == null || this.activity.isFinishing()) {
			return;
		}

		// True shows the completed text, false the failed text.
		int textRid = preSuccess ? R.string.abo_restore_comlpeted
				: R.string.abo_restore_failed;
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				this.activity);

		builder.setMessage(textRid);
		builder.setPositiveButton(R.string.OK, new RestoreResultDialogListener(
				this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onResult(boolean active) {
		// Push state callback: the checkbox takes the state reported by the push client.
		this.pushSetting.setChecked(active);
	}

}
