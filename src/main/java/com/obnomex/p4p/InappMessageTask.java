/*
 * Runnable that, when run, hands its one in-app message, wrapped in a one-element array, to a new
 * InappMessageHandler.
 */
package com.obnomex.p4p;

import com.obnomex.p4p.inappmsg.InappMessage;
import com.obnomex.p4p.inappmsg.InappMessageHandler;

class InappMessageTask implements Runnable {
	final App app;
	final InappMessage inappMessage;
	
	InappMessageTask(App _app,
			InappMessage _inappMessage) {
		super();
		app = _app;
		inappMessage = _inappMessage;
	}
	@Override
	public void run() {
		new InappMessageHandler().process(new InappMessage[] {inappMessage});
	}
}
