/*
 * Shows a stored banner inside a banner fragment. The banner model is loaded by advertisement id
 * and wrapped in a provider together with the SDK's general ad config, device info, events
 * service, shared preferences and the caller's listener. A background task gets the banner from
 * the provider. A found banner is registered with the fragment as both observer and displayed
 * banner and handed to a Dispatcher, while a missing banner clears the fragment's banner and posts
 * a removal of all container views to the UI thread.
 */
package de.d360.android.sdk.v2.banner;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.ViewGroup;

import de.d360.android.sdk.v2.R;
import de.d360.android.sdk.v2.banner.campaign.Dispatcher;
import de.d360.android.sdk.v2.banner.campaign.ExecutionContext;
import de.d360.android.sdk.v2.banner.listener.BannerListener;
import de.d360.android.sdk.v2.banner.provider.AbstractBannerProvider;
import de.d360.android.sdk.v2.banner.provider.MiyukiProvider;
import de.d360.android.sdk.v2.infoUtils.DeviceInfo;
import de.d360.android.sdk.v2.storage.db.datasource.BannerDataSource;
import de.d360.android.sdk.v2.storage.db.model.BannerModel;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

public class Helper {
    /**
     * Handles the banner display.
     */
    public static void displayBanner(String advertisementId, D360BannerFragment bannerFragment, BannerListener bannerListener) {

        BannerDataSource bannerDataSource = BannerDataSource.getInstance();
        BannerModel bannerModel = bannerDataSource.get(advertisementId);
        // Nothing happens when no model is stored for the id or when no fragment is given.
        if (bannerModel != null && bannerFragment != null) {
            MiyukiProvider provider = new MiyukiProvider(bannerModel,D360SdkInternalCore.getGeneralAdConfig(),
                    new DeviceInfo(),D360SdkInternalCore.getEventsService(),D360SdkInternalCore.getD360SharedPreferences(),bannerListener);

            Activity rootViewContainerActivity =
                    bannerFragment.getActivity();

            // The container is found in the fragment's activity by id, so the fragment must
            // already be attached to an activity.
            ViewGroup rootViewContainer =
                    (ViewGroup) rootViewContainerActivity.
                            findViewById(R.id.banner_fragment_layout);

            // execute runs doInBackground off the UI thread, so getting the banner from the
            // provider does not block the caller.
            new DisplayBannerInActivity(rootViewContainerActivity,
                    rootViewContainer, bannerFragment).
                    execute(new AbstractBannerProvider[]{provider});
        }

    }

    /**
     * Async class that handles the display of the Banner.
     */
    static class DisplayBannerInActivity
            extends AsyncTask<AbstractBannerProvider, Void, Void> {

        private ViewGroup mRootViewContainer = null;
        private Activity mContextActivity = null;
        private D360BannerFragment mViewFragment = null;

        public DisplayBannerInActivity(Activity contextActivity,
                                       ViewGroup rootViewContainer,
                                       D360BannerFragment viewFragment) {

            mContextActivity = contextActivity;
            mRootViewContainer = rootViewContainer;
            mViewFragment = viewFragment;
        }

        @Override
        protected Void doInBackground(AbstractBannerProvider... bannerProviders) {

            // Each provider is handled in turn, and each one either displays a banner or clears
            // the container.
            for (AbstractBannerProvider bannerProvider : bannerProviders) {

                Banner banner = bannerProvider.getBanner();

                if (null != banner) {

                    ExecutionContext executionContext =
                            new ExecutionContext(mContextActivity, mRootViewContainer);

                    // The fragment is attached both to the execution context and, below, as
                    // observer, so it can clear itself when the banner is broken by error.
                    executionContext.setViewFragment(mViewFragment);

                    // Add the fragment as an observer for the banner
                    banner.addObserver(mViewFragment);

                    // Since the activity has been already created
                    // we set the banner here
                    mViewFragment.setBanner(banner);

                    Dispatcher dispatcher = new Dispatcher();
                    dispatcher.setBanner(banner);
                    dispatcher.setExecutionContext(executionContext);
                    // Display is started from this background thread; the Dispatcher receives the
                    // context that holds the activity and container.
                    dispatcher.execute();

                } else {

                    // If there is no banner we set it to null, before
                    // proceeding to remove all views
                    mViewFragment.setBanner(null);

                    // Otherwise we get cleaned of all the content
                    RemoveAllViews removeViewTask =
                            new RemoveAllViews(mRootViewContainer);

                    // View changes must happen on the UI thread, so the clearing is posted there
                    // instead of being done in this background method.
                    mContextActivity.runOnUiThread(removeViewTask);
                }
            }

            return null;
        }
    }

    /**
     * Clears the banner container; posted to the UI thread.
     */
    static class RemoveAllViews implements Runnable {
        private ViewGroup mViewGroup;

        RemoveAllViews(ViewGroup viewGroup) {
            mViewGroup = viewGroup;
        }

        @Override
        public void run() {
            // Runs on the UI thread and empties the banner container.
            mViewGroup.removeAllViews();
        }
    }
}
