package com.obnomex.paylib;

import java.util.List;

/**
 * Receives the store's answer to PaymentLib.queryProducts.
 */
public interface ProductsCallback {
    void onProductsQueried(List<Product> products);
}
