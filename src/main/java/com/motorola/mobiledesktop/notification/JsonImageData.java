/*
 * Converts icons, drawables and bitmaps to Base64 text of JPEG data, and decodes such text back
 * into a bitmap. IconToBase64 loads the icon as a drawable, DrawableToBase64 takes or renders a
 * bitmap, and bitmapToBase64 compresses and encodes it. A null or size-less input yields null at
 * each step.
 */
package com.motorola.mobiledesktop.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class JsonImageData {
    public static String DrawableToBase64(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        Bitmap bitmap = null;
        // A BitmapDrawable already holds its bitmap, so no rendering is needed.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Drawables with no intrinsic size, such as plain color fills, report -1 and cannot be
            // given bitmap dimensions.
            if (width <= 0 || height <= 0) {
                return null;
            }
            drawable.setBounds(0, 0, width, height);

            // Translucent drawables get an alpha channel, while fully opaque ones use the smaller
            // 16-bit format.
            Bitmap.Config config =
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565;

            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
        }
        return bitmapToBase64(bitmap);
    }

    public static String IconToBase64(Context context, Icon icon) {
        if (icon == null) {
            return null;
        }
        // loadDrawable needs a context that can resolve the icon's resources, which is why callers
        // pass the posting app's context.
        return DrawableToBase64(icon.loadDrawable(context));
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        // Flag 0 is Base64.DEFAULT, matching bitmapToBase64. decodeByteArray returns null when the
        // bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, 0);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps the most JPEG detail at the cost of size, and any transparency
                // is lost because JPEG has no alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks every 76
                // characters.
                result = Base64.encodeToString(bitmapBytes, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
