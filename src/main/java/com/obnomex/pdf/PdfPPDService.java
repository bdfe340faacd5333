/*
 * A started service that queues page-download jobs per PDF directory. startPpd packs the directory
 * path, URL template and opened flag, and onStartCommand turns them into a PpdDownloadJob. Access
 * to the queue is synchronized: enqueueTask adds a job unless an equal one is already queued and
 * creates a worker when none exists. The worker takes jobs through pollNextTask, which sorts the
 * queue and, when it is empty, drops the worker and stops the service. Results reach screens
 * through broadcasts whose action is the package name plus the directory name; registerPpdReceiver
 * builds a matching filter and forwards each broadcast to a PageStateListener.
 */
package com.obnomex.pdf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.obnomex.pdf.engine.PagesMap;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Service that queues page download jobs for PDF directories and runs them on a worker
 */
public class PdfPPDService extends Service {
    public final static String TAG = PdfPPDService.class.getSimpleName();

    private PpdWorkerThread currentWorker = null;
    private List<PpdDownloadJob> pendingTasks = new LinkedList<>();
    File pdfDir;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays NOT_STICKY when the intent or its extras are missing; it becomes sticky only once
        // a job is queued.
        int result = START_NOT_STICKY;

        try {
            File pdfDir = new File(intent.getStringExtra("ppdPdfDirPath"));
            boolean opened = intent.getBooleanExtra("ppdFlagIsOpened", false);
            // Remembers the opened document's directory; pollNextTask clears it when the queue
            // drains.
            if(opened) this.pdfDir = pdfDir;
            enqueueTask(new PpdDownloadJob(this, pdfDir, intent.getStringExtra("ppdUrlTemplate")));
            result = START_STICKY;
        }
        catch(Throwable tx) { }

        return result;
    }//end onStartCommand

    public static PPDBroadcastReceiver registerPpdReceiver(Context ctx, final File pageDir, PageStateListener listener) {
        PPDBroadcastReceiver receiver = new PPDBroadcastReceiver(listener);
        ctx.registerReceiver(receiver, createIntentFilter(ctx, pageDir));
        return receiver;
    }//registerPpdReceiver

    public static PagesMap openDocument(File pdfDir) {
        PagesMap doc = null;
        try { doc = new PagesMap(pdfDir); } catch (Throwable tx) { }

        return doc;
    }//end openDocument

    public static File getPpdZipFile(File pdfDir, int rawPageIdx) {
        // Example: page 7 is stored as "7.zip" inside pdfDir.
        return new File(pdfDir, rawPageIdx + ".zip");
    }

    public static void startPpd(Context app, File pdfDir, String urlTemplate, boolean opened) {
        Intent i = new Intent(app.getApplicationContext(), PdfPPDService.class);
        i.putExtra("ppdPdfDirPath", pdfDir.getAbsolutePath());
        i.putExtra("ppdUrlTemplate", urlTemplate);
        i.putExtra("ppdFlagIsOpened", opened);
        app.startService(i);
    }//end startPpd

    private static IntentFilter createIntentFilter(Context ctx, File pdfDir) {
        return new IntentFilter(getPpdAction(ctx, pdfDir));
    }

    static String getPpdAction(Context app, File pdfDir) {
        // Example: the directory "issue12" gives "<package>.PPDaction.issue12", so senders and
        // receivers must use the same directory name.
        return app.getPackageName() + ".PPDaction." + pdfDir.getName();
    }//end getPpdAction

    public synchronized PpdDownloadJob pollNextTask() {
        PpdDownloadJob nextTask = null;
        // An empty queue ends the service and allows a new worker on the next enqueue.
        if(pendingTasks.isEmpty()) {
            currentWorker = null;
            pdfDir = null;
            stopSelf();
        }
        else {
            // Sorted at each poll because jobs can arrive between polls; PpdDownloadJob's natural
            // order decides which runs next.
            if(pendingTasks.size() > 1) Collections.sort(pendingTasks);
            nextTask = pendingTasks.remove(0);
        }
        return nextTask;
    }//end pollNextTask

    public synchronized void enqueueTask(PpdDownloadJob task) {
        // Duplicates are dropped according to PpdDownloadJob's equals.
        if(!pendingTasks.contains(task)) pendingTasks.add(task);
        // At most one worker exists at a time; a new one is created only after pollNextTask has
        // cleared the old one.
        if(currentWorker == null && !pendingTasks.isEmpty()) {
            currentWorker = new PpdWorkerThread(this);
        }
    }//end enqueueTask

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }//end onBind

    public static class PPDBroadcastReceiver extends BroadcastReceiver {
        PageStateListener listener;

        public PPDBroadcastReceiver(PageStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean[] newPagesAvailable = intent.getBooleanArrayExtra("ppdAvailablePages");
            // Both values are -1 when the broadcast lacks the extras; numPages is the length of
            // the availability array.
            int pageIdx = intent.getIntExtra("ppdNewPageAvailable", -1),
                numPages = newPagesAvailable != null ? newPagesAvailable.length : -1;

            if(listener != null) listener.onPagesChanged(pageIdx, numPages, newPagesAvailable);
        }//end onReceive
    }//end PPDBroadcastReceiver

}//end PdfPPDService
