/*
 * Turns a drawable resource into a raw pixel copy plus hot spot. loadRawData picks a resource from
 * a styled attribute by size and type. load resolves a pointer-icon XML to its bitmap and hot
 * spot. toBitmap renders the drawable as ARGB_8888, and the private constructor copies those
 * pixels into rawData. Any failure in load is logged and yields null rather than an exception.
 */
package com.motorola.mobiledesktop.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.util.AppLog;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.nio.ByteBuffer;

/**
 * A pointer icon of the remote pointer: its type, hot spot and ARGB_8888 pixels (rawData,
 * width x height x 4 bytes), loaded from a pointer-icon XML or a plain drawable.
 */
public class PointerIcon {
    private static final String TAG = "PointerIcon";

    public final int type;
    public final int width;
    public final int height;
    private final float hotSpotX;
    private final float hotSpotY;
    private final byte[] rawData;

    private PointerIcon(int type, Bitmap bitmap, float hotSpotX, float hotSpotY) {
        this.type = type;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.hotSpotX = hotSpotX;
        this.hotSpotY = hotSpotY;
        // For ARGB_8888, getByteCount is width times height times 4, e.g. 32 x 32 gives 4096
        // bytes. array() then returns that backing buffer without copying.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        this.rawData = buffer.array();
    }

    /** Loads the icon of resource resId for the given type, or null if it cannot be read. */
    public static PointerIcon load(Resources resources, int resId, int type) {
        try {
            // A non-XML resource is used as the drawable itself, with a hot spot of (0, 0).
            int bitmapRes = resId;
            float x = 0;
            float y = 0;
            if ("xml".equals(resources.getResourceTypeName(resId))) {
                try (XmlResourceParser parser = resources.getXml(resId)) {
                    int event;
                    // Advances to the first start tag, the root element, whose attributes are read
                    // below.
                    while ((event = parser.next()) != XmlResourceParser.START_TAG
                            && event != XmlResourceParser.END_DOCUMENT) {
                        // skip to the pointer-icon element
                    }
                    String ns = "http://schemas.android.com/apk/res/android";
                    // A missing bitmap attribute yields 0, and getDrawable then throws, so the
                    // catch returns null.
                    bitmapRes = parser.getAttributeResourceValue(ns, "bitmap", 0);
                    x = parser.getAttributeFloatValue(ns, "hotSpotX", 0);
                    y = parser.getAttributeFloatValue(ns, "hotSpotY", 0);
                }
            }
            Drawable drawable = resources.getDrawable(bitmapRes, null);
            return new PointerIcon(type, toBitmap(drawable), x, y);
        } catch (Exception e) {
            AppLog.error(TAG, "load pointer icon " + type + " failed: " + e);
            return null;
        }
    }

    /** Icon of a core pointer type (1000 arrow, 1002 hand, 1004 wait, 1008 text) at size 1 (normal) to 3. */
    public static PointerIcon loadRawData(Context context, Resources resources, int type, int size) {
        // Example: size 2 picks LargePointer, 3 or more LargestPointer, and 1, 0 or a negative
        // size the normal Pointer.
        int style = size >= 3 ? R.style.LargestPointer : size == 2 ? R.style.LargePointer : R.style.Pointer;
        int index;
        switch (type) {
            case 1002:
                index = R.styleable.Pointer_pointerIconHand;
                break;
            case 1004:
                index = R.styleable.Pointer_pointerIconWait;
                break;
            case 1008:
                index = R.styleable.Pointer_pointerIconText;
                break;
            // Any other type, 1000 included, falls back to the arrow.
            default:
                index = R.styleable.Pointer_pointerIconArrow;
                break;
        }
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.Pointer, 0, style);
        // Falls back to the arrow drawable when the style leaves the attribute unset. The array is
        // recycled once read, as TypedArray requires.
        int resId = a.getResourceId(index, R.drawable.pointer_arrow_icon);
        a.recycle();
        return load(resources, resId, type);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Copies bitmap drawables into ARGB_8888 so the pixel layout matches what the
            // constructor assumes.
            return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        // Drawables with no intrinsic size report -1, so Math.max keeps the bitmap at least 1 x 1
        // and createBitmap gets valid sizes.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public float getHotSpotX() {
        return hotSpotX;
    }

    public float getHotSpotY() {
        return hotSpotY;
    }

    public byte[] getRawData() {
        // Returns the internal array itself, so changes by the caller alter this icon.
        return rawData;
    }
}
