/*
 * A zoomable, pannable Android view draws the current page supplied by a PageProvider delegate,
 * with GalleryRect overlays on top, and adds a cut mode for selecting a rectangular or freehand
 * region and exporting it as a bitmap. Touch events enter onTouchEvent and go to a GestureDetector
 * and a ScaleGestureDetector. Their callbacks move pageRect or edit the cut selection, and onDraw
 * lays the page out again, advances any fling or auto zoom and paints the page, overlays and cut
 * UI. The committed zoom (currentZoom) times the in-progress factor (scaleFactor) scales
 * basePageRect, which drawPages captures whenever the canvas size changes. The cut overlay views
 * are static, shared by every instance and fetched from the PdfReaderActivity singleton.
 * setDelegate must be called before the first draw or touch.
 */
package com.obnomex.pdf.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.obnomex.p4p.article.FileMedia;
import com.obnomex.p4p.article.GalleryEmbeddedMedia;
import com.obnomex.p4p.article.GalleryMedia;
import com.obnomex.p4p.article.MediaItem;
import com.obnomex.pdf.PdfCallback;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.resources.BooleanIds;
import com.obnomex.resources.DimenIds;
import com.obnomex.resources.DrawableIds;
import com.obnomex.resources.IntegerIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;
import com.obnomex.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public final class PdfView extends View implements OnDoubleTapListener,OnGestureListener,OnScaleGestureListener,OnClickListener,PdfCallback{    
	
 	
 	/**
 	 * touchSlop is the dead zone for scrolling: consumeOverscrollX/Y add each scroll distance to
 	 * overscrollX/Y and pass no movement through until the running total reaches plus or minus
 	 * touchSlop.
 	 */
 	private float touchSlop,overscrollX=0,overscrollY=0;
 	private PageProvider delegate=null;
 	/**
 	 * Current on-screen rectangle of the page in view pixels. onDraw translates the canvas to its
 	 * left/top, and scroll, fling and zoom all change it.
 	 */
 	private RectF pageRect=new RectF();
 	/**
 	 * Used at layout when the page is wider than the canvas: true puts the page's left edge at 0,
 	 * false lines its right edge up with the canvas's right edge.
 	 */
 	private boolean resetOnLayout = true;
 	/**
 	 * Which canvas edges the page touched after the most recent keepPageInBounds call. Scroll and
 	 * double-tap handling read it.
 	 */
 	private BoundHits pageBounds=new BoundHits(this);
 	private GestureDetector doubleTapDetector;
	private ScaleGestureDetector scaleDetector;  
	/**
	 * pageRect at zoom 1 as captured at layout. applyZoom and onScale multiply its coordinates by
	 * the current zoom to get the zoomed size.
	 */
	private RectF basePageRect=new RectF();
	/**
	 * View size from the last layout. A mismatch with the measured size makes drawPages lay the
	 * page out again.
	 */
	private Rect canvasRect = new Rect();
	/**
	 * Decoded lazily on first use and shared by every instance because the fields are static.
	 */
	private static Bitmap rectCutBitmap,freeCutBitmap,cutCornerBitmap;

	/**
	 * Looked up once from the activity by showCutOverlay. clearCutOverlay nulls only the overlay,
	 * so the next showCutOverlay call looks all views up again.
	 */
	private static ViewGroup cutOverlay;
	private static View cutCopyButton,cutBookmarkButton,cutCloseButton;
	
	/**
	 * 0 means normal viewing, 1 rectangular cut and 2 freehand cut, as every switch on it below
	 * shows.
	 */
	private int cutMode=0; 
	private boolean scaling=false,dragging=false;  
	private static Path tempCutPath = new Path();
	
	private  Scroller scroller;     
  
	private boolean flinging=false; 
	private boolean autoZooming = false;
	/**
	 * onScaleEnd sets this to 1 so that onScroll's post-decrement check swallows the first scroll
	 * event after a pinch.
	 */
	private int skipScrollCount=0;
	private float lastFocusX=0,lastFocusY=0;
	private float focusX=0,focusY=0;
	/**
	 * maxScrollDelta caps each scroll step. currentZoom is the committed zoom, scaleFactor the
	 * multiplier of a pinch or animation in progress, and autoZoomTarget the absolute zoom an auto
	 * zoom heads for. flingFocusX/Y hold the auto zoom's fixed point.
	 */
	private float maxScrollDelta,currentZoom=1,scaleFactor=1,autoZoomTarget=1,flingFocusX,flingFocusY;
	/**
	 * Pixel widths: integer resources multiplied by the horizontal dpi, so the resources are in
	 * inches. drawPages turns them into zoom levels through page.normalize.
	 */
	private float maxPageWidth,doubleTapPageWidth;
	
	private Interpolator zoomInterpolator;
	private long autoZoomStartTime=0,unusedTime=0;
	/**
	 * Pointer count of the previous touch event. A lift with one pointer after a two-pointer event
	 * counts as a two-finger tap.
	 */
	private int lastPointerCount=0; 
	/**
	 * Set when a pinch changed the scale by more than 5%, so the finger lift that ends it is not
	 * treated as a two-finger tap.
	 */
	private boolean pinchZoomed=false;
	/**
	 * Non-closeable rects are inserted at the front and drawn in page coordinates. Closeable ones
	 * are appended at the end and drawn in view coordinates above them.
	 */
	ArrayList<GalleryRect> galleryRects=new ArrayList<GalleryRect>();
	
	private float density= 1;
	
	/**
	 * Placeholders: drawPages replaces both each time it lays the page out.
	 */
	private float doubleTapZoom=2,maxZoom=3;
	private boolean optimalDoubleTapZoom=false;
	private boolean portraitFitWidthOnly=false,overlayToggleEnabled=true;
	
	private static Paint strokePaint=new Paint(),cutBorderPaint,shadePaint;
	/**
	 * cutRect is the selection in view pixels. The four corner rects are square touch targets
	 * centered on its corners, sized from a dimension resource.
	 */
	private RectF cutRect,cutTopLeftCorner,cutTopRightCorner,cutBottomLeftCorner,cutBottomRightCorner;
	/**
	 * activeCutCorner is the corner being dragged in the current gesture. cutCancelArea starts as
	 * an empty rect, so contains() is false until drawCutModeButton sizes it.
	 */
	private RectF activeCutCorner,cutCancelRect,cutCancelArea=new RectF(-1,-1,-1,-1);
	private Rect cutIntRect=new Rect(),bitmapSrcRect=new Rect();
	private Path freePath=new Path();
	/**
	 * cornerDragDisabled is set once a gesture starts moving the whole selection, so that gesture
	 * cannot grab a corner partway through. freePathClosed marks a freehand path finished at
	 * finger lift.
	 */
	private boolean cornerDragDisabled=false,freePathClosed=false;
	Bitmap cutResultBitmap=null;
	 
	 static{
		 // Yellow stroke used to draw the freehand path while it is still open.
		 strokePaint.setStyle(Style.STROKE);
		 strokePaint.setStrokeWidth(4);
		 strokePaint.setColor(Color.YELLOW);
		 
		 // Half-transparent black (alpha 128 of 255) that dims everything outside the selection.
		 shadePaint=new Paint();
		 shadePaint.setColor(Color.BLACK);
		 shadePaint.setStyle(Style.FILL);
		 shadePaint.setAlpha(128); 
		 
		 cutBorderPaint=new Paint();
		 cutBorderPaint.setStyle(Style.STROKE);
		 cutBorderPaint.setStrokeWidth(2);
		 cutBorderPaint.setColor(Color.GRAY);
	 } 
	  
	public PdfView(Context context) {
		this(context,null,0);
	}
	 
	public PdfView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public PdfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);  
		
		
		// In a layout editor none of the setup runs, and onDraw paints a placeholder instead.
		if( !isInEditMode() ){
			  
			// Example: xdpi 320 gives (320+320)/320 = 2, so touchSlop is 20 px and maxScrollDelta
			// 80 px.
			density = (getResources().getDisplayMetrics().xdpi+getResources().getDisplayMetrics().xdpi)/320;
			  
			touchSlop=10*density;
		      doubleTapDetector = new GestureDetector(context, this);
		      scaleDetector=new ScaleGestureDetector(context, this);
		      setDrawingCacheEnabled(false);
		      scroller =new Scroller(getContext());
		      
		      maxScrollDelta=40*density;
		      maxPageWidth = getResources().getInteger(IntegerIds.pdfMaxZoomPageWidth)*getResources().getDisplayMetrics().xdpi;
		      doubleTapPageWidth=getResources().getInteger(IntegerIds.pdfDoubleTapZoomPageWidth)*getResources().getDisplayMetrics().xdpi;
		       
		      // Factor 2 makes the auto zoom ease out along 1-(1-t)^4.
		      zoomInterpolator=new DecelerateInterpolator(2);
		      optimalDoubleTapZoom = getResources().getBoolean(IntegerIds.pdfOptimalDoubleTapZoom);
		      portraitFitWidthOnly = getResources().getBoolean(BooleanIds.pdfPortraitFitPageWidthOnly);
		      overlayToggleEnabled = getResources().getBoolean(BooleanIds.pdfOverlayToggleEnabled);
		  
		    
		 } 
	   
	}

	
 
    
    /**
     * Paints four bands (above, below, left of and right of cutBounds) that together cover the
     * canvas except the rectangle, without overlapping, so the shade is applied evenly once.
     */
    private void drawOutsideRect(Canvas c,Rect cutBounds,Paint shade){
 
    	
    	c.save(); 
       	c.drawRect(0, 0, c.getWidth(), cutBounds.top, shade);
    	c.drawRect(0, cutBounds.bottom, c.getWidth(), c.getHeight(), shade);
    	c.drawRect(0, cutBounds.top, cutBounds.left,cutBounds.bottom , shade);
    	c.drawRect(cutBounds.right, cutBounds.top, c.getWidth(), cutBounds.bottom, shade);
    	
     	
    	c.restore();
     }
    
    /**
     * Draws the pulsing mode/cancel button in the top-right corner and sizes the tap target on its
     * first call. Because it posts another redraw every 10 ms, the view keeps animating for as
     * long as a cut mode is shown.
     */
    private void drawCutModeButton(Canvas c,boolean rectMode){
    	
    	if( rectCutBitmap==null )
    		rectCutBitmap=BitmapFactory.decodeResource(getResources(), DrawableIds.btn_pdf_rectcut_rr);
    		
    	if( freeCutBitmap==null )
    		freeCutBitmap=BitmapFactory.decodeResource(getResources(), DrawableIds.btn_pdf_freecut_rr);
    	
    	if( cutCancelRect==null ){
    		// dim is half the configured width. The button rect is centered on the origin, and the
    		// tappable area is a square of side 3.4*dim at the top right, e.g. dim 40 gives a 136
    		// px square.
    		int dim=getResources().getDimensionPixelSize(DimenIds.pdfOverlayCutModeCancelRectWidth)>>1;
    		cutCancelRect = new RectF(-dim, -dim,dim,dim);
    		cutCancelArea = new RectF(c.getWidth()-dim*3.4f,0, c.getWidth(),dim*3.4f);
    	}
    	
      	c.save();  
    	// Moves the origin near the top-right corner so the centered button rect lands there.
    	c.translate( c.getWidth()-cutCancelRect.width()*.8f, cutCancelRect.height()*.8f);  
      	
    	
    	// Pulses the scale from 1 to 1.2 once per second, e.g. 500 ms into a second gives 1.1.
    	float scl = 1+(System.currentTimeMillis()%1000)*.2f/1000;
    	 
    	c.scale( scl, scl );
    	
    	
     	 
     	
    	Bitmap toDrawCut = rectMode?rectCutBitmap:freeCutBitmap;
    	
    	bitmapSrcRect.set(0, 0, toDrawCut.getWidth(), toDrawCut.getHeight());
        c.drawBitmap(toDrawCut,bitmapSrcRect,cutCancelRect, null );
     	
     	
       	c.restore(); 
     	
     	postInvalidateDelayed(10);
     }
    
    /**
     * Creates the default selection on first draw, then shades the outside, outlines it and draws
     * a handle bitmap on each corner.
     */
    private void drawCutRect(Canvas c ){
    	if( cutRect==null ){
    		// Default selection is a square half the canvas width, centered: on 1080x1920 it is
    		// 540 px wide at (270, 690).
    		int dim = c.getWidth()>>1;  
    		cutRect = new RectF(0,0,dim,dim);
    		cutRect.offsetTo( dim>>1,(c.getHeight()>>1)-(dim>>1) );
            
    		dim= getResources().getDimensionPixelSize(DimenIds.pdfOverlayCutModeRectCornerWidth)>>1;
    		cutTopLeftCorner=new RectF(cutRect.left-dim,cutRect.top-dim, cutRect.left+dim,cutRect.top+dim);
    		cutTopRightCorner=new RectF(cutRect.right-dim,cutRect.top-dim, cutRect.right+dim,cutRect.top+dim);
    		cutBottomLeftCorner=new RectF(cutRect.left-dim,cutRect.bottom-dim, cutRect.left+dim,cutRect.bottom+dim);
    		cutBottomRightCorner=new RectF(cutRect.right-dim,cutRect.bottom-dim, cutRect.right+dim,cutRect.bottom+dim);
     	}
    	
    	if( cutCornerBitmap==null )
    		cutCornerBitmap=BitmapFactory.decodeResource(getResources(), DrawableIds.pdf_cut_rect_corner);
      	
    	c.save();
     	// Clips to the view rect so the shade stops at the laid-out page area.
     	c.clipRect(canvasRect);
     	
     	
     	cutIntRect.set((int)cutRect.left,(int)cutRect.top,(int)cutRect.right,(int)cutRect.bottom);
     	drawOutsideRect(c,cutIntRect,shadePaint);
     	c.drawRect(cutRect, cutBorderPaint);
     	
    	// Half the bitmap size, so each handle is centered on its corner.
    	int cw= cutCornerBitmap.getWidth()>>1,ch= cutCornerBitmap.getHeight()>>1;
     	c.drawBitmap(cutCornerBitmap,cutRect.left-cw,cutRect.top-ch,null);
    	c.drawBitmap(cutCornerBitmap,cutRect.right-cw,cutRect.top-ch,null);
    	c.drawBitmap(cutCornerBitmap,cutRect.right-cw,cutRect.bottom-ch,null);
    	c.drawBitmap(cutCornerBitmap,cutRect.left-cw,cutRect.bottom-ch,null);
    	
    	c.restore();
    }
    
 
 	public Rect getCanvasRect() {
		return canvasRect;
	}

	/**
	 * Returns the delegate's renderer. drawPages uses it to compute the optimal double-tap zoom.
	 */
	public TileManager getTilaManager(){
 		return delegate.getRenderer();
 	}
 	
 	public static void clearCutOverlay(){
 		cutOverlay=null;
 	}
 	
 	/**
 	 * Leaves cut mode, drops the selection, hides the overlay and tells the activity the layout is
 	 * ready again.
 	 */
 	private void resetCutMode(){
 		cutRect=null;
 		if( cutOverlay!=null )
 			cutOverlay.setVisibility(View.INVISIBLE);
 		cutMode=0;
 		postInvalidate();
 		PdfReaderActivity.getInstance().onLayoutReady();
 	}
 	
 	public List<MediaItem> getMediaItems(int index){
 		return delegate.getItems(index);
 	}
 	 
	/**
	 * Clears any earlier selection. cutRect is recreated by drawCutRect on the next draw, and the
	 * overlay is shown right away because a rectangle is available at once.
	 */
	void enterCutModeRect(){
 		
    	cutRect=null;
    	activeCutCorner=null; 
    	cutResultBitmap=null;
    	freePath.reset();
    	freePathClosed=false;
    	
     	if( delegate.isReady() )
    		showCutOverlay();
    	
     	if( cutOverlay!=null )
     		cutOverlay.setVisibility(View.VISIBLE);
    	
     	cutMode=1;
    	postInvalidate();
    	
	}
	/**
	 * Unlike rect mode the overlay stays hidden here. finishTouch shows it once the freehand path
	 * has been drawn and closed.
	 */
	void enterCutModeFree(){
		cutRect=null;
    	activeCutCorner=null;
    	cutResultBitmap=null;
    	freePath.reset();
    	freePathClosed=false;
    	
     	if( delegate.isReady() )
    		showCutOverlay();
    	  
    	cutMode=2; 
    	postInvalidate();
    	
   	}
	
	private Path clipPathTemp=new Path();
	/**
	 * Renders the selected area of the page and its gallery overlays into a new bitmap the size of
	 * cutRect. Mode 0 yields null, and any Throwable during creation or drawing (for example a
	 * zero-size bitmap or running out of memory) also yields null.
	 */
	public Bitmap createCutBitmap(){ 
		
		Bitmap toReturn = null;
		 
		 
		switch( cutMode ){
    	case 0:	 
    		return null;
    	case 1: { 
    		try{ 
     			toReturn = Bitmap.createBitmap((int)cutRect.width(),(int)cutRect.height(),Bitmap.Config.ARGB_8888);
     	     	Canvas c =new Canvas( toReturn );
     	     	
     	     	// Both translations together place the page where it sits on screen relative to
     	     	// the cut, e.g. cutRect.left 270 and pageRect.left 20 put the page origin at -250
     	     	// in the bitmap.
     	     	c.translate(-cutRect.left, -cutRect.top);
     	     	c.translate( pageRect.left, pageRect.top );
     	     	
     	     	delegate.getPage().draw(c, this, true, false );
     	     	
     	     	for(GalleryRect r:galleryRects){
     	     		r.draw(c, this);
     	     	}
    		}catch( Throwable t ){
    			toReturn=null;
    		}
    	}
    		break;
    	case 2:{
    		try{ 
	     	     	
    			toReturn = Bitmap.createBitmap((int)cutRect.width(),(int)cutRect.height(),Bitmap.Config.ARGB_8888);
   	     		Canvas c =new Canvas( toReturn );
   	     	
     	     	c.translate(-cutRect.left, -cutRect.top);
     	     	c.translate( pageRect.left, pageRect.top );
     	     	
     	     	// freePath is in view pixels but the canvas is already shifted by pageRect, so the
     	     	// path is shifted back by -pageRect to land on the same bitmap pixels as on
     	     	// screen.
     	     	freePath.offset( -pageRect.left, -pageRect.top, clipPathTemp );
     	     	c.clipPath( clipPathTemp,Region.Op.INTERSECT );
     	     	
     	     	delegate.getPage().draw(c, this, true, false );
     	     	
     	     	for(GalleryRect r:galleryRects){
     	     		r.draw(c, this);
     	     	}
     	     	
    		}catch( Throwable t ){
    			toReturn=null;
    		}
       	}
    		break;
    	}
		
		return toReturn;
	}
	 
	
	/**
	 * Fetches the overlay and its buttons from the activity the first time and hides the overlay.
	 * It returns early, without touching the buttons, when the layout has no overlay.
	 */
	public void showCutOverlay() {
		
 		if( cutOverlay==null ){
 			
 			PdfReaderActivity a = PdfReaderActivity.getInstance();
			cutOverlay=(ViewGroup)a.findViewById(ViewIds.pdfReaderCutModeOverlay);
			 
			if( cutOverlay==null )
				return;
			
			cutOverlay.setVisibility(View.INVISIBLE);
  			
  			cutCopyButton=a.findViewById(ViewIds.pdfCutFinalCopyShareBtn);
  			cutBookmarkButton=a.findViewById(ViewIds.pdfCutFinalToBookmarksBtn);
 			
  			// Without a bookmarks prefix the bookmark action is hidden.
  			if( PdfReaderActivity.getInstance().getBookmarksPrefix()==null )
  				cutBookmarkButton.setVisibility(View.GONE);
  			
 			cutCloseButton=a.findViewById(ViewIds.pdfCutFinalCloseBtn);
 			
 		}
 		
 		// The views are static and shared, so registering on every call makes the latest caller
 		// the one that receives clicks.
 		cutCopyButton.setOnClickListener(this);
		cutBookmarkButton.setOnClickListener(this);
		
		
 		cutCloseButton.setOnClickListener(this);
		
  		
	}
	
	/**
	 * The activity's handleCutAction gets the first say (0 close, 2 copy/share, 1 bookmark). This
	 * view acts only when the activity returns false.
	 */
	@Override
	public void onClick(View v) {
		 
		if( v==cutCloseButton ){ 
			if( !PdfReaderActivity.getInstance().handleCutAction(0) ){
				cutOverlay.setVisibility(View.INVISIBLE);
	    		resetCutMode();
			}
			return;
		}
		
		if( v==cutCopyButton ){
			if( !PdfReaderActivity.getInstance().handleCutAction(2) ){
				cutOverlay.setVisibility(View.INVISIBLE);
				// The bitmap must be created before cutMode is set to 0, because createCutBitmap
				// returns null in mode 0.
				cutResultBitmap = createCutBitmap();
				ShareUtils.shareBitmap(PdfReaderActivity.getInstance(), cutResultBitmap, "image/png",StringIds.pdf_share_choose_app);
				cutMode=0;
				postInvalidate();
	    		PdfReaderActivity.getInstance().onLayoutReady();
			}
			return;
		}
		
		if( v==cutBookmarkButton ){
			if( !PdfReaderActivity.getInstance().handleCutAction(1) ){
				cutOverlay.setVisibility(View.INVISIBLE);
				cutResultBitmap = createCutBitmap();
				
				cutMode=0;
				postInvalidate();
			   
	    		
	    		// The thumbnail is shown for the current page's leftPage together with the cut
	    		// image.
	    		PdfReaderActivity.getInstance().showThumbnail(delegate.getPage().leftPage,cutResultBitmap);
	    		PdfReaderActivity.getInstance().onLayoutReady();
				
			}
			return;
		}
		
		
	}

	/**
	 * A tap first closes an open closeable gallery: the first one found is removed and the tap is
	 * consumed. Otherwise the tap is converted to page coordinates and hit-tested. A FileMedia or
	 * a non-embedded GalleryMedia opens a new closeable gallery, and any other hits go to
	 * delegate.addItems.
	 */
	public boolean handleGalleryTap(MotionEvent e){
		
		for( GalleryRect g:galleryRects ){
			if( !g.isCloseable() )
				continue;
			
			galleryRects.remove(g);
			GalleryRect.setInstance(null);
			postInvalidate();
			return true;
		} 
		
		List<MediaItem> items = delegate.getPage().getHitItems(delegate, e.getX()-pageRect.left, e.getY()-pageRect.top);
		if( items.isEmpty() )
			return false;
		
		MediaItem item0 = items.get(0);
		if( item0 instanceof FileMedia ){
			addGalleryRect( new GalleryRect(true,item0) );
			postInvalidate();
			return true;
		}
		
		if( item0 instanceof GalleryMedia && !(item0 instanceof GalleryEmbeddedMedia)  ){
			addGalleryRect( new GalleryRect(true,item0) );
			postInvalidate();
			return true;
		}
		
		 
		
		return delegate.addItems(items);
		
	 
		
	}
	
	/**
	 * Walks from the last-added rect down, so the topmost rect sees the scroll first. A closeable
	 * rect consumes the scroll even when its own onScroll returns false, so the page never pans
	 * under it.
	 */
	public boolean handleGalleryScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY){
		
		for( int i=galleryRects.size()-1;i>=0;i-- ){
			GalleryRect g = galleryRects.get(i);
			if( g.onScroll( -pageRect.left,-pageRect.top,e1, e2, distanceX, distanceY) ||
					
					g.isCloseable()){
				return true;
			}
		} 
		
		return false;
		
	}



	/**
	 * Same rule as scrolling, and the two float arguments receive the fling velocities from
	 * onFling.
	 */
	public boolean handleGalleryFling(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY){
		
		for( int i=galleryRects.size()-1;i>=0;i-- ){
			GalleryRect g = galleryRects.get(i);
			if( g.onFling( -pageRect.left,-pageRect.top,e1, e2, distanceX, distanceY) ||
					g.isCloseable()){
				return true;
			}
		} 
		
		return false;
		
	}
	 
	/**
	 * Double-tapping an embedded gallery opens a closeable gallery for its media on the same page
	 * index. An open closeable rect swallows every other double tap.
	 */
	public boolean handleGalleryDoubleTap(MotionEvent e){ 
		
		for( int i=galleryRects.size()-1;i>=0;i-- ){
			GalleryRect g = galleryRects.get(i);
			
			if( g.getItem() instanceof GalleryEmbeddedMedia && g.containsPoint( -pageRect.left,-pageRect.top,e) ){ 
				GalleryEmbeddedMedia media = (GalleryEmbeddedMedia)g.getItem();
				addGalleryRect(new GalleryRect(true,media,g.getPageIndex()));
				postInvalidate();
				return true;		
			} 
			
			if( g.isCloseable() ){
				return true;
			}
		} 
		
		return false;
	}
	
	 
 
	/**
	 * Duplicates are skipped by contains(), which matters because onDraw offers the shared
	 * instance again on every frame. A closeable rect also becomes the static current instance.
	 */
	public void addGalleryRect(GalleryRect r){
		if( !galleryRects.contains(r) ){
			
			if( r.isCloseable() ){
				galleryRects.add(r);
				
				GalleryRect.setInstance(r);
				
			}else{
				galleryRects.add(0,r);
			}
		 
		}
	}
	
	/**
	 * Despite the name it only lays the page out again, when pageRect is empty or the view size
	 * changed, and resets the zoom to 1 at that point. onDraw does the painting.
	 */
	public void drawPages(Canvas canvas){

 	  
 		PdfViewPage page = delegate.getPage();
 		if( page==null )
 			return;
 
 		 
 		int w = getMeasuredWidth(),h = getMeasuredHeight();
 		
 		boolean landscape = delegate.isLoading();
 		boolean spread = delegate.isBusy();
 		
 		if( pageRect.isEmpty() || canvasRect.width()!=w || canvasRect.height()!=h ){
 			currentZoom=scaleFactor=1;
 			
 			canvasRect.set(0, 0, w, h );
  			
	  		// Example for the non-landscape, non-spread branch: on 1080x1920, if fitting the page
	  		// to height 1920 reports width 1300, which exceeds 1080, the page is measured again to
	  		// fit width 1080.
	  		if( landscape ){
	  			int height = page.measureHeight(w, spread);
	  			if( !portraitFitWidthOnly && height>h ){ 
	  				page.measureWidth(canvas.getHeight()); 
	  			} 
	  		}else{
	  			if( spread ){
		  			page.measureHeight(w, true);
		  		}else{
		  			int width = page.measureWidth(h);
		  			if( width>w ){
		  				page.measureHeight(w,false);
		  			}
		  		} 	 
	  		}
	  	 	
	  	 	pageRect.set(page.getBounds());
	  	 	
	  	 	//if page width > canvas - offset to relevant alignment
	  	 	if( pageRect.width()>canvasRect.width() ){
	  	 		// Page wider than the canvas: resetOnLayout chooses left or right alignment before
	  	 		// clamping.
	  	 		if (resetOnLayout)
					pageRect.offsetTo(0, pageRect.top);	//force alignment to left
	  	 		else	  	 			
		    	 pageRect.offsetTo(canvasRect.width()-pageRect.width(),pageRect.top);
	  	 	}
	  	 	
		    //keep page in bounds
		    keepPageInBounds(pageRect,pageBounds);
		  	 
		    // Snapshot at zoom 1, the base that every later zoom multiplies.
		    basePageRect.set(pageRect);
		  	 
		    //zoom limits from the configured page widths
		  	doubleTapZoom =  page.normalize(doubleTapPageWidth);
		  	if( optimalDoubleTapZoom ){
		  		doubleTapZoom = getTilaManager().computeScale(basePageRect.width(),basePageRect.height(),doubleTapZoom);
		  	}
		    maxZoom = page.normalize(maxPageWidth);
		   
 		}
  	  	
  	  	
  	  	

		
	}

	public void drawPageItem(Canvas canvas, MediaItem item,RectF rect, float zoom){
		
		PdfReaderActivity.getInstance().drawOverlay(canvas, item, rect,zoom);
		
	}

 
 
 
	/**
	 * Centers the page on any axis where it fits inside the canvas. Otherwise it snaps an edge
	 * that has moved inside the canvas (with 1 px tolerance) back to the canvas edge, and records
	 * each touched edge in hits.
	 */
	protected void keepPageInBounds(RectF pageRect,BoundHits hits){ 
		
		hits.reset();
		 

		if( pageRect.width()<=canvasRect.width() ){
			// Example: canvas center 540, page center 600.4 gives floor 600 and dx -60. Then left
			// is true (dx<=1) and right false. With |dx|<=1 both flags are true.
			int dx = canvasRect.centerX() - (int)Math.floor(pageRect.centerX());
			pageRect.offset(dx,0);

			hits.left= dx<=1;
			hits.right = dx>=-1;
		}else{ 
			if(pageRect.left>=(canvasRect.left-1)){
				pageRect.offset(canvasRect.left-pageRect.left,0);
				hits.left=true;
			}

			if(pageRect.right<=(canvasRect.right+1)){
				pageRect.offset(canvasRect.right-pageRect.right,0);
				hits.right=true;
			}
		}

		if( pageRect.height()<=canvasRect.height() ){
			int dy = canvasRect.centerY() - (int)Math.floor(pageRect.centerY());
			pageRect.offset(0,dy);
			hits.top = dy<=1;
			// Same as dy >= -1, mirroring the horizontal rule.
			hits.bottom = dy<-1?false:true;
		}else{
			if(pageRect.top>=(canvasRect.top-1)){
				pageRect.offset(0,canvasRect.top-pageRect.top);
				hits.top=true;
			}

			if(pageRect.bottom<=(canvasRect.bottom+1)){
				pageRect.offset(0,canvasRect.bottom-pageRect.bottom);
				hits.bottom=true;
			}
		} 

	}

   

	/**
	 * Any loaded tile triggers a redraw so it appears at once.
	 */
	@Override
	public void onTileLoaded(Tile s, boolean allDone) {
		  
		 
		
	 	postInvalidate();
    }
	
	/**
	 * Returns whether a cut mode was active and has now been left, so the caller can tell if the
	 * event was used.
	 */
	public boolean cancelCutModeIfActive(){
		
		switch( cutMode ){
		case 1:
		case 2:
        	resetCutMode();
        	return true;
        default: return false;
		}
		
	}
  
	
	/**
	 * Starts an animated zoom to the absolute level targetScale around a fixed point. A request
	 * while one is running is ignored and returns false, and onDraw advances the animation on each
	 * frame.
	 */
	public boolean startAutoZoom(float targetScale,float focusX,float focusY){
		
		if( autoZooming ) 
			return false;
		
		autoZooming=true;
		autoZoomTarget=targetScale;
	 	
		autoZoomStartTime = System.currentTimeMillis();
		
		this.flingFocusX=focusX;
		this.flingFocusY=focusY;
		
		postInvalidate();
		return true;
		 
	}
	
	public float getAutoZoomAnimTimeFrac(){
		if( !autoZooming )
			return 0;
		
		
		// Linear progress over 600 ms, e.g. 300 ms elapsed gives 0.5, clamped to 1 at the end.
		float ret = (System.currentTimeMillis() - autoZoomStartTime)/ 600f;
		if( ret>1 )
			ret = 1;
		return ret;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In a layout editor it draws a red crossed box with the class name instead of a page.
		if( isInEditMode() ){
			Paint strokePaint=new Paint();
			strokePaint.setStyle(Style.STROKE);
			strokePaint.setStrokeWidth(2);
			strokePaint.setColor(Color.RED);
			RectF rect = new RectF(canvas.getClipBounds());
			canvas.drawRect(rect, strokePaint);
			canvas.drawLine(0, 0, rect.right, rect.bottom, strokePaint);
			canvas.drawLine(rect.right,0,0, rect.bottom, strokePaint);
			
			strokePaint.setColor(Color.YELLOW);
			
			canvas.drawText(getClass().getName(), rect.left+10,rect.centerY(),strokePaint);
			return;
		}

		// Re-adopts the shared gallery instance once ready, with a slower 1 s refresh while it
		// stays around.
		if( delegate.isReady() && GalleryRect.getInstance()!=null ){
			addGalleryRect( GalleryRect.getInstance() );
			postInvalidateDelayed(1000);
		}
		
		
		// The static buttons may last have been bound to another instance, so this one takes them
		// back on every frame.
		if( delegate.isReady() ){
 		 	
 	
			
			if( cutCopyButton!=null )
				cutCopyButton.setOnClickListener(this);
			 
 			if( cutBookmarkButton!=null )
				cutBookmarkButton.setOnClickListener(this);
				
 
 			if( cutCloseButton!=null )
 				cutCloseButton.setOnClickListener(this);
				 
			
    	}
 		
		// The checks above already call delegate, so it must be set before the first draw.
		if( delegate!=null ){
			drawPages(canvas);
		}else
			return;
 		
		if( autoZooming ){
 			
			// Animates the multiplier from 1 toward target/currentZoom. With currentZoom 1, target
			// 2 and t 0.5 the interpolated value is 0.9375, so delta becomes 1.9375.
			float autoZoomTargetRelative=autoZoomTarget/currentZoom;
 			float timeFrac= getAutoZoomAnimTimeFrac();
  			float delta = autoZoomTargetRelative-1;
 			 
 			delta *= zoomInterpolator.getInterpolation( timeFrac );
 			
 			delta+=1;
 			
 			applyZoom(delta,flingFocusX,flingFocusY);
 			// At the end the animated zoom is committed and the multiplier reset, so later
 			// gestures start from it.
 			if( timeFrac==1 ){
 				
 				currentZoom = getCurrScaledZoom();
 				 
 				scaleFactor=1;
 				autoZooming=false; 
 			}
 			
 			
 			postInvalidateDelayed(10);
 		}
		
 		if( flinging ){
			// Scroller positions are absolute values for pageRect's left/top and are clamped to
			// the canvas after each step.
			scroller.computeScrollOffset();
		 	pageRect.offsetTo(scroller.getCurrX(), scroller.getCurrY());

		 	//keep page in bounds
 		    keepPageInBounds(pageRect,pageBounds );
 		    
 		    if( scroller.isFinished()  ){
				flinging = false;
			}
 		    postInvalidateDelayed(10);
 		}
		
		PdfViewPage page = delegate.getPage();
		if( page==null )
			return;
		delegate.getRenderer();
		// The second argument is true only when no pinch or animation is running and the
		// multiplier is 1, i.e. the zoom has settled.
		page.setZoom(getCurrScaledZoom(),!scaling&&!autoZooming&&scaleFactor==1);
 		   
		
	
		
			
	  	canvas.save();
	  	canvas.translate(pageRect.left, pageRect.top);
	  	// The last argument tells the page that the view is moving or zooming.
	  	page.draw(canvas, this, delegate.isReady(), dragging||scaling||flinging||autoZooming);
	  	
	  	boolean invalidate = false;
	  	
	  	// Non-closeable rects are drawn inside the page translation. Closeable ones are drawn
	  	// after restore, in view coordinates, so they sit above. Any rect whose draw returns true
	  	// keeps the redraws coming.
	  	for(GalleryRect  r:galleryRects){
	  		if( !r.isCloseable() )
	  			invalidate = r.draw(canvas, this)?true:invalidate;
	  	}
	  	
	  	canvas.restore();
	  	
	  	
	  	for(GalleryRect  r:galleryRects){
	  		if( r.isCloseable() )
	  			invalidate = r.draw(canvas, this)?true:invalidate;
	  	}
		
	  	
	  	if( scaling || invalidate){
			postInvalidateDelayed(10);
		}
	 
		
  		  	
  	  	// The cut UI is drawn last so it covers the page and the galleries.
  	  	switch( cutMode ){
    	case 0:	 
     		break;
    	case 1: 
    		drawCutRect( canvas );
    		drawCutModeButton( canvas,true );
    		break;
    	case 2:{
   	     	
     	     	 
    	 	if( !freePath.isEmpty() ){
    	    	canvas.save();
    	    	// Once closed, everything outside the path's bounding rect is shaded. The
    	    	// inverse-winding fill clipped to that rect then shades the part of the rect
    	    	// outside the path, so no area is shaded twice.
    	    	if( freePathClosed ){ 
    	    		canvas.clipRect(canvasRect);
    	    		cutIntRect.set((int)cutRect.left,(int)cutRect.top,(int)cutRect.right,(int)cutRect.bottom);
	    	    	drawOutsideRect(canvas,cutIntRect,shadePaint);
	    	    	 
    	    		tempCutPath.set(freePath);
    	    		tempCutPath.setFillType(FillType.INVERSE_WINDING);
    	    	
    	    		
     	    		canvas.clipRect(cutIntRect);
    	    		canvas.drawPath(tempCutPath, shadePaint); 
    	    	}else{
    	    	 		
    	    		canvas.drawPath(freePath, strokePaint);
    	    	}
    	    	
    	    	canvas.restore();
    	    	  
    	    	
     	    	
    	    }
    	    
    	  
    		drawCutModeButton( canvas,false );
    		}
    		break;
    		
    		
    	}
 		
	  	
 	}

 	
 	/**
 	 * Example with touchSlop 20: deltas of 8 and 8 return 0. A third 8 brings the total to 24,
 	 * clamped to 20, and returns 8. Later deltas in that direction pass straight through until a
 	 * reverse move pulls the total back inside the slop.
 	 */
 	protected float consumeOverscrollX(float delta) {
 		overscrollX += delta;
 		if (overscrollX >= touchSlop){
 			overscrollX = touchSlop;
 		}
 		else if (overscrollX <= -touchSlop){
 			overscrollX = -touchSlop;
 		}
 		else
 			delta = 0;

 		return delta;
 	}

 	protected float consumeOverscrollY(float delta) {
 		overscrollY += delta;
 		if (overscrollY >= touchSlop){
 			overscrollY = touchSlop;
 		}
 		else if (overscrollY <= -touchSlop){
 			overscrollY = -touchSlop;
 		}
 		else
 			delta = 0;

 		return delta;
 	}
 	
 	/**
 	 * Runs on finger lift. It hands touch interception back to the parent, clears the gesture
 	 * flags and gallery touch state, and finishes whichever cut edit was in progress.
 	 */
 	protected void finishTouch(){
 		getParent().requestDisallowInterceptTouchEvent(false);
 		scaling=false;
 		dragging=false; 
 		clearGallerySelection();
 		
 		switch( cutMode ){
    	case 0: 
     		break;
    	case 1:
    		cornerDragDisabled=false;
    		activeCutCorner = null;
    		if( cutOverlay!=null )
    			cutOverlay.setVisibility(View.VISIBLE);
    		break;
    	case 2: 
    			// Closes the drawn path and uses its exact bounds as cutRect, which both the
    			// shading and createCutBitmap need.
    			if( !freePath.isEmpty() ){
    	    		freePath.close();
    	    	 	
    	    		cutRect=new RectF();
     	    		freePath.computeBounds(cutRect, true);
    	    	
    	    		freePathClosed=true;
    	    		if( cutOverlay!=null )
    	    			cutOverlay.setVisibility(View.VISIBLE);
    	    	 
    	    		
    	    	}
    		break;
    	 
    	}
		
 		
 		
 		 	
 		postInvalidate();
 	}
 	
 
 	/**
 	 * newZoom is a multiplier on currentZoom. The page is resized from basePageRect and moved so
 	 * the point under the focus stays put, e.g. focus 500, left 100, old scale 1 and new scale 2
 	 * give left 500-800 = -300.
 	 */
 	public void applyZoom( float newZoom,float focusX,float focusY ){
 		
 		
 		float oldScale = getCurrScaledZoom();
  		scaleFactor = newZoom;
  		
  		float oldRelX = (focusX-pageRect.left),
  				oldRelY = (focusY-pageRect.top);
  		
  		float curScale = getCurrScaledZoom();
	 	

    	pageRect.left=basePageRect.left*curScale;
    	pageRect.top=basePageRect.top*curScale;
    	pageRect.right=basePageRect.right*curScale;
    	pageRect.bottom=basePageRect.bottom*curScale;
    	
	 	// Only the size from the scaling above survives, because offsetTo replaces left/top.
	 	pageRect.offsetTo(focusX-(oldRelX/oldScale)*curScale,focusY-(oldRelY/oldScale)*curScale);
	
	 	//keep page in bounds
	    keepPageInBounds(pageRect,pageBounds);
  	 
 	}
 	
	public void clearGallerySelection(){
  		for(GalleryRect r:galleryRects)
  			r.resetTouch();
  	}

	//gesture listeners 
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Galleries get the double tap first. Otherwise a page zoomed to doubleTapZoom or beyond
		// animates back to 1, and a less zoomed page zooms to doubleTapZoom.
		switch( cutMode ){
    	case 0:	 
    		
    		if( handleGalleryDoubleTap(e) ){
    			postInvalidate();
    			break;
    		}
    	
    		
    		if( !autoZooming ){
     		 
     			
    			if( currentZoom>=doubleTapZoom  ){
    				startAutoZoom(1,e.getX(),e.getY());	
    			}  
    			else{
    				float scaleTargetX = e.getX(), scaleTargetY = e.getY();
    				// A tap within the outer 20% next to a page edge that touches the canvas snaps
    				// the focus to that edge so the edge stays put, e.g. a tap at x 150 on a 1080
    				// wide canvas (limit 216) uses focus 0.
    				float edge =0.2f;
    				if( pageBounds.left )
    				if( scaleTargetX<canvasRect.width()*edge  ){
    					scaleTargetX = 0;
     				}
    				
    				if( pageBounds.right )
    				if( scaleTargetX>canvasRect.width()-(canvasRect.width()*edge)){
    					scaleTargetX = canvasRect.width();
     				}
    				
    				if( pageBounds.top )
    				if( scaleTargetY<canvasRect.height()*edge ){
    					scaleTargetY = 0;
     				}
    				
    				if( pageBounds.bottom )
    				if( scaleTargetY>canvasRect.height()-(canvasRect.height()*edge) ){
    					scaleTargetY = canvasRect.height();
     				}
    				
    				startAutoZoom(doubleTapZoom,scaleTargetX,scaleTargetY);
    			
    			} 
    			
   			}
    		break;
    	} 
		 return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops any fling and keeps the parent from taking the gesture.
		flinging=false;
		getParent().requestDisallowInterceptTouchEvent(true);
		   	
		switch( cutMode ){
    	default:
    		
    	 	// Touching anywhere except the cancel button hides the cut overlay while the finger is
    	 	// down.
    	 	if( cutOverlay!=null ){
    			if( !cutCancelArea.contains(e.getX(), e.getY()))
    				cutOverlay.setVisibility(View.INVISIBLE);
    		}
    	 	break;
    	} 		
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, final MotionEvent e2, float velocityX,float velocityY) { 
		 
		// Galleries get the fling first. Otherwise the page is flung, with left limited to between
		// canvas.right minus page width and 0, and top limited the same way.
		switch( cutMode ){
    	case 0:	 
    		
     		if( handleGalleryFling(e1, e2, velocityX,velocityY) ){
    			postInvalidate();
    			break;
    		}	
     		
    		flinging = true;
    		
    		//single axis scrolling
    		if( Math.abs(velocityX)>Math.abs(3*velocityY) ){
    			velocityY=0;	
    		}
    		
    		if( Math.abs(velocityY)>Math.abs(3*velocityX) ){
    			velocityX=0;	
    		}
    			
    		
			scroller.fling((int) (pageRect.left+0.5f),  (int) (pageRect.top+0.5f), (int) velocityX, (int) velocityY,
					(int) (canvasRect.right-pageRect.width()+0.5f), 
					0, 
					(int) (canvasRect.bottom-pageRect.height()+0.5f),
					0);
			
 			
			postInvalidate();
    		break;
    	} 
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
 		// The activity handles the long press first. Otherwise, in normal mode with toggling
 		// enabled, a dirty delegate is refreshed and a clean one invalidated.
 		if( PdfReaderActivity.getInstance().handleViewLongClick(this) )
 			return;
		switch( cutMode ){
    	case 0: 
    		if( !overlayToggleEnabled )
    			return;
    		if( delegate.isDirty() )
    			delegate.refresh();
    		else
    			delegate.invalidate();
     		break;
    	} 
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector arg0) {  
		switch( cutMode ){
    	case 0: 
    	
		
    		// Pans by how far the focus moved, then rescales around the focus, the same way as
    		// applyZoom. A last focus of 0 counts as unset, which avoids a jump on the first
    		// event.
    		if( arg0.isInProgress() ){
			 
				lastFocusX=focusX;
				lastFocusY=focusY;
		 
				focusX = arg0.getFocusX();
				focusY = arg0.getFocusY();
	  		
				if( lastFocusX==0 )lastFocusX=focusX;
				if( lastFocusY==0 )lastFocusY=focusY;
            
				pageRect.offset(focusX-lastFocusX, focusY-lastFocusY);
	  
				float oldScale = getCurrScaledZoom();
	  		
				// Clamped so currentZoom*scaleFactor stays at or below maxZoom.
				scaleFactor = clampZoom(arg0.getScaleFactor());
	  		
				float oldRelX = (focusX-pageRect.left),
						oldRelY = (focusY-pageRect.top);
	  		
				float curScale = getCurrScaledZoom();
	  	 

				pageRect.left=basePageRect.left*curScale;
				pageRect.top=basePageRect.top*curScale;
				pageRect.right=basePageRect.right*curScale;
				pageRect.bottom=basePageRect.bottom*curScale;
		   	 
				pageRect.offsetTo(focusX-(oldRelX/oldScale)*curScale,focusY-(oldRelY/oldScale)*curScale);
		
				//keep page in bounds
				keepPageInBounds(pageRect,pageBounds );
			}
    		break;
    	} 
		
		return false;
	}
	
	@Override
	public boolean onScaleBegin( ScaleGestureDetector arg0 ) {
		// Returning false in cut mode makes the detector ignore the pinch, so a two-finger move
		// cannot zoom while a cut is being edited.
		boolean result = true;
		switch( cutMode ){
    	case 0:	
    		getParent().requestDisallowInterceptTouchEvent(true);
    		scaling=true;
			
			
			if( arg0.isInProgress() ){
				
				focusX = arg0.getFocusX();
				focusY = arg0.getFocusY();
				lastFocusX=focusX;
				lastFocusY=focusY;
				scaleFactor=arg0.getScaleFactor();
			}
			
			
			postInvalidate(); 
			break;
		default:
			result = false;
    	} 
		
		return result;
	}
	
	/**
	 * Upper bound only: e.g. maxZoom 3 and currentZoom 2 allow a factor of at most 1.5. The floor
	 * of 1 is applied in getCurrScaledZoom.
	 */
	private float clampZoom(float f){	
		float targetMax = maxZoom/currentZoom;
		
		if( f>targetMax )
			return targetMax; 
		
		return f;
	}
	
	private float getCurrScaledZoom(){
		// Never below 1, so zooming out stops at the fitted size.
		float z = currentZoom*scaleFactor;
		if( z<1 )
			z=1;
		return z;
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector arg0) {
		scaling=false;
		// The first scroll after the pinch is dropped so the fingers lifting do not jerk the page.
		skipScrollCount=1;
		switch( cutMode ){
    	case 0:	 
    		// e.g. a factor of 1.04 is not counted as a pinch, so the lift can still count as a
    		// two-finger tap.
    		if( Math.abs(1-scaleFactor)>0.05f ){
				pinchZoomed=true;
			}
    	
    		currentZoom = getCurrScaledZoom();
			scaleFactor=1;
			 
			
			lastFocusX=0;
			lastFocusY=0;
			focusX=0;
			focusY=0;
    	
			postInvalidate();
 			break;
    	} 
		
	}
 
	
	@Override
	public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The slop is applied before the mode switch, so it also delays corner drags and freehand
		// drawing.
		distanceX = consumeOverscrollX(distanceX);
		distanceY = consumeOverscrollY(distanceY);

		switch( cutMode ){
    	case 0:	
    		
    		if( skipScrollCount--> 0 )
    			return true;

    		// Clamp each step to plus or minus maxScrollDelta.
    		if( distanceX>maxScrollDelta ){
    			distanceX=maxScrollDelta;
    		}
    		if( distanceX<-maxScrollDelta ){
    			distanceX=-maxScrollDelta;
    		}
    		
    		if( distanceY>maxScrollDelta ){
    			distanceY=maxScrollDelta;
    		}
    		if( distanceY<-maxScrollDelta ){
    			distanceY=-maxScrollDelta;
    		}
    		
    		if( handleGalleryScroll(e1, e2, distanceX, distanceY) ){
    			getParent().requestDisallowInterceptTouchEvent(true);
    			postInvalidate();
    			return true;
    		}
    		
    		
    		dragging=true; 
        	
        	pageRect.offset(-distanceX, -distanceY);
        	keepPageInBounds(pageRect,pageBounds );
        	
        	
		    // When the page touches a side edge and the scroll pushes further past it, the parent
		    // is allowed to intercept and false is returned, so the parent can take the swipe.
		    if( pageBounds.right || pageBounds.left ){
		    	dragging = false;
		    	
		    	if(  (pageBounds.left && distanceX<0) || (pageBounds.right && distanceX>0) ){
		    		getParent().requestDisallowInterceptTouchEvent(false);
		    		postInvalidate();
		    		return false;
		    	}
		    }else
		    	getParent().requestDisallowInterceptTouchEvent(true);
     	 
        	
    		postInvalidate();
    		return false;
    	
    	// A gesture grabs a corner if that corner is already active or the down point e1 lay in
    	// it. When the moved corner overlaps another corner, that corner's edges move too and it
    	// becomes the active one. Starting off every corner moves the whole selection and blocks
    	// corner grabs until finger lift.
    	case 1:{
    		getParent().requestDisallowInterceptTouchEvent(true);
    		
  
    		if( cutRect==null )
    			return true;
    		
 
    		if( !cornerDragDisabled && (activeCutCorner==cutTopLeftCorner||(activeCutCorner==null&&cutTopLeftCorner.contains(e1.getX(),e1.getY()) ))){
    			
    			activeCutCorner = cutTopLeftCorner;
    			
    			cutRect.left -= distanceX;
    			cutRect.top -= distanceY;
    			
    	  		cutTopLeftCorner.offset(-distanceX, -distanceY);
   	    		
    	  		if( cutTopLeftCorner.intersect( cutBottomRightCorner ) ){
    	    		cutRect.right -= distanceX; 
        			cutRect.bottom -= distanceY;
        			activeCutCorner = cutBottomRightCorner;
    			}else
    				if( cutTopLeftCorner.intersect( cutTopRightCorner ) ){
    					cutRect.right -= distanceX; 
            			cutRect.top -= distanceY;
        	    		activeCutCorner = cutTopRightCorner;
        			
    				}else
    				if( cutTopLeftCorner.intersect( cutBottomLeftCorner ) ){
    	    			cutRect.left -= distanceX; 
                		cutRect.bottom -= distanceY;
 	    				activeCutCorner = cutBottomLeftCorner;
        			}
    	  		
    	  		// Keeps the selection inside the view and rebuilds every corner target from the
    	  		// new cutRect.
    	  		clampCutRect();
    		}else
    			
    			if( !cornerDragDisabled && (activeCutCorner==cutTopRightCorner||(activeCutCorner==null&&cutTopRightCorner.contains(e1.getX(),e1.getY()) ))){
    				activeCutCorner = cutTopRightCorner;
    				
    				cutRect.right -= distanceX; 
        			cutRect.top -= distanceY;
        	 
        			cutTopRightCorner.offset(-distanceX, -distanceY);
        	        	  
        			if( cutTopRightCorner.intersect( cutBottomLeftCorner ) ){
    	    			cutRect.left -= distanceX; 
                		cutRect.bottom -= distanceY;
                		activeCutCorner = cutBottomLeftCorner;
				
    				}else
        				if( cutTopRightCorner.intersect( cutBottomRightCorner ) ){
        	    			cutRect.right -= distanceX; 
                    		cutRect.bottom -= distanceY;
     	    				activeCutCorner = cutBottomRightCorner;
            			}else
        					if( cutTopRightCorner.intersect( cutTopLeftCorner ) ){
        						cutRect.left -= distanceX; 
                    			cutRect.top -= distanceY;
        	    				activeCutCorner = cutTopLeftCorner;
        	    			}
        			clampCutRect();
    			}else 
   

    				if( !cornerDragDisabled && (activeCutCorner==cutBottomRightCorner||(activeCutCorner==null&&cutBottomRightCorner.contains(e1.getX(),e1.getY()) ))){
    					activeCutCorner = cutBottomRightCorner;
    					 
       			 
    					cutRect.right -= distanceX; 
    					cutRect.bottom -= distanceY;
    					 
    					cutBottomRightCorner.offset(-distanceX, -distanceY);
    					
    					if( cutBottomRightCorner.intersect( cutTopLeftCorner ) ){ 
    						cutRect.left -= distanceX; 
    	        			cutRect.top -= distanceY;
    	    				activeCutCorner = cutTopLeftCorner;
        				
    					}else
    					if( cutBottomRightCorner.intersect( cutBottomLeftCorner ) ){
    						cutRect.left -= distanceX; 
                			cutRect.bottom -= distanceY;
     	    				activeCutCorner = cutBottomLeftCorner;
        				}
            		else
            			if( cutBottomRightCorner.intersect( cutTopRightCorner ) ){ 
        					cutRect.right -= distanceX; 
        					cutRect.top -= distanceY;
        					activeCutCorner = cutTopRightCorner;
        				}
            		
            		clampCutRect();
    		}else
    			
    			if( !cornerDragDisabled && (activeCutCorner==cutBottomLeftCorner||(activeCutCorner==null&&cutBottomLeftCorner.contains(e1.getX(),e1.getY()) ))){
    				activeCutCorner = cutBottomLeftCorner;
    				cutRect.left -= distanceX; 
					cutRect.bottom -= distanceY;

    				cutBottomLeftCorner.offset(-distanceX, -distanceY);
    				
    	    		if( cutBottomLeftCorner.intersect( cutTopRightCorner ) ){
    					cutRect.right -= distanceX; 
    					cutRect.top -= distanceY;
    					activeCutCorner = cutTopRightCorner;
    				}else
    			
    					if( cutBottomLeftCorner.intersect( cutTopLeftCorner ) ){
    						cutRect.left -= distanceX; 
    						cutRect.top -= distanceY;
    						activeCutCorner = cutTopLeftCorner;
    					}else
    						if( cutBottomLeftCorner.intersect( cutBottomRightCorner ) ){
    							cutRect.right -= distanceX; 
    							cutRect.bottom -= distanceY;
    							activeCutCorner = cutBottomRightCorner;
    						}
    	    		clampCutRect();
    			}else
    				if( cutRect!=null && activeCutCorner==null ){
    					cutRect.offset(-distanceX, -distanceY);
    					cornerDragDisabled=true;
    					clampCutRect();
    		    	}
    		
  		
    		postInvalidate();
    		return true; 
    		}
    	case 2:{ 
    		
    		 
    		// A finished path ignores further strokes until the cancel tap resets it.
    		if( freePathClosed )
    			return true;
    		
    		// The path starts at the gesture's down point and gains a segment to each new finger
    		// position.
    		if( freePath.isEmpty() ){
    				freePath.moveTo(e1.getX(), e1.getY());
    			 
    		}
    		 
    		freePath.lineTo(e2.getX(), e2.getY());
    		
    		
    		
    		
    		postInvalidate();
    		return true;
    	}
     	} 
   		
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) { 
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		// Normal mode: a dirty delegate is refreshed first, then galleries handle the tap, and
		// otherwise the overlay toggles. In rect mode a tap on the cancel area exits. In freehand
		// mode it first clears a finished path for redrawing, and only exits when no path is
		// finished.
		switch( cutMode ){
    	case 0:	 
    		if( overlayToggleEnabled && delegate.isDirty() ){
    			delegate.refresh();
    			break;
    		}
    		
    		if(  !handleGalleryTap(arg0) ){
        		if( overlayToggleEnabled ){
        			delegate.invalidate();
        		}
       		}
    		break;
    	    case 1:
    	    	if( cutCancelArea.contains(arg0.getX(), arg0.getY()) ){
        			resetCutMode();
        		}
        		break;
        	
           case 2: 
        		if( cutCancelArea.contains(arg0.getX(), arg0.getY()) ){
            		if( freePathClosed ){
      		    		freePathClosed=false;
      		    		freePath.reset();
      		    		if( cutOverlay!=null )
      		    			cutOverlay.setVisibility(View.INVISIBLE);
      		    		postInvalidate();
      		    	}else
            			resetCutMode();
        			
        		}
        		
        		break;
     	} 
		return true;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	  @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        boolean consumed;
	        // The tap detector is skipped during a pinch. The scale detector sees every event the
	        // tap detector did not consume.
	        if (!scaleDetector.isInProgress())
	            consumed = doubleTapDetector.onTouchEvent(event); 
	        else
	            consumed = false; 
	        
	        
	        if( !consumed ){
	        	consumed = scaleDetector.onTouchEvent(event); 
	        }
	        
	        if( consumed ){
	        	if(event.getPointerCount() == 1){
	        		switch(event.getActionMasked()){
	        		case MotionEvent.ACTION_UP:
	        		case MotionEvent.ACTION_CANCEL:
	        		case MotionEvent.ACTION_OUTSIDE:
	        			finishTouch();
	        			// Example: two fingers tap, the first lift has 2 pointers and the final up
	        			// has 1, so this fires unless the gesture was a pinch, which instead just
	        			// clears the flag.
	        			if(lastPointerCount == 2 && !pinchZoomed){ 
	        				onTwoFingerTapConfirmed();
	        			}
	        			else
	        				pinchZoomed = false;
	        			break;
	        		}
	        	}
	        	
	        	lastPointerCount = event.getPointerCount();
	        	
	        return true;
	        }
	 
	        lastPointerCount = event.getPointerCount();
	        
	        return super.onTouchEvent(event);
	    }
	  
	  /**
	   * The activity handles the two-finger tap first. Otherwise it toggles the overlay in normal
	   * mode, like a long press.
	   */
	  public boolean onTwoFingerTapConfirmed(){
		  Log.i("PdfViewTouch", "on2FingerTapConfirmed()");
		  
		  //let activity handle it first
		  if( PdfReaderActivity.getInstance().handleViewClick(this) )
 			return true;
		  
		  switch( cutMode ){
	    	case 0:	 
   	    		if( overlayToggleEnabled ){
	    			if( delegate.isDirty() )
	    				delegate.refresh();
	    			else
	    				delegate.invalidate(); 
	    		}
	    		break;
	     	} 
		  return true;
	  }
	  
	  /**
	   * First shrinks the selection to at most the canvas size, then shifts it inside. Because it
	   * already fits, the later shifts cannot push it back out, e.g. left -30 and right 500 become
	   * 0 and 530.
	   */
	  public void clampCutRect(){
		  if(canvasRect == null)
			  return;
		  
		  if( cutRect.width()>canvasRect.width() ){
	    		cutRect.right = cutRect.left + canvasRect.width();
	    	}
	    	
	    	if( cutRect.height()>canvasRect.height() ){
	    		cutRect.bottom = cutRect.top + canvasRect.height();
	    	}
	    	
	    	
	    	if( cutRect.right>canvasRect.right ){
    			cutRect.offset(canvasRect.right-cutRect.right, 0);
    		}
	    	
	    	if( cutRect.top<canvasRect.top ){
    			cutRect.offset( 0,canvasRect.top-cutRect.top );
    		}
	    	
	    	if( cutRect.left<canvasRect.left ){
	    		cutRect.offset(canvasRect.left-cutRect.left, 0);
	    	}
	    	
	    	if( cutRect.bottom>canvasRect.bottom ){
    			cutRect.offset( 0 , canvasRect.bottom-cutRect.bottom  );
    		}
	    	
	    	int dim= getResources().getDimensionPixelSize(DimenIds.pdfOverlayCutModeRectCornerWidth)>>1;
	    	
	    	cutTopLeftCorner.set(cutRect.left-dim,cutRect.top-dim, cutRect.left+dim,cutRect.top+dim);
	    	cutTopRightCorner.set(cutRect.right-dim,cutRect.top-dim, cutRect.right+dim,cutRect.top+dim);
	    	cutBottomLeftCorner.set(cutRect.left-dim,cutRect.bottom-dim, cutRect.left+dim,cutRect.bottom+dim);
	    	cutBottomRightCorner.set(cutRect.right-dim,cutRect.bottom-dim, cutRect.right+dim,cutRect.bottom+dim);
	    	
	    	
	  }
	  
	  public boolean isDragging() {
		  return dragging;
	  }

	  public boolean isFlinging(){
		  return flinging;
	  }
	  
	  
	  public void setDelegate( PageProvider delegate ){
		  this.delegate=delegate;
	  }
	
	  /**
	   * Emptying both rects makes the next drawPages lay the page out again and reset the zoom,
	   * using the new alignment choice.
	   */
	  public void setShouldReset( boolean b ){
		    resetOnLayout = b;
	   	    pageRect.setEmpty();
   			canvasRect.setEmpty();
  	  }
}
