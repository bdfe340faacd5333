/*
 * Builds the server URLs under one base path: the participant query, which carries the app
 * identifier, the hashed device identifiers and an optional back link, and the measure endpoint.
 */
package de.a.a.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

public class UrlBuilder {

    @SneakyThrows
    public static String getParticipantUrl(Context context, DeviceIdentifiers deviceIdentifiers) {
        String url = getBaseUrl() + "/participant?appIdentifier=<appidentifier>&libraryVersion=Android_1.2.0";
        // An unset appIdentifier becomes an empty string, which gives "appIdentifier=" and a back
        // scheme of "://back".
        final String appIdentifier = PreferenceStore.getString(context, "appIdentifier");
        url = url.replace("<appidentifier>", URLEncoder.encode(appIdentifier, "UTF-8"));
        // Each identifier value is appended unencoded as one more participantIdentifier parameter,
        // in the map's iteration order; the keys are not sent.
        for (String value : deviceIdentifiers.identifiers.values()) {
            url += "&participantIdentifier=" + value;
        }
        String urlScheme = appIdentifier.toLowerCase(Locale.ROOT)+"://back";
        if (canHandleIntent(urlScheme,context)) {
            String encodedUrlScheme = urlScheme;
            try { encodedUrlScheme = URLEncoder.encode(urlScheme, "utf-8"); }
            catch (UnsupportedEncodingException e) { e.printStackTrace(); }

            url += "&backURL=" + encodedUrlScheme;
        }

        Logger.debug(UrlBuilder.class.getCanonicalName(),url);
        return url;
    }

    public static String getMeasureUrl() {
        return getBaseUrl() + "/measure";
    }

    // The system property "talrora.server" (e.g. http://127.0.0.1:8080) replaces the survey host.
    private static String getBaseUrl() {
        // The default host is used when the property is unset, and "/qds/v2" is appended in both
        // cases.
        return System.getProperty("talrora.server", "https://survey-app.example") + "/qds/v2";
    }

    private static boolean canHandleIntent(String urlScheme,Context context){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
        List<ResolveInfo> resolveInfo =
                context.getPackageManager().queryIntentActivities(browserIntent, 0);
        // True when at least one activity resolves the VIEW intent for the scheme.
        return resolveInfo.size()>0;
    }
}
