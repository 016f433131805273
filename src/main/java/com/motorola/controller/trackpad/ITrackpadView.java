/*
 * Trackpad view callbacks; each has an empty default body, so implementers override only those
 * they use.
 */
package com.motorola.controller.trackpad;

public interface ITrackpadView {

    default void onShowCurrentMode(int mode) {

    }

    default void onPointerModeChanged(int mode) {

    }

    default void onHelpClick() {

    }

    default void onModeClick() {

    }

    default void onBackClick() {

    }
}
