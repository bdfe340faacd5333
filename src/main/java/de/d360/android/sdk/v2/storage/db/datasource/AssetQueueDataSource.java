/*
 * Stores and loads queued display assets in the assets table, one row per asset with its actions,
 * display trigger, campaign identifiers and banner data. create inserts a row, reads it back by
 * its generated id and maps it to an AssetQueueModel; getLastRecord returns the newest row,
 * optionally limited to one displayAt value. A row for the nextStart or triggerFromNotification
 * trigger replaces any earlier row of that trigger. The data operations are synchronized on the
 * one shared instance and go through the SQLHelper connection, returning null or 0 when that
 * connection is unavailable.
 */
package de.d360.android.sdk.v2.storage.db.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import de.d360.android.sdk.v2.storage.SQLHelper;
import de.d360.android.sdk.v2.storage.db.model.AssetQueueModel;
import de.d360.android.sdk.v2.utils.D360Date;
import de.d360.android.sdk.v2.utils.D360Log;

import java.sql.Timestamp;
import java.util.Date;

public class AssetQueueDataSource {

    /**
     * This is the query projection. cursorToQueueMessage reads columns by position, so each index
     * there must match this order, which differs from the table definition: campaignId and
     * campaignStepId come before overlayId here.
     */
    private final String[] allColumns = {
            "id",
            "filePath",
            "closeAction",
            "closeValue",
            "clickAction",
            "clickValue",
            "displayAt",
            "indirectTimeout",
            "createdAt",
            "campaignId",
            "campaignStepId",
            "overlayId",
            "senderId",
            "notificationId",
            "announcerNotificationId",
            "fullCampaignStepId",
            "fullscreen",
            "backgroundColor",
            "scaleMode",
            "bannerSource",
            "bannerExternalCampaignUrl"
    };


    /**
     * Package-private, so code outside the package goes through getInstance.
     */
    AssetQueueDataSource() {

    }


    /**
     * Maps the cursor's current row to a model. A cursor not positioned on a row, such as an empty
     * result after moveToFirst, throws inside the reads, and the method then returns null instead
     * of a model.
     */
    private AssetQueueModel cursorToQueueMessage ( Cursor cursor ) {
        int id = 0;
        String overlayFileId = null;
        String actionClose = null;
        String actionCloseParam = null;
        String actionClick = null;
        String actionClickParam = null;
        String displayAt = null;
        long indirectTimeout = 0;
        long createdAt = 0;
        String overlayCampaignId = null;
        String overlayCampaignStepId = null;
        String overlaySenderId = null;
        String overlayId = null;
        String notificationId = null;
        String announcerNotificationId = null;
        String fullCampaignStepId = null;
        String fullscreen = null;
        int backgroundColor = 0;
        String scaleMode = null;
        String bannerSource = null;
        String bannerExternalCampaignUrl = null;

        boolean isValid = true;

        // a null cursor still yields a model with default values
        if (cursor != null) {
            try {
                id = cursor.getInt(0);
                overlayFileId = cursor.getString(1);
                actionClose = cursor.getString(2);
                actionCloseParam = cursor.getString(3);
                actionClick = cursor.getString(4);
                actionClickParam = cursor.getString(5);
                displayAt = cursor.getString(6);
                indirectTimeout = cursor.getLong(7);
                createdAt = cursor.getLong(8);
                // Index 11 is overlayId and indexes 9 and 10 are the campaign ids, following
                // allColumns rather than the order of these statements.
                overlayId = cursor.getString(11);
                overlayCampaignId = cursor.getString(9);
                overlayCampaignStepId = cursor.getString(10);
                overlaySenderId = cursor.getString(12);
                notificationId = cursor.getString(13);
                announcerNotificationId = cursor.getString(14);
                fullCampaignStepId = cursor.getString(15);
                fullscreen = cursor.getString(16);
                // Rows created through the short create overload hold -1 here.
                backgroundColor = cursor.getInt(17);
                scaleMode = cursor.getString(18);
                bannerSource = cursor.getString(19);
                bannerExternalCampaignUrl = cursor.getString(20);

            } catch (CursorIndexOutOfBoundsException e) {
                // Any failure while reading discards the partly read values, so the caller gets
                // null rather than a half-filled model.
                isValid = false;
                D360Log.e("(AssetQueueDataSource#cursorToQueueMessage()) CursorOutOfBoundsException caught. Message: " + e.getMessage());
            } catch (IllegalStateException e) {
                isValid = false;
                D360Log.e("(AssetQueueDataSource#cursorToQueueMessage()) IllegalStateException caught. Message: " + e.getMessage());
            } catch (Exception e) {
                isValid = false;
                D360Log.e("(AssetQueueDataSource#cursorToQueueMessage()) Exception caught. Message: " + e.getMessage());
            }
        }
        AssetQueueModel queue = null;
        if (isValid) {
            queue = new AssetQueueModel();
            queue.setId(id);
            queue.setFilePath(overlayFileId);
            queue.setCloseAction(actionClose);
            queue.setCloseValue(actionCloseParam);
            queue.setClickAction(actionClick);
            queue.setClickValue(actionClickParam);
            queue.setDisplayAt(displayAt);
            queue.setIndirectTimeout(indirectTimeout);
            queue.setCreatedAt(createdAt);
            queue.setOverlayId(overlayId);
            queue.setCampaignId(overlayCampaignId);
            queue.setCampaignStepId(overlayCampaignStepId);
            queue.setSenderId(overlaySenderId);
            queue.setNotificationId(notificationId);
            queue.setAnnouncerNotificationId(announcerNotificationId);
            queue.setFullCampaignStepId(fullCampaignStepId);
            queue.setFullscreen(fullscreen);
            queue.setBackgroundColor(backgroundColor);
            queue.setScaleMode(scaleMode);
            queue.setBannerSource(bannerSource);
            queue.setBannerExternalCampaignUrl(bannerExternalCampaignUrl);
        }

        if (queue == null) {
            D360Log.i("(AssetQueueDataSource#cursorToQueueMessage()) Queue Message is NULL");
        } else {
            D360Log.i("(AssetQueueDataSource#cursorToQueueMessage()) Queue: " + queue.toString());
        }

        return queue;
    }


