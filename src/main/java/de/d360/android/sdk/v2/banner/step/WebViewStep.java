/*
 * Shows an HTML banner by giving a WebViewBannerAdapter the stored page URL and asking it to
 * display the banner in the context's activity and root container.
 */
package de.d360.android.sdk.v2.banner.step;

import de.d360.android.sdk.v2.banner.campaign.ExecutionContext;
import de.d360.android.sdk.v2.banner.exception.CampaignNotConfiguredException;
import de.d360.android.sdk.v2.banner.view.adapter.WebViewBannerAdapter;
import de.d360.android.sdk.v2.utils.D360Log;

public class WebViewStep extends AbstractStep {
    
    private String mHtmlUrl;
    
    @Override
    public void display(ExecutionContext executionContext) {
        
        WebViewBannerAdapter adapter = new WebViewBannerAdapter(
            executionContext.getContextActivity(), executionContext.getRootViewContainer());
        // The URL is passed as it is, null included; ImageStep skips display in that case.
        adapter.setBannerUri(mHtmlUrl);
        try {
            adapter.display(getBanner());
        } catch (CampaignNotConfiguredException e) {
            D360Log.e("(WebViewStep#display()) Campaign incorrectly configured. Exception " +
                      e.getMessage());
        }   
    }

    public String getHtmlUrl() {
        return mHtmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.mHtmlUrl = htmlUrl;
    }

}
