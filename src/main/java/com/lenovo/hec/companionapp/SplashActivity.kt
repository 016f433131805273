/*
 * Shows the splash logo, animating it when the decoded drawable is animated. After WAIT_TIME
 * milliseconds it opens LandingPageActivity and finishes itself, so back does not return to the
 * splash.
 */
package com.lenovo.hec.companionapp

import android.content.Intent
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    companion object {
        val WAIT_TIME: Long = BuildConfig.splashScreenWaitTime
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        showLogoAnimation()

        showLandingPage()
    }

    private fun showLogoAnimation() {
        val imageView: ImageView = findViewById(R.id.lenovo_splash_screen)

        val imageSource = ImageDecoder.createSource(resources, R.drawable.splash_logo)
        // decodeDrawable returns an AnimatedImageDrawable for animated sources. The as? cast
        // starts only that case, so a still image simply displays.
        val drawable = ImageDecoder.decodeDrawable(imageSource)
        imageView.setImageDrawable(drawable)
        (drawable as? AnimatedImageDrawable)?.start()
    }

    private fun showLandingPage() {
        // The delay is counted from onCreate and does not depend on how long the animation runs.
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(this, LandingPageActivity::class.java)
            startActivity(intent)
            finish()
        }, WAIT_TIME)
    }
}
