/*
 * Base reader activity. In onCreate it reads its settings from the launching intent, and it
 * forwards the same settings to every activity it starts, so a chain of reader screens shares
 * file, title, ids, search flags and the visible pages. It owns one progress dialog, reused by the
 * show and hide methods, and a lazily built preview dialog whose buttons call finishAfterBuy and
 * onPreviewDeclined. A resumed flag tracks the window between onResume and onPause, and start and
 * stop are reported to GlobalAppMonitor.
 */
package com.obnomex.pdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obnomex.p4p.GlobalAppMonitor;
import com.obnomex.p4p.compat.P4PPdfReaderBaseActivityBase;
import com.obnomex.resources.StringIds;

import java.io.File;
import java.util.Date;

public class PdfReaderBaseActivity extends P4PPdfReaderBaseActivityBase {

	private File pdfDir;
	private File pdfFile;
	private String pdfFilePath;
	private String pdfTitle;
	private String bookmarksPrefix;
	private File cacheFile;
	private String customTemplatePath;

	private ProgressDialog progressDialog;
	private InputMethodManager inputMethodManager;

	/**
	 * These initial values serve as the defaults in readIntent, so an absent extra leaves them
	 * unchanged.
	 */
	private String templateUrl = null;
	private int startRawPageIdx = 0;
	/**
	 * hasPreviewMaxPages counts any negative value, including this -1 default, as no preview
	 * limit.
	 */
	private int previewMaxPages = -1;
	private boolean landscape50zoom = false;
	private boolean portrait50zoom = true;
	private boolean hasMedia = false;
	private boolean sendPageByEmail = true;
	private boolean serverTextSearchEnabled = true;
	private boolean localTextSearchEnabled = true;

	private AlertDialog previewDialog = null;

	/**
	 * The ids stay -1 when the intent does not carry them.
	 */
	private int groupId = -1;
	private int issueId = -1;
	private int companyId = -1;
	private Date releaseDate = null;

	/**
	 * These are set from the intent, overwritten by the pager adapter as pages are shown, and
	 * forwarded to started activities.
	 */
	int[] visiblePhysicalPagesIdx;
	int[] visibleLogicalPagesIdx;
	int[] visibleLogicalPagesNo;

	private boolean resumed = false;

	/**
	 * Must run before anything reads the fields. PDF_FILE_PATH is required, because new File(null)
	 * throws a NullPointerException.
	 */
	protected void readIntent() {

		Intent intent = getIntent();

		pdfFilePath = intent.getStringExtra("PDF_FILE_PATH");
		pdfFile = new File(pdfFilePath);
		// A directory path is used as the PDF directory itself. A file path yields its parent
		// directory.
		pdfDir = pdfFile.isDirectory() ? pdfFile : pdfFile.getParentFile();

		templateUrl = intent.getStringExtra("ppdUrlTemplate");

		pdfTitle = intent.getStringExtra("PDF_TITLE");
		if(pdfTitle == null) {
			pdfTitle = "";
		}

		// The key is spelled exactly as applyExtras writes it, so the value round-trips between
		// activities.
		bookmarksPrefix = intent.getStringExtra("PDF_BOOKMARKS_PREFFIX");

		startRawPageIdx = intent.getIntExtra("PDF_START_RAW_PAGE_IDX", startRawPageIdx);
		previewMaxPages = intent.getIntExtra("PDF_PREVIEW_MAX_PAGES", previewMaxPages);
		landscape50zoom = intent.getBooleanExtra("pdfLandscape50zoom", landscape50zoom);
		portrait50zoom = intent.getBooleanExtra("pdfPortrait50zoom", portrait50zoom);
		hasMedia = intent.getBooleanExtra("PDF_HAS_MEDIA", hasMedia);
		sendPageByEmail = intent.getBooleanExtra("PDF_SEND_PAGE_BY_EMAIL", sendPageByEmail);
		serverTextSearchEnabled = intent.getBooleanExtra("SERVER_TEXT_SEARCH_ENABLED", serverTextSearchEnabled);
		localTextSearchEnabled = intent.getBooleanExtra("LOCAL_TEXT_SEARCH_ENABLED", localTextSearchEnabled);

		groupId = intent.getIntExtra("PDF_GROUP_ID", groupId);
		issueId = intent.getIntExtra("PDF_ISSUE_ID", issueId);
		companyId = intent.getIntExtra("COMPANY_ID", companyId);

		// Long.MIN_VALUE marks an absent date, so releaseDate stays null. applyExtras writes the
		// date only when it is non-null, so absence survives the round trip.
		long releaseTime = intent.getLongExtra("PDF_RELEASE_DATE", Long.MIN_VALUE);
		if (releaseTime != Long.MIN_VALUE) {
			releaseDate = new Date(releaseTime);
		}

		customTemplatePath = intent.getStringExtra("pdfAVCustomTemplatePath");

		// Each array is null when its extra is missing.
		visiblePhysicalPagesIdx = intent.getIntArrayExtra("PDF_CURR_VISIBLE_PHYSICAL_PAGES_IDX");
		visibleLogicalPagesIdx = intent.getIntArrayExtra("PDF_CURR_VISIBLE_LOGICAL_PAGES_IDX");
		visibleLogicalPagesNo = intent.getIntArrayExtra("PDF_CURR_VISIBLE_LOGICAL_PAGES_NO");

	}

