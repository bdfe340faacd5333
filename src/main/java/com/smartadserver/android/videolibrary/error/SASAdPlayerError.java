package com.smartadserver.android.videolibrary.error;

/** The HTML5 ad player page could not be loaded or did not start. */
public class SASAdPlayerError extends SASAdError {
    public SASAdPlayerError(String message) {
        super(message);
    }
}
