package com.obnomex.pdftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnomex.p4p.App;
import com.obnomex.p4p.InitResult;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.pdf.engine.PDFCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The PDF test app's init, the renderer and the entitlement check against the stand-in server. */
public class PdfTestAppTest extends PdfTestHost {
	@Test
	public void initCompletesWithTheCatalogsIssues() {
		launch();
		InitResult init = App.getInstance().getInitState();
		// launch only waits for the status to leave -1000; here it must have ended at 1.
		assertEquals(1, init.getStatus());
		List<Integer> ids = new ArrayList<Integer>();
		for (Issue i : init.getItems())
			ids.add(i.getId());
		// Checking the size as well means no extra issue may be listed, and the ids go into the
		// failure message.
		assertTrue(ids.toString(), ids.containsAll(List.of(1001, 1002, 1003)) && ids.size() == 3);
	}

	@Test
	public void aCatalogPdfOpensWithItsPageCountAndSizes() {
		PDFCore core = new PDFCore(CATALOG + "/files/1002/1002.zip/1002.pdf", 64);
		assertTrue(core.open());
		assertEquals(3, core.getPageCount());
		// scaleToWidth gives the height at that width: 595 x 842 stays 842, and the 1190 x 842
		// double page halves to 421.
		assertEquals(842, core.getPage(0).scaleToWidth(595)); // A4
		assertEquals(421, core.getPage(1).scaleToWidth(595)); // the double page 1190 x 842
		assertTrue(core.getPage(0).isLandscape() && core.getPage(1).isPortrait()); // the code's names: landscape = taller than wide
	}

	@Test
	public void theEntitlementCheckAnswersUnpaidForASubscriptionIssueUntilTheServerHoldsOne() {
		launch();
		Issue paid = issue(1002);
		assertFalse(App.getInstance().getAccessCache().hasActivePurchase(paid.getProductGroup(), paid.getReleaseDate()));
		grant("abo.testzeitung.30");
		// The grant shows in the access cache only after this sync with the server.
		assertTrue(App.getInstance().syncAll(App.getInstance().getInitState(), App.getInstance().getAccessCache(), App.getInstance().getReportStore(), false, true));
		assertTrue(App.getInstance().getAccessCache().hasActivePurchase(paid.getProductGroup(), paid.getReleaseDate()));
	}
}
