/*
 * Handles pinch zoom for a TouchImageView. It clamps the running zoom to the view's limits,
 * applies the matching relative scale to the shared matrix and then re-clamps translation.
 */
package de.fennolia.android.gui;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
  final TouchImageView view;

  ScaleListener(TouchImageView aView) {
    view = aView;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    // zoom mode
    view.touchMode = 2;
    return true;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    float mScaleFactor = detector.getScaleFactor();
    float origScale = view.currentZoom;
    view.currentZoom *= mScaleFactor;
    // Example: zoom 2.5 with pinch factor 1.5 gives 3.75. With maximum 3 the zoom becomes 3 and
    // the factor 3 / 2.5 = 1.2.
    if (view.currentZoom > view.maxZoom) {
      view.currentZoom = view.maxZoom;
      mScaleFactor = (float) view.maxZoom / origScale;
    } else if (view.currentZoom < view.minZoom) {
      view.currentZoom = view.minZoom;
      mScaleFactor = (float) view.minZoom / origScale;
    }

    // While the scaled content fits the view in either dimension it scales about the view centre;
    // otherwise it scales about the pinch focus.
    if (view.scaledWidth * view.currentZoom <= view.viewWidth || view.scaledHeight * view.currentZoom <= view.viewHeight)
      view.matrix.postScale(mScaleFactor, mScaleFactor, view.viewWidth / 2, view.viewHeight / 2);
    else
      view.matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
    view.fixTrans();
    return true;
  }
}
