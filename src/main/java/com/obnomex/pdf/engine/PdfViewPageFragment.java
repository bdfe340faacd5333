/*
 * A page fragment that hosts a PdfView for one page index and acts as its delegate, routing most
 * delegate queries to the PdfReaderActivity singleton. The selection and deselection callbacks set
 * the view's reset flag from the order of the two pages and schedule redraws. Media items come
 * from the activity's content handler, which is fetched again if it was missing at construction.
 */
package com.obnomex.pdf.engine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnomex.p4p.article.MediaCatalog;
import com.obnomex.p4p.article.MediaItem;
import com.obnomex.pdf.PdfCallback;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.ViewIds;

import java.util.List;

public class PdfViewPageFragment extends PageFragment implements
        PdfCallback, PageProvider {
    private static final String TAG = PdfViewPageFragment.class.getSimpleName();
    PdfView pdfView;
    MediaCatalog pageLinks;

    public PdfViewPageFragment() {
        super();
    }

    /**
     * Resolves the page and the content handler immediately, so the activity instance must already
     * exist when this runs.
     */
    public PdfViewPageFragment(int pageNumber ) {
        super();
        this.pageIndex = pageNumber;
        this.pageLinks = PdfReaderActivity.getInstance().getContentHandler();
        this.pdfPage = getPage();

    }
    @Override
    public  PdfViewPage getPage(){
        PdfViewPage  page= PdfReaderActivity.getInstance().getPage(pageIndex);
        // Custom pages yield null, so pdfPage stays null for them.
        if(page.isCustomPage())
            return null;
        return page;
    }

    @Override
    public void onPageChanged(int duration) {
        if(pdfView != null) {
            pdfView.postInvalidateDelayed(duration);
        }
    }

    @Override
    public void onPageSelected(PageFragment leaving) {
        if(pdfView != null) {
            // The reset flag is true when this page's index is greater than the index of the page
            // being left.
            pdfView.setShouldReset(pageIndex>leaving.pageIndex);
            pdfView.postInvalidate();
        }
    }

    @Override
    public void onTileLoaded(Tile tile, boolean ready) {
    }

    @Override
    public boolean addItems(List<MediaItem> events) {
        // Media items are handed to the activity, and its result is returned unchanged.
        return PdfReaderActivity.getInstance().handleMediaItems(events);
    }

    @Override
    public List<MediaItem> getItems(int pageIndex) {
        if(pageLinks == null){
            // A handler that was missing at construction is fetched again here; while it is still
            // unavailable, this returns null.
            pageLinks = PdfReaderActivity.getInstance().getContentHandler();
        }
        return pageLinks == null ? null : pageLinks.getItems(pageIndex);
    }

    @Override
    public void onPageDeselected(PageFragment entering) {
        if(pdfView != null) {
            // Compares against the entering page, then redraws at once, redraws again after one
            // second, and shows the cut overlay.
            pdfView.setShouldReset(pageIndex>entering.pageIndex);
            pdfView.postInvalidate();
            pdfView.postInvalidateDelayed(1000L);
            pdfView.showCutOverlay();
        }
    }

    @Override
    public boolean isZoomed() {
        // Returns false when no view exists; otherwise returns whatever cancelCutModeIfActive
        // reports.
        return pdfView != null && pdfView.cancelCutModeIfActive();
    }
    @Override
    public boolean isLoading(){
       // Reports the activity's portrait state.
       return PdfReaderActivity.getInstance().isPortrait();
    }

    @Override
    public boolean isBusy() {
        // Reports the activity's portrait 50-zoom flag in portrait and its landscape 50-zoom flag
        // otherwise.
        return  PdfReaderActivity.getInstance().isPortrait() ? PdfReaderActivity.getInstance().isPortrait50zoom():PdfReaderActivity.getInstance().isLandscape50zoom();
    }

    @Override
    public TileManager getRenderer() {
        return PdfReaderActivity.getInstance().getPageCache();
    }

    @Override
    public boolean isReady() {
        // True only when an activity exists and its current page is this fragment's pdfPage,
        // compared by identity.
        return PdfReaderActivity.getInstance() != null && PdfReaderActivity.getInstance().getCurrentPage() == pdfPage ;
    }

    @Override
    public void invalidate() {
        // The overlay calls map directly: invalidate shows it, refresh hides it, and isDirty
        // reports whether it is shown.
        PdfReaderActivity.getInstance().onTapShowOverlay();
    }
    @Override
    public void refresh() {
        PdfReaderActivity.getInstance().onTapHideOverlay();
    }
    @Override
    public boolean isDirty(){
        return PdfReaderActivity.getInstance().isOverlayShown();
    }

    public PdfViewPage getActivePage() {

        return PdfReaderActivity.getInstance().getCurrentPage();
    }

    /**
     * invalidateView enters free cut mode and refreshView enters rectangle cut mode; both do
     * nothing before the view exists.
     */
    public void invalidateView(){
        if (pdfView != null)
            pdfView.enterCutModeFree();
    }

    public void refreshView(){
        if (pdfView != null)
            pdfView.enterCutModeRect();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getPage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.pdf_page_fragment, container, false);
        pdfView = (PdfView) view.findViewById(ViewIds.pdfView);
        // The fragment registers itself as the view's delegate before the reset flag is set.
        pdfView.setDelegate(this);
        // The view starts with reset set when the activity's current page matches this page or is
        // this fragment's pdfPage.
        pdfView.setShouldReset(this.getActivePage().matches(this.getPage())|| isReady());
        return view;
    }

}
