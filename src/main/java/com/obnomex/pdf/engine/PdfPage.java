/*
 * Holds the layout geometry of one page and draws it onto a canvas from tiles supplied by the
 * view's TileManager, then overlays media items and the selected search result. Callers first size
 * the page with scaleToWidth or scaleToHeight, which fill pageRect and pageRectF. setZoom then
 * derives scaledRect and scaledRectF from those rectangles, and draw reads only the page and
 * scaled rectangles, so this order is required. A page either wraps a DocumentSource directly or
 * resolves one from its PdfDocument by index on each request.
 */
package com.obnomex.pdf.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obnomex.p4p.article.ArticleHtmlMedia;
import com.obnomex.p4p.article.ArticleJsonMedia;
import com.obnomex.p4p.article.BlackBoxMedia;
import com.obnomex.p4p.article.GalleryEmbeddedMedia;
import com.obnomex.p4p.article.IconCache;
import com.obnomex.p4p.article.MediaIcon;
import com.obnomex.p4p.article.MediaItem;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.search.SearchResultAdapter;
import com.obnomex.resources.DrawableIds;

import java.util.List;

public class PdfPage {
    private static final String TAG = PdfPage.class.getSimpleName();
    protected DocumentSource source;
    protected int index;
    protected PdfDocument document;
    /**
     * The unscaled page size; its width-to-height ratio drives both scale methods, and a zero base
     * width or height makes them divide by zero.
     */
    protected int baseWidth;
    protected int baseHeight;
    /**
     * Float counterparts of the scaled size, kept without integer truncation for pageRectF and the
     * annotation math.
     */
    protected float pageWidth;
    protected float pageHeight;
    protected int[] logicalPageNo;
    protected int[] logicalPageIdx;
    protected int scaledWidth;
    protected int scaledHeight;
    /**
     * The unzoomed page at the origin, sized scaledWidth by scaledHeight.
     */
    protected Rect pageRect = new Rect();
    protected RectF pageRectF = new RectF();
    protected float zoom = 1.0f;
    protected boolean zoomed = false;
    /**
     * pageRect multiplied by zoom and floored; draw compares it against the canvas clip.
     */
    protected Rect scaledRect = new Rect();
    /**
     * Receives the canvas clip bounds on each draw, then shrinks to their overlap with scaledRect.
     */
    protected Rect clipRect = new Rect();
    protected RectF scaledRectF = new RectF();
    protected Paint bitmapPaint = new Paint();
    protected Paint tilePaint = new Paint();
    protected Paint annotationPaint = new Paint();
    /**
     * Shared by all pages; fills the rectangles of black box media in solid grey.
     */
    protected static Paint greyPaint = new Paint();

    static {
        greyPaint.setColor (0xFF888888);
        greyPaint.setStyle  (Paint.Style.FILL);
    }

    /**
     * Leaves source null, so getSource asks the document for a per-page core on every call.
     */
    public PdfPage(PdfDocument document, int index, int baseWidth, int baseHeight) {
        source = null;
        this.document = document;
        this.index = index;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        // Tiles are drawn without anti-aliasing; bitmapPaint also filters bitmaps when they are
        // stretched.
        this.tilePaint.setAntiAlias(false);
        this.bitmapPaint.setAntiAlias(false);
        this.bitmapPaint.setFilterBitmap(true);
    }

    public PdfPage(DocumentSource source, int index, int baseWidth, int baseHeight) {
        this.source = source;
        this.index = index;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.tilePaint.setAntiAlias(false);
        this.bitmapPaint.setAntiAlias(false);
        this.bitmapPaint.setFilterBitmap(true);
    }

    private void updateRects() {
        pageRectF.left   = 0;
        pageRectF.top    = 0;
        pageRectF.right  = pageWidth;
        pageRectF.bottom = pageHeight;
        pageRect .left   = 0;
        pageRect.top    = 0;
        pageRect.right  = scaledWidth;
        pageRect.bottom = scaledHeight;
    }

    /**
     * Height follows the base aspect ratio using integer math; for example, base 600x801 at width
     * 300 gives scaledHeight 240300/600 = 400 (400.5 truncated), while pageHeight stays 400.5.
     */
    public int scaleToWidth(int width) {
        scaledWidth = width;
        scaledHeight = (baseHeight * scaledWidth) / baseWidth;
        pageWidth = width;
        pageHeight = (baseHeight * pageWidth)/ baseWidth;
        updateRects();
        return scaledHeight;
    }

    /**
     * With no wrapped source, this returns document.getCore(index), which is null when the page
     * file is missing or fails to open.
     */
    public DocumentSource getSource() {
        return source == null ? document.getCore(index) : source;
    }

