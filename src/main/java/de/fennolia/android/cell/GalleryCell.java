/*
 * Reuses the ArticleCell row to show a Gallery. A video gallery gets its duration as subtitle and
 * the video badge; any other gallery gets its image count and the gallery badge. The first image,
 * if there is one, becomes the thumbnail. The gallery is kept in its own field, apart from the
 * inherited article item.
 */
package de.fennolia.android.cell;

import android.content.Context;
import android.view.View;

import de.fennolia.android.R;
import de.fennolia.android.model.Gallery;
import de.fennolia.android.model.GalleryImage;
import de.fennolia.android.model.VideoGallery;

public class GalleryCell extends ArticleCell {
	private Gallery gallery;

	public GalleryCell(final View container) {
		super(container);
	}
	
	public void setGallery(final Context context, final Gallery gallery) {
		// Reference check as in setItem: binding the same gallery again does nothing.
		if (this.gallery != gallery) {
			this.gallery = gallery;
			if (this.gallery != null) {
				this.titleView.setText(this.gallery.getTitle());
				if (this.gallery instanceof VideoGallery) {
					VideoGallery video = (VideoGallery) this.gallery;
					this.subtitleView.setText(context.getString(R.string.video_description,
							video.getDurationText()));
					this.galleryIcon.setVisibility(View.GONE);
					this.videosIcon.setVisibility(View.VISIBLE);
				} else {
					// With 12 images the subtitle is gallery_description formatted with 12; a null
					// or empty list clears it.
					if (this.gallery.getImages() != null && this.gallery.getImages().size() > 0)
						this.subtitleView.setText(context.getString(R.string.gallery_description,
								this.gallery.getImages().size()));
					else
						this.subtitleView.setText(null);
					this.galleryIcon.setVisibility(View.VISIBLE);
					this.videosIcon.setVisibility(View.GONE);
				}
				if (this.gallery.getImages() != null
						&& this.gallery.getImages().size() > 0) {
					final GalleryImage image = this.gallery.getImages().get(0);
					// The image URL serves as its own cache key here.
					if (this.thumbView.loadImage(image.getUrl(), image.getUrl()) == false)
						this.imageLayout.setVisibility(View.GONE);
					else
						this.imageLayout.setVisibility(View.VISIBLE);
				} else {
					// Without images the area is hidden and the thumbnail is cleared.
					this.imageLayout.setVisibility(View.GONE);
					this.thumbView.loadImage(null, null);
				}
			} else {
				this.titleView.setText(null);
				this.subtitleView.setText(null);
				this.thumbView.loadImage(null, null);
				this.imageLayout.setVisibility(View.GONE);
				this.videosIcon.setVisibility(View.INVISIBLE);
				this.galleryIcon.setVisibility(View.INVISIBLE);
			}
		}
	}
}
