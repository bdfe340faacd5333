/*
 * Builds one issue from a downloaded copy and a web copy of it, keeping the newer data and
 * flagging what differed. Newer pdf data brings in all fields of that copy. Media JSON and media
 * times are then reconciled one by one, and the media size follows the media time. The changed
 * flags stay set until clearChanges resets them.
 */
package com.obnomex.p4p.subscription;

public class MergedIssue extends Issue {
    protected boolean dateChanged = false;
    protected boolean propsChanged = false;
    protected boolean mediaChanged = false;
    protected boolean changed = false;

    public MergedIssue(final Issue copy) {
        this.copyFrom(copy);
    }

    /**
     * The base copy is chosen by pdfUpdate. If downd is 2000 and webd is 1000, the difference of
     * 1000 is positive, so downd is copied and changed and dateChanged are set. When the times are
     * equal, no flag is set, and downd is used if it has a release date string, else webd.
     */
    public MergedIssue(final Issue downd, final Issue webd) {
        final long pdfTimeCF = downd.pdfUpdate.getTime() - webd.pdfUpdate.getTime();
        if (pdfTimeCF != 0) {
            this.changed = true;
            this.dateChanged = true;
            if (pdfTimeCF > 0) {
                this.copyFrom(downd);
            } else {
                this.copyFrom(webd);
            }
        } else if (downd.releaseDateFull != null) {
            this.copyFrom(downd);
        } else {
            this.copyFrom(webd);
        }

        // Only the media JSON time is taken from the newer copy; the other fields stay from the
        // base copy.
        final long mjTimeCF = downd.mediaJsonUpdate.getTime() - webd.mediaJsonUpdate.getTime();
        if (mjTimeCF != 0) {
            this.changed = true;
            this.mediaChanged = true;
            if (mjTimeCF > 0) {
                this.mediaJsonUpdate = downd.mediaJsonUpdate;
            } else {
                this.mediaJsonUpdate = webd.mediaJsonUpdate;
            }
        }

        // Media size moves together with the media time, so the size always belongs to the same
        // copy as the time.
        final long mTimeCF = downd.mediaUpdate.getTime() - webd.mediaUpdate.getTime();
        if (mTimeCF != 0) {
            this.changed = true;
            this.mediaChanged = true;
            if (mTimeCF > 0) {
                this.mediaUpdate = downd.mediaUpdate;
                this.mediaSize = downd.mediaSize;
            } else {
                this.mediaUpdate = webd.mediaUpdate;
                this.mediaSize = webd.mediaSize;
            }
        }
    }

    public boolean isChanged() {
        return this.changed;
    }

    /**
     * Resets all four flags, so the next isChanged call reports false until new differences are
     * recorded.
     */
    public void clearChanges() {
        this.changed = false;
        this.dateChanged = false;
        this.propsChanged = false;
        this.mediaChanged = false;
    }
}
