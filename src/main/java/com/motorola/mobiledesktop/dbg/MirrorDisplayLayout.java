/*
 * Container that holds at most one SurfaceView for the mirror at a time; callers create it at a
 * given size and must destroy it before creating one at a new size.
 */
package com.motorola.mobiledesktop.dbg;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

public class MirrorDisplayLayout extends LinearLayout {
    private SurfaceView surfaceView;

    public MirrorDisplayLayout(Context context) {
        super(context);
    }

    /**
     * When a view is already held, it is returned unchanged and the size arguments are ignored. A
     * new view is drawn on top of the window with a translucent pixel format.
     */
    public SurfaceView createSurfaceView(int surfaceWidth, int surfaceHeight) {
        if (surfaceView != null) {
            return surfaceView;
        }
        surfaceView = new SurfaceView(getContext());
        LayoutParams surfaceViewParams
                = new LayoutParams(surfaceWidth, surfaceHeight);
        surfaceView.setLayoutParams(surfaceViewParams);
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        addView(surfaceView);
        return surfaceView;
    }

    public MirrorDisplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirrorDisplayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MirrorDisplayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Hides and removes the held view and clears the reference so the next create builds a new
     * one; does nothing when no view is held.
     */
    public void destroySurfaceView() {
        Log.d("MirrorDisplayLayout", "destroySurfaceView");
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
            removeView(surfaceView);
            surfaceView = null;
        }
    }
}
