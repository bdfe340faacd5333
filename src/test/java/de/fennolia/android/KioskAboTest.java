package de.fennolia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.obnomex.p4p.UserSession;

import org.junit.Test;

public class KioskAboTest extends NewsAppStart {

	@Test
	public void explore() throws Exception {
		System.out.println("UDID " + UserSession.md5Hex(UserSession.getWifiMac(ABApp.getInstance2()) + com.obnomex.p4p.AppConfig.instance.appId));
		launch();
		main.kioskButton.performClick();
		waitFor(() -> false);
		System.out.println(main.getLocalActivityManager().getCurrentActivity()); System.out.println(screen(tab()));
		System.out.println(ABApp.getInstance2().getInitState().getPdfPlaces().getGroups());
	}
}
