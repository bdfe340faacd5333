/*
 * Builds one subscription-type section from a data map. It fills title, intro and description,
 * adds one AboProductButton per available non-trial product sorted by subscription period, then
 * fetches store prices on a background thread. Results return through paymentListener, which posts
 * ProductStatusUpdater to the UI thread to fill labels and enable buttons. Button taps go to
 * callback, which may be null.
 */
package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnomex.p4p.subscription.Product;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.p4p.subscription.SubscriptionType;
import com.obnomex.paylib.ProductsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AboTypeView
{	
	protected BaseActivity activity;
	protected View view;
	protected TextView titleView, introView, descriptionView;
	protected LinearLayout buttonsLayout;
	protected List<AboProductButton> buttons; 
	protected HashMap<String, Object> data;
	protected AboPurchaseListener callback;
	/**
	 * Shared with ProductQueryTask, which passes it to the payment library as the receiver of the
	 * queried products.
	 */
	protected ProductsCallback paymentListener = new PaymentCallback(
           this);
    
	public AboTypeView(BaseActivity activity,
			LayoutInflater inflater, HashMap<String, Object> data, View rootView,
			AboPurchaseListener listener)
	{
		this.activity = activity;
		this.view = rootView;
		this.data = data;
		this.callback = listener;
		
		this.titleView = (TextView)view.findViewById(R.id.AboType_TitleTextView);
		this.introView = (TextView)view.findViewById(R.id.AboType_IntroTextView);
		this.descriptionView = (TextView)view.findViewById(R.id.AboType_DescriptionTextView);
		this.buttonsLayout = (LinearLayout)view.findViewById(R.id.AboType_ButtonsLayout);
		
		this.titleView.setText((String)this.data.get("title"));
		this.introView.setText((String)this.data.get("intro"));
		this.descriptionView.setText((String)this.data.get("description"));
		
		this.buttonsLayout.removeAllViews();
		this.buttons = new ArrayList<AboProductButton>();
		
		// A product group takes precedence; bundleProducts is read only when no group key exists,
		// and with neither key the section has no buttons.
		if (this.data.containsKey("group")) {
			addProductButtons(
                  ((ProductGroup) this.data.get("group")).getProducts(), inflater);
        } else if (this.data.containsKey("bundleProducts")) {
              addProductButtons((Vector<Product>) this.data.get("bundleProducts"), inflater);
        }
		
		// Must run after the buttons exist, since it walks the buttons list to decide which
		// products to query.
		this.loadPaymentStatus();
	}
	
	private void loadPaymentStatus() {
		Vector<Product> rqProds = new Vector<Product>();

		for (AboProductButton b : this.buttons) {
			Product p = b.getProduct();
			
			// Trial products are enabled at once; paid types stay disabled until their store price
			// arrives, and any other type is neither changed nor queried.
			switch (p.getType()) {
			case PROBE_ABO:
				b.setButtonEnabled(true);
				break;
			case SINGLE_PURCHASE:
			case ABO_30:
			case ABO_60:
			case ABO_90:
			case ABO_180:
			case ABO_365:
			case ABO_XDAYS:
				b.setButtonEnabled(false);
				rqProds.add(p);
				break;
			}
		}

		Runnable task = new ProductQueryTask(this, rqProds);

		// The query runs off the UI thread, so the constructor returns before any prices are
		// known.
		new Thread(task).start();
	}
	
	public View getView()
	{
		return this.view;
	}
	
	protected void addProductButtons(Vector<? extends Product> products, LayoutInflater inflater)
	 {
	 	// Sorts the passed vector in place, so the collection inside the data map is reordered
	 	// too.
	 	java.util.Collections.sort(products, new ProductPriceComparator(this));
           
	 	for (Product product : products)
	 	{
	 		if (product.isAvailable() && product.getType() != SubscriptionType.PROBE_ABO)
	 		{
	 			View buttonView = inflater.inflate(R.layout.single_abo_button, buttonsLayout, false);
	 			buttonView.setLayoutParams(new LinearLayout.LayoutParams(
						   ViewGroup.LayoutParams.FILL_PARENT, 
	  						    ViewGroup.LayoutParams.WRAP_CONTENT));
	 			AboProductButton prodButton = new AboProductButton(
						   this, buttonView, product);
	 			this.buttons.add(prodButton);
	 			this.buttonsLayout.addView(buttonView);
	 		}
	 	}
    }	
}
