package de.talrora.sdk.data;

import android.content.Context;

import de.a.a.util.PreferenceStore;
import de.talrora.sdk.InvitationChoice;

import lombok.Getter;

/** A measure point: one invitation event with the stored session ids and its creation time (epoch ms). */
@Getter
public class Participation {
    InvitationChoice eventType;
    String surveyInvitationId, sampleIdentifier, appIdentifier;
    long dateCreated;

    public static Participation create(InvitationChoice eventType, Context context) {
        Participation p = new Participation();
        p.eventType = eventType;
        p.surveyInvitationId = PreferenceStore.getString(context, "surveyInvitationId");
        p.sampleIdentifier = PreferenceStore.getString(context, "sampleIdentifier");
        p.appIdentifier = PreferenceStore.getString(context, "appIdentifier");
        p.dateCreated = System.currentTimeMillis();
        return p;
    }

    /** The measure point a queued request was made from. */
    public static Participation fromRequest(Context context, FeedbackOkListener request) {
        return request.measurePoint;
    }
}