    /**
     * Zoom values up to 1 are clamped to 1 and copy the unzoomed rectangles; the zoomed flag is
     * stored as given even when clamped. For example, pageRectF 0,0,300,400.5 at zoom 2.5 gives
     * scaledRectF 0,0,750,1001.25 and scaledRect 0,0,750,1001.
     */
    public void setZoom(float zoom, boolean zoomed) {
        this.zoomed = zoomed;
        this.zoom = zoom;
        if (zoom <= 1f) {
            this.zoom = 1f;
            scaledRect.set(pageRect);
            scaledRectF.set(pageRectF);
        } else {
            scaledRectF.left   = pageRectF.left   * zoom;
            scaledRectF.top    = pageRectF.top    * zoom;
            scaledRectF.right  = pageRectF.right  * zoom;
            scaledRectF.bottom = pageRectF.bottom * zoom;
            scaledRect .left   = (int)Math.floor(scaledRectF.left);
            scaledRect.top    = (int)Math.floor(scaledRectF.top);
            scaledRect.right  = (int)Math.floor(scaledRectF.right);
            scaledRect.bottom = (int)Math.floor(scaledRectF.bottom);
        }
    }

    /**
     * Requests the thumbnail and fit-page tiles on every call, then draws nothing unless the clip
     * overlaps scaledRect. Zoomed in with thumb and zoomed both set, it prefers a large tile
     * covering the clip. Zoomed in otherwise, it stretches the fit page or the thumbnail. At zoom
     * 1, it draws the fit page at its exact size or uses a large tile. The fast flag selects
     * tilePaint over bitmapPaint.
     */
    public void draw (Canvas canvas, PdfView view, boolean thumb, boolean fitScreen, boolean fast) {
        //fast => use tilePaint
        TileManager tilaManager = view.getTilaManager();
        Tile thumbnail = tilaManager.requestThumbTile(index, view);
        // might get the actual base bitmap if already rendered or a scaled version of one thumb or page not ready
        Tile fitPage = tilaManager.requestFitPageTile(index, fitScreen, thumb, pageRect.width(),
                pageRect.height(), view);
        canvas.getClipBounds(clipRect);

        Paint paint = fast ? tilePaint : bitmapPaint;
        // intersect replaces clipRect with the overlap, so every later request and media item sees
        // only the visible part of the page.
        if(this.clipRect.intersect(scaledRect)) {
            //clipped rect with the getScaledRect should have the latest rectangle that needs to be drawn
            if (thumb && zoom > 1 && zoomed) {
                Tile tile = tilaManager.requestLargePageTile(index, fitScreen, thumb, scaledRect.width(),
                        scaledRect.height(), clipRect, view);
                // A large tile is used only when its bounds cover the whole visible clip;
                // otherwise it is recentred and resubmitted.
                if (tile != null && tile.getBounds().contains(clipRect)) {
                    //good size found, so immediately draw it
                    if (!tile.isReady(clipRect)) {
                        if (fitPage!= null && fitPage.getBitmap() != null)
                            fitPage.draw(canvas, scaledRect, paint);
                        else if (thumbnail != null && thumbnail.getBitmap() != null)
                            thumbnail.draw(canvas, scaledRect, paint);
                    }
                    tile.draw(canvas, tile.getBounds(), paint);
                }
                else { //found bitmap which is not zoomed enough,
                    //make a request for a new tile
                    if (tile != null && !view.isDragging() && !view.isFlinging()) {
                        tile.centerIn(clipRect);
                        tilaManager.submitTile(tile);
                    }

                    if (fitPage != null && fitPage.getBitmap() != null)
                        fitPage.draw(canvas, scaledRect, paint);
                    else if (thumbnail != null && thumbnail.getBitmap() != null)
                        thumbnail.draw(canvas, scaledRect, paint);
                }
            } else if (zoom > 1) {
                // In this zoomed branch, the fit page is used only when thumb is true; otherwise
                // the thumbnail is stretched to the zoomed size.
                if (thumb && fitPage != null && fitPage.getBitmap() != null) {
                    //look for best fit bitmap : either fitPage or thumb
                    fitPage.draw(canvas, scaledRect, paint);
                } else if (thumbnail != null && thumbnail.getBitmap() != null)
                    thumbnail.draw(canvas, scaledRect, paint);
            } else if (zoom == 1) {
                if (fitPage != null && fitPage.getBitmap() != null) { //redraw unzoomed
                    // The fit page is drawn directly only when its size equals pageRect exactly;
                    // after a rescale from 300 to 320 wide, for example, it no longer matches and
                    // a large tile is requested instead.
                    if (fitPage.getBounds().width() == pageRect.width() && fitPage.getBounds().height() == pageRect.height())
                        fitPage.draw(canvas, pageRect, paint);
                    else {
                        //force a refresh since the page size mis-match
                        Tile tile = tilaManager.requestLargePageTile(index, fitScreen, thumb, pageRect.width(),
                                pageRect.height(), clipRect, view);
                        // A replacement tile is drawn only when it is loaded and covers the
                        // visible clip.
                        if (tile != null && tile.isLoaded() && tile.getBounds().contains(clipRect))
                            tile.draw(canvas, tile.getBounds(), paint);
                        else {
                            // A resubmit needs a tile that already holds a bitmap and a view that
                            // is neither dragging nor flinging.
                            if (tile != null && tile.getBitmap() != null && !view.isDragging() && !view.isFlinging()) {
                                //submit a request to attempt a better bitmap for this page
                                tile.centerIn(clipRect);
                                tilaManager.submitTile(tile);
                            }
                            //we don't have a matching bitmap for this page, therefore
                            //draw the fitscreen bitmap although the page size is different.
                            fitPage.draw(canvas, pageRect, paint);
                        }
                    }
                }
                else if (thumbnail != null && thumbnail.getBitmap() != null)
                    thumbnail.draw(canvas, pageRect, paint);
                }

            // Media items are drawn whether or not any tile was available for the page.
            List<MediaItem> events = view.getMediaItems (index);
            if(events != null) {
                annotationPaint.setStyle (Paint.Style.FILL_AND_STROKE);
                annotationPaint.setAntiAlias (true);
                annotationPaint.setStrokeWidth(0);
                annotationPaint.setColor (0xFF00FF00);
                annotationPaint.setAlpha(150);
                Bitmap bitmap = null;

                for(MediaItem item : events) {
                    // convert the item's relative coordinates to absolute ones on the scaled page
                    RectF annotBounds = item.computeRect (scaledRectF.width(), scaledRectF.height());
                    annotBounds.offset(scaledRectF.left, scaledRectF.top);
                    item.rectRelativeTo(annotBounds, clipRect);
                    MediaIcon icon = IconCache.getInstance().getIcon(item.getMediaType(), true);
                    // Black box items are painted as plain grey rectangles and skip the icon
                    // lookup.
                    if(item instanceof BlackBoxMedia) {
                        canvas.drawRect(annotBounds, greyPaint);
                    }
                    else if( icon == null || !icon.draw (canvas, annotBounds)) {
                        if (item instanceof ArticleHtmlMedia || item instanceof ArticleJsonMedia)
                            bitmap = null;
                        else
                            bitmap = IconCache.getInstance().loadBackground (DrawableIds.pdf_media_img_default);
                        // The fallback bitmap is drawn unscaled at the top-left corner of the
                        // item's bounds.
                        if(bitmap != null)
                            canvas.drawBitmap (bitmap, annotBounds.left, annotBounds.top, null);
                    }

                    // Each gallery item is registered in view.galleryRects once, matched by
                    // identity, with a linear scan on every draw.
                    if(item instanceof GalleryEmbeddedMedia) {
                        boolean found = false;
                        for(int i=0; i<view.galleryRects.size(); i++ ) {
                            if(view.galleryRects .get(i).getItem() == item) {
                                found = true;
                                break;
                            }
                        }
                        // this allows to do a simple check, is it in the list already and if not add the item
                        if(!found) {
                            view.addGalleryRect(new GalleryRect(false, item));
                        }
                    }

                    // Every item is passed to the view with the current zoom, black boxes
                    // included.
                    view.drawPageItem(canvas, item, annotBounds, zoom);
                }
            }

            SearchResultAdapter adapter = PdfReaderActivity.getInstance().getOverlayData();
            // The selected search result is drawn only on the page instance that owns it, matched
            // by identity, using the scaled page size and origin.
            if(adapter != null && adapter.getSelectedResult() != null
                    && adapter.getSelectedResult().getPage() == this) {
                adapter.getSelectedResult().draw(canvas,
                        this.scaledRectF.width(), this.scaledRectF.height(),
                        this.scaledRectF.left, this.scaledRectF.top);
            }
        }
    }

