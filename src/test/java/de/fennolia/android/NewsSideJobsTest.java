package de.fennolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import de.fennolia.android.model.Article;
import de.fennolia.android.model.ArticleStore;
import de.fennolia.android.model.NewsChannel;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pinnwand, menu (search, favourite channels), footer, ads, tracking and d360 deeplink jobs of the news app. */
@Config(qualifiers = "w360dp-h1600dp")
public class NewsSideJobsTest extends NewsAppStart {

	/** The next intent the app started that matches (earlier ones are dropped). */
	static Intent started(Predicate<Intent> which) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (which.test(i))
				return i;
		throw new AssertionError("not started");
	}

	/** Builds and shows the activity of that class the app started last. */
	static <T extends Activity> T open(Class<T> c) {
		Intent i = started(s -> s.getComponent() != null && s.getComponent().getClassName().equals(c.getName()));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Test
	public void pinnwandGroupsSavedArticlesByMonthAndItsMonthScreenPagesAndRemoves() throws Exception {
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
		System.err.println("DBG lam " + main.getLocalActivityManager().getActivity("tid1") + " " + main.getLocalActivityManager().getActivity("tid2") + " cur " + main.tabHost.getCurrentTab() + " view " + main.tabHost.getCurrentView());
		String s = screen(main);
		System.out.println(s + screen(tab()) + tab() + " fav " + store.getFavorites().size()+ " all " + all.size());
		PinnwandDialog d = (PinnwandDialog) tab().onTapConfirmed().getViewControllers().peek();
		System.out.println("count " + d.adapter.getCount() + " lv " + d.listView.getChildCount() + " vis " + d.listView.getVisibility() + " h " + d.listView.getHeight()+ " root " + d.getView().getVisibility() + d.getView().isShown());
		assertTrue(s, s.contains("2026 Dezember | 9") && s.contains("2026 November | 3"));
	}
}
