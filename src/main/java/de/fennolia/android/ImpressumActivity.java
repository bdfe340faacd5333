/*
 * Shows the imprint page from AppSettings.CURRENT.impressumUrl in a WebView, with a back button
 * handled by ImpressumCloseListener. It tracks the open with the purchase store on create, and an
 * AGOF page view on every resume. A long press on the top layout goes to
 * ImpressumLongClickListener.
 */
package de.fennolia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;

public class ImpressumActivity extends BaseActivity {

    private WebView webView;
    private View topLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set View
		setContentView(R.layout.impressum_activity);

        backButton = (Button)findViewById(R.id.Impressum_BackButton);
        backButton.setOnClickListener(backClickListener);

		webView = (WebView) findViewById(R.id.Impressum_WebView);
		webView.loadUrl(AppSettings.CURRENT.impressumUrl);
		
		topLayout = findViewById(R.id.Impressum_TopLayout);
		
		// The layout may lack the top view, so the long-press handler is attached only when it
		// exists.
		if (topLayout!=null)
			topLayout.setOnLongClickListener(longClickListener);
        ABApp.getInstance2().getPurchaseStore().trackEvent("click", "impressum", null, 0);
	}

    private View.OnClickListener backClickListener = new ImpressumCloseListener(this);

    private Button backButton;

    View.OnLongClickListener longClickListener = new ImpressumLongClickListener(this);
	
	@Override
	protected void onResume() {
		super.onResume();
        AgofTracker.trackPage(AgofEventType.ViewAppeared, "Impressum", true);
	}
}
