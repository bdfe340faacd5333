/*
 * A one-off purchase record with a quantity, persisted in a binary layout by writeTo and read back
 * by the DataInput constructor in the same field order.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AboInfo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class SinglePurchase extends PurchaseRecord {

    int quantity;

    SinglePurchase(int recordId, int pageCount, Date dateIssued, String productId, String transactionId, String gpToken, String originalProductId, String priceAmount, String priceCurrency) {
        this.id = recordId;
        this.quantity = pageCount;
        this.purchaseDate = dateIssued;
        this.productId = productId;
        // A null transaction id is stored as empty, matching the JSON default used when reading.
        this.transactionId = transactionId == null ? "" : transactionId;
        this.gpToken = gpToken;
        this.originalProductId = originalProductId;
        this.priceAmount = priceAmount;
        this.priceCurrency = priceCurrency;
    }

    /**
     * Reads the layout written by writeTo: id, quantity, date, product id, transaction JSON, then
     * the consumed flag.
     */
    SinglePurchase(DataInput din) throws IOException {
        id = din.readInt();
        quantity = din.readInt();
        purchaseDate = new Date(din.readLong());
        productId = din.readUTF();
        String s = din.readUTF();
        parseTransactionData(s);
        consumed = din.readBoolean();
    }
    public int getQuantity() {
        return quantity;
    }
    public void applyUpdate(AboInfo newInfo) {
        // Takes the start date from the new state and marks the record consumed. When that state
        // is not a subscription, the access cache entry keyed by maxItems is removed.
        this.purchaseDate = newInfo.startDate;
        consumed = true;
        if (!newInfo.isSubscription()) {
            App.getInstance().getAccessCache().entriesById.remove(Integer.valueOf(newInfo.maxItems));
        }
    }
    @Override
    protected void writeTo(DataOutput dout) throws IOException {
        dout.writeInt(id);
        dout.writeInt(quantity);
        // purchaseDate must be non-null here, since its time is written directly.
        dout.writeLong(purchaseDate.getTime());
        dout.writeUTF(productId);
        String s = toJsonString();
        dout.writeUTF(s);
        dout.writeBoolean(consumed);
    }

}
