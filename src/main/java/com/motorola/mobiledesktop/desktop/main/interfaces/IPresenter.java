/*
 * Generic presenter contract that binds one view of type T with attachView and unbinds it with
 * detachView.
 */
package com.motorola.mobiledesktop.desktop.main.interfaces;

public interface IPresenter<T extends IView> {
    public void attachView(T view);
    public void detachView();
}
