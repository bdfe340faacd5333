/*
 * Wraps one inflated subscription button for an AboTypeView. It keeps the catalogue product,
 * labels the button from its subscription period and status text, and on a tap hands the product,
 * the store product and messages from the view's data map to the view's callback. The store
 * product stays null, and the label shows placeholder text, until ProductStatusUpdater calls
 * setPurchase, setDisplayName and setButtonEnabled with queried store data.
 */
package de.fennolia.android;

import android.view.View;
import android.widget.Button;

import com.obnomex.p4p.subscription.Product;

import de.fennolia.android.model.NewAbosConfig;

class AboProductButton implements View.OnClickListener
{

    /**
     * Store-side product: null from construction until the product query matches this button, so
     * any callback made before that match receives null.
     */
    private com.obnomex.paylib.Product purchase;
    private Product product;
    private Button button;
    final AboTypeView aboType;

    public Product getProduct()
    {
        return product;
    }

    public void setPurchase(com.obnomex.paylib.Product product1)
    {
        purchase = product1;
    }

    /**
     * Stores s as the status text and relabels the button. Without new subscriptions, a paid
     * period shows the label plus the status. Otherwise the period picks a string resource: 180
     * days gives 180 / 30 = 6 months, 365 or more gives the year text, 30 to 89 gives the month
     * text, and under 30 gives the plain label.
     */
    public void setDisplayName(String s)
    {
        product.setStatusText(s);
        if (!NewAbosConfig.isNewAbosEnabled()) {
			if (this.product.getSubscriptionPeriod() > 0) {
				button.setText(this.product.getLabel() + " " + this.product.getStatusText());
			} else {
				button.setText(this.product.getLabel());
			}
        } else {
        	// Shown in place of the price while the status text is null or empty.
        	String priceOrStatus = "---";
        	
        	if (this.product.getStatusText() != null && this.product.getStatusText().length() > 0) {
        		priceOrStatus = this.product.getStatusText();
        	}

        	if (this.product.getSubscriptionPeriod() >= 365) {
        		this.button.setText(this.button.getContext().getString(R.string.new_product_abo_year, priceOrStatus));
        	} else if (this.product.getSubscriptionPeriod() >= 90) {
        		int months = this.product.getSubscriptionPeriod() / 30;
        		this.button.setText(this.button.getContext().getString(R.string.new_product_abo_xmonths, months, priceOrStatus));
        	} else if (this.product.getSubscriptionPeriod() >= 30) {
        		this.button.setText(this.button.getContext().getString(R.string.new_product_abo_month, priceOrStatus));
        	} else {
				this.button.setText(this.product.getLabel());
        	}
        }
    }

    public void setButtonEnabled(boolean flag)
    {
        button.setEnabled(flag);
    }

    @Override
    public void onClick(View v)
    {
        // Taps do nothing when the view was built without a listener.
        if (aboType.callback != null)
        {
            String s = (String)aboType.data.get("messageBeforeBuyBlocking");
            String s1 = (String)aboType.data.get("messageBeforeBuy");
            String s2 = (String)aboType.data.get("messageAfterBuy");
            // A zero subscription period is treated as a trial and gets the trial after-buy
            // message.
            if (product.getSubscriptionPeriod() == 0)
            {
                s2 = (String)aboType.data.get("messageAfterBuyTrial");
            } else
            {
                s2 = (String)aboType.data.get("messageAfterBuy");
            }
            aboType.callback.onAboSelected(product, purchase, s, s1, s2);
        }
    }

    /**
     * Applies the same labelling rules as setDisplayName, using whatever status text the product
     * already carries.
     */
    public AboProductButton(AboTypeView abotypeview, View view, Product product1)
    {
        aboType = abotypeview;
        purchase = null;
        product = product1;
        button = (Button)view.findViewById(R.id.SingleAboButton);
        button.setOnClickListener(this);
        
        if (!NewAbosConfig.isNewAbosEnabled()) {
			if (this.product.getSubscriptionPeriod() > 0) {
				button.setText(this.product.getLabel() + " " + this.product.getStatusText());
			} else {
				button.setText(this.product.getLabel());
			}
        } else {
        	String priceOrStatus = "---";
        	
        	if (this.product.getStatusText() != null && this.product.getStatusText().length() > 0) {
        		priceOrStatus = this.product.getStatusText();
        	}

        	if (this.product.getSubscriptionPeriod() >= 365) {
        		this.button.setText(this.button.getContext().getString(R.string.new_product_abo_year, priceOrStatus));
        	} else if (this.product.getSubscriptionPeriod() >= 90) {
        		int months = this.product.getSubscriptionPeriod() / 30;
        		this.button.setText(this.button.getContext().getString(R.string.new_product_abo_xmonths, months, priceOrStatus));
        	} else if (this.product.getSubscriptionPeriod() >= 30) {
        		this.button.setText(this.button.getContext().getString(R.string.new_product_abo_month, priceOrStatus));
        	} else {
				this.button.setText(this.product.getLabel());
        	}
        }
    }
}
