package de.fennolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.ArticleStore;
import de.fennolia.android.model.NewsChannel;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Pinnwand, menu (search, favourite channels), footer, ads, tracking and d360 deeplink jobs of the news app. */
@Config(qualifiers = "w360dp-h2000dp")
public class NewsSideJobsTest extends NewsJobs {

	/** Builds and shows the activity of that class the app started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> c) {
		T a = Robolectric.buildActivity(c, started(c.getName())).setup().get();
		waitFor(() -> true);
		return a;
	}

	/** The controller on top of the current tab. */
	ViewController top() {
		return (ViewController) tab().onTapConfirmed().getViewControllers().peek();
	}

	/** The row at that list position (laid out: the screen is tall). */
	static View row(ListView l, int pos) {
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	static void click(ListView l, int pos) {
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
		assertTrue(waitFor(() -> all.stream().noneMatch(Article::isLoading)));
		all.forEach(a -> store.setFavorite(a, true));
		main.pinnwandButton.performClick();
		waitFor(() -> true);
		PinnwandDialog p = (PinnwandDialog) top();
		String s = screen(tab());
		assertTrue(s, s.contains("2026 Dezember | 9") && s.contains("2026 November | 3") && s.contains("GESPEICHERTE ARTIKEL"));
		assertEquals(5, p.adapter.getCount() - 6); // 5 newest articles besides paddings, header and 2 months
		click(p.listView, 7); // December
		PinnwandDateDialog d = (PinnwandDateDialog) top();
		assertEquals(9 + 2, d.adapter.getCount());
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_PrevDateButton).performClick(); // all months
		waitFor(() -> true);
		s = screen(tab());
		assertTrue(s, s.contains("Alle Monate") && s.contains("10 von 12 Artikeln"));
		click(d.listView, 11); // more
		assertEquals(12 + 2, d.adapter.getCount());
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_EditButton).performClick();
		waitFor(() -> true);
		row(d.listView, 1).findViewById(R.id.ArticleCell_RemoveButton).performClick();
		waitFor(() -> true);
		row(d.listView, 0).findViewById(R.id.PinnwandDateHeader_DoneButton).performClick();
		waitFor(() -> true);
		assertEquals(11, store.getFavorites().size());
		assertEquals(11 + 2, d.adapter.getCount());
	}

	MenuActivity menu() {
		tap(main.getWindow().getDecorView(), R.id.topBar_MenuButton);
		return open(MenuActivity.class);
	}

	SearchResultsActivity search(MenuActivity m, String words) {
		TextView box = (TextView) m.findViewById(R.id.MenuSearch_EditText);
		box.setText(words);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchResultsActivity r = open(SearchResultsActivity.class);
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
		r = search(m, "Zeppelin");
		s = screen(r);
		assertTrue(s, s.contains("Keine Ergebnisse") && r.resultsList.getVisibility() != View.VISIBLE);
	}

	String favourites() {
		return ABApp.getInstance2().getNewsFeed().getFavoriteChannels().stream().map(NewsChannel::getId).collect(java.util.stream.Collectors.toList()).toString();
	}

	@Test
	public void menuAddsDragsAndRemovesFavouriteChannelsWhichHomeShows() throws Exception {
		launch();
		MenuActivity m = menu();
		ListView l = (ListView) m.findViewById(R.id.Menu_ListView);
		tap(row(l, 2), R.id.MenuFavorites_EditButton);
		tap(row(l, 7), R.id.MenuChannel_AddButton); // Kultur
		m.menuAdapter.drop(4, 3); // the list's drop of Kultur's row dragged onto Sport's place
		tap(row(l, 2), R.id.MenuFavorites_DoneButton);
		waitFor(() -> true);
		assertEquals("[aktuell, kultur, sport]", favourites());
		String home = screen(main);
		assertTrue(home, home.indexOf("\nAKTUELL") < home.indexOf("\nKULTUR") && home.indexOf("\nKULTUR") < home.indexOf("\nSPORT"));
		tap(row(l, 2), R.id.MenuFavorites_EditButton);
		waitFor(() -> true);
		tap(row(l, 5), R.id.MenuChannel_RemoveButton); // Sport
		tap(row(l, 2), R.id.MenuFavorites_DoneButton);
		waitFor(() -> true);
		assertEquals("[aktuell, kultur]", favourites());
		home = screen(main);
		assertTrue(home, home.contains("KULTUR") && !home.contains("SPORT"));
	}
}
