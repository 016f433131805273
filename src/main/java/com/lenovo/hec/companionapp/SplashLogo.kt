/*
 * Plays an animated splash logo. start hides the progress bar, decodes splash_logo as an animated
 * image and runs it in the given ImageView, while stop halts the animation and hides that view.
 */
package com.lenovo.hec.companionapp

import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.lenovo.hec.companionapp.auth.presentation.ISplashLogo
import com.lenovo.hec.companionapp.auth.presentation.SplashActivity
import javax.inject.Inject

class SplashLogo @Inject constructor() : ISplashLogo {

    /**
     * Holds the drawable between start and stop; null until start runs, so stop before start only
     * hides the view.
     */
    var decodeDrawable: AnimatedImageDrawable? = null

    override fun start(splashActivity: SplashActivity, lenovoSplashScreen: ImageView, progress: ProgressBar) {
        progress.visibility = View.GONE
        val source = ImageDecoder.createSource(splashActivity.resources, R.drawable.splash_logo)

        decodeDrawable = ImageDecoder.decodeDrawable(source) as AnimatedImageDrawable
        lenovoSplashScreen.setImageDrawable(decodeDrawable)
        decodeDrawable?.start()
    }

    override fun stop(lenovoSplashScreen: ImageView) {
        decodeDrawable?.stop()
        lenovoSplashScreen.visibility = View.GONE
    }

}
