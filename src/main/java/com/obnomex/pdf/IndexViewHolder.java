/*
 * Binds one page to a row of the index screen: the bookmark mark, the current-page highlight, the
 * label and the thumbnail. bindPage asks the reader's page cache for the thumbnail and passes
 * itself as the PdfCallback. When the tile arrives later, onTileLoaded checks that the holder
 * still shows that page. It then posts a SetThumbnailRunnable so the image is set on the UI
 * thread.
 */
package com.obnomex.pdf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.Tile;
import com.obnomex.resources.ColorIds;
import com.obnomex.resources.ViewIds;

public class IndexViewHolder implements PdfCallback{
    /* package */ final PdfIndexActivity activity;
    /* package */ PdfPage page;
    
    /* package */ TextView title;
    /* package */ ImageView cover;
    /* package */ View bookmarkMark;
    /* package */ View coverContainer;
    
    public IndexViewHolder(final PdfIndexActivity activity, View v) {
        this.activity = activity;
        this.title = (TextView) v.findViewById(ViewIds.pdfIndexItemTitleText);
        this.cover = (ImageView) v.findViewById(ViewIds.pdfIndexCoverImageView);
        this.bookmarkMark = v.findViewById(ViewIds.pdfIndexBookmarkMark);
        this.coverContainer = v.findViewById(ViewIds.pdfIndexCoverContainer);
    }
    
    /**
     * pos is the page cache index for the thumbnail; page supplies the mark, highlight and label
     * state. The mark is shown when canOpenPage returns true for the page.
     */
    public void bindPage(PdfPage page, int pos) {
        this.page = page;
        
        // bookmark-mark
        if (activity.canOpenPage(this.page)) {
            this.bookmarkMark.setVisibility(View.VISIBLE);
        } else {
            this.bookmarkMark.setVisibility(View.INVISIBLE);
        }
        
        if (activity.isCurrentPage(this.page)) {
            // highlight-overlay
            this.coverContainer.setBackgroundColor(activity.getResources().getColor(ColorIds.pdf_page_thumb_curr_mark));
        } else {
            this.coverContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        
    	this.title.setText(activity.formatPageLabel(this.page.getLogicalPageNo()));
        
        // Passing this as the callback lets a later load reach onTileLoaded. Until then a
        // null bitmap clears any image left by recycling.
        Tile thumb = PdfReaderActivity.getInstance().getPageCache().requestThumbTile(pos, this);
        if (thumb == null || thumb.getBitmap() == null) {
            this.cover.setImageBitmap(null);
            
    	} else {
            this.cover.setImageBitmap(thumb.getBitmap());
    	}
    }

	@Override
	public void onTileLoaded(Tile data, boolean fromMem) {
        // A recycled holder may have been rebound to another page since the request, so a tile
        // whose page index differs from the current page is dropped. Posting through the cover
        // view keeps the image change on the UI thread.
        if (this.page.getIndex() == data.getPageIndex() && data.getBitmap() != null) {
            this.cover.post(new SetThumbnailRunnable(this, data));
        }
	}
}
