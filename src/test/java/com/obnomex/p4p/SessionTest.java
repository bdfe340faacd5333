package com.obnomex.p4p;

import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.ProductCatalog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the entitlement rule tests: the news app's App, an open account session and its access cache. */
@RunWith(RobolectricTestRunner.class)
public abstract class SessionTest {
	protected App app;
	protected ProductCatalog catalog;

	@Before
	public void openSession() throws Exception {
		app = App.getInstance();
		UserSession.initSession(app, "acc", "legacy");
		app.loadArchives("acc");
		catalog = ProductCatalog.fromJson(read("pdf/published/company/7/pdfplaces_de.zip/pdfplaces.json"), "de");
	}

	/** A file of the stand-in server's data. */
	public static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/server/data", path)), "UTF-8");
	}

	/** Issues 1001-1003 of group 100 are released on 1, 2 and 3 Dec 2026. */
	protected Issue issue(int id) {
		return catalog.getDocumentById(id);
	}

	public static Date date(String yyyyMMddHHmm) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(yyyyMMddHHmm);
	}
}
