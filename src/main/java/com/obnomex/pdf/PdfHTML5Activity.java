/*
 * Shows a local HTML5 package in a full-screen WebView. launchHtml5 turns the media's index file
 * into a file URI sent as EXTRA_URI. onCreate reads it and derives baseUrl, the directory prefix
 * that PdfHtml5ViewClient uses to decide which links stay inside. The WebView is set up and loaded
 * in every onStart and cleared in onStop, so returning to the activity reloads the page.
 */
package com.obnomex.pdf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obnomex.p4p.article.HtmlMedia;
import com.obnomex.p4p.article.MediaCatalog;
import com.obnomex.resources.AnimationResources;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.ViewIds;

public class PdfHTML5Activity extends PdfReaderBaseActivity {
      public final static String TAG = PdfHTML5Activity.class.getSimpleName();

	private WebView webView;
	ProgressBar progressBar;

	private String url = null;
      String baseUrl = "";

	public static boolean launchHtml5(Activity ctx, HtmlMedia media, MediaCatalog store) {
		boolean launched = false;
		try {
			if (PdfReaderConfig.getInstance().html5Activity != null) {
				Uri fileUri = Uri.fromFile(media.getIndexFile());
				if (fileUri != null) {
					Intent i = new Intent(ctx, PdfReaderConfig.getInstance().html5Activity);

					i.putExtra("EXTRA_URI", fileUri.toString());
					ctx.startActivity(i);
					// Slides in on entry; closeActivity pairs this with slide_out on exit.
					ctx.overridePendingTransition(AnimationResources.slide_in, 0);
					launched = true;
				}
			}
		} catch (Throwable tx) {
			Log.e(TAG, "Error launching article", tx);
		}

		return launched;
	}//end launchHtml5


	public void closeActivity(View v) {
		finish();
		overridePendingTransition(0, AnimationResources.slide_out);
	}//end closeActivity

	@Override
	public void onBackPressed() {
		closeActivity(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			url = getIntent().getStringExtra("EXTRA_URI");
		} catch (Throwable tx) {}

		try {
			Uri uri = Uri.parse(url);
			baseUrl = url.substring(0, url.lastIndexOf(uri.getLastPathSegment()));
		} catch (Throwable tx) {}

		// Without a URI the activity closes, and no layout or WebView is set up.
		if (url == null) finish();
		else {
			setContentView(LayoutIds.pdf_html5_activity);
			webView = (WebView) findViewById(ViewIds.webView);
		}

	}//end onCreate

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(chromeClient);
		// This later call is the one in effect, so built-in zoom ends up enabled.
		webView.getSettings().setBuiltInZoomControls(true);
		if(Build.VERSION.SDK_INT >= 11) {
			// display zoom controls can only be hidden from API 11 on
			webView.getSettings().setDisplayZoomControls(false);
		}

		progressBar = (ProgressBar) findViewById(ViewIds.webViewProgressBar);

		webView.loadUrl(url);
	} //end onStart

	WebChromeClient chromeClient = new ConsoleLogClient(this);

	private WebViewClient viewClient = new PdfHtml5ViewClient(this);

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the shown page and cache; onStart loads url again on return.
		webView.clearView();
		webView.clearCache(false);
	}//end onStop

}//end PdfHTML5Activity
