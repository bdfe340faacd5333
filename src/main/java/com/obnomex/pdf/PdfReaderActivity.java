/*
 * Shows a PDF, or a directory-based document, as pages in a ViewPager, and routes page navigation,
 * bookmarks, overlay toggling and taps on media items. The open document, the content catalog, the
 * pinboard, the tile cache and the search adapter are static, so they outlive one activity.
 * onCreate either reuses the open document through initReader(true) or starts an OpenDocumentTask
 * through loadDocumentAsync. initReader builds the page list, cache, adapter and overlay, jumps to
 * any page given in the intent, and then applies saved state that arrived before it was ready.
 * Bookmarks go to BookmarkManager when the network is available and to the pinboard otherwise.
 */
package com.obnomex.pdf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.obnomex.events.EventListener;
import com.obnomex.events.EventManager;
import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.cloud.BookmarkManager;
import com.obnomex.p4p.article.ArticleHtmlMedia;
import com.obnomex.p4p.article.ArticleJsonMedia;
import com.obnomex.p4p.article.HtmlMedia;
import com.obnomex.p4p.article.LinkMedia;
import com.obnomex.p4p.article.MediaCatalog;
import com.obnomex.p4p.article.MediaItem;
import com.obnomex.p4p.article.PageLinkMedia;
import com.obnomex.p4p.article.SourceMedia;
import com.obnomex.p4p.article.VideoMedia;
import com.obnomex.p4p.cache.CacheBucket;
import com.obnomex.pdf.engine.DocumentSource;
import com.obnomex.pdf.engine.GalleryRect;
import com.obnomex.pdf.engine.PDFCore;
import com.obnomex.pdf.engine.PageFragment;
import com.obnomex.pdf.engine.PdfDocument;
import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.PdfView;
import com.obnomex.pdf.engine.PdfViewPage;
import com.obnomex.pdf.engine.PdfViewPageFragment;
import com.obnomex.pdf.engine.search.SearchResultAdapter;
import com.obnomex.pdf.engine.search.WordIndexSearchProvider;
import com.obnomex.resources.BooleanIds;
import com.obnomex.resources.DimenIds;
import com.obnomex.resources.DrawableIds;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;
import com.obnomex.util.TextRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives bus events through onEvent and page flag changes through onPagesChanged; most protected
 * methods with empty bodies are hooks that subclasses fill in.
 */
public class PdfReaderActivity extends PdfReaderBaseActivity implements EventListener, PageStateListener {
    public static final String TAG = PdfReaderActivity.class.getSimpleName();

    // last created reader instance
    private static PdfReaderActivity instance = null;

    /**
     * Holds the reader set in onCreate. onDestroy clears it only when no load task was started, so
     * callers must handle null.
     */
    public static PdfReaderActivity getInstance() {
        return instance;
    }

    // currently open page source
    protected static DocumentSource document = null;

    /**
     * Returns the static document shared by every reader instance; it is null before loading and
     * after closeActivity2.
     */
    public static DocumentSource getDocument() {
        return document;
    }

    /**
     * Does nothing when isFragmentHandled claims the fragment, which never happens in this class.
     * Otherwise, when preview pages are limited, it queues ShowDialogTask on the UI thread.
     */
    void notifyPageFragment(PageFragment sc_fragment) {
        if (isFragmentHandled(sc_fragment))
            return;
        if (hasPreviewMaxPages()) {
            runOnUiThread(new ShowDialogTask(this));
        }
    }

    /**
     * Passes the call straight to the onFragmentIndex hook, which is empty here.
     */
    void applyFragmentIndex(PageFragment fragment, int index) {
        onFragmentIndex(fragment, index);

    }

    /**
     * Runs after a page is shown. It calls the fragment's onPageChanged, the onPageLayout hook,
     * the overlay selection, the HTML5 link check and finally the progress saves, in that order.
     * The index arrays must be non-empty, because element 0 is read for the last-read page.
     */
    final void onPageRendered(PdfViewPageFragment viewFragment,
                                    int pageIndex, int[] rawPageIndices,
                                    int[] logicalPageIndices, int[] logicalPageNo) {
        viewFragment.onPageChanged(500);
        onPageLayout(viewFragment, pageIndex, rawPageIndices, logicalPageIndices, logicalPageNo);

        if (overlay != null) {
            overlay.updateSelection(rawPageIndices);
        }
        handleLinks(viewFragment, pageIndex, rawPageIndices, logicalPageIndices, logicalPageNo);

        // A negative issue id means no issue is attached, so no reading progress is stored.
        if(getIssueId() >= 0) {

            if(AppConfig.networkAvailable) {

                // Online, the first raw page index is stored as the last-read page; the analytics
                // branch below stores the first logical index instead.
                BookmarkManager.getInstance().setLastReadPage(getIssueId(), rawPageIndices[0]);
            }
            if(AppConfig.analyticsEnabled) {
                PdfReaderConfig.getInstance().saveLastReadPage(getIssueId(), logicalPageIndices[0]);
            }
        }

    }

    /**
     * Search results shared by all instances; createOverlayData sets it.
     */
    protected static SearchResultAdapter overlayData = null;
    // active content handler or null if not available
    protected static MediaCatalog contentHandler = null;
    // local bookmark storage
    protected static CacheBucket pinboard = null;

    /**
     * Registered in onStart only when a template URL exists and unregistered in onStop, so it is
     * non-null only between those calls.
     */
    private PdfPPDService.PPDBroadcastReceiver ppdReceiver;

    // page rendering cache
    protected static com.obnomex.pdf.engine.TileManager pageCache;

