package de.d360.android.sdk.v2.sdk.requestModel;

import org.json.JSONObject;

/**
 * Event Model for storing the URL, the HTTP method and the payload of the future event
 */

public class EventModel {


    /**
     * All fields are null until set; EventsPack reads only the payload.
     */
    protected String method;


    protected JSONObject payload;


    protected String url;


    public String getMethod() {
        return method;
    }



    public JSONObject getPayload() {
        return payload;
    }



    public String getUrl() {
        return url;
    }



    public void setMethod(String method) {
        this.method = method;
    }



    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }



    public void setUrl(String url) {
        this.url = url;
    }
}
