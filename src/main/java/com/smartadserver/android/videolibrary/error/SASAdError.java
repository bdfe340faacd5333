package com.smartadserver.android.videolibrary.error;

/** An error reported by the video ad player. */
public class SASAdError extends Exception {
    public SASAdError(String message) {
        super(message);
    }
}
