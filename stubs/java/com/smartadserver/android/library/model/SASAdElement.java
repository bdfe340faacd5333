// Stand-in for the Smart AdServer display SDK's loaded ad (never made: the stand-in ad views load no ad).
package com.smartadserver.android.library.model;

public class SASAdElement {
    /** Display time of an interstitial in ms; 0 when the ad sets none. */
    public int getAdDuration() {
        return 0;
    }
}
