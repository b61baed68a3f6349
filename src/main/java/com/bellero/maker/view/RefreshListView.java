/*
 * A ListView with a footer that handles pull-up-to-load-more. When the end of the list is visible,
 * an upward drag grows the footer's bottom padding and moves a state machine between DONE,
 * PULL_To_REFRESH and RELEASE_To_REFRESH. Lifting the finger in the release state switches to
 * REFRESHING and calls the registered OnRefreshListener. onScroll records lastItemIndex, so
 * onTouchEvent can tell whether the end is on screen. The caller must call onRefreshComplete after
 * loading, because drag handling is skipped while the state is REFRESHING.
 */
package com.bellero.maker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.tool.BelleRoLog;

/**
 * 
 * 整合Listview，制作Listview更新動作，處理上拉取得更多的動作，功能勿制修改
 *
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "listview";

	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	// 實體比例
	private static final int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout bottomView;

	private TextView tipsTextview;

	private ProgressBar progressBar;

	// 用于保証startY的值在一个完整的touch event中只被記錄一次
	private boolean isRecored;

	private int headContentWidth;
	/**
	 * Natural footer height, measured once in init; it is both the release threshold and the base
	 * of the bottom padding during a drag.
	 */
	private int headContentHeight;

	/**
	 * Y position where the current gesture was first seen with the list's end visible.
	 */
	private int startY;

	private int state;

	/**
	 * Set on entering the release state and cleared on finger up or by changeHeaderViewByState for
	 * the pull state.
	 */
	private boolean isBack;

	private OnRefreshListener refreshListener;

	private boolean isRefreshable;

	/**
	 * Equals the adapter count, footer included, when the last row is visible: with 10 rows plus
	 * the footer, first 5 and 6 visible gives 11.
	 */
	private int lastItemIndex;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setCacheColorHint(Color.TRANSPARENT);
		inflater = LayoutInflater.from(context);
		// ===Footer View====
		bottomView = (LinearLayout) inflater.inflate(R.layout.head, null);

		progressBar = (ProgressBar) bottomView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) bottomView.findViewById(R.id.head_tipsTextView);

		// Measured before being attached, with an unspecified height, so the result is the
		// footer's natural height.
		measureView(bottomView);
		headContentHeight = bottomView.getMeasuredHeight();
		headContentWidth = bottomView.getMeasuredWidth();

		bottomView.setPadding(0, 0, 0, 0);

		bottomView.invalidate();

		// Added as a non-selectable footer with no data object.
		addFooterView(bottomView, null, false);

		// The list is its own scroll listener; setting another one would stop lastItemIndex from
		// updating.
		setOnScrollListener(this);

		state = DONE;
		isRefreshable = true;

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItemIndex = firstVisibleItem + visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// user touch
	public boolean onTouchEvent(MotionEvent event) {
		// When refreshing is disabled, every event goes straight to the ListView.
		if (isRefreshable == true) {
			switch (event.getAction()) {
			// push down
			case MotionEvent.ACTION_DOWN:
				BelleRoLog.e("list Size:" + getAdapter().getCount());
				// startY is recorded on touch down only if the end is already visible; otherwise
				// ACTION_MOVE records it once the end comes into view.
				if (lastItemIndex == getAdapter().getCount()) {
					if (!isRecored) {
						isRecored = true;
						startY = (int) event.getY();
						Log.v(TAG, "上拉更新");
					}
				}
				break;

			// lift up
			case MotionEvent.ACTION_UP:
				// A drag too short to reach release falls back to DONE, and a release triggers the
				// refresh; because the pull check runs first and sets DONE, at most one of the two
				// fires.
				if (state != REFRESHING && state != LOADING) {
					// 沒有改變狀態，或是移动Padding狀態
					if (state == PULL_To_REFRESH) {
						// 由上拉刷新狀態，變成DONE
						state = DONE;
						changeHeaderViewByState();

						Log.v(TAG, "更新完畢\u05f4\u032c");
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();

						Log.v(TAG, "更新中");
					}
				}
				// Reset so that the next gesture records a fresh startY.
				isRecored = false;
				isBack = false;
				break;

			// move
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && lastItemIndex == getAdapter().getCount()) {
					isRecored = true;
					startY = tempY;
				}
				// The state checks below are separate ifs, so one move can chain transitions: from
				// DONE, an upward drag enters PULL_To_REFRESH and gets its padding set in the same
				// event.
				if (state != REFRESHING && isRecored && state != LOADING) {
					Log.v(TAG, "status: " + state);
					// sliding up
					if (state == RELEASE_To_REFRESH) {
						// Keeps the list pinned to its last position during the drag.
						setSelection(getAdapter().getCount());

						// Drops back from release to pull once the scaled drag falls under the
						// footer height while still moving upward.
						if (((startY - tempY) / RATIO < headContentHeight) && (startY - tempY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
							Log.v(TAG, "上拉更新");
						}
						// 一下子到底部
						else if (startY - tempY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							Log.v(TAG, "更新完畢");
						}
					}
					if (state == PULL_To_REFRESH) {
						Log.v(TAG, "上拉中");
						// 上拉到鬆開的轉換
						setSelection(getAdapter().getCount());
						if ((startY - tempY) / RATIO > headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
							Log.v(TAG, "放開更新");

						}

						// 上拉到DONE的轉換
						else if (startY - tempY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							Log.v(TAG, "更新完畢\u032c");
						}
					}

					// 完成更新狀態
					if (state == DONE) {
						if (startY - tempY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						// Padding is the footer height plus a third of the drag: a 60-pixel footer
						// dragged 90 pixels gets 60 + 30 = 90.
						bottomView.setPadding(0, 0, 0, headContentHeight * 1 + (startY - tempY) / RATIO);
					}
					if (state == RELEASE_To_REFRESH) {
						bottomView.setPadding(0, 0, 0, headContentHeight * 1 + (startY - tempY) / RATIO);

					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	// set new status
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:

			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);

			tipsTextview.setText("放開更新");
			break;
		case PULL_To_REFRESH:

			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);

			if (isBack) {
				// Clears the flag so it does not carry into a later pull.
				isBack = false;

				tipsTextview.setText("上拉更新");
			} else {

				tipsTextview.setText("上拉更新");
			}
			break;
		case REFRESHING:
			bottomView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("更新中...");
			break;
		case DONE:
			bottomView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.GONE);

			tipsTextview.setText("取得更多");
			break;
		}
	}

	// 設置監聽
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	/**
	 * Passing false turns off the drag gesture and blanks the tip text.
	 */
	public void setRefreshable(boolean isMore) {
		this.isRefreshable = isMore;
		tipsTextview.setText("");
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Returns the footer to its idle look and allows drag handling again.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Measures a view that is not attached: the width uses a zero parent spec with zero padding,
	 * and the height is exact only when the layout params give a positive height, otherwise
	 * unspecified.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();

		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(BaseAdapter adapter) {

		super.setAdapter(adapter);
	}

}
