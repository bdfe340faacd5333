/*
 * Maps a poll outcome and status code to the next delay in milliseconds.
 */
package com.obnomex.util;

public interface RetryCallback {
    public int retryDelay(boolean success, int code);

}
