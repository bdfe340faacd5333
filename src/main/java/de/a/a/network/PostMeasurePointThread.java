/*
 * Posts one measure point's form fields to the measure endpoint on a background thread. If
 * anything throws, it stores the point in the pending queue so that MeasurePointSendThread can
 * resend it later.
 */
package de.a.a.network;

import de.talrora.sdk.data.FeedbackOkListener;
import de.talrora.sdk.data.Participation;
import de.talrora.sdk.data.storage.LocalDatabase;
import de.talrora.sdk.data.storage.PendingQueue;
import de.talrora.sdk.data.storage.SqlPendingQueue;
import de.a.a.util.Logger;
import de.a.a.util.UrlBuilder;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

class PostMeasurePointThread  extends Thread {

    final ApiClient client;
    /**
     * Name/value pairs built by ApiClient.sendMeasurePoint, sent as the URL-encoded form body.
     */
    final List params;
    final Participation measurePoint;

    PostMeasurePointThread(ApiClient client, List params, Participation measurePoint) {
        this.client = client;
        this.params = params;
        this.measurePoint = measurePoint;
    }

    @Override
    public void run() {
        String url = UrlBuilder.getMeasureUrl();
        HttpPost httpRequest = new HttpPost(url);
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(params));
            // Any HTTP status, error codes included, counts as sent and is only logged; only
            // exceptions lead to queuing.
            HttpResponse response = client.executeRequest(httpRequest);
            StatusLine statusLine = response.getStatusLine();
            String debug = statusLine.getStatusCode() + " Reason: " + statusLine.getReasonPhrase();
            Logger.debug(ApiClient.TAG, debug);

        } catch (Exception e) {
            Logger.error(ApiClient.TAG, e.getMessage());

            // The failed point is turned into a pending request and written with the client's
            // context, so it stays stored until the next resend pass.
            FeedbackOkListener request = FeedbackOkListener.fromMeasurePoint(measurePoint);
            LocalDatabase db = LocalDatabase.getInstance(client.context);
            PendingQueue queue = new SqlPendingQueue(db);
            queue.add(request);
        }
    }
}
