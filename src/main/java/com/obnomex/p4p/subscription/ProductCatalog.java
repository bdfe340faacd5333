/*
 * Builds the catalog of product groups from a JSON array, indexes them by id, and later collects
 * documents by id and by release date. fromJson creates every collection before parsing, since the
 * partly built catalog is handed to the group parser. groupsById covers top-level groups and
 * subgroups, allGroupsById only top-level ones, and eolGroupsById both levels when isEol holds.
 * write serializes only the top-level list; each group writes its own subgroups.
 */
package com.obnomex.p4p.subscription;

import android.util.SparseArray;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCatalog implements Writable {

    private Vector<ProductGroup> products;
    private SparseArray<ProductGroup> groupsById, allGroupsById;
    private SparseArray<ProductGroup> eolGroupsById;
    private SparseArray<Issue> documentsById;
    private HashMap<Date, List<Issue>> documentsByDate;
    private List<Issue> documentList;
    private String language = "de";

    public static ProductCatalog fromJson(String jsonString,String language) throws JSONException {

        ProductCatalog result = new ProductCatalog();
        JSONArray groups = new JSONArray(jsonString);

        result.products = new Vector<ProductGroup>();
        result.groupsById = new SparseArray<ProductGroup>();
        result.allGroupsById = new SparseArray<ProductGroup>();
        result.eolGroupsById = new SparseArray<ProductGroup>();
        result.documentsById = new SparseArray<Issue>();
        result.documentsByDate = new HashMap<Date, List<Issue>>();
        result.documentList = new ArrayList<Issue>();
        result.language = language;

        for (int i = 0; i < groups.length(); i++) {
            JSONObject o = groups.getJSONObject(i);
            ProductGroup g = ProductGroup.parseGroup(o, result);
            result.products.add(g);
            // Ids are SparseArray keys, so a later group or subgroup with the same id replaces the
            // earlier entry.
            result.groupsById.put(g.getId(), g);
            result.allGroupsById.put(g.getId(),g);
            if(g.isEol()){
                result.eolGroupsById.put(g.getId(), g);
            }

            Vector<ProductGroup> subgroups = g.getSubgroups();
            if (subgroups != null) {
                for (ProductGroup sg : subgroups) {
                    result.groupsById.put(sg.getId(), sg);
                    if(sg.isEol()){
                        result.eolGroupsById.put(sg.getId(), sg);
                    }
                }
            }
        }
        return result;
    }

    public ProductGroup getGroupById(int id) {
        return groupsById.get(id);
    }
    /**
     * Searches top-level groups in list order and returns the first product whose id matches
     * ignoring case, or null.
     */
    public Product findProduct(String name) {
        for (ProductGroup pg : products) {
            Product p = pg.getProductByName(name);
            if (p != null) return p;
        }
        return null;
    }
    public Vector<ProductGroup> getGroups() {
        return products;
    }

    public void addDocument(Issue d) {
        documentsById.put(d.getId(),d);
        documentList.add(d);
        // Documents are bucketed by exact release Date, so two documents share a list only when
        // their timestamps match to the millisecond.
        List<Issue> list = documentsByDate.get(d.getReleaseDate());
        if (list == null) {
            list = new ArrayList<Issue>();
            documentsByDate.put(d.getReleaseDate(),list);
        }
        list.add(d);
    }
    @Override
    public void write(DataOutput dout) throws IOException {
        // Writes a leading constant 1, then the language, the group count, and each top-level
        // group in list order.
        dout.writeInt(1);
        dout.writeUTF(language);
        int t = products.size();
        dout.writeInt(t);
        for (int i = 0;i < t;i++) {
            ProductGroup g = products.get(i);
            g.write(dout);
        }
    }

    public ProductGroup getEolGroupById(int productGroupId) {
        return eolGroupsById.get(productGroupId);
    }

    public Issue getDocumentById(int id) {
        return documentsById.get(id);
    }
}
