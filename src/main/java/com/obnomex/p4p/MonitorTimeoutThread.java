/*
 * Thread that waits GlobalAppMonitor.delayMillis. If the monitor then counts no active components,
 * it marks an app start as pending and invalidates the app state.
 */
package com.obnomex.p4p;

class MonitorTimeoutThread extends Thread {
    @Override
    public void run() {
        try {
            // An interruption ends the wait early, and the check below still runs.
            Thread.sleep(GlobalAppMonitor.delayMillis);
        } catch (Throwable ignored) {
        }
        try {
            if (monitor.activeComponentCount <= 0) {
                monitor.appStartPending = true;
                App.getInstance().onStateInvalidated();
            }
        } catch (Throwable ignored) {
        }
    }

    MonitorTimeoutThread(GlobalAppMonitor ta) {
        super();
        monitor = ta;
    }

    final GlobalAppMonitor monitor;
}
