/*
 * Screen for a remote-desktop QR code. It parses the text as an RDP code and does not check the
 * code kind first. It refuses with a dialog and closes on OK when settings disallow RDP or when
 * the shared connect state reports type 1, 2 or 3. Otherwise it shows the connecting views,
 * registers with the RDP helper and invites the scanned client. On success it opens PcActivity
 * with service type 1 and closes.
 */
package com.motorola.mobiledesktop.scan;

import android.os.Bundle;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Objects;

import app.util.AppLog;
import app.util.SettingsUtils;

public class BarcodeRdpConnectingActivity extends BaseBarcodeConnectingActivity {
    private static final String TAG = "BarcodeRdpConnectingActivity";
    private SwitchDialogManager dialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogManager = new SwitchDialogManager();
        // Parses before any check, so the scan bean read later in initViews and createConnect
        // comes from this RDP parse.
        barcodeParser.parseRdp3Barcode();
        if (!SettingsUtils.isReadyForRdp(getApplicationContext())) {
            dialogManager.showOkDialogWithResId(this, R.string.main_disable_reason_admin_disable_pc, () -> {
                        finish();
                    }
            );
            AppLog.warn(TAG, "onCreate thinkshield disable it");
            return;
        }

        // The connect type comes from the shared state manager set up in the base onCreate.
        int type = connectStateManager.getConnectType();
        if (1 == type) {
            // Type 1 gets the in-use message, formatted with the service name.
            String tips = getString(R.string.function_already_in_use, getString(R.string.main_service_mobile_desktop));
            dialogManager.showOkDialog(this, tips, () -> {
                finish();
            });
            AppLog.warn(TAG, "onCreate already in use");
            return;
        }

        // these connection types do not allow an RDP connection
        if (3 == type || 2 == type) {
            dialogManager.showOkDialogWithResId(this, R.string.scan_can_not_connect_rdp, () -> {
                finish();
            });
            return;
        }

        super.initViews();
        // Set after initViews but before createConnect, which needs it to add this screen as a
        // status listener.
        serviceHelper = RdpServiceHelper.getInstance(getApplicationContext());
        createConnect();
    }

    @Override
    protected void cancelConnect() {
        AppLog.debug(TAG, "cancelConnect");
        // Cancels through the helper singleton with a null argument.
        RdpServiceHelper.getInstance(getApplicationContext()).cancelConnect(null);
    }

    @Override
    public void onConnect(RemoteClient server) {
        super.onConnect(server);
        AppLog.debug(TAG, "onConnect");
        goToPcActivity(1);
        finish();
    }

    protected void createConnect() {
        super.createConnect();
        AppLog.debug(TAG, "createConnect");
        try {
            RemoteClient server = barcodeParser.getScanBean().getWsData();
            // Both the bean and its client must be present; otherwise an error is logged and no
            // invite goes out.
            if (Objects.nonNull(barcodeParser.getScanBean()) && Objects.nonNull(server)) {
                server.setSource("2");
                RdpServiceHelper.getInstance(getApplicationContext()).inviteConnect(server);
            } else {
                AppLog.error(TAG, "createConnect error, RemoteClient maybe is null, pls check the qrcode data!");
            }
        } catch (Exception e) {
            // Exceptions while reading the code or inviting are only logged, and the connecting
            // view stays up.
            AppLog.error(TAG, "createConnect error!", e);
        }
    }
}