    public void setLogicalPageNo (int[] logicalPageNo) {
        this.logicalPageNo = logicalPageNo;
    }

    /**
     * Mirrors scaleToWidth with width derived from height; for example, base 600x800 at height 400
     * gives scaledWidth 300.
     */
    public int scaleToHeight(int height) {
        this.scaledHeight = height;
        this.scaledWidth = (baseWidth * this.scaledHeight) / baseHeight;
        this.pageHeight = height;
        this.pageWidth = (baseWidth * this.pageHeight) / baseHeight;
        updateRects();
        return scaledWidth;
    }

    public void setLogicalPageIdx (int[] logicalPageIdx) {
        this.logicalPageIdx = logicalPageIdx;
    }

    public int[] getLogicalPageNo() {
        return logicalPageNo;
    }

    public int[] getLogicalPageIdx() {
        return logicalPageIdx;
    }

    public boolean isLandscape() {
        // Returns true when the base height exceeds the base width; a square page returns false
        // here, so isPortrait returns true for it.
        return baseHeight > baseWidth;
    }

    public boolean isPortrait() {
        return !isLandscape();
    }

    public int getIndex() {
        return index;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public Rect getPageRect() {
        return pageRect;
    }

    public RectF getPageRectF() {
        return pageRectF;
    }

    public Rect getScaledRect() {
        return scaledRect;
    }

    public RectF getScaledRectF() {
        return scaledRectF;
    }
}
