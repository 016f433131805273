/*
 * A PathShape holding a triangle whose point faces one of four sides, used by ToolTipPanel for its
 * arrow; it also supplies the triangle as the outline.
 */
package com.motorola.mobiledesktop.desktop.panel;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.drawable.shapes.PathShape;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TriangleShape extends PathShape {

  private Path path;

  public TriangleShape(Path path, float width, float height) {
    super(path, width, height);
    this.path = path;
  }

  // direction: 0 top, 1 left, 2 right, 3 bottom
  public static TriangleShape create(float width, float height, int direction) {
    // Each case spans the full box with the point at the middle of the named side. For direction 3
    // with width 20 and height 10 the points are (0,0), (10,10) and (20,0). Any other direction
    // leaves the path empty.
    Path path = new Path();
    switch (direction) {
      case 0:
        path.moveTo(0, height);
        path.lineTo(width, height);
        path.lineTo(width / 2, 0);
        path.close();
        break;
      case 1:
        path.moveTo(0, height / 2);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.close();
        break;
      case 2:
        path.moveTo(0, 0);
        path.lineTo(width, height / 2);
        path.lineTo(0, height);
        path.close();
        break;
      case 3:
        path.moveTo(0, 0);
        path.lineTo(width / 2, height);
        path.lineTo(width, 0);
        path.close();
        break;
    }
    return new TriangleShape(path, width, height);
  }

  @Override
  public void getOutline(Outline outline) {
    // Uses the same path, so the outline follows the triangle.
    outline.setConvexPath(path);
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Direction {
  }
}
