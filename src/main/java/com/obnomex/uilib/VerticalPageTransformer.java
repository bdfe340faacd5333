package com.obnomex.uilib;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pager's horizontal slide into a vertical one; pages more than one position away get
 * alpha 0.
 */
class VerticalPageTransformer implements ViewPager.PageTransformer {
    final VerticalViewPager pager;

    VerticalPageTransformer(VerticalViewPager pager) {

        this.pager = pager;
    }

    @Override
    public void transformPage(View view, float position) {

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
            view.setAlpha(1);

            // Counteract the default slide transition
            view.setTranslationX(view.getWidth() * -position);

            // For example, position 0.5 moves the page down by half its height.
            float yPosition = position * view.getHeight();
            view.setTranslationY(yPosition);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
