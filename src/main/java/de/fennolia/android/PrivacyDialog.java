/*
 * Shows an HTML privacy text in a WebView and records a page view each time the view is revealed.
 * The HTML comes from the system monitor's message store under the key privacy.html and is loaded
 * once in the constructor. Changes in the store therefore appear only in a newly built dialog.
 */
package de.fennolia.android;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.obnomex.p4p.App;
import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;

public class PrivacyDialog extends ViewController {

	private View contentView;
	private WebView webView;

	public PrivacyDialog(Activity uActivity) {
		super(uActivity);
		
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.settings_datenschutz, null);
		webView = (WebView) contentView.findViewById(R.id.SettingsDatenschutz_WebView);
		webView.loadDataWithBaseURL("", App.getInstance().getSystemMonitor().getMessage("privacy.html"), "text/html", "utf-8", "");
	}

	@Override
	public void onRevealed() {
		super.onRevealed();
		
		AgofTracker.trackPage(AgofEventType.ViewAppeared, "Datenschutz", true);
	}

	@Override
	public View getView() {
		return contentView;
	}
}
