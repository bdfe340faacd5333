/*
 * Shows the kiosk issues in one list and a date selector in another, with cancel and done buttons
 * that switch the issue adapter between unfiltered and filtered by the selector's chosen date. The
 * issue list is loaded in onDestroy: it takes the merged issues of the first catalog group whose
 * property value matches the pinboard tag, fills both adapters and pops this controller if nothing
 * is found. Without an init state or catalog it leaves the screen instead. onRevealed and the end
 * of an archive delete task both reload the list this way, with a progress dialog shown while a
 * delete task runs.
 */
package de.fennolia.android;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.ArchiveDeleteListener;
import com.obnomex.p4p.ArchiveDeleteTask;
import com.obnomex.p4p.subscription.MergedIssue;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.cell.FooterBar;
import de.fennolia.android.list.DateListAdapter;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;

import java.util.Date;
import java.util.List;

/**
 * A {@link ViewController} that lists the kiosk issues and lets the user
 * filter them by a selected date
 */
public class KioskDateDialog extends ViewController implements
		DialogInterface.OnDismissListener, ArchiveDeleteListener {
	
	private View rootView;
	ListView dateList;
	/**
	 * Package-private so the done and cancel listeners can reach it.
	 */
	KioskArchiveAdapter adapter;
	private ListView dateListView;
	/**
	 * Also serves as the date list's item click listener and holds the selected date that the done
	 * listener reads.
	 */
	DateListAdapter dateAdapter;
	private View selectorLayout;
	private Button cancelButton;
	private Button doneButton;
	
	BaseActivity activity;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Field initializers run before the constructor body, so both listeners exist when the buttons
	 * are wired.
	 */
	private View.OnClickListener doneListener = new DoneClickListener(this);
	private View.OnClickListener cancelListener = new CancelClickListener(this);
	
	/**
	 * @param context The hosting {@link BaseActivity}
	 * @param selectedDate The initially selected {@link Date}
	 */
	public KioskDateDialog(BaseActivity context, Date selectedDate) {
		super(context);
		
		this.activity = context;
		
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		this.rootView = inflater.inflate(R.layout.kiosk_date_activity, null);
		
		this.dateList = (ListView) this.rootView.findViewById(R.id.KioskDate_ListView);

		View footer = inflater.inflate(R.layout.footer, null);
		footer.setTag(new FooterBar(activity, footer));
		// Adding the footer before setAdapter keeps it working on platform versions that reject
		// footers added after an adapter is set.
		this.dateList.addFooterView(footer);

		this.selectorLayout = this.rootView.findViewById(R.id.KioskDate_SelectorLayout);

		this.cancelButton = (Button) this.rootView.findViewById(R.id.KioskDate_SelectorCancelButton);
		this.cancelButton.setOnClickListener(this.cancelListener);
		this.doneButton = (Button) this.rootView.findViewById(R.id.KioskDate_SelectorDoneButton);
		this.doneButton.setOnClickListener(this.doneListener);

		this.adapter = new KioskArchiveAdapter(this, this.getContext(), selectedDate);
		this.dateList.setAdapter(this.adapter);

		this.dateListView = (ListView) this.rootView.findViewById(R.id.KioskDate_DateListView);
		this.dateAdapter = new DateListAdapter(this.getContext());
		// The date adapter handles taps itself, recording the date later read by the done button.
		this.dateListView.setOnItemClickListener(this.dateAdapter);
		this.dateListView.setAdapter(this.dateAdapter);

		this.progressDialog = new ProgressDialog(this.getContext());
		this.progressDialog.setMessage(this.getContext().getText(R.string.archDeleteTaskRunning));
		// Not cancelable, so it closes only through dismiss in onTaskFinished, which then reaches
		// onDismiss.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setOnDismissListener(this);
		
		// Records a kiosk click event labelled with the formatted selected date.
		ABApp.getInstance2().getPurchaseStore().trackEvent("click", "kiosk", "date/" + ABApp.getDateFormat().format(selectedDate), 0);
	}
	
	/**
	 * Set the visibility of the date selector
	 * @param visible Whether the selector should be visible
	 * @param selectedDate The {@link Date} that should be selected in the selector
	 */
	public void setSelectorVisible(boolean visible, Date selectedDate) {
		if (visible) {
			this.selectorLayout.setVisibility(View.VISIBLE);
			// Scrolls the issue list to the top whenever the selector opens.
			this.dateList.smoothScrollToPosition(0);
			
			this.dateAdapter.setSelectedDate(selectedDate);
		} else {
			this.selectorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTaskStarted(ArchiveDeleteTask task) {
	    // Skips showing the dialog while the activity is finishing, when no window is left to show
	    // it on.
	    if(!this.activity.isFinishing()){
	        this.progressDialog.show();
	    }
	}

	@Override
	public void onTaskFinished(ArchiveDeleteTask task) {
		// Clears the selection and reloads the issue list before closing the progress dialog.
		this.adapter.clearSelection();
		this.onDestroy();

		this.progressDialog.dismiss();
	}
	
	@Override
	public void onRevealed() {
		super.onRevealed();
		
		// Reloads the issues each time this controller becomes visible again.
		this.onDestroy();

		AgofTracker.trackPage(AgofEventType.ViewAppeared, "KioskDetails", true);  
	}

	@Override
	public View getView() {
		return this.rootView;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        if(ABApp.getInstance2().getInitState() != null && ABApp.getInstance2().getInitState().getCatalog() != null){
            for(ProductGroup productGroup : App.getInstance().getInitState().getCatalog().getGroups()) {
                // only the group with the pinboard tag is shown
                if( productGroup.getProperties().getValue().equalsIgnoreCase(AppConfig.AnalyticsConfig.pinnwandTag)){
                
                    // load merged issues
                    List<MergedIssue> items = App.getInstance().getReportStore().getPublicationIssues(productGroup, productGroup.getDocuments(), true, App.getInstance().getAccessCache());
                    this.adapter.setItems(items);
                    // The date list is built from the adapter's rebuildViewTypes result plus the
                    // all-dates label.
                    this.dateAdapter.setDates(adapter.rebuildViewTypes(), getContext().getString(R.string.pinnwand_all_dates));
                    // With no issues, for example a null or empty list, there is nothing to show,
                    // so this controller is popped.
                    if(items == null || items.size() == 0){
                        getContainer().popViewController(true);
                    }
                    // Only the first group matching the tag is loaded.
                    break;
                }
            }
        }else{
            // Inside a TabActivity, switching to the first tab replaces finishing the activity.
            if (this.activity.getParent() != null
                    && this.activity.getParent() instanceof TabActivity) {
                ((TabActivity) this.activity.getParent()).getTabHost()
                        .setCurrentTab(0);
            } else {
                this.activity.finish();
                // Zero animations make the activity close without a transition.
                this.activity.overridePendingTransition(0,0);
            }
        }
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the progress dialog's dismissal clears the selection.
		if (dialog == this.progressDialog) {
			this.adapter.clearSelection();
		}
	}
}
