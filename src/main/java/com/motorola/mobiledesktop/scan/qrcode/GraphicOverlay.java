package com.motorola.mobiledesktop.scan.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview.
 *
 * <p>Supports scaling and mirroring of the graphics relative to the image size. Detection items are
 * expressed in terms of an image size, but need to be scaled up to the full view size.
 */
public class GraphicOverlay extends View {
  /**
   * Guards the graphics list and the transform state; onDraw holds it for the whole draw pass.
   */
  private final Object lock = new Object();
  private int imageWidth;
  private int imageHeight;
  // Matrix for transforming from image coordinates to overlay view coordinates.
  private final Matrix transformMatrix = new Matrix();
  private float scale = 1f;
  private float offsetX;
  private float offsetY;
  private final List<Graphic> graphics = new ArrayList<>();
  private boolean needsUpdate = true;
  private boolean mirrored;

  /** Base class for a custom graphics object to be rendered within the graphic overlay. */
  public abstract static class Graphic {
    public abstract void draw(Canvas canvas);
  }

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Any layout change marks the transform stale, so the next draw recomputes it for the new view
    // size.
    addOnLayoutChangeListener(
        (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> needsUpdate = true);

    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  public int getImageHeight() {
    return imageHeight;
  }

  public int getImageWidth() {
    return imageWidth;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    synchronized (lock) {
      updateTransformation();
      for (Graphic graphic : graphics) {
        graphic.draw(canvas);
      }
    }
  }

  private void updateTransformation() {
    // Waits until an image size is known, so the aspect-ratio division never uses a zero image
    // dimension; until then the matrix stays unchanged.
    if (needsUpdate && imageWidth > 0 && imageHeight > 0) {
      float viewAspectRatio = (float) getWidth() / (float) getHeight();
      float imageAspectRatio = (float) imageWidth / (float) imageHeight;
      offsetX = 0f;
      offsetY = 0f;
      if (viewAspectRatio > imageAspectRatio) {
        // The image needs to be vertically cropped to be displayed in this view.
        scale = getWidth() / (float) imageWidth;
        // Example: a 1000x500 view and a 640x480 image give scale 1000/640 = 1.5625 and a scaled
        // height of 750, so offsetY = (750 - 500) / 2 = 125 is cut from top and bottom.
        offsetY = getWidth() / imageAspectRatio - getHeight();
        offsetY /= 2f;
      } else {
        // The image needs to be horizontally cropped to be displayed in this view.
        scale = getHeight() / (float) imageHeight;
        offsetX = imageAspectRatio * getHeight() - getWidth();
        offsetX /= 2f;
      }

      transformMatrix.reset();
      transformMatrix.setScale(scale, scale);
      // Scale comes first so the offset is subtracted in view pixels; mirroring is applied last,
      // about the view centre, so it flips the final on-screen position.
      transformMatrix.postTranslate(-offsetX, -offsetY);
      if (mirrored) {
        transformMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
      }

      needsUpdate = false;
    }
  }
}
