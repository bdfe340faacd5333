/*
 * Lets the user enter a voucher code and submit it. The send button and the keyboard's send action
 * both go through one VoucherSendClickListener. That listener checks the code length, then starts
 * a ListLoadTask with this dialog as both list callback and GUI callback. showLoadingDialog and
 * hideLoadingDialog disable or enable the input and button and toggle the progress bar.
 * onListLoaded turns the response into one of three messages and records a tracking event when a
 * code comes back.
 */
package de.fennolia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnomex.p4p.ListCallback;
import com.obnomex.p4p.ListItem;
import com.obnomex.p4p.Response;
import com.obnomex.uilib.clouddialog.ViewController;
import com.obnomex.util.gui.GuiCallback;

import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.d360.android.sdk.v2.D360Sdk;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Setup screen for voucher codes. The user can
 * enter a voucher code, which is sent for
 * verification.
 *
 */
public class VoucherDialog extends ViewController implements TextView.OnEditorActionListener, ListCallback, GuiCallback {

	/**
	 * Package-visible so the send listener can check the activity is not finishing before showing
	 * its alert.
	 */
	Activity activity;
	private View contentView; 
	/**
	 * Package-visible so the send listener can read the entered code.
	 */
	EditText codeEditText;
	private Button sendButton;
	private View progressBar;
	/**
	 * Shared by the button and the keyboard send action, so both follow the same path.
	 */
	private View.OnClickListener sendClickListener;

	public VoucherDialog(Activity uActivity) {
		super(uActivity);
		
		sendClickListener = new VoucherSendClickListener(this);
		
		activity = uActivity;
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.settings_gutschein, null);
		codeEditText = (EditText) contentView.findViewById(R.id.SettingsGutschein_GutscheinCodeEditText);
		codeEditText.setOnEditorActionListener(this);
		sendButton = (Button) contentView.findViewById(R.id.SettingsGutschein_SendButton);
		sendButton.setOnClickListener(sendClickListener);
		progressBar = contentView.findViewById(R.id.SettingsGutschein_ProgressBar);
		// Starts hidden; only showLoadingDialog makes it visible.
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onListLoaded(Response<Vector<ListItem>> response) {
		int message = 0;
		// Success with at least one item counts as redeemed and uses the first item's code.
		// Success with an empty list gives the failed-code message, and any unsuccessful response
		// gives the network error.
		if(response.success && response.data.size() > 0) {
			String code = response.data.get(0).code;
			message = R.string.gutschein_code_completed;
			// track redeeming the voucher code
		    try {
		    	JSONObject obj = new JSONObject();
				obj.put("name", "RedeemVoucher");
				// The code is wrapped in braces in the event value, e.g. ABC becomes {ABC}.
				obj.put("value", "{" + code + "}");
				D360Sdk.trackEventWithParameters("TrackEvent", obj);
			} catch (JSONException e) {
				// ignore
			}
		}
		else if(response.success) {
			message = R.string.gutschein_code_failed;
		}
		else {
			message = R.string.networkErrorTryAgain;
		}
		
		// The alert is only built while the activity is alive; otherwise the result is dropped
		// without any message.
		if(activity != null && !activity.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.OK, new NoopClickListener(this));
			builder.create().show();
		}
	}
	
	// Listener for the soft keyboard
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the send action submits; every action, send or not, hides the keyboard. Returning
		// false leaves the event to the default handling as well.
		if(actionId == EditorInfo.IME_ACTION_SEND) {
			// The send action of the keyboard works like the send button
			sendClickListener.onClick(v);
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return false;
	}
	
	@Override
	public void onCovered() {
		super.onDisappeared();
		
		// Hide software keyboard
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
	}
	
	@Override
	public void onRevealed() {
		super.onRevealed();
		
		AgofTracker.trackPage(AgofEventType.ViewAppeared, "Gutscheins", true);
	}

	@Override
	public void hideLoadingDialog() {
		sendButton.setEnabled(true);
		codeEditText.setEnabled(true);
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Disabling the field and the button blocks a second submission while a request runs.
	 */
	@Override
	public void showLoadingDialog() {
		sendButton.setEnabled(false);
		codeEditText.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public View getView() {
		return contentView;
	}
}
