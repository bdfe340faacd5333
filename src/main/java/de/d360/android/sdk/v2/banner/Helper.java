package de.d360.android.sdk.v2.banner;

import android.app.Activity;
import android.view.ViewGroup;

import de.d360.android.sdk.v2.R;
import de.d360.android.sdk.v2.banner.listener.BannerListener;
import de.d360.android.sdk.v2.banner.provider.AbstractBannerProvider;
import de.d360.android.sdk.v2.banner.provider.MiyukiProvider;
import de.d360.android.sdk.v2.infoUtils.DeviceInfo;
import de.d360.android.sdk.v2.storage.db.datasource.BannerDataSource;
import de.d360.android.sdk.v2.storage.db.model.BannerModel;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

/**
 * Entry point that shows a stored banner inside a D360BannerFragment.
 */
public class Helper {
    /**
     * Handles the banner display.
     */
    public static void displayBanner(String advertisementId, D360BannerFragment bannerFragment, BannerListener bannerListener) {

        BannerDataSource bannerDataSource = BannerDataSource.getInstance();
        BannerModel bannerModel = bannerDataSource.get(advertisementId);
        // Nothing happens, and the listener is not called, when no banner is stored for the id or
        // the fragment is null.
        if (bannerModel != null && bannerFragment != null) {
            MiyukiProvider provider = new MiyukiProvider(bannerModel,D360SdkInternalCore.getGeneralAdConfig(),
                    new DeviceInfo(),D360SdkInternalCore.getEventsService(),D360SdkInternalCore.getD360SharedPreferences(),bannerListener);

            // The fragment must already be attached, because its activity supplies the container
            // with id banner_fragment_layout.
            Activity rootViewContainerActivity =
                    bannerFragment.getActivity();

            ViewGroup rootViewContainer =
                    (ViewGroup) rootViewContainerActivity.
                            findViewById(R.id.banner_fragment_layout);

            // Building the banner runs on a background thread through AsyncTask.
            new Helper$DisplayBannerInActivity(rootViewContainerActivity,
                    rootViewContainer, bannerFragment).
                    execute(new AbstractBannerProvider[]{provider});
        }

    }

}
