package com.smartadserver.android.videolibrary.error;

/** An ad break (preroll, midroll, postroll) failed. */
public class SASAdBreakError extends SASAdError {
    public final String adBreakId;

    public SASAdBreakError(String adBreakId, String message) {
        super(message);
        this.adBreakId = adBreakId;
    }
}
