/*
 * Image view that shows a thumbnail fetched through ThumbsManager and receives load callbacks as a
 * ThumbCallback. loadImage starts a request and shows a cached bitmap at once, or a placeholder
 * and the optional progress bar while waiting; onThumbReady and onProgress then place the bitmap
 * or retry, ignoring callbacks for any thumb other than the current request. onMeasure fits the
 * view to the drawable's aspect ratio within maxWidth and maxHeight, and setImageBitmap reports
 * each new bitmap's size to an optional listener.
 */
package de.fennolia.android.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obnomex.util.thumbs.Thumb;
import com.obnomex.util.thumbs.ThumbCallback;
import com.obnomex.util.thumbs.ThumbsManager;

public class ThumbImageView extends ImageView implements ThumbCallback {

	private ProgressBar progressBar;
	/**
	 * Counts retries for the current request; onProgress gives up after five and shows the
	 * placeholder.
	 */
	private int retryCount = 0;
	/**
	 * The pending request; null when nothing is loading, so callbacks then match no thumb.
	 */
	private Thumb request = null;
	private String imageUrl = null;
	private String imageVariant = null;
	/**
	 * -1 means no placeholder resource.
	 */
	private int placeholderRes = -1;

	/**
	 * Bounds for onMeasure; they stay 0 until setMaxWidth or setMaxHeight runs, and then the
	 * non-exact measure paths size that axis to 0.
	 */
	private int maxWidth;
	private int maxHeight;

	private ThumbMoveListener imageViewListener;
	
	public ThumbImageView(Context context) {
		super(context);
	}
	
