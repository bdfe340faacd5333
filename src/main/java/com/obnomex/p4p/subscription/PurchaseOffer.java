/*
 * Pairs a product and a document with either a store payment product or a fixed title and
 * description; each getter prefers the payment's values when one is set.
 */
package com.obnomex.p4p.subscription;

public class PurchaseOffer {

    public Product product;
    public Issue document;
    public com.obnomex.paylib.Product payment;
    private String title, description;

    public PurchaseOffer(Product p, Issue d, com.obnomex.paylib.Product si) {
        product = p;
        document = d;
        payment = si;
    }
    public PurchaseOffer(Product p, Issue d, String title, String description) {
        product = p;
        document = d;
        payment = null;
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return payment != null ? payment.getSubtitle() : title;
    }
    public String getDescription() {
        return payment != null ? payment.getDescription() : description;
    }
    public String getPrice() {
        // Without a payment, price and currency are null. With one, the double is formatted by
        // Double.toString, so 2.0 becomes the text 2.0.
        return payment != null ? Double.toString(payment.getPrice()) : null;
    }
    public String getCurrency() {
        return payment != null ? payment.getCurrency() : null;
    }
    @Override
    public String toString() {
        return super.toString();
    }
}
