/*
 * Acts as a launcher screen that finishes at once: the welcome flow on first launch, otherwise the
 * PC-and-display screen or the PC-only screen, depending on display support, after recording a
 * launch check-in.
 */
package com.motorola.mobiledesktop.desktop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.util.AppLog;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.desktop.welcome.WelcomeActivity;
import com.motorola.mobiledesktop.manager.CheckinManager;

public class MainActivity extends BaseAppcompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare View stands in for a layout because nothing is drawn before finish.
        setContentView(new View(this));

        boolean isFirstTimeLaunch = DesktopUtils.isFirstTimeLaunch(this);
        if (isFirstTimeLaunch) {
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {
            // Either DisplayPort or Miracast support is enough to offer the display option.
            boolean isSupportDisplay = DesktopUtils.isDisplayPortEnabled() || MotoDesktopCoreFeature.miracastSupported;
            AppLog.debug("MainActivity", "isSupportDisplay " + isSupportDisplay);

            if (isSupportDisplay) {
                startActivity(new Intent(this, PcAndDisplayFeatureActivity.class));
            } else {
                startActivity(new Intent(this, PcFeatureActivity.class));
            }
        }

        // Report the Ready For launch
        CheckinManager.getInstance(this).sendRfLaunch();
        finish();
    }
}
