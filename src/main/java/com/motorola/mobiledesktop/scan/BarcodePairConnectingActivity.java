/*
 * Screen opened for a pairing QR code. It checks the code kind, shows the connecting views and
 * sends the scanned client to the pair service helper as an invite. On success it closes, and the
 * cancel button calls the helper's cancelConnect with null.
 */
package com.motorola.mobiledesktop.scan;

import android.os.Bundle;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.service.PairServiceHelper;

import java.util.Objects;

import app.util.AppLog;

public class BarcodePairConnectingActivity extends BaseBarcodeConnectingActivity {
    private static final String TAG = "BarcodePairConnectingActivity";
    private SwitchDialogManager dialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogManager = new SwitchDialogManager();
        if (!barcodeParser.isPairBarcode()) {
            AppLog.warn(TAG, "onCreate is not pair qr code");
            return;
        }
        // Set only after the kind check, so for other code kinds the helper stays null and
        // onDestroy skips unregistering.
        serviceHelper = PairServiceHelper.getInstance(getApplicationContext());
        super.initViews();
        createConnect();
    }

    @Override
    protected void cancelConnect() {
        AppLog.debug(TAG, "cancelConnect");
        // Cancels through the helper singleton with a null argument instead of the scanned client.
        PairServiceHelper.getInstance(getApplicationContext()).cancelConnect(null);
    }

    @Override
    public void onConnect(RemoteClient server) {
        super.onConnect(server);
        AppLog.debug(TAG, "onConnect");
        finish();
    }

    protected void createConnect() {
        // Registers this screen as the helper's listener before the invite, so early status
        // callbacks reach it.
        super.createConnect();
        AppLog.debug(TAG, "createConnect");
        try {
            RemoteClient server = barcodeParser.getScanBean().getWsData();
            if (Objects.nonNull(barcodeParser.getScanBean())) {
                server.setSource("2");
                PairServiceHelper.getInstance(getApplicationContext()).inviteConnect(server);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "createConnect error!", e);
        }
    }
}
