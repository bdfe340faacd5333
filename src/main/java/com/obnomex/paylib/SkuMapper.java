/*
 * Converts between app-side SKUs and store ids; Product uses it in both directions.
 */
package com.obnomex.paylib;

public interface SkuMapper {

    String toSku(String storeId);

    String toStoreId(String sku);


}
