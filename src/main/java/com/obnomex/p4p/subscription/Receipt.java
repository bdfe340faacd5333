/*
 * A cached purchase receipt whose stored id combines the product id, sap id and numeric id through
 * ServerApi. It can be built directly or read back from a stream written by writeTo. It checks
 * time against its purchase date to decide whether it is active and whether the cache is stale.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.ServerApi;
import com.obnomex.p4p.UserSession;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class Receipt extends PurchaseRecord {
    int typeId;
    String sapId;
    String productId2;

    Receipt(int id, int typeId, String productId, String sapId, Date date) {
        this.id = id;
        this.typeId = typeId;
        // This composite id serves as both productId and transactionId; the plain product id is
        // kept in productId2.
        this.productId = ServerApi.buildReceiptId(productId, sapId, id);
        this.purchaseDate = date;
        this.transactionId = this.productId;
        this.productId2 = productId;
        this.sapId = sapId;
    }

    /**
     * Fields are read in exactly the order writeTo writes them. sapId and productId2 are not
     * stored, so they are recovered by parsing the composite id, and both stay null if parsing
     * returns null.
     */
    Receipt(DataInput in) throws IOException {
        id = in.readInt();
        typeId = in.readInt();
        productId = in.readUTF();
        purchaseDate = new Date(in.readLong());
        consumed = in.readBoolean();
        transactionId = productId;
        String[] ids = ServerApi.parsePrintAboId(productId);
        if(ids != null) {
            productId2 = ids[0];
            sapId = ids[1];
        }
    }

    public String getSapId() {
        return sapId;
    }

    @Override
    protected void writeTo(DataOutput out) throws IOException {
        out.writeInt(id);
        out.writeInt(typeId);
        out.writeUTF(productId);
        out.writeLong(purchaseDate.getTime());
        out.writeBoolean(consumed);
    }

    /**
     * True only strictly after the purchase date and less than expiryMillis milliseconds
     * after it.
     */
    public boolean isActiveAt(Date date) {
        // For example, with expiryMillis of 1000, a date 1 ms or 999 ms after purchase counts as
        // active, while the purchase instant itself and 1000 ms after it do not.
        long diff = date.getTime() - purchaseDate.getTime();
        return diff > 0 && diff < AppConfig.instance.expiryMillis;
    }

    public String getProductId2() {
        return productId2;
    }

    public void setDate(Date date) {
        purchaseDate = date;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Stale when the server date is before the purchase date, or more than cacheDurationMillis
     * milliseconds after it.
     */
    public boolean needsCheck() {
        long diff = UserSession.getInstance().getServerDate().getTime() - purchaseDate.getTime();
        return diff < 0 || diff > AppConfig.instance.cacheDurationMillis;
    }
}
