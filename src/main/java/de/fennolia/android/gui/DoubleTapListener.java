/*
 * Toggles a TouchImageView between its minimum and maximum zoom on a double tap, scaling the
 * view's shared matrix about the view centre.
 */
package de.fennolia.android.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
  final TouchImageView view;

  DoubleTapListener(TouchImageView aView) {
    view = aView;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    float origScale = view.currentZoom;
    boolean fix = view.currentZoom >= view.maxZoom;
    if (fix) {
      view.currentZoom = view.minZoom;
    } else {
      view.currentZoom = view.maxZoom;
    }

    // The absolute target zoom becomes a relative factor, e.g. zoom 1.5 with maximum 3 gives 2.
    // Translation is re-clamped only after zooming out.
    float mScaleFactor = (float) view.currentZoom / origScale;
    view.matrix.postScale(mScaleFactor, mScaleFactor, view.viewWidth / 2, view.viewHeight / 2);
    view.setImageMatrix(view.matrix);
    if (fix) {
      view.fixTrans();
    }

    view.invalidate();
    return true;
  }
}
