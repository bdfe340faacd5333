/*
 * Describes one store item: its type, ids, order and receipt data, and price details. It starts
 * with either an app product id or a store id. getProductId and getStoreId fill in the other
 * lazily through the static SkuMapper set by PaymentLib.install and cache the result; without a
 * mapper, each returns the id it already has. updatePrice parses a store price string into amount
 * and currency, falling back to a caller-supplied label and a micros value.
 */
package com.obnomex.paylib;

import com.obnomex.util.CurrencyAmount;
import com.obnomex.util.CurrencyUtils;

public class Product {
    protected ProductType type;
    protected String productId;
    protected String storeId;
    protected String orderId;
    protected String receipt;
    protected boolean owned = false;
    protected double price;
    /**
     * Holds "--" until updatePrice first runs.
     */
    protected String rawPrice = "--";
    protected String currency;
    protected String title;
    protected String subtitle;
    protected String description;
    protected String formattedPrice;
    /**
     * Set by PaymentLib.install and shared by every product.
     */
    static SkuMapper mapper = null;

    public Product(String skuOrProductIdIfNoMapperSet, ProductType type, boolean mapped) {
        // mapped true means the argument is the app-side product id; false means it is the store
        // id.
        if (mapped) {
            this.productId = skuOrProductIdIfNoMapperSet;
        } else {
            this.storeId = skuOrProductIdIfNoMapperSet;
        }
        this.type = type;
    }

    public String getStoreId() {
        if (storeId == null) {
            if (mapper != null) {
                // The mapped id is cached, so a mapper installed later does not change an id
                // already resolved. Without a mapper nothing is cached.
                storeId = mapper.toStoreId(productId);
            } else {
                return productId;
            }
        }
        return storeId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void updatePrice(final String price, final String titleWithCurrency, final String microsHintWithoutCurrency) {
        rawPrice = price;
        CurrencyAmount amount = CurrencyUtils.parseCurrency(rawPrice);
        if (amount != null) {
            this.price = amount.amount;
            currency = amount.symbol;
            formattedPrice = amount.code;
        }
        // Falls back when parsing fails or yields the code "---". The label then fills both
        // currency and formattedPrice, and the hint is read as micros, so "4990000" gives 4.99. An
        // unparsable hint sets the price to 0.
        if (amount == null || formattedPrice.equals("---")) {
            currency = formattedPrice = titleWithCurrency;
            try {
                this.price = Double.parseDouble(microsHintWithoutCurrency) / 1000000;
            } catch (Throwable ex) {
                this.price = 0;
            }

        }

    }

    /**
     * Only switches between ENTITLED and CONSUMABLE; other types are left unchanged.
     */
    public void setConsumable(final boolean consumable) {
        if (consumable) {
            if (type == ProductType.ENTITLED) {
                type = ProductType.CONSUMABLE;
            }

        } else {
            if (type == ProductType.CONSUMABLE) {
                type = ProductType.ENTITLED;
            }
        }
    }

    public String getProductId() {
        if (productId == null) {
            if (mapper != null) {
                // Same lazy caching as getStoreId, mapping in the other direction.
                productId = mapper.toSku(storeId);

            } else {
                return storeId;
            }
        }
        return productId;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getRawPrice() {
        return rawPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ProductType getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