    /**
     * The thumbnail and bookmark sizes below are read from dimension resources in onCreate and are
     * fixed for the life of the activity.
     */
    protected int thumbWidth;
    protected int doubleThumbWidth;
    protected int thumbHeight;
    protected int bookmarkPageWidth;
    protected int bookmarkPageDoubleWidth;
    protected int bookmarkPageHeight;

    /**
     * Created by createViewPager; its own state saving is turned off in onCreate.
     */
    protected ViewPager pager;

    // reader overlay
    protected ReaderHost overlay;
    // bottom progress overlay
    protected ProgressOverlay bar;

    // source for page fragment creation
    protected PdfPagerAdapter adapter;
    // all document pages
    protected List<PdfViewPage> pages;

    /**
     * Snapshot of the visible logical pages, taken before insertPage or removePage changes the
     * list, so that refreshPages can return to the same content after the adapter is notified.
     */
    int[] lastLogicalPages;

    /*getDescription used for Gallery description */
    protected TextRenderer description;

    /*clsoeButtonBitmap used close Media Gallery*/
    protected Bitmap closeButtonBitmap;

    /*mediaDotBitmaps used for Information dots*/
    protected Bitmap[] mediaDotBitmaps;

    // global orientation
    private boolean portrait = true;

    // set once the reader has been initialized
    private boolean ready = false;
    /**
     * Keeps a state bundle that arrives before initReader has set ready; initReader replays it
     * once and clears it.
     */
    private Bundle pendingState = null;

    /**
     * Read from a boolean resource; when false, showOverlay and hideOverlay do nothing and back
     * always goes to the close path.
     */
    protected boolean overlayToggleEnabled = true;

    /**
     * Set only by loadDocumentAsync; onDestroy treats a non-null value as a sign that loading is
     * still under way and keeps the static instance.
     */
    OpenDocumentTask loadTask = null;

    /**
     * Hook called in onCreate after the progress bar is made and before the document is loaded or
     * reused.
     */
    protected void onPostCreate(Bundle savedInstance) {

    }

    /**
     * Hook called at the end of initReader; it only ever receives true, because a failed load
     * finishes the activity first.
     */
    protected void onReady(boolean success) {

    }

    /**
     * Walks the raw pages in order and each page's media items in order, and hands the first
     * HtmlMedia found to PdfHTML5Activity. The launcher's result is returned at once, so later
     * items are never checked. Returns false when no page has HTML media.
     */
    protected boolean handleLinks(PdfViewPageFragment viewFragment, int pageIndex,
                                  int[] rawPageIndices, int[] logicalPageIndices,
                                  int[] logicalPageNo) {
        for (int i = 0; i < rawPageIndices.length; i++) {
            List<MediaItem> items = viewFragment.getItems(rawPageIndices[i]);
            if (items != null) {
                for (int j = 0; j < items.size(); j++) {
                    MediaItem item = items.get(j);
                    if (item instanceof HtmlMedia) {
                        return PdfHTML5Activity.launchHtml5(this,
                                (HtmlMedia) item,getContentHandler());
                    }
                }
            }
        }
        return false;
    }

    protected void onPageLayout(PdfViewPageFragment viewFragment, int pageIndex,
                                int[] rawPageIndices, int[] logicalPageIndices,
                                int[] logicalPageNo) {

    }

    protected void onFragmentIndex(PageFragment fragment, int index) {

    }

    /**
     * Portrait layout with one view page for each document page. The starting logical index for
     * the next view page is taken from the previous view page's getPageCount().
     */
    protected List<PdfViewPage> buildPages(DocumentSource document) {
        int nLogicalPageIndex = 0;
        List<PdfViewPage> res = new ArrayList<PdfViewPage>();
        for (int i = 0; i < document.getPageCount(); i++) {
            PdfViewPage viewPage = new PdfViewPage(document.getPage(i),
                    nLogicalPageIndex);
            res.add(viewPage);
            nLogicalPageIndex = viewPage.getPageCount();
        }
        return res;
    }

    /**
     * A null state array is ignored. PdfDocument sources store the flags, and the indicator update
     * is posted through runOnUiThread so that view changes happen on the UI thread.
     */
    @Override
    public void onPagesChanged(int firstIndex, int lastIndex, boolean[] state) {
        if (state == null)
            return;
        if (document != null && document instanceof PdfDocument)
            ((PdfDocument) document).setPageFlags(state);
        runOnUiThread(new UpdatePageIndicatorTask(this, state));
    }

    public void drawOverlay(Canvas canvas, MediaItem item, RectF pageBounds,
                            float pageScale) {

    }

    /**
     * Hands the rendered thumbnail and its page to an AddBookmarkTask, which runs with an empty
     * parameter list.
     */
    public void showThumbnail(PdfPage page, Bitmap thumb) {
        new AddBookmarkTask(this, thumb, page)
                .execute(new Void[]{null});
    }

    /**
     * Takes the visible-pages snapshot before removing the page; the adapter is not told, so
     * refreshPages must follow.
     */
    public void removePage(PdfViewPage delPage) {
        lastLogicalPages = getVisibleLogicalPagesIdx();
        this.pages.remove(delPage);
    }

    /**
     * Opens the string as a URI with ACTION_VIEW, so the system picks the app that handles it.
     */
    public void openUrl(String s) {
        Intent intentWeb = new Intent(Intent.ACTION_VIEW);
        intentWeb.setData(Uri.parse(s));
        startActivity(intentWeb);
    }

