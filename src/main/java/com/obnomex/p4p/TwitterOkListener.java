package com.obnomex.p4p;

/** Shows the new hello messages on the app's current activity, which must not be null. */
class TwitterOkListener implements Runnable {
	final App app;

	TwitterOkListener(App app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.getActivity().layoutShowNewHelloMessages(null);
	}
}
