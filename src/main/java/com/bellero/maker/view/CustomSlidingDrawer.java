/*
 * Extends SlidingDrawer with a lock flag. While the flag is set, the drawer is locked through
 * SlidingDrawer's lock and touches on this view are ignored.
 */
package com.bellero.maker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SlidingDrawer;

public class CustomSlidingDrawer extends SlidingDrawer {
    private boolean locked = false;

    public CustomSlidingDrawer(Context context) {
        this(context, null);
    }

    public CustomSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits while locked, so the superclass never sees the event and it is reported
        // as unhandled.
        return !locked && super.onTouchEvent(event);
    }

    public void setLocked(boolean locked) {

        // The flag is stored before lock or unlock is called, so onTouchEvent reflects the new
        // state at once.
        this.locked = locked;

        if (this.locked)
            lock();
        else
            unlock();
    }

    public boolean isLocked() {
        return this.locked;
    }
}
