/*
 * Keeps itself running only while printing is in progress. onCreate looks up the system
 * PrintManager and schedules run every three seconds on a single background thread. run stops the
 * service once no job has been created, queued or started for more than six seconds.
 * lastActiveTime starts at construction and is refreshed by run whenever a live job is seen, and
 * onDestroy shuts the executor down so no further ticks fire.
 */
package com.obnomex.util.print;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PrintJobMonitorService extends Service implements Runnable {
    private static final long MONITOR_PERIOD = 3;
    /**
     * Idle limit in seconds, two polling periods; with no jobs, the strict comparison in run
     * usually first passes on the third tick, about nine seconds after creation.
     */
    private static final long MAX_IDLE_TIME = MONITOR_PERIOD * 2;
    private PrintManager printManager = null;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private long lastActiveTime = SystemClock.elapsedRealtime();

    @Override
    public IBinder onBind(Intent aIntent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        executor.scheduleAtFixedRate(this, MONITOR_PERIOD, MONITOR_PERIOD, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
        return super.onStartCommand(aIntent, aFlags, aStartId);
    }

    // Stops the service once no print job is pending anymore.
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void run() {
        for (final PrintJob active : printManager.getPrintJobs()) {
            PrintJobInfo lPrintJobInfo = active.getInfo();
            if (lPrintJobInfo.getState() == PrintJobInfo.STATE_CREATED
                    || active.isQueued()
                    || active.isStarted()) {

                lastActiveTime = SystemClock.elapsedRealtime();
            }
        }

        if (SystemClock.elapsedRealtime() - lastActiveTime > TimeUnit.SECONDS.toMillis(MAX_IDLE_TIME)) {
            stopSelf();
        }
    }
}
