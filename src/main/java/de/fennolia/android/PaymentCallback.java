/*
 * Receives the queried store products and posts ProductStatusUpdater to the activity's UI thread,
 * because that updater changes button views.
 */
package de.fennolia.android;

import com.obnomex.paylib.Product;
import com.obnomex.paylib.ProductsCallback;

import java.util.List;

class PaymentCallback implements ProductsCallback
{

    final AboTypeView aboType;

    PaymentCallback(AboTypeView abotypeview)
    {
        aboType = abotypeview;
    }

    @Override
    public void onProductsQueried(List<Product> list)
    {
        aboType.activity.runOnUiThread(new ProductStatusUpdater(this, list));
    }
}
