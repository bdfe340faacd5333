/*
 * Keeps a bounded, persisted list of in-app messages, held in descending priority order. add
 * evicts lowest-priority messages until the new one fits, and deletes their content directories.
 * load and save round-trip the list through block 1 of the inherited store, as a count followed by
 * each message's serialized form. getPending and getDismissed filter that list by the shown and
 * acknowledged flags.
 */
package com.obnomex.p4p.inappmsg;

import com.obnomex.util.FileUtils;
import com.obnomex.util.PersistentBlockStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class RecycledEntry extends PersistentBlockStore {
    /**
     * Shared comparator applied after every add and every load, so the list stays in descending
     * priority order.
     */
    final static Comparator<InappMessage> priorityComparator = new InappMessagePriorityComparator();
    private List<InappMessage> messages = new ArrayList<InappMessage>();
    /**
     * Upper bound on how many messages remain after add, given a capacity of at least 1.
     */
    private final int capacity;

    RecycledEntry(String cacheKey, byte[] configEntry, int capacity) {
        super(cacheKey, configEntry);
        setPersistent(true);
        this.capacity = capacity;
    }

    /**
     * Picks the message with the lowest priority. The comparison is strict, so among equal lowest
     * priorities the first one in list order is removed, and its content directory tree is deleted
     * with it. An empty list is left unchanged.
     */
    private void removeOldest() {
        InappMessage oldest = null;
        for (InappMessage msg : messages) {
            if (oldest == null || oldest.getPriority() > msg.getPriority()) {
                oldest = msg;
            }
        }
        if (oldest != null) {
            messages.remove(oldest);
            FileUtils.deleteTree(oldest.getContentDir(), true);
        }
    }

    void add(InappMessage current) {
        // Evicts until one slot is free. Example: with capacity 3 and 3 messages, one removal
        // leaves 2, and the new message brings it back to 3.
        while (messages.size() + 1 > capacity) {
            removeOldest();
        }
        messages.add(current);
        // Re-sorting after each insertion keeps getMessages, getPending, getDismissed and the
        // saved data in descending priority order.
        Collections.sort(messages, priorityComparator);
    }

    boolean contains(InappMessage current) {
        // Uses the list's contains, so the result depends on how InappMessage defines equals.
        return messages.contains(current);
    }

    /**
     * Returns a new list of the messages not yet shown, in priority order.
     */
    List<InappMessage> getPending() {
        List<InappMessage> list = new ArrayList<InappMessage>();
        for (InappMessage msg : messages) {
            if (!msg.isShown()) {
                list.add(msg);
            }
        }
        return list;
    }
    
    /**
     * Returns a new list of the messages that were shown but not acknowledged, in priority order.
     */
    List<InappMessage> getDismissed() {
        List<InappMessage> list = new ArrayList<InappMessage>();
        for (InappMessage msg : messages) {
            if (msg.isShown() && !msg.isAcknowledged()) {
                list.add(msg);
            }
        }
        return list;
    }

    @Override
    public synchronized boolean load() {
        // Clearing first means a failed load leaves no stale messages behind.
        messages.clear();
        if (super.load()) {
            try {
                // Block 1 holds an int count followed by that many serialized messages, as written
                // by save. If the block is absent, load still returns true with an empty list.
                final byte[] byteArray = getBytes(1);
                if (byteArray != null) {
                    DataInputStream r = new DataInputStream(new ByteArrayInputStream(byteArray));
                    int count = r.readInt();
                    for (int i = 0; i < count; i++) {
                        InappMessage instance = new InappMessage(r);
                        messages.add(instance);
                    }
                }
                Collections.sort(messages, priorityComparator);
                return true;
            } catch (Throwable ex) {
                ex.printStackTrace();
                messages.clear();
            }
        }

        return false;
    }
    
    /**
     * Returns the live list, not a copy, so changes made by callers affect what save writes.
     */
    List<InappMessage> getMessages() {
        return messages;
    }

    @Override
    public synchronized boolean save() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream w = new DataOutputStream(out);

            // The count goes first so load knows how many messages to read back.
            w.writeInt(messages.size());
            for (InappMessage message : messages) {
                message.writeTo(w);
            }
            // The serialized list is stored in block 1 before the inherited save persists the
            // store; any exception makes save return false.
            putBytes(1, out.toByteArray());
            return super.save();
        } catch (Throwable ex) {
        }
        return false;
    }

    @Override
    public void reset() {
        // Replaces the list and persists the empty state at once.
        messages = new ArrayList<InappMessage>();
        save();
    }

}
