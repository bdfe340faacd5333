/*
 * Background thread that passes its referenced items to App.processPending.
 */
package com.obnomex.p4p;

import java.util.Vector;

class ItemSaveThread extends Thread {
	final App app;
	final Vector referencedItems;
	
	
	ItemSaveThread(App _app, Vector references) {
		app = _app;
		referencedItems = references;
	}
	
	
	@Override
	public void run() {
		app.processPending(referencedItems);
	}
}
