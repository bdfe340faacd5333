/*
 * Holds one process-wide image cache whose memory cache, directory and executors are filled in by
 * ImageCacheFactory; init builds it only on the first call, and later calls keep the first
 * directory and context.
 */
package com.obnomex.util.cache;

import android.content.Context;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class ImageCache {

    protected static ImageCacheFactory factory = new ImageCacheFactory();

    protected static ImageCache instance;

    protected LruCache<String, BitmapTask> memoryCache;
    protected File directory;

    protected ExecutorService diskExecutor;
    protected ExecutorService networkExecutor;

    public static void init(Context context, File cacheDir) {
        if(instance == null)
            instance = factory.create(context, cacheDir);
    }

}
