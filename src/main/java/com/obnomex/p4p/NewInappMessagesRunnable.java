/*
 * Runnable that shows new in-app messages on the activity App currently holds, passing a null
 * view.
 */
package com.obnomex.p4p;

class NewInappMessagesRunnable implements Runnable {
    NewInappMessagesRunnable(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.getActivity().layoutShowNewInappMessages(null);
    }

    final App app;
}
