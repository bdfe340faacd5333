/*
 * Runs the news model classes inside the app, each on a fresh TemporaryFolder, and drives them as
 * the screens would. A second instance opened on the same folder proves what was persisted. Two
 * tests replace app-wide state by reflection: the app's news cache and token URL (restored in a
 * finally block), and App's init state.
 */
package de.fennolia.android.model;

import static org.junit.Assert.*;

import com.obnomex.p4p.App;
import com.obnomex.p4p.InitResult;
import com.obnomex.p4p.UserSession;
import com.obnomex.p4p.subscription.MainData;
import com.obnomex.util.PersistentStore;
import de.fennolia.android.ABApp;
import de.fennolia.android.AppConfig;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Model rules the news screens rest on, run inside the app (ABApp) without a server. */
@RunWith(RobolectricTestRunner.class)
public class NewsModelTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds an article whose JSON holds only an id.
	 */
	static Article art(int id) throws Exception {
		return new Article(new JSONObject().put("id", id));
	}

	static List<Object> ids(List<?> l) {
		List<Object> r = new ArrayList<>();
		// Maps a mixed list of articles and channels to their ids for comparison; any other
		// element type throws ClassCastException.
		for (Object o : l) r.add(o instanceof Article ? (Object) ((Article) o).getId() : ((NewsChannel) o).getId());
		return r;
	}

	@Test
	public void favouritesComeNewestFirstOnceEachAndStayOnDisk() throws Exception {
		String dir = tmp.getRoot().getPath();
		ArticleStore s = new ArticleStore(dir);
		for (int id : new int[] { 1, 2, 1, 3 }) s.setFavorite(art(id), true);
		// Adding 1, 2, 1, 3 yields 3, 2, 1, not 3, 1, 2, so re-adding an existing favourite
		// neither duplicates it nor moves it forward.
		assertEquals(Arrays.asList(3, 2, 1), ids(s.getFavorites()));
		assertEquals(Arrays.asList(3, 2, 1), ids(new ArticleStore(dir).getFavorites()));
	}

	@Test
	public void removingFavouritesSavesAndRefreshesOncePerChange() throws Exception {
		String dir = tmp.getRoot().getPath();
		ArticleStore s = new ArticleStore(dir);
		int[] n = { 0 };
		Refreshable r = () -> n[0]++;
		s.addFavoritesListener(r);
		for (int id = 1; id <= 4; id++) s.setFavorite(art(id), true);
		s.setFavorite(art(2), false);
		s.setFavorite(art(2), false);
		s.removeFavorites(Arrays.asList(art(3), art(1), art(9)));
		// Four adds and the first removal of 2 account for five calls. The repeated removal of 2
		// and the batch of 3, 1 and the unknown 9 add only one more between them.
		assertEquals(6, n[0]);
		assertFalse(s.isFavorite(art(1)));
		assertEquals(Arrays.asList(4), ids(new ArticleStore(dir).getFavorites()));
	}

	@Test
	public void toHtmlPutsMatchingInlineGalleriesBetweenBodyParts() throws Exception {
		Article a = art(5);
		a.applyJson(new JSONObject().put("id", 5).put("title", "Titel")
				.put("text", "Vor <aubi:inline_gallery id=\"8\" /> Mitte <aubi:inline_gallery id=\"7\" /> Ende")
				.put("galleries", new JSONArray("[{\"id\":7},{\"id\":8}]")), false);
		List<Object> parts = a.toHtml();
		// The four parts are the title HTML, the text before the first tag, gallery 8 and the
		// rest. The text pieces come back without the spaces that surrounded the tag.
		assertEquals(4, parts.size());
		assertTrue(((String) parts.get(0)).contains("<b>Titel</b>"));
		assertEquals("Vor", parts.get(1));
		assertEquals(8, ((Gallery) parts.get(2)).getId());
		// gallery 0 is the article's teaser, so its tag stays in the text
		assertEquals("Mitte <aubi:inline_gallery id=\"7\" /> Ende", parts.get(3));
	}

	@Test
	public void anArticleFullOfUmlautsIsReadBackFromTheCache() throws Exception {
		ArticleStore s = new ArticleStore(tmp.getRoot().getPath());
		Article a = art(6);
		// Forty thousand copies of ä, each two bytes in UTF-8, make a cached form of about 80,000
		// bytes.
		String text = new String(new char[40000]).replace('\0', '\u00e4');
		a.applyJson(new JSONObject().put("id", 6).put("title", "Titel").put("text", text), false);
		s.saveArticle(a);
		assertEquals(text, s.loadArticle(a).getString("text"));
	}

	@Test
	public void aStoredTokenWhoseExpiryCanNotBeReadIsRequestedAgain() throws Exception {
		String path = new File(tmp.getRoot(), "news").getPath();
		// Slot 1 holds the token and slot 2 its expiry, written in a form the client cannot read
		// as its expiry.
		PersistentStore stored = new PersistentStore(path, AppConfig.AnalyticsConfig.newsCacheKey.getBytes());
		stored.putString(1, "token");
		stored.putString(2, "01.12.2026 10:00");
		stored.save();
		AuthClient cache = new AuthClient(path, AppConfig.AnalyticsConfig.newsCacheKey.getBytes());
		// Loading still succeeds; only the unreadable expiry sends the client back for a new
		// token.
		assertTrue(cache.load());
		AuthClient appCache = ABApp.getInstance2().getNewsCache();
		String tokenUrl = AppConfig.ApiConfig.API_TOKEN_URL;
		// Both the token URL and the fetched URL point at loopback port 1, where nothing is
		// expected to listen, so fetching must report failure instead of using the stored token.
		ReflectionHelpers.setField(ABApp.getInstance2(), "newsCache", cache);
		AppConfig.ApiConfig.API_TOKEN_URL = "http://127.0.0.1:1/news/token";
		try {
			assertFalse(AuthClient.fetchJson("http://127.0.0.1:1/news/channels").isOk());
		} finally {
			// Restored in finally, so later tests get the app's own cache and token URL back.
			ReflectionHelpers.setField(ABApp.getInstance2(), "newsCache", appCache);
			AppConfig.ApiConfig.API_TOKEN_URL = tokenUrl;
		}
	}

	/**
	 * Index with four top-level channels: mag, pol and spo are defaults and kul is not. pol has
	 * the non-default subchannel pol-de.
	 */
	static final String INDEX = "{\"modified\":\"2026-12-01 10:00:00\",\"channels\":[{\"id\":\"mag\",\"isdefault\":1},"
			+ "{\"id\":\"pol\",\"isdefault\":1,\"subchannels\":[{\"id\":\"pol-de\",\"isdefault\":0}]},"
			+ "{\"id\":\"spo\",\"isdefault\":1},{\"id\":\"kul\",\"isdefault\":0}]}";

	FavoriteChannelStore channelStore() {
		return new FavoriteChannelStore(tmp.getRoot().getPath(), AppConfig.AnalyticsConfig.channelStoreKey.getBytes());
	}

	@Test
	public void favouriteChannelsSurviveReloadOfTheIndex() throws Exception {
		FavoriteChannelStore s = channelStore();
		// what DataRefreshTask does with a newer index
		s.writeIndex(INDEX);
		// Slot 2 records the index's modified time next to the written index.
		s.putString(2, "2026-12-01 10:00:00");
		s.save();
		s.loadChannelsFrom(true, new JSONObject(INDEX));
		// The defaults are mag, pol and spo, but mag is the main channel, so only pol and spo
		// count as favourites.
		assertEquals(Arrays.asList("pol", "spo"), ids(s.getFavoriteChannels()));
		// This picks kul (top-level index 3) and pol-de (the first subchannel of index 1).
		s.setFavorites(Arrays.asList(s.getChannels().get(3), s.getChannels().get(1).getSubChannels().get(0)));

		FavoriteChannelStore t = channelStore();
		// A fresh store loading from disk must keep the user's choice. So must a reload of the
		// same index, which must not reset to the defaults.
		t.loadChannels(false);
		assertEquals("mag", t.getMainChannel().getId());
		assertEquals(Arrays.asList("kul", "pol-de"), ids(t.getFavoriteChannels()));
		t.loadChannelsFrom(true, new JSONObject(INDEX));
		assertEquals(Arrays.asList("kul", "pol-de"), ids(t.getFavoriteChannels()));
	}

	@Test
	public void invalidatingArticlesIsSafeWhileALoadReplacesThem() throws Exception {
		NewsChannel c = new NewsChannel(new JSONObject().put("id", "race"), null);
		c.loading = true; // only the loop that invalidates runs, no load task starts
		JSONArray arts = new JSONArray();
		for (int i = 0; i < 200; i++) arts.put(new JSONObject().put("id", i));
		Throwable[] failed = { null };
		Thread worker = new Thread(() -> {
			try {
				for (int m = 0; m < 500; m++)
					c.updateFromJson(new JSONObject().put("modified", String.format("2026-12-01 10:%02d:%02d", m / 60, m % 60)).put("articles", arts));
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		worker.start();
		try {
			while (worker.isAlive()) c.load(false);
		} finally {
			// The join in finally keeps the worker from outliving the test, even if load throws.
			worker.join();
		}
		// An exception on the worker thread would not fail the test by itself, so it is kept in
		// failed and checked here.
		assertNull(failed[0]);
	}

	static void appParams(String enabled, String prefix) throws Exception {
		JSONArray apps = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/data/pdf/companies_v2.json").toPath()), "UTF-8"));
		JSONObject app = apps.getJSONObject(0);
		app.getJSONObject("parameters").put("newAbosEnabled", enabled).put("newAbosPrefix", prefix);
		UserSession.initSession(App.getInstance(), "test", "test");
		InitResult init = new InitResult(0);
		// The edited app becomes MainData inside a new InitResult, which is put into App's private
		// initState field by reflection.
		init.setMainData((MainData) MainData.fromJsonString(app.toString()));
		Field f = App.class.getDeclaredField("initState");
		f.setAccessible(true);
		f.set(App.getInstance(), init);
	}

	@Test
	public void newAbosFlagsFollowTheAppParams() throws Exception {
		// Before any params are set, the feature is off and has no prefix.
		assertFalse(NewAbosConfig.isNewAbosEnabled());
		assertNull(NewAbosConfig.getNewAbosPrefix());
		appParams("1", "abo.neu.");
		assertTrue(NewAbosConfig.isNewAbosEnabled());
		assertEquals("abo.neu.", NewAbosConfig.getNewAbosPrefix());
		appParams("0", null);
		assertFalse(NewAbosConfig.isNewAbosEnabled());
		// Only "1" is shown to enable the flag; "0" and "ja" both leave it off.
		appParams("ja", null);
		assertFalse(NewAbosConfig.isNewAbosEnabled());
	}
}
