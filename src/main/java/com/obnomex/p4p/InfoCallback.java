/*
 * Receives the server's update-info response once an InfoLoadTask finishes.
 */
package com.obnomex.p4p;

public interface InfoCallback {
	public abstract void onInfoLoaded(Response<UpdateInfo> result);
}
