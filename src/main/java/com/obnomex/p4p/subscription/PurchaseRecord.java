/*
 * Base state for stored purchases: record id, purchase date, product id, transaction details and a
 * consumed flag. Transaction details travel as one string. toJsonString packs them into a JSON
 * object and parseTransactionData unpacks them, so subclasses write and read that single string in
 * their binary layouts.
 */
package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public abstract class PurchaseRecord {

    protected int id;
    protected Date purchaseDate;
    protected String productId;
    protected String transactionId;
    protected boolean consumed = false;
    protected String gpToken, originalProductId, priceAmount, priceCurrency;

    protected abstract void writeTo(DataOutput dout) throws IOException;

    /**
     * A string that is not a JSON object is taken whole as the transaction id, and the other
     * fields keep their values. In JSON form, a missing transactionId gives an empty string and
     * any other missing key gives null.
     */
    protected void parseTransactionData(String transactionData) {
        try {
            JSONObject o = new JSONObject(transactionData);
            transactionId = o.optString("transactionId","");
            gpToken = o.optString("gpToken",null);
            originalProductId = o.optString("originalStoreProductId",null);
            priceAmount = o.optString("priceAmount",null);
            priceCurrency = o.optString("priceCurrency",null);
        }
        catch (Exception ex) {
            transactionId = transactionData;
        }
    }
    public String getProductId() {
        return productId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isConfirmed() {
        return consumed;
    }

    public void confirm() {
        consumed = true;
    }

    public int getId() {
        return id;
    }
    public Date getPurchaseDate() { return purchaseDate; }

    public String getGpToken() {
        return gpToken;
    }

    public String getOriginalProductId() {
        return originalProductId;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    protected String toJsonString() {
        try {
            JSONObject o = new JSONObject();
            o.put("transactionId",transactionId);
            // org.json drops a key put with a null value, so null fields come back as null through
            // parseTransactionData's optString defaults.
            o.put("gpToken",gpToken);
            o.put("originalStoreProductId",originalProductId);
            o.put("priceAmount",priceAmount);
            o.put("priceCurrency",priceCurrency);
            return o.toString();
        }
        catch (Exception ex) {}
        return transactionId;
    }

    /** The id of a purchase record is its group id. */
    public int getGroupId() {
        return id;
    }
}
