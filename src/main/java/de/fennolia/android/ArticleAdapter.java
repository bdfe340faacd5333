package de.fennolia.android;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fennolia.android.cell.ArticleCell;
import de.fennolia.android.cell.ArticleTextHolder;
import de.fennolia.android.cell.GalleryCell;
import de.fennolia.android.cell.NewsChannelHeaderHolder;
import de.fennolia.android.cell.ScrollControl;
import de.fennolia.android.cell.ScrollTeaserView;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.Gallery;
import de.fennolia.android.model.GalleryImage;
import de.fennolia.android.model.VideoGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Builds the row list for an article and also serves as ScrollControl for the scroll teaser.
 */
class ArticleAdapter extends CellAdapter implements ScrollControl
{
	final ArticleView articleView;
	private int scrollPosition = 0;
    // tagHolders is a weak hash map of all loaded scrollers
    private WeakHashMap<ScrollTeaserView, Void> tagHolders = new WeakHashMap<ScrollTeaserView, Void>();
    private boolean scrollTeaserHasControl = false;
	
	public ArticleAdapter(ArticleView articleView)
	{
		super();
		this.articleView = articleView;
	}
	
	/**
	 * Row order: teaser, then text and gallery cells in content order, then the ads already
	 * loaded, then related articles.
	 */
	public synchronized void rebuildViewTypes()
	{
		items.clear();
		
		Gallery gallery = null;

		Article article = articleView.article;
		// Falls back to a gallery built from the large image when the article has no galleries;
		// getLargeImageUrl must not return null here.
		if (article.getGalleries() != null && article.getGalleries().size() > 0)
			gallery = article.getGalleries().get(0);
		else if (article.getLargeImageUrl().length() > 0) {
			gallery = new Gallery(article.getLargeImageUrl(), article.getTitle(), article);
		}
		if (gallery != null)
			items.add(new ArticleListItem(articleView, CellType.ScrollTeaser, gallery));
		for (Object object : article.toHtml()) {
			if (object instanceof String)
				items.add(new ArticleListItem(articleView, CellType.ArticleTextCell, object));
			else if (object instanceof Gallery)
				items.add(new ArticleListItem(articleView, CellType.GalleryCell, object));
		}
		
		// add ads
		if (articleView.bannerAd.isAdLoaded())
			addAd(CellType.BannerAd, articleView.bannerAd.getContainer());
		if (articleView.footerAd.isAdLoaded())
			addAd(CellType.FooterAd, articleView.footerAd.getContainer());
		
		// add related articles
		if (!addRelatedArticles())
			notifyDataSetChanged();
	}
	
	/**
	 * Stores the currently selected page of the scroll teaser.
	 *
	 * @param position the selected page
	 */
	public void selectPage(int position)
	{
		scrollPosition = position;
	}
	
