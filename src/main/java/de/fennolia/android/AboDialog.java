/*
 * Builds and drives the subscription screen. rebuildList reads product groups, price rules and the
 * purchases active at server time, works out the days left per group and for bundle products,
 * fills one map of texts per offer, sorts the maps and inflates one row each above the footer. A
 * row's choice returns through onAboSelected, which may first show an error or confirmation alert
 * before startPurchase hands the product to the app's purchase flow under a progress dialog.
 * onPurchaseResult tracks and registers the purchase, then posts a refresh to the UI thread, which
 * ends in showPendingMessage and onAboFinished closing the screen or rebuilding the list.
 */
package de.fennolia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnomex.p4p.App;
import com.obnomex.p4p.UserSession;
import com.obnomex.p4p.subscription.PdfProduct;
import com.obnomex.p4p.subscription.Product;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.p4p.subscription.PurchaseOffer;
import com.obnomex.p4p.subscription.PurchaseRecord;
import com.obnomex.p4p.subscription.Receipt;
import com.obnomex.p4p.subscription.Subscription;
import com.obnomex.paylib.PurchaseCallback;
import com.obnomex.paylib.StoreProduct;
import com.obnomex.uilib.clouddialog.ViewController;
import com.obnomex.util.gui.GuiCallback;

import de.fennolia.android.cell.FooterBar;
import de.fennolia.android.model.AdjustRevenueTracker;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.NewAbosConfig;
import de.d360.android.sdk.v2.D360Sdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AboDialog extends ViewController implements PurchaseCallback,
		GuiCallback, AboPurchaseListener {

	/**
	 * Returns the most whole days left on any running Subscription whose id equals the group's id,
	 * skipping records whose product id matches a bundle rule (case-insensitive). Receipts and
	 * expired records are ignored, and the result is 0 when nothing qualifies, so callers read 0
	 * as no active subscription.
	 */
	private static int maxRemainingDays(ProductGroup group,
			Vector<PurchaseRecord> currentPurchases,
			Vector<PdfProduct> bundleProd) {
		Date now = UserSession.getInstance().getServerDate();
		int maxRemainingDays = 0;
		for (PurchaseRecord pr : currentPurchases) {
			if (pr.getId() == group.getId()) {
				boolean pdfBundle = false;
				for (Product ppdfProd : bundleProd) {
					if (pr.getProductId().equalsIgnoreCase(ppdfProd.getProductId())) {
						pdfBundle = true;
						break;
					}
				}
				if (!pdfBundle) {
					if (pr instanceof Subscription) {
						Subscription s = (Subscription) pr;
						Date expiry = s.getExpiry();
						// Only future expiries count, so the span is never negative; an expiry
						// later today gives 0 days and leaves the maximum unchanged.
						if (expiry.after(now)) {
							int days = daysBetween(s.getExpiry(), now);

							if (days > maxRemainingDays) {
								maxRemainingDays = days;
							}
						}
					}
				}
			}
		}
		return maxRemainingDays;
	}

	/**
	 * Both dates are cut to local midnight before dividing by the milliseconds in a day, so the
	 * time of day does not matter: an expiry seven days ahead at 15:00 and now at 22:00 become
	 * midnights seven days apart, giving 7 rather than 6.
	 */
	private static int daysBetween(Date later, Date earlier) {
		Calendar cFrom = Calendar.getInstance();
		cFrom.setTime(later);
		cFrom.set(Calendar.HOUR_OF_DAY, 0);
		cFrom.set(Calendar.MINUTE, 0);
		cFrom.set(Calendar.SECOND, 0);
		cFrom.set(Calendar.MILLISECOND, 0);

		Calendar cNow = Calendar.getInstance();
		cNow.setTime(earlier);
		cNow.set(Calendar.HOUR_OF_DAY, 0);
		cNow.set(Calendar.MINUTE, 0);
		cNow.set(Calendar.SECOND, 0);
		cNow.set(Calendar.MILLISECOND, 0);
		return (int) ((cFrom.getTimeInMillis() - cNow.getTimeInMillis()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Mirrors maxRemainingDays with the filter reversed: only records matching a bundle rule
	 * count, whatever their group id.
	 */
	private static int maxBundleRemainingDays(
			Vector<PurchaseRecord> currentPurchases,
			Vector<PdfProduct> bundleProd) {
		Date now = UserSession.getInstance().getServerDate();
		int maxRemainingDays = 0;
		for (PurchaseRecord pr : currentPurchases) {
			boolean pdfBundle = false;
			for (Product ppdfProd : bundleProd) {
				if (pr.getProductId().equalsIgnoreCase(ppdfProd.getProductId())) {
					pdfBundle = true;
					break;
				}
			}
			if (pdfBundle) {
				if (pr instanceof Subscription) {
					Subscription s = (Subscription) pr;
					Date expiry = s.getExpiry();
					if (expiry.after(now)) {
						int days = daysBetween(s.getExpiry(), now);

						if (days > maxRemainingDays) {
							maxRemainingDays = days;
						}
					}
				}
			}
		}
		return maxRemainingDays;
	}

	/**
	 * Picks the texts for a digital or print offer. An own running subscription gives a blocking
	 * message with its days. Otherwise, bundle days above the threshold block with the days left
	 * and the excess. Any bundle days at or below it give only a warning before buying. No
	 * subscription at all gives the plain text and an after-buy message.
	 */
	private static void putAboDescriptions(Context context,
			ProductGroup group, int maxRemainingDays,
			int maxRemainingDaysBundle, HashMap<String, Object> item,
			boolean isNewAbos) {
		// The threshold comes from the server settings, falling back to the default constant when
		// the value is missing or empty; a non-numeric value makes parseInt throw
		// NumberFormatException, which is not caught here.
		int daysRemainingMax = AppConfig.AnalyticsConfig.MAX_COUNT_DEFAULT;
		String daysRemainingMaxStr = ABApp
				.getApp()
				.getInitState()
				.getSettings()
				.getParameter(
						AppConfig.AnalyticsConfig.MAX_COUNT_KEY);
		if (daysRemainingMaxStr != null && daysRemainingMaxStr.length() > 0)
			daysRemainingMax = Integer.parseInt(daysRemainingMaxStr);

		// With the new subscription layout the threshold is 0, so any positive bundle days take
		// the blocking branch and the ending-bundle branch is never reached.
		if (NewAbosConfig.isNewAbosEnabled()) {
			daysRemainingMax = 0;
		}

		if (maxRemainingDays > 0) {
			item.put("description", context.getString(isNewAbos? R.string.new_NormalAboBuyDescriptionValidAbo : R.string.NormalAboBuyDescriptionValidAbo,
					maxRemainingDays));
			item.put(
					"messageBeforeBuyBlocking",
					context.getString(isNewAbos? R.string.new_NormalAboBuyDescriptionValidAboMessage : R.string.NormalAboBuyDescriptionValidAboMessage ));
		} else {
			// Example: with a threshold of 14 and 30 bundle days left, daysToAlert is 16 and
			// buying is blocked; with 10 bundle days left, the ending-bundle warning is chosen
			// instead.
			if (maxRemainingDaysBundle > daysRemainingMax) {
				int daysToAlert = maxRemainingDaysBundle - daysRemainingMax;
				item.put(
						"description",
						isNewAbos? context.getString(R.string.new_NormalAboBuyDescriptionValidBundleAbo,
								maxRemainingDaysBundle, daysToAlert) : context.getString(R.string.NormalAboBuyDescriptionValidBundleAbo,
								maxRemainingDaysBundle, daysToAlert,
								daysToAlert));
				item.put(
						"messageBeforeBuyBlocking",
						context.getString(isNewAbos? R.string.new_NormalAboBuyDescriptionValidBundleAboMessage : R.string.NormalAboBuyDescriptionValidBundleAboMessage,
								maxRemainingDaysBundle, daysToAlert));
			} else {
				if (maxRemainingDaysBundle > 0) {
					item.put(
							"description",
							context.getString(
									R.string.NormalAboBuyDescriptionEndingBundleAbo,
									maxRemainingDaysBundle));
					item.put(
							"messageBeforeBuy",
							context.getString(
									R.string.NormalAboBuyDescriptionEndingBundleAboBeforeMessage,
									maxRemainingDaysBundle));
				} else {
					item.put(
							"description",
							context.getString(
									isNewAbos? R.string.new_NormalAboBuyDescriptionNoAbo : R.string.NormalAboBuyDescriptionNoAbo));
					item.put("messageAfterBuy", context
							.getString(isNewAbos? R.string.new_NormalAboBuyDescriptionNoAboMessage : R.string.NormalAboBuyDescriptionNoAboMessage));
				}
			}
		}
		// Added in every branch, so every offer built here carries the trial message.
		item.put("messageAfterBuyTrial",
				context.getString(R.string.TrialAboBought));
	}
	
	/**
	 * Same scheme as putAboDescriptions with the roles swapped: running bundle days block
	 * outright, while the single-subscription days are compared against the threshold. Unlike the
	 * other method, it adds no trial message.
	 */
	private static void putBundleDescriptions(Context context,
			Vector<PdfProduct> bundleProd, int maxRemainingDaysPrint, int maxRemainingDaysBundle, HashMap<String, Object> item) {
		int daysRemainingMax = AppConfig.AnalyticsConfig.MAX_COUNT_DEFAULT;
		String daysRemainingMaxStr = ABApp
				.getApp()
				.getInitState()
				.getSettings()
				.getParameter(
						AppConfig.AnalyticsConfig.MAX_COUNT_KEY);
		if (daysRemainingMaxStr != null && daysRemainingMaxStr.length() > 0)
			daysRemainingMax = Integer.parseInt(daysRemainingMaxStr);
		if (NewAbosConfig.isNewAbosEnabled()) {
			daysRemainingMax = 0;
		}

		if (maxRemainingDaysBundle > 0) {
			item.put("description", context.getString(R.string.BundleAboBuyDescriptionValidAbo,
					maxRemainingDaysBundle));
			item.put("messageBeforeBuyBlocking", context.getString(R.string.BundleAboBuyDescriptionValidAboMessage));
		} else {
			if (maxRemainingDaysPrint > daysRemainingMax) {
				int daysToAlert = maxRemainingDaysPrint - daysRemainingMax;
				item.put("description", context.getString(R.string.BundleAboBuyDescriptionValidSingleAbo,
						maxRemainingDaysPrint, daysToAlert));
				item.put("messageBeforeBuyBlocking", context.getString(R.string.BundleAboBuyDescriptionValidSingleAboMessage,
						maxRemainingDaysPrint, daysToAlert));
			} else {
				if (maxRemainingDaysPrint > 0) {
					item.put("description", context.getString(R.string.BundleAboBuyDescriptionEndingSingleAbo,
							maxRemainingDaysPrint));
					item.put("messageBeforeBuy", context.getString(R.string.BundleAboBuyDescriptionEndingSingleAboBeforeMessage,
							maxRemainingDaysPrint));
				} else {
					item.put("description",	context.getString(R.string.BundleAboBuyDescriptionNoAbo));
					item.put("messageAfterBuy", context.getString(R.string.BundleAboBuyDescriptionNoAboMessage));
				}
			}
		}
	}
	
	/**
	 * Host activity, used for dialogs, strings and finishing; each dialog is shown only while it
	 * is non-null and not finishing.
	 */
	BaseActivity activity;
	/**
	 * Publication id compared after a purchase to decide whether the screen closes.
	 */
	private int mode;
	private android.view.View rootView, titleView;
	private android.widget.LinearLayout contentLayout;
	private android.view.View footerView;
	/**
	 * Rows currently shown, kept so rebuildList can remove exactly their views and leave the title
	 * and footer in place.
	 */
	private java.util.List<AboTypeView> rows;
	private ProgressDialog progressDialog;
	/**
	 * Set by startPurchase and shown once by showPendingMessage, which then clears it.
	 */
	private String pendingMessage = null;

	public AboDialog(BaseActivity activity, int mode) {
		super(activity);
		this.activity = activity;
		this.mode = mode;

		LayoutInflater lif = LayoutInflater.from(getContext());

		rootView = lif.inflate(R.layout.abo_activity, null);

		titleView = rootView.findViewById(R.id.Abo_TitleTextView);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.Abo_ContentLayout);

		footerView = lif.inflate(R.layout.footer, null);
		FooterBar fb = new FooterBar(activity, footerView);
		// The FooterBar is stored as the view's tag so it stays reachable from the footer view.
		footerView.setTag(fb);

		rows = new ArrayList<AboTypeView>();

		if (NewAbosConfig.isNewAbosEnabled()) {
			titleView.setVisibility(android.view.View.GONE);
		}
		
		// setUpContent appends the footer and builds the list. The footer has to be in place first,
		// because rows are inserted above the last child.
		setUpContent();

	}

	/**
	 * When closing, pops this controller if others are stacked below it, and otherwise finishes
	 * the activity; when not closing, rebuilds the rows so they reflect the new purchases.
	 */
	final void onAboFinished(boolean close) {
		if (close) {
			if (getContainer().getViewControllers().size() > 1) {
				getContainer().popViewController(true);
			} else {
				if (activity != null && !activity.isFinishing())
					activity.finish();
			}
		} else {
			rebuildList();
		}
	}

	/**
	 * Removes the old rows, then recomputes every offer from the current init state and access
	 * cache and inflates new rows.
	 */
	private void rebuildList() {

		for (AboTypeView row : rows)
			contentLayout.removeView(row.getView());

		rows.clear();

		// Without init state, price data or product groups the content keeps only the title and
		// footer.
		if (ABApp.getApp().getInitState() == null
				|| ABApp.getApp().getInitState().getPriceData() == null
				|| ABApp.getApp().getInitState().getProductGroups() == null) {
			return;
		}

		Vector<PdfProduct> bundleProd = ABApp.getApp().getInitState().getPriceData()
				.getEnabledRules();

		Vector<PurchaseRecord> currentPurchases = ABApp.getApp().getAccessCache()
				.getActiveAt(UserSession.getInstance().getServerDate());

		int maxRemainingDaysBundle = maxBundleRemainingDays(currentPurchases,
				bundleProd);

		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		boolean newAbos = NewAbosConfig.isNewAbosEnabled();
		
		// Holds the highest own-subscription days over every group, not only print groups, and
		// feeds putBundleDescriptions.
		int maxRemainingDaysPrint = 0;
		boolean hasPrint = false;
		for (ProductGroup pg : ABApp.getApp().getInitState().getProductGroups()
				.getGroups()) {

			int maxRemainingDays = maxRemainingDays(pg, currentPurchases,
					bundleProd);

			// With the new layout, digital groups get no row, and the bundle row below is skipped
			// as well.
			if (!newAbos && pg.getProperties().getType()
					.equalsIgnoreCase(AppConfig.AnalyticsConfig.DIGITAL_TYPE)) {

				HashMap<String, Object> item = new HashMap<String, Object>();

				item.put("group", pg);
				item.put("title", activity.getString(R.string.News_Abo_ohne_PDF));
				item.put("intro",
						activity.getString(R.string.News_Abo_ohne_PDF_intro));

				putAboDescriptions(activity, pg, maxRemainingDays,
						maxRemainingDaysBundle, item, newAbos);

				items.add(item);

			} else if (pg.getProperties().getType()
					.equalsIgnoreCase(AppConfig.AnalyticsConfig.PRINT_TYPE)) {

				// Overwritten for each print group, so after the loop it reflects the last print
				// group seen.
				hasPrint = hasPrintAbo(pg, currentPurchases);
				if (hasPrint) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("group", pg);
					item.put("title", activity.getString(newAbos? R.string.new_PDF_Abo : R.string.PDF_Abo));
					item.put("intro", activity.getString(newAbos? R.string.new_PDF_Abo_intro : R.string.PDF_Abo_intro));
					// An owned print receipt replaces the computed descriptions with a fixed
					// blocking message.
					item.put("description", activity.getString(newAbos? R.string.new_NormalAboHasValidPrintAbo : R.string.NormalAboHasValidPrintAbo));
					item.put("messageBeforeBuyBlocking", activity.getString(newAbos? R.string.new_NormalAboHasValidPrintAboMessage : R.string.NormalAboHasValidPrintAboMessage));
					items.add(item);
				} else {
					HashMap<String, Object> item = new HashMap<String, Object>();
	
					item.put("group", pg);
					item.put("title", activity.getString(newAbos? R.string.new_PDF_Abo : R.string.PDF_Abo));
					item.put("intro", activity.getString(newAbos? R.string.new_PDF_Abo_intro : R.string.PDF_Abo_intro));

					putAboDescriptions(activity, pg, maxRemainingDays,
							maxRemainingDaysBundle, item, newAbos);
	
					items.add(item);
				}
			}

			if (maxRemainingDaysPrint < maxRemainingDays) {
				maxRemainingDaysPrint = maxRemainingDays;
			}
		}
		
		// The bundle row appears only when price rules exist; an owned print receipt blocks it
		// with a fixed message.
		if (!newAbos && bundleProd.size() > 0) {
			if (hasPrint) {
				HashMap<String, Object> item = new HashMap<String, Object>();

				item.put("bundleProducts", bundleProd);
				item.put("title",
						activity.getString(R.string.News_Abo_mit_PDF));
				item.put("intro", activity.getString(R.string.News_Abo_mit_PDF_intro));
				item.put("description", activity.getString(R.string.BundleAboHasValidPrintAbo));
				item.put("messageBeforeBuyBlocking", activity.getString(R.string.BundleAboHasValidPrintAboMessage));

				items.add(item);				
			} else {
				HashMap<String, Object> item = new HashMap<String, Object>();
	
				item.put("bundleProducts", bundleProd);
				item.put("title",
						activity.getString(R.string.News_Abo_mit_PDF));
				item.put("intro", activity.getString(R.string.News_Abo_mit_PDF_intro));
				
				putBundleDescriptions(activity, bundleProd, maxRemainingDaysPrint, maxRemainingDaysBundle, item);	
				
				items.add(item);
			}
		}

		Collections.sort(items, new ProductGroupComparator(this));

		LayoutInflater lif = LayoutInflater.from(getContext());

		for (HashMap<String, Object> item : items) {

			int layoutId = R.layout.single_type_abos;
			
			if (NewAbosConfig.isNewAbosEnabled())
				layoutId = R.layout.new_type_abos;
			
			android.view.View singleTypeContainer = lif.inflate(layoutId, contentLayout, false);
			singleTypeContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// The new layout uses AboButtonsPanel rows; both row kinds receive the item map and
			// this dialog as listener.
			AboTypeView row = newAbos? new AboButtonsPanel(activity, lif, item, singleTypeContainer, this) : new AboTypeView(activity, lif, item, singleTypeContainer, this);

			rows.add(row);
			// Inserting at childCount-1 keeps the footer as the last child; this needs the footer
			// to be added already.
			contentLayout.addView(singleTypeContainer, contentLayout.getChildCount()-1);

		}
	}

	/**
	 * True when any given record for the group is a Receipt; subscriptions do not count.
	 */
	private static boolean hasPrintAbo(ProductGroup pg,
			Vector<PurchaseRecord> pRecords) {
		for (PurchaseRecord pR : pRecords) {
			if (pR.getId() == pg.getId() && pR instanceof Receipt) {
				return true;
			}
		}
		return false;
	}

	@Override
	public android.view.View getView() {
		return rootView;
	}

	/**
	 * errorMsg takes precedence and is shown with an OK button that does nothing. Otherwise a
	 * notice asks for confirmation, and its OK starts the purchase through PurchaseClickListener.
	 * With neither, the purchase starts at once.
	 */
	@Override
	public void onAboSelected(
			Product subscriptionProduct,
			final com.obnomex.paylib.Product product, String errorMsg, String notice, String message) {
		if (errorMsg != null) {
			AlertDialog.Builder build = new AlertDialog.Builder(activity);
			build.setMessage(errorMsg);
			build.setPositiveButton(R.string.OK, new AboNoOpClickListener(this));
			AlertDialog d = build.create();
			if (activity != null && !activity.isFinishing())
				d.show();
		} else if (notice != null) {
			AlertDialog.Builder build = new AlertDialog.Builder(activity);
			build.setMessage(notice);
			build.setPositiveButton(R.string.OK, new PurchaseClickListener(
					this, subscriptionProduct, product, message));
			build.setNegativeButton(R.string.Cancel,
					new AboCancelClickListener(this));
			AlertDialog d = build.create();
			if (activity != null && !activity.isFinishing())
				d.show();
		} else {
			startPurchase(subscriptionProduct, product, message);
		}

	}

	/**
	 * A null product is ignored. Only the listed types start a purchase.
	 */
	void startPurchase(Product sProduct, com.obnomex.paylib.Product product, String msg) {

		if (sProduct == null)
			return;

		// Stored before the type check, so the message is kept even for types that start no
		// purchase.
		pendingMessage = msg;

		switch (sProduct.getType()) {

		case SINGLE_PURCHASE:
		case ABO_30:
		case ABO_60:
		case ABO_90:
		case ABO_180:
		case ABO_365:
		case ABO_XDAYS:

			showLoadingDialog();
			// A null result means no purchase flow started, so the progress dialog is closed at
			// once; otherwise it stays open until hideLoadingDialog is called.
			if (ABApp.getApp().purchaseProduct(activity, this, sProduct, (StoreProduct) product,
					sProduct) == null) {
				hideLoadingDialog();
			}

			break;

		default:
			break;

		}

	}

	/**
	 * Shows the stored message once as a non-cancelable alert, whose OK passes close on through
	 * ToggleClickListener. Without a message it goes straight to onAboFinished.
	 */
	void showPendingMessage(boolean close) {
		if (pendingMessage != null) {
			AlertDialog.Builder build = new AlertDialog.Builder(activity);
			build.setMessage(pendingMessage);
			build.setCancelable(false);
			build.setPositiveButton(R.string.OK, new ToggleClickListener(this,
					close));
			AlertDialog d = build.create();

			if (activity != null && !activity.isFinishing())
				d.show();

			pendingMessage = null;
		} else {
			onAboFinished(close);
		}
	}

	/**
	 * Handles the store's answer: tracks revenue and a purchase event, finds the matching
	 * catalogue product, registers its latest document and decides whether the screen should
	 * close.
	 */
	@Override
	public void onPurchaseResult(String productKey, com.obnomex.paylib.Product finishedProduct,
			final boolean result, final Object purchasedProduct) {

		boolean close = false;

		if (result && purchasedProduct != null) {

			if (purchasedProduct instanceof Product) {
				Product p = (Product) purchasedProduct;
				String priceStr = p.getStatusText();
				String productId = p.getProductId();
				AdjustRevenueTracker.trackRevenue(productId);
				// Empty or null values are replaced by "unknown" before the tracking event is
				// built.
				if (priceStr == null || priceStr.length() == 0) {
					priceStr = "unknown";
				}
				if (productId == null || productId.length() == 0) {
					productId = "unknown";
				}
				try {
					JSONObject data = new JSONObject();
					data.put("price", priceStr);
					data.put("productId", productId);
					data.put("service", "Google");
					D360Sdk.trackEventWithParameters("TrackPurchase", data);
				} catch (JSONException e) {
					// tracking is best effort
				}
			}

			// PdfProduct is a subtype of Product, so this branch must come before the plain
			// Product branch or bundle purchases would be handled as single products.
			if (purchasedProduct instanceof PdfProduct
					&& ABApp.getApp().getInitState() != null) {

				PdfProduct pp = (PdfProduct) purchasedProduct;

				Product sproduct = null;

				// Only the first print group is searched here.
				for (ProductGroup pg : ABApp.getApp().getInitState()
						.getProductGroups().getGroups()) {
					if (pg.getProperties().getType()
							.equalsIgnoreCase(AppConfig.AnalyticsConfig.PRINT_TYPE)) {
						for (Product pdfp : pg.getProducts()) {
							if (pdfp.getProductId().equalsIgnoreCase(
									pp.getProductId())) {
								sproduct = pdfp;
								break;
							}
						}
						break;
					}
				}

				// Falls back to searching every group when the first print group has no product
				// with that id.
				if (sproduct == null) {
					for (ProductGroup pg : ABApp.getApp().getInitState()
							.getProductGroups().getGroups()) {
						for (Product pdfp : pg.getProducts()) {
							if (pdfp.getProductId().equalsIgnoreCase(
									pp.getProductId())) {
								sproduct = pdfp;
								break;
							}
						}
						if (sproduct != null)
							break;
					}
				}

				// Without a matching product nothing is registered and close stays false.
				if (sproduct != null) {
					// Closes only when the bought bundle covers the publication this screen was
					// opened for.
					close = pp.hasPublication(mode);
					App.getInstance().purchase(
							new PurchaseOffer(sproduct, sproduct
									.getPublication().getLatestDocument(),
									finishedProduct), finishedProduct.getTitle(),
							false);
				}
			} else if (purchasedProduct instanceof Product) {
				Product sproduct = (Product) purchasedProduct;

				// Do finish if we bought the selected publication.
				close = sproduct.getPublication().getId() == mode || NewAbosConfig.isNewAbosEnabled();

				App.getInstance().purchase(
						new PurchaseOffer(sproduct, sproduct.getPublication()
								.getLatestDocument(), finishedProduct),
						finishedProduct.getTitle(), false);
			}
		}

		// The refresh is posted even for failed purchases, then with close false.
		if (activity != null)
			activity.runOnUiThread(new DeferredRefreshRunnable(this, result,
					close));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rebuildList();
	}

	/**
	 * Adds the footer first so rebuildList can insert rows above it.
	 */
	private void setUpContent() {
		contentLayout.addView(footerView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		rebuildList();
	}

	@Override
	public void onRevealed() {
		super.onRevealed();
		// Reports a page view each time the screen is revealed.
		AgofTracker.trackPage(AgofEventType.ViewAppeared, "Abo", true);
	}

	@Override
	public void hideLoadingDialog() {
		// Dismisses only a dialog that is showing; the field is cleared in either case.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared so the next showLoadingDialog builds a new dialog.
		progressDialog = null;
	}

	@Override
	public void showLoadingDialog() {
		if (progressDialog == null) {
			if (activity != null && !activity.isFinishing()) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(getContext().getString(
						R.string.abo_processing_message));
				progressDialog.setTitle(getContext().getString(
						R.string.abo_processing_title));

				progressDialog.setCancelable(false);
			}
		}

		if (progressDialog != null && !progressDialog.isShowing() && activity != null
				&& !activity.isFinishing())
			progressDialog.show();
	}
}
