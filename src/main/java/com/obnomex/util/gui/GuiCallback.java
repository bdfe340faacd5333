package com.obnomex.util.gui;

/**
 * Shows and hides a progress indicator while a task runs. Implementers override one of the two
 * name pairs; each pair forwards to the other.
 */
public interface GuiCallback {

	default void showProgress() {
		showLoadingDialog();
	}

	default void hideProgress() {
		hideLoadingDialog();
	}

	default void showLoadingDialog() {
		showProgress();
	}

	default void hideLoadingDialog() {
		hideProgress();
	}
}
