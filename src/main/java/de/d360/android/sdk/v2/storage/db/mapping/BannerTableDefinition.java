/*
 * Names the "banner" SQLite table and its columns as constants and builds its CREATE TABLE
 * statement; the column names match the fields of BannerModel.
 */
package de.d360.android.sdk.v2.storage.db.mapping;

public class BannerTableDefinition {
    public final static String TABLE_NAME = "banner";
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_SOURCE = "source";
    public final static String COLUMN_PLACEMENT = "placement";
    public final static String COLUMN_EXTERNAL_CAMPAIGN_URL = "externalCampaignUrl";
    public final static String COLUMN_ROTATION_ON_FOCUS_ENABLED = "rotationOnFocusEnabled";
    public final static String COLUMN_ROTATION_ON_EMPTY = "rotationOnEmpty";
    public final static String COLUMN_AUTH_USER = "authUser";
    public final static String COLUMN_AUTH_PASS = "authPass";

    /**
     * Apart from the autoincrement id, every column is text with no NOT NULL. So
     * rotationOnFocusEnabled and rotationOnEmpty are stored as text rather than numbers, and any
     * column may be null.
     */
    public final static String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_SOURCE + " text, " +
                    COLUMN_PLACEMENT + " text, " +
                    COLUMN_EXTERNAL_CAMPAIGN_URL + " text, " +
                    COLUMN_ROTATION_ON_FOCUS_ENABLED + " text, " +
                    COLUMN_ROTATION_ON_EMPTY + " text, " +
                    COLUMN_AUTH_USER + " text, " +
                    COLUMN_AUTH_PASS + " text); ";
}
