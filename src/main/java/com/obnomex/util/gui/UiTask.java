package com.obnomex.util.gui;

import com.obnomex.p4p.P4PActivity;

/**
 * Work to run on the UI thread of the activity it is attached to. Subclasses override runOnUi().
 */
public abstract class UiTask implements Runnable {

	protected P4PActivity activity;

	public void attach(P4PActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		runOnUi();
	}

	protected abstract void runOnUi();
}
