/*
 * Controls a paged teaser made of a ViewPager showing up to 10 items, a radio-button page
 * indicator and timed auto-scroll. setItems copies the items, rebuilds one radio button per page,
 * restores the page index and starts or stops auto-scroll. The handler then runs the auto-scroll
 * step every 2.5 s until userTouching or autoScrollPaused is set. The pager height follows thumb
 * sizes reported through onThumbMoved. The ScrollControl callback supplies the stored height
 * through getHeight, and getWidth is used as the page index. Fields are package-visible for the
 * helper listener and runnable classes.
 */
package de.fennolia.android.cell;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.fennolia.android.R;
import de.fennolia.android.gui.ThumbImageView;
import de.fennolia.android.gui.ThumbMoveListener;

import java.util.ArrayList;
import java.util.List;

public class ScrollTeaserView implements ItemSelectListener, ThumbMoveListener {

	ScrollControl callback;
    ViewPager viewPager;
    RadioGroup pageControl;
    List<Object> items;
    
    LayoutInflater inflater;
    
    /**
     * Flags read by the auto-scroll step. autoScrollPaused starts true, so nothing scrolls before
     * setItems or startAutoScroll runs.
     */
    boolean userTouching = false;
    boolean autoScrollPaused = true;
    long lastScrollTime = 0;
    private int buttonWidth, buttonHeight;
    
    private View pageControlLayout;
    
    /**
     * Bound to the looper of the thread that builds this view; the auto-scroll runnable reposts
     * itself to it.
     */
    Handler handler = new Handler();
    Runnable autoScrollRunnable = new ScrollTeaserAutoScrollRunnable(this);
    Runnable restartRunnable = new IdleCheck(this);
    
    private TeaserPagerAdapter adapter;
    
	public ScrollTeaserView(Context context, View view, ScrollControl callback) {
		this.callback = callback;
		
		this.inflater = LayoutInflater.from(context);
		
		// The same dimension is used for both sides, so the indicator buttons are square.
		this.buttonWidth = (int) context.getResources().getDimension(R.dimen.pagecontrol_button_size);
		this.buttonHeight = (int) context.getResources().getDimension(R.dimen.pagecontrol_button_size);
		
		this.viewPager = (ViewPager) view.findViewById(R.id.ScrollTeaser_ViewPager);
		this.viewPager.setOnPageChangeListener(this.pageListener);
		// Keeps one page on each side of the current one alive.
		this.viewPager.setOffscreenPageLimit(1);
		this.viewPager.setOnTouchListener(this.touchListener);
		
		this.pageControl = (RadioGroup) view.findViewById(R.id.ScrollTeaser_PageControl);
		this.pageControlLayout = view.findViewById(R.id.ScrollTeaser_PageControlLayout);
		this.pageControl.setOnTouchListener(this.touchListener);
		
		this.items = new ArrayList<>();
		
		this.adapter = new TeaserPagerAdapter(this);
		this.viewPager.setAdapter(adapter);
		
		// A negative height reapplies the callback's stored height, if one is stored.
		this.setViewPagerHeight(-1);
	}

	/**
	 * A positive height is applied only when it exceeds the stored height, so the pager only
	 * grows. For example, with 300 stored, 250 does nothing and 400 is passed to setPage and
	 * applied. A negative value restores the stored height, and 0 does nothing. The indicator is
	 * shown only with more than one item, and a HeightUpdater or HeightRefresher is posted to run
	 * 100 ms later.
	 */
	private void setViewPagerHeight(int pageHeight) {
		if (this.callback != null) {
		    if (pageHeight > 0 && this.callback.getHeight() < pageHeight) {
		        // The page height should evaluate to a value greater than 0 and the ad or image on it
		        // should be larger than the currently displayed teaser.
		        
	            if (this.items.size() > 1)
	                this.pageControlLayout.setVisibility(View.VISIBLE);
	            
	            this.callback.setPage(pageHeight, this.items.size() > 1);
	            this.viewPager.setLayoutParams(new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.MATCH_PARENT, 
	                    pageHeight));
	            this.viewPager.requestLayout();
	            
	            this.viewPager.postDelayed(new HeightUpdater(this, pageHeight), 100L);
	        } else if (pageHeight < 0 && this.callback.getHeight() > 0) {
	            // A negative page height restores the previously stored height.
                
                if (this.items.size() > 1)
                    this.pageControlLayout.setVisibility(View.VISIBLE);
                
                this.viewPager.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 
                        this.callback.getHeight()));
                this.viewPager.requestLayout();
                
