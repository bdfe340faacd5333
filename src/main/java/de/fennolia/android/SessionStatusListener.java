/*
 * Reacts to Facebook session state changes: once the session is open and the activity has a share
 * pending, it shows the feed dialog; errors and other states change nothing.
 */
package de.fennolia.android;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusListener implements Session.StatusCallback {
    
    final BaseActivity activity;
    
    SessionStatusListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    public void call(Session session, SessionState state,
            Exception exception) {
        if (state.isOpened() && activity.pendingShare) {
            activity.showFeedDialog();
        }
    }
}
