/*
 * Binds an Article to one list row: title, subtitle, gallery and video badges, and a thumbnail
 * loaded through ThumbImageView. setItem fills the views. onThumbMoved is called back by the
 * thumbnail view, which the constructor registers this cell with, and it shows or hides the image
 * area once the image size is known. The protected views are reused by GalleryCell and
 * RemovableArticleCell.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.fennolia.android.R;
import de.fennolia.android.gui.ThumbImageView;
import de.fennolia.android.gui.ThumbMoveListener;
import de.fennolia.android.model.Article;

public class ArticleCell implements ThumbMoveListener {
	/**
	 * The bound article; null before the first setItem and after setItem(null).
	 */
	protected Article item;
	
	protected TextView titleView, subtitleView;
	protected ThumbImageView thumbView;
	protected ImageView videosIcon, galleryIcon;
	protected View imageLayout;

	public ArticleCell(final View container) {
		this.item = null;
		this.titleView = (TextView) container.findViewById(R.id.ArticleCell_TitleTextView);
		this.subtitleView = (TextView) container.findViewById(R.id.ArticleCell_SubtitleTextView);
		this.thumbView = (ThumbImageView) container.findViewById(R.id.ArticleCell_Image);
		this.videosIcon = (ImageView) container.findViewById(R.id.ArticleCell_VideosImageView);
		this.galleryIcon = (ImageView) container.findViewById(R.id.ArticleCell_GalleryImageView);
		this.imageLayout = container.findViewById(R.id.ArticleCell_ImageLayout);
		this.thumbView.setImageViewListener(this);
	}
	
	@Override
	public void onThumbMoved(ThumbImageView view, int width, int height) {
		// The image area stays visible only if both sides are positive, so a size of 0x120 hides
		// it.
		if (height > 0 && width > 0)
			this.imageLayout.setVisibility(View.VISIBLE);
		else
			this.imageLayout.setVisibility(View.GONE);
		// Switching to or from GONE changes the space the image area takes, so the parent is laid
		// out again.
		this.imageLayout.getParent().requestLayout();
	}

	public void setItem(final Article item) {
		// Reference comparison: binding the same Article object again does nothing, so texts and
		// image are not reloaded.
		if (this.item != item) {
			this.item = item;
			if (this.item != null) {
				this.titleView.setText(this.item.getTitle());
				// The subtitle falls back to the article text when the headline is null or empty.
				if (this.item.getHeadline() != null
						&& this.item.getHeadline().length() > 0)
					this.subtitleView.setText(this.item.getHeadline());
				else
					this.subtitleView.setText(this.item.getText());
				if (this.item.hasImageGallery())
					this.galleryIcon.setVisibility(View.VISIBLE);
				else
					this.galleryIcon.setVisibility(View.GONE);
				if (this.item.hasVideo())
					this.videosIcon.setVisibility(View.VISIBLE);
				else
					this.videosIcon.setVisibility(View.GONE);
				
				this.imageLayout.setVisibility(View.GONE);
				
				// Prefers the medium image URL and passes the full image URL only when the medium
				// one is null or empty, even if the full one is null too. The cache key is the id
				// joined with the URL, so id 7 with "a.jpg" gives "7a.jpg".
				if (this.item.getMediumImageUrl() != null
						&& this.item.getMediumImageUrl().length() > 0) {
					if (this.thumbView.loadImage(
							this.item.getMediumImageUrl(), this.item.getId()
									+ this.item.getMediumImageUrl()) == false)
						this.imageLayout.setVisibility(View.GONE);
					else
						this.imageLayout.setVisibility(View.VISIBLE);
				} else {
					if (this.thumbView.loadImage(this.item.getImageUrl(), this.item.getId()
							+ this.item.getImageUrl()) == false)
						this.imageLayout.setVisibility(View.GONE);
					else
						this.imageLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A null item clears everything. The badges become INVISIBLE rather than GONE, so
				// they keep their space.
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
