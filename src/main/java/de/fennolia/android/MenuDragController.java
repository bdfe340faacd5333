/*
 * Drag-sort controller for the menu that lets only favorite rows move, and only while MenuAdapter
 * is editing. It starts drags from the handle on touch down, builds the floating row with the
 * adapter's getView and clamps it inside the favorites block.
 */
package de.fennolia.android;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

class MenuDragController extends DragSortController {

	private MenuAdapter menuAdapter;
	private int floatViewHeight = -1;
	DragSortListView mDslv;
	final MenuActivity menuActivity;
	
	public MenuDragController(MenuActivity menuActivity, DragSortListView dslv,
			MenuAdapter menuAdapter) {
		// Click removal is configured but then switched off by setRemoveEnabled(false), so rows
		// can only be reordered.
		super(dslv, R.id.MenuChannel_DragHandler, DragSortController.ON_DOWN, DragSortController.CLICK_REMOVE);
		this.menuActivity = menuActivity;
		setRemoveEnabled(false);
		this.mDslv = dslv;
		this.menuAdapter = menuAdapter;
	}

	@Override
	public View onCreateFloatView(int position) {
		View v = menuAdapter.getView(position, null, mDslv);
		Drawable background = v.getBackground();
		// 10000 is the top Drawable level, so level-dependent backgrounds show their highest state
		// while the row floats.
		background.setLevel(10000);
		return v;
	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
		int first = mDslv.getFirstVisiblePosition();
		int divHeight = mDslv.getDividerHeight();
		if (floatViewHeight == -1) {
			floatViewHeight = floatView.getHeight();
		}
		// getChildAt yields null for rows outside the visible range, so each bound applies only
		// while its row is on screen.
		View firstView = mDslv.getChildAt(menuAdapter.rebuildViewTypes() - first); // starting first fav sub section holder (non divider)
		View lastView = mDslv.getChildAt(menuAdapter.getNewsMainIndex() - first); // starting first main channel
		if (firstView != null) {
			int boundary = firstView.getBottom() + divHeight;
			if (floatPoint.y < boundary) {
				floatPoint.y = boundary;
			}
		}
		if (lastView != null) {
			int boundary = lastView.getTop() - divHeight - floatView.getHeight();
			if (floatPoint.y > boundary) {
				floatPoint.y = boundary;
			}
		}
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		// do nothing
	}

	@Override
	public int startDragPosition(MotionEvent ev) {
		if (menuAdapter.isEditing()) {
			int res = super.dragHandleHitPosition(ev);
			// Example: with the favorites header at 1 and the first main channel at 5, the bounds
			// are 3 and 6, so only hit positions 4 and 5 start a drag.
			if (res > menuAdapter.rebuildViewTypes() && res < menuAdapter.getNewsMainIndex()) {
				return res;
			}
		}
		return MotionEvent.INVALID_POINTER_ID;
	}
	

}
