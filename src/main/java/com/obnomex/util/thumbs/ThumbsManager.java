/*
 * Keeps a process-wide set of thumbnails: a map from URL to Thumb, an LRU list whose head is the
 * least recently used entry, and a set of thumb files found on disk but not yet used. init or
 * init3 must run before getInstance, and re-initialising shuts down the previous executor.
 * getThumb2 returns a Thumb at once and, when its bitmap is missing or its tag differs, submits a
 * ThumbTask to the worker executor. ensureFreeRam and ensureFreeDisk evict from the LRU head to
 * keep memory and disk within their limits.
 */
package com.obnomex.util.thumbs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThumbsManager {
    public static boolean debug = false;

    public static int timeoutMs = 15000;
    /** Largest size of a stored thumb; bigger images are scaled down to fit. */
    public static int maxWidth = 1024, maxHeight = 1024;
    public static int maxDiskKb = 100000;
    // default 1 MB
    public static int defaultRamKb = 1024;
    private static boolean noStorage = false;
    public static int defaultThumbKb = 700;

    public static int defaultThreads = 1;
    private static ThumbsManager instance = null;

    /**
     * Files listed by scanDisk whose thumbs have not been touched yet; these are the first deleted
     * when disk space is needed.
     */
    private HashSet<File> diskFiles;
    private long diskUsed = 0;
    /**
     * Bitmap bytes believed to be in memory; ensureFreeRam recounts it from the list before
     * evicting.
     */
    int ramUsed = 0;

    private LinkedList<Thumb> lruList;
    private HashMap<String, Thumb> thumbMap;
    private File thumbDir;

    private Context context;
    private boolean diskReady = false;
    private ConnectivityManager connectivity;
    private ExecutorService executor;

    private static Random random = new Random();
    private Activity activity = null;
    private Handler handler;
    long maxRamBytes;
    private long maxDiskBytes;
    int maxThumbBytes;
    /**
     * Set to the same value as maxRamBytes; ensureFreeDisk uses it as an upper bound on a single
     * write.
     */
    int minRamBytes;
    private long diskLowWater;

    private ThumbsManager() {
        this.diskFiles = new HashSet<File>();
        this.thumbMap = new HashMap<String, Thumb>();
        this.lruList = new LinkedList<Thumb>();
    }

    public static void init(Context context, File directory) {
        init3(context, directory, ThumbsManager.timeoutMs, ThumbsManager.maxDiskKb, ThumbsManager.defaultRamKb,
                ThumbsManager.defaultThreads, ThumbsManager.defaultThumbKb);
    }

    public static void init3(Context context, File directory, int timeoutMs, int maxDiskKb, int maxRamKb,
                             int maxWorkerThreads, int maxThumbKb) {
        if (context == null)
            throw new IllegalArgumentException("ThumbsManager.init(...): context MAY NOT be null");
        if (debug)
            Log.i("Thumbs", "init(...)");
        // Re-initialising stops the old instance's executor and drops it, so a fresh executor and
        // fresh maps replace it.
        if (instance != null) {
            if (debug)
                Log.i("Thumbs", "clear old instance");
            instance.shutdown();
            instance = null;
            System.gc();
        }
        if (directory == null) {
            noStorage = true;
        } else {
            noStorage = false;
        }
        ThumbsManager mgr = new ThumbsManager();
        mgr.context = context;
        mgr.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mgr.handler = new Handler(Looper.getMainLooper());

        // With no directory thumbDir stays null; scanDisk then fails inside its try and the disk
        // stays not ready.
        mgr.thumbDir = ((directory == null ? null : new File(directory, ".thumbs")));
        // Limits arrive in kilobytes and are stored in bytes, so maxDiskKb 100000 gives
        // 102,400,000.
        mgr.maxRamBytes = maxRamKb * 1024;
        mgr.maxDiskBytes = maxDiskKb * 1024;
        mgr.maxThumbBytes = maxThumbKb * 1024;
        mgr.minRamBytes = maxRamKb * 1024;
        mgr.diskLowWater = mgr.maxDiskBytes * 60 / 100;
        mgr.diskReady = mgr.scanDisk();
        // One worker uses a single-thread executor and more use a fixed pool; zero or less is
        // rejected after the previous instance was already shut down.
        if (maxWorkerThreads == 1)
            mgr.executor = Executors.newSingleThreadExecutor();
        else if (maxWorkerThreads > 1)
            mgr.executor = Executors.newFixedThreadPool(maxWorkerThreads);
        else
            throw new IllegalArgumentException("ThumbsManager.init(...): maxWorkerThreads must be >= 1");
        // Assigned only after every field is set, so a rejected thread count leaves instance null.
        instance = mgr;
    }

    synchronized File createFile(String url) {
        try {
            // Retries the disk scan if it had failed, for example while storage was unmounted.
            if (!this.diskReady)
                this.diskReady = scanDisk();
            if (!this.diskReady)
                return null;
            String baseName = Integer.toHexString(Thumb.hashOf(url));
            File file = new File(thumbDir, baseName);
            // On a clash the name gains a random suffix below 1000, repeated until unused; Thumb
            // strips it again when it reads the hash.
            while (file.exists()) {
                baseName = Integer.toHexString(Thumb.hashOf(url)) + "_" + random.nextInt(1000);
                file = new File(thumbDir, baseName);
            }
            // Returns null if the file could not be created or any step threw.
            if (file.createNewFile())
                return file;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Moving the thumb to the tail keeps the head as least recently used; dropping its file from
     * diskFiles spares it from the first deletion pass in ensureFreeDisk.
     */
    synchronized void touch(Thumb t) {
        this.thumbMap.put(t.getUrl(), t);
        this.lruList.remove(t);
        this.lruList.add(t);
        this.diskFiles.remove(t.getFile());
    }

    static Point computeScaledSize(double srcW, double srcH, int viewWidth, int viewHeight) {
        // Keeps the source aspect ratio while giving an area of about viewWidth*viewHeight: a
        // 400x200 source into 100x100 gives scale sqrt(20000)=141.42, so 141x71.
        double scale = Math.sqrt((double) viewWidth * viewHeight * srcW / srcH);
        int outBw = (int) Math.round(scale);
        int outBh = (int) Math.round(srcH * scale / srcW);
        return new Point(outBw, outBh);
    }

    public static ThumbsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ThumbsManager NOT initialized properly!");
        }
        return instance;
    }

    final synchronized boolean isNetworkAvailable() {
        NetworkInfo info = this.connectivity.getActiveNetworkInfo();
        return (info != null && info.isAvailable() && info.isConnected());
    }

    private static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private boolean scanDisk() {
        // Runs only while external storage is mounted and only until one scan has succeeded.
        if (isStorageMounted() && !this.diskReady) {
            try {
                if (this.thumbDir.exists() || this.thumbDir.mkdirs()) {
                    this.diskUsed = 0;
                    // The local array shadows the field; this.diskFiles is the set being filled.
                    File[] diskFiles = this.thumbDir.listFiles();
                    for (int i = 0; i < diskFiles.length; i++) {
                        // Every file is counted first and subtracted again if its header cannot be
                        // read or its hash does not match, in which case it is deleted.
                        this.diskUsed += diskFiles[i].length();
                        // validate this file
                        try {
                            this.diskFiles.add(diskFiles[i]);
                            Thumb t = new Thumb(diskFiles[i]);
                            this.thumbMap.put(t.getUrl(), t);
                        } catch (Throwable t) {
                            if (debug)
                                Log.e("Thumbs", "initFSerror", t);
                            this.diskUsed -= diskFiles[i].length();
                            diskFiles[i].delete();
                        }
                    }
                    return true;
                }
            } catch (Throwable t) {
            }
        }
        return false;
    }

    public synchronized Thumb getThumb2(String url, String dimension, ThumbCallback callback) {
        if (debug)
            Log.i("Thumbs", "getThumb( url=" + url + "; tag=" + dimension + " >>");
        // normalize dimension (shall not be null)
        if (dimension == null)
            dimension = "";
        Thumb thumb = this.thumbMap.get(url);
        if (thumb != null && thumb.hasTag(dimension) && thumb.getBitmap() != null) {
            // a) we've got it loaded!
            touch(thumb);
            if (debug)
                Log.i("Thumbs", ">> got it loaded...");
        } else if (thumb == null) {
            // b) we don't have it at all - will create and load
            if (debug)
                Log.i("Thumbs", ">> will download...");
            // The new thumb is returned without being put in the map or LRU list here.
            thumb = new Thumb(url, dimension);
            ThumbTask t = new ThumbTask(this, thumb, callback);
            // The Future is kept on the thumb so cancelLoad can cancel it and setBitmap can refuse
            // a cancelled result.
            Future<?> future = executor.submit(t);
            thumb.setLoader(future);
        } else {
            // c) not loaded or dimensions didn't match - will (re)load
            boolean updateNeeded = !thumb.hasTag(dimension);
            if (debug)
                Log.i("Thumbs", ">> will load, update=" + updateNeeded);
            // updateNeeded is true only when the stored tag differs; a thumb with the right tag
            // but no bitmap is simply reloaded.
            ThumbTask t = new ThumbTask(this, thumb, updateNeeded, callback);
            t.tag = dimension;
            Future<?> future = executor.submit(t);
            thumb.setLoader(future);
            touch(thumb);
        }
        return thumb;
    }

    public void shutdown() {
        this.executor.shutdown();
    }

    /**
     * @param r
     *            - thumb processor
     */
    protected void runOnUi(Runnable r) {
        // Uses the activity's UI thread when one is set, otherwise posts to the main-looper
        // handler created in init3.
        if (this.activity != null)
            this.activity.runOnUiThread(r);
        else
            this.handler.post(r);
    }

    synchronized boolean ensureFreeDisk(int bytes) {
        if (!isStorageMounted())
            return false;
        // A request larger than minRamBytes or than the whole disk budget is refused outright.
        if (this.minRamBytes < bytes || this.maxDiskBytes < bytes) {
            return false;
        }
        // Deletes untouched scanned files first, then files of thumbs from the LRU head, until the
        // new bytes fit; with 102,400,000 allowed, 102,390,000 used and 20,000 asked, at least
        // 10,000 must go. It returns true even if not enough could be freed.
        if (this.maxDiskBytes < this.diskUsed + bytes) {
            for (Iterator<File> i = this.diskFiles.iterator(); i.hasNext() && this.maxDiskBytes < this.diskUsed + bytes; ) {
                File toDelete = i.next();
                long size = toDelete.length();
                if (toDelete.delete())
                    this.diskUsed -= size;
            }
            for (int i = 0; i < lruList.size() && this.maxDiskBytes < this.diskUsed + bytes && !lruList.isEmpty(); i++) {
                File toDelete = lruList.get(i).getFile();
                long size = toDelete.length();
                if (toDelete.delete())
                    this.diskUsed -= size;
            }
        }
        return true;
    }

    synchronized void ensureFreeRam(final int minFreeBytes) {
        // releases bitmaps from the least recently used end of the LRU list
        // until <minFreeBytes> fit below <maxRamBytes>
        this.ramUsed = 0;
        // ramUsed is recounted from live bitmaps, replacing whatever addRamUsed had accumulated.
        for (int i = 0; i < lruList.size(); i++) {
            this.ramUsed += lruList.get(i).getRamBytes();
        }
        // With a limit of 1,048,576, 1,000,000 used and minFreeBytes 100,000, the head thumb is
        // released; a 200x200 one frees 160,000, leaving 208,576 free, which ends the loop.
        for (int i = 0; i < lruList.size() && minFreeBytes > this.maxRamBytes - this.ramUsed; i++) {
            // evict from LRU
            int dropBytes = lruList.get(i).release();
            this.ramUsed -= dropBytes;
            if (debug && dropBytes > 0)
                Log.i("Thumbs", "ensureFreeRam(" + minFreeBytes + ") >> " + "RELEASED_Thumb(" + lruList.get(i).hashCode()
                        + ")_idx_(i=" + i + " of " + this.lruList.size() + "): " + dropBytes + " >> USED: " + this.ramUsed);
        }
    }

    /**
     * The total is overwritten at the next ensureFreeRam recount.
     */
    synchronized void addRamUsed(int value) {
        this.ramUsed += value;
    }
}
