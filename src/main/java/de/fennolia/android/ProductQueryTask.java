/*
 * Background task that waits half a second, ignoring any interruption. It then asks the payment
 * library for the store data of the given catalogue products in the session's locale, delivering
 * the result to the view's paymentListener.
 */
package de.fennolia.android;

import com.obnomex.p4p.UserSession;
import com.obnomex.p4p.subscription.Product;
import com.obnomex.paylib.PaymentLib;

import java.util.Vector;

class ProductQueryTask implements Runnable
{

    final AboTypeView aboType;
    final Vector products;

    ProductQueryTask(AboTypeView abotypeview, Vector vector)
    {
        aboType = abotypeview;
        products = vector;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(500L);
        }
        catch (Exception exception) { }
        PaymentLib.getInstance().queryProducts(aboType.paymentListener, Product.productIds(products), UserSession.getInstance().getLocaleCode());
    }
}
