/*
 * Marker view interface that adds nothing to IView.
 */
package com.motorola.mobiledesktop.scan;

import com.motorola.mobiledesktop.desktop.main.interfaces.IView;

public interface IScanView extends IView {

}
