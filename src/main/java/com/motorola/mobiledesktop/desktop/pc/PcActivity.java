/*
 * Shows the devices and connection state for one service, chosen by the integer "service_type"
 * intent extra (1, 3, 13 or 20, each mapped to its own service helper), and lets the user
 * disconnect or open the scanner. onCreate reads the extras, picks the helper, fills the titles,
 * sets permission rules, registers settings observers and binds the CLI view to the presentation
 * view model. That order matters because observeLiveData reads the helper and view model state set
 * earlier. onResume registers discovery, connect-state and service-status listeners and re-reads
 * the current connection, and onPause removes them again. Listener results end in
 * showConnectedView or updateUiToUnConnected, which switch the main view and push the same state
 * into the view model that drives the CLI view.
 */
package com.motorola.mobiledesktop.desktop.pc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.binding.PcActivityBinding;

import app.device.compat.CLIManagerHelper;
import app.device.compat.MotorolaSettingsHelper;
import desktop.displayconnected.DisplayConnectedFragment;
import app.transfer.viewmodel.PcActivityPresentationViewModel;
import app.util.AppLog;
import app.util.CustomToast;
import app.util.SettingsUtils;

import com.google.gson.Gson;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.scan.CameraActivity;
import com.motorola.mobiledesktop.service.BaseServiceHelper;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;

public class PcActivity extends BaseAppcompatActivity {

    private static final String TAG = "PcActivity";
    private ContentResolver contentResolver;
    /**
     * Service id read from the intent, -1 when the extra is absent; callbacks compare RemoteClient
     * service ids against it so events for other services are ignored.
     */
    private int serviceType;
    private MotoDiscoveryManager discoveryManager;
    private ConnectStateManager connectStateManager;
    private PermissionAndSwitchStatusHelper mPermissionSwitchHelper;
    private SwitchDialogManager switchDialogManager;
    private PcActivityBinding binding;
    /**
     * deviceListAdapter fills the main view directly, while connectedListAdapter fills the CLI
     * view from the view model's device list.
     */
    private PcDeviceListAdapter deviceListAdapter;
    private PcDeviceListAdapter connectedListAdapter;
    private DisplayManager displayManager;
    private PcActivityPresentationViewModel viewModel;
    /**
     * True only between onStart and onStop; updateUiToUnConnected checks it before touching the
     * views.
     */
    private boolean isStarted;
    /**
     * Stays null when serviceType is none of 1, 3, 13 or 20, in which case listener registration
     * and updateConnectedStatusView do nothing.
     */
    private BaseServiceHelper serviceHelper = null;

