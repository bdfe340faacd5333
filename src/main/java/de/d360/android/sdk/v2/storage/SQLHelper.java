/*
 * Owns the SDK's single SQLite database, which holds the request queue, queued assets and banner
 * tables, and hands out one shared writable connection. The helper is built from the SDK core
 * context the first time getInstance is called. getDatabase opens the connection lazily and
 * returns null if opening failed, which is why the data sources check it. Any change of
 * DATABASE_VERSION drops all three tables and recreates them empty.
 */
package de.d360.android.sdk.v2.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

public class SQLHelper extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "db360dialog.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which discards every stored
     * row.
     */
    private static final int    DATABASE_VERSION = 8;

    private SQLiteDatabase            database;

    /**
     * The holder class delays construction until the first getInstance call, and class
     * initialization runs that construction only once. It uses whatever context the core holds at
     * that moment.
     */
    static class InstanceHolder {
        static final SQLHelper instance =
                new SQLHelper(D360SdkInternalCore.getContext());
    }

    public static SQLHelper getInstance() {
        return InstanceHolder.instance;
    }


    public SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Closes through SQLiteOpenHelper.close and drops the handle, so the next getDatabase call
     * opens a fresh one.
     */
    public void closeDbConnection( ) {
        if (database != null && database.isOpen()) {
            this.close();
            database = null;
        }
    }


    public SQLiteDatabase getDatabase( ) {
        // Only a null handle triggers reopening. A handle that was closed elsewhere is returned as
        // it is.
        if (database == null) {
            // last attempt
            openDbConnection();
            if (database == null) {
                D360Log.e("(SQLHelper#getDatabase()) Database instance is NULL!");
            }
        }

        return database;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // Timestamps in this table are text, while assets.createdAt holds an integer count of
        // seconds.
        String createQueue = "CREATE TABLE requestQueue(" +
                "id integer primary key autoincrement, " +
                "uri text not null, " +
                "method text not null, " +
                "payload text, " +
                "status integer not null, " +
                "responseCode integer, " +
                "errorCount integer not null, " +
                "nextTryAfter text, " +
                "createdAt text not null, " +
                "updatedAt text not null " +
                "); ";
        db.execSQL(createQueue);

        // Column names must match AssetQueueDataSource's allColumns list, since that class reads
        // columns by position in that list's order.
        String createAssets = "CREATE TABLE assets(" +
                "id integer primary key autoincrement, " +
                "filePath text, " +
                "closeAction text, " +
                "closeValue text, " +
                "clickAction text, " +
                "clickValue text, " +
                "displayAt text not null, " +
                "indirectTimeout integer, " +
                "createdAt integer not null, " +
                "overlayId text, " +
                "campaignId text, " +
                "campaignStepId text, " +
                "senderId text, " +
                "notificationId text," +
                "announcerNotificationId text," +
                "fullCampaignStepId text," +
                "fullscreen text," +
                "backgroundColor integer," +
                "scaleMode text," +
                "bannerSource text," +
                "bannerExternalCampaignUrl text" +
                "); ";
        db.execSQL(createAssets);

        // Columns match BannerDataSource's allColumns order. BannerDataSource leaves authPass out
        // of its logged values.
        String createBanner = "CREATE TABLE banner(" +
                "id integer primary key autoincrement, " +
                "source text, " +
                "placement text, " +
                "externalCampaignUrl text, " +
                "rotationOnFocusEnabled text, " +
                "rotationOnEmpty text, " +
                "authUser text, " +
                "authPass text" +
                "); ";
        db.execSQL(createBanner);
    }


    /**
     * No data is migrated. Whatever the old version, all three tables are dropped and rebuilt by
     * onCreate, so queued requests, assets and banners are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        D360Log.d("(SQLHelper#onUpgrade()) Updating D360 SDK DB from version " + oldVersion + " to " + newVersion);

        db.execSQL("DROP TABLE IF EXISTS requestQueue");
        db.execSQL("DROP TABLE IF EXISTS assets");
        db.execSQL("DROP TABLE IF EXISTS banner");

        onCreate(db);
    }


    /**
     * Opens only when there is no open handle. A failure is logged and leaves database unchanged,
     * so it stays null after a failed first open.
     */
    public void openDbConnection() {
        if (database == null || !database.isOpen()) {
            try {
                database = this.getWritableDatabase();
            } catch (SQLiteException e) {
                D360Log.e("(SQLHelper#openDbConnection()) SQLiteException: " + e.getMessage());
            } catch (RuntimeException e) {
                D360Log.e("(SQLHelper#openDbConnection()) RuntimeException: " + e.getMessage());
            }
        }
    }

}
