/*
 * Bound service exposing the bookmark binder; START_STICKY asks the system to recreate it after it
 * is killed.
 */
package com.obnomex.p4p.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CloudBookmarksService extends Service {
	private final BookmarkStub binder = new CloudBookmarkBinder(this);
    
    @Override
    public IBinder onBind(Intent intent) {
		return binder;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
