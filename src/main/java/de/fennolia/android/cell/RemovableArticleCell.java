/*
 * ArticleCell with a remove button that reports the bound article to an ArticleClickListener.
 * setRemovable swaps that button with the arrow image, so exactly one of them is visible.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.ImageButton;

import de.fennolia.android.R;

public class RemovableArticleCell extends ArticleCell implements View.OnClickListener {
	private ArticleClickListener listener;
	private ImageButton removeButton;
	private View arrowImage;
	
	public RemovableArticleCell(final View container, final ArticleClickListener listener) {
		super(container);
		this.listener = listener;
		this.removeButton = (ImageButton) container.findViewById(R.id.ArticleCell_RemoveButton);
		this.removeButton.setOnClickListener(this);
		this.arrowImage = container.findViewById(R.id.ArticleCell_ArrowImage);
	}
	
	public void setRemovable(final boolean value) {
		if (value) {
			this.removeButton.setVisibility(View.VISIBLE);
			this.arrowImage.setVisibility(View.GONE);
		} else {
			this.removeButton.setVisibility(View.GONE);
			this.arrowImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener is optional and receives the inherited item, which is null when nothing is
		// bound.
		if (this.listener != null)
			this.listener.onArticleClick(this.item);
	}
}
