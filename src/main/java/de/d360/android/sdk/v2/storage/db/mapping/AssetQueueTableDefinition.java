/*
 * Names the "assets" SQLite table and each of its columns as string constants, and builds the
 * CREATE TABLE statement from them. Code that queries or writes the table can then share one
 * spelling of each name. The column names match the field names of AssetQueueModel, which holds
 * one row in memory.
 */
package de.d360.android.sdk.v2.storage.db.mapping;

public class AssetQueueTableDefinition {

    public final static String TABLE_NAME = "assets";
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_FILE_PATH = "filePath";
    public final static String COLUMN_CLOSE_ACTION = "closeAction";
    public final static String COLUMN_CLOSE_VALUE = "closeValue";
    public final static String COLUMN_CLICK_ACTION = "clickAction";
    public final static String COLUMN_CLICK_VALUE = "clickValue";
    public final static String COLUMN_DISPLAY_AT = "displayAt";
    public final static String COLUMN_INDIRECT_TIMEOUT = "indirectTimeout";
    public final static String COLUMN_OVERLAY_ID = "overlayId";
    public final static String COLUMN_SENDER_ID = "senderId";
    public final static String COLUMN_CAMPAIGN_ID = "campaignId";
    public final static String COLUMN_CAMPAIGN_STEP_ID = "campaignStepId";
    public final static String COLUMN_NOTIFICATION_ID = "notificationId";
    /**
     * The constant name is shorter than the column it names, "announcerNotificationId".
     */
    public final static String COLUMN_ANNOUNCER_ID = "announcerNotificationId";
    public final static String COLUMN_FULL_CAMPAIGN_STEP_ID = "fullCampaignStepId";
    public final static String COLUMN_FULLSCREEN = "fullscreen";
    public final static String COLUMN_BACKGROUND_COLOR = "backgroundColor";
    public final static String COLUMN_SCALE_MODE = "scaleMode";
    public final static String COLUMN_BANNER_SOURCE = "bannerSource";
    public final static String COLUMN_BANNER_EXTERNAL_CAMPAIGN_URL = "bannerExternalCampaignUrl";
    public final static String COLUMN_CREATED_AT = "createdAt";

    /**
     * Columns appear here in a different order than the constants above, and a query with no
     * projection returns them in this statement order. displayAt and createdAt are NOT NULL, so an
     * insert that omits either fails; id is filled by autoincrement. createdAt, indirectTimeout
     * and backgroundColor are integers, and all other columns, fullscreen included, are text.
     */
    public final static String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_FILE_PATH+ " text, " +
                    COLUMN_CLOSE_ACTION + " text, " +
                    COLUMN_CLOSE_VALUE + " text, " +
                    COLUMN_CLICK_ACTION + " text, " +
                    COLUMN_CLICK_VALUE + " text, " +
                    COLUMN_DISPLAY_AT + " text not null, " +
                    COLUMN_INDIRECT_TIMEOUT + " integer, "+
                    COLUMN_CREATED_AT + " integer not null, " +
                    COLUMN_OVERLAY_ID + " text, " +
                    COLUMN_CAMPAIGN_ID + " text, " +
                    COLUMN_CAMPAIGN_STEP_ID + " text, " +
                    COLUMN_SENDER_ID + " text, " +
                    COLUMN_NOTIFICATION_ID + " text," +
                    COLUMN_ANNOUNCER_ID + " text," +
                    COLUMN_FULL_CAMPAIGN_STEP_ID + " text," +
                    COLUMN_FULLSCREEN + " text," +
                    COLUMN_BACKGROUND_COLOR + " integer," +
                    COLUMN_SCALE_MODE+ " text," +
                    COLUMN_BANNER_SOURCE + " text," +
                    COLUMN_BANNER_EXTERNAL_CAMPAIGN_URL + " text); ";

}
