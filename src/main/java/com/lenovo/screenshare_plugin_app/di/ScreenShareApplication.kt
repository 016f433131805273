package com.lenovo.screenshare_plugin_app.di

import android.app.Application

/**
 * Custom Application class for the ScreenShare SDK.
 */
class ScreenShareApplication : Application()
