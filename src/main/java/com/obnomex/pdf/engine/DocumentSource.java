/*
 * Contract for a paged document that can be opened and closed, counted, located on disk, and
 * rendered patch by patch into a bitmap, plus the search operations inherited from SearchProvider.
 */
package com.obnomex.pdf.engine;

import android.graphics.Bitmap;

import com.obnomex.pdf.engine.search.SearchProvider;

import java.io.File;

public interface DocumentSource extends SearchProvider{

    void setOpen(boolean open);

    boolean open();

    int getPageCount();

    String getPath();

    void rememberPage(int index);

    boolean drawPage(int iPage, Bitmap bm,
                     int pageW, int pageH,
                     int patchX, int patchY,
                     int patchW, int patchH);

    public PdfPage getPage(int pageNumber);

    PdfPage[] getPages();

    File getFile();
}
