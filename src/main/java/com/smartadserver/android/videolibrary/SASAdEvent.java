package com.smartadserver.android.videolibrary;

/** An ad sequence (ad break) started or completed in the HTML5 ad player. */
public class SASAdEvent {
    public static final int EVENT_TYPE_SEQUENCE_STARTED = 0;
    public static final int EVENT_TYPE_SEQUENCE_COMPLETED = 1;
    /** Ad break id the player gives for the postroll. */
    public static final String SEQUENCE_TYPE_POSTROLL = "postroll";

    public final int eventType;
    public final String adBreakId;
    /** Index of the ad in the sequence, -1 for the whole sequence. */
    public final int index;

    public SASAdEvent(int eventType, String adBreakId, int index) {
        this.eventType = eventType;
        this.adBreakId = adBreakId;
        this.index = index;
    }
}
