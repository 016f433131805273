/*
 * Base for the callback classes, holding an Android Handler set through setHandler and a name that
 * has a getter but no setter.
 */
package gatt;

import android.os.Handler;

public abstract class HandlerHolder {
    private String name;
    private Handler handler;

    public Handler getHandler() {
        return handler;
    }

    public String getName() {
        return name;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
