package com.smartadserver.android.videolibrary.error;

/** One ad of an ad break failed, with its VAST error code. */
public class SASVASTAdError extends SASAdBreakError {
    public final String insertionId;
    public final int vastErrorCode;

    public SASVASTAdError(String adBreakId, String insertionId, int vastErrorCode, String message) {
        super(adBreakId, message);
        this.insertionId = insertionId;
        this.vastErrorCode = vastErrorCode;
    }
}
