/*
 * Reports to InappBrowserActivity.onLoadingChanged whether its web client exists and has back
 * navigation enabled. A null client reports false.
 */
package com.obnomex.p4p;

class BrowserBackStateUpdater implements Runnable {
    @Override
    public void run() {
        activity.onLoadingChanged(activity.webClient != null
                && activity.webClient.backEnabled());
    }

    BrowserBackStateUpdater(InappBrowserActivity act) {
        activity = act;
    }

    final InappBrowserActivity activity;
}
