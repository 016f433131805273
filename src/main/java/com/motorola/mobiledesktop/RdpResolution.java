/*
 * Value holder for a width, height, scale and x/y offset, set by the package-private constructor
 * and read through getters. No method changes a field after construction.
 */
package com.motorola.mobiledesktop;

public class RdpResolution {

    private int mWidth;
    private int mHeight;
    private float mScale;
    private int mOffsetX;
    private int mOffsetY;

    RdpResolution(int width, int height, float scale, int offsetX, int offsetY) {
        mWidth = width;
        mHeight = height;
        mScale = scale;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public int getOffsetY() {
        return mOffsetY;
    }

    public float getScale() {
        return mScale;
    }

    public int getWidth() {
        return mWidth;
    }
}
