/*
 * Routes the touch events of a TouchImageView. Every event goes to the scale detector and then to
 * the gesture detector. Only events the gesture detector leaves unconsumed drive dragging, which
 * translates the shared matrix, and click detection.
 */
package de.fennolia.android.gui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchImageTouchListener implements View.OnTouchListener {
  final TouchImageView view;

  TouchImageTouchListener(TouchImageView aView) {
    view = aView;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    view.scaleDetector.onTouchEvent(event);
    // only handle drag and click when the gesture detector did not consume the event
    if (!view.gestureDetector.onTouchEvent(event)) {
      PointF curr = new PointF(event.getX(), event.getY());

      // Masking removes the pointer index, so secondary pointers match the plain action constants.
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        view.lastTouch.set(curr);
        view.startTouch.set(view.lastTouch);
        // drag mode
        view.touchMode = 1;
        break;
      case MotionEvent.ACTION_MOVE:
        if (view.touchMode == 1) {
          float deltaX = curr.x - view.lastTouch.x;
          float deltaY = curr.y - view.lastTouch.y;
          // Each drag delta passes through getFixDragTrans with the view size and the content size
          // at the current zoom before translating. lastTouch then advances, so the next move is
          // measured from here.
          float fixTransX = view.getFixDragTrans(deltaX, view.viewWidth, view.scaledWidth * view.currentZoom);
          float fixTransY = view.getFixDragTrans(deltaY, view.viewHeight, view.scaledHeight * view.currentZoom);
          view.matrix.postTranslate(fixTransX, fixTransY);
          view.fixTrans();
          view.lastTouch.set(curr.x, curr.y);
        }
        break;

      case MotionEvent.ACTION_UP:
        view.touchMode = 0;
        // A release counts as a click only when it ends under 3 px from the press on both axes.
        // The casts truncate, so 2.9 px still counts and 3.0 does not.
        int xDiff = (int) Math.abs(curr.x - view.startTouch.x);
        int yDiff = (int) Math.abs(curr.y - view.startTouch.y);
        if (xDiff < 3 && yDiff < 3)
          view.performClick();
        break;

      case MotionEvent.ACTION_POINTER_UP:
        view.touchMode = 0;
        break;
      }

      // The matrix is pushed and the view redrawn after every unconsumed action, including down
      // and up.
      view.setImageMatrix(view.matrix);
      view.invalidate();
    }
    // Reports every event as handled, including those the gesture detector consumed.
    return true;
  }
}
