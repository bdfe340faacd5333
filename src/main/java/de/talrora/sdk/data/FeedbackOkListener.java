package de.talrora.sdk.data;

import android.content.ContentValues;
import android.database.Cursor;

import de.talrora.sdk.InvitationChoice;

import lombok.Getter;

/** A request kept in the pending queue until it can be sent again. */
public class FeedbackOkListener {
    public enum Type { MEASUREPOINT }

    @Getter long id;
    @Getter Type type;
    Participation measurePoint;

    public static FeedbackOkListener fromMeasurePoint(Participation measurePoint) {
        FeedbackOkListener request = new FeedbackOkListener();
        request.type = Type.MEASUREPOINT;
        request.measurePoint = measurePoint;
        return request;
    }

    /** Columns of a new queue row (the id is given by the database). */
    public ContentValues toRow() {
        ContentValues row = new ContentValues();
        row.put("type", type.name());
        row.put("eventType", measurePoint.eventType.name());
        row.put("surveyInvitationId", measurePoint.surveyInvitationId);
        row.put("sampleIdentifier", measurePoint.sampleIdentifier);
        row.put("appIdentifier", measurePoint.appIdentifier);
        row.put("dateCreated", measurePoint.dateCreated);
        return row;
    }

    /** Reads a row in the column order of LocalDatabase's table. */
    public static FeedbackOkListener fromRow(Cursor c) {
        FeedbackOkListener request = new FeedbackOkListener();
        request.id = c.getLong(0);
        request.type = Type.valueOf(c.getString(1));
        Participation p = request.measurePoint = new Participation();
        p.eventType = InvitationChoice.valueOf(c.getString(2));
        p.surveyInvitationId = c.getString(3);
        p.sampleIdentifier = c.getString(4);
        p.appIdentifier = c.getString(5);
        p.dateCreated = c.getLong(6);
        return request;
    }
}
