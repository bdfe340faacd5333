/*
 * Runs on the UI thread with the queried store products. For each store product, it updates every
 * AboTypeView button whose catalogue product id equals that store id, setting its purchase object,
 * price label and enabled state.
 */
package de.fennolia.android;

import com.obnomex.paylib.Product;

import java.util.Iterator;
import java.util.List;

class ProductStatusUpdater implements Runnable
{

    final PaymentCallback callback;
    final List payments;

    ProductStatusUpdater(PaymentCallback paymentcallback, List list)
    {
        callback = paymentcallback;
        payments = list;
    }

    @Override
    public void run()
    {
        Iterator iterator = payments.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            Product product = (Product)iterator.next();
            Iterator iterator1 = callback.aboType.buttons.iterator();
            while (iterator1.hasNext()) 
            {
                AboProductButton aboproductbutton = (AboProductButton)iterator1.next();
                // A store id matching several buttons updates all of them. Buttons without a match
                // stay disabled with their placeholder label, and an empty list changes nothing.
                if (product.getStoreId().equals(aboproductbutton.getProduct().getProductId()))
                {
                    aboproductbutton.setPurchase(product);
                    aboproductbutton.setDisplayName(product.getRawPrice());
                    aboproductbutton.setButtonEnabled(true);
                }
            }
        } while (true);
    }
}
