/*
 * Shows an external-display screen that swaps a connected or not-connected fragment in fl_content.
 * The choice follows ConnectStateManager's connect type and is mirrored into a view model whose
 * LiveData drives the CLI layout. Types 2 and 3 count as connected; type 2 maps to service type 12
 * and every other type to 11. The state listener lives from onResume to onPause. The display
 * listener and the "ready_for_display" observer live from onCreate to onDestroy, and the activity
 * finishes once that setting reads not ready.
 */
package com.motorola.mobiledesktop.desktop.display;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.display.wireless.DeviceListAdapter;
import com.motorola.mobiledesktop.desktop.display.wireless.IWirelessView;
import com.motorola.mobiledesktop.desktop.display.wireless.WirelessPresenter;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchView;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import desktop.displayconnected.DisplayConnectedFragment;
import display.DisplayFragment;

import app.transfer.viewmodel.DisplayActivityPresentationViewModel;

import app.util.AppLog;
import app.util.SettingsUtils;

import app.binding.ActivityDisplayBinding;
import app.device.compat.CLIManagerHelper;
import app.device.compat.MotorolaSettingsHelper;

import java.util.List;

public class DisplayActivity extends BaseAppcompatActivity implements PermissionAndSwitchView.ChangeListener {

    private ActivityDisplayBinding binding;
    private PermissionAndSwitchView permissionView;
    private DeviceListAdapter deviceAdapter;
    private WirelessPresenter wirelessPresenter;
    private IWirelessView wirelessView;

    private int serviceType;
    private DisplayManager displayManager;

    private DisplayActivityPresentationViewModel presentationViewModel;

    private ConnectStateManager connectStateManager;

    /**
     * Only state changes are acted on here. They are passed to handleConnectState, which moves the
     * work to the UI thread itself.
     */
    private ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {
        @Override
        public void onConnectStateChanged(int connectType, final String remoteName, final String remoteAddress) {
            handleConnectState(connectType);
        }

        @Override
        public void onRdpServerListening() {
        }

        @Override
        public void onRdpExceptionDisconnected(final String serverAddress) {
        }

        @Override
        public void onRdpConnectTimeout() {
        }
    };

    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            AppLog.debug("DisplayActivity", "onDisplayAdded displayId " + displayId);
            // Display additions are ignored unless this activity is on the CLI screen.
            if (!CLIManagerHelper.isShowOnCliScreen(DisplayActivity.this)) {
                AppLog.debug("DisplayActivity", "onDisplayAdded return ");
                return;
            }
            int connectState = connectStateManager.getConnectType();

            // Toasts only for connect state 2 or 3 with getHdmiOrMiracastUiDisplayMode() equal to
            // 0.
            if (connectState == 2 || connectState == 3) {
                if (connectStateManager.getHdmiOrMiracastUiDisplayMode() == 0) {
                    AppLog.debug("DisplayActivity", "notifyMirrorToast received");
                    Toast.makeText(DisplayActivity.this, R.string.cli_mirror_notify_toast, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {

        }

        @Override
        public void onDisplayChanged(int displayId) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDisplayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppLog.debug("DisplayActivity", "onCreate() ");

        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // With a null handler, display callbacks run on the looper of the registering thread, here
        // the main thread.
        displayManager.registerDisplayListener(displayListener, null);

        permissionView = (PermissionAndSwitchView) findViewById(R.id.view_display_permission_and_switch);
        permissionView.setLayoutType(1)
                .setRequiredPermissions(PermissionAndSwitchStatusHelper.EMPTY_GROUP)
                .stopMonitoring()
                .loadSwitchState()
                .setChangeListener(this)
                .setHintView(findViewById(R.id.fl_content))
                .reset();

        connectStateManager = ConnectStateManager.getInstance(getApplicationContext());

        int connectType = connectStateManager.getConnectType();

        // For example, connect type 2 gives 12, while types 3 and 0 both give 11. Later code
        // titles 11 as wireless and other values as wired.
        serviceType = connectType == 2 ? 12 : 11;
        presentationViewModel = getViewModel(DisplayActivityPresentationViewModel.class);
        presentationViewModel.setServiceType(serviceType);

        // The fragment is added rather than replaced because fl_content starts empty. onResume
        // then calls handleConnectState, which replaces it with a fresh fragment for the state
        // read at that moment.
        if (connectType == 2 || connectType == 3) {
            DisplayConnectedFragment displayConnectedFragment = DisplayConnectedFragment.newInstance(serviceType);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, displayConnectedFragment).commit();
            presentationViewModel.updateUIToConnect();
        } else {
            DisplayFragment displayFragment = DisplayFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, displayFragment).commit();
            // The argument is true when permissionView is null or its result is false. A true
            // value makes the no-connect observer show the guide layout instead of the no-connect
            // layout.
            presentationViewModel.updateUIToNoConnect((permissionView != null && permissionView.getPermssionAndSwitchResult()) ? false : true);
        }
        contentResolver = getContentResolver();
        // Passing false for notifyForDescendants watches only this exact settings URI.
        contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_display"), false, contentObserver);
        setupObservers();
    }

