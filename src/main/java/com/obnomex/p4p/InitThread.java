/*
 * A thread started by finishInit. It refreshes access cache entries from App's current init state,
 * then re-arms abos and opens content.
 */
package com.obnomex.p4p;

class InitThread extends Thread {
    final AppInitTask task;

    InitThread(AppInitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final long t3 = System.currentTimeMillis();

        App.getInstance().getAccessCache().refreshEntries(App.getInstance().getInitState());

        final long t4 = System.currentTimeMillis();

        App.getInstance().rearmAbos();
        App.getInstance().openContent();
    }
}
