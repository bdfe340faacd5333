package com.obnomex.pdftest;

/**
 * Settings of the PDF test app, read by PdfTestApp.createConfig. The fields are passed to the
 * AppConfig constructor in field order, so each holds the argument named in its comment. The
 * system property "pdftest.server" (e.g. http://127.0.0.1:8080), when set, takes the place of the
 * server host.
 */
public class AppSettings {
	public static AppSettings current;

	public String initUrl; // init URL (PdfTestApp.resolveUrl): the server
	public String serverUrl = "P4PDemoAndroid"; // app id
	public String appId = "2.1"; // app version (the manifest's versionName starts with it)
	public String groupId = "P4PDemo"; // user agent
	public String appKey = "pdftest.a"; // key A
	public String archiveUrl = "pdftest"; // server user
	public String issuesUrl = "pdftest-pass"; // server password
	public String accessUrl = "COUPON-"; // coupon prefix
	public String purchaseUrl; // base URL
	public int loginUrl = 3600; // init freshness in seconds
	public String registerUrl; // receipt check URL
	public String infoUrl; // receipt check URL (ch)
	public String imprintUrl = "pdftest.b"; // key B
	public String privacyUrl = "pdftest.c"; // key C
	public String termsUrl = ".*yyyy_MM_dd.*"; // file name date pattern
	public String helpUrl = "COUPON-"; // voucher tag
	public String contactUrl = "43200000"; // cache duration in ms
	public String trackingId = "Restored-Abo-"; // prefix of restored purchases
	public String appName; // app name of the init data (null: the app id)
	public String errorMessage;
	public boolean hasError = false;

	public static void load() {
		String local = System.getProperty("pdftest.server");
		AppSettings s = new AppSettings();
		s.initUrl = s.purchaseUrl = local != null ? local : "https://epaper.p4pdemo.example";
		s.registerUrl = s.purchaseUrl + "/pdf/api/receipt";
		s.infoUrl = s.purchaseUrl + "/pdf/api/receipt";
		current = s;
	}
}
