/*
 * One auto-scroll step: unless the user is touching or scrolling is paused, it checks the next
 * page's radio button and reposts itself after 2.5 s.
 */
package de.fennolia.android.cell;

class ScrollTeaserAutoScrollRunnable implements Runnable {

	final ScrollTeaserView scrollTeaser;
	
	ScrollTeaserAutoScrollRunnable(ScrollTeaserView scrollTeaser) {
		this.scrollTeaser = scrollTeaser;
	}
	
	@Override
	public void run() {
        if (!this.scrollTeaser.userTouching && !this.scrollTeaser.autoScrollPaused) {
    		int nextIndex = this.scrollTeaser.viewPager.getCurrentItem() + 1;
            
            // Wraps past the last item; for example, current page 2 of 3 items gives 0.
            if (nextIndex >= this.scrollTeaser.items.size())
            	nextIndex = 0;
            
            // check the radio button of the next page
            this.scrollTeaser.pageControl.check(nextIndex);

            this.scrollTeaser.handler.postDelayed(this.scrollTeaser.autoScrollRunnable, 
            		2500L);
        }
	}
}
