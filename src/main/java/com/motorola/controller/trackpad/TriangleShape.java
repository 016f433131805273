package com.motorola.controller.trackpad;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.drawable.shapes.PathShape;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The outline is the triangle itself, so shadow and clipping follow the triangle instead of the
 * bounds.
 */
public class TriangleShape extends PathShape {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    private Path path;

    public TriangleShape(Path path, float stdWidth, float stdHeight) {
        super(path, stdWidth, stdHeight);
        this.path = path;
    }

    /**
     * Create a triangle shape
     * @param left the width of the shape
     * @param top the height of the shape
     * @param direction direction the triangle be drawn
     * @return the triangle shape
     */
    public static TriangleShape createTriangle(float left, float top, int direction) {
        // Direction 0 points up, 1 left, 2 right and 3 down; any other value leaves the path
        // empty. Here left is the width and top is the height, and both also become the shape's
        // standard size.
        Path path = new Path();
        switch (direction) {
            case 0:
                path.moveTo(0, top);
                path.lineTo(left, top);
                path.lineTo(left / 2, 0);
                path.close();
                break;
            case 1:
                path.moveTo(0, top / 2);
                path.lineTo(left, 0);
                path.lineTo(left, top);
                path.close();
                break;
            case 2:
                path.moveTo(0, 0);
                path.lineTo(left, top / 2);
                path.lineTo(0, top);
                path.close();
                break;
            case 3:
                path.moveTo(0, 0);
                path.lineTo(left / 2, top);
                path.lineTo(left, 0);
                path.close();
                break;
        }
        return new TriangleShape(path, left, top);
    }

    /**
     * Override the getOutline function to make a convex path for the tip background
     * @param outline the outline of the background to set
     */
    @Override
    public void getOutline(Outline outline) {
        // setConvexPath needs a convex path, and a closed triangle always is one.
        outline.setConvexPath(path);
    }
}
