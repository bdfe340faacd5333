/*
 * Builds the kiosk screen as a view controller: a list with a footer bar, fed by KioskListAdapter.
 * Whenever the controller is revealed, it reloads from the app's init state. It takes the first
 * product group whose product id matches the configured one and hands that group's documents, plus
 * the purchased issues, to the adapter. Without init state or places, it switches a parent tab
 * activity to its first tab, or finishes the activity when there is no such parent. Taps on month
 * rows go through KioskItemClickListener, which reads this class's adapter and list fields.
 */
package de.fennolia.android;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.obnomex.p4p.App;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.MergedIssue;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.cell.FooterBar;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;

import java.util.ArrayList;
import java.util.List;

public class KioskDialog extends ViewController {

	/**
	 * Package-private so that KioskItemClickListener and KioskListAdapter can reach the activity,
	 * adapter and list.
	 */
	BaseActivity activity;
	KioskListAdapter adapter;
	ListView list;
	private View contentView;
	private AdapterView.OnItemClickListener itemClickListener = new KioskItemClickListener(this);

	@SuppressLint("InflateParams")
	public KioskDialog(BaseActivity context) {
		super(context);
		activity = context;

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent; getView hands this view to the controller framework.
		contentView = inflater.inflate(R.layout.kiosk_activity, null);

		list = (ListView) contentView.findViewById(R.id.Kiosk_ListView);
		list.setOnItemClickListener(itemClickListener);

		View vFooter = inflater.inflate(R.layout.footer, null);
		vFooter.setTag(new FooterBar(activity, vFooter));
		// On older Android releases, addFooterView must be called before setAdapter, so keep this
		// order.
		list.addFooterView(vFooter);

		adapter = new KioskListAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onRevealed() {
		super.onRevealed();

		// Reload the contents of the list.
		onDestroy();

		AgofTracker.trackPage(AgofEventType.ViewAppeared, "Kiosk", true);
	}

	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (ABApp.getInstance2().getInitState() != null
				&& ABApp.getInstance2().getInitState().getPdfPlaces() != null) {
			// Populate the list.
			for (ProductGroup group : App.getInstance().getInitState().getPdfPlaces()
					.getGroups()) {
				// Product ids are compared ignoring case, and the break below stops after the
				// first matching group.
				if (group.getProduct().getProductId().equalsIgnoreCase(AppConfig.AnalyticsConfig.PRODUCT_ID)) {
					// setContent sorts its issue list in place, so the group's documents are
					// copied into a new list first.
					List<Issue> issues = new ArrayList<Issue>();
					issues.addAll(group.getDocuments());

					List<MergedIssue> purchased = App
							.getInstance()
							.getReportStore()
							.getPublicationIssues(group, issues, true,
									App.getInstance().getAccessCache());

					adapter.setContent(issues, purchased);

					break;
				}
			}
		} else {
			// Go to the first tab.
			if (activity.getParent() != null
					&& activity.getParent() instanceof TabActivity) {
				// Switching to tab 0 leaves this screen when there is no init data to show.
				TabHost tabHost = ((TabActivity) activity.getParent())
						.getTabHost();
				tabHost.setCurrentTab(0);
			} else {
				activity.finish();
				// Passing 0, 0 removes the transition animation when the activity closes.
				activity.overridePendingTransition(0, 0);
			}
		}
	}
}
