/*
 * A ListView that measures to its full content height. Once a drag moves far enough vertically, it
 * stops its parent from taking over the touch stream, and it lifts that request when the gesture
 * ends.
 */
package com.motorola.mobiledesktop.desktop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewForScrollView extends ListView {
    private float touchStartY;

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so the start point does not shift when the list itself
                // scrolls.
                touchStartY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Calculating the difference between the current position and the initial position
                float y = ev.getRawY();
                // Example: a touch that goes down at 500 and moves to 720 differs by 220, which is
                // over 200, so the parent may no longer intercept. Below this threshold the parent
                // can still take the gesture.
                if (Math.abs(y - touchStartY) > 200) {
                    // Listview is scrolled, prohibit parent from intercepting TouchEvent
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release all event interception
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Release all event interception
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
        // MeasureSpec. With AT_MOST, the list lays out all rows at full height instead of
        // scrolling inside a bounded parent.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
