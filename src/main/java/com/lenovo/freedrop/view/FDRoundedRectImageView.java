/*
 * Draws the image view's content clipped to a rounded rectangle that covers the whole view. The
 * corner radius is fixed in pixels when the view is constructed.
 */
package com.lenovo.freedrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view clipped to a rectangle with rounded corners (the file preview). */
public class FDRoundedRectImageView extends AppCompatImageView {
    private static final float CORNER_RADIUS_DP = 8f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public FDRoundedRectImageView(Context context) {
        this(context, null);
    }

    public FDRoundedRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius in pixels is computed once. For example, 8 dp at density 3 gives 24 px.
        mRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on every draw, so a resize needs no extra
        // handling.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // save and restore confine the clip to this view's drawing; without restore, the clip
        // would stay on the canvas for whatever is drawn next.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