	public ThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThumbImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void setProgressVisible(boolean visible) {

		// The progress bar is optional, and visibility is only changed when it differs.
		if (progressBar != null) {

			if (visible && progressBar.getVisibility() != View.VISIBLE)
				progressBar.setVisibility(View.VISIBLE);

			else if (!visible && progressBar.getVisibility() != View.GONE)
					progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onProgress(Thumb thumb, int bytesLoaded) {

		if (thumb.equals(this.request)) {
			
			if (this.retryCount < 5) {
				
				if (this.imageUrl != null) {
					
					// Re-requests the same URL and variant; the new Thumb is what later callbacks
					// must match, and a bitmap already present is shown with the counter reset.
					this.request = ThumbsManager.getInstance().getThumb2(this.imageUrl, this.imageVariant, this);

					if (this.request.getBitmap() != null) {

						setImageBitmap(this.request.getBitmap());
						setProgressVisible(false);
						setVisibility(View.VISIBLE);
						this.retryCount = 0;
						invalidate();
					}
				}
			}
			else {
				
				// Retries used up: stop the spinner and show the placeholder if one was given.
				setProgressVisible(false);

				if (placeholderRes != -1)
					setImageResource(placeholderRes);

				invalidate();
			}
			
			// Runs after either branch, so right after a successful retry the counter reads 1.
			++this.retryCount;
		}
	}

	@Override
	public boolean onThumbReady(Thumb thumb) {
		
		boolean accepted = false;
		
		if (thumb.equals(this.request)) {

			Bitmap newBitmap = this.request.getBitmap();
			
			if (newBitmap != null) {
				
				setImageBitmap(newBitmap);
				setVisibility(View.VISIBLE);
				this.retryCount = 0;
				setProgressVisible(false);
			}
			else {

				if (placeholderRes != -1)
					setImageResource(placeholderRes);

				// A ready thumb without a bitmap goes down the retry path, with -100 as the byte
				// count.
				onProgress(this.request, -100);
			}

			invalidate();
			// True only for the thumb this view is waiting on.
			accepted = true;
		}

		return accepted;
	}
	
	public boolean loadImage(String url, String variant) {
		return this.loadImage(url, variant, -1);
	}
	
	public boolean loadImage(String url, String variant, int placeholderResourceId) {

		// Same non-null URL as before: nothing reloads, even if variant or placeholder differ, and
		// it returns true. Both null: nothing changes and it returns false.
		if (this.imageUrl != null && url != null) {
			
			if (this.imageUrl.equals(url))
				return true;
		}
		else {
			
			if (this.imageUrl == null && url == null)
				return false;
		}

		this.imageUrl = url;
		this.imageVariant = variant;
		this.retryCount = 0;
		this.placeholderRes = placeholderResourceId;
		
		if (this.request != null) {
			
			// Cancels the previous request before starting a new one, so its callbacks no longer
			// match.
			this.request.cancelLoad();
			this.request = null;
		}
		
		boolean result = false;
		
		if (this.imageUrl != null) {

			this.request = ThumbsManager.getInstance().getThumb2(this.imageUrl, variant, this);
			
			Bitmap newBitmap = this.request.getBitmap();
			if (newBitmap != null) {
				
				setImageBitmap(newBitmap);
				// Cached bitmap shown at once; clearing request makes later callbacks for it
				// ignored, and only this case returns true.
				this.request = null;
				setProgressVisible(false);
				setVisibility(View.VISIBLE);
				result = true;
			}
			else {
								
				if (this.placeholderRes != -1)
					setImageResource(this.placeholderRes);

				setProgressVisible(true);
			}
		}
		else {
			
			// A null URL hides the spinner and shows the placeholder if any, otherwise keeping the
			// old image.
			setProgressVisible(false);

			if (placeholderRes != -1) {
				setImageResource(placeholderRes);
				setProgressVisible(false);
			}
		}

		invalidate();
	
		return result;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Drawable d = getDrawable();

		if (d != null) {

			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);

			// When both dimensions are EXACTLY the superclass measures normally; otherwise the
			// size is fitted to the drawable.
			if ((widthMode != MeasureSpec.EXACTLY) || (heightMode != MeasureSpec.EXACTLY)) {

				int widthSize;
				if (widthMode == MeasureSpec.AT_MOST)
					widthSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), this.maxWidth);
				else
					widthSize = this.maxWidth;

				int heightSize;
				if (heightMode == MeasureSpec.AT_MOST)
					heightSize = Math.min(MeasureSpec.getSize(heightMeasureSpec), this.maxHeight);
				else
					heightSize = this.maxHeight;

				int dWidth = d.getIntrinsicWidth();
				int dHeight = d.getIntrinsicHeight();

				if (dWidth != -1 && dHeight != -1) {

					// Despite its name this is width divided by height. Example: a 200x100
					// drawable at density 2 gives 400x200; width AT_MOST 300 and unspecified
					// height with maxHeight 500 give 300x200; ratio 2 exceeds 300/200 = 1.5, so
					// height becomes 150, measured as exactly 300 wide and at most 150 high.
					float heightToWidth = (float)dWidth / (float)dHeight;
					
					DisplayMetrics metrics = this.getResources().getDisplayMetrics();
					
					dWidth = (int)(dWidth * metrics.density);
					dHeight = (int)(dHeight * metrics.density);

					dWidth = Math.min(dWidth, widthSize);
					dHeight = Math.min(dHeight, heightSize);

					boolean matchHeight = false;
					if (heightMode == MeasureSpec.EXACTLY) {
						matchHeight = true;
						dHeight = MeasureSpec.getSize(heightMeasureSpec);
					}

					if (widthMode == MeasureSpec.EXACTLY) {
						dWidth = MeasureSpec.getSize(widthMeasureSpec);
					}

					float viewAspect = (float)dWidth / dHeight;

					if (heightToWidth > viewAspect)
						dHeight = (int)(dWidth / heightToWidth);
					else
						dWidth = (int)(dHeight * heightToWidth);

					int heightMeasure = (matchHeight ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);

					super.onMeasure(MeasureSpec.makeMeasureSpec(dWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dHeight, heightMeasure));
				}
				else {
					// Drawables with no intrinsic size (-1) take the bounded size unchanged.
					setMeasuredDimension(widthSize, heightSize);
				}
			}
			else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

    @Override
    public void setImageBitmap(Bitmap bm) {
    	
    	// The listener reads the bitmap's size, so bm must not be null while a listener is set;
    	// the lock pairs with the synchronized setter.
    	synchronized(ThumbImageView.this) {

    		if (imageViewListener != null)
    			imageViewListener.onThumbMoved(this, bm.getWidth(), bm.getHeight());
    	}
    	
        super.setImageBitmap(bm);
    }
    
    public synchronized void setImageViewListener(ThumbMoveListener listener) {
    	this.imageViewListener = listener;
    }

	@Override
	public void setMaxHeight(int maxHeight) {
		
		super.setMaxHeight(maxHeight);
		this.maxHeight = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		
		super.setMaxWidth(maxWidth);
		this.maxWidth = maxWidth;
	}

	public void setProgressBar(ProgressBar progress) {
		this.progressBar = progress;
	}
}
