/*
 * Exercises the news side of the app through Robolectric: Home with its teaser and channel
 * sections, the channel index refresh, paged channel lists, token renewal, article access and
 * display, the gallery and a video. Each test calls launch(), gets the top screen with front(),
 * reads a list as a "type:id" string through rows() and taps rows with tapRow(), which waits until
 * loading has ended. Server state is changed before or between launches through index entries, the
 * modified stamp, revoked tokens and device grants from subscribe(). forget() clears the devices
 * after each test, and resetNews() restores the index. touch() and pinch() build the gesture
 * events for the gallery.
 */
package de.fennolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.Gallery;
import de.fennolia.android.model.NewsChannel;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The news jobs, each from the launcher's start: Home, channel index, channel list, article, gallery, video. */
@Config(qualifiers = "h2000dp") // every row laid out
public class NewsAppJobsTest extends NewsHost {

	@After
	public void forget() {
		// The server is null when the tests run against an external one; otherwise grants left on
		// the static server would reach the next test.
		if (server != null)
			server.epaper.devices.clear();
	}

	/** Subscribes this device to the online news (group 200), as a purchase would. */
	static void subscribe() {
		// Group 200 is the group articles require, as the test without a grant shows.
		server.epaper.grant(udid(), 200, -1, "fennolia-online", "Online", "2026-12-01 00:00:00", 60);
	}

	/** The channels of the server's live index. */
	@SuppressWarnings("unchecked")
	static List<Object> channels() throws Exception {
		// This is the server's live list, so adding or removing entries changes what the app
		// fetches next.
		return (List<Object>) server.news.index().get("channels");
	}