    /**
     * A directory is opened as a PdfDocument only when a template URL is set, and the PPD service
     * is started once it opens. Every other case, including a directory without a template, goes
     * to PDFCore with the absolute path and the configured thumbnail width. Returns null whenever
     * open() fails.
     */
    protected DocumentSource openDocument(File file) {
        DocumentSource doc = null;

        if (file.isDirectory() && getTemplateUrl() != null) {
            doc = new PdfDocument(file);
            if (!doc.open()) {
                doc = null;
            } else {
                PdfPPDService.startPpd(this, getPdfFile(), getTemplateUrl(), true);
            }
        } else {
            doc = new PDFCore(file.getAbsolutePath(),
                    PdfReaderConfig.thumbWidth);
            if (!doc.open()) {
                doc = null;
            }
        }
        return doc;
    }

    protected void onDocumentLoaded() {

    }

    /**
     * Default page fragment factory; subclasses may return their own fragment type.
     */
    protected PdfViewPageFragment createPageFragment(int index) {
        return new PdfViewPageFragment(index);
    }

    protected void onPreCreate(Bundle savedInstance) {

    }

    public void onLayoutReady() {

    }

    /**
     * Sets up the reader after a load. The order matters: pages must exist before the adapter is
     * attached, ready must be set before the pending state is replayed, and the overlay must exist
     * before it is refreshed.
     */
    protected void initReader(boolean loaded) {
        // A failed load finishes the activity and onReady is not called.
        if (!loaded) {
            finish(); // file not readable
        } else {
            // Orientation was captured once in onCreate, so the page grouping does not change
            // while this instance lives.
            if (portrait){
                // build the page list
                pages = buildPages(document);
            } else {
                pages = buildPagesWithCovers(document);
            }
            // The tile cache is static and built once per document, so later readers keep the first
            // directory and budget.
            if (pageCache == null) {
                pageCache = new com.obnomex.pdf.engine.TileManager(getPdfDir(), computeMemoryBudget(),
                        computeCacheSize());
            }
            PdfView.clearCutOverlay(); // clear possible leftovers from linked
            // events

            adapter = new PdfPagerAdapter(this);
            // The adapter reads the pages list built above, so it must be created after
            // buildPages.
            pager.setAdapter(adapter);

            // The overlay is created after the adapter is set, and thumbnails for every page are
            // requested once the cache exists.
            overlay = createOverlay();
            pageCache.requestAllThumbs();

            if (getIntent() != null) {
                // A logical start page takes precedence over a raw one; the default of 0 is never
                // used, since hasExtra is checked first.
                if (getIntent().hasExtra("PDF_START_LOGICAL_PAGE_IDX")) {
                    goToLogicalPage(new int[]{getIntent().getIntExtra("PDF_START_LOGICAL_PAGE_IDX", 0)},false);
                } else if (getIntent().hasExtra("PDF_START_RAW_PAGE_IDX")) {
                    goToRawPage(new int[]{getIntent().getIntExtra("PDF_START_RAW_PAGE_IDX", 0)},false);
                }

            }

            // Setting ready first makes the replayed onRestoreInstanceState navigate instead of
            // storing the bundle again.
            ready = true;
            if (pendingState != null) {
                onRestoreInstanceState(pendingState);
                pendingState = null;
            }

            if (overlay != null) {
                overlay.refresh();
            }

            // ReloadDocumentTask runs one second after setup, on the pager's handler.
            pager.postDelayed(new ReloadDocumentTask(this), 1000);


            onReady(loaded);
        }
    }

    /**
     * Finds the view page that shows a raw page and moves the pager to it. A one-element array
     * matches its only value, and a two-element array matches its second value, against either raw
     * index of a non-custom page. For pages [0],[1,2],[3,4], both [2] and [1,2] select item 1. The
     * visible index fields are updated before setCurrentItem, and false means no page matched.
     */
    public boolean goToRawPage(int[] indices, boolean animation) {
        if (indices.length == 1) {
            for (int i = 0; i < pages.size(); i++) {
                PdfViewPage page = pages.get(i);

                if (page.isCustomPage() == false) {
                    int[] pageIndices = page.getRawPageIdx();

                    if (pageIndices.length == 1) {

                        if (pageIndices[0] == indices[0]) {
                            visiblePhysicalPagesIdx = page.getRawPageIdx();
                            visibleLogicalPagesIdx = page
                                    .getLogicalPageIdx();
                            visibleLogicalPagesNo = page.getLogicalPageNo();

                            pager.setCurrentItem(i, animation);
                            return true;
                        }

                    } else if (pageIndices.length == 2) {
                        if (pageIndices[0] == indices[0]
                                || pageIndices[1] == indices[0]) {
                            visiblePhysicalPagesIdx = page.getRawPageIdx();
                            visibleLogicalPagesIdx = page
                                    .getLogicalPageIdx();
                            visibleLogicalPagesNo = page.getLogicalPageNo();

                            pager.setCurrentItem(i, animation);
                            return true;
                        }
                    }
                }
            }
        } else if (indices.length == 2) {
            // Only indices[1] is compared here: [3,4] matches the page holding raw page 4, even if
            // that page does not hold 3.
            for (int i = 0; i < pages.size(); i++) {
                PdfViewPage page = pages.get(i);
                if (page.isCustomPage() == false) {
                    int[] pageIndices = page.getRawPageIdx();

                    if (pageIndices.length == 1) {

                        if (pageIndices[0] == indices[1]) {
                            visiblePhysicalPagesIdx = page.getRawPageIdx();
                            visibleLogicalPagesIdx = page
                                    .getLogicalPageIdx();
                            visibleLogicalPagesNo = page.getLogicalPageNo();

                            pager.setCurrentItem(i, animation);
                            return true;
                        }

                    } else if (pageIndices.length == 2) {

                        if (pageIndices[0] == indices[1]
                                || pageIndices[1] == indices[1]) {
                            visiblePhysicalPagesIdx = page.getRawPageIdx();
                            visibleLogicalPagesIdx = page
                                    .getLogicalPageIdx();
                            visibleLogicalPagesNo = page.getLogicalPageNo();

                            pager.setCurrentItem(i, animation);
                            return true;
                        }
                    }
                }
            }
        } else if (indices[0] == -1000) {
            for (int i = 0; i < pages.size(); i++) {
                PdfViewPage page = pages.get(i);
                if (page.isCustomPage()) {
                    if (Arrays.equals(indices, page.getRawPageIdx())) {
                        visiblePhysicalPagesIdx = page.getRawPageIdx();
                        visibleLogicalPagesIdx = page.getLogicalPageIdx();
                        visibleLogicalPagesNo = page.getLogicalPageNo();

                        pager.setCurrentItem(i, animation);
                        return true;
                    }
                }
            }
        }

        return false;

    }

