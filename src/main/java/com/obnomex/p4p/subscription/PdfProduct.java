/*
 * A product tied to several publication groups instead of one. fromJson reads its id, period and
 * availability, then resolves each number in pdfPlaces through the catalog. hasPublication answers
 * whether a given group id is among the resolved groups.
 */
package com.obnomex.p4p.subscription;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfProduct extends Product {

    /**
     * The parent is given no group and sets availability to 1; the value from JSON then replaces
     * it.
     */
    private PdfProduct(String productId, int subsPeriod, int available) {
        super(null, productId, subsPeriod);
        this.available = available;
    }

    private Vector<ProductGroup> publications;

    public static PdfProduct fromJson(JSONObject jobj, ProductCatalog catalogue) throws JSONException {

        PdfProduct product = new PdfProduct(jobj.getString("productId"), jobj.getInt("subscriptionPeriod"), jobj.getInt("available"));
        product.publications = new Vector<>();
        JSONArray arrPlaces = jobj.getJSONArray("pdfPlaces");
        for(int i = 0 ; i < arrPlaces.length() ; i++) {
            int publicationId = arrPlaces.getInt(i);
            // Ids the catalog does not know yield null and are skipped silently, while repeated
            // ids are added twice.
            ProductGroup publ = catalogue.getGroupById(publicationId);
            if(publ != null) {
                product.publications.add(publ);
            }
        }
        return product;
    }


    public boolean hasPublication(int id) {
        if(publications != null && publications.size() > 0) {
            Iterator<ProductGroup> iter = publications.iterator();
            while(iter.hasNext()) {
                if(iter.next().getId() == id)
                    return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
