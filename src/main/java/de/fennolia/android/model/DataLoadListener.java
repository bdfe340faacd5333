/*
 * Callbacks for the phases of a data load, plus a general state-change notice.
 */
package de.fennolia.android.model;

public interface DataLoadListener {
	void onLoadStarted();
	void onLoadSucceeded();
	void onLoadFailed();
	void onStateChanged();
}
