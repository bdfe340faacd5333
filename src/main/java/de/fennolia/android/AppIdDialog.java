/*
 * Builds the settings view that shows the stored account ID in upper case and lets the user mail
 * it, register with another ID typed into the field, or unregister this device or all devices. All
 * four buttons route to onClick. It either starts an email intent, starts a PurchaseCheckTask with
 * this object as callback, or opens a yes/no alert whose confirm listener starts a task with this
 * dialog as callback. Before each task runs, activity.showLoadingDialog is called. Each callback
 * method calls hideLoadingDialog first, then refreshes the ID label and shows a message through
 * the activity.
 */
package de.fennolia.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnomex.p4p.LoadingIndicator;
import com.obnomex.p4p.PurchaseCallback;
import com.obnomex.p4p.PurchaseCheckTask;
import com.obnomex.p4p.PurchaseResult;
import com.obnomex.p4p.UnregisterCallback;
import com.obnomex.p4p.UserSession;
import com.obnomex.uilib.clouddialog.ViewController;

import java.util.Locale;

/**
 * 
 * Dialog to show the user the own AppID. Give the user the possibility
 * to send it by e-mail, to register this device with another app ID
 * and to remove one or all devices from the account behind the app ID.
 *
 */
public class AppIdDialog extends ViewController implements View.OnClickListener, TextView.OnEditorActionListener, PurchaseCallback, UnregisterCallback, LoadingIndicator {
	
	/**
	 * Package-visible so the confirm listeners can call showLoadingDialog through it; every
	 * message dialog this class shows also goes through this activity.
	 */
	BaseActivity activity;
	private View contentView;
	private Button registerButton;
	private Button sendEmailButton;
	private Button unregisterButton;
	private Button unregisterAllButton;
	private EditText appIdEditText;
	private TextView appIdTextView;

	/**
	 * Inflates the layout without a parent and looks up the widgets. The ID label is filled from
	 * the session and shows nothing when no account ID is stored. All four buttons share this
	 * object as click listener, so onClick tells them apart by identity.
	 */
	public AppIdDialog(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		contentView = inflater.inflate(R.layout.settings_appid, null);
		registerButton = (Button) contentView.findViewById(R.id.Settings_AppId_RegisterButton);
		sendEmailButton = (Button) contentView.findViewById(R.id.Settings_AppId_SendEmailButton);
		unregisterButton = (Button) contentView.findViewById(R.id.Settings_AppId_UnregisterButton);
		unregisterAllButton = (Button) contentView.findViewById(R.id.Settings_AppId_UnregisterAllButton);
		appIdEditText = (EditText) contentView.findViewById(R.id.Settings_AppId_EditText);
		appIdTextView = (TextView) contentView.findViewById(R.id.Settings_AppId_AppIdTextView);
		
		String accountId = UserSession.getInstance().getStoredAccountUid();
		if(accountId != null) {
			// Uppercased with a fixed locale, so the letters shown do not depend on the device
			// language.
			appIdTextView.setText(accountId.toUpperCase(Locale.GERMAN));
		}
		else {
			appIdTextView.setText(null);
		}
		
		registerButton.setOnClickListener(this);
		sendEmailButton.setOnClickListener(this);
		unregisterButton.setOnClickListener(this);
		unregisterAllButton.setOnClickListener(this);
		
		appIdEditText.setOnEditorActionListener(this);
	}

	@Override
	public void onPurchaseLoaded(PurchaseResult result) {
		activity.hideLoadingDialog();
		if(result == null) {
			activity.showMessageDialog(0, R.string.errorConnectionFailed, R.string.OK, null);
		}
		else {
			if(result.success) {
				appIdEditText.clearComposingText();
				appIdEditText.setText("");
				if(result.appId != null) {
					appIdTextView.setText(result.appId.toUpperCase(Locale.GERMAN));
				}
				else {
					appIdTextView.setText(null);
				}
				activity.showMessageDialog(0, R.string.settAppIdDeviceRegisterSuccess, R.string.OK, null);
			}
			else {
				activity.showMessageDialog(0, R.string.settAppIdDeviceRegisterFailed, R.string.OK, null);
			}
		}
	}

