// Stand-in for the Smart AdServer display SDK's interstitial view (see ui.SASAdView: no ad is ever loaded).
package com.smartadserver.android.library;

import android.content.Context;
import android.view.KeyEvent;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {
    public SASInterstitialView(Context context) {
        super(context);
    }

    public void close() {
    }

    /** Nothing is shown, so no key is handled. */
    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
