/*
 * Shows web content in a full-screen in-app browser with a title bar, a progress bar and
 * history-based back navigation. launch passes the URL, an optional fixed title and a zoom flag as
 * extras, and onCreate loads either that URL or an HTML string from EXTRA_DATA.
 * InappWebBrowserWebViewClient keeps a stack of visited URLs and caches page titles, so goBack can
 * reload the previous page and restore its title. WebViewLinkHandlerWebClient is meant for other
 * WebViews: it opens http links in this activity. onStart and onStop report to GlobalAppMonitor so
 * the app-wide component count includes this screen.
 */
package com.obnomex.p4p;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnomex.resources.AnimationResources;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;
import com.obnomex.util.ActivityUtils;

import java.util.HashMap;
import java.util.Stack;

@SuppressLint("SetJavaScriptEnabled")
public class InappBrowserActivity extends Activity {

	private static Class<?> activityClass = InappBrowserActivity.class;
	
	WebView webView;
	ProgressBar progressBar;
	InappWebBrowserWebViewClient webClient = new InappWebBrowserWebViewClient(this);
	TextView titleView;

	private String url = null;
	String title = null;

	
	public static WebViewLinkHandlerWebClient setupLinkHandler(WebView webView, String url, boolean enableZoom) {
		WebViewLinkHandlerWebClient client = new WebViewLinkHandlerWebClient(url, enableZoom);
		webView.setWebViewClient(client);
		return client;
	}

	
	/**
	 * Throws IllegalStateException when the activity is missing from the manifest, rather than
	 * failing later when launch starts it.
	 */
	public static void checkManifest(Context context) {
		if (!ActivityUtils.isActivityDeclared(context, activityClass))
			throw new IllegalStateException("\n\nInappBrowserActivity NOT declared in Manifest, copy from P4PLib Manifest..\n\n");
	}

	/**
	 * The Intent is built from the application context, but startActivity uses the caller's
	 * context; the slide-in animation applies only when that caller is an Activity.
	 */
	public static void launch(Context context, String url, String title, boolean enableZoom) {
		Intent intent = new Intent(context.getApplicationContext(), activityClass);
		intent.putExtra("EXTRA_URL", url);
		if (title != null)
			intent.putExtra("EXTRA_TITLE", title);
		intent.putExtra("EXTRA_ZOOM_ALLOWED", enableZoom);
		context.startActivity(intent);
		if (context instanceof Activity)
			((Activity)context).overridePendingTransition(AnimationResources.slide_in, 0);
	}

	protected void onLoadingChanged(boolean isNowLoading) {
	}

	//called by button's android:onClick
	public void closeActivity(View view) {
		// The view argument is ignored, so onBackPressed can pass null.
		webView.stopLoading();
		finish();
		overridePendingTransition(0, AnimationResources.slide_out);
	}

