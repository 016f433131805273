package com.lenovo.screenshare_plugin_app.common

/**
 * Display state of the menu.
 *
 */
enum class MenuState {
    /**
     * Close menu.
     */
    MINIMIZED,

    /**
     * Open menu.
     */
    MAXIMIZED
}
