/*
 * Reports a banner's web view events back to that banner. A finished page load raises DOWNLOADED
 * and a load error raises ERROR. Any link the page tries to open is handed to another app through
 * a view intent, which raises LEFT_APPLICATION. Each report is skipped when the banner is null.
 */
package de.d360.android.sdk.v2.banner.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.Banner.Event;

public class BannerWebViewClient extends WebViewClient {

    private Banner mBanner;
    
    public BannerWebViewClient(Banner banner) {
        super();
        this.mBanner = banner;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        if (mBanner != null) {
            mBanner.notifyEvent(Event.DOWNLOADED);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mBanner != null) {
            mBanner.notifyEvent(Event.ERROR);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app can handle the link, nothing is reported. True is still returned, so the web
        // view never loads the link itself.
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return true;
        }
        
        if (mBanner != null) {
            mBanner.notifyEvent(Event.LEFT_APPLICATION);
        }
        return true;        

    }
    
}
