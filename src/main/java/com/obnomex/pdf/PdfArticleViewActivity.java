/*
 * Shows the articles that belong to one PDF page, one per ViewPager page, each drawn in a WebView
 * inside an ArticleFragment. launchArticle puts the page's media JSON, the selected index, the
 * media directory and the raw page index into an Intent. onCreate reads them back and builds
 * mediaList with the selected item first, followed by the page's other HTML and JSON articles,
 * then initViews wires up the page control, pager and adapter. The activity and its fragments
 * share fontSizeIdx: the font buttons change it, and a fragment reloads when the index it last
 * used differs from it. The rendering template in pageCache is static, so later activity instances
 * reuse it until the media directory changes.
 */
package com.obnomex.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.article.ArticleHtmlMedia;
import com.obnomex.p4p.article.ArticleJsonMedia;
import com.obnomex.p4p.article.ArticleTemplate;
import com.obnomex.p4p.article.IconCache;
import com.obnomex.p4p.article.MediaCatalog;
import com.obnomex.p4p.article.MediaItem;
import com.obnomex.resources.AnimationResources;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;
import com.obnomex.util.gui.PageControl;
import com.obnomex.util.gui.PageCtrlListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PdfArticleViewActivity extends PdfReaderBaseActivity implements ViewPager.OnPageChangeListener, PageCtrlListener {
	public static boolean launched = false;
	/**
	 * Shared by all instances of this activity and paired with pageCacheDir; getPageCache rebuilds
	 * it only when the media directory differs.
	 */
	protected static ArticleTemplate pageCache = null;
	private static File pageCacheDir = null;

	protected List<MediaItem> mediaList;
	/**
	 * Indexes fontScaleLabels. decFontSize and incFontSize keep it between 0 and length-1, and 1
	 * ("130%") is the default.
	 */
	protected int fontSizeIdx = 1;

	/**
	 * Set from killProcessOnExit in onBackPressed; when true, onDestroy ends the whole process.
	 */
	protected boolean exitProcess = false;
	protected SparseArray<String> pageTitles = new SparseArray<String>();

	protected boolean killProcessOnExit = false;
	protected boolean showPageCtrl = true;


	/**
	 * Sequence of the PDF page the articles come from; it is passed to parseItems to rebuild the
	 * items.
	 */
	protected int rawPageIdx;
	protected MediaCatalog mediaStore;
	protected JSONArray mediaJson;
	protected File mediaDir;
	protected PageControl pageControl;
	protected ViewPager pager;
	protected ArticlePagerAdapter pagerAdapter;

	/**
	 * Taken from getPage() of the selected article and shown through pageFormat in pageNoView.
	 */
	protected int rawPageCount;

	protected TextView pageNoView;
	protected String pageFormat;
	protected ArticleFragment currentFragment;

	/**
	 * Launches the article viewer for the given media item of the page.
	 *
	 * @return true if the article activity was started
	 */
	public static boolean launchArticle(Activity ctx, MediaItem media, MediaCatalog store) {
		// Stays false when no article activity is configured or when anything throws, so callers
		// can fall back.
		boolean launched = false;
		try {
			if (PdfReaderConfig.getInstance().articleActivity != null) {
				Intent i = new Intent(ctx, PdfReaderConfig.getInstance().articleActivity);
				// The same sequence is passed to parseItems in onCreate, which turns this JSON
				// back into items.
				i.putExtra("pdfMediaJson", store.getItemsArray(media.getSequence()).toString());
				// Position of the chosen item in that array; onCreate removes it from the parsed
				// list so it can go first.
				i.putExtra("pdfSelectedMediaIdx", media.getIndex());
				i.putExtra("pdfMediaDirPath", store.getDir().getAbsolutePath());
				i.putExtra("pdfRawPageIdx", media.getSequence());
				ctx.startActivity(i);
				ctx.overridePendingTransition(AnimationResources.pdf_av_show_in, AnimationResources.pdf_av_show_out);
				launched = true;
			}
		}
		catch(Throwable tx) {
			Log.e("PDF", "Error launching article", tx);
		}

		return launched;
	}//end launchArticle

	protected ArticleTemplate getPageCache() {
		// Rebuilt on first use or when the articles come from another media directory. If creation
		// throws, the activity closes and the previous cache, possibly null, is returned.
		if(pageCache == null || !mediaDir.equals(pageCacheDir)) {
			try {
				pageCache = createPageCache();
				pageCacheDir = mediaDir;

			} catch (Throwable tx) {
				tx.printStackTrace();
				closeActivity2();
			}
		}

		return pageCache;
	}

	protected void saveFontSize(int fontSizeIdx) {
		try {
			// Same "pdfAV" file and key that loadFontSize reads. commit writes synchronously, and
			// a failure only means the size isn't remembered.
			SharedPreferences.Editor prefs = getSharedPreferences("pdfAV", MODE_PRIVATE).edit();
			prefs.putInt("pdfAvFontSize", fontSizeIdx);
			prefs.commit();
		}
		catch(Throwable ignored) {}
	}//end saveFontSize

	protected void initViews(Bundle savedState) {
		// onCreate can already have finished the activity, for example when custom articles fail
		// to load, so no views are built then.
		if (!isFinishing()) {
			setContentView(LayoutIds.pdf_article_activity);
			showPageCtrl = App.getInstance().isLargeScreen();

			ViewGroup pageCtrlLayout = (ViewGroup) findViewById(ViewIds.pdfArticlePageCtrlContainer);
			// One page-control item per article, so mediaList must be filled before this runs.
			pageControl = new PageControl(pageCtrlLayout, this,  getMediaCount());
			// Restores the page-control selection after rotation. The pager itself is repositioned
			// in onResume from savedArticleIdx.
			if(savedState != null) pageControl.setPage(savedState.getInt("artIdx", 0), false); //preserve if screen rotated

			pageNoView = (TextView) findViewById(ViewIds.pdfArticlePageNoTextView);
			pageFormat = getString(StringIds.pdf_singlePageFormat);
			if(pageNoView != null) pageNoView.setText(String.format(pageFormat, getRawPageCount()));

			pagerAdapter = new ArticlePagerAdapter(this, getSupportFragmentManager());
			pager = (ViewPager)  findViewById(ViewIds.pdfArticleViewPager);
			// With framework restore off, the pager's position comes only from savedArticleIdx in
			// onResume.
			pager.setSaveEnabled(false); //disable the automatic save and load of pager state
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(this);
		}
	}//end initViews

	/**
	 * This method is to be extended by subclasses that use custom media beyond the ones associated with the page
	 *
	 * @return true if the articles were loaded, false if loading failed
	 */
	protected boolean loadCustomArticles(List<MediaItem> out, Intent launchIntent) {
		// The default returns false, so an intent that carries custom-article extras closes the
		// activity unless a subclass loads them.
		return false;
	}

	protected ArticleTemplate createPageCache() {
		//To get client specific template this method can be overridden
		return new ArticleTemplate(getCacheFile(), mediaDir, fontScaleLabels, fontSizeIdx);
	}

	/**
	 * Returns the URL variant of an HTML article for the current font index: 0 gives the small
	 * URL, 1 the default, any other value the big one. Non-HTML items give null.
	 */
	protected String getArticleTitle(int articleIdx) {
		String title = null;
		if(mediaList.get(articleIdx) instanceof ArticleHtmlMedia) {
			switch (fontSizeIdx) {
				case 0: title = ((ArticleHtmlMedia) mediaList.get(articleIdx)).getSmallUrl(); break;
				case 1: title = ((ArticleHtmlMedia) mediaList.get(articleIdx)).getDefaultUrl(); break;
				default: title = ((ArticleHtmlMedia) mediaList.get(articleIdx)).getBigUrl();
			}
		}

		return title;
	}

	protected int getRawPageCount() {
		return this.rawPageCount;
	}//end getRawPageCount

	public ArticleFragment newArticleFragment(int idx) {
		ArticleFragment fragment = createArticleFragment();

		Bundle args = new Bundle();
		// ArticleFragment reads this key in onCreateView and also uses it for its own saved state.
		args.putInt("fragmentIdxARG", idx);
		fragment.setArguments(args);

		return fragment;
	}//end newArticleFragment

	protected int getMediaCount() {
		return mediaList.size();
	}

	@Override
	public void goToPage(int pageIdx) {
		pager.setCurrentItem(pageIdx);
	}//end goToPage

	@Override
	public View createPageCtrlView(int pageNo) {
		// Inflated without a parent; PageControl receives the view from this callback.
		View v = LayoutInflater.from(this).inflate(LayoutIds.pdf_article_page_ctrl_item, null);
		return v;
	}//end createPageCtrlView

	public ArticleFragment createArticleFragment() {
		return new ArticleFragment();
	}//end createArticleFragment

	public void layoutOnBackBtn(View view) {
		onBackPressed();
	}//end layoutOnBackBtn

	public void layoutOnDecFontSize(View view) {
		// decFontSize returns false at index 0, so nothing reloads. Any error while reloading is
		// swallowed, and the new size stays.
		try { if(decFontSize()) currentFragment.loadPage(pager.getCurrentItem()); }
		catch(Throwable tx) {}
	}//end layoutOnDecFontSize

	public void layoutOnIncFontSize(View view) {
		try { if(incFontSize()) currentFragment.loadPage(pager.getCurrentItem()); }
		catch(Throwable tx) {}
	}//end layoutOnIncFontSize

	@Override
	protected void onResume() {
		super.onResume();
		// Only a non-zero index needs a jump, since the pager starts at item 0. The jump is made
		// without animation.
		if(savedArticleIdx > 0) pager.setCurrentItem(savedArticleIdx, false);
	}//end onResume

	/**
	 * Its length sets the upper bound for fontSizeIdx in incFontSize.
	 */
	protected String[] fontScaleLabels = {"100%", "130%", "160%"};

	protected boolean decFontSize() {
		boolean font = false;
		if(fontSizeIdx > 0) {
			fontSizeIdx--;
			font = true;
		}
		return font;
	}

	protected boolean incFontSize() {
		boolean font = false;
		// With three labels, at index 2 the check fails: the index stays 2 and false tells the
		// caller not to reload.
		if(fontSizeIdx < fontScaleLabels.length-1) {
			fontSizeIdx++;
			font = true;
		}
		return font;
	}

	protected int loadFontSize() {
		// Falls back to 1 when the preference is missing or reading fails.
		int fontSize = 1;
		try {
			SharedPreferences sp = getSharedPreferences("pdfAV", MODE_PRIVATE);
			fontSize = sp.getInt("pdfAvFontSize",1);
		}
		catch(Throwable ignored) {}

		return fontSize;
	}

	protected int pendingIdx = 0;

	@Override
	public void onPageSelected(int idx) {
		// Keeps the page-control selection in step with swipes.
		pageControl.setPage(idx, false);
	}//end onPageSelected

	@Override
	public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

	}//end onPageScrolled

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onBackPressed() {
		// finish comes before overridePendingTransition so that the hide animation applies to this
		// exit.
		finish();
		overridePendingTransition(AnimationResources.pdf_av_hide_in, AnimationResources.pdf_av_hide_out);
		exitProcess = killProcessOnExit;
	}

	@Override
	protected final void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		killProcessOnExit = getIntent().getBooleanExtra("killProcessOnExit", false);

		try {
			if (savedState != null) {
				// After rotation the font size of the session is kept; a fresh launch uses the
				// persisted value.
				fontSizeIdx = savedState.getInt("mSize", 1);
			} else {
				fontSizeIdx = loadFontSize();
			}

			//first is the media for the selected article
			mediaList = new ArrayList<MediaItem>();
			// A missing directory extra makes the File constructor throw a NullPointerException,
			// which the catch below turns into finish.
			mediaDir = new File(getIntent().getStringExtra("pdfMediaDirPath"));
			mediaStore = IconCache.loadMedia(mediaDir);
			String mediaJsonStr = getIntent().getStringExtra("pdfMediaJson");
			rawPageIdx = getIntent().getIntExtra("pdfRawPageIdx", 0);
			// Without media JSON the list of parsed items is empty.
			mediaJson = mediaJsonStr == null ? new JSONArray() : new JSONArray(mediaJsonStr);

			List<MediaItem> allItems = mediaStore.parseItems(mediaJson, rawPageIdx);
			// With custom extras, the subclass fills mediaList; if it fails, the activity leaves
			// through the back path.
			if (getIntent().hasExtra("CustomSetOfArticles")
					|| getIntent().hasExtra("CustomSetOfArticlesFilePath")) {
				boolean loaded = loadCustomArticles(mediaList, getIntent());
				if (loaded) savedArticleIdx = getIntent().getIntExtra("pdfSelectedMediaIdx", 0);
				else layoutOnBackBtn(null);
			} else {
				// Removed from the parsed list so it isn't added twice. An out-of-range index
				// throws and finishes the activity.
				MediaItem selected = allItems.remove(getIntent().getIntExtra("pdfSelectedMediaIdx", 0));
				rawPageCount = selected.getPage(); //page information comes from the selected article
				mediaList.add(selected);

				// Only HTML and JSON articles are kept, in parsed order; other media types are
				// dropped.
				for (int i = 0; i < allItems.size(); i++) {
					MediaItem item = allItems.get(i);
					if (item instanceof ArticleHtmlMedia || item instanceof ArticleJsonMedia) {
						mediaList.add(item);
					}
				}//next media added
			}

			// After rotation, the pager position saved in onSaveInstanceState replaces the
			// selected index.
			if (savedState != null) savedArticleIdx = savedState.getInt("artIdx", 0);

			initViews(savedState);
		}
		catch(Throwable tx) {
			Log.e("PDF", "Error launching article act", tx);
			finish();
		}
	}//end onCreate

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mSize", fontSizeIdx);
		// Read back both by initViews for the page control and by onCreate for savedArticleIdx.
		outState.putInt("artIdx", pager.getCurrentItem());
	}//end onSaveInstanceState

	@Override
	protected void onStop() {
		super.onStop();
		// Persisted at each stop so that the next launch starts with this size.
		saveFontSize(fontSizeIdx);
	}

	protected int savedArticleIdx = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy only when the user went back with killProcessOnExit set.
		if(exitProcess) System.exit(0);
	}//end onDestroy

	@SuppressLint("SetJavaScriptEnabled")
	public static class ArticleFragment extends Fragment {
		protected WebView webView;
		/**
		 * -1 never matches a valid font index, so the first refreshIfChanged always loads.
		 */
		protected int loadedFontIdx = -1;
		protected int fragmentIdx = 0;

		protected void refreshIfChanged() {
			PdfArticleViewActivity atv = (PdfArticleViewActivity) getActivity();

			// Example: loaded at 1, then the user raises the size to 2 while this page is
			// off-screen; when its view is recreated, 1 differs from 2 and the page reloads.
			if(atv != null && loadedFontIdx != atv.fontSizeIdx) {
				loadPage(fragmentIdx);
			}
		}//end refreshIfChanged

		protected void loadPage(int idx) {
			try {
				PdfArticleViewActivity atv = (PdfArticleViewActivity) getActivity();

				if (webView != null && atv != null) {
					MediaItem item = atv.mediaList.get(idx);
					// Recorded before loading, so a failed load is not retried until the font
					// index changes.
					loadedFontIdx = atv.fontSizeIdx;

					// HTML items load by URL, while JSON items are rendered through the shared
					// page template.
					if(item instanceof ArticleHtmlMedia) {
						String title = atv.getArticleTitle(idx);
						webView.loadUrl(title);
					}
					else if(item instanceof ArticleJsonMedia) {
						atv.getPageCache().loadToWebView((ArticleJsonMedia) item, webView, loadedFontIdx);
					}
				}
			}
			catch(Throwable tx) { tx.printStackTrace(); }
		}//end loadPage

		@Override
		public void onCreate(Bundle savedState) {
			super.onCreate(savedState);
			if(savedState != null) fragmentIdx = savedState.getInt("fragmentIdxARG");
		}//end onCreate

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
			if(savedState != null) this.fragmentIdx = savedState.getInt("fragmentIdxARG");
			else this.fragmentIdx = getArguments().getInt("fragmentIdxARG");

			webView = new WebView(getActivity());
			webView.getSettings().setJavaScriptEnabled(true);
			// These settings need Jelly Bean. File pages may read other file URLs but get no
			// universal access from file URLs.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				webView.getSettings().setAllowFileAccessFromFileURLs(true);
			}
			// First load happens here because the WebView now exists.
			refreshIfChanged();

			return webView;
		}//end onCreateView

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			webView.stopLoading();
			webView.destroy();
			// Nulling the view makes loadPage skip this fragment while it has no view.
			webView = null;
		}//end onDestroyView

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("fragmentIdxARG", this.fragmentIdx);
		}//end onSaveInstanceState
	}//end ArticleFragment
}
