/*
 * Screen opened for a file-transfer QR code. After the base class parses the scanned text, it
 * checks the code kind, shows the connecting views and asks the pair service helper to invite the
 * scanned device. A successful connection shows a long toast and closes the screen.
 */
package com.motorola.mobiledesktop.scan;

import android.os.Bundle;
import android.widget.Toast;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.PairServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Objects;

import app.util.AppLog;
import app.util.CustomToast;

public class BarcodeFileConnectingActivity extends BaseBarcodeConnectingActivity {
    private static final String TAG = "BarcodeFileConnectingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the kind check so the base createConnect can register this screen as the
        // helper's status listener.
        serviceHelper = PairServiceHelper.getInstance(getApplicationContext());
        if (!barcodeParser.isFileBarcode()) {
            AppLog.warn(TAG, "onCreate is not file qr code");
            // For any other code kind no views are set and no invite is sent.
            return;
        }
        super.initViews();
        // Replaces the device-based connecting text that initViews just set.
        connectingText.setText(R.string.scan_enabling_file_transfer);
        createConnect();
    }

    @Override
    public void onConnect(RemoteClient server) {
        super.onConnect(server);
        AppLog.debug(TAG, "onConnect");
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, while finish is called right away.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CustomToast.makeText(BarcodeFileConnectingActivity.this, R.string.scan_file_channel_exist, Toast.LENGTH_LONG).show();
            }
        });
        finish();
    }

    @Override
    protected void cancelConnect() {
        AppLog.debug(TAG, "cancelConnect");
    }

    @Override
    protected void createConnect() {
        super.createConnect();
        AppLog.debug(TAG, "createConnect");
        try {
            RemoteClient server = barcodeParser.getScanBean().getWsData();
            if(Objects.nonNull(server)) {
                // Tags the client with a fixed service id and source before the invite; a null
                // client from the code is skipped without a message.
                server.setServiceId(19);
                server.setSource("2");
                serviceHelper.inviteConnect(server);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "createConnect error!", e);
        }
    }
}
