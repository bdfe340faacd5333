/*
 * Parses JSON array text into a list of link records, one per element, and keeps the source text
 * so getJson can hand it back unchanged.
 */
package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class IssueLinkList implements Writable {

    private String json;
    private Vector<IssueLink> links;

    @Override
    public void write(DataOutput out) {
    }

    // a null json gives an empty list
    public static IssueLinkList fromJson(String json) throws JSONException {

        IssueLinkList list = new IssueLinkList();

        JSONArray array;
        if (json == null) {
            array = new JSONArray();
        } else {
            array = new JSONArray(json);
        }
        // The caller's text is kept verbatim; for null, the empty array's text, "[]", is stored
        // instead.
        list.json = json == null ? array.toString() : json;
        list.links = new Vector<IssueLink>();

        for(int i = 0 ; i < array.length() ; i++) {
            // An element that is not a JSON object makes getJSONObject throw, which aborts the
            // whole parse.
            IssueLink l = IssueLink.fromJson(array.getJSONObject(i));
            list.links.add(l);
        }
        return list;
    }

    String getJson() {
        return json;
    }

}
