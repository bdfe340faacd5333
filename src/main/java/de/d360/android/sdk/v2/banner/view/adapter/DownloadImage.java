/*
 * Downloads a banner image on a background thread and passes it to ImageBannerAdapter for drawing
 * on the UI thread, reporting each stage as a banner event. A decoded bitmap leads to OPENED,
 * while a null result or cancellation leads to ERROR.
 */
package de.d360.android.sdk.v2.banner.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.utils.D360Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class DownloadImage extends AsyncTask<String, Void, Bitmap> {

    private Banner mBanner;
    final ImageBannerAdapter imageBannerAdapter;

    public DownloadImage(ImageBannerAdapter imageBannerAdapter, ImageView imageView, Banner banner) {
        super();
        this.imageBannerAdapter = imageBannerAdapter;
        // The adapter's image view is set here before the task runs, and drawImageView later
        // replaces it with a new ImageView.
        imageBannerAdapter.mImageView = imageView;
        mBanner = banner;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first argument is used, and any further URLs are ignored.
        String url = urls[0];
        Bitmap bitmap = null;
        try {
            URL bannerUrl = new URL(url);
            InputStream in = bannerUrl.openStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // This is sent once the stream has been read, even when decodeStream returned null for
            // data that is not an image, so DOWNLOADED can be followed by ERROR.
            mBanner.notifyEvent(Banner.Event.DOWNLOADED);
        } catch (IOException e) {
            // MalformedURLException is also an IOException, so a badly formed URI ends here with a
            // null result.
            D360Log.e("Can't download image");
        }
        return bitmap;
    }

    @Override
    protected void onCancelled(Bitmap result) {
        mBanner.notifyEvent(Banner.Event.ERROR);
    }

    protected void onPostExecute(Bitmap result) {
        if (result != null ) {
            imageBannerAdapter.drawImageView(result,mBanner);
            mBanner.notifyEvent(Banner.Event.OPENED);
        }else{
            mBanner.notifyEvent(Banner.Event.ERROR);
        }
    }
}
