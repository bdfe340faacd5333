package de.d360.android.sdk.v2.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.d360.android.sdk.v2.R;
import de.d360.android.sdk.v2.utils.D360Log;

import java.util.Observable;
import java.util.Observer;

/**
 * Banner fragment.
 */
public class D360BannerFragment extends Fragment implements Observer {

    /**
     * Prefix for every log line from this fragment.
     */
    private String mClassTag = "D360BannerFragment: ";

    /// Access to the Banner object.
    private Banner mBanner = null;

    public D360BannerFragment() {
        D360Log.i(mClassTag +
                "Fragment constructed. Instance #" + this);
    }

    /// Manages the visualization of a error in the banner.
    private void handleBannerError() {
        // The container is looked up in the hosting activity, not in this fragment's view. If the
        // id belongs to a non-ViewGroup, the error is logged and nothing is removed.
        ViewGroup fragmentLayout = null;

        try {
            fragmentLayout =
                    (ViewGroup) getActivity().findViewById(
                            R.id.banner_fragment_layout);
        } catch (ClassCastException cce) {
            D360Log.e("(D360BannerFragment#handleBannerError()) " +
                    "Layout expected to be Banner Fragment container " +
                    "is not what we are expecting...");
        }

        if (null != fragmentLayout) {
            fragmentLayout.removeAllViews();
        }

        // Now we remove the reference to the banner
        setBanner(null);
    }

    /**
     * Retrieve banner associated with view.
     *
     * @return Banner
     */
    public Banner getBanner() {
        return mBanner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        D360Log.i(mClassTag + "View created. Inflating layout");

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_banner, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        D360Log.i(mClassTag + "onPause invoked");

        // setIsOpened(false) runs before CLOSED. The close is therefore reported through
        // mWasOpened, not through the open state.
        if (null != mBanner) {

            D360Log.i(mClassTag +
                    "Notifying banner that view is closing");

            mBanner.setIsOpened(false);

            mBanner.notifyEvent(Banner.Event.CLOSED);
        }
    }

    /**
     * Links and updates the banner associated with this view.
     *
     * @param banner the banner shown by this view, or null
     */
    public void setBanner(Banner banner) {

        D360Log.i(mClassTag +
                "Banner object injected. Instance #" + this);

        mBanner = banner;

    }

    @Override
    public void update(Observable observable, Object data) {
        // mBanner is null after handleBannerError has run, so later notifications are ignored.
        if (null != mBanner &&
                mBanner.isBrokenByError()) {
            // Then we want to destroy the object
            handleBannerError();
        }
    }

}
