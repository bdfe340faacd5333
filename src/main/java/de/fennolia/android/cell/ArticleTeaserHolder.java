/*
 * Shows one Article as a page of the scrolling teaser, reusable through setItem and recycle. The
 * title strip and image area stay hidden until the thumbnail view reports a positive size to
 * onThumbMoved. onThumbMoved also forwards every size to the outer listener. A button click
 * reports the bound article to the ItemSelectListener.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.fennolia.android.R;
import de.fennolia.android.gui.ThumbImageView;
import de.fennolia.android.gui.ThumbMoveListener;
import de.fennolia.android.model.Article;

public class ArticleTeaserHolder extends TeaserHolder implements View.OnClickListener, ThumbMoveListener {
	private Article item;
	private View root, imageLayout, titleLayout;
	private ThumbImageView thumbView;
	private ProgressBar progress;
	private TextView titleView, subtitleView;
	private Button button;

	public ArticleTeaserHolder(final View root, final ThumbMoveListener listener, final ItemSelectListener callback) {
		super(listener, callback);
		this.root = root;
		this.item = null;
		this.thumbView = (ThumbImageView) root.findViewById(R.id.ArticleTeaserCell_Image);
		this.progress = (ProgressBar) root.findViewById(R.id.ArticleTeaserCell_Porgress);
		this.titleView = (TextView) root.findViewById(R.id.ArticleTeaserCell_TitleTextView);
		this.subtitleView = (TextView) root.findViewById(R.id.ArticleTeaserCell_SubtitleTextView);
		this.imageLayout = root.findViewById(R.id.ArticleTeaserCell_ImageLayout);
		this.titleLayout = root.findViewById(R.id.ArticleTeaserCell_TitleLayout);
		this.button = (Button) root.findViewById(R.id.ArticleTeaserCell_Button);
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
		// Title and image are shown together only for a positive size; any zero or negative side
		// hides both.
		if (height > 0 && width > 0) {
			this.imageLayout.setVisibility(View.VISIBLE);
			this.titleLayout.setVisibility(View.VISIBLE);
		} else {
			this.imageLayout.setVisibility(View.GONE);
			this.titleLayout.setVisibility(View.GONE);
		}
		// The outer listener is optional. When it is set, it sees each size change after the local
		// views are updated.
		if (this.listener != null)
			this.listener.onThumbMoved(view, width, height);
	}

	public void setItem(final Article item) {
		// Binding the same object again is ignored, so a page is not reloaded.
		if (this.item != item) {
			this.item = item;
			if (this.item != null) {
				this.titleView.setText(this.item.getTitle());
				if (this.item.getHeadline() != null
						&& this.item.getHeadline().length() > 0)
					this.subtitleView.setText(this.item.getHeadline());
				else
					this.subtitleView.setText(this.item.getText());
				// Hidden until onThumbMoved sees a loaded image.
				this.titleLayout.setVisibility(View.GONE);
				
				// Unlike ArticleCell, the full image URL wins here. The medium URL is used only
				// when the full one is null or empty, and the cache key is the id plus the chosen
				// URL.
				if (this.item.getImageUrl() == null || this.item.getImageUrl().length() <= 0) {
					if (this.thumbView.loadImage(this.item.getMediumImageUrl(),
							this.item.getId() + this.item.getMediumImageUrl()) == false)
						this.imageLayout.setVisibility(View.GONE);
					else
						this.imageLayout.setVisibility(View.VISIBLE);
				} else {
					if (this.thumbView.loadImage(this.item.getImageUrl(),
							this.item.getId() + this.item.getImageUrl()) == false)
						this.imageLayout.setVisibility(View.GONE);
					else
						this.imageLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// Clearing leaves layout visibility alone; the next setItem or onThumbMoved sets
				// it.
				this.thumbView.loadImage(null, null);
				this.titleView.setText(null);
				this.subtitleView.setText(null);
			}
		}
	}

	@Override
	public void recycle() {
		// Unbinding clears the texts and calls loadImage(null, null) before the pager drops the
		// page.
		this.setItem(null);
	}
	
	@Override
	public void onClick(View view) {
		// After recycle the item is null, so the callback may receive null.
		if (this.callback != null)
			this.callback.onItemSelected(this.item);
	}
}
