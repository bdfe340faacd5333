/*
 * Handles taps on rows of the article list. Gallery cells open the video player for a
 * VideoGallery, or the image gallery otherwise, and each choice records a click event. Article
 * cells push a new ArticleView for the tapped article. Other rows, such as text, ads and the
 * section header, do nothing.
 */
package de.fennolia.android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obnomex.uilib.clouddialog.NavigationViewContainer;

import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.Gallery;
import de.fennolia.android.model.VideoGallery;

class ItemClickListener implements AdapterView.OnItemClickListener
{
	final ArticleView articleView;
	
	ItemClickListener(ArticleView articleView)
	{
		this.articleView = articleView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int row, long id)
	{
		ArticleListItem item = (ArticleListItem) articleView.adapter.getItemAt(row);
		if (item != null) {
			// Both the cell type and the data type must match; a mismatched pair falls through
			// with no action.
			if (item.type == CellType.GalleryCell && item.data instanceof Gallery) {
				Gallery gallery = (Gallery) item.data;
				// handle video
				if (gallery instanceof VideoGallery) {
					VideoGallery video = (VideoGallery) gallery;
					// start video
					Intent intent = new Intent(articleView.activity, VideoActivity.class);
					intent.putExtra("URL_TO_OPEN", video.getUrl());
					intent.putExtra("AGOF_TAG", articleView.article.getIvwCode());
					articleView.activity.startActivity(intent);
			
					// Tracked with the current article's id, not the gallery's.
					ABApp.getInstance2().getPurchaseStore().trackEvent("click", "video", articleView.article.getId() + "", 0);
				} else {
					// start gallery
					Intent intent = new Intent(articleView.activity, GalleryActivity.class);
					intent.putExtra("GALLERY_OBJECT", gallery);
					// Passes -1 rather than an image position, while a teaser tap in
					// ArticleAdapter.setItem passes the tapped image's index.
					intent.putExtra("IMAGE_INDEX", -1);
					articleView.activity.startActivity(intent);
					ABApp.getInstance2().getPurchaseStore().trackEvent("click", "gallery", articleView.article.getId() + "", 0);
				}
			} else if (item.type == CellType.ArticleCell && item.data instanceof Article) {
				Article article = (Article) item.data;
				// start new article view
				NavigationViewContainer container = articleView.getContainer();
				// Without a container or without access the tap does nothing.
				if (container != null && ABApp.openIfPurchased(article, articleView.activity))
					container.pushViewController(new ArticleView(articleView.activity, article), true);
			}
		}
	}
}
