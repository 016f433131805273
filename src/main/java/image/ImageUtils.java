/*
 * Bitmap helpers for cropping to 16:9, center-cropping to any aspect ratio, scaling to exact
 * dimensions and saving as JPEG. cropTo16x9 only picks the largest 16:9 size that fits and hands
 * the actual cut to centerCrop. scaleBitmap and centerCrop recycle their input whenever they
 * return a different bitmap, so callers must use only the returned one afterwards.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import app.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static String TAG = "ImageUtils";
    /**
     * Directory prefix used by saveBitmapToFile, resolved under external storage; it is empty by
     * default.
     */
    public static String basePath = "";

    public static Bitmap cropTo16x9(Bitmap srcBmp) {
        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();
        int dstWidth = 0;
        int dstHeight = 0;

        float srcRatio = (float) srcWidth / srcHeight;

        // Keeps the full height when the source is wider than 16:9, and otherwise keeps the full
        // width: 2560x1080 gives 1920x1080, and 1920x1200 also gives 1920x1080.
        if (srcRatio > (float) 16 / 9) {
            dstWidth = srcHeight * 16 / 9;
            dstHeight = srcHeight;
        } else {
            dstWidth = srcWidth;
            dstHeight = srcWidth * 9 / 16;
        }

        return centerCrop(srcBmp, dstWidth, dstHeight);
    }

    /**
     * 按比例缩放图片
     *
     * @param origin 原图
     * @return 新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // The source is recycled only when a new bitmap was produced, so if createBitmap hands
        // back the original it stays usable.
        if (newBM != origin && !origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

    public static Bitmap centerCrop(Bitmap srcBmp, int dstWidth, int dstHeight) {
        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();
        int newX = 0;
        int newY = 0;
        int newWidth = 0;
        int newHeight = 0;

        float srcRatio = (float) srcWidth / srcHeight;
        float dstRatio = (float) dstWidth / dstHeight;
        // Trims the longer side evenly on both ends: cropping 2560x1080 to 16:9 keeps 1920 wide
        // with newX 320, and 1920x1200 keeps 1080 high with newY 60.
        if (srcRatio > dstRatio) {
            newWidth = (int) (srcHeight * dstRatio);
            newHeight = srcHeight;
            newY = 0;
            newX = (srcWidth - newWidth) / 2;
        } else if (srcRatio == dstRatio) {
            // When the float ratios are equal the source is returned as is and is not recycled.
            return srcBmp;
        } else {
            newWidth = srcWidth;
            newHeight = (int) (srcWidth / dstRatio);
            newX = 0;
            newY = (srcHeight - newHeight) / 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(srcBmp, newX, newY, newWidth, newHeight);
        if (bitmap != srcBmp && !srcBmp.isRecycled()) {
            srcBmp.recycle();
        }
        return bitmap;
    }

    public static void saveBitmapToFile(Bitmap bitmap, String sn) {
        // The name is the serial plus the current millis, as sn_<millis>.jpeg under the prefix, so
        // repeated saves for one serial get distinct names.
        String name = basePath + File.separator + sn + "_" + System.currentTimeMillis() + ".jpeg";
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole image is encoded in memory at quality 100 before the file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppLog.debug(TAG, "saveBitmapToFile " + name);
    }
}
