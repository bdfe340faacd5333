package com.obnomex.uilib;

/**
 * Receives what was entered in an InputDialog; null when it was cancelled.
 */
public interface InputDialogListener {
	void onInputConfirmed(InputDialog dialog, String input);
}