	/**
	 * Raises the height of the scroll teaser item to the given value. If the teaser has a page control,
	 * its height is added.
	 *
	 * @param position the new height
	 * @param hasControl whether the scroll teaser shows a page control
	 */
	public void setPage(int position, boolean hasControl)
	{
		for (int index = 0; index < items.size(); index++) {
			CellItem item = items.get(index);
			if (item.type == CellType.ScrollTeaser) {
				// The offset only ever grows; a smaller value is ignored. The stored value
				// includes any control height.
				if (position > item.height) {
					item.height = position;
					scrollTeaserHasControl = hasControl;
					if (scrollTeaserHasControl)
						item.height += articleView.activity.getResources().getDimension(R.dimen.page_control_height);
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Displays an ad.
	 *
	 * @param type either CellType.BannerAd or CellType.FooterAd
	 * @param view the ad view
	 */
	public void addAd(CellType type, View view)
	{
		// create object
		ArticleListItem item = new ArticleListItem(articleView, type, view);
		// Set right away so getView returns the ad view itself and never inflates a layout for it.
		item.cachedView = view;
		// look for a position to insert it
		int position = -1;
		// A banner goes before the first text cell, and a footer goes before the related articles
		// header.
		if (type == CellType.BannerAd) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).type == CellType.ArticleTextCell) {
					position = i;
					break;
				}
			}
		} else if (type == CellType.FooterAd) {
			// With no header, size() makes the check below fail and the footer is appended.
			position = items.size();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).type == CellType.NewsChannelHeader) {
					position = i;
					break;
				}
			}
		}
		// Example: [teaser, text, text, gallery, header, article] puts a banner at 1 and a footer
		// at 4. A banner with no text cell gets -1 and is appended.
		if (items.size() > position && position > -1)
			items.add(position, item);
		else
			items.add(item);
		// notify
		notifyDataSetChanged();
	}
	
	/**
	 * Called when an item in the <code>ScrollTeaser</code> is clicked.
	 *
	 * @param data the object contained by the <code>ScrollTeaserObject</code>
	 */
	public void setItem(Object data)
	{
		if (data instanceof GalleryImage) {
			GalleryImage image = (GalleryImage)data;
			Gallery gallery = image.getGallery();
			// handle video
			if (gallery instanceof VideoGallery) {
				VideoGallery video = (VideoGallery)gallery;
				// start video
				Intent intent = new Intent(articleView.activity, VideoActivity.class);
				intent.putExtra("URL_TO_OPEN", video.getUrl());
				intent.putExtra("AGOF_TAG", articleView.article.getIvwCode());
				articleView.activity.startActivity(intent);
		
				ABApp.getInstance2().getPurchaseStore().trackEvent("click", "video", articleView.article.getId() + "", 0);
			} else {
				// start gallery
				Intent intent = new Intent(articleView.activity, GalleryActivity.class);
				intent.putExtra("GALLERY_OBJECT", gallery);
				// The image index lets the gallery open on the tapped image.
				intent.putExtra("IMAGE_INDEX", gallery.getImages().indexOf(image));
				articleView.activity.startActivity(intent);
		
				ABApp.getInstance2().getPurchaseStore().trackEvent("click", "gallery", articleView.article.getId() + "", 0);
			}
		}
	}

	/**
	 * Returns true if all items in the data set are enabled. The result of this method must not
	 * change over time.
	 *
	 * @return True if all items are enabled, false otherwise.
	 */
	public boolean areAllItemsEnabled()
	{
		// Has to be false because isEnabled turns off the header rows.
		return false;
	}

	/**
	 * Returns true if the item at the specified position is not a separator.
	 *
	 * @param position index of the item whose selectable state is being queried
	 * @return True if the item is not a separator
	 */
	public boolean isEnabled(int position)
	{	
		ArticleListItem item = (ArticleListItem)items.get(position);
		// Section headers cannot be clicked; all other rows can.
		return item.type != CellType.NewsChannelHeader;
	}
	
	/**
    * Starts the autoscroll of all known scroll teaser views.
    */
   public synchronized void pauseAds()
   {
   	// activate the ticker of the current ScrollTeaserViews
       synchronized(tagHolders) {
			for (ScrollTeaserView tag : tagHolders.keySet()) {
				if (tag != null)
					tag.startAutoScroll();
			}
		}
   }

   /**
    * Stops the autoscroll of all known scroll teaser views.
    */
   public synchronized void resumeAds()
   {
   	// deactivate the ticker of the current ScrollTeaserViews
       synchronized(tagHolders)
       {
			for (ScrollTeaserView tag: tagHolders.keySet())
			{
				if (tag != null)
					tag.stopAutoScroll();
			}
		}
   }
   
	/**
	 * Replaces the header and related article rows, then appends the current list at the end.
	 * Returns whether the rows changed, and notifies only then.
	 */
	public boolean addRelatedArticles()
	{
		boolean updated = false;
		// remove all elements with type CellType.ArticleCell
		for (int i = 0; i < items.size(); i++) {
			ArticleListItem item = (ArticleListItem)items.get(i);
			if (item.type == CellType.ArticleCell || item.type == CellType.NewsChannelHeader) {
				items.remove(item);
				// Steps back so the row moved into this index is checked too.
				i--;
				updated = true;
			}
		}
		// now append items to the list
		Article article = articleView.article;
		if (article.getRelatedArticles() != null && article.getRelatedArticles().size() > 0) {
			items.add(new ArticleListItem(articleView, CellType.NewsChannelHeader, articleView.getContext().getString(R.string.related_articles)));
			for (Article related : article.getRelatedArticles())
				items.add(new ArticleListItem(articleView, CellType.ArticleCell, related));
			updated = true;
		}
		// fire updated event
		if (updated)
			notifyDataSetChanged();
		return updated;
	}
	
	/**
	 * Drops every cached row view; getView then rebuilds each row the next time it is asked.
	 */
	public void clearItemViews()
	{
		for (int i = 0; i < items.size(); i++)
			((ArticleListItem)items.get(i)).cachedView = null;
	}

	@Override
	public int getHeight()
	{
		// Gives 0 when there is no teaser row; the control height that setPage added is taken off.
		int result = 0;
		for (int i = 0; i < items.size(); i++) {
			CellItem item = items.get(i);
			if (item.type == CellType.ScrollTeaser) {
				if (scrollTeaserHasControl)
					result = (int)(item.height - articleView.activity.getResources().getDimension(R.dimen.page_control_height));
				else
					result = (int)(item.height);
				break;
			}
		}
		return result;
	}

	@Override
	public int getWidth()
	{
		// Returns the teaser page stored by selectPage.
		return scrollPosition;
	}

	/**
	 * Returns the view represented by this adapter. The implementation returns a feasible view
	 * for the {@link ArticleListItem} at the specified position.<br>
	 * For {@link ArticleCell} and {@link GalleryCell} instances a view tag is used.
	 * 
	 * @param position specifies the {@link ArticleListItem}
	 * @param convertView will be inspected for a view tag first
	 * @param parent the parent {@link ViewGroup} which is transmitted
	 * @return the properly initialized view for the specified {@link ArticleListItem}
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ArticleListItem item = (ArticleListItem)getItemAt(position);
		// A cached row view is returned as is, so its content and listeners stay bound to this
		// item.
		if (item.cachedView != null)
			return item.cachedView;
		else {
			// A recycled view now belongs to this item, so no other item may keep it cached.
			if (convertView != null)
				for (int i = 0; i < items.size(); i++)
					if (((ArticleListItem)items.get(i)).cachedView == convertView)
						((ArticleListItem)items.get(i)).cachedView = null;
			LayoutInflater inflater = LayoutInflater.from(articleView.activity);
			CellType type = item.type;
			// footer ad
			if (type == CellType.FooterAd && item.data instanceof View)
				return (View)item.data;
			// banner ad
			else if (type == CellType.BannerAd && item.data instanceof View) 
				return (View)item.data;
			// scroll teaser
			else if (type == CellType.ScrollTeaser) {
				ScrollTeaserView tag = null;
				// A recycled view is reused only when its tag is a teaser view; otherwise a new
				// one is inflated.
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ScrollTeaserView)
					tag = (ScrollTeaserView)convertView.getTag();
				else {
					// inflate ScrollTeaser layout and create tag
					convertView = inflater.inflate(R.layout.scroll_teaser, parent, false);
					tag = new ScrollTeaserView(articleView.activity, convertView, this);
					convertView.setTag(tag);
				}
				// init tag
				if (item.data instanceof Gallery) {
					Gallery gallery = (Gallery)item.data;
					List<Object> objects = new ArrayList<Object>();
					for (GalleryImage image : gallery.getImages())
						objects.add(image);
					tag.setItems(objects);
				} else
					tag.setItems(null);
				// store created or loaded ScrollTeaserView object in WeakHashMap
				synchronized (this) {
					// Remembered so that pauseAds and resumeAds can reach every teaser built so
					// far.
					tagHolders.put(tag, null);
				}
			}
			// text cell
			else if (type == CellType.ArticleTextCell) {
				// Text rows are always inflated fresh; convertView is not reused.
				convertView = inflater.inflate(R.layout.article_text, parent, false);
				// create and keep tag
				ArticleTextHolder holder = new ArticleTextHolder(convertView);
				convertView.setTag(holder);
				// fill view
				if (item.data instanceof String)
					holder.loadHtml((String)item.data, articleView.activity);
				else
					holder.loadHtml(null, articleView.activity);
			}
			// gallery cell
			else if (type == CellType.GalleryCell) {
				GalleryCell tag = null;
				// Gallery and article rows inflate the same layout, so a recycled view is reused
				// only when its tag is of the matching kind and not the other.
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof GalleryCell && !(convertView.getTag() instanceof ArticleCell))
					tag = (GalleryCell)convertView.getTag();
				else {
					// inflate cell layout and create tag
					convertView = inflater.inflate(R.layout.article_cell, parent, false);
					tag = new GalleryCell(convertView);
					convertView.setTag(tag);
				}
				if (item.data instanceof Gallery) {
					Gallery gallery = (Gallery) item.data;
					tag.setGallery(articleView.getContext(), gallery);
				} else
					tag.setGallery(articleView.getContext(), null);
			}
			// article cell
			else if (type == CellType.ArticleCell) {
				ArticleCell tag = null;
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ArticleCell && !(convertView.getTag() instanceof GalleryCell))
					tag = (ArticleCell)convertView.getTag();
				else {
					// inflate cell layout and create tag
					convertView = inflater.inflate(R.layout.article_cell, parent, false);
					tag = new ArticleCell(convertView);
					convertView.setTag(tag);
				}
				if (item.data instanceof Article) {
					Article article = (Article) item.data;
					tag.setItem(article);
				} else
					tag.setItem(null);
			}
			// NewsChannel header
			else if (type == CellType.NewsChannelHeader) {
				NewsChannelHeaderHolder tag = null;
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof NewsChannelHeaderHolder)
					tag = (NewsChannelHeaderHolder)convertView.getTag();
				else {
					// create divider view
					convertView = inflater.inflate(R.layout.news_channel_section_header, parent, false);
					tag = new NewsChannelHeaderHolder(convertView);
					convertView.setTag(tag);
				}
				if (item.data instanceof String)
					tag.setTitle((String)item.data, false);
				else
					tag.setTitle(null, false);
			}
			// Cached so the next call returns this view until clearItemViews runs.
			item.cachedView = convertView;
			return convertView;
		}
	}
}
