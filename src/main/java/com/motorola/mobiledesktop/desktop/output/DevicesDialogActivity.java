/*
 * Picks which connected remote client an app should be streamed to, then hands off to
 * DeviceConnectingDialogActivity with the same pkg, user, name, deviceId and source extras.
 * onCreate skips the picker when there is exactly one connected client, or when a current client
 * exists and at least one app stream is open. Otherwise it shows a list, fed through
 * DevicesDialogAdapter, that is refilled whenever the connectivity listener reports a web-socket
 * becoming available or failing. Choosing an entry or cancelling finishes this activity, and
 * onDestroy clears the connectivity listener.
 */
package com.motorola.mobiledesktop.desktop.output;

import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.View;
import android.widget.AdapterView;

import app.binding.DeviceListDialogBinding;

import app.util.AppLog;

import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.service.AppStreamHelper;

import java.util.List;

public class DevicesDialogActivity extends BaseAppcompatActivity {

    private static final String TAG = "DevicesDialogActivity";

    private DeviceListDialogBinding binding;

    private AppStreamManager appStreamManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debug(TAG, "onCreate");

        // launch the DeviceConnectingDialogActivity directly if only 1 connection exists.
        String packageName = getIntent().getStringExtra("pkg");
        // Passed on unchanged as the "user" extra.
        UserHandle userHandle = getIntent().getParcelableExtra("user");
        AppLog.debug(TAG, "onCreate userId=" + userHandle);

        appStreamManager = AppStreamManager.getInstance(this);
        // Example: with one connected client, that client is used at once and no layout is
        // inflated.
        List<RemoteClient> remoteClients = appStreamManager.getConnectedClients();
        if (null != remoteClients && remoteClients.size() == 1) {
            AppLog.debug(TAG, "onCreate only 1 ws connection");
            startConnectingActivity(remoteClients.get(0), packageName, userHandle);
            return;
        }
        // if there are more than 1 connection, then find out the connected remote client
        // that has apps opened on remote device.
        RemoteClient currentClient = AppStreamHelper.getInstance(this).currentClient();
        int num = appStreamManager.getAppStreamCount();
        if (null != currentClient && num > 0) {
            AppLog.debug(TAG, "onCreate There is more than 1 ws connection, "
                    + "and open apps on the one of connection!");
            startConnectingActivity(currentClient, packageName, userHandle);
            return;
        }

        // The binding is inflated only on this path. The early-return paths finish without a
        // layout and register no listener, so updateUiList is never reached there.
        binding = DeviceListDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        DevicesDialogAdapter adapter = new DevicesDialogAdapter();
        binding.contentList.setAdapter(adapter);
        binding.contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns RemoteClient items, so the cast matches what updateDevices
                // stored.
                RemoteClient remoteClient = (RemoteClient) parent.getAdapter().getItem(position);
                startConnectingActivity(remoteClient, packageName, userHandle);
            }
        });
        binding.cancelTv.setOnClickListener(v -> finish());

        // This is the first fill from the list fetched above. A null or empty result shows the
        // not-found text instead.
        updateUiList(remoteClients, adapter);

        // onDestroy passes null through this same setter, which ties the listener to this
        // activity's lifetime.
        AppStreamHelper.getInstance(this).setConnectivityListener(
                new R4ConnectivityManager.ConnectivityListener() {
                    @Override
                    public void onWSAvailable(RemoteClient remoteClient) {
                        // The full connected list is fetched again instead of using the single
                        // client passed in, so the rows always mirror the manager's current state.
                        List<RemoteClient> remoteClients =
                                appStreamManager.getConnectedClients();
                        updateUiList(remoteClients, adapter);
                    }

                    @Override
                    public void onMessage(RemoteClient remoteClient, String message) {

                    }

                    @Override
                    public void onFailure(RemoteClient remoteClient, int errorCode, String extraReason) {
                        List<RemoteClient> remoteClients =
                                appStreamManager.getConnectedClients();
                        updateUiList(remoteClients, adapter);
                    }

                    @Override
                    public void onNotifyUnPair(RemoteClient remoteClient){

                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppStreamHelper.getInstance(this).setConnectivityListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Both branches go through runOnUiThread, so the connectivity callbacks can call this method
     * as well as onCreate. For example, an empty list hides the list view and shows the not-found
     * text.
     */
    private void updateUiList(List<RemoteClient> remoteClients, DevicesDialogAdapter adapter) {
        AppLog.debug(TAG, "updateUiList");
        if (null == remoteClients || remoteClients.size() <= 0) {
            runOnUiThread(() -> {
                binding.deviceNotFoundTv.setVisibility(View.VISIBLE);
                binding.contentList.setVisibility(View.GONE);
            });
            return;
        }

        runOnUiThread(() -> {
            binding.deviceNotFoundTv.setVisibility(View.GONE);
            binding.contentList.setVisibility(View.VISIBLE);
            adapter.updateDevices(remoteClients);
        });
    }

    /**
     * A null client launches nothing, but the method still finishes this activity, so the picker
     * never stays open after it runs.
     */
    private void startConnectingActivity(RemoteClient remoteClient, String packageName,
                                         UserHandle userHandle) {
        Intent intent = new Intent(DevicesDialogActivity.this,
                DeviceConnectingDialogActivity.class);
        if (null != remoteClient) {
            intent.putExtra("pkg", packageName);
            intent.putExtra("name", remoteClient.getDeviceName());
            intent.putExtra("deviceId", remoteClient.getDeviceId());
            intent.putExtra("user", userHandle);
            intent.putExtra("source", remoteClient.getSource());
            startActivity(intent);
        }
        finish();
    }
}
