package de.d360.android.sdk.v2.banner;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.ViewGroup;

import de.d360.android.sdk.v2.banner.campaign.Dispatcher;
import de.d360.android.sdk.v2.banner.campaign.ExecutionContext;
import de.d360.android.sdk.v2.banner.provider.AbstractBannerProvider;

/**
 * Async class that handles the display of the Banner.
 */
class Helper$DisplayBannerInActivity
        extends AsyncTask<AbstractBannerProvider, Void, Void> {

    /**
     * Shows each provider's banner in the given container and links it to the fragment.
     */
    private ViewGroup mRootViewContainer = null;
    private Activity mContextActivity = null;
    private D360BannerFragment mViewFragment = null;

    public Helper$DisplayBannerInActivity(Activity contextActivity,
                                   ViewGroup rootViewContainer,
                                   D360BannerFragment viewFragment) {

        mContextActivity = contextActivity;
        mRootViewContainer = rootViewContainer;
        mViewFragment = viewFragment;
    }

    @Override
    protected Void doInBackground(AbstractBannerProvider... bannerProviders) {

        // Each provider is handled in turn. A provider without a banner clears the container.
        for (AbstractBannerProvider bannerProvider : bannerProviders) {

            Banner banner = bannerProvider.getBanner();

            if (null != banner) {

                ExecutionContext executionContext =
                        new ExecutionContext(mContextActivity, mRootViewContainer);

                executionContext.setViewFragment(mViewFragment);

                // Add the fragment as an observer for the banner
                banner.addObserver(mViewFragment);

                // Since the activity has been already created
                // we set the banner here
                mViewFragment.setBanner(banner);

                Dispatcher dispatcher = new Dispatcher();
                dispatcher.setBanner(banner);
                dispatcher.setExecutionContext(executionContext);
                dispatcher.execute();

            } else {

                // If there is no banner we set it to null, before
                // proceeding to remove all views
                mViewFragment.setBanner(null);

                // Otherwise we get cleaned of all the content
                Helper$RemoveAllViews removeViewTask =
                        new Helper$RemoveAllViews(mRootViewContainer);

                // View changes must happen on the UI thread, and doInBackground runs off it, so
                // the removal is posted to the activity.
                mContextActivity.runOnUiThread(removeViewTask);
            }
        }

        return null;
    }
}
