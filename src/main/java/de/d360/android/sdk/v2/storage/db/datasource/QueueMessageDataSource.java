/*
 * Stores outgoing requests as rows of the "requestQueue" table, using the database that SQLHelper
 * holds, and turns rows back into QueueMessageModel objects through cursorToQueueMessage. Callers
 * share one instance from getInstance, and its public data methods are synchronized on it, so
 * calls through that instance run one at a time. createQueueMessage inserts a row with status 1
 * and zeroed counters, then reads it back. findAllSendable and getNextQueueMessage pick rows not
 * in status 2, 3 or 5 whose nextTryAfter is unset or past, lowest id first. updateQueueMessage
 * writes a changed model back, and the delete methods remove rows by id or status. Only
 * clearSentQueueMessages opens the connection itself; the other methods skip their database work
 * when SQLHelper has no database.
 */
package de.d360.android.sdk.v2.storage.db.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import de.d360.android.sdk.v2.storage.SQLHelper;
import de.d360.android.sdk.v2.storage.db.model.QueueMessageModel;
import de.d360.android.sdk.v2.utils.D360Date;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360String;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QueueMessageDataSource {

    /**
     * Projection used by every query here. cursorToQueueMessage reads columns by position, so
     * index 0 must stay id and index 9 updatedAt; reordering this array shifts values into the
     * wrong model fields.
     */
    private String[] allColumns = {"id", "uri", "method", "payload", "status", "responseCode", "errorCount",
            "nextTryAfter", "createdAt", "updatedAt"};

    /**
     * Converts a Cursor object into a QueueMessageModel object.
     * Returns null if the cursor row could not be read.
     */
    private QueueMessageModel cursorToQueueMessage(Cursor cursor) {
        QueueMessageModel queueMessageModel = null;
        int id = 0;
        String uri = null;
        String method = null;
        String payload = null;
        int status = 0;
        int responseCode = 0;
        int errorCount = 0;
        String nextTryAfterTS = null;
        String createdAtTS = null;
        String updatedAtTS = null;
        Date nextTryAfter = null;
        Date createdAt = null;
        Date updatedAt = null;
        boolean isValid = true;

        // A null cursor is only logged. isValid stays true, so a model holding the defaults (id 0,
        // null strings and dates) is still built and returned.
        if (cursor != null) {
            try {
                // If the cursor is not on a row, as after moveToFirst on an empty result, the
                // first read throws CursorIndexOutOfBoundsException and the method returns null.
                id = cursor.getInt(0);
                uri = cursor.getString(1);
                method = cursor.getString(2);
                payload = cursor.getString(3);
                status = cursor.getInt(4);
                responseCode = cursor.getInt(5);
                errorCount = cursor.getInt(6);
                nextTryAfterTS = cursor.getString(7);
                createdAtTS = cursor.getString(8);
                updatedAtTS = cursor.getString(9);
            } catch (CursorIndexOutOfBoundsException e) {
                // The log shows whatever was read before the exception; fields not yet reached
                // print as 0 or "null".
                D360Log.e("(QueueMessageDataSource#cursorToQueueMessage()) " +
                        "Invalid cursor received: " +
                        "[ID: " + id + "] " +
                        "[URI: " + ((uri == null) ? "null" : uri) + "] " +
                        "[PAYLOAD: " + ((payload == null) ? "null" : payload) + "] "
                );

                isValid = false;
            }
        } else {
            D360Log.e("(QueueMessageDataSource#cursorToQueueMessage()) " +
                    "Cursor is null");
        }

        if (isValid) {
            // Null or empty timestamps leave the date null. updateQueueMessage stores "" for a
            // missing nextTryAfter, and this check turns it back into null, which findAllSendable
            // treats as ready to send.
            if (nextTryAfterTS != null && !nextTryAfterTS.isEmpty()) {
                nextTryAfter = D360Date.getDateFromString(nextTryAfterTS);
            }

            if (createdAtTS != null && !createdAtTS.isEmpty()) {
                createdAt = D360Date.getDateFromString(createdAtTS);
            }

            if (updatedAtTS != null && !updatedAtTS.isEmpty()) {
                updatedAt = D360Date.getDateFromString(updatedAtTS);
            }

            if (isValid) {
                queueMessageModel = new QueueMessageModel();
                queueMessageModel.setId(id);
                queueMessageModel.setUri(uri);
                queueMessageModel.setMethod(method);
                queueMessageModel.setPayload(payload);
                queueMessageModel.setStatus(status);
                queueMessageModel.setResponseCode(responseCode);
                queueMessageModel.setErrorCount(errorCount);
                queueMessageModel.setNextTryAfter(nextTryAfter);
                queueMessageModel.setCreatedAt(createdAt);
                queueMessageModel.setUpdatedAt(updatedAt);
            }
        }

        if (queueMessageModel != null) {
            D360Log.i("(QueueMessageDataSource#cursorToQueueMessage()) " +
                    "Queue Message from cursor: " + queueMessageModel);
        } else {
            D360Log.i("(QueueMessageDataSource#cursorToQueueMessage()) " +
                    "Queue Message is NULL");
        }

        return queueMessageModel;
    }

    /**
     * @return QueueMessageDataSource
     */
    public static QueueMessageDataSource getInstance() {
        // The holder class builds the instance when it is first touched, so this check only logs;
        // the instance is returned either way.
        if (InstanceHolder.instance == null) {
            D360Log.e("(QueueMessageDataSource#getInstance()) " +
                    "Empty data source");
        }

        return InstanceHolder.instance;
    }

    /**
     * Deletes the messages that were sent
     * successfully.
     */
    public synchronized int clearSentQueueMessages() {
        // Unlike the other methods here, this one opens the database connection before checking
        // for it.
        SQLHelper.getInstance().openDbConnection();

        int numberDeleted = 0;

        if (SQLHelper.getInstance().getDatabase() != null) {
            // Removes every status 3 row and returns how many were removed, or 0 when there is no
            // database.
            numberDeleted = SQLHelper.getInstance().getDatabase().delete(
                    "requestQueue",
                    "status=3",
                    null);
        }

        return numberDeleted;
    }

    /**
     * Creates a new Queue Message object.
     *
     * @return QueueMessage
     */
    public synchronized QueueMessageModel createQueueMessage(String uri, String method, String payload) {
        QueueMessageModel queueMessageModel = null;
        ContentValues values = new ContentValues();

        D360Log.i("(QueueMessageDataSource#createQueueMessage()) " +
                "Creating from payload: " + payload);

        // Both uri and method must be non-null and non-empty; otherwise nothing is inserted and
        // null is returned.
        if (D360String.isNotNullOrEmpty(uri) && D360String.isNotNullOrEmpty(method)) {
            values.put("uri", uri);
            values.put("method", method);

            // A null payload is stored as "", so rows created here never hold a null payload.
            if (payload != null) {
                values.put("payload", payload);
            } else {
                values.put("payload", "");
            }

            // New rows start at status 1 with responseCode and errorCount 0; nextTryAfter is not
            // put here.
            values.put("status", 1);
            values.put("responseCode", 0);
            values.put("errorCount", 0);
            values.put("createdAt", D360Date.getCurrentDateString());
            values.put("updatedAt", D360Date.getCurrentDateString());

            if (SQLHelper.getInstance().getDatabase() != null) {
                // SQLiteDatabase.insert returns the new row id, or -1 on failure. With -1 the
                // query below matches nothing, moveToFirst leaves the cursor off any row, and
                // cursorToQueueMessage returns null.
                long insertId = SQLHelper.getInstance().getDatabase().insert("requestQueue",
                        null, values);


                // Reading the row back gives the caller the database-assigned id and the
                // timestamps as parsed from storage.
                Cursor cursor = SQLHelper.getInstance().getDatabase().query("requestQueue",
                        allColumns, "id=" + insertId, null, null, null, null);

                // Positions the cursor on the single matching row; cursorToQueueMessage reads the
                // current row and does not move the cursor.
                cursor.moveToFirst();

                queueMessageModel = cursorToQueueMessage(cursor);
                cursor.close();
            }


            if (queueMessageModel != null) {
                D360Log.i("(QueueMessageDataSource#createQueueMessage()) " +
                        "Created queue message!");
            }
        } else {
            D360Log.e("URI or METHOD is NULL. Can't create request");
        }


        return queueMessageModel;
    }

    /**
     * Deletes the messages that will not be sent.
     *
     * @return int
     */
    public synchronized int deleteAllNotToSend() {
        int numberDeleted = 0;

        // Removes rows in status 3 or 5. It does not open the connection, so it relies on one
        // opened earlier, for example by clearSentQueueMessages.
        if (SQLHelper.getInstance().getDatabase() != null) {
            numberDeleted = SQLHelper.getInstance().getDatabase().delete(
                    "requestQueue",
                    "status=3 OR status=5",
                    null);
        }

        return numberDeleted;
    }

    /**
     * Deletes a queue message in a persistent way.
     */
    public synchronized int deleteQueueMessage(QueueMessageModel queueMessageModel) {
        int numberDeleted = 0;
        long id = 0;

        // A null model leaves id at 0, so the delete runs with "id=0" and returns however many
        // rows that matches.
        if (queueMessageModel != null) {
            id = queueMessageModel.getId();
        }

        if (SQLHelper.getInstance().getDatabase() != null) {
            numberDeleted = SQLHelper.getInstance().getDatabase().delete("requestQueue",
                "id=" + id, null);
        }

        return numberDeleted;
    }

    /**
     * Queries the database for all the QueueMessageModel objects
     * that can be sent.
     */
    public synchronized ArrayList<QueueMessageModel> findAllSendable() {
        Cursor cursor = null;
        Date currentDate = D360Date.getCurrentDate();
        ArrayList<QueueMessageModel> sendableMessages = new ArrayList<QueueMessageModel>();

        if (SQLHelper.getInstance().getDatabase() != null) {
            // Statuses 2, 3 and 5 are excluded in SQL. Ordering by id ascending puts the oldest
            // inserted rows first, which getNextQueueMessage depends on.
            cursor = SQLHelper.getInstance().getDatabase().query(
                    "requestQueue",
                    allColumns,
                    "status<>3 AND status<>2 AND status<>5",
                    null,
                    null,
                    null,
                    "id ASC");
        }

        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            cursor.moveToFirst();


            while (!cursor.isAfterLast()) {
                QueueMessageModel queueMessageModel = cursorToQueueMessage(cursor);

                // Rows that cursorToQueueMessage cannot read come back null and are skipped.
                if (queueMessageModel != null) {
                    Date nextTryAfterDate = queueMessageModel.getNextTryAfter();
                    // The test is strictly "before": with nextTryAfter at 10:00:00, a call at
                    // 10:00:00 skips the row and a call at 10:00:01 includes it. A null
                    // nextTryAfter means no wait, so that row is always included.
                    if (nextTryAfterDate != null && nextTryAfterDate.before(currentDate)) {
                        sendableMessages.add(queueMessageModel);
                    } else if (nextTryAfterDate == null) {
                        sendableMessages.add(queueMessageModel);
                    }
                }


                cursor.moveToNext();
            }
            cursor.close();
        }

        return sendableMessages;
    }

    /**
     * Finds a Queue Message object
     *
     * @return QueueMessageModel
     */
    public synchronized QueueMessageModel findOne(long id) {
        QueueMessageModel queueMessageModel = null;
        // The id goes straight into the where clause. If no row has that id, moveToFirst finds
        // nothing and cursorToQueueMessage returns null.
        String whereConditions = "id=" + id;

        if (SQLHelper.getInstance().getDatabase() != null) {
            Cursor cursor = SQLHelper.getInstance().getDatabase().query(
                    "requestQueue",
                    allColumns,
                    whereConditions,
                    null,
                    null,
                    null,
                    null
            );

            cursor.moveToFirst();

            queueMessageModel = cursorToQueueMessage(cursor);

            cursor.close();
        }


        return queueMessageModel;
    }

    /**
     * Gets next request to send, according
     * to the id order;
     *
     * @return QueueMessageModel
     */
    public synchronized QueueMessageModel getNextQueueMessage() {
        QueueMessageModel queueMessage = null;
        // Builds the full sendable list and takes its first entry, which is the lowest sendable
        // id. Calling the synchronized findAllSendable from here works because Java monitors are
        // reentrant.
        ArrayList<QueueMessageModel> messages = findAllSendable();

        if (messages.size() > 0) {
            queueMessage = messages.get(0);
        }

        return queueMessage;
    }

    /**
     * Updates a Queue Message object.
     */
    public synchronized QueueMessageModel updateQueueMessage(QueueMessageModel queueMessageModel) {
        if (queueMessageModel != null) {
            DateFormat dateFormat = D360Date.getDefaultDateFormat();
            Date currentDate = D360Date.getCurrentDate();
            // The same Date sets the model's updatedAt and the stored string, so both agree to the
            // precision of the default format.
            String dateString = dateFormat.format(currentDate);

            queueMessageModel.setUpdatedAt(currentDate);

            ContentValues values = new ContentValues();
            values.put("uri", queueMessageModel.getUri());
            values.put("method", queueMessageModel.getMethod());

            // A null payload is left out of the update, so the column keeps its earlier value
            // instead of being cleared.
            if (queueMessageModel.getPayload() != null) {
                values.put("payload", queueMessageModel.getPayload());
            }

            values.put("status", queueMessageModel.getStatus());
            values.put("responseCode", queueMessageModel.getResponseCode());
            values.put("errorCount", queueMessageModel.getErrorCount());

            Date nextTryAfterDate = queueMessageModel.getNextTryAfter();
            // A null nextTryAfter is written as "", which cursorToQueueMessage reads back as null.
            String nextTryAfterString = "";

            if (nextTryAfterDate != null) {
                nextTryAfterString = dateFormat.format(nextTryAfterDate);
            }
            values.put("nextTryAfter", nextTryAfterString);
            values.put("updatedAt", dateString);

            if (SQLHelper.getInstance().getDatabase() != null) {
                // Only the listed columns change; createdAt is never written here. The model is
                // returned even when there is no database, with its updatedAt already set.
                SQLHelper.getInstance().getDatabase().update("requestQueue",
                        values,
                        "id=" + queueMessageModel.getId(),
                        null);
            }

        }

        return queueMessageModel;
    }

    /**
     * Static holder. It prevents from having
     * a not synchronized call for get instance;
     */
    private static class InstanceHolder {
        /**
         * The JVM initialises this holder class once, on the first access from getInstance, so the
         * instance is created lazily without any locking in getInstance.
         */
        public static final QueueMessageDataSource instance = new QueueMessageDataSource();
    } ;

}
