/*
 * Receives a tapped subscription button's catalogue product, its store product, and the blocking,
 * before-buy and after-buy messages.
 */
package de.fennolia.android;

import com.obnomex.p4p.subscription.Product;

public interface AboPurchaseListener {
    void onAboSelected(Product product, com.obnomex.paylib.Product purchase, String messageBeforeBuyBlocking,
            String messageBeforeBuy, String messageAfterBuy);
}
