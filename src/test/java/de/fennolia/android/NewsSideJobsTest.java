/*
 * These tests drive the news app with Robolectric from launch() into the pin board, menu search,
 * favourite channel editing, the shared footer, ad requests and a d360 deeplink, then check screen
 * text, list counts and the intents the app started. open() and channel() turn a recorded start
 * intent or a menu row into a built activity or the controller on top of the current tab. row()
 * and click() address list rows by adapter position. Each action whose effects are posted is
 * followed by waitFor(() -> true), so those effects take place before the next check.
 */
package de.fennolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnomex.p4p.InappBrowserActivity;
import com.obnomex.uilib.clouddialog.ViewController;
import com.smartadserver.android.library.ui.SASAdView;

import de.d360.android.sdk.v2.sdk.overlay.Actions;

import de.fennolia.android.model.Article;
import de.fennolia.android.model.ArticleStore;
import de.fennolia.android.model.NewsChannel;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Pinnwand, menu (search, favourite channels), footer, ads, tracking and d360 deeplink jobs of the news app. */
@Config(qualifiers = "w360dp-h2000dp")
public class NewsSideJobsTest extends NewsJobs {

	/** Builds and shows the activity of that class the app started last. */
	static <T extends Activity> T open(Class<T> c) {
		// started() drops every earlier start intent until one names this class, so a second call
		// for the same class needs a second start; null means no start was recorded.
		Intent i = started(c.getName());
		assertNotNull(c.getName() + " not started", i);
		// setup() runs the full create, start, resume and visible sequence on an activity built
		// from the app's own intent, so its extras reach it.
		T a = Robolectric.buildActivity(c, i).setup().get();
		waitFor(() -> true);
		return a;
	}

	/** The controller on top of the current tab. */
	static ViewController top() {
		// peek() reads the top controller without popping it, so the tab's stack is left as the
		// app built it.
		return (ViewController) tab().onTapConfirmed().getViewControllers().peek();
	}

	/** The row at that list position (laid out: the screen is tall). */
	static View row(ListView l, int pos) {
		// getChildAt() counts only laid-out children, so the adapter position is shifted by the
		// first visible one: position 7 with position 3 first visible is child 4. A row that is
		// not laid out gives null.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	static void click(ListView l, int pos) {
		// performItemClick() passes the list's item click listener the same row view, position and
		// id a real tap would.
		l.performItemClick(row(l, pos), pos, l.getItemIdAtPosition(pos));
		waitFor(() -> true);
	}

