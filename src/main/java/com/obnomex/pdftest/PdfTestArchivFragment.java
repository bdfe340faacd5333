/*
 * Archive screen: a grid of merged issues that the user opens, fetches or selects in an edit mode.
 * onCreate starts the app, onResume registers this fragment as init listener and shows the loading
 * dialog, and onInitResult either shows an update or error dialog or fills the grid through
 * reloadArchive. A tap acts on the issue's state; a long tap on an issue in state 3 opens a zoom
 * choice dialog whose flags ZoomChoiceListener stores here and ApplyZoomClickListener passes to
 * openPdf. Dismissing the delete progress dialog reloads the grid.
 */
package com.obnomex.pdftest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.InitListener;
import com.obnomex.p4p.InitResult;
import com.obnomex.p4p.P4PFragment;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.MainData;
import com.obnomex.p4p.subscription.MergedIssue;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class PdfTestArchivFragment extends P4PFragment implements
		DialogInterface.OnDismissListener, InitListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * The pattern gives day, month and four-digit year separated by dots.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	List<MergedIssue> items;
	GridView gridView;
	View editButton, cancelEditButton, confirmEditButton;
	ArchiveSelection selectionController;
	ArchiveAdapter adapter;
	ProgressDialog deleteProgressDialog;
	/**
	 * Zoom flags for selectedDocument, seeded on a long tap and changed by ZoomChoiceListener
	 * before ApplyZoomClickListener reads them.
	 */
	boolean portrait50zoom, landscape50zoom;

	/**
	 * Needs gridView, so it can only run after onCreateView; each call builds a fresh adapter from
	 * the report store's full issue list.
	 */
	protected void reloadArchive() {
		items = App.getInstance().getReportStore()
				.getAllIssues(App.getInstance().getInitState().getItems(), false, App.getInstance().getAccessCache());
		adapter = new ArchiveAdapter(this, items);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onInitResult(InitResult status) {
		PdfTestActivity act = (PdfTestActivity) getActivity();
		act.hideLoadingDialog();
		// Status 100 shows the update dialog, -1 and -1000 show error dialogs whose Ok button and
		// cancel both end the activity, and any other status fills the grid.
		if (status.getStatus() == 100) {
			MainData config = status.getMainData();
			act.showUpdateDialog(null, config.getUpdateText(),
					config.getAndroidStoreLink());
		} else if (status.getStatus() == -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getText(StringIds.networkError).toString());
			builder.setNegativeButton("Ok", new NetworkErrorOkListener(this));
			builder.setOnCancelListener(new NetworkErrorCancelListener(this));
			builder.create().show();
		} else if (status.getStatus() == -1000) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(StringIds.appLoadingError);
			builder.setNegativeButton(android.R.string.ok, new AppLoadingOkListener(this));
			builder.setOnCancelListener(new AppLoadingCancelListener(this));
			builder.create().show();
		} else {
			reloadArchive();
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		App.getInstance().startApp();
	}

	String pageCountFormat = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) { 
		View content = inflater.inflate(LayoutIds.pdftest_act_archive,
				container, false);
		// Two positional arguments, so 3 and 12 format as "3 / 12".
		pageCountFormat = "%1$s / %2$s";
		gridView = (GridView) content.findViewById(ViewIds.archGridView);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		editButton = content.findViewById(ViewIds.archEditBtn);
		cancelEditButton = content.findViewById(ViewIds.archEditCancelBtn);
		confirmEditButton = content.findViewById(ViewIds.archEditConfirmBtn);
		View[] addOnView = new View[]{ 
			confirmEditButton,
			cancelEditButton, 
		};
		// The dialog cannot be cancelled; when it is dismissed, onDismiss reloads the archive so
		// the grid matches the store again.
		deleteProgressDialog = new ProgressDialog(getActivity());
		deleteProgressDialog.setIndeterminate(true);
		deleteProgressDialog.setCancelable(false);
		deleteProgressDialog.setMessage(getText(StringIds.deleteProgressText));
		deleteProgressDialog.setOnDismissListener(this);
		selectionController = new ArchiveSelection(this,  
				editButton, cancelEditButton, confirmEditButton,
				addOnView, 
				new View[] {  
					editButton, 
				},
				getText(StringIds.deleteComfirmText), deleteProgressDialog);
		return content;
	} 

	/**
	 * Set only by a long tap on an issue in state 3; ApplyZoomClickListener opens it.
	 */
	Issue selectedDocument = null; 

	@Override
	public void onDismiss(DialogInterface dialog) {
		reloadArchive();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each grid cell's tag must be an ArchiveTag, as the cast fails otherwise.
		ArchiveTag tag = (ArchiveTag) view.getTag();
		if (selectionController.isSelecting()) {
			// select
			if (tag.state.getState() != 0) {
				// Issues in state 0 are never toggled while selecting.
				selectionController.toggleSelection(tag.issue);
			}
		} else {
			int state = tag.state.getState();
			// State 0 logs the state's URL and starts handleAbo. State 3 opens the issue, or, if
			// it needs an update, drops the stored copy, resets the state and starts handleAbo
			// again and clears the issue's changes. Other states do nothing.
			if (state == 0) {
				Log.i("PDF_DOWNLOAD", tag.state.getUrl());
				App.getInstance().handleAbo(tag.issue);
			} else if (state == 3) {
				if (tag.issue.isChanged()) {
					App.getInstance().getReportStore().removeIssue(tag.issue);
					tag.state.delete();
					App.getInstance().handleAbo(tag.issue);
					tag.issue.clearChanges();
				} else {
					// Test 50zoom here
					((PdfTestActivity)getActivity()).openPdf(tag.issue, 0, false, tag.issue.getPublication().getProperties().isPdfPortrait50Zoom(),
							tag.issue.getPublication().getProperties().isPdfLandscape50Zoom());
				}
			}
		}
		// Redraws every cell after either branch so a changed state or selection shows.
		gridView.invalidateViews();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed while selecting.
		if (selectionController.isSelecting()) {
			return false;
		} else {
			ArchiveTag tag = (ArchiveTag) view.getTag();
			if (tag.state.getState() == 3) {
				selectedDocument = tag.issue;
				// Example: portrait true and landscape false check only the first item; unchecking
				// it sets portrait50zoom to false through case 0, and Open then passes false for
				// both.
				portrait50zoom = selectedDocument.getPublication().getProperties().isPdfPortrait50Zoom();
				landscape50zoom = selectedDocument.getPublication().getProperties().isPdfLandscape50Zoom();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMultiChoiceItems(
						new CharSequence[] { "pdfPortrait50zoom", "pdfLandscape50zoom" },
						new boolean[] { portrait50zoom, landscape50zoom },
						zoomChoiceListener);
				builder.setPositiveButton("Open", applyZoomListener);
				builder.create().show();
				// Returning true consumes the long press, so no item click follows.
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		App.getInstance().checkForUpdates(getActivity());
		// This fragment receives the init result. If that starts an init, the report store cache is
		// cleared, if a store exists, and the loading dialog is shown.
		if (App.getInstance().setInitListener(this)) {
			if(App.getInstance().getReportStore() != null) {
				App.getInstance().getReportStore().clearCache();
			}
			((PdfTestActivity) getActivity()).showLoadingDialog();
		}
	}
	

	/**
	 * Both listeners are built at field initialisation and keep a reference to this fragment.
	 */
	DialogInterface.OnClickListener applyZoomListener = new ApplyZoomClickListener(this);

	DialogInterface.OnMultiChoiceClickListener zoomChoiceListener = new ZoomChoiceListener(this);
}
