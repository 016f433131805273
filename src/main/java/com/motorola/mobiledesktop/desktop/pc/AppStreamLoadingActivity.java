/*
 * Full-screen loading screen that plays a looping animation while visible. It finishes itself as
 * soon as it stops, so it lives only while shown and must be launched again to reappear.
 */
package com.motorola.mobiledesktop.desktop.pc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.binding.AppLoadingBinding;

import app.util.AppLog;

import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

public class AppStreamLoadingActivity extends BaseAppcompatActivity {

    private AppLoadingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AppLoadingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppLog.debug("AppStreamLoadingActivity", "onCreate()");

        startAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("AppStreamLoadingActivity", "onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug("AppStreamLoadingActivity", "onNewIntent()");

        // The "restart" extra is read with -1 as the default when absent.
        intent.getIntExtra("restart", -1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug("AppStreamLoadingActivity", "onStop()");
        // The animation is cancelled before finish so the endless loop does not keep running after
        // the screen is left.
        binding.lottieView.cancelAnimation();
        finish();
    }

    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }
    };

    private void startAnimation() {
        binding.lottieView.setVisibility(View.VISIBLE);
        // The animation resource must be set before playAnimation, and the listener is attached
        // before play so that its start callback is not missed.
        binding.lottieView.setAnimation(R.raw.loading);

        binding.lottieView.addAnimatorListener(animatorListener);
        // -1 is the animator's infinite repeat count, so the loop runs until cancelled in onStop.
        binding.lottieView.setRepeatCount(-1);
        binding.lottieView.playAnimation();
    }
}
