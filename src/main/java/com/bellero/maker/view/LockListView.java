/*
 * A ListView that, while locked, passes every touch event to the header view instead of handling
 * it, so the list cannot scroll but the header stays interactive. When it is unlocked, or no
 * header has been added, touches take the normal ListView path. The other overrides only log and
 * then delegate.
 */
package com.bellero.maker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bellero.maker.tool.BelleRoLog;

/**
 * customer ListView with lock attribute
 *
 */
public class LockListView extends ListView {

	boolean lock = false;
	/**
	 * Holds only the most recently added header, since each addHeaderView call overwrites it.
	 */
	View headerView;

	public LockListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLock(boolean isLock) {
		lock = isLock;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		BelleRoLog.e("dispatchTouch");
		if (lock) {
			BelleRoLog.e("Lock");
			if (headerView != null) {
				BelleRoLog.e("headerView");
				// The header's result is returned as the list's own, so the list never sees the
				// event.
				return headerView.dispatchTouchEvent(ev);
			} else {
				return super.dispatchTouchEvent(ev);
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}

	@Override
	public void addHeaderView(View v) {
		headerView = v;
		super.addHeaderView(v);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		BelleRoLog.e("on Touch");
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		BelleRoLog.e("scroll");
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
