/*
 * LRU cache of bitmap tasks keyed by string whose budget counts bytes: each entry weighs
 * width*height*4, so a 100x50 bitmap costs 20000, and one without a bitmap costs nothing.
 */
package com.obnomex.util.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, BitmapTask> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, BitmapTask bitmapTask) {
        Bitmap map = bitmapTask.getBitmap();
        int sz = 0;
        if(map == null) {
            sz = 0;
        } else {
            int w = map.getWidth();
            sz = map.getHeight() * w * 4 ;
        }
        return sz;
    }
}
