/*
 * Screen for a proxy QR code that leads to a hotspot-based connection. After checking the code
 * kind, it shows a dialog and closes on OK when settings disallow proxy use, when the hotspot
 * helper reports state 1 or 2, or when capability 13 is off. Otherwise it shows the connecting
 * views and invites the scanned client through the hotspot helper. On success it opens PcActivity
 * with service type 13 and closes.
 */
package com.motorola.mobiledesktop.scan;

import android.os.Bundle;

import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Objects;

import app.util.AppLog;
import app.util.SettingsUtils;

public class BarcodeProxyConnectingActivity extends BaseBarcodeConnectingActivity {
    private static final String TAG = "BarcodeProxyConnectingActivity";
    /**
     * Stored by createConnect so cancelConnect can cancel by its device id; it stays null until
     * then.
     */
    private RemoteClient remoteClient;
    private SwitchDialogManager dialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogManager = new SwitchDialogManager();
        if (!barcodeParser.isProxyBarcode()) {
            AppLog.warn(TAG, "onCreate is not proxy qr code");
            return;
        }

        // The settings check comes before the helper is looked up, so a refused screen never
        // registers a listener.
        if (!SettingsUtils.isReadyForProxy(getApplicationContext())) {
            dialogManager.showOkDialogWithResId(this, R.string.main_disable_reason_admin_disable_pc, () -> {
                        finish();
                    }
            );
            AppLog.warn(TAG, "onCreate thinkshield disable it");
            return;
        }

        HotspotServiceHelper helper = HotspotServiceHelper.getInstance(getApplicationContext());
        // Stored in the base field so createConnect registers this screen with the hotspot helper
        // and onDestroy removes it.
        serviceHelper = helper;
        int status = helper.getState();
        // the hotspot service is already busy in these states
        if (2 == status || 1 == status) {
            // Formats the shared in-use string with the service name.
            String tips = getString(R.string.function_already_in_use, getString(R.string.main_service_share_mobile_data));
            dialogManager.showOkDialog(this, tips, () -> {
                finish();
            });
            AppLog.warn(TAG, "onCreate already in use");
            return;
        }

        if(!ReadyForCapabilityManager.getInstance(this).getCapability(13)) {
            dialogManager.showOkDialogWithResId(this, R.string.scan_capability_disable_tip, () -> {
                finish();
            });
            AppLog.warn(TAG, "onCreate hotspot capability is disabled");
            return;
        }
        // Views are built only after every check passes, so the refusal dialogs show over a screen
        // with no content set.
        super.initViews();
        createConnect();
    }

    @Override
    protected void cancelConnect() {
        AppLog.debug(TAG, "cancelConnect");

       // With no stored client, for example when onCreate ended early or reading the code threw,
       // there is nothing to cancel.
       if (Objects.nonNull(remoteClient)) {
           HotspotServiceHelper.getInstance(getApplicationContext()).cancelConnect(remoteClient.getDeviceId());
       }
    }

    @Override
    public void onConnect(RemoteClient server) {
        super.onConnect(server);
        AppLog.debug(TAG, "onConnect");
        // Uses the same number as the capability check in onCreate, then closes this screen.
        goToPcActivity(13);
        finish();
    }

    protected void createConnect() {
        super.createConnect();
        AppLog.debug(TAG, "createConnect");
        try {
            remoteClient = barcodeParser.getScanBean().getWsData();
            // A null client from the code means no invite and no message.
            if (Objects.nonNull(remoteClient)) {
                remoteClient.setSource("2");
                HotspotServiceHelper.getInstance(getApplicationContext()).inviteConnect(remoteClient);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "createConnect error!", e);
        }
    }
}