	@Override
	public void onUnregisterAllDone(boolean success) {
		activity.hideLoadingDialog();
		
		appIdEditText.clearComposingText();
		appIdEditText.setText("");
		
		if(success) {
			String accountId = UserSession.getInstance().getStoredAccountUid();
			if(accountId != null) {
				appIdTextView.setText(accountId.toUpperCase(Locale.GERMAN));
			}
			else {
				appIdTextView.setText(null);
			}
			activity.showMessageDialog(0, R.string.settAppIdUnregisterAllDevicesSuccess, 0, null);
		}
		else {
			activity.showMessageDialog(0, R.string.settAppIdUnregisterAllDevicesFailed, 0, null);
		}
	}

	@Override
	public void onUnregisterDeviceDone(boolean success) {
		activity.hideLoadingDialog();
		
		appIdEditText.clearComposingText();
		appIdEditText.setText("");
		
		if(success) {
			String accountId = UserSession.getInstance().getStoredAccountUid();
			if(accountId != null) {
				appIdTextView.setText(accountId.toUpperCase(Locale.GERMAN));
			}
			else {
				appIdTextView.setText(null);
			}
			activity.showMessageDialog(0, R.string.settAppIdUnregisterDeviceSuccess, 0, null);
		}
		else {
			activity.showMessageDialog(0, R.string.settAppIdUnregisterDeviceFailed, 0, null);
		}
	}
	
	@Override
	public void onCovered() {
		super.onCovered();
		
		// Hide software keyboard
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(appIdEditText.getApplicationWindowToken(), 0);
	}
	
	@Override
	public View getView() {
		return contentView;
	}

	public void onClick(View v) {
		// Clicked by user to send the app id over e-mail
		if(v == sendEmailButton) {
			String subject = activity.getString(R.string.settAppIdSendByMailSubject);
			String body = activity.getString(R.string.settAppIdSendByMailBody, UserSession.getInstance().getStoredAccountUid());
			
			String email = "";
			
			// ACTION_SENDTO with a mailto URI offers only apps that handle mail; the subject and
			// the body containing the account ID go in as extras.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO); 
			emailIntent.setType("message/rfc822");
			emailIntent.setData(Uri.parse("mailto:" + email));
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
	        
	        // Nothing is started from a finishing activity. If no app can take the intent,
	        // startActivity throws ActivityNotFoundException, and the user sees a message instead.
	        if(activity != null && !activity.isFinishing()) {
		        try {
					activity.startActivity(emailIntent);
				} catch (ActivityNotFoundException e) {
					activity.showMessageDialog(0, R.string.NoEmail, R.string.OK, null);
				}
	        }
		}
		// Clicked by user to register another device with the same account
		else if(v == registerButton) { 
			String appIdValue = appIdEditText.getText().toString();
			// Input shorter than 10 characters is rejected locally without a request. For example,
			// 9 characters gives the too-short message and 10 starts the check; no upper limit or
			// format check is made here.
			if(appIdValue.length() < 10) {
				activity.showMessageDialog(0, R.string.settAppIdEnterIdTooShort, 0, null);
			}
			else {
				activity.showLoadingDialog();
				// The task gets this object as its callback; the loading dialog shown just before
				// is hidden again in the callback methods.
				new PurchaseCheckTask(appIdValue, this).execute();
			}
		}
		// Clicked by user to unregister only this device
		else if(v == unregisterButton) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setMessage(R.string.settAppIdSureUnregisterDevice);
	        // The unregister request only starts from the yes button's listener; no simply closes
	        // the alert.
	        builder.setPositiveButton(R.string.yes, new UnregisterDeviceConfirmListener(this));
	        builder.setNegativeButton(R.string.no, null);
	        AlertDialog alert = builder.create();
	        alert.show();
		}
		// Clicked by user to unregister all devices with the current account
		else if(v == unregisterAllButton) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setMessage(R.string.settAppIdSureUnregisterAllDevices);
	        // As for a single device, nothing is sent unless the user picks yes.
	        builder.setPositiveButton(R.string.yes, new UnregisterAllConfirmListener(this));
	        builder.setNegativeButton(R.string.no, null);
	        AlertDialog alert = builder.create();
	        alert.show();
		}
	}
	
	// Listener for the soft keyboard
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A non-null event that is not a key press, such as the key-up after Enter, is
			// consumed without action. This keeps one Enter press from registering twice.
			if(event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			// Any editor action except a key release triggers the registration and hides the software keyboard
			onClick(registerButton);
			// Every editor action but a key release, whatever its ID, starts registration; the keyboard is then
			// hidden and the action consumed.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return true;
	}
}
