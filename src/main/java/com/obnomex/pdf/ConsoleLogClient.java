/*
 * Forwards WebView console messages to the Android log under the HTML5 activity's tag, formatted
 * as source, line and message.
 */
package com.obnomex.pdf;

import android.util.Log;
import android.webkit.WebChromeClient;

class ConsoleLogClient extends WebChromeClient {
	final PdfHTML5Activity activity;
	ConsoleLogClient(PdfHTML5Activity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			Log.i(PdfHTML5Activity.TAG, sourceID + "/line:"+lineNumber+"/msg: "+message);
	}
	
}
