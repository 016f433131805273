/*
 * Shows a cancellable connecting dialog while the streaming helper invites one remote client to
 * stream a package for a given user. onCreate reads the package, client name, id, source and user
 * handle from the launch intent. It builds a RemoteClient from them, registers the status listener
 * and then calls inviteConnect. The listener closes the activity when a connect or stop event
 * arrives for service id 15, and on failure it shows a status dialog that closes the activity when
 * dismissed. onDestroy unregisters the listener and cancels the request unless the helper's
 * connect status is 4.
 */
package com.motorola.mobiledesktop.desktop.output;

import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;

import app.binding.DeviceConnectingBinding;

import app.util.AppLog;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.readyfor.plugin.appstreaming.R;

public class DeviceConnectingDialogActivity extends BaseAppcompatActivity {

    private static final String TAG = "DeviceConnectingDialogActivity";

    private DeviceConnectingBinding binding;

    private String packageName;

    /**
     * Stays 0 when the intent carries no "user" handle, so the invite and cancel calls then use
     * user id 0.
     */
    private int userId;

    private SwitchDialogManager switchDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DeviceConnectingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        switchDialogManager = new SwitchDialogManager();

        Intent intent = getIntent();
        // These extra keys match the ones DevicesDialogActivity.startConnectingActivity puts on
        // the intent.
        packageName = intent.getStringExtra("pkg");
        String clientName = intent.getStringExtra("name");
        String clientId = intent.getStringExtra("deviceId");
        String source = intent.getStringExtra("source");
        UserHandle userHandle = intent.getParcelableExtra("user");
        if (null != userHandle) {
            userId = userHandle.getIdentifier();
        }

        String connecting = getString(R.string.connecting);
        // Falls back to the plain connecting text when the name extra is null or empty; otherwise
        // the client name fills the formatted string.
        if (!TextUtils.isEmpty(clientName)) {
            connecting = String.format(getString(R.string.dialog_miracast_connecting),
                    clientName);
        }

        binding.connecting.setText(connecting);
        binding.connectingCancel.setOnClickListener(v -> {
            AppLog.debug(TAG, "handleCancelBtn");
            // Cancels the streaming request for this package and user before closing. onDestroy
            // also cancels unless the status is 4, so the cancel can be sent twice.
            AppStreamHelper.getInstance(this).cancelForUser(packageName, userId);
            finish();
        });

        RemoteClient remoteClient = new RemoteClient();
        remoteClient.setDeviceId(clientId);
        remoteClient.setDeviceName(clientName);
        remoteClient.setSource(source);

        AppStreamHelper helper = AppStreamHelper.getInstance(this);
        // The listener is registered before inviteConnect, so status events for this invite have a
        // receiver.
        helper.addServiceStatusListener(serviceStatusListener);
        helper.inviteConnect(remoteClient, packageName, userId);
    }

    /**
     * Callbacks are posted to the UI thread before finishing. Events whose client is null or whose
     * service id is not 15 are ignored, so another service's events do not close this dialog.
     */
    private IServiceStatusListener serviceStatusListener = new IServiceStatusListener() {
        @Override
        public void onConnect(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onConnect remoteClient:" + remoteClient);
            runOnUiThread(() -> {
                if (null == remoteClient || 15 != remoteClient.getServiceId()) {
                    return;
                }
                finish();
            });
        }

        @Override
        public void onStart(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onStart remoteClient:" + remoteClient);
        }

        @Override
        public void onFailure(RemoteClient remoteClient, int err, String extraReason) {
            AppLog.debug(TAG, "onFailure remoteClient:" + remoteClient + ", code:" + err
                    + ", reason:" + extraReason);
            runOnUiThread(() -> {
                if (null == remoteClient || 15 != remoteClient.getServiceId()) {
                    return;
                }
                // The activity closes on either the cancel or the confirm path, after the user has
                // seen the failure code.
                switchDialogManager.showConnectStatusDialog(err, DeviceConnectingDialogActivity.this,
                        new SwitchDialogManager.DialogCallback() {
                            @Override
                            public void onCancelled() {
                                finish();
                            }

                            @Override
                            public void onConfirmed() {
                                finish();
                            }
                        });
            });
        }

        @Override
        public void onStop(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onStop remoteClient:" + remoteClient);
            runOnUiThread(() -> {
                if (null == remoteClient || 15 != remoteClient.getServiceId()) {
                    return;
                }
                finish();
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppStreamHelper helper = AppStreamHelper.getInstance(this);
        // Removing the listener first stops callbacks from reaching a destroyed activity.
        helper.removeServiceStatusListener(serviceStatusListener);
        // Any exit while the status is not 4, including back navigation, withdraws the pending
        // request for this package and user.
        if (helper.getConnectStatus() != 4) {
            AppLog.debug(TAG, "onDestroy cancel");
            helper.cancelForUser(packageName, userId);
        }
    }
}
