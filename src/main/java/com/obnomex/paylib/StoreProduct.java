package com.obnomex.paylib;

/**
 * A product as the store knows it; its sku is the product id.
 */
public class StoreProduct extends Product {

    public StoreProduct(String sku, ProductType type, boolean mapped) {
        super(sku, type, mapped);
    }

    /** Sets the product id; the store id is derived from it again. */
    public void setSku(String sku) {
        productId = sku;
        storeId = null;
    }
}
