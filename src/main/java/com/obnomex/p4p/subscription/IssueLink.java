/*
 * Builds one link record from a JSON object by copying seven keys into protected fields. Only
 * positionId is required, so a missing one throws JSONException; absent optional keys become -1
 * for numbers or null for text.
 */
package com.obnomex.p4p.subscription;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueLink {

    public static IssueLink fromJson(JSONObject obj) throws JSONException {

        IssueLink link = new IssueLink();

        link.positionId = obj.getInt("positionId");
        link.issuePositionId = obj.optInt("issuePositionId", -1);
        link.image = obj.optString("image", null);
        link.modified = obj.optString("modified", null);
        link.linkText = obj.optString("linkText", null);
        link.pdfPlace = obj.optInt("pdfPlace", -1);
        link.url = obj.optString("url", null);
        return link;

    }

    protected int positionId;
    protected int issuePositionId;
    protected String image;
    protected String modified;
    protected String linkText;
    protected int pdfPlace;
    protected String url;

}
