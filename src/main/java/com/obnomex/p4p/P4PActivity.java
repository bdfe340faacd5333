/*
 * Base activity that builds the app's alert, loading and in-app message dialogs, opens issues in
 * the PDF reader through PdfIntentBuilder, and posts results back to the UI thread. Each onResume
 * pushes the instance onto a static stack. onStop pops it when it is on top, and onDestroy removes
 * it if still present; after each change App.setActivity receives the new top, or null when the
 * stack is empty. exitApp and showUpdateDialog set exitRequested, which makes onDestroy end the
 * process with System.exit. onCreate prepares the keyboard manager, the loading dialog and the
 * issue update dialog. The issue update dialog's choices are handled by
 * UpdateOptionsClickListener, which reads pendingIssue, pendingData and currentFragment from here.
 */
package com.obnomex.p4p;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.p4p.cloud.BookmarkManager;
import com.obnomex.p4p.compat.P4PActivityBase;
import com.obnomex.p4p.inappmsg.InAppMessages;
import com.obnomex.p4p.inappmsg.InappMessage;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.MergedIssue;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.p4p.subscription.PurchaseRecord;
import com.obnomex.p4p.subscription.Receipt;
import com.obnomex.p4p.subscription.Subscription;
import com.obnomex.p4p.subscription.TutorialManager;
import com.obnomex.paylib.PaymentLib;
import com.obnomex.pdf.PdfIntentBuilder;
import com.obnomex.pdf.PdfReaderConfig;
import com.obnomex.resources.ArrayIds;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.StyleIds;
import com.obnomex.uilib.InAppMessageDialogFragment;
import com.obnomex.util.download.unzip.UnzipDownload;
import com.obnomex.util.gui.GuiCallback;
import com.obnomex.util.gui.UiTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Base activity providing common dialogs and issue opening for P4P apps.
 */
public class P4PActivity extends P4PActivityBase implements ResultListener, GuiCallback {

	/**
	 * Simple name of this class, computed once when the class loads.
	 */
	public final static String simpleName = P4PActivity.class.getSimpleName();
	//This stack is used to restore the last active activity when the current one gets destroyed
	private final static Stack<P4PActivity> activityStack = new Stack<P4PActivity>();

	/**
	 * This flag is static, so it lasts for the whole process. Once showCacheLoadedMessage has
	 * shown its dialog it sets the flag false, and no activity shows that dialog again until the
	 * process restarts.
	 */
	protected static boolean showCacheLoadedMessage = true;

	//Fragment that receives the choice made in the issue update dialog
	P4PFragment currentFragment;

	/**
	 * True only between onResume and onPause; isActivityResumed() reads it.
	 */
	private boolean resumed = false;
	/**
	 * Fetched in onCreate. hideKeyboard dereferences it, so hideKeyboard must not be called before
	 * onCreate.
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * Built once in onCreate by createIssueUpdateDialog. Its item choices go to
	 * UpdateOptionsClickListener.
	 */
	private AlertDialog issueUpdateDialog;
	/**
	 * Context object passed with pendingIssue to handleIssueUpdate or openIssueDefault when an
	 * update dialog option is chosen.
	 */
	Object pendingData;
	/**
	 * Issue that UpdateOptionsClickListener acts on. It is read at click time, so it must be set
	 * before the dialog's choice arrives.
	 */
	Issue pendingIssue;
	/**
	 * Indeterminate progress dialog created in onCreate that ignores touches outside it. It is
	 * null until then, and the show and hide methods check for that.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Set by exitApp and showUpdateDialog. When true, onDestroy ends the whole process rather than
	 * only this activity.
	 */
	private boolean exitRequested = false;

	/**
	 * True when the configured hello dialog layout is the fullscreen variant. The hello message
	 * methods then add shouldDialogBeFullScreen to the fragment arguments.
	 */
	private boolean isHelloDialogFullScreen() {
		return AppConfig.inAppDialogStyle == LayoutIds.hello_message_dialog_fullscreen;

	}
	/**
	 * Same test for the in-app message layout, used by the in-app message methods.
	 */
	private boolean isInappDialogFullScreen(){
		return AppConfig.inAppDialogLayout == LayoutIds.in_app_message_dialog_fullscreen;
	}


