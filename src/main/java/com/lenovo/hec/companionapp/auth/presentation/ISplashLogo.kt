/*
 * Contract that starts a splash logo with its activity, image and progress bar, and stops it on
 * the image.
 */
package com.lenovo.hec.companionapp.auth.presentation

import android.widget.ImageView
import android.widget.ProgressBar

interface ISplashLogo {
    fun start(splashActivity: SplashActivity, lenovoSplashScreen: ImageView, progress: ProgressBar)
    fun stop(lenovoSplashScreen: ImageView)
}
