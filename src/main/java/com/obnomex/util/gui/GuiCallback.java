package com.obnomex.util.gui;

/**
 * Shows and hides a progress indicator while a task runs.
 */
public interface GuiCallback {

	void showLoadingDialog();

	void hideLoadingDialog();
}
