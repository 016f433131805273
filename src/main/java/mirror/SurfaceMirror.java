/*
 * Shows on the SurfaceView whatever a producer draws into the reader's surface. The reader's
 * listener runs on a private handler thread, takes the newest frame and passes it to draw, which
 * copies it into a bitmap and paints it over the view's surface. The reader's size is fixed in the
 * constructor from the view's size at that moment. Until start sets the listener, frames are not
 * drawn.
 */
package mirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Mirrors whatever is rendered into {@link #getSurface()} onto a SurfaceView: each frame is read
 * back and drawn, scaled, onto the view's own surface. Frames are copied only between start() and
 * release().
 */
public class SurfaceMirror {
    private final SurfaceView target;
    private final ImageReader reader;
    private HandlerThread thread;

    public SurfaceMirror(SurfaceView target) {
        this.target = target;
        // Before layout the view reports 0, and ImageReader needs sizes of at least 1, so a view
        // that has not been laid out gets a 1x1 reader.
        int width = Math.max(1, target.getWidth());
        int height = Math.max(1, target.getHeight());
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
    }

    public Surface getSurface() {
        return reader.getSurface();
    }

    public void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("SurfaceMirror");
        thread.start();
        reader.setOnImageAvailableListener(r -> {
            // acquireLatestImage skips older queued frames. try-with-resources closes the image
            // even when draw throws, so the reader gets its slot back.
            try (Image image = r.acquireLatestImage()) {
                if (image != null) {
                    draw(image);
                }
            }
        }, new Handler(thread.getLooper()));
    }

    private void draw(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        // Rows may be padded. With row stride 4352 and pixel stride 4 this gives 1088 pixels for a
        // 1080-wide frame, so the bitmap holds exactly as many bytes as copyPixelsFromBuffer
        // copies.
        int rowPixels = plane.getRowStride() / plane.getPixelStride();
        Bitmap bitmap = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = plane.getBuffer();
        bitmap.copyPixelsFromBuffer(buffer);
        Surface out = target.getHolder().getSurface();
        if (out == null || !out.isValid()) {
            bitmap.recycle();
            return;
        }
        Canvas canvas = out.lockCanvas(null);
        try {
            // The source rect leaves out the padding columns. The destination rect stretches the
            // frame over the whole canvas, and the aspect ratio is not kept.
            canvas.drawBitmap(bitmap, new Rect(0, 0, image.getWidth(), image.getHeight()),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            out.unlockCanvasAndPost(canvas);
            bitmap.recycle();
        }
    }

    public void release() {
        reader.setOnImageAvailableListener(null, null);
        if (thread != null) {
            // The close is queued on the handler thread behind any draw already posted. quitSafely
            // still runs messages that are already due, so the reader is not closed in the middle
            // of a draw.
            new Handler(thread.getLooper()).post(reader::close);
            thread.quitSafely();
            thread = null;
        } else {
            reader.close();
        }
    }
}
