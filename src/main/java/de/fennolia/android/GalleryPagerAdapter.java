/*
 * Pager adapter with one page per image of a single Gallery. instantiateItem inflates a page,
 * wraps it in a GalleryItemView and returns that holder as the page key. isViewFromObject and
 * destroyItem therefore receive holders and reach the view through getView. The holder of the
 * current page is recorded for callers of getPrimaryItem.
 */
package de.fennolia.android;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fennolia.android.model.Gallery;
import de.fennolia.android.model.GalleryImage;

public class GalleryPagerAdapter extends PagerAdapter {

	final GalleryActivity activity;
	private Gallery gallery;
	private LayoutInflater inflater;
	/**
	 * Null until the pager first calls setPrimaryItem.
	 */
	private Object primaryItem;

	public Object getPrimaryItem() {
		return primaryItem;
	}

	public GalleryPagerAdapter(final GalleryActivity activity, Context context, Gallery gallery) {
		super();
		this.activity = activity;
		this.gallery = gallery;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		GalleryItemView view = (GalleryItemView) object;
		// Undoes instantiateItem and the holder's constructor: the view is detached, its tag
		// cleared and its image released.
		container.removeView(view.getView());
		view.getView().setTag(null);
		view.releaseImage();
	}

	@Override
	public int getCount() {
		return gallery.getImages().size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GalleryImage image = gallery.getImages().get(position);
		// Inflated without a parent; addView below attaches it to the pager.
		View view = inflater.inflate(R.layout.gallery_image_item, null);
		GalleryItemView holder = new GalleryItemView(activity, view, image);
		container.addView(view);
		return holder;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		GalleryItemView generic = (GalleryItemView) object;
		return (generic.getView() == view);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		primaryItem = object;
	}

}
