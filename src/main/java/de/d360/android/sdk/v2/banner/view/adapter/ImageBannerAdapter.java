/*
 * Shows a banner as a single downloaded image inside the host layout. display checks that an image
 * URI was set and posts a UiThreadRunner to the activity's UI thread. That runner starts
 * DownloadImage, and when the download completes it calls drawImageView, which replaces the
 * layout's contents with the image and the banner's optional close button.
 */
package de.d360.android.sdk.v2.banner.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.exception.CampaignNotConfiguredException;

public class ImageBannerAdapter extends AbstractBannerAdapter {

    private View.OnClickListener mImageClickListener = null;

    ImageView mImageView;
    private String mImageUri = null;

    public ImageBannerAdapter(Activity activity, ViewGroup layout) {
        super(activity, layout);
    }

    /**
     * Runs from DownloadImage.onPostExecute on the UI thread. The layout is cleared first, so
     * showing a banner again replaces the old views instead of stacking new ones on top.
     */
    final void drawImageView(Bitmap bitmap, Banner banner) {
        // prepare image container
        getLayout().removeAllViews();
        mImageView = new ImageView(getContextActivity());
        getLayout().addView(mImageView);
        RelativeLayout.LayoutParams rl;
        if(banner.isFullScreen()){
            // Full-screen banners fill the layout, and the others keep the bitmap's own size and
            // are centered. These rules only take effect when the layout is a RelativeLayout.
            rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        }else{
            rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // important! center dialog in the screen
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mImageView.setLayoutParams(rl);
        // draw image
        mImageView.setImageBitmap(bitmap);
        // add image listener
        setClickListenerForImage();
        // The close button is added after the image, so it is drawn above it.
        if(banner.hasCloseButton()){
            getLayout().addView(banner.getCloseButton());
            banner.setCloseButtonUpperRightPositionParams(banner.getCloseButton());
        }
    }

    private void setClickListenerForImage() {
        if (mImageClickListener != null && mImageView != null) {
            mImageView.setOnClickListener(mImageClickListener);
        }
    }

    @Override
    public void display(Banner banner) throws CampaignNotConfiguredException {

        if (getImageUri() == null) {
            throw new CampaignNotConfiguredException("Missing image URI in campaign");
        }

        ImageBannerAdapter.UiThreadRunner uiThreadRunner = new ImageBannerAdapter.UiThreadRunner(this,banner);
        getContextActivity().runOnUiThread(uiThreadRunner);
    }

    public String getImageUri() {
        return mImageUri;
    }

    /**
     * The listener is applied only when drawImageView runs, so it must be set before the download
     * finishes to reach the image shown.
     */
    public void setImageClickListener(View.OnClickListener listener) {
        mImageClickListener = listener;
    }

    public void setImageUri(String mImageUri) {
        this.mImageUri = mImageUri;
    }

    /**
     * Starts the image download from the UI thread.
     */
    static class UiThreadRunner implements Runnable {

        private final ImageBannerAdapter mAdapter;
        private final Banner mBanner;

        UiThreadRunner(ImageBannerAdapter adapter, Banner banner) {
            mAdapter = adapter;
            mBanner = banner;
        }

        @Override
        public void run() {
            // The image view and URI are read when this runs, not when display was called, so a
            // later setImageUri changes which image is fetched.
            new DownloadImage(mAdapter, mAdapter.mImageView, mBanner).execute(mAdapter.getImageUri());
        }
    }

}
