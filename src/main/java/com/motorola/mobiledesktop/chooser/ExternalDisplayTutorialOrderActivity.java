/*
 * A headless activity that starts the external-display tutorial flow and then finishes at once. It
 * reads the external display id from its intent. If the core service is already connected, it asks
 * HardwareDisplayManager to show that display right away. Otherwise it leaves a pending flag that
 * the manager acts on when the service connects.
 */
package com.motorola.mobiledesktop.chooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.AppLog;

public class ExternalDisplayTutorialOrderActivity extends Activity {
   private HardwareDisplayManager hardwareDisplayManager;
   private int externalDisplayId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        externalDisplayId = intent.getIntExtra(
                "external_display_id",0);

        AppLog.debug("ExternalDisplayTutorialOrderActivity", "onCreate with: " + externalDisplayId);

        // A missing extra defaults to 0, so an intent without an id takes this early exit.
        if (externalDisplayId <= 0) {
            finish();
            return;
        }

        hardwareDisplayManager = HardwareDisplayManager.getInstance(this);

        AppLog.debug("ExternalDisplayTutorialOrderActivity", "isCoreServiceConnected: "
                + hardwareDisplayManager.isCoreServiceConnected());
        if (hardwareDisplayManager.isCoreServiceConnected()) {
            hardwareDisplayManager.showDisplay(externalDisplayId);
        } else {
            // On the pending path this id goes unused: once the service connects, the manager
            // shows whichever display it is tracking at that time.
            hardwareDisplayManager.setPendingStartTutorial(true);
        }

        finish();
    }
}
