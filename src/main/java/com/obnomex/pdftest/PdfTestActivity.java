/*
 * Base activity for the test screens: it owns an indeterminate loading dialog that the app shows
 * and hides through GuiCallback, shows a non-cancelable update dialog, and opens issues in the PDF
 * reader with the portrait and landscape 50zoom flags applied. Backing out of the loading dialog
 * or a layout click sent to finishFromLayout ends the activity without a transition.
 */
package com.obnomex.pdftest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.obnomex.p4p.P4PActivity;
import com.obnomex.p4p.subscription.ForceUpdateCheck;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.pdf.PdfIntentBuilder;
import com.obnomex.resources.MenuIds;
import com.obnomex.resources.StringIds;
import com.obnomex.util.gui.GuiCallback;

import java.util.ArrayList;

public class PdfTestActivity extends P4PActivity implements GuiCallback {
	
	private ProgressDialog progressDialog;
	
	/**
	 * Builds ForceUpdateCheck's test report from the app's current main data and shows its lines,
	 * joined by newlines, in a plain alert.
	 */
	final void isInappDialogFullScreen() {
	    ArrayList<String> result = ForceUpdateCheck.buildTestReport(PdfTestApp.getInstance().getInitState().getMainData());
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);                 
	    alert.setTitle("ForceUpdateCheck test results");                           
	    alert.setMessage(TextUtils.join("\n", result));
	    alert.create().show();
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is the positive button, which follows
	 * the URL or, when it is null or empty, shows the test report.
	 */
	@Override
	protected void showUpdateDialog(String title, String text, final String url) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		if(title != null) {
			alert.setTitle(title);		
		}
		alert.setMessage(text);
		alert.setPositiveButton(StringIds.ok, new UrlDialogClickListener(this, url));
		alert.setCancelable(false);
		alert.create().show();
	}
	
	/**
	 * Returns false without starting anything when openIssue yields no builder; otherwise the zoom
	 * flags are set before start, whose result is returned.
	 */
	protected boolean openPdf(Issue issue, int page, boolean anim, boolean portrait50zoom, boolean landscape50zoom) {
		PdfIntentBuilder builder = openIssue(issue, page, anim);
		if (builder == null) {
			return false;
		}
		builder.setPortrait50Zoom(portrait50zoom);
		builder.setLandscape50Zoom(landscape50zoom);
		return builder.start();
	}
	
	public void finishFromLayout(View view) {
		isHelloDialogFullScreen();
	}
	
	@Override
	public void hideLoadingDialog() {
		if(progressDialog != null && progressDialog.isShowing()) { 
			progressDialog.dismiss(); 
		}
	}
	
	protected void isHelloDialogFullScreen() {
		finish();
		// Passing 0 for both animations suppresses the transition of finishing.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void showLoadingDialog() {
		// Does nothing until onCreate has created the dialog.
		if(progressDialog != null) { 
			progressDialog.show(); 
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(StringIds.loading));
		progressDialog.setIndeterminate(true);
		// Touching outside does not dismiss the dialog, but the back key cancels it, and
		// ProgressCancelListener then ends the activity.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new ProgressCancelListener(this)); 
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.menu, menu);
		return true;
	}
}
