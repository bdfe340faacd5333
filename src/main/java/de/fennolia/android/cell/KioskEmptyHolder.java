/*
 * Sizes the content area of an empty kiosk cell to a requested height, never below the configured
 * minimum.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.RelativeLayout;

import de.fennolia.android.R;

public class KioskEmptyHolder {
    
    private int minHeight;
    private View contentView;
    
    public KioskEmptyHolder(View view, int minHeight) {
        this.minHeight = minHeight;
        
        this.contentView = view.findViewById(R.id.KioskEmpty_ContentView);
    }
    
    /**
     * Clamps negatives to 0 and then raises the result to the minimum. For example, with a minimum
     * of 200, -5 gives 200 and 350 stays 350.
     */
    public void setContentHeight(int targetHeight) {
        if (targetHeight < 0)
            targetHeight = 0;
        
        if (targetHeight < this.minHeight)
            targetHeight = this.minHeight;
        
        this.contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                targetHeight));
    }
    
}
