package com.obnomex.pdf.engine;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.SparseArray;

import com.obnomex.pdf.engine.search.SearchListener;
import com.obnomex.pdf.engine.search.SearchRequest;

import java.io.File;

/**
 * A document stored as a folder of single page pdf files, described by its PagesMap.
 * The page files are named after the folder followed by the page number (starting at 1):
 * <p/>
 * Name.1.pdf
 * Name.2.pdf
 * Name.3.pdf
 */
public class PdfDocument implements DocumentSource {
    //PagesMap to be used to read actual page data from the folder
    private PagesMap pagesMap;
    // folder holding the page files and the pages map
    private File file;
    //return page format being PdfPage
    private PdfPage [] pages;
    /**
     * LRU of open per-page cores, sized 4 in open(); cores pushed out by the limit are closed by
     * PdfDocumentCache.
     */
    private LruCache<Integer, PDFCore> cache;
    // number of pages in this document
    private int pageCount;
    // path of the document folder
    private String path;
    //pattern used to create sub pages names based on basePageName+pageNumber
    private String pagePattern;
    //availability flags for each page
    private boolean[] pageFlags;
    //store recent pages used so they stay in the cache
    private int[] recentPages = new int[]{-1, -1, -1};
    /**
     * Next slot of recentPages to overwrite; cycles 0, 1, 2.
     */
    private int recentIndex = 0;

    /**
     * Every core created so far, by page index; getCore reuses it after the LRU has dropped the
     * entry, so a page file is wrapped in a PDFCore only once.
     */
    private SparseArray<PDFCore> openCores = new SparseArray<>();

    //construct a document backed by the given folder
    public PdfDocument(File file) {
        this.file = file;
        this.path = file.getAbsolutePath();
        this.pagePattern = file.getName() + ".%d.pdf";
    }


    /**
     * Keeps the last three distinct pages in a ring. A repeat leaves it unchanged: visiting 5, 6,
     * 5, 7 stores 5, 6, 7, and the next new page replaces 5.
     */
    @Override
    public void rememberPage(int index) {
        //remember the 3 recent pages
        boolean found = false;
        for (int i = 0; i < recentPages.length; i++)
            if (recentPages[i] == index)
                found = true;

        //add the current page
        if (!found) {
            recentPages[recentIndex] = index;
            recentIndex++;
            recentIndex = recentIndex % recentPages.length;
        }
    }

    @Override
    public boolean drawPage(int iPage, Bitmap bm,
                            int pageW, int pageH,
                            int patchX, int patchY,
                            int patchW, int patchH) {
        throw new IllegalStateException("should not ever get in here..");
    }

    @Override
    public void setOpen(boolean open) {
        // Closing drops pages and path and sets pageCount to -1; only open() refills them.
        if(!open){
            synchronized (this) {
                // evicting closes the open cores; cores outside the cache were closed when evicted
                if (cache != null)
                    cache.evictAll();
                openCores.clear();
            }
            pages = null;
            path = null;
            pageCount = -1;
        }
    }

    /**
     * Given a page number return the page data for that page (always in relation to the folder that was passed to the constructor)
     */

    @Override
    public PdfPage getPage(int pageNumber) {
        // Null before open() or after setOpen(false); pageNumber must lie in 0..pageCount-1.
        PdfPage[] current = pages;
        return current == null ? null : current [pageNumber];
    }
    @Override
    public String getPath() {
        return path;
    }

    /**
     * The internal array keeps the length of the first call, so later arrays must not be longer
     * than the first one.
     */
    public synchronized void setPageFlags(boolean[] pageFlags) {
        if (this.pageFlags == null)
            this.pageFlags = new boolean[pageFlags.length];
        System.arraycopy(pageFlags, 0, this.pageFlags, 0, pageFlags.length);
    }

    public synchronized File getPageFile(int pageIndex) {
        // page files are numbered from 1
        if (pageFlags == null || pageFlags[pageIndex]) {
            File pageName = new File(file, String.format(this.pagePattern, pageIndex + 1));
            if (pageName.exists())
                return pageName;
        }
        return null;
    }

    @Override
    public boolean open() {
        // Any failure reading or parsing the map, and a map with no pages, both end in false.
        try {
            //create a pagesMap from the given backing file
            pagesMap = new PagesMap(file);
            if (pagesMap != null) {
                pageCount = pagesMap.getPageCount();
                if (pageCount > 0) {
                    //create array of pages representing the actual vertical order of appearance for the pages
                    pages = new PdfPage[pageCount];
                    for (int i = 0; i < pageCount; i++) {
                        PageInfo pageInfo = pagesMap.getPage(i);
                        pages[i] = new PdfPage(this, i, pageInfo.getBounds().width(), pageInfo.getBounds().height());
                    }

                    cache = new PdfDocumentCache(this, 4);

                    return true;
                }
            }
        } catch (Throwable t) {
        }
        return false;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Touching the recent pages first makes them the most recently used, so when this lookup
     * inserts a page into the 4-entry cache, the evicted entry is never one of the three
     * remembered pages.
     */
    public synchronized DocumentSource getCore(int pageIndex) {
        //touch the recent pages so they stay in the cache
        for (int i = 0; i < recentPages.length; i++)
            cache.get(recentPages[i]);

        PDFCore objCore = cache.get(pageIndex);
        if (objCore == null) {
            objCore = openCores.get(pageIndex);
            if (objCore == null) {
                try {


                    File page = getPageFile(pageIndex);
                    if (page != null) {
                        objCore = new PDFCore(this, page, 16);
                        openCores.put(pageIndex, objCore);
                    }
                    else
                        return null;
                } catch (Throwable t) {
                    objCore = null;
                }
            }
            if (objCore == null)
                return null;

            // Put before open so a failing open can be undone. LruCache.remove reports evicted as
            // false, which PdfDocumentCache does not close, so setOpen(false) is called
            // explicitly.
            cache.put(pageIndex, objCore);
            if (!objCore.open()) {
                objCore.setOpen(false);
                cache.remove(pageIndex);
                 objCore = null;
            }
        }
        return objCore;
    }

    /**
     *
     * @return the list of pages belonging to this document according to provided data
     */
    @Override
    public PdfPage[] getPages(){
        return pages;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void cancel() {

    }
    @Override
    public  SearchRequest search(String text, SearchListener listener) {

        return null;
    }


}
