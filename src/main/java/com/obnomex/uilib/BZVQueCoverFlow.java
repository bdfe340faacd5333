/*
 * Draws adapter-supplied child views as bitmaps, stacked from a full-size opaque front item toward
 * smaller, fainter back items, and tracks a scroll position of 100 units per item. onMeasure picks
 * the orientation from the view's shape. onLayout then calls layoutItems to read adapter options
 * and place the front and back rectangles, and onDraw places each item between them by its
 * distance from the scroll position. Drags move the position directly, flings hand it to a
 * Scroller that onDraw polls each frame, and a release snaps to the nearest item. Selection
 * changes and drag direction changes are posted to the view's message queue.
 */
package com.obnomex.uilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Horizontally scrolling coverflow-style view whose content comes from a {@link BzvCoverFlowAdapter}.
 */
public class BZVQueCoverFlow extends View implements GestureDetector.OnGestureListener
{            
    public BZVQueCoverFlow(Context context, AttributeSet attrs)  
    {           
        this(context, attrs, 0);            
    }           
    public BZVQueCoverFlow(Context context, AttributeSet attrs, int defStyle)  
    {           
        super(context, attrs, defStyle);                                            
    }           
    
    //
    // Attributes
    //
    
    protected BzvCoverFlowAdapter controller;
    /**
     * Null means layoutItems must run again; setController clears it and onLayout checks for it.
     */
    protected FrameLayout container = null;
    /**
     * Set by onMeasure; layoutItems switches on it, so measuring must happen before layout.
     */
    protected BzvScreenOrientation orientation;
    
    protected int viewWidth;
    protected int viewHeight;
    
    /**
     * Size of the front item in pixels: the layout area times the front scale factors.
     */
    protected int itemWidth;
    protected int itemHeight;
    
    protected int widthSpec;
    protected int heightSpec;
    
    /**
     * Reused by onDraw every frame as the destination and source of each bitmap.
     */
    protected RectF drawRect = new RectF();
    protected Rect sourceRect = new Rect();  
    
    /**
     * Layout area inside the paddings; frontRect and backRect are the two end positions that items
     * move between.
     */
    protected RectF layoutRect = new RectF();
    protected RectF frontRect = new RectF();
    protected RectF backRect = new RectF();
    
    protected Paint paint = new Paint();
    /**
     * Field initializers run after the View constructor, so getContext is already available here.
     */
    protected GestureDetector gestureDetector = new GestureDetector(getContext(), this);
    protected Scroller scroller = new Scroller(getContext());
    
    /**
     * Linear map that gives maxValue at value 0 and minValue at fullRange, extrapolating outside
     * that range; e.g. value 50, range 100, max 1 and min 0.7 give 0.7 + 0.3 * 0.5 = 0.85.
     */
    protected float interpolate(float value /* in [0, fullRange] */ , float fullRange, float maxValue, float minValue)
    {
        float derp = (maxValue - minValue) * (fullRange - value) / fullRange;
        derp += minValue;
        return derp;
    }
    
    /**
     * minScroll and maxScroll are set only by layoutItems with an adapter; before that both are 0.
     */
    protected float clampScroll(float unclamped)
    {
        return unclamped < minScroll ? minScroll : (unclamped > maxScroll ? maxScroll : unclamped);        
    }
    
    // Scrolling physics
    protected float scrollPosition = 0;
    /**
     * Last delta sent by dispatchScroll; only its sign is used, and 0 means no direction yet.
     */
    protected float lastScrollDelta = 0;
    /**
     * True while the Scroller, not the finger, drives scrollPosition; onDraw polls the scroller
     * only then.
     */
    protected boolean scrolling;
    protected int selected = 0;
    
    // Number of items drawn from the selected one on.
    protected int itemsVisible;
    protected int itemsLeft;
    
    // Scroll bounds
    protected float maxScroll;
    protected float minScroll;    
    
    //
    // Dimensions & positions
    //

    // Paddings as fractions of the view size.
    protected float paddingPortLeft = 0f;
    protected float paddingPortTop = 0f;
    protected float paddingPortRight = 0.005f;
    protected float paddingPortBottom = 0f;
    
