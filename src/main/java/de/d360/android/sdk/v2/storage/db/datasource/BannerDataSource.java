/*
 * Keeps banner settings in the banner table. Writing through create leaves at most one row per
 * placement, because create deletes earlier rows for that placement before inserting. create reads
 * the new row back by its generated id, and get returns the newest row for a placement; both map
 * rows through cursorToModel into a BannerModel. The data operations are synchronized on the one
 * shared instance and use the SQLHelper connection.
 */
package de.d360.android.sdk.v2.storage.db.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import de.d360.android.sdk.v2.storage.SQLHelper;
import de.d360.android.sdk.v2.storage.db.model.BannerModel;
import de.d360.android.sdk.v2.utils.D360Log;

public class BannerDataSource {

    /**
     * cursorToModel reads columns by position in this order, which matches the table definition.
     */
    private final String[] allColumns = {
            "id",
            "source",
            "placement",
            "externalCampaignUrl",
            "rotationOnFocusEnabled",
            "rotationOnEmpty",
            "authUser",
            "authPass"
    };


    BannerDataSource() {

    }


    /**
     * Returns null when the cursor has no current row, for instance when no banner exists for the
     * placement, because the reads throw and the exception is caught.
     */
    private BannerModel cursorToModel(Cursor cursor ) {
        int id = 0;
        String modelSource = null;
        String modelPlacement = null;
        String externalCampaignUrl = null;
        String rotationOnFocusEnabled = null;
        String rotationOnEmpty = null;
        String authUser = null;
        String authPass = null;

        boolean isValid = true;

        // a null cursor still yields a model with default values
        if (cursor != null) {
            try {
                id = cursor.getInt(0);
                modelSource = cursor.getString(1);
                modelPlacement = cursor.getString(2);
                externalCampaignUrl = cursor.getString(3);
                rotationOnFocusEnabled = cursor.getString(4);
                rotationOnEmpty = cursor.getString(5);
                authUser = cursor.getString(6);
                authPass = cursor.getString(7);

            } catch (CursorIndexOutOfBoundsException e) {
                isValid = false;
                D360Log.e("(BannerDataSource#cursorToModel()) CursorOutOfBoundsException caught. Message: " + e.getMessage());
            } catch (IllegalStateException e) {
                isValid = false;
                D360Log.e("(BannerDataSource#cursorToModel()) IllegalStateException caught. Message: " + e.getMessage());
            } catch (Exception e) {
                isValid = false;
                D360Log.e("(BannerDataSource#cursorToModel()) Exception caught. Message: " + e.getMessage());
            }
        }
        BannerModel model = null;
        if (isValid) {
            model = new BannerModel();
            model.setId(id);
            model.setSource(modelSource);
            model.setPlacement(modelPlacement);
            model.setExternalCampaignUrl(externalCampaignUrl);
            model.setRotationOnFocusEnabled(rotationOnFocusEnabled);
            model.setRotationOnEmpty(rotationOnEmpty);
            model.setAuthUser(authUser);
            model.setAuthPass(authPass);
        }

        if (model == null) {
            D360Log.i("(BannerDataSource#cursorToModel()) " + "Model is NULL");
        } else {
            D360Log.i("(BannerDataSource#cursorToModel()) Model: " + model.toString());
        }

        return model;
    }


    static class InstanceHolder {
        static final BannerDataSource instance =
                new BannerDataSource();
    }

    public static BannerDataSource getInstance( ) {
        return InstanceHolder.instance;
    }


    /**
     * Returns the stored banner as a model, or null when the insert fails or the row cannot be
     * read back.
     */
    public synchronized BannerModel create(String source, String placement, String externalCampaignUrl,
                                           String rotationOnFocusEnabled, String rotationOnEmpty,
                                           String authUser, String authPass) {
        ContentValues values = new ContentValues();

        values.put("source", source);
        values.put("placement", placement);
        values.put("externalCampaignUrl", externalCampaignUrl);
        values.put("rotationOnFocusEnabled", rotationOnFocusEnabled);
        values.put("rotationOnEmpty", rotationOnEmpty);
        values.put("authUser", authUser);
        values.put("authPass", authPass);

        // Deleting first keeps one banner per placement. The delete happens even if the insert
        // below then fails.
        deleteAll(placement);

        // A copy without authPass is logged, so the password value does not reach the log.
        ContentValues loggedValues = new ContentValues(values);
        loggedValues.remove("authPass");
        D360Log.i("(BannerDataSource#create()) Values: " + loggedValues.toString());
        long insertId = SQLHelper.getInstance().getDatabase().insert("banner", null, values);

        BannerModel queue = null;
        // insert returns -1 on failure, which skips the read-back.
        if (0 < insertId) {
            Cursor cursor = SQLHelper.getInstance().getDatabase().query("banner",
                    allColumns, "id=" + insertId, null,
                    null, null, null);
            cursor.moveToFirst();

            queue = cursorToModel(cursor);
            cursor.close();
        }

        return queue;
    }


    /**
     * Removes all banners whose placement equals the argument exactly and returns the count, or 0
     * without a database. A null placement becomes the text "null" and matches only rows holding
     * that text.
     */
    public synchronized int deleteAll(String placement) {
        int deletedRows = 0;
        if (SQLHelper.getInstance().getDatabase() != null) {
            deletedRows = SQLHelper.getInstance().getDatabase().delete("banner", "placement = ?", new String[]{String.valueOf(placement)});
        }
        D360Log.i("(BannerDataSource#deleteAll()) Deleting " + deletedRows + " objects, placement: " + placement);

        return deletedRows;
    }


    /**
     * A null placement returns null without touching the database. Ordering by id descending picks
     * the newest row if several exist for the placement.
     */
    public synchronized BannerModel get(String placement) {
        BannerModel model = null;

        if (placement != null) {
            String where = "placement = ?";
            if (SQLHelper.getInstance().getDatabase() != null) {
                Cursor cursor = SQLHelper.getInstance().getDatabase().query("banner", allColumns, where, new String[]{placement}, null, null, "id DESC");
                cursor.moveToFirst();

                model = cursorToModel(cursor);

                cursor.close();
            }

            if (model != null) {
                D360Log.i("(BannerDataSource#get()) '" + placement + "' asset: " + model.toString());
            }
        }

        return model;
    }

}
