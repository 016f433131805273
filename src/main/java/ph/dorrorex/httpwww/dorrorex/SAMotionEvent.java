/*
 * Wraps a MotionEvent and converts its coordinates into the native display orientation once, in
 * Initialize. Initialize must run before getX, getY or getPointerList is used; until then they
 * return 0, 0 and an empty list. The action, pressure and main pointer id are read straight from
 * the event without conversion.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

class SAMotionEvent
{
    private final MotionEvent m_Event;
    private final List<SAMotionPointer> m_PointerList;
    private final int m_CurrentOrientation;
    private final int m_NativeWidth;
    private final int m_NativeHeight;

    private int m_PrimaryX;
    private int m_PrimaryY;

    public SAMotionEvent(MotionEvent event, int currentOrientation, int nativeWidth, int nativeHeight)
    {
        this.m_PointerList = new ArrayList<>();
        this.m_Event = event;

        this.m_CurrentOrientation = currentOrientation;
        this.m_NativeWidth = nativeWidth;
        this.m_NativeHeight = nativeHeight;
    }

    public void Initialize()
    {
        // The primary coordinates are those of pointer index 0.
        Point PrimaryCoordinates = PrivateNormalizeCoordinates((int)this.m_Event.getX(), (int)this.m_Event.getY());
        this.m_PrimaryX = PrimaryCoordinates.x;
        this.m_PrimaryY = PrimaryCoordinates.y;

        // The list includes pointer 0, so its first entry repeats the primary point, which is why
        // SAInputTouch skips index 0.
        for (int i = 0; i < this.m_Event.getPointerCount(); i++)
        {
            Point currentPointerPoint = PrivateNormalizeCoordinates((int)this.m_Event.getX(i), (int)this.m_Event.getY(i));
            this.m_PointerList.add(new SAMotionPointer(this.m_Event.getPointerId(i), currentPointerPoint));
        }
    }

    public int getAction()
    {
        return this.m_Event.getAction();
    }

    public int getX()
    {
        return this.m_PrimaryX;
    }

    public int getY()
    {
        return this.m_PrimaryY;
    }

    public int getMainPointerId()
    {
        return this.m_Event.getPointerId(0);
    }

    public List<SAMotionPointer> getPointerList()
    {
        return this.m_PointerList;
    }

    public float getPressure()
    {
        return this.m_Event.getPressure();
    }


    // Maps view coordinates to the native display orientation
    private Point PrivateNormalizeCoordinates(int x, int y)
    {
        switch (this.m_CurrentOrientation)
        {
            case 2:
            {
                int temp = (int)(((double)y / this.m_NativeWidth) * this.m_NativeHeight);
                y = this.m_NativeWidth - (int)(((double)x / this.m_NativeHeight) * this.m_NativeWidth);
                x = temp;
                break;
            }

            case 3:
            {
                x = this.m_NativeWidth - x;
                y = this.m_NativeHeight - y;
                break;
            }

            case 4:
            {
                int temp = this.m_NativeHeight - (int)(((double)y / this.m_NativeWidth) * this.m_NativeHeight);
                y = (int)(((double)x / this.m_NativeHeight) * this.m_NativeWidth);
                x = temp;
                break;
            }
        }

        return new Point(x, y);
    }
}