    /**
     * Same matching rules as goToRawPage, but compared against each page's logical indices; the
     * visible index fields and the pager item are set the same way on a match.
     */
    public boolean goToLogicalPage(int[] indices, boolean animation) {
        if (indices.length == 1) {
            for (int i = 0; i < pages.size(); i++) {
                PdfViewPage page = pages.get(i);

                if (page.isCustomPage() == false) {
                    int[] pageIndices = page.getLogicalPageIdx();

                    if (pageIndices.length == 1) {

                        if (pageIndices[0] == indices[0]) {
                            visiblePhysicalPagesIdx = page.getRawPageIdx();
                            visibleLogicalPagesIdx = page
                                    .getLogicalPageIdx();
                            visibleLogicalPagesNo = page.getLogicalPageNo();

                            pager.setCurrentItem(i, animation);
                            return true;
                        }

                    } else if (pageIndices.length == 2) {

                        if (pageIndices[0] == indices[0]
                                || pageIndices[1] == indices[0]) {
                            visiblePhysicalPagesIdx = page.getRawPageIdx();
                            visibleLogicalPagesIdx = page
                                    .getLogicalPageIdx();
                            visibleLogicalPagesNo = page.getLogicalPageNo();

                            pager.setCurrentItem(i, animation);
                            return true;
                        }
                    }
                }
            }
        } else if (indices.length == 2) {
            // As in the raw version, a two-element request matches only on its second logical
            // index.
            for (int i = 0; i < pages.size(); i++) {
                PdfViewPage page = pages.get(i);

                if (page.isCustomPage() == false) {
                    int[] pageIndices = page.getLogicalPageIdx();

                    if (pageIndices.length == 1) {

                        if (pageIndices[0] == indices[1]) {
                            visiblePhysicalPagesIdx = page.getRawPageIdx();
                            visibleLogicalPagesIdx = page
                                    .getLogicalPageIdx();
                            visibleLogicalPagesNo = page.getLogicalPageNo();

                            pager.setCurrentItem(i, animation);
                            return true;
                        }

                    } else if (pageIndices.length == 2) {

                        if (pageIndices[0] == indices[1]
                                || pageIndices[1] == indices[1]) {
                            visiblePhysicalPagesIdx = page.getRawPageIdx();
                            visibleLogicalPagesIdx = page
                                    .getLogicalPageIdx();
                            visibleLogicalPagesNo = page.getLogicalPageNo();

                            pager.setCurrentItem(i, animation);
                            return true;
                        }
                    }
                }
            }
        } else if (indices[0] == -1000) {
            for (int i = 0; i < pages.size(); i++) {
                PdfViewPage page = pages.get(i);
                if (page.isCustomPage()) {
                    if (Arrays.equals(indices, page.getLogicalPageIdx())) {
                        visiblePhysicalPagesIdx = page.getRawPageIdx();
                        visibleLogicalPagesIdx = page.getLogicalPageIdx();
                        visibleLogicalPagesNo = page.getLogicalPageNo();

                        pager.setCurrentItem(i, animation);
                        return true;
                    }
                }
            }
        }

        return false;

    }

    /**
     * Default click handler; false lets the view handle the click itself.
     */
    public boolean handleViewClick(PdfView query) {
        return false;
    }

    /**
     * Snapshots the visible pages and opens an adapter update, then inserts. A position equal to
     * the size appends. A position past the end returns false and leaves the list unchanged,
     * though the update was already started. refreshPages calls finishUpdate.
     */
    public boolean insertPage(int position, PdfViewPage page) {
        lastLogicalPages = getVisibleLogicalPagesIdx();
        boolean result = false;
        adapter.startUpdate(pager);

        if (position <= pages.size()) {
            pages.add(position, page);
            result = true;
        }

        return result;

    }

    /**
     * Takes a third of the memory budget, capped at the smaller of thumbHeight megabytes and 64
     * MiB. For example, a budget of 96,000,000 with thumbHeight 200 gives min(32,000,000,
     * min(209,715,200, 67,108,864)), which is 32,000,000.
     */
    protected int computeCacheSize() {
        int result = computeMemoryBudget();
        int divisor = 3;

        //limit to 64mb maximum
        result = Math.min(result / divisor,
                Math.min(PdfReaderConfig.thumbHeight << 20, 64 * 1024 * 1024));

        return result;
    }

    /**
     * Set to true by computeMemoryBudget when display density exceeds 1.6; nothing in the code
     * shown sets it back to false.
     */
    private boolean highDensity = false;

