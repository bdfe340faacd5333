package de.d360.android.sdk.v2.banner.view.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.exception.CampaignNotConfiguredException;

/**
 * An abstract class for banner creators
 *
 */
public abstract class AbstractBannerAdapter {

    private ViewGroup mLayout = null;
    private Activity mActivity = null;

    /**
     * Both references are kept for the adapter's lifetime. Subclasses build views with the
     * activity and give them RelativeLayout parameters, so layout should be a RelativeLayout.
     */
    public AbstractBannerAdapter(Activity activity, ViewGroup layout) {
        this.mActivity = activity;
        this.mLayout = layout;
    }

    /**
     * Creates banner from campaigns data.
     * @param banner the banner to display
     * @throws CampaignNotConfiguredException if the campaign lacks data needed for the banner
     */
    public abstract void display(Banner banner) throws CampaignNotConfiguredException;

    protected ViewGroup getLayout() {
        return mLayout;
    }

    protected Activity getContextActivity() {
        return mActivity;
    }
}
