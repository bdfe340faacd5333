/*
 * Thumbnail image view drawn through a matrix so it can be zoomed and panned. On each new non-zero
 * size onMeasure resets zoom to 1 and fits the drawable centered in the view, recording its fitted
 * size in scaledWidth and scaledHeight. setup creates scale, double-tap and touch listeners with a
 * reference to this view, and they share its package-visible state such as the matrix and
 * currentZoom. fixTrans and centerTrans read the matrix translation and post a correction so the
 * content stays within, or centered in, the view.
 */
package de.fennolia.android.gui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

public class TouchImageView extends ThumbImageView {

	Context context;
	int viewWidth, viewHeight;
	/**
	 * Last size fitted by onMeasure, used to skip refitting when the size is unchanged.
	 */
	int lastHeight, lastWidth;
	/**
	 * Drawable size at zoom 1 after fitting; multiplied by currentZoom to get the content size.
	 */
	protected float scaledWidth;
	protected float scaledHeight;
	float currentZoom;
	float minZoom;
	PointF startTouch = new PointF();
	PointF lastTouch = new PointF();
	float maxZoom;
	int touchMode = 0;
	
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	Matrix matrix;
	/**
	 * Scratch buffer for Matrix.getValues, reused on each call.
	 */
	float[] matrixValues;

	public TouchImageView(Context context) {
		super(context);
		setup(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context ctx) {
		
		super.setClickable(true);
		this.context = ctx;

		// Zoom starts at 1 with a range of 1 to 2; setMaxZoom changes the upper bound.
		this.currentZoom = 1;
		this.minZoom = 1;
		this.maxZoom = 2;
		this.scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener(this));
		this.gestureDetector = new GestureDetector(ctx, new DoubleTapListener(this));
		
		this.matrix = new Matrix();
		this.matrixValues = new float[9];
		
		setImageMatrix(this.matrix);
		// The MATRIX scale type makes the view draw with the matrix set here instead of fitting
		// the image itself.
		setScaleType(ScaleType.MATRIX);
		
		setOnTouchListener(new TouchImageTouchListener(this));
	}

	// Translation that centers the content if it fits, otherwise moves it back to 0
	float getCenterTrans(float trans, float viewSize, float contentSize) {

		// Returns the delta to add, not the new position. Example: view 100, content 80, trans 3
		// gives -3 + 10 = 7, moving the content to 10.
		if (contentSize <= viewSize)
			return -trans + (viewSize - contentSize) / 2.0f;

		return -trans;
	}

	void centerTrans() {

		matrix.getValues(matrixValues);

		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		float centerTransX = getCenterTrans(transX, viewWidth, scaledWidth * currentZoom);
		float centerTransY = getCenterTrans(transY, viewHeight, scaledHeight * currentZoom);

		if (centerTransX != 0 || centerTransY != 0)
			matrix.postTranslate(centerTransX, centerTransY);
	}

	/**
	 * Returns the delta that clamps trans into its allowed range, or 0 if already inside. Example:
	 * view 100, content 150 allows -50 to 0; trans -60 gives 10, trans 5 gives -5.
	 */
	float getFixTrans(float trans, float viewSize, float contentSize) {
		
		float minTrans, maxTrans;

		if (contentSize <= viewSize) {
			
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		}
		else {
			
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if (trans < minTrans)
			return -trans + minTrans;
		
		if (trans > maxTrans)
			return -trans + maxTrans;
		
		return 0;
	}

	void fixTrans() {
		
		matrix.getValues(matrixValues);
		
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		
		float fixTransX = getFixTrans(transX, viewWidth, scaledWidth * currentZoom);
		float fixTransY = getFixTrans(transY, viewHeight, scaledHeight * currentZoom);
		
		if (fixTransX != 0 || fixTransY != 0)
			matrix.postTranslate(fixTransX, fixTransY);
	}

	/**
	 * True when the content is narrower than the view or its horizontal translation sits at or
	 * past an edge limit; only the x axis is checked.
	 */
	public boolean isZoomed() {

		matrix.getValues(this.matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];

		if (viewWidth > scaledWidth * currentZoom ||
				isInBounds(transX, viewWidth, scaledWidth * currentZoom))
			return true;
		
		return false;
	}
	
	boolean isInBounds(float trans, float viewSize, float contentSize) {

        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
        	
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        }
        else {
        	
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        // Both bounds are inclusive, so content exactly at an edge counts.
        if (trans <= minTrans || trans >= maxTrans)
        	return true;
        
        return false;
    }

	// No dragging along an axis where the content fits into the view
	float getFixDragTrans(float delta, float viewSize, float contentSize) {

		if (contentSize <= viewSize)
			return 0;

		return delta;
	}
	    
	public float getCurrentScale() {
		return this.currentZoom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Refit only when the size changed and neither side is 0, so re-measuring at the same size
		// keeps the current zoom and pan.
		if ((this.lastWidth == this.viewWidth && this.lastHeight == this.viewHeight) || 
				this.viewWidth == 0 || 
				this.viewHeight == 0)
			return;

		this.lastHeight = this.viewHeight;
		this.lastWidth = this.viewWidth;
		this.matrix.reset();
		this.currentZoom = 1;

		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() != 0 &&
				drawable.getIntrinsicHeight() != 0) {
			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();
			// Fit-center scale. Example: view 400x300, drawable 200x200 gives min(2, 1.5) = 1.5,
			// content 300x300, offsets 50 and 0, so scaledWidth and scaledHeight are both 300.
			float scale = Math.min((float)this.viewWidth / (float)drawableWidth,
					(float)this.viewHeight / (float)drawableHeight);
			
			this.matrix.setScale(scale, scale);

			float height = (float)this.viewHeight - scale * (float)drawableHeight;
			float width = (float)this.viewWidth - scale * (float)drawableWidth;
			float tranlateHeight = height / 2.0f;
			float translateWidth = width / 2.0f;
			this.matrix.postTranslate(translateWidth, tranlateHeight);
			
			this.scaledWidth = (float)this.viewWidth - 2.0f * translateWidth;
			this.scaledHeight = (float)this.viewHeight - 2.0f * tranlateHeight;
			setImageMatrix(this.matrix);
			
			// Clamp first, then center any axis where the content fits.
			fixTrans();
			centerTrans();
		}
	}
	
	public void setMaxZoom(float x) {
		this.maxZoom = x;
	}
}
