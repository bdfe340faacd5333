/*
 * Builds an ImageCache with a 20 MB memory budget (20,971,520 units, as BitmapLruCache counts
 * bitmap bytes), the given directory, and separate cached thread pools for disk and network work.
 */
package com.obnomex.util.cache;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executors;

public class ImageCacheFactory {

    public ImageCache create(Context context, File cacheDir) {
        ImageCache newCache = new ImageCache();
        newCache.memoryCache = new BitmapLruCache(20 * 1024 * 1024);
        newCache.directory = cacheDir;
        newCache.diskExecutor = Executors.newCachedThreadPool();
        newCache.networkExecutor = Executors.newCachedThreadPool();
        return newCache;
    }
}