	public boolean isReaderResumed() {
		return resumed;
	}

	public String getPdfFilePath() {
		return pdfFilePath;
	}

	public File getPdfFile() {
		return pdfFile;
	}

	public File getPdfDir() {
		return pdfDir;
	}

	public String getTemplateUrl() {
		return templateUrl;
	}

	public boolean hasTemplateUrl() {
		return this.templateUrl != null;
	}

	public boolean hasPreviewMaxPages() {
		return previewMaxPages >= 0;
	}

	public boolean isPortrait50zoom() {
		return portrait50zoom;
	}

	public boolean isLandscape50zoom() {
		return landscape50zoom;
	}

	public String getBookmarksPrefix() {
		return bookmarksPrefix;
	}

	public int[] getVisiblePhysicalPagesIdx() {
		return visiblePhysicalPagesIdx;
	}

	public int[] getVisibleLogicalPagesIdx() {
		return visibleLogicalPagesIdx;
	}

	public int[] getVisibleLogicalPagesNo() {
		return visibleLogicalPagesNo;
	}

	public String getPdfTitle() {
		return pdfTitle;
	}

	public boolean hasMedia() {
		return hasMedia;
	}

	public boolean isSendPageByEmail() {
		return sendPageByEmail;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getIssueId() {
		return issueId;
	}

	/**
	 * A zero title or message id leaves that part out. A zero button id uses the platform OK
	 * string. The dialog is returned already showing.
	 */
	public AlertDialog showAlertDialog(int titleId, int messageId, int buttonTextId, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		if (messageId != 0) {
			builder.setMessage(messageId);
		}
		if (buttonTextId == 0) {
			builder.setPositiveButton(android.R.string.ok, clickListener);
		} else {
			builder.setPositiveButton(buttonTextId, clickListener);
		}
		final AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}

	public void showProgressWithCancel(int titleId, DialogInterface.OnCancelListener clickListener) {
		// Does nothing before onCreate has created the dialog, or while it is already showing. In
		// that case the message and the cancel listener stay as they were.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setOnCancelListener(clickListener);
			progressDialog.setMessage(titleId == 0 ? null : getText(titleId));
			progressDialog.show();
		}
	}

