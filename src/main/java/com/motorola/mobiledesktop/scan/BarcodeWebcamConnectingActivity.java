/*
 * Screen for a webcam QR code. It checks the code kind, then refuses with a dialog and closes on
 * OK when settings disallow webcam use or capability 3 is off. Otherwise it registers with the
 * webcam helper and invites the scanned client. On success it opens PcActivity with service type 3
 * and closes, and onResume also closes the screen whenever the helper reports status 2.
 */
package com.motorola.mobiledesktop.scan;

import android.os.Bundle;

import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Objects;

import app.util.AppLog;
import app.util.SettingsUtils;

public class BarcodeWebcamConnectingActivity extends BaseBarcodeConnectingActivity {
    private static final String TAG = "BarcodeWebcamConnectingActivity";
    private SwitchDialogManager dialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogManager = new SwitchDialogManager();
        if (!barcodeParser.isWebcamBarcode()) {
            AppLog.warn(TAG, "onCreate is not webcam qr code");
            return;
        }

        // The settings check runs before the capability check, so when both fail only the settings
        // dialog shows.
        if (!SettingsUtils.isReadyForWebcam(getApplicationContext())) {
            dialogManager.showOkDialogWithResId(this, R.string.main_disable_reason_admin_disable_pc, () -> {
                        finish();
                    }
            );
            AppLog.warn(TAG, "onCreate thinkshield disable it");
            return;
        }

        if(!ReadyForCapabilityManager.getInstance(this).getCapability(3)) {
            dialogManager.showOkDialogWithResId(this, R.string.scan_capability_disable_tip, () -> {
                finish();
            });
            AppLog.warn(TAG, "onCreate webcam capability is disabled");
            return;
        }
        // Set only once the checks pass, so a refused screen leaves the helper null and onDestroy
        // skips unregistering.
        serviceHelper = WebcamServiceHelper.getInstance(getApplicationContext());
        super.initViews();
        createConnect();
    }

    @Override
    protected void cancelConnect() {
        AppLog.debug(TAG, "cancelConnect");
        // Cancels through the helper singleton with a null argument.
        WebcamServiceHelper.getInstance(getApplicationContext()).cancelConnect(null);
    }

    @Override
    public void onConnect(RemoteClient server) {
        super.onConnect(server);
        AppLog.debug(TAG, "onConnect");
        // Uses the same number as the capability check in onCreate.
        goToPcActivity(3);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a helper already at status 2 closes the
        // screen straight away, and the same happens on each later return to the front.
        if(WebcamServiceHelper.getInstance(getApplicationContext()).getConnectStatus() == 2) {
            finish();
        }
    }

    protected void createConnect() {
        super.createConnect();
        AppLog.debug(TAG, "createConnect");
        // Registers the listener in the base call first, then sends the invite.
        try {
            RemoteClient server = barcodeParser.getScanBean().getWsData();
            if (Objects.nonNull(barcodeParser.getScanBean())) {
                server.setSource("2");
                WebcamServiceHelper.getInstance(getApplicationContext()).inviteConnect(server);
            }
        } catch (Exception e) {
            // Exceptions while reading the code or inviting are only logged.
            AppLog.error(TAG, "createConnect error!", e);
        }
    }
}
