/*
 * An LRU cache of PDFCore objects keyed by page index for a PdfDocument, limited by entry count. A
 * core pushed out by the size limit, or by evictAll, is closed with setOpen(false); explicit
 * removals and replacements leave the core open.
 */
package com.obnomex.pdf.engine;

import android.support.v4.util.LruCache;

class PdfDocumentCache extends LruCache<Integer, PDFCore> {
    PdfDocumentCache(PdfDocument document, int maxSize) {
        super(maxSize);
        this.document = document;
    }

    protected void releaseEvicted(boolean evicted, Integer k,
                                  PDFCore oldV, PDFCore newV) {
        if (evicted)
            oldV.setOpen(false);
    }

    @Override
    protected void entryRemoved(boolean evicted, Integer k,
                                PDFCore oldV, PDFCore newV) {
        releaseEvicted(evicted, k, oldV, newV);
    }

    final PdfDocument document;
}
