/*
 * No-op payment backend installed by PaymentLib.installNullImpl. Purchases return null, product
 * queries return false, and refresh and item loading do nothing. Entitlement and config handling
 * come from PaymentLib.
 */
package com.obnomex.paylib;

import android.app.Activity;
import android.content.Context;

import java.util.List;

class StubPaymentLib extends PaymentLib {

    protected StubPaymentLib(Context context) {
        super(context);
    }

    @Override
    public String startPurchase(Activity activity, PurchaseCallback callback, Product item, Object meta) {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void loadItems(ItemLoadListener info, List<String> items, final String currencyHint) {

    }


    @Override
    public boolean queryProducts(ProductsCallback callback, List<String> productIds, String localeCode) {
        return false;
    }

}
