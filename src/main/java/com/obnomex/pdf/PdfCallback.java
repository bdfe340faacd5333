/*
 * Implemented by objects that request tiles from the page cache; each receives its tile once the
 * tile has loaded.
 */
package com.obnomex.pdf;

import com.obnomex.pdf.engine.Tile;

public interface PdfCallback {
    void onTileLoaded(Tile data, boolean fromMem);
}
