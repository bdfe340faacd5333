/*
 * Answers three callbacks of a HockeyApp base class with the app's demo flag, its offline flag and
 * the configured user agent.
 */
package com.obnomex.p4p;

class HockeyAppCallbacks extends net.hockeyapp.android.g {
		final App app;

		HockeyAppCallbacks(App _app) {
			super();
			app = _app;
		}
		
		@Override
		public  boolean a() {
			return app.isDemo();
		}

		@Override
		public boolean b() {
			return app.isOffline();
		}

		@Override
		public  String c() {
			return AppConfig.instance.getUserAgent();
		}
	}
