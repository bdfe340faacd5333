package com.obnomex.p4p.subscription;

import com.obnomex.util.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Stores local issues, pinned ids, unread ids and notes in records 1, 2, 3 and 4. issueIds mirrors
 * the ids in issues for quick lookup.
 */
public class IssueStore extends RecordStore {

    private Vector<Issue> issues = null;

    private HashSet<Integer> issueIds = new HashSet<Integer>();
    private HashSet<Integer> pinnedIds = new HashSet<Integer>();
    private HashSet<Integer> unreadIds = new HashSet<Integer>();
    private ArrayList<EditionDownload> notes = new ArrayList<EditionDownload>();

    /**
     * Merged lists keyed by group id, with -1 used for the list across all groups.
     */
    private Hashtable<Integer, List<MergedIssue>> cache = new Hashtable<Integer, List<MergedIssue>>();

    public IssueStore(String name, byte[] salt) {
        super(name, salt);
    }
    // Adds the issue, or replaces the stored one with the same id when asked to
    public synchronized int addIssue(Issue issue, boolean clearCacheIfExists) {
        // Every add clears the merged-list cache first, even when the issue is already present.
        clearCache();
        int addAt = 0;
        if(issueIds.contains(issue.getId())) {
            for( ; addAt < issues.size() ; addAt++) {
                if(issues.get(addAt).getId() == issue.getId()) {
                    if(clearCacheIfExists) {
                        issues.setElementAt(issue, addAt);
                    }
                    // A known id returns its current position without inserting; the stored issue
                    // is replaced only when clearCacheIfExists is set.
                    return addAt;
                }
            }
        }
        // Keeps newest-first order; an issue with the same release date as a stored one goes
        // before it.
        for( ; addAt < issues.size() ; addAt++) {
            // Newest dates first
            if(!issue.getReleaseDate().before(issues.get(addAt).getReleaseDate())) {
                break;
            }
        }

        issues.insertElementAt(issue, addAt);
        issueIds.add(issue.getId());

        markUnread(issue, true);

        return addAt;
    }

    /**
     * issues is null until ensureLoaded runs.
     */
    public synchronized Issue getIssue(int id) {

        if(issueIds.contains(id)) {
            for(int i = 0 ; i < issues.size() ; i++) {
                if(issues.get(i).getId() == id ) {
                    return issues.get(i);
                }
            }
        }
        return null;
    }

    public synchronized EditionDownload getOrCreateNote(Issue i, String[] attrs) {
        EditionDownload note = findNote(i);
        if (note == null) {
            note = new EditionDownload(i, attrs);
            notes.add(note);
        }
        return note;
    }

    /**
     * Cached per group unless reload is set; with a null prod the list is built fresh and not
     * cached. Local issues are added before server issues, so after the stable sort the local one
     * comes first in a pair.
     */
    public synchronized List<MergedIssue> getPublicationIssues(ProductGroup prod, List<Issue> serverIssues, boolean reload, Checker check) {
        if(prod != null) {
            if (reload) {
                cache.remove(prod.getId());
            } else if (cache.contains(prod.getId())) {
                return cache.get(prod.getId());
            }
        }
        List<Issue> include = new ArrayList<>();

        if(check == null) {
            for(Issue i : issues) {
                if((prod == null || i.getGroupId() == prod.getId()) && isVisible(i)) {
                    include.add(i);
                }
            }
            for(Issue i : serverIssues) {
                if((prod == null || i.getGroupId() == prod.getId()) && isVisible(i)) {
                    include.add(i);
                }
            }
        } else {
            for(Issue i : issues) {
                if((prod == null || i.getGroupId() == prod.getId()) && isVisible(i) && check.accepts(i)) {
                    include.add(i);
                }
            }
            for(Issue i : serverIssues) {
                if((prod == null || i.getGroupId() == prod.getId()) && isVisible(i) && check.accepts(i)) {
                    include.add(i);
                }
            }
        }
        List<MergedIssue> merged = groupIssues(include);
        if(prod != null) {
            cache.put(prod.getId(), merged);
        }

        return merged;
    }
    // Sorts by id and pairs issues sharing an id
    public List<MergedIssue> groupIssues(List<Issue> list) {

        Collections.sort(list, Issue.idComparator);
        Vector<MergedIssue> merged = new Vector<MergedIssue>();

        Issue current = null;
        Iterator<Issue> iter = list.iterator();
        // An empty list gives an empty result.
        if(iter.hasNext())
            current = iter.next();

        while(iter.hasNext()) {
            Issue next = iter.next();
            if(current.getId() == next.getId()) {
                merged.add(new MergedIssue(current, next));
                if(iter.hasNext())
                    current = iter.next();
                else
                    current = null;
            } else {
                merged.add(new MergedIssue(current));
                current = next;
            }
        }
        if(current != null) {
            merged.add(new MergedIssue(current));
        }
        return merged;
    }

