/*
 * Retries measure points that earlier uploads left in the local pending queue. MeasurePointTask
 * starts this thread with a context. run opens the SQL-backed queue, reads every stored request
 * and hands each MEASUREPOINT entry back to ApiClient.sendMeasurePoint. A request that cannot be
 * rebuilt or dispatched is put back into the queue, so it stays for the next run.
 */
package de.a.a.a.upload;

import android.content.Context;

import de.talrora.sdk.data.FeedbackOkListener;
import de.talrora.sdk.data.Participation;
import de.talrora.sdk.data.storage.LocalDatabase;
import de.talrora.sdk.data.storage.PendingQueue;
import de.talrora.sdk.data.storage.SqlPendingQueue;
import de.a.a.network.ApiClient;
import de.a.a.network.ApiRequester;
import de.a.a.util.Logger;

import java.util.List;

class MeasurePointSendThread extends Thread {

    final MeasurePointTask task;
    final Context context;

    MeasurePointSendThread(MeasurePointTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        // A null context ends the run with only a log entry, because the API client, the database
        // and the queue all need it.
        if (context != null) {
            ApiRequester client = new ApiClient(context);
            LocalDatabase db = LocalDatabase.getInstance(context);
            PendingQueue queue = new SqlPendingQueue(db);
            try {
                List<FeedbackOkListener> unsendRequest = queue.getAll();
                Logger.debug(MeasurePointTask.TAG, "Amount of locale requests: " + unsendRequest.size());
                for (FeedbackOkListener feedbackOKRequest : unsendRequest) {
                    try {
                        // Each entry is removed before it is sent, and the catch below re-adds it
                        // when rebuilding or dispatching throws. Entries whose type is not
                        // MEASUREPOINT are removed and not re-added.
                        queue.remove(feedbackOKRequest.getId());
                        switch (feedbackOKRequest.getType()) {
                            case MEASUREPOINT:
                                Logger.debug(MeasurePointTask.TAG, "retry to send measurepoint.");
                                Participation measurePoint = Participation.fromRequest(context, feedbackOKRequest);
                                // sendMeasurePoint posts on its own thread, so a network failure
                                // does not reach this catch; PostMeasurePointThread queues the
                                // point again itself.
                                client.sendMeasurePoint(measurePoint);
                                Logger.debug(MeasurePointTask.TAG, "delete locale saved Measurepoint.");
                                break;
                        }
                    } catch (Exception e) {
                        Logger.error(MeasurePointTask.TAG, e.getMessage());
                        queue.add(feedbackOKRequest);
                    }
                }
            } catch (Exception e) {
                // A failure while reading the queue ends the pass with nothing sent.
                Logger.error(MeasurePointTask.TAG, e.getMessage());
            }
        } else {
            Logger.error(MeasurePointTask.TAG, "No (valid) context provided.");
        }
    }
}
