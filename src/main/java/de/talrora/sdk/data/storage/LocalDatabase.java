/*
 * Opens the SDK's single SQLite file through a lazily created helper shared by every caller, and
 * defines its only table when the file is first created. getInstance is synchronized so concurrent
 * first calls still build one helper, and it passes the application context so the helper does not
 * keep the caller's Activity.
 */
package de.talrora.sdk.data.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's SQLite file; its table "pending" holds the requests that could not be sent. */
public class LocalDatabase extends SQLiteOpenHelper {
    private static LocalDatabase instance;

    private LocalDatabase(Context context) {
        super(context, "pending_requests.db", null, 1);
    }

    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives each insert a larger id than earlier rows, so ordering by id gives
        // insertion order.
        db.execSQL("CREATE TABLE pending (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, eventType TEXT,"
                + " surveyInvitationId TEXT, sampleIdentifier TEXT, appIdentifier TEXT, dateCreated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
