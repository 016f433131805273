package com.motorola.mobiledesktop.utils;

import android.os.Message;

/**
 * A state of a {@link app.util.StateMachine}.
 */
public interface IState {
    boolean HANDLED = true;
    boolean NOT_HANDLED = false;

    void enter();

    void exit();

    boolean processMessage(Message msg);

    String getName();
}