                this.viewPager.postDelayed(new HeightRefresher(this), 100L);
            }
		}
	}
	
	/**
	 * Pauses scrolling and removes any pending step, so no further step runs until
	 * startAutoScroll.
	 */
	public void stopAutoScroll() {
        this.autoScrollPaused = true;
        
        this.handler.removeCallbacks(this.autoScrollRunnable);
	}
	
	@Override
	public void onThumbMoved(ThumbImageView thumbView, int width, int height) {
		// Scales the thumb's aspect ratio to the pager's measured width. For example, a width of
		// 1080 and a 600x400 thumb give 1080*400/600 = 720. Zero sizes are skipped, which also
		// avoids division by zero.
		if (height > 0 && width > 0) {
			this.setViewPagerHeight(this.viewPager.getMeasuredWidth() * height / width);
		}
	}

	@Override
	public void onItemSelected(Object item) {
        if (this.callback != null)
            this.callback.setItem(item);
	}

	/**
	 * Keeps only the first 10 items; null clears the list.
	 */
	public void setItems(List<Object> items) {
		this.items.clear();
		
		int maxItemCount = items == null ? 0 : items.size();
		
		// limit maximum number of items
		if (maxItemCount > 10)
			maxItemCount = 10;
		
		for (int i = 0;  i < maxItemCount; i++) {
			Object item = items.get(i);
			
			this.items.add(item);
		}
		
		// Notifies the adapter of the new list before the indicator and page index are rebuilt
		// from it.
		this.adapter.notifyDataSetChanged();
		
		if (this.items.size() > 1) {
		    this.pageControl.removeAllViews();
		    
		    // Detaches the checked-change listener while buttons are added and the stored index is
		    // checked, then reattaches it at the end, so rebuilding does not trigger page changes.
		    this.pageControl.setOnCheckedChangeListener(null);
		    
		    for (int i = 0; i < this.items.size(); i++) {
                RadioButton button = (RadioButton) this.inflater.inflate(R.layout.page_control_button, null);
                
                // Button ids equal page indexes, which lets check(index) in the auto-scroll step
                // select that page's button.
                button.setId(i);
                
                if (this.callback != null && i == this.callback.getWidth())
                    button.setChecked(true);
                
                this.pageControl.addView(button, new RadioGroup.LayoutParams(
                        this.buttonWidth, this.buttonHeight));
            }
		    
		    // Shows the indicator only when a height is already stored; otherwise
		    // setViewPagerHeight shows it once a height is applied.
		    if (this.callback != null && this.callback.getHeight() > 0) {
    		    this.pageControlLayout.setVisibility(View.VISIBLE);
            } else {
                this.pageControlLayout.setVisibility(View.GONE);
            }
		    
		    // Restores the stored page index without animation, and only when it lies within the
		    // new item count.
		    if (this.callback != null && this.callback.getWidth() < this.items.size())
		        this.viewPager.setCurrentItem(this.callback.getWidth(), false);
		    
		    this.pageControl.setOnCheckedChangeListener(this.checkedListener);
		} else {
		    this.pageControlLayout.setVisibility(View.GONE);
		}
		
		// Clears any stale touch flag. A non-empty list restarts auto-scroll, and an empty list
		// stops it.
		this.userTouching = false;
		
		if (this.items.size() > 0) {
		    this.startAutoScroll();
		} else {
		    this.stopAutoScroll();
		}
	}
	
	/**
	 * Resets both flags and removes any pending step before posting a new one, so repeated calls
	 * keep a single 2.5 s cycle instead of stacking steps.
	 */
	public void startAutoScroll() {
        this.autoScrollPaused = false;
        this.userTouching = false;

        this.handler.removeCallbacks(this.autoScrollRunnable);
	    this.handler.postDelayed(this.autoScrollRunnable, 2500L);
	}

	/**
	 * These listeners are initialized before the constructor body runs, so they are already set
	 * when the constructor registers them, even though they are declared last.
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioChangeListener(this);
	
    private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);

    private View.OnTouchListener touchListener = new TouchListener(this);
    
}
