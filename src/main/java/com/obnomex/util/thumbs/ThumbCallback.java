package com.obnomex.util.thumbs;

/**
 * Receives load events for thumbs requested through ThumbsManager.getThumb2.
 */
public interface ThumbCallback {

	void onProgress(Thumb t, int progress);

	/**
	 * @param t
	 *            - thumb that requires some action
	 * @return true if thumb was processed and can be released
	 */
	boolean onThumbReady(Thumb t);
}