    /**
     * Cached under -1; createProxyPrds only forces a rebuild here.
     */
    public synchronized List<MergedIssue> getAllIssues(List<Issue> serverIssues, boolean createProxyPrds, Checker check) {
        if(createProxyPrds) {
            cache.remove(-1);
        } else if(cache.contains(-1)) {
            return cache.get(-1);
        }

        Vector<Issue> combined = new Vector<Issue>();
        if(check == null) {
            combined.addAll(issues);
            combined.addAll(serverIssues);
        } else {
            for(Issue i : issues) {
                if(check.accepts(i))
                    combined.add(i);
            }
            for(Issue i : serverIssues) {
                if(check.accepts(i))
                    combined.add(i);
            }
        }
        List<MergedIssue> merged = groupIssues(combined);
        cache.put(-1, merged);

        return merged;
    }

    @Override
    public synchronized boolean save() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            out.writeInt(notes.size());
            for(EditionDownload note : notes) {
                if(! note.isUploaded()) {
                    note.write(out);
                }
            }
            writeRecord(4, bout.toByteArray());
        } catch(Throwable t) {}

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            out.writeInt(pinnedIds.size());
            for(int pid : pinnedIds) {
                out.writeInt(pid);
            }
            writeRecord(2, bout.toByteArray());
        } catch(Throwable e) {}

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            out.writeInt(unreadIds.size());
            for(int pid : unreadIds) {
                out.writeInt(pid);
            }
            writeRecord(3, bout.toByteArray());
        } catch(Throwable e) {}

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            out.writeInt(issues.size());
            for(int i = 0 ; i < issues.size() ; i++) {
                Issue issue = issues.get(i);
                issue.writeCache(out);
            }
            writeRecord(1, bout.toByteArray());
        } catch(Throwable t) {
            return false;
        }
        return super.save();
    }

    /**
     * Removes the issue's notes and the issue, then saves. Returns false for an unknown id.
     */
    public synchronized boolean removeIssue(Issue i) {
        if(containsIssue(i)) {
            removeNotesFor(i);
            clearCache();
            issueIds.remove(i.getId());
            for(int k = 0 ; k < issues.size() ; k++) {
                if(issues.get(k).getId() == i.getId()) {
                    issues.removeElementAt(k);

                    save();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ids not in the store are skipped. An empty collection returns false without saving.
     */
    public synchronized boolean removeIssues(Collection<Issue> collection) {

        if(collection.isEmpty())
            return false;

        clearCache();
        for(Issue i : collection) {
            int id = i.getId();
            issueIds.remove(id);
            for(Iterator<Issue> iter = issues.iterator() ; iter.hasNext() ; ) {
                if(iter.next().getId() == id) {
                    iter.remove();
                    break;
                }
            }

            removeNotesFor(i);
        }
        return save();
    }

    public synchronized void removeNotesFor(Issue i) {
        for(Iterator<EditionDownload> it = notes.iterator() ; it.hasNext() ; ) {
            EditionDownload nt = it.next();
            if(nt.matchesIssue(i)) {
                if(!nt.isReadyToUpload()) // Keep for upload
                    it.remove();
            }
        }
    }
    public synchronized void clearCache() {
        cache.clear();
    }

    public synchronized boolean containsIssue(Issue i) {
        return issueIds.contains(i.getId());
    }

    @Override
    public synchronized boolean load() {
        if(super.load()) {
            clearCache();
            issues.clear();

            pinnedIds.clear();
            notes.clear();

            try {
                byte[]  d =  readRecord(4); // notes
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(d));
                int size = in.readInt();
                for(int i = 0 ; i < size ; i++) {
                    EditionDownload nt = new EditionDownload(in);
                    notes.add(nt);
                }
            }catch(Throwable t) {
            }


            try {
                byte[]  d =  readRecord(2); // pins
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(d));
                int size = in.readInt();
                for(int i = 0 ; i < size ; i++) {
                    int pid = in.readInt();
                    pinnedIds.add(pid);
                }
            }catch(Throwable t) {
            }

            try {
                byte[]  d =  readRecord(3); // unread
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(d));
                int size = in.readInt();
                for(int i = 0 ; i < size ; i++) {
                    int pid = in.readInt();
                    unreadIds.add(pid);
                }
            }catch(Throwable t) {
            }


            // A missing issues record is not an error.
            byte[]  d =  readRecord(1); // issues
            if(d != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(d));
                try {
                    int size = in.readInt();
                    for (int i = 0; i < size; i++) {
                        Issue issue = Issue.fromStream(in);
                        issues.add(issue);
                        issueIds.add(issue.getId());
                    }
                } catch (Throwable t) {
                    return false;
                }
            }

            return true;

        }
        return false;
    }

    /**
     * Creates issues and loads from storage only on the first call.
     */
    public synchronized void ensureLoaded() {
        if(issues == null) {
            issues = new Vector<Issue>();
            load();
        }
    }

    // Returns note for issue - or null
    public synchronized EditionDownload findNote(Issue i) {
        for(EditionDownload note : notes) {
            if(note.getDocumentId() == i.getId()) {
                // A note matches when its pdf place id equals the issue's group id, and it is
                // returned only while it is not yet downloaded.
                if(note.getPdfPlaceId() == i.getGroupId()) {
                    if(note.isNotDownloaded()) {
                        return note;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Notes ready for upload, in insertion order.
     */
    public synchronized List<EditionDownload> getNotesWithFlag() {
        ArrayList<EditionDownload> lst = new ArrayList<EditionDownload>();
        for(EditionDownload note : notes) {
            if(note.isReadyToUpload())
            {
                lst.add(note);
            }
        }
        return lst;
    }

    /**
     * Saves only when something was cleared and async is true.
     */
    public void clearUnread(boolean async) {
        boolean cleared = false;
        if(!this.unreadIds.isEmpty()) {
            cleared = true;
        }
        unreadIds.clear();
        if(cleared && async) {
            save();
        }
    }
    /**
     * markRead removes the ids from unreadIds; otherwise they are added.
     */
    public void updateUnread(Collection<Issue> issues, boolean markRead) {
        for(Issue i : issues) {
            if(markRead)
                unreadIds.remove(i.getId());
            else
                unreadIds.add(i.getId());
        }
    }
    /**
     * true removes the id from unreadIds and false adds it; addIssue passes true.
     */
    public void markUnread(Issue i, boolean unread) {
        if(unread)
            unreadIds.remove(i.getId());
        else
            unreadIds.add(i.getId());
    }
    /**
     * An issue is visible exactly when its id is not in unreadIds.
     */
    public boolean isVisible(Issue i) {

        return ! unreadIds.contains(i.getId());
    }

    private boolean busy = false;

    /** Set while a restore runs. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void reset(boolean clearCache) {
        if (clearCache) clearCache();
    }

    /** Drops the download notes of the issues; notes still waiting for upload are kept. */
    public synchronized void deleteReports(Collection<Issue> issues, boolean notifyServer) {
        for (Issue i : issues) removeNotesFor(i);
    }
}
