package com.motorola.mobiledesktop.desktop.main.interfaces;

/**
 * Base view contract: a presenter enables it, or disables it for a given duration.
 */
public interface IView {
    public void enableView();
    public void disableView(int duration);
}
