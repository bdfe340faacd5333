/*
 * Full-screen image gallery that shows the Gallery parcel from the intent in a paging view,
 * starting at IMAGE_INDEX when one is given. A tap toggles the controls: the close button and each
 * page view whose tag is a GalleryItemView. Showing the controls stamps lastInteractionTime and
 * starts an auto-hide timer thread. Page scrolling refreshes that timestamp only while
 * autoHideEnabled is set. A missing or empty gallery shows only the error button, which closes the
 * gallery like the close button.
 */
package de.fennolia.android;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import de.fennolia.android.gui.PagerTapCallback;
import de.fennolia.android.gui.TouchViewPager;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.Gallery;

public class GalleryActivity extends BaseActivity
		implements ViewPager.OnPageChangeListener, PagerTapCallback {
	private TouchViewPager viewPager;
	private ImageButton closeButton;
	private Button errorButton;

	private GalleryPagerAdapter pagerAdapter;
	private Gallery gallery;

	boolean controlsVisible;
	/**
	 * -1 until controls are first shown; the timestamp is read by GalleryAutoCloseTimer.
	 */
	long lastInteractionTime = -1;
	private static boolean autoHideEnabled = false;

	private View.OnClickListener clickListener = new GalleryCloseListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load data
		gallery = getIntent().getParcelableExtra("GALLERY_OBJECT");
		// The default -1 means no index was passed, and the pager stays on the first image.
		int selectedIndex = getIntent().getIntExtra("IMAGE_INDEX", -1);

		setContentView(R.layout.gallery_activity);
		closeButton = (ImageButton) findViewById(R.id.Gallery_CloseButton);
		closeButton.setOnClickListener(clickListener);

		errorButton = (Button) findViewById(R.id.Gallery_ErrorButton);
		errorButton.setOnClickListener(clickListener);

		viewPager = (TouchViewPager) findViewById(R.id.Gallery_ViewPager);
		// Keeps one page on each side alive, so the loop in setControlsVisible reaches at most
		// three children.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setListener(this);
		viewPager.setOnPageChangeListener(this);

		if (gallery != null && gallery.getImages() != null && gallery.getImages().size() != 0) {
			errorButton.setVisibility(View.INVISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			pagerAdapter = new GalleryPagerAdapter(this, this, gallery);
			viewPager.setAdapter(pagerAdapter);

			if (selectedIndex != -1)
				viewPager.setCurrentItem(selectedIndex, false);

			setControlsVisible(true);
		} else{
			errorButton.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.INVISIBLE);
		}
	}

	void setControlsVisible(boolean visible) {
		this.controlsVisible = visible;

		if (controlsVisible){
			closeButton.setVisibility(View.VISIBLE);
		}else{
			closeButton.setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View child = viewPager.getChildAt(i);
			Object object = child.getTag();
			// Only children tagged with a GalleryItemView are updated; other children are skipped.
			if (object instanceof GalleryItemView) {
				((GalleryItemView) object).setControlsVisible(controlsVisible, true);
			}
		}

		if (visible) {
			lastInteractionTime = System.currentTimeMillis();
			scheduleAutoHide();
		}
	}

	// Helper function to handle autoclose timers
	private void scheduleAutoHide() {
		if (controlsVisible) {
			lastInteractionTime = System.currentTimeMillis();
			// Each call starts a new thread; the timestamp set just before it is what that thread
			// measures from.
			new Thread(new GalleryAutoCloseTimer(this)).start();
		}
	}

	@Override
	public void onTapConfirmed() {
		setControlsVisible(!controlsVisible);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (autoHideEnabled) {
			// An idle pager restarts the auto-hide timer; while the user drags or the pager
			// settles, only the timestamp is pushed forward.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scheduleAutoHide();
			} else {
				lastInteractionTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gallery != null && gallery.getArticle() != null)
			AgofTracker.trackPage(AgofEventType.ViewAppeared, "Gallery-" + gallery.getArticle().getId(), false);
	}
}
