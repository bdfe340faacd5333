/*
 * Background thread that hands its items to App.sendReports.
 */
package com.obnomex.p4p;

import java.util.List;

class ListWorker extends Thread {
	final App app;
	final List items;
	
	ListWorker(App _app, List _items) {
		super();
		this.app = _app;
		items = _items;
	}
	
	@Override
	public void run() {
		app.sendReports(items);
	}
}