	/**
	 * Writes the same keys readIntent reads, so a started reader activity comes up with identical
	 * settings. Null values are written too.
	 */
	protected void applyExtras(Intent intent) {

		intent.putExtra("PDF_FILE_PATH", pdfFilePath);
		intent.putExtra("PDF_TITLE", pdfTitle);
		intent.putExtra("ppdUrlTemplate", templateUrl);
		intent.putExtra("PDF_BOOKMARKS_PREFFIX", bookmarksPrefix);
		intent.putExtra("PDF_START_RAW_PAGE_IDX", startRawPageIdx);
		intent.putExtra("PDF_PREVIEW_MAX_PAGES", previewMaxPages);
		intent.putExtra("pdfLandscape50zoom", landscape50zoom);
		intent.putExtra("pdfPortrait50zoom", portrait50zoom);
		intent.putExtra("PDF_HAS_MEDIA", hasMedia);
		intent.putExtra("PDF_SEND_PAGE_BY_EMAIL", sendPageByEmail);
		intent.putExtra("SERVER_TEXT_SEARCH_ENABLED", serverTextSearchEnabled);
		intent.putExtra("LOCAL_TEXT_SEARCH_ENABLED", localTextSearchEnabled);

		intent.putExtra("PDF_GROUP_ID", groupId);
		intent.putExtra("PDF_ISSUE_ID", issueId);
		intent.putExtra("COMPANY_ID", companyId);

		// The date is left out when unset, which matches the Long.MIN_VALUE check in readIntent.
		if (releaseDate != null) {
			intent.putExtra("PDF_RELEASE_DATE", releaseDate.getTime());
		}

		intent.putExtra("pdfAVCustomTemplatePath", customTemplatePath);
		intent.putExtra("PDF_CURR_VISIBLE_PHYSICAL_PAGES_IDX", visiblePhysicalPagesIdx);
		intent.putExtra("PDF_CURR_VISIBLE_LOGICAL_PAGES_IDX", visibleLogicalPagesIdx);
		intent.putExtra("PDF_CURR_VISIBLE_LOGICAL_PAGES_NO", visibleLogicalPagesNo);
	}

	public void hideProgress() {
		// Safe to call when no progress is showing or before onCreate; it then does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void finishAfterBuy() {
		// Finishing is the default reaction to the buy button. closeActivity2 can be overridden to
		// change it.
		closeActivity2();
	}

	/**
	 * Left empty, so the no-thanks button only closes the dialog unless a subclass reacts.
	 */
	protected void onPreviewDeclined() {
	}

	public AlertDialog getPreviewDialog() {
		// Built once and then reused. Touching outside the dialog does not dismiss it, so the user
		// must pick a button or cancel.
		if (previewDialog == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(PdfReaderBaseActivity.this);
			alert.setTitle(StringIds.pdfPreviewModePopupTitle);
			alert.setMessage(StringIds.pdfPreviewModePopupMsg);
			alert.setNegativeButton(StringIds.pdfPreviewModeNoThanksOpt, new PreviewNoThanksListener(PdfReaderBaseActivity.this));
			alert.setPositiveButton(StringIds.pdfPreviewModeBuyOpt, new PreviewBuyListener(PdfReaderBaseActivity.this));
			previewDialog = alert.create();
			previewDialog.setCanceledOnTouchOutside(false);
		}
		return previewDialog;
	}

	public boolean isServerTextSearchEnabled() {
		return serverTextSearchEnabled;
	}

	public boolean isLocalTextSearchEnabled() {
		return localTextSearchEnabled;
	}

	public File getCacheFile() {
		// The first result is cached for the life of the activity. A custom template path is used
		// only if it exists at that moment; otherwise the default template directory is used.
		if (cacheFile == null) {
			if (customTemplatePath == null) {
				cacheFile = PdfReaderConfig.getTemplateDir();
			} else {
				cacheFile = new File(customTemplatePath);
				if (!cacheFile.exists()) {
					cacheFile = PdfReaderConfig.getTemplateDir();
				}
			}
		}
		return cacheFile;
	}

	protected void closeActivity2() {
		this.finish();
	}

	public void showProgress(int titleId) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(titleId == 0 ? null : getText(titleId));
			// The cancel listener is cleared so one set by an earlier showProgressWithCancel does
			// not carry over to this dialog.
			progressDialog.setOnCancelListener(null);
			progressDialog.show();
		}
	}

	public void hideKeyboard(View view) {
		// Requires onCreate to have run, since the input method manager is fetched there.
		inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}

	public void showKeyboard(View view) {
		inputMethodManager.showSoftInput(view, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent is read before the dialogs exist. Until the next line runs, showProgress and
		// hideProgress are no-ops.
		readIntent();
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		// Tapping outside does not close the progress dialog, though it remains cancellable by
		// other means.
		progressDialog.setCanceledOnTouchOutside(false);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every started activity receives the reader extras. Values a caller set under the same
		// keys are replaced.
		applyExtras(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		applyExtras(intent);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GlobalAppMonitor.notifyComponentStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isReaderResumed reports true only between onResume and onPause.
		this.resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.resumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalAppMonitor.notifyComponentStop(this);
	}
}
