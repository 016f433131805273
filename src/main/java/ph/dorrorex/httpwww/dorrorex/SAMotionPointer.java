/*
 * Pairs a pointer id with its normalized point; SAMotionEvent.Initialize builds it and
 * SAInputTouch reads it.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.graphics.Point;

class SAMotionPointer
{
    public int pointerId;
    public Point point;

    public SAMotionPointer(int pointerId, Point point)
    {
        this.pointerId = pointerId;
        this.point = point;
    }
}
