/*
 * TextureView that, once it is given a width-to-height ratio, measures itself to the smallest size
 * with that ratio that covers the space its parent offers, so the camera picture fills the view
 * without being stretched; until then it takes the offered size.
 */
package com.motorola.mobiledesktop.scan.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class Camera2Preview extends TextureView {

    private int width = 0;
    private int height = 0;

    public Camera2Preview(Context context) {
        this(context, null);
    }

    public Camera2Preview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Camera2Preview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the ratio of the two values matters; zero for either side brings back the plain offered
     * size.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.width = width;
        this.height = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == width || 0 == height) {
            setMeasuredDimension(realWidth, realHeight);
        } else {
            // Example: with 1080x1920 offered and ratio 3:4, tempWidth is 1920*3/4 = 1440, which
            // is not less than 1080, so the view measures 1440x1920; with 1920x1080 offered and
            // ratio 4:3, tempWidth 1440 is less than 1920, so the height becomes 1920*3/4 = 1440.
            int tempWidth = (realHeight * width) / height;
            if (realWidth > tempWidth) {
                int tempHeight = (realWidth * height) / width;
                setMeasuredDimension(realWidth, tempHeight);
            } else {
                setMeasuredDimension(tempWidth, realHeight);
            }
        }
    }
}
