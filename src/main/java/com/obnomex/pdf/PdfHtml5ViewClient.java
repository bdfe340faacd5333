package com.obnomex.pdf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnomex.resources.StringIds;

/**
 * Drives the progress bar and link handling of PdfHTML5Activity's WebView. It reads the activity's
 * progressBar and baseUrl, so onCreate and onStart must have set them before loading begins.
 */
class PdfHtml5ViewClient extends WebViewClient {
	final PdfHTML5Activity activity;

	PdfHtml5ViewClient(PdfHTML5Activity activity) {
		this.activity = activity;
	}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.progressBar.setVisibility(View.INVISIBLE);
		}//end onPageFinished

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Reports load errors in a dialog, using a generic text when no description comes.
			// Touches outside the dialog don't close it, so the user must press OK or cancel.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (description == null) {
				description = activity.getString(StringIds.unknown_browser_error);
			}
			builder.setMessage(activity.getString(StringIds.browser_error, description));
			builder.setNeutralButton(activity.getString(StringIds.ok), new CloseOnClickListener(this));
			builder.setOnCancelListener(new CloseOnCancelListener(this));
			AlertDialog dlg = builder.create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}//end onReceivedError

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			boolean override = true;
			// Links outside baseUrl go to another app through ACTION_VIEW, and true stops the
			// WebView from loading them; in-package links return false and load here. With an
			// empty baseUrl every URL matches, so all links stay inside.
			if (!url.startsWith(activity.baseUrl)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				activity.startActivity(i);
			} else {
				override = false;
			}
			return override;
		}

	}//end PdfHtml5ViewClient
