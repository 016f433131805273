/*
 * Shows the apps currently being streamed and, when the launching intent asks for it, a list of
 * discovered PCs to stream to. readIntent fills the launch fields, and onCreate then builds both
 * adapters and registers callbacks with AppStreamManager and AppStreamHelper, which onDestroy
 * clears. The discovery callback is registered only between onResume and onPause. updateList
 * switches between the list layout and the empty layout each time the opened-app list changes or a
 * connection succeeds or fails. When a connection becomes available and devices are shown, the
 * package from the intent is sent to that client once per intent, guarded by streamStarted.
 */
package com.motorola.mobiledesktop.desktop.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.motorola.mobiledesktop.desktop.pc.ActivityAppStreamBinding;

import app.util.AppLog;
import app.util.CustomToast;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;

public class AppStreamActivity extends BaseAppcompatActivity {
    private ActivityAppStreamBinding binding;
    private AppStreamAdapter appStreamAdapter;
    private PcDeviceListAdapter pcDeviceAdapter;

    /**
     * These four fields are overwritten by readIntent on every incoming intent; missing extras
     * leave them false or null.
     */
    private boolean showDevices;
    private String pkgName ;
    private UserHandle userHandle;
    private boolean recentLaunch;

    /**
     * Set to true after the first invite so that later onWSAvailable calls for the same intent do
     * not send another one; readIntent sets it back to false.
     */
    private boolean streamStarted = false;

    private R4ConnectivityManager.ConnectivityListener connectivityListener = new R4ConnectivityManager.ConnectivityListener() {

        @Override
        public void onWSAvailable(RemoteClient client) {
            // The work is posted with runOnUiThread because updateList changes views.
            runOnUiThread(() -> {
                updateList(AppStreamManager.getInstance(getApplicationContext()).getOpenedApps());
                if (showDevices && !streamStarted) {
                    // Without a BUNDLE_USER extra, the invite falls back to the user id of this
                    // process.
                    AppStreamHelper.getInstance(AppStreamActivity.this)
                            .inviteConnect(client, pkgName, userHandle != null
                                    ? userHandle.getIdentifier() : Process.myUserHandle().getIdentifier());
                    if (recentLaunch) {
                        // The toast is shown only when the intent carried BUNDLE_ISRECENT=true.
                        CustomToast.makeText(MobileDesktopApplication.getAppContext(), R.string.pc_panel_recent_stream_on_pc, Toast.LENGTH_SHORT).show();
                    }
                    streamStarted = true;
                }
            });
        }

        @Override
        public void onFailure(RemoteClient client, int errorCode, String errorString) {
            runOnUiThread(() -> {
                // A failure only refreshes the layout, so devicesLyt shows again if no client with
                // capability 15 is still connected.
                updateList(AppStreamManager.getInstance(getApplicationContext()).getOpenedApps());
            });
        }

        @Override
        public void onMessage(RemoteClient client, String message) {

        }

        @Override
        public void onNotifyUnPair(RemoteClient client) {

        }
    };

