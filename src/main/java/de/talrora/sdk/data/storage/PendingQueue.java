package de.talrora.sdk.data.storage;

import de.talrora.sdk.data.FeedbackOkListener;

import java.util.List;

/** Requests waiting to be sent again. */
public interface PendingQueue {
    List<FeedbackOkListener> getAll();

    /** Stores the request as a new entry; the object passed in keeps its id. */
    void add(FeedbackOkListener request);

    void remove(long id);
}
