/*
 * Runnable task that carries a bitmap; getBitmap reads it under the task's lock.
 */
package com.obnomex.util.cache;

import android.graphics.Bitmap;

public abstract class BitmapTask implements Runnable {

    protected Bitmap bitmap;
    protected int flags = 0;

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }
}
