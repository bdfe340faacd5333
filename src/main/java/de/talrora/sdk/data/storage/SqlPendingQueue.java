/*
 * Lists, stores and deletes queued requests as rows of the table "pending", using
 * FeedbackOkListener.toRow to write a row and fromRow to read one back. Rows are identified by
 * their autoincrement id, which getAll also sorts by.
 */
package de.talrora.sdk.data.storage;

import android.database.Cursor;

import de.talrora.sdk.data.FeedbackOkListener;

import java.util.ArrayList;
import java.util.List;

/** PendingQueue kept in the table "pending" of LocalDatabase, oldest first. */
public class SqlPendingQueue implements PendingQueue {
    final LocalDatabase db;

    public SqlPendingQueue(LocalDatabase db) {
        this.db = db;
    }

    @Override
    public List<FeedbackOkListener> getAll() {
        List<FeedbackOkListener> all = new ArrayList<FeedbackOkListener>();
        // The null column list selects every column, and ordering by id returns the oldest entry
        // first.
        Cursor c = db.getReadableDatabase().query("pending", null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) all.add(FeedbackOkListener.fromRow(c));
        } finally {
            // Closing in finally frees the cursor even when a row fails to convert.
            c.close();
        }
        return all;
    }

    @Override
    public void add(FeedbackOkListener request) {
        db.getWritableDatabase().insert("pending", null, request.toRow());
    }

    @Override
    public void remove(long id) {
        // Only the row with this id is deleted; an unknown id deletes nothing.
        db.getWritableDatabase().delete("pending", "id=?", new String[]{String.valueOf(id)});
    }
}