    /**
     * The list passed to the callback is not used: it re-queries the discovery manager by
     * serviceType on the UI thread, so the main view only ever shows devices of this service.
     */
    private PcViewCallback listRefreshCallback = deviceList -> {
        AppLog.debug(TAG, "mPcViewCallback onListRefresh");
        runOnUiThread(() -> {
            List<DeviceBean> list = discoveryManager.getDeviceListByServiceId(serviceType);
            // On a null or empty result the main adapter keeps its old rows but its layout is
            // hidden, and the view model gets a new empty list so the CLI view switches to its
            // empty state as well.
            if (list == null || list.size() <= 0) {
                binding.mainView.deviceListLayout.setVisibility(View.GONE);
                binding.mainView.emptyLayout.setVisibility(View.VISIBLE);
                viewModel.updateDataset(new ArrayList<>());
            } else {
                binding.mainView.deviceListLayout.setVisibility(View.VISIBLE);
                binding.mainView.emptyLayout.setVisibility(View.GONE);
                deviceListAdapter.updateDataset(list);
                viewModel.updateDataset(list);
            }
        });
    };

    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            AppLog.debug(TAG, "onDisplayAdded displayId " + displayId);
            // The toast appears only when the CLI screen is showing, the connect type is 1 and the
            // UI display mode is 0; otherwise an added display is just logged.
            if (!CLIManagerHelper.isShowOnCliScreen(PcActivity.this)) return;
            if (connectStateManager.getConnectType() == 1
                    && ScreenManager.getInstance(PcActivity.this).getUiDisplayMode() == 0) {
                AppLog.debug(TAG, "notifyMirrorToast received");
                CustomToast.makeText(PcActivity.this, R.string.cli_mirror_notify_toast,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };

    /**
     * Each callback that updates the lists repeats the service-id check inside its UI-thread
     * block, so null clients and clients of another service change nothing.
     */
    private IServiceStatusListener serviceStatusListener = new IServiceStatusListener() {
        @Override
        public void onConnect(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onConnect remoteClient:" + remoteClient);
            // No runOnUiThread here because showConnectedView posts to the UI thread itself and
            // does its own service-id check.
            showConnectedView(remoteClient);
        }

        @Override
        public void onFailure(RemoteClient remoteClient, int code, String reason) {
            AppLog.debug(TAG, "onFailure remoteClient:" + remoteClient + ", code:" + code +
                    ", reason:" + reason);
            // This local shadows the field: it holds the client's id, or -1 for a null client, and
            // updateUiToUnConnected uses it only in its log line.
            int serviceType = remoteClient != null ? remoteClient.getServiceId() : -1;
            runOnUiThread(() -> {
                if (remoteClient == null || PcActivity.this.serviceType != remoteClient.getServiceId()) {
                    return;
                }
                List<DeviceBean> list = discoveryManager.getDeviceListByServiceId(PcActivity.this.serviceType);
                AppLog.debug(TAG, "onFailure list:" + list);
                deviceListAdapter.updateDataset(list);
                viewModel.updateDataset(list);
                updateUiToUnConnected(serviceType);
                // After the lists are refreshed and the UI reset to unconnected, the failure code
                // is shown in a status dialog.
                switchDialogManager.showConnectStatusDialog(code, PcActivity.this, null);
            });
        }

        @Override
        public void onStart(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onStart remoteClient:" + remoteClient);
            runOnUiThread(() -> {
                if (remoteClient == null || PcActivity.this.serviceType != remoteClient.getServiceId()) {
                    return;
                }
                // onStart only refreshes the device lists; the connected layout waits for
                // onConnect.
                List<DeviceBean> list = discoveryManager.getDeviceListByServiceId(PcActivity.this.serviceType);
                AppLog.debug(TAG, "onStart list:" + list);
                deviceListAdapter.updateDataset(list);
                viewModel.updateDataset(list);
            });
        }

        @Override
        public void onStop(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onStop remoteClient:" + remoteClient);
            int serviceType = 1;
            if (remoteClient != null) {
                serviceType = remoteClient.getServiceId();
            }
            // Copied into an effectively final local so the lambda below can capture it.
            int finalServiceType = serviceType;
            runOnUiThread(() -> {
                if (remoteClient == null || PcActivity.this.serviceType != remoteClient.getServiceId()) {
                    return;
                }
                List<DeviceBean> list = discoveryManager.getDeviceListByServiceId(PcActivity.this.serviceType);
                AppLog.debug(TAG, "onStop list:" + list);
                deviceListAdapter.updateDataset(list);
                viewModel.updateDataset(list);
                updateUiToUnConnected(finalServiceType);
            });
        }
    };

    /**
     * A Handler built with no arguments binds to the looper of the thread constructing the
     * activity, so onChange runs on that thread.
     */
    private ContentObserver settingsObserver=new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Finishes when the readiness flag for the current service is off; for example
            // serviceType 3 with isReadyForWebcam false closes the screen, while a false RDP flag
            // does not.
            if(!SettingsUtils.isReadyForRdp(getBaseContext())&&serviceType==1){
                finish();
            }else if(!SettingsUtils.isReadyForWebcam(getBaseContext())&&serviceType==3){
                finish();
            }else if(!SettingsUtils.isReadyForProxy(getBaseContext())&&serviceType==13){
                finish();
            }else if(!SettingsUtils.isReadyForFileTransfer(getBaseContext())&&serviceType==20){
                finish();
            }

            AppLog.debug(TAG, "ContentObserver changed()");
        }
    };

    private ConnectStateManager.ConnectStateListener connectStateListener =
            new ConnectStateManager.ConnectStateListener() {
                @Override
                public void onConnectStateChanged(int status, String clientDeviceName,
                                                  String serverAddress) {
                    runOnUiThread(() -> {
                        // Status 0 is handled as a disconnect; other statuses are ignored, and
                        // only serviceType 1 reacts.
                        if (status == 0) {
                            AppLog.debug(TAG, "onConnectStateChanged RDP disconnect");
                            if (serviceType == 1) {
                                updateUiToUnConnected(1);
                            }
                        }
                    });
                }

                @Override
                public void onRdpConnectTimeout() {
                    // A timeout resets the UI the same way as a status-0 disconnect.
                    runOnUiThread(() -> {
                        if (serviceType == 1) {
                            updateUiToUnConnected(1);
                        }
                    });
                }

                @Override
                public void onRdpExceptionDisconnected(String serverAddress) {
                    // An exceptional disconnect also resets the UI, again only for serviceType 1.
                    runOnUiThread(() -> {
                        if (serviceType == 1) {
                            updateUiToUnConnected(1);
                        }
                    });
                }

                @Override
                public void onRdpServerListening() {

                }
            };

    /**
     * The adapter is built even when no helper matched, receiving a null helper; registering the
     * callback here lets the first list refresh arrive before onResume.
     */
    private void initDeviceList() {
        if (serviceType == 1) {
            serviceHelper = RdpServiceHelper.getInstance(getApplicationContext());
        } else if (serviceType == 3) {
            serviceHelper = WebcamServiceHelper.getInstance(getApplicationContext());
        } else if (serviceType == 13) {
            serviceHelper = HotspotServiceHelper.getInstance(getApplicationContext());
        } else if (serviceType == 20) {
            serviceHelper = FileExplorerServiceHelper.getInstance(getApplicationContext());
        }
        deviceListAdapter = new PcDeviceListAdapter(this, serviceType, serviceHelper);
        binding.mainView.deviceList.setAdapter(deviceListAdapter);
        discoveryManager.setPcViewCallback(listRefreshCallback);
    }

    /**
     * Dispatches on the view model state, which onCreate set to serviceType, so each button stops
     * the service this screen was opened for.
     */
    private void disconnect() {
        AppLog.debug(TAG, "disconnect mServiceType=" + viewModel.getCurrentState());
        if (viewModel.getCurrentState() == 3) {
            WebcamServiceHelper.getInstance(this).stopHostService(null);
        } else if (viewModel.getCurrentState() == 1) {
            RdpServiceHelper.getInstance(this).stopHostService(null);
        } else if (viewModel.getCurrentState() == 13) {
            HotspotServiceHelper hotspotServiceHelper = HotspotServiceHelper.getInstance(this);
            // Stopping the hotspot needs the current client's device id; with no current client
            // nothing is stopped. The other services are stopped with a null argument.
            RemoteClient remoteClient = hotspotServiceHelper.currentClient();
            if (remoteClient != null) {
                hotspotServiceHelper.stopHostService(remoteClient.getDeviceId());
            }
        } else if (viewModel.getCurrentState() == 20) {
            FileExplorerServiceHelper.getInstance(this).stopHostService(null);
        }
    }

    private void observeLiveData() {
        // Built from the current state and serviceHelper, so this must run after initDeviceList
        // and setCurrentState.
        connectedListAdapter = new PcDeviceListAdapter(this,
                viewModel.getCurrentState(), serviceHelper);
        binding.cliView.deviceList.setAdapter(connectedListAdapter);
        // All three disconnect buttons share disconnect(), which chooses the service from the
        // state rather than from the button.
        binding.cliView.rdpDisconnectButton.setOnClickListener(v -> disconnect());
        binding.cliView.webcamDisconnectButton.setOnClickListener(v -> disconnect());
        binding.cliView.hotspotDisconnectButton.setOnClickListener(v -> disconnect());

        viewModel.getPrimaryText().observe(this, s -> {
            AppLog.debug(TAG, "getClientNameLiveData() onChanged " + s);
            // The same formatted name goes onto all three connected layouts, so whichever one is
            // visible shows it.
            binding.cliView.rdpClientName.setText(String.format(getResources().getString(R.string.pc_connected_name), s));
            binding.cliView.webcamClientName.setText(String.format(getResources().getString(R.string.pc_connected_name), s));
            binding.cliView.hotspotClientName.setText(String.format(getResources().getString(R.string.pc_connected_name), s));
        });

        viewModel.getSecondaryText().observe(this, s -> {
            AppLog.debug(TAG, "getResolutionStringLiveData() onChanged " + s);
            // INVISIBLE keeps the resolution row's space in the layout instead of collapsing it.
            if (!TextUtils.isEmpty(s)) {
                binding.cliView.resolutionLayout.setVisibility(View.VISIBLE);
                binding.cliView.resolutionText.setText(s);
            } else {
                binding.cliView.resolutionLayout.setVisibility(View.INVISIBLE);
            }
        });

        viewModel.getHintText().observe(this, s -> {
            AppLog.debug(TAG, "getTitleLiveData() onChanged " + s);
            setTitleText(s);
        });

        // The emitted value is ignored: each emission hides all four layouts, then shows the one
        // matching the state. For state 20 or any other value none is shown.
        viewModel.isConnectedVisible().observe(this, v -> {
            AppLog.debug(TAG, "getUpdateUIToConnectLiveData() onChanged") ;
            binding.cliView.notConnectedLayout.setVisibility(View.GONE);
            binding.cliView.rdpConnectedLayout.setVisibility(View.GONE);
            binding.cliView.webcamConnectedLayout.setVisibility(View.GONE);
            binding.cliView.hotspotConnectedLayout.setVisibility(View.GONE);

            if (viewModel.getCurrentState() == 1) {
                binding.cliView.rdpConnectedLayout.setVisibility(View.VISIBLE);
            } else if (viewModel.getCurrentState() == 3) {
                binding.cliView.webcamConnectedLayout.setVisibility(View.VISIBLE);
            } else if (viewModel.getCurrentState() == 13) {
                binding.cliView.hotspotConnectedLayout.setVisibility(View.VISIBLE);
            }
        });

        // Resets to the not-connected layout on every emission, whatever the value.
        viewModel.isUnconnectedVisible().observe(this, v -> {
            AppLog.debug(TAG, "getUpdateUIToNoConnectLiveData() onChanged") ;
            binding.cliView.notConnectedLayout.setVisibility(View.VISIBLE);
            binding.cliView.rdpConnectedLayout.setVisibility(View.GONE);
            binding.cliView.webcamConnectedLayout.setVisibility(View.GONE);
            binding.cliView.hotspotConnectedLayout.setVisibility(View.GONE);
        });

        viewModel.getDevices().observe(this, v -> {
            // The Gson serialization is used only for the log line and runs on every emission.
            AppLog.debug(TAG, "getUpdateDatasetLiveData() onChanged " + new Gson().toJson(v));
            connectedListAdapter.updateDataset(v);
            // A null or empty list shows the empty layout instead of the list.
            if (v != null && v.size() > 0) {
                binding.cliView.deviceListLayout.setVisibility(View.VISIBLE);
                binding.cliView.emptyLayout.setVisibility(View.GONE);
            } else {
                binding.cliView.deviceListLayout.setVisibility(View.GONE);
                binding.cliView.emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Each known type gets its own required and extra permission groups, location and Bluetooth
     * marked on, and a mode (2, 3, 4 or 6); any other type sets none of these, only the status
     * listener.
     */
    private void setupPermissionSwitch() {
        mPermissionSwitchHelper = new PermissionAndSwitchStatusHelper(this);
        if (serviceType == 1) {
            mPermissionSwitchHelper.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_ONLY_GROUP)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_ONLY_GROUP)
                    .markLocationOn().markBluetoothOn().setMode(2);
        } else if (serviceType == 3) {
            mPermissionSwitchHelper.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_FALLBACK_GROUP)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.CAMERA_BLUETOOTH_GROUP)
                    .markLocationOn().markBluetoothOn().setMode(3);
        } else if (serviceType == 13) {
            mPermissionSwitchHelper.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_SECONDARY_GROUP)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_FALLBACK_GROUP).
                    markLocationOn().markBluetoothOn().setMode(4);
        } else if (serviceType == 20) {
            mPermissionSwitchHelper.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_QUATERNARY_GROUP)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.STORAGE_BLUETOOTH_GROUP).
                    markLocationOn().markBluetoothOn().setMode(6);
        }
        // Losing full permission closes the screen; refreshStatus in onResume re-checks after the
        // user returns from elsewhere.
        mPermissionSwitchHelper.setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
            @Override
            public void onFullyAllowedChanged(boolean isFullyAllowed) {
                if (!isFullyAllowed) {
                    finish();
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: webcam status 2 with a current client, hotspot state 2 or 3,
     * then serviceType 1 via ConnectStateManager, then file explorer status 2, else the
     * unconnected path.
     */
    private void updateConnectedStatusView() {
        if (serviceHelper != null) {
            RemoteClient usingClient = serviceHelper.currentClient();
            if (usingClient != null && serviceHelper instanceof WebcamServiceHelper
                    && ((WebcamServiceHelper) serviceHelper).getConnectStatus() == 2) {
                AppLog.debug(TAG, "updateConnectedStatusView() usingClient != null");
                showConnectedView(usingClient);
            } else if (serviceHelper instanceof HotspotServiceHelper
                    && (((HotspotServiceHelper) serviceHelper).getState() == 2
                    || ((HotspotServiceHelper) serviceHelper).getState() == 3)) {
                // The hotspot branch needs no real client, only id 13; for example serviceType 13
                // with state 3 passes the id check in showConnectedView and shows the connected
                // layout.
                RemoteClient remoteClient = new RemoteClient();
                remoteClient.setServiceId(13);
                showConnectedView(remoteClient);
            } else if (serviceType == 1) {
                AppLog.debug(TAG, "updateConnectedStatusView() mServiceType is rdp");
                boolean isRdpConnected = ConnectStateManager.getInstance(this).isRdpConnected();
                if (isRdpConnected) {
                    showConnectedView(createClient(1));
                } else {
                    // Calls the listener's onStop directly to reuse its list refresh and
                    // unconnected reset; createClient supplies a matching id so onStop's check
                    // passes.
                    serviceStatusListener.onStop(createClient(1));
                }
            } else if (usingClient != null && serviceHelper instanceof FileExplorerServiceHelper
                    && ((FileExplorerServiceHelper) serviceHelper).getStatus() == 2) {
                AppLog.debug(TAG, "updateConnectedStatusView() usingClient != null");
                showConnectedView(usingClient);
            } else {
                AppLog.debug(TAG, "updateConnectedStatusView() not connected");
                serviceStatusListener.onStop(createClient(serviceType));
            }
        }
    }

    /**
     * Sets the discovery filter first, then fills the illustration, title and description for the
     * known types.
     */
    private void updateDataView() {
        AppLog.debug(TAG, "updateDataView()");
        discoveryManager.setServiceType(serviceType);

        if (serviceType == 1) {
            binding.mainView.illustrationImage.setImageResource(R.drawable.ic_illustration_pc_not_connect);
            binding.mainView.serviceTitle.setText(R.string.main_service_mobile_desktop);
            binding.mainView.serviceDesc.setText(R.string.pc_mobiledesktop_desc);
        } else if (serviceType == 3) {
            binding.mainView.illustrationImage.setImageResource(R.drawable.ic_illustration_pc_not_connect);
            binding.mainView.serviceTitle.setText(R.string.main_service_webcam);
            binding.mainView.serviceDesc.setText(R.string.pc_webcam_desc);
        } else if (serviceType == 13) {
            binding.mainView.illustrationImage.setImageResource(R.drawable.ic_illustration_data);
            binding.mainView.serviceTitle.setText(R.string.main_service_share_mobile_data);
            binding.mainView.serviceDesc.setText(R.string.pc_share_mobile_data_desc);
        } else if (serviceType == 20) {
            binding.mainView.illustrationImage.setImageResource(R.drawable.ic_illustration_pc_not_connect);
            binding.mainView.serviceTitle.setText(R.string.main_service_file_explorer);
            binding.mainView.serviceDesc.setText(R.string.pc_file_explorer_desc);
        }

        // Read back from the view after setText so the view model gets the localized title; for an
        // unknown type it gets the layout's default text.
        viewModel.setServiceName(binding.mainView.serviceTitle.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchDialogManager = new SwitchDialogManager();
        binding = PcActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppLog.debug(TAG, "onCreate()");
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // A null handler makes the listener run on the calling thread's looper, here the
        // activity's main thread.
        displayManager.registerDisplayListener(displayListener, null);

        discoveryManager = MotoDiscoveryManager.getInstance(this);
        connectStateManager = ConnectStateManager.getInstance(getApplicationContext());

        if (getIntent() != null) {
            // Defaults to -1 when the extra is missing; a non-zero error code is shown in a dialog
            // right away.
            serviceType = getIntent().getIntExtra("service_type", -1);
            int errorCode = getIntent().getIntExtra("error_code", 0);
            if (errorCode != 0) {
                switchDialogManager.showConnectStatusDialog(errorCode, this, null);
            }
        }

        viewModel = getViewModel(PcActivityPresentationViewModel.class);
        // The state is set before initDeviceList and observeLiveData, which both read it.
        viewModel.setCurrentState(serviceType);

        initDeviceList();
        updateDataView();
        setupPermissionSwitch();
        contentResolver = getContentResolver();
        // Observers are registered only when the settings helper is available; onDestroy checks
        // the same flag before unregistering.
        if (MotorolaSettingsHelper.available) {
            contentResolver.registerContentObserver(
                    MotorolaSettingsHelper.getGlobalUriFor("ready_for_webcam"),
                    false, settingsObserver);
            contentResolver.registerContentObserver(
                    MotorolaSettingsHelper.getGlobalUriFor("ready_for_rdp"),
                    false, settingsObserver);
            contentResolver.registerContentObserver(
                    MotorolaSettingsHelper.getGlobalUriFor("ready_for_proxy"),
                    false, settingsObserver);
        }
        // Runs last because it needs serviceHelper and the view model state.
        observeLiveData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the condition used for registration in onCreate.
        if (MotorolaSettingsHelper.available){
            contentResolver.unregisterContentObserver(settingsObserver);
        }
        mPermissionSwitchHelper.destroy();
        displayManager.unregisterDisplayListener(displayListener);
        AppLog.debug(TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_qrcode_scan) {
            // While the webcam status is 2 the user must confirm before the scanner opens;
            // confirming starts CameraActivity, and cancelling does nothing.
            int connectStatus = WebcamServiceHelper.getInstance(this).getConnectStatus();
            if (2 == connectStatus) {
                SwitchDialogManager switchDialogManager = new SwitchDialogManager();
                switchDialogManager.showTwoButtonDialogWithResId(this,
                        R.string.webcam_stop_tip, R.string.dialog_continue,
                        R.string.cancel, new SwitchDialogManager.DialogCallback() {
                            @Override
                            public void onConfirmed() {
                                startActivity(new Intent(PcActivity.this, CameraActivity.class));
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
            } else {
                Intent intent = new Intent(this, CameraActivity.class);
                startActivity(intent);
            }
        }
        // The superclass result is returned for every item, whether handled here or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause()");
        // Cleared so discovery updates stop reaching the paused activity; the cast selects the
        // PcViewCallback overload for null.
        discoveryManager.setPcViewCallback((PcViewCallback) null);
        connectStateManager.removeConnectStateListener(connectStateListener);
        if (serviceHelper != null) {
            serviceHelper.removeServiceStatusListener(serviceStatusListener);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.debug(TAG, "onRestoreInstanceState()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume()");

        discoveryManager.setServiceType(serviceType);
        discoveryManager.setPcViewCallback(listRefreshCallback);
        discoveryManager.startScanDevice(false);
        connectStateManager.addConnectStateListener(connectStateListener);
        if (serviceHelper != null) {
            serviceHelper.addServiceStatusListener(serviceStatusListener);
        }
        // Re-read after the listeners are registered so state changes missed while paused are
        // shown.
        updateConnectedStatusView();
        mPermissionSwitchHelper.refreshStatus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.debug(TAG, "onSaveInstanceState()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug(TAG, "onStart()");
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug(TAG, "onStop()");
        isStarted = false;
    }

    /**
     * Ignores null clients and those of another service; the fragment is looked up by tag first,
     * so repeated connects or resumes never add a second copy.
     */
    private void showConnectedView(RemoteClient remoteClient) {
        runOnUiThread(() -> {
            if(remoteClient!=null&&serviceType == remoteClient.getServiceId()){
                AppLog.debug(TAG, "onConnect common connected fragment");
                binding.mainView.notConnectedLayout.setVisibility(View.GONE);
                binding.mainView.connectedLayout.setVisibility(View.VISIBLE);
                viewModel.updateUiToConnected();
                if (getSupportFragmentManager().findFragmentByTag("CONNECTED_FRAGMENT") == null) {
                    DisplayConnectedFragment displayConnectedFragment = DisplayConnectedFragment.newInstance(serviceType);
                    FragmentTransaction fragmentTransaction
                            = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.fl_connected, displayConnectedFragment, "CONNECTED_FRAGMENT");
                    fragmentTransaction.commit();
                }
            }
        });
    }

    private void updateUiToUnConnected(int serviceId) {
        // Skips the reset while stopped unless CLI is supported; in that case neither the main
        // view nor the view model changes.
        if (!isStarted&&!CLIManagerHelper.isCliSupported()) {
            AppLog.debug(TAG, "It is in backgound, no need  updateUiToUnConnected");
            return;
        }
        AppLog.debug(TAG, "updateUiToUnConnected mServiceType:" + serviceType + ", serviceId:" + serviceId);
        binding.mainView.notConnectedLayout.setVisibility(View.VISIBLE);
        binding.mainView.connectedLayout.setVisibility(View.GONE);
        viewModel.updateUiToUnConnected();
        // Removing the tagged fragment lets the next showConnectedView add a fresh one.
        if (getSupportFragmentManager().findFragmentByTag("CONNECTED_FRAGMENT") != null) {
            FragmentTransaction fragmentTransaction
                    = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag("CONNECTED_FRAGMENT"));
            fragmentTransaction.commit();
        }

    }


    /**
     * Placeholder client carrying only a service id, enough to pass the id checks in
     * showConnectedView and onStop.
     */
    private RemoteClient createClient(int serviceType) {
        RemoteClient remoteClient = new RemoteClient();
        remoteClient.setServiceId(serviceType);
        return remoteClient;
    }

    @Override
    protected void setupOptionsMenu(Menu menu) {
        AppLog.debug(TAG, "createCustomizeMenu");
        // Supplies the menu_qrcode_scan item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.toolbar_menu_scan, menu);
    }

    @Override
    public View getCustomView() {
        // Root of the CLI view, whose widgets are driven by the view model observers set in
        // observeLiveData.
        return binding.cliView.getRoot();
    }

    @Override
    public View getDefaultView() {
        // Root of the main view, which this activity updates directly.
        return binding.mainView.getRoot();
    }
}
