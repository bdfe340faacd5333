/*
 * Implements ApiRequester on top of the Apache HTTP client. fetchResponse collects hashed device
 * identifiers, builds the participant URL and runs a blocking GET. sendMeasurePoint turns a
 * Participation into form fields and hands them to a PostMeasurePointThread, which posts them
 * through executeRequest and uses the context field. Each request gets a fresh DefaultHttpClient
 * whose RetryHandler allows up to three executions after I/O errors.
 */
package de.a.a.network;

import android.content.Context;

import de.talrora.sdk.data.Participation;
import de.a.a.util.DeviceIdentifiers;
import de.a.a.util.Logger;
import de.a.a.util.PreferenceStore;
import de.a.a.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ApiClient implements ApiRequester {

    static final String TAG = ApiClient.class.getCanonicalName();

    /**
     * Package-visible so PostMeasurePointThread can open the local database with it when a post
     * fails.
     */
    Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * SneakyThrows lets checked exceptions from execute, such as IOException, escape without a
     * throws clause, so callers have to catch Exception.
     */
    @SneakyThrows
    HttpResponse executeRequest(HttpRequestBase httpRequest) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // With a limit of 3, RetryHandler lets executions 1 and 2 be retried after an IOException,
        // so a request runs at most three times.
        httpClient.setHttpRequestRetryHandler(createRetryHandler(3));
        return httpClient.execute(httpRequest);
    }

    /**
     * Creates a new HttpRequestRetryHandler.
     *
     * @param retryCount Execution count up to which a failed request is retried.
     * @return Configured HttpRequestRetryHandler.
     */
    private static HttpRequestRetryHandler createRetryHandler(int retryCount) {
        return new RetryHandler(retryCount);
    }

    @Override
    public HttpResponse fetchResponse() {
        DeviceIdentifiers deviceIdentifiers = new DeviceIdentifiers(context);
        Logger.debug(TAG, "Check Member Invitation");
        String url = UrlBuilder.getParticipantUrl(context, deviceIdentifiers);
        HttpRequestBase httpRequest = new HttpGet(url);
        // Blocking network call, which Android rejects on the main thread; ParticipantFetchTask
        // calls it from doInBackground.
        HttpResponse response = executeRequest(httpRequest);
        Logger.debug(TAG, "Check Member Invitation done.");
        return response;
    }

    @Override
    public void sendMeasurePoint(Participation measurePoint) {
        Logger.debug(TAG, "Send Messpoint: " + measurePoint.getEventType().toString());
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("measureEventType", measurePoint.getEventType().toString()));

        // An unset participant identifier is sent as an empty string, the PreferenceStore default.
        params.add(new BasicNameValuePair("participantIdentifier", PreferenceStore.getString(context, "participantIdentifier")));
        params.add(new BasicNameValuePair("surveyInvitationId", measurePoint.getSurveyInvitationId()));
        params.add(new BasicNameValuePair("sampleIdentifier", measurePoint.getSampleIdentifier()));
        params.add(new BasicNameValuePair("appIdentifier", measurePoint.getAppIdentifier()));
        params.add(new BasicNameValuePair("dateCreated", "" + measurePoint.getDateCreated()));
        params.add(new BasicNameValuePair("libraryVersion", "Android_1.2.0"));

        // The post runs on its own thread, so this method returns before the request finishes and
        // never reports a network failure to its caller.
        PostMeasurePointThread postMeasurePointThread = new PostMeasurePointThread(this, params, measurePoint);
        postMeasurePointThread.start();
    }
}
