/*
 * A time-limited purchase record with a start date, an optional expiry and a derived day count. It
 * is built from server values or read back from the binary layout that writeTo produces, and
 * applyUpdate replaces its dates from newer state. isActiveAt decides whether a given moment lies
 * within the purchase window.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AboInfo;
import com.obnomex.p4p.UserSession;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class Subscription extends PurchaseRecord {

    int quantity;
    Date expiry;
    int durationDays;

    public Subscription(int id,String productId,int pageCount,Date dateIssued, Date dateExpired,String transactionId, String gpToken, String originalProductId, String priceAmount, String priceCurrency) {
        this.id = id;
        this.productId = productId;
        this.quantity =pageCount;
        this.purchaseDate = dateIssued;
        this.expiry = dateExpired;
        this.transactionId = transactionId == null ? "" : transactionId;
        // With no expiry yet, the duration runs to the server's current date instead.
        this.durationDays = SubscriptionCache.daysBetween(purchaseDate, expiry == null ? UserSession.getInstance().getServerDate() : expiry);
        this.gpToken = gpToken;
        this.originalProductId = originalProductId;
        this.priceAmount = priceAmount;
        this.priceCurrency = priceCurrency;
    }

    public Subscription(DataInput din) throws IOException {
        id = din.readInt();
        quantity = din.readInt();
        purchaseDate = new Date(din.readLong());
        expiry = new Date(din.readLong());
        productId = din.readUTF();
        String s = din.readUTF();
        parseTransactionData(s);
        consumed = din.readBoolean();
        // Recomputed from the stored dates rather than read from the stream.
        durationDays = SubscriptionCache.daysBetween(purchaseDate, expiry);
    }

    public Date getExpiry() {
        return expiry;
    }

    /**
     * Update the purchase using new ABO state
     */
    public void applyUpdate(AboInfo newInfo) {
        // A missing start date becomes the epoch, so purchaseDate is non-null after an update.
        // durationDays is taken from pageCount, and expiry may become null.
        if (newInfo.startDate == null) this.purchaseDate = new Date(0);
        else this.purchaseDate = newInfo.startDate;
        this.durationDays = newInfo.pageCount;
        this.expiry = newInfo.endDate;
        consumed = true;

        if (!newInfo.isSubscription()) {
            App.getInstance().getAccessCache().purchases.remove(this);
        }

    }

    @Override
    public void writeTo(DataOutput dout) throws IOException {
        dout.writeInt(id);
        dout.writeInt(quantity);
        dout.writeLong(purchaseDate.getTime());
        dout.writeLong(expiry.getTime());
        dout.writeUTF(productId);
        String s = toJsonString();
        dout.writeUTF(s);
        dout.writeBoolean(consumed);
    }
    public boolean isActiveAt(Date date) {
        if (purchaseDate == null) return false;
        if (expiry == null && purchaseDate != null) {
            return !date.before(purchaseDate);
        }
        // The window is half-open: active from purchaseDate inclusive up to expiry exclusive. With
        // purchase on day 1 and expiry on day 31, a date on day 31 is inactive. Without an expiry,
        // any date from purchaseDate on is active.
        return !date.before(purchaseDate) && date.before(expiry);
    }
    public int getQuantity() {
        return quantity;
    }
}
