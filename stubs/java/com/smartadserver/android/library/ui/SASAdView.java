// Stand-in for the Smart AdServer display SDK's ad view (com.smartadserver.android.library.ui.SASAdView):
// loads nothing and answers every request with "no ad"; it keeps the requests it was given.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends FrameLayout {

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception exception);
    }

    public static boolean loggingEnabled;
    /** Every request as "site/page/format". */
    public static final java.util.List<String> requests = new java.util.ArrayList<String>();

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void enableLogging() {
        loggingEnabled = true;
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        loadAd(siteId, pageId, formatId, master, target, handler, 0);
    }

    /** Reports "no ad" to the handler on the main thread, as the SDK reports from its loader. */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, final AdResponseHandler handler, int timeout) {
        requests.add(siteId + "/" + pageId + "/" + formatId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.adLoadingFailed(new Exception("No ad"));
            }
        });
    }

    public void setLoaderView(View loaderView) {
    }

    public void onDestroy() {
    }
}