    /**
     * The landscape defaults copy the portrait values once, at construction; after that,
     * layoutItems adjusts each set separately.
     */
    protected float paddingLandLeft = paddingPortLeft;
    protected float paddingLandTop = paddingPortTop;
    protected float paddingLandRight = paddingPortRight;
    protected float paddingLandBottom = paddingPortBottom;
    
    protected float frontScaleWidthPort = 1f;
    protected float frontScaleHeightPort = 1f;
    
    protected float frontScaleWidthLand = 1f;
    protected float frontScaleHeightLand = frontScaleHeightPort;
    
    /**
     * Size factor of a back item relative to the front one; backAlpha is its opacity as a fraction
     * of 255.
     */
    protected float backScalePort = 0.7f;
    protected float backScaleLand = backScalePort;
    protected float backAlpha = 0.9f;
    protected float scrollSpeed = 0.5f;
    
    /**
     * Number of items drawn behind the front one; times 100, it is also the distance over which
     * size and alpha reach their back values.
     */
    protected int maxVisibleItems = 1;
    protected int maxVisibleNavItems = 20;

    //
    // View recycler created in layoutItems
    //
    
    protected BzvViewRecycler adapter;
    
    //
    // Overridable methods
    //

    /**
     * Updates properties using the current adapter.
     */
    protected void layoutItems()
    {
        // Each option call gets the current value, so repeated layouts start from the last
        // adjusted values; without an adapter the options, scroll bounds and recycler stay as they
        // were.
        if (controller != null)
        {                        
            // Layout systems
            this.paddingPortLeft = controller.adjustFloat(BzvCoverFlowOption.FLOAT_PADDING_PORT_LEFT, paddingPortLeft);
            this.paddingPortTop = controller.adjustFloat(BzvCoverFlowOption.FLOAT_PADDING_PORT_TOP, paddingPortTop);
            this.paddingPortRight = controller.adjustFloat(BzvCoverFlowOption.FLOAT_PADDING_PORT_RIGHT, paddingPortRight);
            this.paddingPortBottom = controller.adjustFloat(BzvCoverFlowOption.FLOAT_PADDING_PORT_BOTTOM, paddingPortBottom);
            this.paddingLandLeft = controller.adjustFloat(BzvCoverFlowOption.FLOAT_PADDING_LAND_LEFT, paddingLandLeft);
            this.paddingLandTop = controller.adjustFloat(BzvCoverFlowOption.FLOAT_PADDING_LAND_TOP, paddingLandTop);
            this.paddingLandRight = controller.adjustFloat(BzvCoverFlowOption.FLOAT_PADDING_LAND_RIGHT, paddingLandRight);
            this.paddingLandBottom = controller.adjustFloat(BzvCoverFlowOption.FLOAT_PADDING_LAND_BOTTOM, paddingLandBottom);
            
            this.frontScaleWidthPort = controller.adjustFloat(BzvCoverFlowOption.FLOAT_FRONT_SIZE_W_PORT, frontScaleWidthPort);
            this.frontScaleHeightPort = controller.adjustFloat(BzvCoverFlowOption.FLOAT_FRONT_SIZE_H_PORT, frontScaleHeightPort);
            this.frontScaleWidthLand = controller.adjustFloat(BzvCoverFlowOption.FLOAT_FRONT_SIZE_W_LAND, frontScaleWidthLand);
            this.frontScaleHeightLand = controller.adjustFloat(BzvCoverFlowOption.FLOAT_FRONT_SIZE_H_LAND, frontScaleHeightLand);
            this.backScalePort = controller.adjustFloat(BzvCoverFlowOption.FLOAT_BACK_SCALE_PORT, backScalePort);
            this.backScaleLand = controller.adjustFloat(BzvCoverFlowOption.FLOAT_BACK_SCALE_LAND, backScaleLand);
            this.backAlpha = controller.adjustFloat(BzvCoverFlowOption.FLOAT_BACK_ALPHA, backAlpha);
            this.scrollSpeed = controller.adjustFloat(BzvCoverFlowOption.FLOAT_SCROLL_SPEED_MULT, scrollSpeed);
            this.maxVisibleItems = controller.adjustInt(BzvCoverFlowOption.INT_MAX_VISIBLE_ITEMS_COUNT, maxVisibleItems);
            this.maxVisibleNavItems = controller.adjustInt(BzvCoverFlowOption.INT_MAX_VISIBLE_NAV_ITEMS_COUNT, maxVisibleNavItems);
            
            // Allows 30 units past the last item and 40 before the first; e.g. 5 items give 100 *
            // 4.3 = 430.
            this.maxScroll = 100f * ((float) controller.getCount() + 0.3f - 1f);
            this.minScroll = -40f;            
            
            // The recycler holds at most twice the visible count, and fewer when the adapter has
            // fewer items; it is rebuilt on every layout that has an adapter.
            adapter = new BzvViewRecycler(this, Math.min(maxVisibleItems * 2, controller.getCount()));
            itemsVisible = maxVisibleItems;
            itemsLeft = itemsVisible;
        }   
        
        // Construct and measure/layout container
        container = new FrameLayout(getContext());
        
        // A null orientation, before any measure, throws here; any value outside the three cases
        // reaches the default throw.
        switch (orientation)
        {        
          case PORTRAIT:
             {
                 // Paddings are fractions, so a right padding of 0.005 on a 1000 px wide view puts
                 // the right edge at 995.
                 layoutRect.left = viewWidth * paddingPortLeft;
                 layoutRect.right = viewWidth * (1 - paddingPortRight);
                 layoutRect.top = viewHeight * paddingPortTop;
                 layoutRect.bottom = viewHeight * (1 - paddingPortBottom);
                 
                 itemWidth = Math.round(layoutRect.width() * frontScaleWidthPort);
                 itemHeight = Math.round(layoutRect.height() * frontScaleHeightPort);
                 
                 // Front and back rectangles in view space.
                 frontRect.set(0, 0, itemWidth, itemHeight);
                 // Both rects start at the origin, so scaling their edges shrinks only the width
                 // and height.
                 backRect.set(0, 0, itemWidth, itemHeight);
                 backRect.left *= backScalePort;
                 backRect.top *= backScalePort;
                 backRect.right *= backScalePort;
                 backRect.bottom *= backScalePort;
     
                 // The front item sits at the bottom-left of the area and the back item at the
                 // right, lowered by 30% of the height difference; a front 800 tall with a back
                 // 560 tall puts the back 72 below the top.
                 frontRect.offsetTo(layoutRect.left, layoutRect.bottom - frontRect.height());
                 backRect.offsetTo(layoutRect.right - backRect.width(), layoutRect.top + (frontRect.height() - backRect.height()) * 0.3f);                 
             }
             break;
             
         case LANDSCAPE:
             {
                 layoutRect.left = viewWidth * paddingLandLeft;
                 layoutRect.right = viewWidth * (1 - paddingLandRight);
                 layoutRect.top = viewHeight * paddingLandTop;
                 layoutRect.bottom = viewHeight * (1 - paddingLandBottom);
                 
                 itemWidth = Math.round(layoutRect.width() * frontScaleWidthLand);
                 itemHeight = Math.round(layoutRect.height() * frontScaleHeightLand);
                 
                 // Front and back rectangles in view space.
                 frontRect.set(0, 0, itemWidth, itemHeight);
                 backRect.set(0, 0, itemWidth, itemHeight);
                 backRect.left *= backScaleLand;
                 backRect.top *= backScaleLand;
                 backRect.right *= backScaleLand;
                 backRect.bottom *= backScaleLand;
     
                 frontRect.offsetTo(layoutRect.left, layoutRect.bottom - frontRect.height());
                 backRect.offsetTo(layoutRect.right - backRect.width(), layoutRect.top + (frontRect.height() - backRect.height()) * 0.3f);                 
             }
             break;
             
          case INVALID:
              {
                  // Centered layout using the portrait settings.
                  layoutRect.left = viewWidth * paddingPortLeft;
                  layoutRect.right = viewWidth * (1 - paddingPortRight);
                  layoutRect.top = viewHeight * paddingPortTop;
                  layoutRect.bottom = viewHeight * (1 - paddingPortBottom);
                  
                  itemWidth = Math.round(layoutRect.width() * frontScaleWidthPort);
                  itemHeight = Math.round(layoutRect.height() * frontScaleHeightPort);
                  
                  frontRect.set(0, 0, itemWidth, itemHeight);
                  backRect.set(0, 0, itemWidth, itemHeight);
                  backRect.left *= backScalePort;
                  backRect.top *= backScalePort;
                  backRect.right *= backScalePort;
                  backRect.bottom *= backScalePort;
                  
                  // Both rects are centered horizontally; the front one touches the bottom, the
                  // back one the top.
                  frontRect.offsetTo(layoutRect.left + (layoutRect.width()-frontRect.width()) / 2, layoutRect.bottom - frontRect.height());
                  backRect.offsetTo(layoutRect.left + (layoutRect.width()-backRect.width()) / 2, layoutRect.top);
              }      
              break;
              
           default:
              throw new IllegalStateException(); 
        }
        
        // The container is measured no larger than one item and laid out centered in the view.
        widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
        heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST);
        
