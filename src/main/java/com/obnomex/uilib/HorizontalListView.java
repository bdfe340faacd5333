/*
 * Lays adapter views out side by side and scrolls them horizontally through a Scroller. Gestures
 * and requestSelection only set the scroller or the target and request a layout; onLayout does the
 * work. Each layout clamps scrollX to the range 0 to maxX and turns the change since the last
 * layout into dx. It then recycles children that move fully past either edge, adds adapter views
 * to fill both edges, and positions every child from displayOffset. While the scroller runs,
 * onLayout posts itself again, so a fling advances by one layout pass at a time.
 */
package com.obnomex.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * List that lays its items out in one row and scrolls and flings sideways. Only the visible
 * items are attached; child i shows adapter position leftIndex + 1 + i. Items that scroll out are
 * kept for reuse as convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	ListAdapter adapter;
	/**
	 * The adapter position just before the first child, so it is -1 while the first child is
	 * position 0.
	 */
	int leftIndex = -1;
	/**
	 * The next adapter position to add on the right, one past the last child.
	 */
	private int rightIndex = 0;
	/** Target scroll position; the laid out one is currentX. */
	int scrollX;
	int lastScrollX;
	private int currentX;
	/**
	 * Stays unbounded until fill has added the last adapter item, so scrolling forward is
	 * unlimited until then.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * The left x of the first child. It never becomes positive, because fill adds earlier items
	 * while there is room to the left.
	 */
	private int displayOffset;
	/**
	 * A position still to be centred once children are measured; -1 means none.
	 */
	private int pendingSelection = -1;
	/**
	 * Returned by onInterceptTouchEvent; while it is true, touches go to this view instead of its
	 * children.
	 */
	boolean interceptingTouch;
	/**
	 * When set, the next layout rebuilds all items but keeps the current scroll position.
	 */
	boolean restoreScroll;
	OnItemClickListener itemClickListener;
	OnItemSelectedListener itemSelectedListener;
	OnItemLongClickListener itemLongClickListener;

	private final Scroller scroller;
	private final GestureDetector gesture;
	/**
	 * One pool of detached views, handed to the adapter as convertView for any position.
	 */
	private final LinkedList<View> recycled = new LinkedList<View>();
	private final ListDataObserver observer = new ListDataObserver(this);

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new ListGestureListener(this));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		reload();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		requestSelection(position);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	/** Scrolls so that the item at position is centred, as far as the list allows. */
	public void requestSelection(int position) {
		View first = getChildAt(0);
		// Without a measured first child the position is kept, and onLayout retries it after a
		// layout that has children.
		if (first == null || first.getMeasuredWidth() == 0) {
			pendingSelection = position;
			return;
		}
		pendingSelection = -1;
		int w = first.getMeasuredWidth();
		synchronized (this) {
			// Every item is taken to be as wide as the first child. For example, with w 100, width
			// 500 and position 5, the target is 500 - 200 = 300, which is then clamped to the
			// range 0 to maxX.
			int target = Math.max(0, Math.min(maxX, position * w - (getWidth() - w) / 2));
			scroller.forceFinished(true);
			scroller.startScroll(scrollX, 0, target - scrollX, 0);
		}
		requestLayout();
	}

	/** Forgets all items and scroll state; the next layout starts at the first item. */
	synchronized void reload() {
		leftIndex = -1;
		rightIndex = 0;
		displayOffset = 0;
		// Clearing currentX together with scrollX gives the next layout a dx of 0, so it fills
		// from the first item at x 0.
		currentX = scrollX = lastScrollX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	void updateScroll() {
		requestLayout();
	}

	boolean stopFling(MotionEvent e) {
		scroller.forceFinished(true);
		return true;
	}

	boolean startFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (this) {
			// velocityX is negated because a swipe to the left moves the content forward to a
			// higher scrollX. The fling is bounded by 0 and maxX.
			scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first. The gesture detector then sees every event, even ones a
		// child consumed, and the result is true if either one handled it.
		return gesture.onTouchEvent(ev) || handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptingTouch;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// Unless the height is exact, the list takes the height of item 0 measured unconstrained.
		// It borrows a recycled view for this and puts it back into the pool afterwards.
		if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View v = adapter.getView(0, recycled.poll(), this);
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			recycled.offer(v);
			setMeasuredDimension(getMeasuredWidth(), resolveSize(v.getMeasuredHeight(), heightSpec));
		}
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) return;
		if (restoreScroll) {
			// reload sets currentX to 0, so the saved position becomes a target, and the items up
			// to it are rebuilt from the first one in this same pass.
			int old = currentX;
			reload();
			scrollX = old;
			restoreScroll = false;
		}
		// computeScrollOffset advances the animation to the current time, and its position becomes
		// the target.
		if (scroller.computeScrollOffset()) scrollX = scroller.getCurrX();
		if (scrollX > maxX) {
			scrollX = maxX;
			scroller.forceFinished(true);
		}
		if (scrollX < 0) {
			scrollX = 0;
			scroller.forceFinished(true);
		}
		// dx is how far the content moves in this pass, positive when scrolling back towards the
		// start. For example, currentX 300 and scrollX 250 give dx 50, and every child moves 50 px
		// right.
		int dx = currentX - scrollX;
		// Removing first puts the views that leave into the pool before fill asks the adapter for
		// new ones.
		removeHidden(dx);
		fill(dx);
		if (getChildCount() > 0) {
			// fill and removeHidden have already corrected displayOffset for leading children they
			// added or removed, so only the move itself is applied here.
			displayOffset += dx;
			int x = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int w = child.getMeasuredWidth();
				child.layout(x, 0, x + w, child.getMeasuredHeight());
				x += w;
			}
		}
		// Recording the laid out position makes the next dx relative to this pass.
		currentX = scrollX;
		// A running scroll schedules another pass. A pending selection waits until the scroll has
		// stopped and children exist, and is then retried on a later turn of the message loop.
		if (!scroller.isFinished()) post(new ListLayoutRunnable(this));
		else if (pendingSelection >= 0 && getChildCount() > 0) {
			final int position = pendingSelection;
			post(new Runnable() {
				@Override
				public void run() {
					requestSelection(position);
				}
			});
		}
	}

	private void addItem(View child, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Children without params get wrap-content width and match-parent height.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		// The list's own size is the upper bound for each child, so an item is measured no larger
		// than the view.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	private void fill(int dx) {
		View last = getChildAt(getChildCount() - 1);
		int edge = last != null ? last.getRight() : 0;
		// edge is the right edge of the last child before the move. Items are added while that
		// edge, once moved by dx, is still left of the view's right side.
		while (edge + dx < getWidth() && rightIndex < adapter.getCount()) {
			View child = adapter.getView(rightIndex, recycled.poll(), this);
			addItem(child, -1);
			edge += child.getMeasuredWidth();
			// Once the last item is added, maxX becomes the scroll position at which its right
			// edge meets the view's right side. For example, currentX 0, edge 1200 and width 500
			// give 700, while content narrower than the view gives 0.
			if (rightIndex == adapter.getCount() - 1) maxX = Math.max(0, currentX + edge - getWidth());
			rightIndex++;
		}
		View first = getChildAt(0);
		edge = first != null ? first.getLeft() : 0;
		// Earlier items are added in front while the moved left edge of the first child is still
		// right of 0.
		while (edge + dx > 0 && leftIndex >= 0) {
			View child = adapter.getView(leftIndex, recycled.poll(), this);
			addItem(child, 0);
			edge -= child.getMeasuredWidth();
			// Shifting displayOffset left by each added width keeps the old children at their
			// place.
			displayOffset -= child.getMeasuredWidth();
			leftIndex--;
		}
	}

	private void removeHidden(int dx) {
		View child = getChildAt(0);
		// Leading children whose right edge would be at or left of 0 after the move are recycled.
		// displayOffset grows by their width so the rest keep their place, and leftIndex moves
		// forward.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			recycled.offer(child);
			removeViewInLayout(child);
			leftIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Trailing children whose left edge would be at or past the right side are recycled, and
		// rightIndex moves back so fill can add them again later.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycled.offer(child);
			removeViewInLayout(child);
			rightIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}
}
