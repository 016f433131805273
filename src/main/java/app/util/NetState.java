package app.util;

import android.os.Message;

import com.motorola.mobiledesktop.utils.IState;

/**
 * Base state of a {@link StateMachine}: does nothing on enter/exit and leaves every message to its parent.
 */
public class NetState implements IState {

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
