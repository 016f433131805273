/*
 * Adapts ListView for nesting inside another scroll container by overriding both measurement and
 * touch dispatch, with touchStartY carried from the down event to later moves.
 */
package com.motorola.mobiledesktop.desktop.display.wireless;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that measures to its full content height and asks its parent
 * not to intercept touches once a vertical drag exceeds a threshold.
 */
public class ListViewForScrollView extends ListView {

    /**
     * Raw screen Y of the last ACTION_DOWN. Raw coordinates keep the distance meaningful even if
     * the list itself moves during the drag.
     */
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
                touchStartY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved more than 200 pixels vertically from the down point
                // (for example, down at 500 and move at 710 gives 210), the parent stops
                // intercepting. Up or cancel releases it for the next gesture.
                if (Math.abs(ev.getRawY() - touchStartY) > 200)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The event always continues to ListView's own handling; only the parent's interception
        // flag is changed above.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits and the size in the lower 30. Shifting
        // MAX_VALUE right by 2 gives a very large bound that still fits in 30 bits. With AT_MOST,
        // the list measures every row and reports their total height, so the outer container does
        // the scrolling.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