    /**
     * Returns the largest of 24,000,000 bytes, eight screens at four bytes per pixel, and half the
     * VM maximum. On a 1080x1920 screen with a 256 MiB heap, eight screens are 66,355,200 bytes
     * and half the heap is 134,217,728 bytes, so the result is 134,217,728. This method also sets
     * highDensity.
     */
    protected int computeMemoryBudget() {
        // at least half of the VM maximum, room for eight screens or a fixed minimum

        long maxBytes = Runtime.getRuntime().maxMemory();
        // Clamping lets the half-heap value below be cast to int without wrapping.
        if (maxBytes > Integer.MAX_VALUE) {
            maxBytes = Integer.MAX_VALUE;
        }

        int nResultMin = 24000000;

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        if (metrics.density > 1.6F) {
            //to store high res images
            highDensity = true;
        }


        int nScreenCache = ((metrics.widthPixels * metrics.heightPixels) * 4) * 8;

        int nComputed = Math.max(nResultMin, nScreenCache);

        nComputed = Math.max(nComputed, (int) (maxBytes / 2));

        int nResult = nComputed;

        return nResult;
    }

    /**
     * Decodes the close icon on first use and returns the same bitmap for every media item
     * afterwards.
     */
    public Bitmap getCloseButton(MediaItem mediaItem) {

        if(closeButtonBitmap == null){
            closeButtonBitmap = BitmapFactory.decodeResource(this.getResources(),DrawableIds.close_x_btn);
        }

        return closeButtonBitmap;
    }

    /**
     * Builds the description renderer from its layout once and reuses it for every item.
     */
    public TextRenderer getDescription(MediaItem mediaItem) {

        if (description == null) {
            description = TextRenderer.create(LayoutIds.pdf_photo_description).build();
        }

        return description;

    }

    /**
     * Decodes the two dot drawables on first use; index 0 and index 1 hold different icons, and
     * the same array is returned on every later call.
     */
    public Bitmap[] getMediaDots(MediaItem mediaItem) {

        if(mediaDotBitmaps == null){
            mediaDotBitmaps = new Bitmap[2];
            mediaDotBitmaps[0] = BitmapFactory.decodeResource(this.getResources(),DrawableIds.pdf_media_dot_e);
            mediaDotBitmaps[1] = BitmapFactory.decodeResource(this.getResources(),DrawableIds.pdf_media_dot_p);
        }

        return mediaDotBitmaps;

    }

    /**
     * Binds the progress overlay to the PPD bar views in the reader layout and in the overlay
     * layout.
     */
    protected ProgressOverlay createOverlayBar() {
        return new ProgressOverlay(this, ViewIds.pdfReaderInclPPDBar,
                com.obnomex.resources.ViewIds.pdfReaderOverlayInclPPDBar);
    }

    /**
     * Final, so subclasses customise it through onPreCreate and onPostCreate.
     */
    @Override
    protected final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The document is static and outlives the activity. An open document for a different file
        // is closed, and the statics built for it dropped, before this reader starts.
        if (document != null) {
            // Document identity is decided by path equality alone; the same path reuses the open
            // document and its cache.
            if (!document.getPath().equals(this.getPdfFilePath())) {
                document.setOpen(false);
                document = null;
                contentHandler = null;
                pinboard = null;
                pageCache = null;
            }
        }
        // Clears the ready flag and pending state that may be left from a previous configuration,
        // so a restore arriving before initReader is deferred again.
        ready = false;
        pendingState = null;
        onPreCreate(savedInstance);
        doubleThumbWidth = getResources().getDimensionPixelSize(
                DimenIds.pdfPageDoubleThumbWidth);
        thumbWidth = getResources().getDimensionPixelSize(
                DimenIds.pdfPageThumbWidth);
        thumbHeight = getResources().getDimensionPixelSize(
                DimenIds.pdfPageThumbHeight);

        bookmarkPageWidth = getResources().getDimensionPixelSize(
                DimenIds.pdfBookmarkPageWidth);
        bookmarkPageDoubleWidth = getResources().getDimensionPixelSize(
                DimenIds.pdfBookmarkPageDoubleWidth);
        bookmarkPageHeight = getResources().getDimensionPixelSize(
                DimenIds.pdfBookmarkPageHeight);

        overlayToggleEnabled = getResources().getBoolean(BooleanIds.pdfOverlayToggleEnabled);

        // Published before the pager exists, so getInstance may return a reader that is not yet
        // ready.
        instance = this;

        pager = createViewPager();
        // The ViewPager's own state saving is turned off; the position is kept through the
        // logicalPageIdx entry in onSaveInstanceState instead.
        pager.setSaveEnabled(false);

