/*
 * Orders products by subscription period ascending, not by price; AboTypeView uses this to order
 * its buttons, e.g. 30-day before 365-day. Equal periods compare as 0 and keep their order under
 * the stable Collections.sort.
 */
package de.fennolia.android;

import com.obnomex.p4p.subscription.Product;

import java.util.Comparator;

class ProductPriceComparator implements Comparator<Product>
{

    final AboTypeView aboType;

    ProductPriceComparator(AboTypeView abotypeview)
    {
        aboType = abotypeview;
    }

    public int compareByPrice(Product product1, Product product2)
    {
        int i;
        if (product1.getSubscriptionPeriod() > product2.getSubscriptionPeriod())
        {
            i = 1;
        } else
        if (product1.getSubscriptionPeriod() < product2.getSubscriptionPeriod())
        {
            i = -1;
        } else
        {
            i = 0;
        }
        return i;
    }

    @Override
    public int compare(Product product, Product product1)
    {
        return compareByPrice(product, product1);
    }
}
