/*
 * Shows the tutorial page in a WebView, using the impressum layout and its ids. The page URL comes
 * from the tutorial manager in the app's init state. Loading the page clears the manager's
 * tutorial-shown flag, and opening the screen and each resume are tracked.
 */
package de.fennolia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.obnomex.p4p.App;

import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;

public class TutorialActiviy extends BaseActivity {
	private WebView webView;
	private Button backButton;
	
	private View.OnClickListener clickListener = new TutorialCloseListener(this);

	@Override
	public void finish() {
		super.finish();
		// 0 means no enter animation for the screen underneath; only this one slides out.
		overridePendingTransition(0, R.anim.slide_out);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.impressum_activity);
        backButton = (Button)findViewById(R.id.Impressum_BackButton);
		backButton.setOnClickListener(clickListener);
        webView = (WebView)findViewById(R.id.Impressum_WebView);

        // Each link of the init-state chain is checked before the URL is read, so a missing state
        // leaves the WebView blank.
        if (App.getInstance() != null && App.getInstance().getInitState() != null && App.getInstance().getInitState().getMainData() != null && App.getInstance().getInitState().getMainData().getTutorialManager().getTutorialUrl() != null) {
        	String url = App.getInstance().getInitState().getMainData().getTutorialManager().getTutorialUrl();
        	// The flag is cleared before loading, so MainTabActivity does not open the tutorial
        	// again on a later init.
        	App.getInstance().getInitState().getMainData().getTutorialManager().clearTutorialShown();
            webView.loadUrl(url);
        }

        ABApp.getAppInstance().getPurchaseStore().trackEvent("click", "tutorial", null, 0);
    }

	@Override
	protected void onResume() {
		super.onResume();
		
        // track page view
        AgofTracker.trackPage(AgofEventType.ViewAppeared, "Tutorial", true);
	}
}
