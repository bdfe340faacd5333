/*
 * Feeds the owner's items list to a ViewPager, building one TeaserHolder per page by item type:
 * Article, GalleryImage of a VideoGallery, or another GalleryImage. The holder itself is the page
 * key: isViewFromObject matches it to its root view, and destroyItem removes that view and unbinds
 * it. The owner is passed as both thumb listener and select listener, so it must implement both.
 */
package de.fennolia.android.cell;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import de.fennolia.android.R;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.GalleryImage;
import de.fennolia.android.model.VideoGallery;

class TeaserPagerAdapter extends PagerAdapter {
	final ScrollTeaserView owner;

	TeaserPagerAdapter(final ScrollTeaserView owner) {
		this.owner = owner;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof TeaserHolder) {
			final TeaserHolder holder = (TeaserHolder) object;
			container.removeView(holder.getView());
			holder.recycle();
		}
	}

	@Override
	public int getCount() {
		// Read live, so the pager must be notified whenever owner.items changes.
		return this.owner.items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Object item = this.owner.items.get(position);
		TeaserHolder holder = null;
		if (item instanceof Article) {
			// Inflated without a parent, then added to the container.
			final View v = this.owner.inflater.inflate(
					R.layout.article_teaser_cell, null);
			final ArticleTeaserHolder articleTeaser = new ArticleTeaserHolder(
					v, this.owner, this.owner);
			articleTeaser.setItem((Article) item);
			container.addView(v);
			holder = articleTeaser;
		} else if (item instanceof GalleryImage) {
			if (((GalleryImage) item).getGallery() instanceof VideoGallery) {
				final View v = this.owner.inflater.inflate(
						R.layout.video_teaser_cell, null);
				final VideoTeaserHolder videoTeaser = new VideoTeaserHolder(
						v, this.owner, this.owner);
				videoTeaser.setImage((GalleryImage) item);
				container.addView(v);
				holder = videoTeaser;
			} else {
				final View v = this.owner.inflater.inflate(
						R.layout.gallery_image_teaser_cell, null);
				final GalleryImageTeaserHolder galleryImageTeaser = new GalleryImageTeaserHolder(
						v, this.owner, this.owner);
				galleryImageTeaser.setItem((GalleryImage) item);
				container.addView(v);
				holder = galleryImageTeaser;
			}
		} else
			throw new RuntimeException("not supported item in scroll teaser");
		return holder;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		if (obj instanceof TeaserHolder) {
			final TeaserHolder holder = (TeaserHolder) obj;
			// Identity comparison with the holder's root view.
			return holder.getView() == view;
		} else
			return false;
	}
}