        container.measure(widthSpec, heightSpec);        
        
        int l = (viewWidth - itemWidth) / 2;
        int t = (viewHeight - itemHeight) / 2;
        
        container.layout(l, t, l + itemWidth, t + itemHeight); 
    }        
    
    /**
     * A scroll-driven change clears lastScrollDelta, so the next drag in either direction is
     * dispatched again.
     */
    protected synchronized void onSelectionChanged(int position, boolean scrolled)
    {
        if (scrolled)
        {
            lastScrollDelta = 0f;
        }
        
        // The update task runs later from the view's message queue, not inside the current draw
        // pass.
        post(new BzvIntBoolUpdateTask(this, position, scrolled));                        
    }
    
    /**
     * Distance is in scroll units: up to 100, which is one item, takes 500 ms, and anything larger
     * takes 1500 ms.
     */
    protected int getScrollDuration(int distance)
    {
        return distance <= 100.0f ? 500 : 1500;
    }
    
    // Animate to center on selected item
    protected void snapToSelection()
    {   
        // Does nothing while an animation runs, so a release right after a fling leaves the fling
        // alone; onDraw snaps once the fling ends off the grid.
        if (!scrolling)
        {
            // E.g. selected 2 at position 187.6 gives a target of 200 and a diff of 200 - 188 =
            // 12.
            int targetScroll = (int)(selected * 100f);
            int scrollDiff = targetScroll - Math.round(scrollPosition);
            
            if (scrollDiff == 0)
            {
                // The position is within half a unit of the target, so it is set exactly instead
                // of animating.
                scrollPosition = selected * 100f;
                scrolling = false;
                postInvalidate();
            }
            else
            {
                scroller.startScroll(Math.round(scrollPosition), 0, scrollDiff, 0, getScrollDuration(scrollDiff));
                scrolling = true;
                postInvalidate();
            }
        }
    }
    
    /**
     * Only the first delta in one direction, or a reversal, is posted; deltas +3, +5, -2 post +3
     * and -2.
     */
    protected synchronized void dispatchScroll(float delta)
    {
        if ((lastScrollDelta < 0 && delta < 0) || (lastScrollDelta > 0 && delta > 0))
            return;
        
        lastScrollDelta = delta;
        post(new BzvFloatUpdateTask(this, delta));
    }
    
    /**
     * Redraws after 20 ms, about 50 frames per second, while the scroller still moves.
     */
    protected void invalidateLater()
    {
        // Ensure smoothness
        postInvalidateDelayed((long)(1000f / 50f));
    }
    
    //
    // Accessors
    //

    public BzvCoverFlowAdapter getController()
    {
        return controller;
    }
    
    protected int getSelected()
    {
        return selected;
    }
    
    //
    // Overrides
    //    
    
    @Override
    public boolean onDown(MotionEvent e)
    {
        // Claiming the down event keeps the rest of the gesture coming to this view, which scrolls
        // and flings need.
        return true;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // Before a layout with an adapter there is no recycler, so only the layout editor draws
        // outlines.
        if (adapter != null)
        {
            // Taken before the scroller update; recomputed once the scroller finishes.
            boolean onGridLine = Math.abs(scrollPosition % 100f) < 0.001f;
       
            if (scrolling)
            {
                // Schedules the next frame only while the scroller still reports movement.
                if (scroller.computeScrollOffset())
                {
                    invalidateLater();
                }
                   
                scrollPosition = scroller.getCurrX();
                scrollPosition = clampScroll(scrollPosition);
                   
                // When the animation ends exactly on an item, the change is reported as
                // scroll-driven; otherwise a snap animation starts.
                if (scroller.isFinished())
                {
                    scrolling = false;                    
                    onGridLine = Math.abs(scrollPosition % 100f) < 0.001f;
                           
                    if (onGridLine)
                    {
                        onSelectionChanged(selected, onGridLine);
                    }
                    else
                    {
                        snapToSelection();
                    }
                }
            }

            scrollPosition = clampScroll(scrollPosition);
            // Rounds to the nearest item, with halves going down: 251 gives 2 + 0.51, so item 3;
            // 250 stays item 2; the minimum, -40, gives floor -1 plus 0.6, so item 0.
            float fIndex = scrollPosition / 100f;                
            float fPart = FloatMath.floor(fIndex);
            
            fIndex -= fPart;
            
            int positionSelection = (int)(fPart + (fIndex > 0.5f ? 1 : 0));                
            // Back opacity defaults to 0.9 * 255 = 229.5.
            float anchorAlpha = maxVisibleItems * 100f;
            float fullAlpha = backAlpha * 255f;                  
            
            if (selected != positionSelection)
            {   
               onSelectionChanged(positionSelection, onGridLine);
            }
            
            selected = positionSelection;
            
            if (selected < 0)
            {
                selected = 0;
            }
     
            // Draws from the farthest item forward, so nearer items paint over farther ones; the
            // end is capped at the last adapter item.
            int right = Math.min(itemsLeft + positionSelection, controller.getCount() - 1);
            
            for (int i = right; i >= positionSelection; --i)
            {
                View child = adapter.obtainView(selected, i);
                
                if (child == null)
                {
                    continue;
                }       
                
                // Alpha & Z sorting
                int alpha = Math.round(interpolate(100f * i - scrollPosition, anchorAlpha, 255f, fullAlpha));
                        
                // With a fraction of one half or more, the last item fades in, e.g. 0.75 gives 0.5
                // * 229.5, about 115. Alpha goes above 255 only for the front item once it is
                // scrolled past, and it then fades to 0 by the half, e.g. 0.25 gives 128.
                if (i == right && right - positionSelection >= maxVisibleItems && fIndex >= 0.5f)
                {
                    // Fade in the last item while scrolling towards it
                    alpha = Math.round((fIndex - 0.5f) * (fullAlpha) / (0.5f));
                }
                else if (i == positionSelection && alpha > 255)
                {
                    // Fade out the front as behind fades in
                    alpha = Math.round(interpolate(fIndex, 0.5f, 255f, 0f));
                }
                
                paint.setAlpha(alpha);
                
                // Item dimensions & positioning
                float scale = interpolate(100f * i - scrollPosition, anchorAlpha, 1f, orientation == BzvScreenOrientation.PORTRAIT ? backScalePort : backScaleLand);
                // Left and top slide linearly from the front rect's corner at distance 0 to the
                // back rect's corner at anchorAlpha.
                float left = interpolate(100f * i - scrollPosition, anchorAlpha, frontRect.left, backRect.left);
                float top = interpolate(100f * i - scrollPosition, anchorAlpha, frontRect.top, backRect.top);
               
                // Scaling all four edges also moves the rect, but offsetTo places it afterwards,
                // so only the scaled size counts; one visible item, back scale 0.7 and distance 50
                // give 0.85 of the front size.
                drawRect.set(frontRect);
               
                drawRect.left *= scale;
                drawRect.top *= scale;
                drawRect.right *= scale;
                drawRect.bottom *= scale;
     
                drawRect.offsetTo(left, top);
                
                // The drawing cache is built only when it is missing or recycled, then stretched
                // whole into drawRect.
                if (child.getDrawingCache() == null || child.getDrawingCache().isRecycled())
                {
                    child.buildDrawingCache();
                }      
                
                Bitmap sample = child.getDrawingCache();  

                sourceRect.set(0, 0, sample.getWidth(), sample.getHeight());

                canvas.drawBitmap(child.getDrawingCache(), sourceRect, drawRect, paint);                
            }        
        }
        else if (isInEditMode())
        {
            // Allow something to draw in the layout editor
            Paint palette = new Paint();
            
            palette.setStyle(Style.STROKE);
            palette.setStrokeWidth(3f);
            palette.setColor(Color.GREEN);
            canvas.drawRect(layoutRect, palette);
            
            palette.setStrokeWidth(2f);
            palette.setColor(Color.BLUE);
            canvas.drawRect(backRect, palette);
            
            palette.setColor(Color.RED);
            canvas.drawRect(frontRect, palette);
        }
    }
    
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
            float velocityX, float velocityY)
    {
        // Leftward and upward motion both increase the position; at speed 0.5, a leftward fling of
        // 2000 px/s gives 0.5 * 2000 / 2 = 500.
        int velocity = Math.round(scrollSpeed * (velocityY - velocityX) / 2f);
        // Clamping the extreme ints yields minScroll and maxScroll, rounded, as the fling bounds.
        int minV = Math.round(clampScroll(Integer.MIN_VALUE));
        int maxV = Math.round(clampScroll(Integer.MAX_VALUE));
        
        scroller.fling(Math.round(scrollPosition), 0, velocity, 0, minV, maxV, 0, 0);        
        // Hands the position to the scroller; onDraw reads it back each frame until the fling
        // finishes.
        scrolling = true;
        postInvalidate();
        
        return true;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {   
        super.onLayout(changed, left, top, right, bottom);
        
        // Rebuilds the geometry when size or position changes, or after setController has cleared
        // the container.
        if (changed || container == null)
        {
            layoutItems();
        }
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
        //Do nothing
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();        
        
        if (viewWidth > viewHeight)
        {
            orientation = BzvScreenOrientation.LANDSCAPE;
        }
        else
        {
            orientation = BzvScreenOrientation.PORTRAIT;
        }
    }
    
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
            float distanceX, float distanceY)
    {   
        // Finger control takes over from any running animation, since onDraw stops polling the
        // scroller.
        scrolling = false;
        
        final float lastPosition = scrollPosition;
        
        // distanceX is positive when the finger moves left, so dragging left or up advances; e.g.
        // 40 px left at speed 0.5 adds 10 units.
        scrollPosition += scrollSpeed * (distanceX - distanceY) / 2f;
        scrollPosition = clampScroll(scrollPosition);
        
        // At a bound the clamped position may not change, and then nothing is dispatched or
        // redrawn.
        if (lastPosition != scrollPosition)
        {
            dispatchScroll(scrollPosition - lastPosition);                
            postInvalidate();
        }
        
        return true;
    }
    
    @Override
    public void onShowPress(MotionEvent arg0)
    {
        // Do nothing
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        // Handle single-tap
        if (frontRect.contains(event.getX(), event.getY()))
        {
            // A tap inside the front item's area notifies the adapter, if one is set, and consumes
            // the event; taps elsewhere return false.
            if (controller != null)
            {
                controller.onChanged();               
            }
            
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {        
        // The detector runs first, so on release a fling sets scrolling before snapToSelection
        // checks it.
        boolean handled = gestureDetector.onTouchEvent(e);
        
        // Handle release of finger
        if (e.getPointerCount() == 1)
        {
            // Only a single-pointer release, cancel or outside event snaps; lifting one of several
            // fingers does not.
            switch (e.getActionMasked())
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                {
                    snapToSelection();
                }
                break;
            }
        }
        
        return handled;
    }
    
    //
    // Public methods
    //
    
    public void setController(BzvCoverFlowAdapter controller)
    {
        // The adapter must be non-null, since its owner field is set to this view.
        this.controller = controller;
        this.controller.owner = this;
        
        // Clearing the container makes the next onLayout rebuild the geometry and the recycler for
        // the new adapter.
        container = null;
        setSelected(0);
    }
    
    protected void setSelected(int selected)
    {
        // Jumps straight to the item with no animation, at index times 100.
        this.selected = selected;
        this.scrollPosition = this.selected * 100f;
        
        postInvalidate();
    }
}
