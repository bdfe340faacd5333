package de.fennolia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import com.obnomex.p4p.App;
import com.obnomex.p4p.UserSession;

import org.junit.Test;

@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class KioskAboTest extends NewsAppStart {

	@Test
	public void explore() throws Exception {
		server.epaper.grant(udid(), 100, -1, "fennolia-epaper", "E-Paper", "2026-12-01 00:00:00", 30);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		launch();
		main.kioskButton.performClick();
		waitFor(() -> false);
		System.out.println(screen(tab()));
		ListView l = (ListView) tab().findViewById(R.id.Kiosk_ListView);
		l.performItemClick(l.getChildAt(2), 2, 2);
		waitFor(() -> false);
		System.out.println(screen(tab()));
		ListView d = (ListView) tab().findViewById(R.id.KioskDate_ListView);
		d.getChildAt(1).findViewById(R.id.KioskArchiveRow_Cell2).findViewById(R.id.KioskCell_Image).performClick();
		com.obnomex.p4p.subscription.Issue free = ABApp.getInstance2().getInitState().getCatalog().getDocumentById(1001);
		for (int i = 0; i < 30 && App.getInstance().getDownloadTask(free).getState() != 3; i++) { later(100); System.out.println(App.getInstance().getDownloadTask(free).getState() + " " + screen(tab()).replace("\n", " / ")); Thread.sleep(100);}
		d.getChildAt(1).findViewById(R.id.KioskArchiveRow_Cell2).findViewById(R.id.KioskCell_Image).performClick();
		waitFor(() -> false);
		android.content.Intent in = shadowOf(tab()).getNextStartedActivity();
		PdfActivity r = org.robolectric.Robolectric.buildActivity(PdfActivity.class, in).setup().get();
		waitFor(() -> false);
		System.out.println(screen(r));
		android.view.View b = r.findViewById(com.obnomex.resources.ViewIds.pdfOverlayThumbGridBtn);
		System.out.println(b + " " + (b == null ? "" : b.getVisibility()));
		b.performClick();
		System.out.println(shadowOf(r).getNextStartedActivity());
	}
}