	@Test
	public void pinnwandGroupsSavedArticlesByMonthAndItsMonthScreenPagesAndRemoves() throws Exception {
		launch();
		ArticleStore store = ABApp.getInstance2().getArticleCache();
		Set<Article> all = new LinkedHashSet<Article>();
		for (NewsChannel c : ABApp.getInstance2().getNewsFeed().getChannels())
			all.addAll(c.getArticles());
		all.forEach(Article::load); // as the article screen does, then its pin button
		// Favourites are set only after every article has finished loading, as the pin button is
		// only reached from a loaded article screen.
		assertTrue(waitFor(() -> all.stream().noneMatch(Article::isLoading)));
		all.forEach(a -> store.setFavorite(a, true));
		main.pinnwandButton.performClick();
		waitFor(() -> true);
		PinnwandDialog p = (PinnwandDialog) top();
		String s = screen(tab());
		// All 12 articles are pinned: 9 fall in December and 3 in November, which is the 12 the
		// later "10 von 12" text counts.
		assertTrue(s, s.contains("2026 Dezember | 9") && s.contains("2026 November | 3") && s.contains("GESPEICHERTE ARTIKEL"));
		assertEquals(5, p.adapter.getCount() - 6); // 5 newest articles besides paddings, header and 2 months
		click(p.listView, 7); // December
		PinnwandDateDialog d = (PinnwandDateDialog) top();
		// The month screen has one row per December article plus two more rows: header at 0 and
		// the articles below it.
		assertEquals(9 + 2, d.adapter.getCount());
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_PrevDateButton).performClick(); // all months
		waitFor(() -> true);
		s = screen(tab());
		// In all months only 10 of the 12 articles are listed at first. With the header at 0 and
		// articles at 1 to 10, position 11 is the more row.
		assertTrue(s, s.contains("Alle Monate") && s.contains("10 von 12 Artikeln"));
		click(d.listView, 11); // more
		// After more, all 12 articles are listed, plus the same two extra rows.
		assertEquals(12 + 2, d.adapter.getCount());
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_EditButton).performClick();
		waitFor(() -> true);
		// Row 1 is the first article under the header; its remove button only works in edit mode.
		row(d.listView, 1).findViewById(R.id.ArticleCell_RemoveButton).performClick();
		waitFor(() -> true);
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_DoneButton).performClick();
		waitFor(() -> true);
		// Removing one of 12 leaves 11 favourites in the store and 11 + 2 rows in the list.
		assertEquals(11, store.getFavorites().size());
		assertEquals(11 + 2, d.adapter.getCount());
	}

	@Test
	public void pinnwandMoreAfterAMonthChangeWhileEditingListsNoArticleTwice() throws Exception {
		launch();
		ArticleStore store = ABApp.getInstance2().getArticleCache();
		Set<Article> all = new LinkedHashSet<Article>();
		for (NewsChannel c : ABApp.getInstance2().getNewsFeed().getChannels())
			all.addAll(c.getArticles());
		all.forEach(Article::load);
		assertTrue(waitFor(() -> all.stream().noneMatch(Article::isLoading)));
		all.forEach(a -> store.setFavorite(a, true));
		main.pinnwandButton.performClick();
		waitFor(() -> true);
		// Position 7 in the pin board is the December month row, as in the test above.
		click(((PinnwandDialog) top()).listView, 7); // December
		PinnwandDateDialog d = (PinnwandDateDialog) top();
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_PrevDateButton).performClick(); // all months
		waitFor(() -> true);
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_EditButton).performClick();
		waitFor(() -> true);
		row(d.listView, 1).findViewById(R.id.ArticleCell_RemoveButton).performClick();
		waitFor(() -> true);
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_NextDateButton).performClick(); // December
		waitFor(() -> true);
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_PrevDateButton).performClick(); // all months again
		waitFor(() -> true);
		click(d.listView, 10); // more
		// 11 favourites remain after the removal. Any article repeated after more would push the
		// count above 11 + 2.
		assertEquals(11 + 2, d.adapter.getCount());
	}

	static MenuActivity menu() {
		// The menu button records a start intent for MenuActivity; open() then builds the activity
		// from it.
		tap(main.getWindow().getDecorView(), R.id.topBar_MenuButton);
		return open(MenuActivity.class);
	}

	SearchResultsActivity search(MenuActivity m, String words) {
		TextView box = (TextView) m.findViewById(R.id.MenuSearch_EditText);
		box.setText(words);
		// IME_ACTION_SEARCH submits the box as the keyboard's search key does; the results screen
		// is started from that submit.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchResultsActivity r = open(SearchResultsActivity.class);
		// The progress bar hides once the search ends; until then, neither the results nor the
		// empty text are final.
		waitFor(() -> r.findViewById(R.id.Search_ProgressBar).getVisibility() != View.VISIBLE);
		return r;
	}

	@Test
	public void menuSearchShowsTheFoundArticlesOrNoResults() throws Exception {
		launch();
		MenuActivity m = menu();
		SearchResultsActivity r = search(m, "Hafen");
		String s = screen(r);
		assertTrue(s, s.contains("4 Ergebnisse | Suche: Hafen") && s.contains("Herbstmarkt öffnet am Hafen") && r.resultsList.getVisibility() == View.VISIBLE);
		r = search(m, "Schulen Hafen");
		s = screen(r);
		// Two words find 1 article where "Hafen" alone finds 4.
		assertTrue(s, s.contains("1 Ergebnisse | Suche: Schulen Hafen"));
		r = search(m, "Zeppelin");
		s = screen(r);
		// With no match, the results list must also be hidden, not only the empty text shown.
		assertTrue(s, s.contains("Keine Ergebnisse") && r.resultsList.getVisibility() != View.VISIBLE);
	}

	/** Drags a menu row by its handle onto another row's place, as a finger does. */
	static void drag(ListView l, int from, int to) {
		int[] at = new int[2], list = new int[2];
		row(l, from).findViewById(R.id.MenuChannel_DragHandler).getLocationOnScreen(at);
		l.getLocationOnScreen(list);
		// The pointer starts 2 px inside the handle, so the down event lands on it. dy is the gap
		// between the two row tops less 2: tops 500 and 400 give dy = -102.
		float x = at[0] + 2, y = at[1] + 2, dy = row(l, to).getTop() - row(l, from).getTop() - 2;
		long t = SystemClock.uptimeMillis();
		// 11 events 20 ms apart: down at step 0, nine moves each covering a tenth of dy, up at
		// step 10.
		for (int i = 0; i <= 10; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0);
			// getLocationOnScreen() gives screen coordinates, while dispatchTouchEvent() on the
			// list expects list-local ones, so the list's own screen position is subtracted.
			e.offsetLocation(-list[0], -list[1]);
			l.dispatchTouchEvent(e);
		}
		for (int i = 0; i < 15; i++) { // the drop animates frame by frame, reposting at once: idling alone never ends
			// 15 rounds advance the clock 300 ms in all and run at most 5 main-looper tasks per
			// round.
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			for (int k = 0; k < 5; k++)
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		waitFor(() -> true);
	}

	String favourites() {
		// The ids in channel order, e.g. "[aktuell, sport]", so one equality check tests both
		// membership and order.
		return ABApp.getInstance2().getNewsFeed().getFavoriteChannels().stream().map(NewsChannel::getId).collect(Collectors.toList()).toString();
	}

	@Test
	public void menuAddsDragsAndRemovesFavouriteChannelsWhichHomeShows() throws Exception {
		launch();
		MenuActivity m = menu();
		ListView l = (ListView) m.findViewById(R.id.Menu_ListView);
		// Row 2 holds the favourites header with its edit and done buttons; the add and remove
		// buttons act only in edit mode.
		tap(row(l, 2), R.id.MenuFavorites_EditButton);
		tap(row(l, 7), R.id.MenuChannel_AddButton); // Kultur
		waitFor(() -> true);
		// After Kultur is added it sits at row 5, under Sport at row 4; dragging it one row up
		// puts it before Sport.
		drag(l, 5, 4); // Kultur above Sport
		tap(row(l, 2), R.id.MenuFavorites_DoneButton);
		waitFor(() -> true);
		assertEquals("[aktuell, kultur, sport]", favourites());
		String home = screen(main);
		// The home screen must list the channels in the same order as the favourites.
		assertTrue(home, home.indexOf("] AKTUELL") < home.indexOf("] KULTUR") && home.indexOf("] KULTUR") < home.indexOf("] SPORT"));
		tap(row(l, 2), R.id.MenuFavorites_EditButton);
		waitFor(() -> true);
		// After the drag, row 5 holds Sport.
		tap(row(l, 5), R.id.MenuChannel_RemoveButton); // Sport
		tap(row(l, 2), R.id.MenuFavorites_DoneButton);
		waitFor(() -> true);
		assertEquals("[aktuell, kultur]", favourites());
		home = screen(main);
		assertTrue(home, home.contains("KULTUR") && !home.contains("SPORT"));
	}

	@Test
	public void footerOpensImpressumMailsFeedbackAndShares() throws Exception {
		launch();
		main.pinnwandButton.performClick(); // no favourites: the empty page with its footer
		waitFor(() -> true);
		View f = top().getView().findViewById(R.id.Pinnwand_EmptyFooter);
		tap(f, R.id.Footer_Impressum);
		ImpressumActivity i = open(ImpressumActivity.class);
		// The impressum screen must load the URL from the app's current settings into its web
		// view.
		assertEquals(AppSettings.CURRENT.impressumUrl, shadowOf((WebView) i.findViewById(R.id.Impressum_WebView)).getLastLoadedUrl());
		tap(f, R.id.Footer_Feedback);
		// Feedback goes out through a chooser; the mail itself is the chooser's EXTRA_INTENT.
		Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("text/html", mail.getType());
		assertEquals("leserservice@testverlag.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(text, text.startsWith("App-Version: 2.1.0(45)\n") && text.contains("Abo: android.testzeitung.1001")); // the free issue every account has
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		// Registers an activity for text/plain intents under that package, so the share button
		// finds an app to hand the text to.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), twitter);
		tap(f, R.id.Footer_Twitter);
		Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("Gelesen in der Testzeitung " + server.getBaseUrl() + "/pdf/info.html", tweet.getStringExtra(Intent.EXTRA_TEXT)); // the init data's share text and URL
		// said() returns the message of the alert that this tap brings up.
		assertEquals("Google+ ist nicht installiert.", said(() -> tap(f, R.id.Footer_GooglePlus)));
		tap(f, R.id.Footer_Facebook); // without the Facebook app: its login comes first
		assertNotNull(started("com.facebook.LoginActivity"));
	}

	/** Opens a channel as the menu's channel rows do. */
	static ChannelDialog channel(int menuRow) {
		MenuActivity m = menu();
		click((ListView) m.findViewById(R.id.Menu_ListView), menuRow);
		// Waits for both the channel dialog on top and idle(), so the channel's content and ad
		// calls have happened before the checks.
		waitFor(() -> top() instanceof ChannelDialog && idle());
		return (ChannelDialog) top();
	}

	@Test
	public void adPlacesAskTheAdStandInAndTheScreensGoOnWithoutAds() throws Exception {
		// SASAdView.requests collects each ad request as "site/page/format"; it is cleared so that
		// only this launch's requests are counted.
		SASAdView.requests.clear();
		launch();
		android.content.res.Resources r = main.getResources();
		// Each expected entry is built from the app's resources: site S, page P and format F give
		// "S/P/F".
		String site = r.getInteger(R.integer.kSmartAdServerSiteId) + "/", home = site + r.getString(R.string.kSmartAdServerHomePageId) + "/",
				channel = site + r.getString(R.string.kSmartAdServerChannelsPageId) + "/";
		int sticky = r.getInteger(R.integer.kSmartAdServerFormatStickyId), banner = r.getInteger(R.integer.kSmartAdServerFormatBannerId),
				footer = r.getInteger(R.integer.kSmartAdServerFormatFooterId), interstitial = r.getInteger(R.integer.kSmartAdServerFormatInterstitalId);
		// The home page asks for sticky, banner and interstitial, in that order, and for no other
		// format.
		assertEquals(List.of(home + sticky, home + banner, home + interstitial), SASAdView.requests);
		assertTrue(screen(main).contains("] AKTUELL") && tab().interstitialView == null);
		SASAdView.requests.clear();
		ChannelDialog c = channel(5); // Aktuell
		assertEquals(List.of(channel + footer, channel + banner, channel + sticky, channel + interstitial), SASAdView.requests);
		// With no ad delivered, the channel's articles still show, no interstitial view is made
		// and the sticky container stays gone.
		assertTrue(screen(main).contains("Neue Brücke über den Fluss eröffnet") && tab().interstitialView == null && c.stickyAd.getContainer().getVisibility() == View.GONE);
	}

	@Test
	public void d360DeeplinkOpensTheInAppBrowser() throws Exception {
		launch();
		Actions.openDeeplink("https://www.fennolia.example/aktion");
		// The deeplink's URL must reach the in-app browser unchanged in its EXTRA_URL extra.
		assertEquals("https://www.fennolia.example/aktion", started(InappBrowserActivity.class.getName()).getStringExtra("EXTRA_URL"));
	}
}