    static class InstanceHolder {
        static final AssetQueueDataSource instance =
                new AssetQueueDataSource();
    }

    public static AssetQueueDataSource getInstance( ) {
        return InstanceHolder.instance;
    }

    public synchronized AssetQueueModel create(String overlayFileId, String actionClose,
                                               String actionCloseParam, String actionClick,
                                               String actionClickParam, String displayAt,
                                               long indirectTimeout) {
        // Shorthand for assets with no campaign, notification or banner data. Those arguments are
        // passed as null, which the full create turns into empty strings for the four id fields,
        // and backgroundColor is set to -1.
        return create(overlayFileId,
                actionClose,
                actionCloseParam,
                actionClick,
                actionClickParam,
                displayAt,
                indirectTimeout,
                null, null, null, null, null, null, null, null, -1, null, null, null);
    }


    /**
     * displayAt must not be null, because it is compared before any database work. Returns the
     * stored row as a model, or null when the database is unavailable, the insert fails, or the
     * row cannot be read back.
     */
    public synchronized AssetQueueModel create(String overlayFileId, String actionClose, String actionCloseParam,
                                               String actionClick, String actionClickParam, String displayAt,
                                               long indirectTimeout, String overlayId, String overlayCampaignId,
                                               String overlayCampaignStepId,  String overlaySenderId, String notificationId,
                                               String announcerNotificationId, String fullCampaignStepId,
                                               String fullscreen, int backgroundcolor, String scaleMode, String bannerSource,
                                               String bannerExternalCampaignUrl) {
        ContentValues values = new ContentValues();
        Date createdAtDate = D360Date.getCurrentDate();
        // Stored in whole seconds: a current time of 1,700,000,000,999 ms gives a createdAt of
        // 1,700,000,000. The Timestamp step keeps the same millisecond value.
        long createdAt = new Timestamp(createdAtDate.getTime()).getTime()/1000;
        // The four id fields are stored as empty strings instead of NULL. The other optional
        // fields stay NULL.
        if (overlayCampaignId == null) {
            overlayCampaignId = "";
        }
        if (overlayCampaignStepId == null){
            overlayCampaignStepId = "";
        }
        if (overlayId == null) {
            overlayId = "";
        }
        if (overlaySenderId == null) {
            overlaySenderId = "";
        }
        values.put("filePath", overlayFileId);
        values.put("closeAction", actionClose);
        values.put("closeValue", actionCloseParam);
        values.put("clickAction", actionClick);
        values.put("clickValue", actionClickParam);
        values.put("displayAt", displayAt);
        values.put("indirectTimeout", indirectTimeout);
        values.put("createdAt", createdAt);
        values.put("overlayId", overlayId);
        values.put("campaignId", overlayCampaignId);
        values.put("campaignStepId", overlayCampaignStepId);
        values.put("senderId", overlaySenderId);
        values.put("notificationId", notificationId);
        values.put("announcerNotificationId", announcerNotificationId);
        values.put("fullCampaignStepId", fullCampaignStepId);
        values.put("fullscreen", fullscreen);
        values.put("backgroundColor", backgroundcolor);
        values.put("scaleMode", scaleMode);
        values.put("bannerSource", bannerSource);
        values.put("bannerExternalCampaignUrl", bannerExternalCampaignUrl);

        // replace queued assets of the same type
        if (displayAt.equalsIgnoreCase("nextStart")) {
            // The earlier row is deleted before the insert, so a failed insert leaves no row for
            // that trigger.
            deleteAll("nextStart");
        }
        if (displayAt.equalsIgnoreCase("triggerFromNotification")) {
            deleteAll("triggerFromNotification");
        }

        D360Log.i("(AssetQueueDataSource#create()) Values: " + values.toString());
        long insertId = -1;
        // insert returns -1 on failure, and the value stays -1 when no database is available. Both
        // cases skip the read-back below.
        if (SQLHelper.getInstance().getDatabase() != null) {
            insertId = SQLHelper.getInstance().getDatabase().insert("assets", null, values);
        }

        AssetQueueModel  queue = null;
        if (0 < insertId) {
            // Reading the row back gives the model the generated id and the stored createdAt
            // exactly as the database holds them.
            Cursor cursor = SQLHelper.getInstance().getDatabase().query("assets",
                    allColumns, "id=" + insertId, null,
                    null, null, null);
            cursor.moveToFirst();

            queue = cursorToQueueMessage(cursor);
            cursor.close();
        }

        return queue;
    }


