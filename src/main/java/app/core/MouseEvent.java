/*
 * A plain holder for one pointer event. It stores an action type, integer x and y coordinates and
 * a timestamp in public, mutable fields, and toString prints all four for logging.
 */
package app.core;

public class MouseEvent {
    public int actionType;
    public long time;

    public int x;
    public int y;

    public MouseEvent(int actionType, int x, int y, long time) {
        this.actionType = actionType;
        this.x = x;
        this.y = y;
        this.time = time;
    }

    @Override
    public String toString() {
        return "MouseEvent{" +
                "actionType=" + actionType +
                ", x=" + x +
                ", y=" + y +
                ", time=" + time +
                '}';
    }
}
