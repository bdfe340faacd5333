package de.fennolia.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The news app's launcher (README): boots it against the stand-in server, prints the screen, saves a PNG. */
public class NewsAppStart extends NewsHost {
	@Test
	public void start() throws Exception {
		launch();
		System.out.println(screen(main));
		savePng(main, "news-start");
		assertTrue(((HomeView) front()).adapter.getChannelCount() > 1); // the magazine and the favourites
	}
}
