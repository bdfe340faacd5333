/*
 * Pager page that shows an ad banner in place of PDF content. The site, page and format ids come
 * from the constructor and are saved to and restored from the instance state, because the
 * framework recreates fragments through the empty constructor. The banner view is found when the
 * view is created. It loads an ad with those ids and the keyword string on every resume, and is
 * destroyed with the fragment.
 */
package com.obnomex.pdf;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnomex.pdf.engine.PageFragment;
import com.obnomex.pdf.engine.PdfViewPage;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.ViewIds;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

public class SASPageFragment extends PageFragment {
    protected static final String TAG = SASPageFragment.class.getSimpleName();
    protected int[] pageNumbers;
    /**
     * Stays empty here, so ads are requested with no keywords.
     */
    protected String keywords = "";
    protected int siteId;
    protected String pageId;
    protected int formatId;
    SASBannerView bannerView = null;
    /**
     * Created per fragment and bound to it, so ad responses are reported against this page.
     */
    protected SASAdView.AdResponseHandler adResponseHandler = new AdLoadListener(this);

    /**
     * Used when the framework recreates the fragment; siteId, pageId and formatId are then
     * restored from the saved instance state.
     */
    public SASPageFragment() {
        super();
    }

    public SASPageFragment(int index, PdfViewPage page, int siteId, String pageId, int formatId) {
        this.pageIndex = index;
        // The page numbers are the page's logical indexes, taken once at construction.
        this.pageNumbers = page.getLogicalPageIdx();
        this.pdfPage = page;
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking for the site key tells this class's saved state apart from a bundle that lacks
        // it. Without the key, the fields keep their constructor values.
        if (savedInstanceState != null && savedInstanceState.containsKey("sas_site_id")) {
            siteId = savedInstanceState.getInt("sas_site_id");
            pageId = savedInstanceState.getString("sas_page_id");
            formatId = savedInstanceState.getInt("sas_format_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sas_site_id", siteId);
        outState.putString("sas_page_id", pageId);
        outState.putInt("sas_format_id", formatId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.sasfragment, container, false);
        bannerView = (SASBannerView) view.findViewById(ViewIds.sasBanner);
        bannerView.setBackgroundColor(Color.WHITE);

        SASRotatingImageLoader loader = new SASRotatingImageLoader(getActivity());
        loader.setBackgroundColor(Color.WHITE);
        bannerView.setLoaderView(loader);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onCreateView has run and the banner has been found.
        bannerView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page requests a fresh ad.
        bannerView.loadAd(siteId, pageId, formatId, true, keywords, adResponseHandler);
    }
}
