package com.obnomex.paylib.billing;

import android.app.Activity;
import android.content.Context;

import com.obnomex.paylib.ItemLoadListener;
import com.obnomex.paylib.PaymentLib;
import com.obnomex.paylib.Product;
import com.obnomex.paylib.ProductsCallback;
import com.obnomex.paylib.PurchaseCallback;

import java.util.List;

/**
 * Stand-in for the store billing client: no store is reachable, so it answers unpaid. No product
 * is owned or offered, no purchase completes, and the account id is the base class's at once.
 */
public class BillingPaymentLib extends PaymentLib {

    protected final String licenseKey;
    protected final boolean demo;

    public BillingPaymentLib(Context context, String licenseKey, boolean demo) {
        super(context);
        this.licenseKey = licenseKey;
        this.demo = demo;
    }

    /** No purchase flow starts; null tells the caller nothing is pending. */
    @Override
    public String startPurchase(Activity activity, PurchaseCallback callback, Product item, Object meta) {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void loadItems(ItemLoadListener info, List<String> items, String currencyHint) {
    }

    /** No product details are available, so the callback is never called. */
    @Override
    public boolean queryProducts(ProductsCallback callback, List<String> productIds, String localeCode) {
        return false;
    }
}
