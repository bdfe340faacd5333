/*
 * Shows an image banner. display does nothing while no image URL is set; otherwise it builds an
 * ImageBannerAdapter over the context's activity and root container, gives it the URL and a click
 * handler, and asks it to display the banner. A configuration failure is logged, not thrown.
 */
package de.d360.android.sdk.v2.banner.step;

import android.view.View;

import de.d360.android.sdk.v2.banner.campaign.ExecutionContext;
import de.d360.android.sdk.v2.banner.exception.CampaignNotConfiguredException;
import de.d360.android.sdk.v2.banner.view.adapter.ImageBannerAdapter;
import de.d360.android.sdk.v2.banner.view.listener.OnClickPerformNextStep;
import de.d360.android.sdk.v2.utils.D360Log;

public class ImageStep extends AbstractStep {
    
    private String mImageUrl;
    private View.OnClickListener mCustomListener;
    
    private void downloadAndDisplay(ExecutionContext executionContext) {
        
        ImageBannerAdapter adapter = new ImageBannerAdapter(
            executionContext.getContextActivity(), executionContext.getRootViewContainer());
        adapter.setImageUri(getImageUrl());
        // A linked next step wins: when one is set, clicking the image runs it through
        // OnClickPerformNextStep and the custom listener is ignored. With neither set, no click
        // listener is attached.
        if(getNextStep() != null) {
            adapter.setImageClickListener(
                new OnClickPerformNextStep(getNextStep(), executionContext, getBanner()));
        } else if (mCustomListener != null) {
            adapter.setImageClickListener(mCustomListener);
        }
        try {
            adapter.display(getBanner());
        } catch (CampaignNotConfiguredException e) {
            D360Log.e("Image can't be displayed correctly for this banner");
        }
    }
    
    @Override
    public void display(ExecutionContext executionContext) {
        if(this.getImageUrl() != null) {
            downloadAndDisplay(executionContext);
        }
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public View.OnClickListener getOnClickImageListener() {
        return mCustomListener;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setOnClickImageListener(View.OnClickListener onClickImageListener) {
        this.mCustomListener = onClickImageListener;
    }
}
