package com.bellero.maker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal strip of the adapter's item views, laid out side by side. A drag or fling scrolls the
 * strip; a tap on an item is reported to the OnItemClickListener. Taps are detected here from the
 * touch events that pass through, because the item views consume their own touches.
 *
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged = false;
	private int mNextSelection = -1;
	private int mMaxX = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;

	/**
	 * Any adapter change rebuilds every child at the next layout.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	private GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a running fling. Returning true lets dispatchTouchEvent claim the down, so the
			// later moves of the gesture reach this view.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous position minus the new one, so dragging left scrolls
			// right; scrollTo clamps the result.
			scrollTo(getScrollX() + (int) distanceX, 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward fling moves the content towards larger x; the
			// fling stays within 0..mMaxX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Children are laid out in content coordinates, so the tap x is shifted by the scroll
			// offset. A child's index equals its adapter position because every item is added in
			// order.
			int x = (int) e.getX() + getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Switching adapters always rebuilds the children, even when the new one is null.
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked.
		return null;
	}

	/**
	 * Scrolls the strip so that the item at position comes first, as far as the strip reaches.
	 */
	@Override
	public void setSelection(int position) {
		mNextSelection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Children are rebuilt from scratch; getView gets no convert view, so no item views
			// are reused.
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}

		// every item gets its own width and at most the strip's height
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each item may take up to the strip's width and height.
			child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: items 900 wide in a 480 strip give mMaxX 420; items narrower than the strip
		// give 0.
		mMaxX = Math.max(0, x - (right - left));

		// An out-of-range position is ignored; otherwise the current offset is clamped again to
		// the new mMaxX.
		if (mNextSelection >= 0 && mNextSelection < getChildCount()) {
			scrollTo(getChildAt(mNextSelection).getLeft(), 0);
		} else {
			scrollTo(getScrollX(), 0);
		}
		mNextSelection = -1;
	}

	/** keeps the offset between the first and the last item */
	@Override
	public void scrollTo(int x, int y) {
		// Clamps x to 0..mMaxX; vertical scrolling is always 0.
		super.scrollTo(Math.max(0, Math.min(x, mMaxX)), 0);
	}

	@Override
	public void computeScroll() {
		// Advances a running fling once per frame until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the children do, and its result is ORed in, so taps
		// are found even when an item consumes its own touches.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

}