    private ContentResolver contentResolver;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so onChange
     * runs there and can call finish().
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!SettingsUtils.isReadyForDisplay(getBaseContext())) {
                finish();
            }
            AppLog.debug("DisplayActivity", "ContentObserver changed()");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("DisplayActivity", "onDestroy() ");
        // These unregistrations pair with the registrations in onCreate and must use the same
        // observer and listener objects.
        contentResolver.unregisterContentObserver(contentObserver);
        displayManager.unregisterDisplayListener(displayListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("DisplayActivity", "onPause() ");
        // While the activity is paused, state changes are not delivered. onResume re-reads the
        // connect type to catch anything missed.
        connectStateManager.removeConnectStateListener(connectStateListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("DisplayActivity", "onResume() ");
        connectStateManager.addConnectStateListener(connectStateListener);
        permissionView.release();
        handleConnectState(connectStateManager.getConnectType());
    }

    private void handleConnectState(int connectType) {
        AppLog.debug("DisplayActivity", "onConnectStateChanged  connectType=" + connectType);
        // The listener may fire off the main thread, and fragment transactions and view model
        // updates need the UI thread.
        runOnUiThread(() -> {
            serviceType = connectType == 2 ? 12 : 11;
            if (connectType == 2 || connectType == 3) {

                if (connectType == 3) {
                    // Only state 3 tells the discovery manager to mark the device it is connecting
                    // to as connected.
                    MotoDiscoveryManager.getInstance(this).markConnectingDeviceConnected();
                }
                DisplayConnectedFragment displayConnectedFragment = DisplayConnectedFragment.newInstance(serviceType);
                // The fragment is replaced on every call, even when the state has not changed, so
                // each call shows a fresh fragment for the current service type.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, displayConnectedFragment).commit();
                presentationViewModel.setServiceType(serviceType);
                presentationViewModel.updateUIToConnect();
            } else {
                DisplayFragment displayFragment = DisplayFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, displayFragment).commit();
                presentationViewModel.setServiceType(serviceType);
                // This expression matches the one in onCreate: true, meaning show the guide, when
                // permissionView is null or reports false.
                presentationViewModel.updateUIToNoConnect((permissionView == null || !permissionView.getPermssionAndSwitchResult()) ? true : false);
            }
        });
    }


    /**
     * This must run after presentationViewModel is assigned, because updateViewVisibility and the
     * observers read it straight away.
     */
    private void setupObservers() {
        wirelessPresenter = new WirelessPresenter();
        deviceAdapter = new DeviceListAdapter(wirelessPresenter);
        wirelessView = new IWirelessView() {
            @Override
            public void disableView(int reasonResId) {

            }

            @Override
            public void enableView() {

            }

            @Override
            public void onConnectError() {

            }

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onConnecting(MotoWifiDisplay device) {
                runOnUiThread(() -> deviceAdapter.notifyDataSetChanged());
            }

            @Override
            public void onConnected(MotoWifiDisplay device) {
                AppLog.debug("DisplayActivity", "onConnected, when enter the UI, the DUT has already connected. ");
            }

            @Override
            public void onDatasetChanged(List<MotoWifiDisplay> savedDevices, List<MotoWifiDisplay> nearbyDevices, List<MotoWifiDisplay> allDevices) {
                // The device list is left unchanged while a wireless display is connecting or
                // connected.
                if (wirelessPresenter != null && (wirelessPresenter.isWifiDisplayConnecting() || wirelessPresenter.getConnectedWifiDisplay() != null)) {
                    AppLog.debug("DisplayActivity", "updateListUI  is connecting or connected, don`t need to update the list");
                    return;
                }

                if (DisplayActivity.this == null) {
                    AppLog.warn("DisplayActivity", "updateListUI context is null, there is no need to refresh the UI");
                    return;
                }
                // Only the combined list reaches the view model; the saved and nearby lists are
                // not used here.
                presentationViewModel.setDevices(allDevices);
            }


            @Override
            public void onHideView(boolean hide) {
                AppLog.debug("DisplayActivity", "onHideView - hide:" + hide);
            }

            @Override
            public void onRefreshDevices(List<MotoWifiDisplay> savedDevices, List<MotoWifiDisplay> nearbyDevices, List<MotoWifiDisplay> allDevices) {
                // A refresh is handled exactly like a dataset change.
                onDatasetChanged(savedDevices, nearbyDevices, allDevices);
            }

            @Override
            public void onConnected(String clientName) {
                AppLog.debug("DisplayActivity", "onConnected clientName=" + clientName);
            }

            @Override
            public void onShowUnavailableDialog(int resId) {

            }

            @Override
            public void onShowNoDeviceFoundTv() {

            }

            @Override
            public void onRemoveDisplay(MotoWifiDisplay motoWifiDisplay) {
                if (CLIManagerHelper.isShowOnCliScreen(MobileDesktopApplication.getAppContext())) {
                    Toast.makeText(DisplayActivity.this, R.string.cli_toast, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onShowLocationOffDialog() {
                if (CLIManagerHelper.isShowOnCliScreen(MobileDesktopApplication.getAppContext())) {
                    Toast.makeText(DisplayActivity.this, R.string.cli_toast, Toast.LENGTH_SHORT).show();
                }
            }
        };
        wirelessPresenter.attachView(wirelessView);
        binding.cliView.deviceListView.setAdapter(deviceAdapter);
        binding.cliView.deviceListView.setOnItemClickListener((parent, view, position, id) -> {
            AppLog.debug("DisplayActivity", "setOnItemClickListener()");
            // The list holds MotoWifiDisplay items, and the presenter decides what a tap on one
            // does.
            MotoWifiDisplay item = (MotoWifiDisplay) parent.getItemAtPosition(position);
            wirelessPresenter.clickItem(item);
        });

        presentationViewModel.getDevicesLiveData().observe(this, data -> {
            // A null or empty list shows the empty view, but the data is still passed to the
            // adapter so it drops stale rows.
            if (data == null || data.size() <= 0) {
                binding.cliView.emptyView.setVisibility(View.VISIBLE);
                binding.cliView.deviceListLayout.setVisibility(View.GONE);
            } else {
                binding.cliView.emptyView.setVisibility(View.GONE);
                binding.cliView.deviceListLayout.setVisibility(View.VISIBLE);
            }
            deviceAdapter.updateDataset(data);
        });

        updateViewVisibility();

        // Both disconnect controls share disconnectWfd, which acts only for service type 11.
        binding.cliView.disconnectButton.setOnClickListener(v -> disconnectWfd());
        binding.cliView.disconnectEntry.setOnClickListener(v -> disconnectWfd());
        // The trackpad is opened against the display that CLIManagerHelper reports for the CLI
        // screen.
        binding.cliView.trackpadEntry.setOnClickListener(v -> DesktopUtils.openTrackPad(this, CLIManagerHelper.getCliDisplay()));
        binding.cliView.trackpadButton.setOnClickListener(v -> DesktopUtils.openTrackPad(this, CLIManagerHelper.getCliDisplay()));


        presentationViewModel.getStatusText().observe(this, new Observer<>() {
            @Override
            public void onChanged(String data) {
                AppLog.debug("DisplayActivity", "getClientNameLiveData onChanged " + data);

                // Both views are hidden first so exactly one of them ends up visible. Type 11
                // shows the formatted client name, and any other type shows only the connected
                // hint.
                binding.cliView.clientNameText.setVisibility(View.GONE);
                binding.cliView.connectedHint.setVisibility(View.GONE);

                if (presentationViewModel.getServiceType() == 11) {
                    binding.cliView.clientNameText.setVisibility(View.VISIBLE);
                    binding.cliView.clientNameText.setText(String.format(getResources().getString(R.string.pc_connected_name), data));
                } else {
                    binding.cliView.connectedHint.setVisibility(View.VISIBLE);
                }
            }
        });

        presentationViewModel.getErrorText().observe(this, data -> {
            AppLog.debug("DisplayActivity", "getResolutionStringLiveData onChanged " + data);
            if (!TextUtils.isEmpty(data)) {
                binding.cliView.resolutionLayout.setVisibility(View.VISIBLE);
                binding.cliView.resolutionText.setText(data);
            } else {
                // INVISIBLE keeps the resolution row's space when there is no error text.
                binding.cliView.resolutionLayout.setVisibility(View.INVISIBLE);
            }
        });


        presentationViewModel.getConnectingLiveData().observe(this, data -> {
            AppLog.debug("DisplayActivity", "getUpdateUIToConnectLiveData onChanged ");

            updateViewVisibility();
            binding.cliView.noConnectLayout.setVisibility(View.GONE);
            binding.cliView.guideLayout.getRoot().setVisibility(View.GONE);
            expandAppBar();
            binding.cliView.connectedLayout.setVisibility(View.VISIBLE);
            // On the CLI screen the title names the link: 11 is wireless and any other type is
            // wired. Off that screen the app name is used.
            if (CLIManagerHelper.isShowOnCliScreen(this)) {
                if (presentationViewModel.getServiceType() == 11) {
                    setTitleText(getResources().getString(R.string.main_service_wireless));
                } else {
                    setTitleText(getResources().getString(R.string.main_service_wired));
                }
            } else {
                setTitleText(getResources().getString(R.string.app_name));
            }
        });

        presentationViewModel.getNoConnectLiveData().observe(this, data -> {
            AppLog.debug("DisplayActivity", "getUpdateUIToNoConnectLiveData onChanged guideToMain " + data);

            updateViewVisibility();
            binding.cliView.connectedLayout.setVisibility(View.GONE);
            // A true value shows the guide and hides the no-connect layout; false does the
            // reverse.
            binding.cliView.noConnectLayout.setVisibility(data ? View.GONE : View.VISIBLE);
            binding.cliView.guideLayout.getRoot().setVisibility(data ? View.VISIBLE : View.GONE);
            if (CLIManagerHelper.isShowOnCliScreen(this)) {
                setTitleText(getResources().getString(R.string.main_service_wireless));
            } else {
                setTitleText(getResources().getString(R.string.app_name));
            }
        });

        presentationViewModel.getStateLiveData().observe(this, data -> {
            AppLog.debug("DisplayActivity", "getCurrentDisplayModeLiveData onChanged ");
            updateViewVisibility();
        });
    }

    /**
     * Every view is hidden first, then at most one is shown. Service 12 in state 1 shows the
     * trackpad button, and service 12 in any other state shows none. Other services show the
     * active-state view in state 1 and the disconnect entry otherwise.
     */
    private void updateViewVisibility() {
        binding.cliView.activeStateView.setVisibility(View.GONE);
        binding.cliView.trackpadButton.setVisibility(View.GONE);
        binding.cliView.disconnectEntry.setVisibility(View.GONE);

        if (presentationViewModel.getServiceType() == 12) {
            if (1 == presentationViewModel.getStateValue()) {
                binding.cliView.trackpadButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (1 == presentationViewModel.getStateValue()) {
                binding.cliView.activeStateView.setVisibility(View.VISIBLE);
            } else {
                binding.cliView.disconnectEntry.setVisibility(View.VISIBLE);
            }
        }
    }

    private void disconnectWfd() {
        AppLog.debug("DisplayActivity", "wfdDisconnect mServiceType=" + presentationViewModel.getServiceType());
        // For service type 12 this only logs and does not disconnect.
        if (presentationViewModel.getServiceType() == 11) {
            MotoDesktopCoreManager.getInstance(this).wfdDisconnect();
        }
    }

    @Override
    public View getDefaultView() {
        return binding.mainView.getRoot();
    }

    @Override
    public View getCustomView() {
        return binding.cliView.getRoot();
    }

    @Override
    public void onStartRequestPermission(String[] permissions, boolean isCore) {

    }
}
