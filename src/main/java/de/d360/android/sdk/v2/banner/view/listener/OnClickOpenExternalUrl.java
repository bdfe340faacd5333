/*
 * Click handler that reports a click to the banner, then hands its URL to any app that handles an
 * ACTION_VIEW intent, and reports leaving the app only when such an app starts.
 */
package de.d360.android.sdk.v2.banner.view.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.d360.android.sdk.v2.banner.Banner;

/**
 * Opens the banner's click URL outside the app and reports the click and the leave.
 */
public class OnClickOpenExternalUrl implements View.OnClickListener {
    private String mUrl;
    private Banner mBanner;

    public OnClickOpenExternalUrl(String url, Banner banner) {
        mUrl = url;
        mBanner = banner;
    }

    @Override
    public void onClick(View view) {
        mBanner.notifyEvent(Banner.Event.CLICKED);
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL, the click stays counted but no leave event is sent.
            return;
        }
        mBanner.notifyEvent(Banner.Event.LEFT_APPLICATION);
    }
}
