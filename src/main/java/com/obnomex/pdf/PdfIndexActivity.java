/*
 * Shows a grid index of the PDF's pages taken from the running PdfReaderActivity instance, which
 * must exist before this activity is created. Tapping a cell finishes with result code position+1,
 * while back and close return 0, so the caller can tell "nothing chosen" from the first page.
 * While visible, and only when a template URL exists, it listens for page-download broadcasts for
 * the PDF directory and refreshes the grid on the UI thread.
 */
package com.obnomex.pdf;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.resources.AnimationResources;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;

public class PdfIndexActivity extends PdfReaderBaseActivity implements AdapterView.OnItemClickListener, PageStateListener {
    protected String singlePageFormat, doublePageFormat;
    protected PdfPage[] pages;
    protected GridView gridView;
    IndexGridAdapter indexAdapter;
    protected PdfPPDService.PPDBroadcastReceiver receiver;
    public final static String TAG = ReaderHost.class.getSimpleName();
    private PdfReaderActivity reader;


    /**
     * One index uses the single format; otherwise the first two are used, so {4, 5} fills
     * doublePageFormat with 4 and 5.
     */
    public String formatPageLabel(int[] pageIdx) {
        String txt;
        if(pageIdx.length == 1) {
            txt = String.format(singlePageFormat, pageIdx[0]);
        }
        else {
            txt = String.format(doublePageFormat, pageIdx[0], pageIdx[1]);
        }

        return txt;
    }//end formatPageLabel

    protected boolean canOpenPage(PdfPage page) {
        // Whether a page can be opened depends on the reader's bookmark check.
        return PdfReaderActivity.getInstance().isPageBookmarked(page);
    }

    public void closeIndex() {
        finish();
        overridePendingTransition(0, AnimationResources.slide_out);
    }

    public void layoutCloseIndex(View view) {
        setResult(0);
        closeIndex();
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        closeIndex();
    }

    protected IndexGridAdapter createAdapter() {
        return new IndexGridAdapter(this);
    }

    protected IndexViewHolder createViewHolder(View v) { return new IndexViewHolder(this, v); }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(LayoutIds.pdf_reader_index_activity);
        reader = PdfReaderActivity.getInstance();
        singlePageFormat = reader.getString(StringIds.pdf_singlePageFormat);
        doublePageFormat = reader.getString(StringIds.pdf_doublePageFormat);
        pages = reader.getPageArray();

        gridView = (GridView) findViewById(ViewIds.pdfIndexGrid);
        indexAdapter = createAdapter();
        gridView.setAdapter(indexAdapter);
        // Scrolls the grid so that the cell of the first visible page is in view.
        gridView.setSelection(visiblePhysicalPagesIdx[0]);

        gridView.setOnItemClickListener(this);
    }//end onCreate

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //finish activity and return the clicked position (1-based) as result
        setResult(position+1);
        closeIndex();
    }//end onItemClick

    protected boolean isCurrentPage(PdfPage p) {
        boolean current = false;
        if(visiblePhysicalPagesIdx != null) {
            // A page counts as current when it matches either page of a two-page spread.
            if(visiblePhysicalPagesIdx[0] == p.getIndex()) current = true;
            else if(visiblePhysicalPagesIdx.length > 1 && visiblePhysicalPagesIdx[1] == p.getIndex()) current = true;
        }
        return current;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(hasTemplateUrl()) {
            // Registered only with a template URL; onStop checks for null before unregistering.
            receiver = PdfPPDService.registerPpdReceiver(this, getPdfDir(), this);
        }
    }//end onStart

    @Override
    protected void onStop() {
        super.onStop();
        if(receiver != null) unregisterReceiver(receiver);
    }//end onStop

    @Override
    public void onPagesChanged(int currentPageIdx, int maxPageIdx, boolean[] pagesIdx) {
        // The arguments of the broadcast are ignored; the whole grid is re-notified on the UI
        // thread.
        runOnUiThread(new NotifyAdapterRunnable(this));
    }
}//end PdfIndexActivity
