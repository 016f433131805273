package com.motorola.mobiledesktop.desktop.main.interfaces;

/**
 * Base view contract: a presenter enables it, or disables it giving a reason string resource.
 */
public interface IView {
    public void enableView();
    public void disableView(int reasonResId);
}
