/*
 * Shows a GalleryImage as a video teaser page, using the GalleryImageTeaserCell views. As in
 * ArticleTeaserHolder, the title strip and image area appear together only once the thumbnail
 * reports a positive size. Each size change is forwarded to the outer listener, and the button
 * reports the bound image to the callback. recycle unbinds through setImage(null).
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.fennolia.android.R;
import de.fennolia.android.gui.ThumbImageView;
import de.fennolia.android.gui.ThumbMoveListener;
import de.fennolia.android.model.GalleryImage;
import de.fennolia.android.model.VideoGallery;

public class VideoTeaserHolder extends TeaserHolder implements View.OnClickListener, ThumbMoveListener {
	private GalleryImage image;
	private View root, imageLayout, titleLayout;
	private ThumbImageView thumbView;
	private ProgressBar progress;
	private TextView titleView;
	private ImageButton button;

	public VideoTeaserHolder(final View root, final ThumbMoveListener listener, final ItemSelectListener callback) {
		super(listener, callback);
		this.root = root;

		this.image = null;
		this.thumbView = (ThumbImageView) root.findViewById(R.id.GalleryImageTeaserCell_Image);
		this.progress = (ProgressBar) root.findViewById(R.id.GalleryImageTeaserCell_Porgress);
		this.titleView = (TextView) root.findViewById(R.id.GalleryImageTeaserCell_TitleTextView);
		this.imageLayout = root.findViewById(R.id.GalleryImageTeaserCell_ImageLayout);
		this.titleLayout = root.findViewById(R.id.GalleryImageTeaserCell_TitleLayout);
		this.button = (ImageButton) root.findViewById(R.id.GalleryImageTeaserCell_Button);
		this.button.setOnClickListener(this);
		this.thumbView.setProgressBar(this.progress);
		this.thumbView.setImageViewListener(this);
	}

	@Override
	public View getView() {
		return this.root;
	}

	@Override
	public void onThumbMoved(ThumbImageView view, int width, int height) {
		if (height > 0 && width > 0) {
			this.imageLayout.setVisibility(View.VISIBLE);
			this.titleLayout.setVisibility(View.VISIBLE);
		} else {
			this.imageLayout.setVisibility(View.GONE);
			this.titleLayout.setVisibility(View.GONE);
		}
		if (this.listener != null)
			this.listener.onThumbMoved(view, width, height);
	}

	public void setImage(final GalleryImage image) {
		// Binding the same object again is ignored.
		if (this.image != image) {
			this.image = image;
			if (this.image != null) {
				// When the image belongs to a VideoGallery, the duration follows the alt text, so
				// alt "Goal" with duration "1:30" gives "Goal 1:30".
				if (this.image.getGallery() != null && this.image.getGallery() instanceof VideoGallery) {
					VideoGallery video = (VideoGallery) this.image.getGallery();
					this.titleView.setText(this.image.getAlt() + " " + video.getDurationText());
				} else
					this.titleView.setText(this.image.getAlt());
				this.titleLayout.setVisibility(View.GONE);
				// A null or empty URL skips loadImage altogether. Otherwise the URL is its own
				// cache key, and a false result hides the image area.
				if (this.image.getUrl() == null || this.image.getUrl().length() <= 0
						|| this.thumbView.loadImage(this.image.getUrl(), this.image.getUrl()) == false)
					this.imageLayout.setVisibility(View.GONE);
				else
					this.imageLayout.setVisibility(View.VISIBLE);
			} else {
				// Unbinding leaves layout visibility as it was.
				this.thumbView.loadImage(null, null);
				this.titleView.setText(null);
			}
		}
	}
	
	@Override
	public void recycle() {
		this.setImage(null);
	}
	
	@Override
	public void onClick(View view) {
		// After recycle the image is null, so the callback may receive null.
		if (this.callback != null)
			this.callback.onItemSelected(this.image);
	}
}
