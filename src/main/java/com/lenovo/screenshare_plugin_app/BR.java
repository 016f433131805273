package com.lenovo.screenshare_plugin_app;

/**
 * What data binding generates for this module: its bindable ids. activity_screen_share declares no
 * variables, so only _all (every property at once) is here.
 */
public class BR {
    public static final int _all = 0;
}