	/** The rows of a list adapter as "type:id" (channel id, article id or gallery id). */
	static String rows(CellAdapter adapter) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			CellItem c = adapter.getItemAt(i);
			Object d = c.data;
			// Each row becomes its type plus ":" and the id when its data is a channel, article or
			// gallery, or else the bare type, as in "ArticleCell:104 EmptySpace".
			b.append(c.type).append(d instanceof NewsChannel ? ":" + ((NewsChannel) d).getId() : d instanceof Article
					? ":" + ((Article) d).getId() : d instanceof Gallery ? ":" + ((Gallery) d).getId() : "").append(' ');
		}
		return b.toString().trim();
	}

	/** Taps the first row of that type and id, as the list does. */
	static void tapRow(ListView list, CellAdapter adapter, String row) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (rows(adapter).split(" ")[i].equals(row)) {
				// With a null view the click reaches the list's listener by position alone.
				list.performItemClick(null, i, i);
				// If the tap opened an article, the wait also lasts until that article has loaded.
				waitFor(() -> idle() && (!(front() instanceof ArticleView) || !((ArticleView) front()).article.isLoading()));
				return;
			}
		throw new AssertionError(row + " not in " + rows(adapter));
	}

	@Test
	public void homeShowsFavouritesTheMagazineTeaserAndLoadState() throws Exception {
		// The new entry carries isdefault 1, so it joins the favourites on Home.
		channels().add(Map.of("id", "wetter", "title", "Wetter", "isdefault", 1L, "url", "${server}/news/channel/wetter"));
		launch();
		HomeView home = (HomeView) front();
		// default favourites with at most five articles each, none twice; the feed of "wetter" is missing
		assertEquals("ScrollTeaser:magazin NewsChannelHeader:aktuell ArticleCell:104 ArticleCell:105 ArticleCell:106 ArticleCell:107 "
				+ "ArticleCell:108 NewsChannelFooter:aktuell NewsChannelHeader:sport ArticleCell:109 ArticleCell:110 NewsChannelFooter:sport "
				+ "NewsChannelHeader:wetter LoadingCell:wetter NewsChannelFooter:wetter EmptySpace", rows(home.adapter));
		assertNotNull(find(home.getView(), main.getString(R.string.failed_loading_news_channel)));
		int requests = server.requests.size();
		tapRow(home.listView, home.adapter, "LoadingCell:wetter");
		// Tapping the loading row must fetch that channel's feed again.
		assertTrue(server.requests.subList(requests, server.requests.size()).contains("GET /news/channel/wetter"));
		// the magazine's teaser turns its pages by itself
		ViewPager teaser = (ViewPager) home.getView().findViewById(R.id.ScrollTeaser_ViewPager);
		assertEquals(3, teaser.getAdapter().getCount());
		int page = teaser.getCurrentItem();
		later(2600);
		// 2600 ms of app clock moves the teaser one page, wrapping after 3: from page 2 it shows
		// (2 + 1) % 3 = 0.
		assertEquals((page + 1) % 3, teaser.getCurrentItem());
		savePng(main, "news-home");
	}

	@Test
	public void homeOffersReloadWhenTheIndexCanNotBeHad() throws Exception {
		String secret = AppConfig.ApiConfig.TOKEN_CLIENT_SECRET;
		// A wrong client secret makes the index unavailable at launch; finally restores it so the
		// reload and later tests use the right one.
		AppConfig.ApiConfig.TOKEN_CLIENT_SECRET = "wrong";
		try {
			launch();
		} finally {
			AppConfig.ApiConfig.TOKEN_CLIENT_SECRET = secret;
		}
		HomeView home = (HomeView) front();
		assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
		assertEquals(View.VISIBLE, home.reloadButton.getVisibility());
		home.reloadButton.performClick();
		// The reload uses the restored secret and waits for three channels.
		waitFor(() -> idle() && home.adapter.getChannelCount() == 3);
		assertEquals(View.GONE, home.emptyLayout.getVisibility());
		assertTrue(rows(home.adapter).contains("ArticleCell:104"));
	}

	@Test
	public void channelIndexIsTakenOnlyWhenModifiedRises() throws Exception {
		launch();
		HomeView home = (HomeView) front();
		channels().remove(2); // sport
		controller.pause().resume();
		waitFor(() -> idle());
		// Removing sport without raising "modified" is ignored on resume, so sport stays on Home.
		assertTrue(rows(home.adapter).contains("NewsChannelHeader:sport"));
		// Raising the modified stamp makes the next resume take the new index and drop sport.
		server.news.index().put("modified", "2026-12-15 06:00:01");
		controller.pause().resume();
		assertTrue(waitFor(() -> idle() && !rows(home.adapter).contains("NewsChannelHeader:sport")));
	}

	@Test
	public void aChannelIndexThatCouldNotBeStoredIsTakenAgain() throws Exception {
		launch();
		// storageDir is private, so it is read by reflection; ".index" is the stored channel
		// index.
		File index = new File(ReflectionHelpers.<File>getField(ABApp.getInstance2().getNewsFeed(), "storageDir"), ".index");
		// A directory with the file's name makes writing the index fail.
		assertTrue(index.delete() && index.mkdir()); // the index can not be written
		server.news.index().put("modified", "2026-12-15 06:00:01");
		controller.pause().resume();
		waitFor(() -> idle());
		assertTrue(index.delete());
		controller.pause().resume();
		// The index was never stored, so it is fetched again, and this time the file is written.
		assertTrue(waitFor(() -> idle() && index.isFile()));
	}

	@Test
	public void channelHeaderOpensTheChannelListPageByPage() throws Exception {
		launch();
		HomeView home = (HomeView) front();
		tapRow(home.listView, home.adapter, "NewsChannelFooter:sport");
		assertEquals("sport", ((ChannelDialog) front()).channel.getId());
		// The channel list is popped off the tab's stack, back to Home.
		tab().onTapConfirmed().popViewController(false);
		tapRow(home.listView, home.adapter, "NewsChannelHeader:aktuell");
		ChannelDialog list = (ChannelDialog) front();
		assertEquals("NewsChannelHeader:aktuell ArticleCell:104 ArticleCell:105 ArticleCell:106 ArticleCell:107 ArticleCell:108 ArticleCell:109 "
				+ "ArticleCell:110 ArticleCell:111 ArticleCell:112 ArticleCell:101 MoreArticles EmptySpace", rows(list.adapter));
		// The first page shows 10 of the channel's 11 articles, followed by a MoreArticles row.
		assertNotNull(find(list.getView(), "10 von 11 Artikeln"));
		tapRow(list.channelList, list.adapter, "MoreArticles");
		// MoreArticles loads the rest, so 102 now follows 101.
		assertTrue(rows(list.adapter).endsWith("ArticleCell:101 ArticleCell:102 EmptySpace"));
	}

	@Test
	public void aRejectedTokenIsRenewedAndTheCallMadeAgain() throws Exception {
		launch();
		HomeView home = (HomeView) front();
		server.news.revokeTokens();
		int from = server.requests.size();
		tapRow(home.listView, home.adapter, "NewsChannelFooter:sport");
		// A refused channel call is followed by a token fetch and one repeat; image requests are
		// filtered out.
		assertEquals(List.of("GET /news/channel/sport", "GET /news/token", "GET /news/channel/sport"), server.requests.subList(from, server.requests.size())
				.stream().filter(r -> r.startsWith("GET /news/") && !r.contains("/img/")).collect(Collectors.toList()));
		assertTrue(rows(((ChannelDialog) front()).adapter).contains("ArticleCell:109"));
	}

	@Test
	public void articleNeedsTheOnlineSubscription() throws Exception {
		launch();
		HomeView home = (HomeView) front();
		tapRow(home.listView, home.adapter, "ArticleCell:104");
		// Without a grant, Home stays in front and Settings is started with SHOW_ONLY_ABO set.
		assertTrue(front() instanceof HomeView);
		Intent abo = shadowOf(tab()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), abo.getComponent().getClassName());
		assertTrue(abo.getBooleanExtra("SHOW_ONLY_ABO", false));
	}

	@Test
	public void articleShowsItsTextGalleryAndRelatedArticlesAndGoesToThePinnwand() throws Exception {
		subscribe();
		launch();
		HomeView home = (HomeView) front();
		tapRow(home.listView, home.adapter, "ArticleCell:104");
		ArticleView article = (ArticleView) front();
		// The wait covers both the related article row and the body text.
		waitFor(() -> rows(article.adapter).contains("ArticleCell:101") && find(article.getView(), "240 Meter") != null);
		assertEquals("ScrollTeaser:1 ArticleTextCell ArticleTextCell GalleryCell:2 ArticleTextCell NewsChannelHeader ArticleCell:105 ArticleCell:101",
				rows(article.adapter));
		View v = article.getView();
		assertNotNull(find(v, "Neue Brücke über den Fluss eröffnet"));
		assertNotNull(find(v, "Die Brücke ist 240 Meter lang"));
		// The body's HTML tags must be rendered rather than shown as text.
		assertNull(find(v, "<b>"));
		assertNotNull(find(v, main.getString(R.string.related_articles)));
		savePng(main, "news-article");
		View pin = article.getView().findViewById(R.id.Article_PinnwandButton);
		pin.performClick();
		// The pinnwand button toggles the favourite in the article cache and switches its label to
		// the remove text.
		assertTrue(ABApp.getInstance2().getArticleCache().isFavorite(article.article));
		assertNotNull(find(pin, main.getString(R.string.remove_article_to_pinnwand)));
		pin.performClick();
		assertFalse(ABApp.getInstance2().getArticleCache().isFavorite(article.article));
	}

	@Test
	public void galleryOpensSwipesZoomsAndHidesItsControls() throws Exception {
		subscribe();
		launch();
		HomeView home = (HomeView) front();
		tapRow(home.listView, home.adapter, "ArticleCell:104");
		ArticleView article = (ArticleView) front();
		tapRow((ListView) article.getView().findViewById(R.id.Article_ListView), article.adapter, "GalleryCell:2");
		// The gallery is its own activity, built from the intent the tap recorded.
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, shadowOf(tab()).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) g.findViewById(R.id.Gallery_ViewPager);
		GalleryPagerAdapter pages = (GalleryPagerAdapter) pager.getAdapter();
		assertEquals(3, pages.getCount());
		// The first page's image is awaited before any gesture.
		waitFor(() -> ((GalleryItemView) pages.getPrimaryItem()).imageView.getDrawable() != null);
		System.out.println(screen(g));
		// a tap hides the controls, another shows them
		touch(pager, 160, 200, 160, 200);
		later(400);
		assertFalse(g.controlsVisible);
		touch(pager, 160, 200, 160, 200);
		later(400);
		assertTrue(g.controlsVisible);
		// a swipe to the left turns to the next image
		touch(pager, 280, 200, 40, 200);
		assertEquals(1, pager.getCurrentItem());
		for (int i = 0; i < 3; i++) { // the page settles as frames are drawn
			later(300);
			savePng(g, "news-gallery");
		}
		// two fingers spread apart zoom the image in
		GalleryItemView image = (GalleryItemView) pages.getPrimaryItem();
		waitFor(() -> image.imageView.getDrawable() != null);
		pinch(pager, 160, 400);
		// Fingers moving apart must raise the image scale above 1.
		assertTrue(image.imageView.getCurrentScale() > 1);
		savePng(g, "news-gallery");
	}

	/** One finger from (x0, y0) to (x1, y1) in ten steps. */
	static void touch(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Up to ten moves follow, 10 ms apart on the straight line (for 280 to 40 the first lands
		// at 256); with start equal to end none is sent, and the up comes at t + 110.
		for (int i = 1; i <= 10 && (x0 != x1 || y0 != y1); i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Two fingers around (x, y) moving apart vertically. */
	static void pinch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Both pointers would otherwise have id 0.
		ids[1].id = 1;
		for (int step = -1; step <= 11; step++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			for (int i = 0; i < 2; i++) {
				at[i].x = x;
				// Each finger sits 20 + 30 * min(max(step, 0), 10) px from y, so the gap between
				// them grows from 40 at step 0 to 640 at step 10.
				at[i].y = y + (i == 0 ? -1 : 1) * (20 + Math.max(0, Math.min(step, 10)) * 30);
				at[i].pressure = at[i].size = 1;
			}
			// Step -1 is the first finger down and 0 the second finger down (index 1), steps 1 to
			// 10 move, and step 11 lifts the second finger; only step -1 has a pointer count of 1.
			int action = step == -1 ? MotionEvent.ACTION_DOWN : step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
					: step == 11 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (step + 1), action, step == -1 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		MotionEvent.PointerCoords[] last = { new MotionEvent.PointerCoords() };
		last[0].x = x;
		last[0].y = y - 100;
		// The remaining finger lifts at t + 130, 10 ms after step 11.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 1, ids, last, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void videoTeaserOpensTheVideo() throws Exception {
		subscribe();
		launch();
		HomeView home = (HomeView) front();
		later(2600); // the teaser turns to the page before the video's
		// The teaser page is found by its title text; its parent holds the button.
		View page = (View) find(home.getView(), "Im Video: Ein Tag auf der Fähre").getParent();
		page.findViewById(R.id.ArticleTeaserCell_Button).performClick();
		waitFor(() -> front() instanceof ArticleView && !((ArticleView) front()).article.isLoading());
		ArticleView article = (ArticleView) front();
		// The video article begins with a teaser row whose id is -1.
		assertTrue(rows(article.adapter).startsWith("ScrollTeaser:-1 ArticleTextCell"));
		article.getView().findViewById(R.id.GalleryImageTeaserCell_Button).performClick();
		Intent video = shadowOf(tab()).getNextStartedActivity();
		// The video URL is the server's base URL plus the video path.
		assertEquals(server.getBaseUrl() + "/news/video/faehre.mp4", video.getStringExtra("URL_TO_OPEN"));
		VideoActivity v = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
		assertEquals(View.VISIBLE, v.videoView.getVisibility());
		// The player is shown and its error button stays invisible.
		assertEquals(View.INVISIBLE, v.errorButton.getVisibility());
	}
}