	@Override
	public void onBackPressed() {
		closeActivity(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.act_inapp_browser);

		webView = (WebView) findViewById(ViewIds.webView);
		webView.setWebViewClient(webClient);
		webView.getSettings().setJavaScriptEnabled(true);

		int sdk = android.os.Build.VERSION.SDK_INT;

		// Zoom defaults to allowed when EXTRA_ZOOM_ALLOWED is missing.
		webView.getSettings().setBuiltInZoomControls(getIntent().getBooleanExtra("EXTRA_ZOOM_ALLOWED", true)); //show +/- zoom control
		// setDisplayZoomControls exists only from Honeycomb on, so older devices keep the
		// on-screen controls.
		if (sdk >= Build.VERSION_CODES.HONEYCOMB)
			webView.getSettings().setDisplayZoomControls(false); //hide +/- zoom control after 3s

		titleView = (TextView) findViewById(ViewIds.webViewTitleTextView);	
		progressBar = (ProgressBar) findViewById(ViewIds.webViewProgressBar);
		
		// When no title extra is given, title stays null, and the web client then shows each
		// page's own title.
		if (getIntent().hasExtra("EXTRA_TITLE")) {
			title = getIntent().getStringExtra("EXTRA_TITLE");
		}
		
		titleView.setText(title);
		
		url = getIntent().getStringExtra("EXTRA_URL");
		
		// EXTRA_DATA is read only when EXTRA_URL is absent, and it is loaded as UTF-8 HTML.
		if (url != null) {
			webView.loadUrl(url);
		} else {
			String html = getIntent().getStringExtra("EXTRA_DATA");
			webView.loadData(html, "text/html; charset=UTF-8", null);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GlobalAppMonitor.notifyComponentStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalAppMonitor.notifyComponentStop(this);
	}

	static class InappWebBrowserWebViewClient extends P4PWebViewClient {

		/**
		 * The top entry is the page now shown, and older pages lie below it.
		 */
		private Stack<String> history = new Stack<String>(); //list of loaded urls
		private HashMap<String, String> titleCache = new HashMap<String, String>(); //url -> page title
		
		final InappBrowserActivity activity;

		InappWebBrowserWebViewClient(InappBrowserActivity activity) {
			this.activity = activity;
		}
		
		/**
		 * Back is possible only with two or more entries, because the top entry is the current
		 * page.
		 */
		public synchronized boolean backEnabled() {
			return history.size() > 1; 
		}
		
		/**
		 * Example: with history [A, B], the top entry B is popped and A is loaded; when A is
		 * requested again, the equal-top check in shouldOverrideUrlLoading stops it being pushed a
		 * second time. Returns false when no earlier page is left, and the history is then empty.
		 */
		public synchronized boolean goBack() {
			
			activity.webView.stopLoading();
			
			if (!history.empty()) {
				history.pop(); //remove loaded url
				
				if (!history.empty()) {
					String url = history.peek();
					activity.runOnUiThread(new BrowserBackStateUpdater(activity)); //enable\disable back button
					activity.webView.loadUrl(url);

					// The cached title is used only when no fixed title was passed to launch.
					if (activity.title == null) {
						String title = titleCache.get(url); //get last known title
						if (title != null) {
							activity.titleView.post(new SetTitleRunnable(this, title));
						}
					}
					
					return true;
				}
			} 
			
			return false;
		}
		
		//////////////////////////////////////////// P4PWebViewClient

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.progressBar.setVisibility(View.INVISIBLE);

			// Titles are shown and cached only in the no-fixed-title mode, keyed by the URL that
			// finished loading.
			if (activity.title == null) {
				activity.titleView.setText(view.getTitle());
				titleCache.put(url, view.getTitle());
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// A null description is replaced with a generic message; the dialog cannot be
			// cancelled, so the OK button is the only way to close it.
			if (description == null) {
				description = activity.getString(StringIds.unknown_browser_error);
			}
			String message = activity.getString(StringIds.browser_error, description);
			builder.setMessage(message).setCancelable(false).setNeutralButton(activity.getString(StringIds.ok), new NoOpClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
			synchronized (history) {
				// A URL equal to the current top is not pushed again, which keeps a reload or a
				// back step from making duplicate entries.
				if (history.empty() || !history.peek().equals(url)) 
					history.push(url); //new valid url loaded
				else
					return super.shouldOverrideUrlLoading(view, url); //link already is last item in history (thats `back`)
			}
			
			activity.runOnUiThread(new BrowserBackStateUpdater(activity));
			return super.shouldOverrideUrlLoading(view, url);	
		}

	}

	/**
	 * Set on a WebView through setupLinkHandler; the url field is the host page's URL, and it is
	 * passed to launch as the title of the opened browser.
	 */
	public static class WebViewLinkHandlerWebClient extends P4PWebViewClient {

		protected UrlOverrideListener urlHandler;
		protected String url;
		protected boolean zoomAllowed;

		public WebViewLinkHandlerWebClient(String url, boolean zoomAllowed) {
			this.url = url;
			this.zoomAllowed = zoomAllowed;
		}

		public void setExtraUrlHandler(UrlOverrideListener urlHandler) {
			this.urlHandler = urlHandler;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// An extra handler, if set, is asked first, and returning true from it skips all other
			// handling.
			if (urlHandler != null && urlHandler.shouldOverrideUrlLoading(view, url)) { //caller wants to handle this
				return true;
			} else if (url.startsWith("http")) { //follow link in the in-app browser
				// The app's current activity is preferred as the launch context; the WebView's own
				// context is used when there is none.
				Context context = App.getInstance().getActivity();
				if (context == null) context = view.getContext();
				InappBrowserActivity.launch(context, url, this.url, zoomAllowed);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url); //default action on other links
			}
		}

	}

}
