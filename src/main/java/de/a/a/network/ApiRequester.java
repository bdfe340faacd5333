/*
 * The two server calls used by the upload tasks: posting a measure point and fetching the
 * participant response.
 */
package de.a.a.network;

import de.talrora.sdk.data.Participation;

import org.apache.http.HttpResponse;

public interface ApiRequester {

    void sendMeasurePoint(Participation measurePoint);

    HttpResponse fetchResponse();
}