        if (pager == null) {
            finish();
        } else {
            // Orientation is read once here and decides between buildPages and
            // buildPagesWithCovers in initReader.
            portrait = isPortraitOrientation();

            bar = createOverlayBar();

            // Without a template URL there are no PPD downloads, so the progress bar is hidden
            // from the start.
            if(!hasTemplateUrl())
                bar.hide();

            onPostCreate(savedInstance);


            // With no document, an async load starts and a missing file finishes the activity.
            // With a document already open, setup runs synchronously.
            if (document == null) {
                if (!loadDocumentAsync()) {
                    finish();
                }
            } else {
                initReader(true);
            }
        }

    }

    /**
     * When no load was started, the static instance is cleared, and the process exits if no
     * document is open. GalleryRect bitmaps are recycled in every case, and any throwable from
     * that step is swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask == null) {
            instance = null;
            if (document == null) {
                System.exit(0);
            }
        }

        try {
            GalleryRect gRect = GalleryRect.getInstance();
            if (gRect != null) {
                gRect.recycleBitmaps();
            }
        } catch (Throwable t) {

        }

    }

    /**
     * Stores the bundle until initReader sets ready, because navigation needs the pages and the
     * pager. Once ready, it restores the logical page and reopens the overlay when it was visible.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (!ready) {
            pendingState = savedInstanceState;
        } else {
            int[] indices = savedInstanceState.getIntArray("logicalPageIdx");

            if (indices != null) {
                goToLogicalPage(indices,false);
            }
            if(savedInstanceState.getBoolean("isOverlayShown", false)){
                showOverlay();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes to bookmark updates each time the activity resumes; onEvent refreshes the
        // overlay in response.
        EventManager.addListener("evBookmarksUpdated", this);
    }

    /**
     * With the overlay shown and toggling enabled, back steps inside the overlay. Otherwise the
     * reader closes, unless the current fragment is zoomed, in which case the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (overlayToggleEnabled && isOverlayShown() && overlay != null) {
            if(overlay!=null)
                overlay.goBack();
        } else if (adapter == null || adapter.currentFragment == null
                || !adapter.currentFragment.isZoomed()) {
            closeActivity2();
        }
    }

    /**
     * The overlay gets first chance at results, and the superclass sees only results the overlay
     * does not consume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (overlay == null || !overlay.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the two keys that onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putIntArray("logicalPageIdx", getVisibleLogicalPagesIdx());
        outState.putBoolean("isOverlayShown",isOverlayShown());
    }


    /**
     * Registers this activity with the App. When a template URL is present, it registers the PPD
     * receiver and starts the PPD service on each start. The progress bar visibility is then
     * matched to the overlay.
     */
    @Override
    protected void onStart() {
        super.onStart();
        App.getInstance().setActivity(this);
        if (hasTemplateUrl()) {
            ppdReceiver = PdfPPDService.registerPpdReceiver(this, getPdfFile(), this);
            PdfPPDService.startPpd(this, getPdfFile(), getTemplateUrl(), true);
        }
        if(bar!=null)
            bar.updateVisibility(isOverlayShown());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering and clearing the field stops a second onStop from unregistering the same
        // receiver again.
        if (ppdReceiver != null) {
            unregisterReceiver(ppdReceiver);
            ppdReceiver = null;
        }
    }

    public int getThumbWidth() {
        return this.thumbWidth;
    }

    public int getDoubleThumbWidth() {
        return this.doubleThumbWidth;
    }

    public int getThumbHeight() {
        return this.thumbHeight;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /**
     * Reads the current configuration; isPortrait returns the value cached from this call in
     * onCreate.
     */
    protected boolean isPortraitOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns null for indices at or past the end; a negative index is passed to List.get, which
     * throws.
     */
    public PdfViewPage getPage(int nPageIndex) {
        if (nPageIndex < pages.size()) {
            return pages.get(nPageIndex);
        } else {
            return null;
        }
    }

    public MediaCatalog getContentHandler() {
        return contentHandler;
    }

    /**
     * Inflates the reader layout and returns its pager; onCreate finishes the activity when this
     * returns null.
     */
    protected ViewPager createViewPager() {
        setContentView(LayoutIds.pdf_reader_activity);

        return (ViewPager) this.findViewById(ViewIds.pdfViewPager);

    }




    /**
     * Online, the bookmark is looked up by page index. Offline, it is looked up by the page's
     * first logical page index in the pinboard. With neither available, the result is false.
     */
    protected boolean isPageBookmarked(PdfPage page) {
        boolean result = false;

        if (AppConfig.networkAvailable) {
            result = BookmarkManager.getInstance().hasBookmark(getIssueId(), page.getIndex());
        } else if (pinboard != null) {
            result = pinboard.containsPage(page.getLogicalPageIdx()[0]);
        }
        return result;
    }

    public com.obnomex.pdf.engine.TileManager getPageCache() {
        return pageCache;
    }

    /**
     * True only for a non-empty array whose every entry, used as an index into the document's page
     * array, is bookmarked. For example, [2,3] with page 3 not bookmarked returns false at the
     * second entry. Any throwable, such as an index out of range, also yields false.
     */
    protected boolean allPagesBookmarked(int[] indices) {
        boolean result = false;
        try {
            if (indices == null || indices.length < 1) {
                return result;
            }

            for (int i = 0; i < indices.length; i++) {
                if (!isPageBookmarked(getPageArray()[indices[i]])) {
                    return result;
                }
            }
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Acts only on the first item, and the list must not be empty. Types are checked in this order
     * and the first match wins. Article items need a configured article activity, otherwise false
     * is returned. Page links jump by logical index.
     */
    public boolean handleMediaItems(List<MediaItem> items) {

        MediaItem item = items.get(0);

        if (item != null) {
            if (item instanceof VideoMedia) {
                ((VideoMedia) item).play(this, this
                        .getText(com.obnomex.resources.StringIds.pdf_pick_video_player));
                return true;
            } else if (item instanceof ArticleJsonMedia
                    || item instanceof ArticleHtmlMedia) {
                if (PdfReaderConfig.getInstance().articleActivity == null) {
                    return false;
                }

                return PdfArticleViewActivity.launchArticle(this, item,
                        contentHandler);
            } else if (item instanceof HtmlMedia) {
                return PdfHTML5Activity.launchHtml5(this,
                        (HtmlMedia) item,getContentHandler());
            } else if (item instanceof LinkMedia) {
                ((LinkMedia) item).openLink(this);
                return true;
            } else if (item instanceof PageLinkMedia) {
                goToLogicalPage(new int[]{((PageLinkMedia) item).getTargetPage()},false);
                return true;
            } else if (item instanceof SourceMedia) {
                openUrl(((SourceMedia) item).getSource());
                return true;
            }
        }

        return false;
    }

    /**
     * Online, each index is bookmarked with the issue, group and release date. Offline, a progress
     * indicator is shown and a PageThumbnailLoader is created for the pinboard. With neither
     * available, nothing happens.
     */
    public void addBookmarks(int[] logicalpageIdx) {

        if (AppConfig.networkAvailable) {
            for (int i = 0; i < logicalpageIdx.length; i++) {
                BookmarkManager.getInstance().setBookmark(getIssueId(), getGroupId(), getReleaseDate(), logicalpageIdx[i]);
            }
        } else if (pinboard != null) {
            showProgress(StringIds.pinboardSetTask);
            new PageThumbnailLoader(this, logicalpageIdx,
                    pinboard);
        }


    }

    /**
     * Offline removal deletes every logical page index of each page. Without a pinboard the method
     * returns before the reload, since nothing changed.
     */
    protected void removeBookmarks(int[] logicalPageIdx) {
        if (AppConfig.networkAvailable) {
            for (int i = 0; i < logicalPageIdx.length; i++) {
                BookmarkManager.getInstance().unsetBookmark(getIssueId(), logicalPageIdx[i]);
            }
        } else {
            if (pinboard != null) {
                for (int i = 0; i < logicalPageIdx.length; i++) {
                    // The entries are used as indices into the document's page array, and every
                    // logical index of that page is removed.
                    PdfPage page = getPageArray()[logicalPageIdx[i]];

                    for (int j = 0; j < page.getLogicalPageIdx().length; j++) {
                        pinboard.removePage(page.getLogicalPageIdx()[j]);
                    }
                }
            } else {
                return;
            }
        }

        // Both the online and the offline path end here, so the pages are reloaded on the UI
        // thread.
        runOnUiThread(new SafeReloadTask(this));
    }

    /**
     * Returns null when the adapter's position is negative or beyond the current list.
     */
    public PdfViewPage getCurrentPage() {
        return adapter.currentPosition >= 0 && adapter.currentPosition < this.pages.size() ? this.pages.get(adapter.currentPosition)
                : null;
    }

    public int getPageCount() {
        return this.pages.size();
    }

    /**
     * Ends the adapter update opened by insertPage, refreshes the pager, and then moves back to
     * the snapshot taken before the list changed.
     */
    public void refreshPages() {
        if (this.adapter != null) {
            this.adapter.finishUpdate(this.pager);
            this.adapter.notifyDataSetChanged();

            if (this.lastLogicalPages != null) {
                goToLogicalPage(lastLogicalPages,false);
            }
        }
    }


    /**
     * Returns true only when the file exists and the open task was started. onDocumentLoaded runs
     * right after execute returns, not after the task finishes. Any throwable leaves the result
     * false, and onCreate then finishes the activity.
     */
    protected boolean loadDocumentAsync() {
        boolean result = false;
        try {
            File pdfFile = new File(getPdfFilePath());
            if (pdfFile.exists()) {
                loadTask = new OpenDocumentTask(this);
                loadTask.execute(new File[]{pdfFile});
                onDocumentLoaded();
                result = true;
            }
        } catch (Throwable e) {

        }
        return result;
    }

    public DocumentSource getOpenDocument() {
        return document;
    }

    /**
     * Requires an open document, since it calls through the static field directly.
     */
    public PdfPage[] getPageArray() {
        return document.getPages();
    }

    public ReaderHost getOverlay() {
        return overlay;
    }

    public SearchResultAdapter getOverlayData() {
        return overlayData;
    }

    protected ReaderHost createOverlay() {
        return new ReaderHost();
    }

    /**
     * Prefers the server word index when server search is enabled and the index is available.
     * Otherwise it uses local search on the document if local search is enabled and the document
     * is available. When server search is enabled but neither applies, the static field keeps its
     * previous value.
     */
    protected SearchResultAdapter createOverlayData(DocumentSource document) {
        if (isServerTextSearchEnabled()) {
            WordIndexSearchProvider searchProvider = new WordIndexSearchProvider(
                    getPdfDir(), document);
            if (searchProvider.isAvailable()) {
                overlayData = new SearchResultAdapter(searchProvider);
            } else if (isLocalTextSearchEnabled() && document.isAvailable()) {
                overlayData = new SearchResultAdapter(document);
            }
        } else {
            if (isLocalTextSearchEnabled() && document.isAvailable()) {
                overlayData = new SearchResultAdapter(document);
            } else {
                overlayData = null;
            }
        }
        return overlayData;
    }

    /**
     * The layout*(View) methods have the public void signature with a View parameter that
     * android:onClick handlers in XML need.
     */
    public void layoutHideOverlay(View view) {
        hideOverlay();

    }

		/*
         * xml function to show overlay using button
		 */
    public void layoutShowOverlay(View view) {
        showOverlay();
    }

    public void layoutOverlayBack(View view) {
        if (overlay != null) {
            overlay.goBack();
        }
    }

    public void onTapHideOverlay() {
        hideOverlay();
    }

    public void onTapShowOverlay() {
        showOverlay();
    }

    public void layoutCloseReader(View view) {
        closeActivity2();
    }


    /*
     * true if the overlay exists and is shown
     */
    public boolean isOverlayShown() {
        return overlay == null ? false : overlay.isVisible();
    }


    /**
     * Shows the overlay only with an overlay, known visible pages and toggling enabled, and passes
     * it the visible physical pages; the progress bar follows the overlay.
     */
    public void showOverlay() {
        if( overlay != null && getVisiblePhysicalPagesIdx()!= null && overlayToggleEnabled) {
            overlay.showOverlay(getVisiblePhysicalPagesIdx());
            if (bar != null) {
                bar.updateVisibility(true);
            }
        }
    }

    /**
     * Hides the overlay only when toggling is enabled, so a reader with toggling off keeps its
     * overlay state.
     */
    public void hideOverlay() {
        if (overlay != null && overlayToggleEnabled) {
            overlay.hideOverlay();
            if (bar != null) {
                bar.updateVisibility(false);
            }
        }
    }

    /**
     * The current item is read when the task is posted, so the task selects that page even if the
     * pager moved during the delay.
     */
    public void postDelayedScroll(int delay) {
        if (pager != null) {
            pager.postDelayed(new SelectPageTask(this, pager.getCurrentItem()), delay);
        }
    }

    /*
     * scroll forward for paged modes
     */
    public boolean scrollForward() {
        boolean result = true;

        if (adapter.currentFragment != null
                && adapter.currentFragment instanceof PdfViewPageFragment) {
            ((PdfViewPageFragment) adapter.currentFragment).refreshView();
        } else {
            result = false;
        }
        return result;
    }

    /*
     * scroll back for paged modes
     */
    public boolean scrollBack() {

        boolean result = true;

        if (adapter.currentFragment != null
                && adapter.currentFragment instanceof PdfViewPageFragment) {
            ((PdfViewPageFragment) adapter.currentFragment).invalidateView();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Closes the document, drops the pinboard and, when online, stores the first visible raw page
     * and resets the bookmark manager. Errors are printed and do not stop the close. The document
     * and catalog statics are cleared after the try block, so they are dropped in every case.
     */
    @Override
    protected void closeActivity2(){
        try {
            if(document!=null)
                document.setOpen(false);

            pinboard = null;

            if(AppConfig.networkAvailable){
                BookmarkManager.getInstance().setLastReadPage(getIssueId(),getVisiblePhysicalPagesIdx()[0]);
                BookmarkManager.getInstance().onReset();
            }

        } catch (Throwable t){
            t.printStackTrace();
        }
        document = null;
        contentHandler = null;
        finish();
    }

    /**
     * Default returns null; subclasses that supply custom fragments override it.
     */
    protected PageFragment createFragment(int pageIndex,
                                          PdfViewPage viewPages) {
        return null;
    }


    /**
     * Events that arrive while the reader is not resumed are refused with false. A bookmark update
     * refreshes the overlay, and every other event is accepted without action.
     */
    @Override
    public boolean onEvent(String e, Object source) {
        if (!isReaderResumed()) {
            return false;
        }
        if (e.equals("evBookmarksUpdated")) {
            if (overlay != null) {
                overlay.refresh();
            }
        }
        return true;
    }

    public boolean handleViewLongClick(PdfView view) {
        return false;
    }

    /**
     * Cut overlay buttons: 0 close, 1 to bookmarks, 2 copy/share. true means handled here.
     */
    public boolean handleCutAction(int action) {
        return false;
    }

    public boolean isToolbarHidden() {
        return false;
    }

    /**
     * Bookmarks go to the BookmarkManager online and to the pinboard offline; null hides the
     * bookmark button.
     */
    public Object getBookmarkStore() {
        return AppConfig.networkAvailable ? BookmarkManager.getInstance() : pinboard;
    }

    /**
     * Default hook; no page is skipped.
     */
    public boolean shouldSkipPage(int pageIndex) {
        return false;
    }

    /**
     * Default hook; returning false lets notifyPageFragment go on to the preview check.
     */
    protected boolean isFragmentHandled(PageFragment fragment) {
        return false;
    }

    /**
     * Landscape layout. With isLandscape50zoom every page stands alone. Otherwise the first page,
     * the last page and portrait (wide) pages stand alone, and a landscape (tall) page is paired
     * with the next page when that one is landscape too. Six landscape pages give [0], [1,2],
     * [3,4], [5].
     */
    protected List<PdfViewPage> buildPagesWithCovers(DocumentSource document) {
        int nLogicalPageIndex = 0;
        List<PdfViewPage> res = new ArrayList<PdfViewPage>();
        for (int i = 0; i < document.getPageCount(); i++) {
            PdfPage page1 = document.getPage(i);
            if (this.isLandscape50zoom()) {
                PdfViewPage viewPage = new PdfViewPage(page1, nLogicalPageIndex);
                res.add(viewPage);
                nLogicalPageIndex = viewPage.getPageCount();

            } else {
                // The first and last pages always stand alone, whatever their shape.
                if (page1.isPortrait() || i == 0 || i == document.getPageCount() - 1) {
                    PdfViewPage viewPage = new PdfViewPage(page1, nLogicalPageIndex);
                    res.add(viewPage);
                    nLogicalPageIndex = viewPage.getPageCount();
                } else {
                    // Always true here, because the last index was handled by the branch above, so
                    // page i + 1 exists.
                    if (i < document.getPageCount() - 1) {
                        PdfPage page2 = document.getPage(i + 1);
                        if (page2.isLandscape()) {
                            PdfViewPage viewPage = new PdfViewPage(page1, page2, nLogicalPageIndex);// two
                            // pages
                            // being
                            // read
                            // at
                            // the
                            // same
                            // time
                            res.add(viewPage);
                            nLogicalPageIndex = viewPage.getPageCount();
                            // Skips the page just paired, so the loop continues after the pair.
                            i++;
                        } else {// top page is landscape,bottom page is
                            // portrait
                            PdfViewPage viewPage = new PdfViewPage(page1, nLogicalPageIndex);
                            res.add(viewPage);
                            nLogicalPageIndex = viewPage.getPageCount();
                        }
                    }
                }
            }
        }
        return res;

    }
}
