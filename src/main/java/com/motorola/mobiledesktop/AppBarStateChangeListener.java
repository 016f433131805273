/*
 * Turns the app bar's scroll offset into one of three states. It calls the subclass's
 * onStateChanged only when that state differs from the last one seen, so subclasses get one
 * callback per transition rather than one per scroll frame.
 */
package com.motorola.mobiledesktop;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Detects scroll states for {@link AppBarLayout}.
 * This does a basic check on AppBarOffset to determine if it is expanded or collapsed.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Starts as IDLE, so a first callback with a partial offset reports nothing, while a first
     * offset of 0 or of the full range reports once.
     */
    private ScrollState state = ScrollState.IDLE;

    public enum  ScrollState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {
            if (state != ScrollState.EXPANDED) {
                onStateChanged(appBarLayout, ScrollState.EXPANDED);
            }
            state = ScrollState.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (state != ScrollState.COLLAPSED) {
                onStateChanged(appBarLayout, ScrollState.COLLAPSED);
            }
            state = ScrollState.COLLAPSED;
        } else {
            if (state != ScrollState.IDLE) {
                onStateChanged(appBarLayout, ScrollState.IDLE);
            }
            state = ScrollState.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, ScrollState state);
}
