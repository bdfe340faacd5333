/*
 * Tells the index activity's adapter to redraw its rows, and does nothing if the adapter is not
 * set yet.
 */
package com.obnomex.pdf;

class NotifyAdapterRunnable implements Runnable {
    final PdfIndexActivity activity;
    
    NotifyAdapterRunnable(final PdfIndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.indexAdapter != null) {
            activity.indexAdapter.notifyDataSetChanged();
        }
    }
}