    private PcViewCallback pcViewCallback = discoveredDevices -> {
        runOnUiThread(() -> {
            // The callback's argument is not used; the list is read again from
            // MotoDiscoveryManager by service id 15, the same value onResume sets as the service
            // type.
            List<DeviceBean> deviceList = MotoDiscoveryManager.getInstance(AppStreamActivity.this).getDeviceListByServiceId(15);
            AppLog.debug("AppStreamActivity", "mPcViewCallback onListRefresh list.size() " + deviceList.size());
            pcDeviceAdapter.updateDataset(deviceList);
        });
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run before the adapters are built, because pcDeviceAdapter below takes
        // pkgName and userHandle from it.
        readIntent(getIntent());

        binding = ActivityAppStreamBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppLog.debug("AppStreamActivity", "onCreate()");

        AppStreamManager appStreamManager = AppStreamManager.getInstance(this);
        appStreamAdapter = new AppStreamAdapter(this);
        binding.openedAppsListView.setAdapter(appStreamAdapter);

        // The first render happens before the callback is set, so the screen is filled even if no
        // refresh ever arrives.
        updateList(appStreamManager.getOpenedApps());
        // The list is read on whatever thread invokes the callback, and only the view update is
        // posted to the UI thread.
        appStreamManager.setCallback(() -> {
            AppLog.debug("AppStreamActivity", "onListRefresh");
            ArrayList<AppStreamOpenedBean> appStreams = appStreamManager.getOpenedApps();
            runOnUiThread(() -> {
                updateList(appStreams);
            });
        });

        binding.closeAllTv.setOnClickListener(v -> {
            AppLog.info("AppStreamActivity", "close all active apps");
            appStreamManager.stopAllOpenedApps();
        });

        pcDeviceAdapter = new PcDeviceListAdapter(this, 15, AppStreamHelper.getInstance(this));
        pcDeviceAdapter.setPkg(pkgName);
        // Here the user id is set only when the intent has one, while onNewIntent falls back to
        // the process user.
        if (userHandle != null) {
            pcDeviceAdapter.setUserId(userHandle.getIdentifier());
        }
        binding.deviceListView.setAdapter(pcDeviceAdapter);

        // Both this listener and the manager callback are cleared in onDestroy, so the shared
        // instances stop calling into a finished activity.
        AppStreamHelper.getInstance(this).setConnectivityListener(connectivityListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStreamManager.getInstance(this).setCallback(null);
        AppStreamHelper.getInstance(this).setConnectivityListener(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppStreamManager appStreamManager = AppStreamManager.getInstance(this);
        readIntent(intent);
        pcDeviceAdapter.setPkg(pkgName);
        pcDeviceAdapter.setUserId(userHandle != null
                ? userHandle.getIdentifier() : Process.myUserHandle().getIdentifier());
        AppLog.info("AppStreamActivity","onNewIntent() isShowDevices " + showDevices);
        updateList(appStreamManager.getOpenedApps());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Discovery results are delivered only while the activity is in the foreground.
        MotoDiscoveryManager.getInstance(this).setPcViewCallback(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MotoDiscoveryManager.getInstance(this).setServiceType(15);
        MotoDiscoveryManager.getInstance(this).setPcViewCallback(pcViewCallback);
        MotoDiscoveryManager.getInstance(this).startScanDevice(false);
    }


    /**
     * Any opened app shows the list and "close all". An empty list shows the empty illustration
     * and, when devices are requested, hides devicesLyt if any connected client has capability 15.
     * For example, with 0 apps, showDevices true and 1 such client, devicesLyt is GONE. In the
     * other cases devicesLyt keeps its last visibility.
     */
    private void updateList(ArrayList<AppStreamOpenedBean> openedApps) {
        if (openedApps.size() > 0) {
            binding.illustrationImg.setImageResource(R.drawable.ic_illustration_stream_apps);
            binding.closeAllTv.setVisibility(View.VISIBLE);
            binding.openedAppsLyt.setVisibility(View.VISIBLE);
            binding.noOpenAppsLyt.setVisibility(View.GONE);
        } else {
            binding.illustrationImg.setImageResource(R.drawable.ic_illustration_no_app_opened);
            binding.closeAllTv.setVisibility(View.GONE);
            binding.openedAppsLyt.setVisibility(View.GONE);
            binding.noOpenAppsLyt.setVisibility(View.VISIBLE);
            if (showDevices) {
                boolean isPcConnected = R4ConnectivityManager.getInstance(getApplicationContext())
                        .getConnectedClientsWithCap(15).size() > 0;
                AppLog.info("AppStreamActivity","isPcConnected "+ isPcConnected);
                binding.devicesLyt.setVisibility(isPcConnected ? View.GONE : View.VISIBLE);
            }
        }

        // The adapter is updated in both branches, so an empty list also clears the rows.
        appStreamAdapter.notifyDataSetChanged(openedApps);
    }


    /**
     * Every call resets streamStarted, so a new intent can trigger one more invite.
     */
    private void readIntent(Intent intent) {
        this.showDevices = intent.getBooleanExtra("SHOW_DEVICES", false);
        this.pkgName = intent.getStringExtra("PKG_NAME");
        this.userHandle = (UserHandle) intent.getParcelableExtra("BUNDLE_USER");
        this.recentLaunch = intent.getBooleanExtra("BUNDLE_ISRECENT", false);
        this.streamStarted = false;

        int errorCode = intent.getIntExtra("error_code", 0);
        // An error_code of 0 or an absent extra shows no dialog; any other value is passed to
        // SwitchDialogManager.
        if (errorCode != 0) {
            SwitchDialogManager switchDialogManager = new SwitchDialogManager();
            switchDialogManager.showConnectStatusDialog(errorCode, this, null);
        }
    }

}