	/**
	 * Convenience method to display simple messages
	 */
	public AlertDialog showMessageDialog(int titleId, int messageId, int buttonOkId, DialogInterface.OnClickListener listener) {
		// A zero id leaves out the title or message, and a zero button id falls back to the
		// platform OK text. A null listener is allowed, because the positive button still
		// dismisses the dialog. The dialog is shown before it is returned.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		if (messageId != 0) {
			builder.setMessage(messageId);
		}
		if (buttonOkId == 0) {
			builder.setPositiveButton(android.R.string.ok, listener);
		} else {
			builder.setPositiveButton(buttonOkId, listener);
		}
		final AlertDialog d = builder.create();
		d.show();
		return d;
	}

	/**
	 * Opens an issue in the corresponding publication's pdf reader.
	 *
	 * @param start              in way of logical page index, -1 to resume at the last read page
	 * @param previewOnly        open in preview mode
	 * @param startOnRawPageRing if true, treat start as an raw page ring offset
	 */
	public PdfIntentBuilder openPdfIssue(Issue issue, int start, boolean startOnRawPageRing, boolean previewOnly) {
		// Returns null when a preview is asked for but the publication allows zero preview pages,
		// when the download lists no entries, or when no reader file is found. Otherwise it
		// returns a configured builder that the caller still has to start.
		final ProductGroup pub = issue.getPublication();
		(new AvTemplateUpdater(pub.getRoot())).start();

		// With a pagesReview of 0 a preview has no pages to show, so no reader is built.
		if(previewOnly && pub.getProperties().getPagesReview()==0){
			return null;
		}

		UnzipDownload dlt = null;
		// Preview mode looks up the download with getDownloadTaskForFile, and full mode uses
		// getDownloadTask.
		if (previewOnly) {
			dlt = App.getInstance().getDownloadTaskForFile(issue);
		} else {
			dlt = App.getInstance().getDownloadTask(issue);
		}

		PdfIntentBuilder i = null;
		// The directory-based reader is used directly only when all four conditions hold,
		// including AppConfig.debugMode. Otherwise the downloaded entries are scanned.
		if (!previewOnly && issue.isPageByPage() && pub.getProperties().isPageByPageDownload() && AppConfig.debugMode) {
			//Handle as ePaper
			i = PdfReaderConfig.createReader(this, dlt.getDir());
			i.getIntent().putExtra("ppdUrlTemplate", issue.getPageZipTemplate());
		} else {
			// A null listing means nothing can be opened.
			File[] files = dlt.listEntries();
			if (files == null) {
				return null;
			}
			// The PDF entry is named after the issue id, so id 1234 looks for 1234.pdf. The first
			// entry matching that name or PagesMap.json decides the reader type and ends the scan.
			final String pdfName = Integer.toString(issue.getId()) + ".pdf";
			for (File f : files) {
				if (f.getName().equals(pdfName)) {
					i = PdfReaderConfig.createReader(this, f);
					break;
				}
				//A pages map marks an ePaper
				if (f.getName().equals("PagesMap.json")) {
					i = PdfReaderConfig.createReader(this, dlt.getDir());
					i.getIntent().putExtra("ppdUrlTemplate", issue.getPageZipTemplate());
					break;
				}
			}
		}

		// Reached when neither a matching PDF nor a pages map was found.
		if (i == null) {
			return null;
		}

		i.setBookmarksPrefix(pub.getProperties().getUniqueKey());
		i.setTitle(pub.getProperties().getTitle());
		i.setHasMedia(issue.hasMediaFlag());
		i.setSendPageByEmail(pub.getProperties().isSendPageViaEmail());
		i.setBookmarksPrefix(BitmapCache.buildFileName(issue.getGroupId(), issue.getId(), issue.getReleaseDate().getTime()));
		// A start of -1 resumes reading. First comes the locally stored last read page when
		// analytics is enabled, then the bookmark service's last raw page when the network is
		// available. Each value is applied only when it is 0 or more. Values below -1 set no start
		// page at all.
		if (start == -1) {
			if (AppConfig.analyticsEnabled) {
				final int lastRead = PdfReaderConfig.getInstance().getLastReadPage(issue.getId(), 0);
				if (lastRead >= 0) {
					i.setStartLogicalPageIndex(lastRead);
				}
			}
			if (AppConfig.networkAvailable) {
				final int r = BookmarkManager.getInstance().getLastReadPage(issue.getId());
				if (r >= 0) {
					i.setStartRawPageIndex(r);
				}
			}
		} else if (start >= 0) {
			// A non-negative start is a raw page index when startOnRawPageRing is set, and a
			// logical page index otherwise.
			if (startOnRawPageRing) {
				i.setStartRawPageIndex(start);
			} else {
				i.setStartLogicalPageIndex(start);
			}
		}

		// A pagesReview of 0 already returned null above, so disablePreview is only reached for
		// negative values.
		if (previewOnly) {
			final int pmp = pub.getProperties().getPagesReview();
			if (pmp > 0) {
				i.setPreviewMaxPages(pmp);
			} else {
				i.disablePreview();
			}
		}
		// Display title: the publication name followed by the release date formatted with
		// AppConfig.dotFormat.
		i.setTitle(pub.getName() + " " + AppConfig.dotFormat.format(issue.getReleaseDate()));
		// These extras identify the issue to the reader activity by group id, release time and
		// issue id.
		i.getIntent().putExtra("PDF_GROUP_ID", issue.getGroupId());
		i.getIntent().putExtra("PDF_RELEASE_DATE", issue.getReleaseDate().getTime());
		i.getIntent().putExtra("PDF_ISSUE_ID", issue.getId());

		// The custom template path is passed only when the publication has a template zip URL.
		if (pub.getTemplateZipUrl() != null) {
			i.getIntent().putExtra("pdfAVCustomTemplatePath",
					PdfReaderConfig.getTemplateFile(pub.getEffectiveId()).getAbsolutePath());
		}
		return i;
	}

	/**
	 * Either the Ok button or cancelling calls exitApp, so leaving this dialog ends the process
	 * through onDestroy. Any error while building or showing it is ignored.
	 */
	protected void showNoNetworkDialog() {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getText(StringIds.errorLoadingAppNoNetwork).toString());
			builder.setNegativeButton("Ok", new ExitOnNegativeClickListener(this));
			builder.setOnCancelListener(new ExitOnCancelListener(this));
			final AlertDialog d = builder.create();
			d.show();
		} catch (Throwable e) {
		}
	}

	/**
	 * Discards the local copy of an issue and then hands it to App.handleAbo. It removes the
	 * report store entry and saves the store, deletes the download and drops the issue's bitmap
	 * bucket. The steps run in order, so a throwable from any of them skips the rest, including
	 * handleAbo, and is only logged.
	 */
	protected void handleIssueUpdate(Issue issue, Object context) {
		try {
			App.getInstance().getReportStore().removeIssue(issue);
			App.getInstance().getReportStore().save();
			App.getInstance().getDownloadTask(issue).delete();
			// The bitmap cache may not exist, and in that case there is nothing to drop.
			if (BitmapCache.getInstance() != null) {
				BitmapCache.getInstance().removeBucket(issue.getId());
			}

			App.getInstance().handleAbo(issue);
			if (issue instanceof MergedIssue) {
				((MergedIssue) issue).clearChanges();
			}
		} catch (Throwable e) {
			Log.e(P4PActivity.class.getSimpleName(), "Error in default onIssueUpdatePopupOptUpdate", e);
		}
	}

	/**
	 * Does nothing here; subclasses override it to receive the results posted by
	 * runActivityUpdate.
	 */
	@Override
	public void onResultReady(InitResult result) {
	}

	/**
	 * Attaches the task to this activity and posts it to the window's decor view, so it runs on
	 * the UI thread. postInvalidate also requests a redraw.
	 */
	public void runOnMainThread(UiTask r) {
		r.attach(this);
		getWindow().getDecorView().post(r);
		getWindow().getDecorView().postInvalidate();
	}

	/**
	 * Each call starts a new thread that sleeps for delay milliseconds and then hands the task to
	 * runOnUiThread. The thread is not kept, so the call cannot be cancelled.
	 */
	public void runDelayed(UiTask r, int delay) {
		r.attach(this);
		final Thread t = new Thread(new DelayedUiRunnable(this, delay, r));
		t.start();
	}

	/**
	 * Shows a non-cancelable dialog whose OK button opens url when it is non-empty and then
	 * finishes the activity. exitRequested is set even if building the dialog failed, so the next
	 * onDestroy ends the process.
	 */
	protected void showUpdateDialog(String title, String message, String url) {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new OpenUrlAndFinishListener(this, url));
			builder.setCancelable(false);
			final AlertDialog d = builder.create();
			d.show();
		} catch (Throwable e) {
		}
		exitRequested = true;
	}

	/**
	 * True only when a builder was produced and its start call reports success. The flag one
	 * selects preview mode.
	 */
	public boolean tryOpenIssue(Issue issue, int pageOff, boolean one) {
		PdfIntentBuilder i = openIssue(issue, pageOff, one);
		return i != null && i.start();
	}

	/**
	 * Delegates with startOnRawPageRing false, so start is a logical page index or -1. The flag
	 * one is passed as previewOnly.
	 */
	public PdfIntentBuilder openIssue(Issue issue, int start, boolean one) {
		final PdfIntentBuilder b = openPdfIssue(issue, start, false, one);
		return b;
	}

	/**
	 * Same pattern as showNoNetworkDialog with the loading error text: OK and cancel both exit the
	 * app.
	 */
	protected void showLoadingErrorDialog() {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(StringIds.appLoadingError);
			builder.setNegativeButton(StringIds.ok, new ExitOnOkClickListener(this));
			builder.setOnCancelListener(new ExitOnDialogCancelListener(this));
			final AlertDialog d = builder.create();
			d.show();
		} catch (Throwable e) {
		}
	}

	/**
	 * Opens in full mode at logical page 0. ctx is ignored, and a failed open is not reported.
	 */
	protected void openIssueDefault(Issue issue, Object ctx) {
		tryOpenIssue(issue, 0, false);
	}

	/**
	 * Wraps the result so that onResultReady runs on the UI thread. A null result is dropped when
	 * the task runs.
	 */
	final void runActivityUpdate(InitResult st) {
		final ActivityUpdateTask update = new ActivityUpdateTask(this, st);
		runOnMainThread(update);
	}

	/**
	 * Unlike the exit dialogs, both paths only finish this activity and leave exitRequested
	 * untouched, so the process keeps running.
	 */
	protected void showNoAmazonEnvDialog() {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(StringIds.appLoadingErrorNoAmazonEnv);
			builder.setNegativeButton(StringIds.ok, new FinishOnNegativeClickListener(this));
			builder.setOnCancelListener(new FinishOnCancelListener(this));
			final AlertDialog d = builder.create();
			d.show();
		} catch (Throwable e) {
		}
	}

	/**
	 * Shown at most once per process, because the static flag is cleared right after showing. If
	 * showing throws, the flag stays set and a later call tries again.
	 */
	protected void showCacheLoadedMessage() {
		try {
			if (showCacheLoadedMessage) {
				showMessageDialog(0, StringIds.appLoadedFromCache, StringIds.OK, null);
				showCacheLoadedMessage = false;
			}
		} catch (Throwable e) {
		}
	}

	protected boolean isActivityResumed() {
		return resumed;
	}

	/**
	 * Creates an dialog to choose wehter to update or open
	 */
	protected AlertDialog createIssueUpdateDialog() {
		// The dialog is built but not shown here. Item 0 maps to update and item 1 to open in
		// UpdateOptionsClickListener.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(ArrayIds.updateIssuePopupOptions, new UpdateOptionsClickListener(this));
		builder.setTitle(StringIds.updateIssuePopupMessage);
		final AlertDialog d = builder.create();
		return d;
	}

	/**
	 * Closes this app
	 */
	public void exitApp() {
		// The flag must be set before finish so that onDestroy, which runs afterwards, sees it and
		// calls System.exit.
		exitRequested = true;
		finish();
	}

	/**
	 * Uses the manager fetched in onCreate, so this cannot be called before onCreate.
	 */
	public void hideKeyboard(View v) {
		inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	@Override
	public void hideLoadingDialog() {
		// Dismisses only a dialog that exists and is showing, so a second call or a call before
		// onCreate does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void showLoadingDialog() {
		// The message is set again on every show.
		if (loadingDialog != null) {
			loadingDialog.setMessage(getText(StringIds.app_loading));
			loadingDialog.show();
		}
	}

	/**
	 * Shows the hello, update and end-of-life texts from the tutorial manager whatever their shown
	 * flags, and clears those flags. Nothing happens when the hello dialog style is 0, when the
	 * init state is missing or not fresh, or when no text remains.
	 */
	public void layoutShowAllHelloMessages(View view) {

		String normalMessage=null;
		String eolMessage=null;
		String updateMessage=null;

		if (AppConfig.inAppDialogStyle != 0) {
			final InitResult st = App.getInstance().getInitState();
			if(st == null || !st.isFresh()){
				return;
			}
			final TutorialManager tiltMan = App.getInstance().
				getInitState().getMainData().getTutorialManager();

			if(tiltMan!=null) {
				normalMessage = tiltMan.getNormalMessage();
				tiltMan.clearNormalShown();

				updateMessage = tiltMan.getUpdateMessage();
				tiltMan.clearUpdateShown();


				eolMessage = tiltMan.getEolMessage();
				// The end-of-life text is kept only if some Subscription or Receipt active at the
				// server date has its id among the pdf place groups. For example, two active
				// receipts with no matching group drop the text and leave its flag set. Lookup
				// errors count as no match.
				if (eolMessage != null) {
					boolean found = false;
					try {
						final List<PurchaseRecord> entries = App.getInstance().getAccessCache().getActiveAt(UserSession.getInstance().getServerDate());
						for (PurchaseRecord rec : entries) {
							if ((rec instanceof Subscription || rec instanceof Receipt)
								&& App.getInstance().getInitState().getPdfPlaces().getGroupById(rec.getId()) != null) {
								found = true;
							}
						}
					} catch (Throwable e) {
					}
					if (found) {
						tiltMan.clearEolShown();
					}else{
						eolMessage = null;
					}
				}

				// All three texts go into one fragment, and missing ones are passed as null
				// strings.
				if(updateMessage !=null || normalMessage!=null || eolMessage!=null){
					InAppMessageDialogFragment newFragment = new InAppMessageDialogFragment();
					Bundle args = new Bundle();
					args.putInt("dialogLayoutResId", AppConfig.inAppDialogStyle);
					args.putString("updateMessageString", updateMessage);
					args.putString("helloMessageString", normalMessage);
					args.putString("eolMessageString", eolMessage);
					if(isHelloDialogFullScreen()){
						args.putBoolean("shouldDialogBeFullScreen", true);
					}
					newFragment.setArguments(args);
					newFragment.setStyle(InAppMessageDialogFragment.STYLE_NO_FRAME, StyleIds.CustomDialogStyle);

					// A nonzero AppConfig.retryCount is used as the container view id to embed the
					// fragment. A zero value shows the fragment as a separate dialog.
					if(AppConfig.retryCount != 0){
						getSupportFragmentManager().beginTransaction().add(AppConfig.retryCount, newFragment).commit();
					}else{
						newFragment.show(getSupportFragmentManager(), "");
					}
				}
			}
		}
	}

	/**
	 * Shows every in-app message in one dialog fragment when the in-app layout is configured and
	 * the init state is fresh. A null or empty list shows nothing.
	 */
	public void layoutShowAllInappMessages(View view) {
		if (AppConfig.inAppDialogLayout != 0) {
			final InitResult st = App.getInstance().getInitState();
			if (st == null || !st.isFresh()) {
				return;
			}

			// The cast requires getAllMessages to return an ArrayList, since
			// putParcelableArrayList needs one.
			final ArrayList<InappMessage> messageArray =
				(ArrayList<InappMessage>) InAppMessages.getInstance().getAllMessages();

			if(messageArray != null && messageArray.size()>0){
				InAppMessageDialogFragment newFragment = new InAppMessageDialogFragment();
				Bundle args = new Bundle();
				args.putInt("dialogLayoutResId", AppConfig.inAppDialogLayout);
				args.putParcelableArrayList("pendingMessages", messageArray);

				if(isInappDialogFullScreen() ){
					args.putBoolean("shouldDialogBeFullScreen", true);
				}

				newFragment.setArguments(args);
				newFragment.setStyle(InAppMessageDialogFragment.STYLE_NO_FRAME, StyleIds.CustomDialogStyle);
				// A nonzero AppConfig.errorCount is the container view id for embedding the
				// fragment. Otherwise the fragment shows as a dialog.
				if(AppConfig.errorCount != 0){
					getSupportFragmentManager().beginTransaction().add(AppConfig.errorCount, newFragment).commit();
				}else{
					newFragment.show(getSupportFragmentManager(), "");
				}
			}
		}
	}

	/**
	 * Works like layoutShowAllHelloMessages, except that each text is taken only when its
	 * isNormalShown, isEolShown or isUpdateShown check returns true. Only the texts taken have
	 * their flag cleared.
	 */
	public void layoutShowNewHelloMessages(View view) {

		String eolMessage = null;
		String normalMessage = null;
		String updateMessage = null;

		if (AppConfig.inAppDialogStyle != 0) {
			final InitResult st = App.getInstance().getInitState();
			if(st == null || !st.isFresh()){
				return;
			}
			final TutorialManager tiltMan = st.getMainData().getTutorialManager();
			if(tiltMan != null) {
				if (tiltMan.isNormalShown()) {
					normalMessage = tiltMan.getNormalMessage();
					tiltMan.clearNormalShown();
				}
				if (tiltMan.isEolShown()) {
					eolMessage = tiltMan.getEolMessage();
					//The end of life message is only kept if a subscription or receipt has a pdf place
					if(eolMessage != null){
						boolean found = false;
						try {
							final List<PurchaseRecord> entries = App.getInstance().getAccessCache().getActiveAt(UserSession.getInstance().getServerDate());

							for (PurchaseRecord rec : entries) {
								if ((rec instanceof Subscription || rec instanceof Receipt)
									&& App.getInstance().getInitState().getPdfPlaces().getGroupById(rec.getId()) != null) {
									found = true;
								}
							}
						} catch (Throwable e) {
						}
						if(found){
							tiltMan.clearEolShown();
						}else{
							eolMessage = null;
						}
					}
				}
				if (tiltMan.isUpdateShown()) {
					updateMessage = tiltMan.getUpdateMessage();
					tiltMan.clearUpdateShown();
				}
				if(updateMessage != null || normalMessage !=null || eolMessage !=null){
					InAppMessageDialogFragment newFragment = new InAppMessageDialogFragment();
					Bundle args = new Bundle();
					args.putInt("dialogLayoutResId", AppConfig.inAppDialogStyle);
					args.putString("updateMessageString", updateMessage);
					args.putString("helloMessageString", normalMessage);
					args.putString("eolMessageString", eolMessage);

					if(isHelloDialogFullScreen()){
						args.putBoolean("shouldDialogBeFullScreen", true);
					}

					newFragment.setArguments(args);
					newFragment.setStyle(InAppMessageDialogFragment.STYLE_NO_FRAME, StyleIds.CustomDialogStyle);

					if(AppConfig.retryCount != 0){
						getSupportFragmentManager().beginTransaction().add(AppConfig.retryCount, newFragment).commit();
					}else{
						newFragment.show(getSupportFragmentManager(), "");
					}
				}
			}
		}
	}

	/**
	 * Same as layoutShowAllInappMessages but built from getNewMessages, with messages of type
	 * COUPON removed first. If none remain, nothing is shown.
	 */
	public void layoutShowNewInappMessages(View view) {
		if (AppConfig.inAppDialogLayout != 0) {
			final InitResult st = App.getInstance().getInitState();
			if (st == null || !st.isFresh()) {
				return;
			}
			final ArrayList<InappMessage> messageArray =
				(ArrayList<InappMessage>) InAppMessages.getInstance().getNewMessages();
			// Remove coupon messages.
			Iterator<InappMessage> iter = messageArray.iterator();
			while (iter.hasNext()) {
				if (iter.next().getType().equals("COUPON")) {
					// Removing through the iterator avoids a ConcurrentModificationException while
					// the list is being walked.
					iter.remove();
				}
			}
			if(messageArray != null && messageArray.size()>0){
				InAppMessageDialogFragment newFragment = new InAppMessageDialogFragment();
				Bundle args = new Bundle();
				args.putInt("dialogLayoutResId", AppConfig.inAppDialogLayout);
				args.putParcelableArrayList("pendingMessages", messageArray);
				if(isInappDialogFullScreen()){
					args.putBoolean("shouldDialogBeFullScreen", true);
				}
				newFragment.setArguments(args);
				newFragment.setStyle(InAppMessageDialogFragment.STYLE_NO_FRAME, StyleIds.CustomDialogStyle);
				if(AppConfig.errorCount != 0){
					getSupportFragmentManager().beginTransaction().add(AppConfig.errorCount, newFragment).commit();
				}else{
					newFragment.show(getSupportFragmentManager(), "");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PaymentLib gets the first chance at every result, and only results it does not handle
		// reach the superclass.
		final PaymentLib lib = PaymentLib.getInstance();
		final boolean handled = lib.handleActivityResult(requestCode, resultCode, data);
		if (!handled) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the input manager, the issue update dialog and the loading dialog that the other
		// methods rely on.
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		issueUpdateDialog = createIssueUpdateDialog();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getText(StringIds.app_loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// remove returns true only if this instance was still on the stack, meaning onStop had not
		// popped it. Only then is App pointed at the new top, or at null.
		if (activityStack.remove(this)) {
			App.getInstance().setActivity(activityStack.isEmpty() ? null : activityStack.peek());
		}
		// Ends the whole process after destruction when exitApp or showUpdateDialog asked for it.
		if (exitRequested) {
			System.exit(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Every resume moves this activity to the top, so it appears on the stack at most once.
		activityStack.remove(this);
		activityStack.push(this);
		App.getInstance().setActivity(this);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false without calling super means the search key launches no search UI.
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// GlobalAppMonitor is told of each start and stop, and MonitorTimeoutThread later reads
		// its activeComponentCount.
		GlobalAppMonitor.notifyComponentStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalAppMonitor.notifyComponentStop(this);
		// Pops only when this activity is on top; otherwise it stays on the stack until onDestroy
		// removes it or a later onResume moves it up. After a pop, App gets the new top, or null
		// when the stack is empty.
		if (activityStack.size() > 0 && activityStack.peek() == this) {
			activityStack.pop();
			App.getInstance().setActivity(activityStack.isEmpty() ? null : activityStack.peek());
		}
	}

}