    /**
     * Deletes every row whose displayAt equals type exactly and returns how many rows were
     * removed, or 0 without a database. A null type becomes the text "null" through String.valueOf
     * and matches only rows holding that text.
     */
    public synchronized int deleteAll(String type) {
        int deletedRows = 0;
        if (SQLHelper.getInstance().getDatabase() != null) {
            deletedRows = SQLHelper.getInstance().getDatabase().delete("assets", "displayAt = ?", new String[]{String.valueOf(type)});
        }
        D360Log.i("(AssetQueueDataSource#deleteAll()) Deleting " + deletedRows + " objects, type " + type);

        return deletedRows;
    }


    /**
     * With displayAt null no filter is applied, and the newest asset of any trigger is returned.
     * Ordering by id descending puts the highest, most recently inserted id first. An empty result
     * gives null.
     */
    public synchronized AssetQueueModel getLastRecord(String displayAt) {
        AssetQueueModel assetQueue = null;
        String where = null;
        String[] whereArgs = null;

        if (displayAt != null) {
            where = "displayAt = ?";
            whereArgs = new String[]{displayAt};
        }

        if (SQLHelper.getInstance().getDatabase() != null) {
            Cursor cursor = SQLHelper.getInstance().getDatabase().query("assets", allColumns, where, whereArgs, null, null, "id DESC");
            cursor.moveToFirst();

            assetQueue = cursorToQueueMessage(cursor);

            cursor.close();
        }

        // Only a found record is logged here, because cursorToQueueMessage has already logged a
        // null result.
        if (assetQueue != null) {
            if (displayAt != null) {
                D360Log.i("(AssetQueueDataSource#getLastRecord()) last '" + displayAt + "' asset: " + assetQueue.toString());
            }
            else {
                D360Log.i("(AssetQueueDataSource#getLastRecord()) last asset: " + assetQueue.toString());
            }
        }

        return assetQueue;
    }

}
