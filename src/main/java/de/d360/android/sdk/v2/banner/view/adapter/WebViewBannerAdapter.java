/*
 * Shows a banner as a web page. display checks that a banner URI was set and clears the host
 * layout. It then adds a full-size WebView with JavaScript enabled and a BannerWebViewClient tied
 * to the banner, loads the URI, and adds the banner's close button if it has one. All of this view
 * work happens on the calling thread.
 */
package de.d360.android.sdk.v2.banner.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.exception.CampaignNotConfiguredException;
import de.d360.android.sdk.v2.banner.utils.BannerWebViewClient;

public class WebViewBannerAdapter extends AbstractBannerAdapter {

    private WebView mWebView;
    private String mBannerUri = null;

    public WebViewBannerAdapter(Activity activity, ViewGroup layout) {
        super(activity, layout);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void drawWebView(String uri, Banner banner){
        mWebView = new WebView(getContextActivity());
        mWebView.setWebViewClient(new BannerWebViewClient(banner));
        mWebView.getSettings().setJavaScriptEnabled(true);
        getLayout().addView(mWebView);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(rl);
        mWebView.loadUrl(uri);
    }

    @Override
    public void display(Banner banner) throws CampaignNotConfiguredException{

        // The exception is thrown before the layout is cleared, so a missing URI leaves the
        // previous contents in place.
        if (getBannerUri() == null) {
            throw new CampaignNotConfiguredException("Missing banner URI in campaign");
        }
        getLayout().removeAllViews();
        drawWebView(getBannerUri(),banner);
        // The button is added after the WebView, so it sits above the page.
        if(banner.hasCloseButton()){
            getLayout().addView(banner.getCloseButton());
            banner.setCloseButtonUpperRightPositionParams(banner.getCloseButton());
        }
    }

    public String getBannerUri() {
        return mBannerUri;
    }

    public void setBannerUri(String mBannerUri) {
        this.mBannerUri = mBannerUri;
    }
}
