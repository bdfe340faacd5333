/*
 * Binds one gallery page to a GalleryImage. It finds the page layout's child views, fills the
 * title and info texts through HtmlFormatter, and starts loading the image into a zoomable view
 * that reports progress through the page's progress bar. setControlsVisible slides the top and
 * bottom bars in or out, and releaseImage clears the image when the page is discarded.
 */
package de.fennolia.android;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.fennolia.android.gui.TouchImageView;
import de.fennolia.android.list.HtmlFormatter;
import de.fennolia.android.model.GalleryImage;

public class GalleryItemView {

	private View view;
	public TouchImageView imageView;
	private TextView titleView;
	private TextView infoView;
	private View topLayout;
	private View bottomLayout;
	private GalleryImage image;
	final GalleryActivity activity;

	public View getView() {
		return this.view;
	}

	public GalleryItemView(final GalleryActivity activity, View view, GalleryImage image) {
		super();
		this.activity = activity;
		this.view = view;
		// Storing the holder as the view's tag lets code that has only the view reach it;
		// GalleryPagerAdapter clears this tag when it destroys the page.
		this.view.setTag(this);
		this.image = image;

		ProgressBar progressBar = (ProgressBar) this.view.findViewById(R.id.GalleryImageItem_ProgressBar);
		imageView = (TouchImageView) this.view.findViewById(R.id.GalleryImageItem_ImageView);
		// The progress bar is handed over before loading starts at the end of the constructor.
		imageView.setProgressBar(progressBar);

		infoView = (TextView) this.view.findViewById(R.id.GalleryImageItem_InfoTextView);
		bottomLayout = this.view.findViewById(R.id.GalleryImageItem_BottomLayout);

		titleView = (TextView) this.view.findViewById(R.id.GalleryImageItem_TitleTextView);
		topLayout = this.view.findViewById(R.id.GalleryImageItem_TopLayout);

		titleView.setText(HtmlFormatter.format(this.image.getAlt()));
		infoView.setText(HtmlFormatter.format(this.image.getText()));

		imageView.loadImage(this.image.getUrl(), this.image.getUrl());
	}

	/**
	 * Each bar changes only when it is in the opposite state, so repeated calls start no new
	 * animation. A bar that is GONE is left as it is. With checkAnimation false the change is
	 * instant.
	 */
	public void setControlsVisible(boolean isVisible, boolean checkAnimation) {
		if (isVisible) {
			if (topLayout.getVisibility() == View.INVISIBLE) {
				topLayout.setVisibility(View.VISIBLE);
				if (checkAnimation) {
					Animation slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_top_in);
					topLayout.startAnimation(slideAnimation);
				}
			}

			if (bottomLayout.getVisibility() == View.INVISIBLE) {
				bottomLayout.setVisibility(View.VISIBLE);
				if (checkAnimation) {
					Animation slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in);
					bottomLayout.startAnimation(slideAnimation);
				}
			}
		} else {
			if (topLayout.getVisibility() == View.VISIBLE) {
				if (checkAnimation) {
					Animation slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_top_out);
					topLayout.startAnimation(slideAnimation);
				}
				// INVISIBLE rather than GONE, because the show branch above only brings back a bar
				// that is INVISIBLE.
				topLayout.setVisibility(View.INVISIBLE);
			}

			if (bottomLayout.getVisibility() == View.VISIBLE) {
				if (checkAnimation) {
					Animation slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out);
					bottomLayout.startAnimation(slideAnimation);
				}
				bottomLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Null for both arguments clears the image; the pager adapter calls this when it destroys the
	 * page.
	 */
	public void releaseImage() {
		imageView.loadImage(null, null);
	}
}
