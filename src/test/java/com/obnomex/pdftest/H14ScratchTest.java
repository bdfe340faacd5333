package com.obnomex.pdftest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnomex.pdf.PdfReaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class H14ScratchTest extends PdfTestHost {
	@Test
	public void sas() {
		PdfTestMainActivity a = launch();
		tap(a, 1001);
		waitFor("dl", () -> com.obnomex.p4p.App.getInstance().getDownloadTask(issue(1001)).getState() == 3);
		tap(a, 1001);
		Intent i = shadowOf(a).getNextStartedActivity();
		PdfSASTestReaderActivity r = Robolectric.buildActivity(PdfSASTestReaderActivity.class, i).setup().get();
		waitFor("pages", () -> pager(r).getAdapter() != null);
		System.out.println("SAS count " + pager(r).getAdapter().getCount());
		for (int p = 1; p < 6 && p < pager(r).getAdapter().getCount(); p++) {
			pager(r).setCurrentItem(p, false);
			PdfTestJobsTest.idle(1000);
			System.out.println("SAS at " + p + " count " + pager(r).getAdapter().getCount() + " screen " + screen(r.getWindow().getDecorView()).replace('\n', '|'));
		}
	}
}
