/*
 * Lists saved and nearby wireless displays and reacts to connection events, serving as the
 * IWirelessView for a WirelessPresenter held in the inherited presenter field. onResume starts a
 * display scan once, tracked by startWfdScan, refreshes presenter state and registers a
 * Wi-Fi/hotspot receiver. onPause unregisters the receiver, stops the scan and turns the display
 * switch off unless a wireless display link exists or is being set up. List and status updates are
 * posted through activity.runOnUiThread to two DeviceListAdapter instances.
 */
package com.motorola.mobiledesktop.desktop.display.wireless;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.binding.FragmentWirelessBinding;

import app.device.entity.WfdConnectedDevice;

import app.transfer.viewmodel.DisplayActivityPresentationViewModel;

import app.util.AppLog;
import app.util.PermissionUtils;

import base.BaseFragment;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.db.AppDatabase;
import com.motorola.mobiledesktop.db.WfdConnectedDeviceDao;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;

public class WirelessFragment extends BaseFragment implements IWirelessView {

    private static final String TAG = "WirelessFragment";
    /**
     * Compared with ConnectStateManager's connect type in onPause; when the current connection has
     * this type, the display switch is left on.
     */
    private static final int CONNECT_TYPE_WIFI_DISPLAY = 3;

    private SwitchDialogManager switchDialogManager;
    private FragmentWirelessBinding binding;
    private DeviceListAdapter savedDevicesAdapter;
    private DeviceListAdapter nearbyDevicesAdapter;
    /**
     * Starts true. The toggle flips it: true hides the permission hint and false shows it, and
     * updateDeviceLists applies the same mapping after each refresh.
     */
    private boolean listExpanded = true;
    /**
     * Set in onCreate. Callbacks use it for runOnUiThread and the application context, so they
     * rely on onCreate having already run.
     */
    private Activity activity;

    /**
     * Kept so that a second request while the dialog is showing returns instead of stacking
     * another one.
     */
    private AlertDialog locationOffDialog;
    private MotoDesktopCoreManager coreManager;
    /**
     * True while a scan started here is believed to run. It is set from startWifiDisplayScan's
     * result and cleared when a stop succeeds or the core service disconnects, which prevents
     * starting a second scan.
     */
    private boolean startWfdScan;

    /**
     * Live only between registration in onResume and unregistration in onPause. A change in either
     * Wi-Fi or hotspot state asks the presenter to refresh the UI.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)
                    || "android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                AppLog.debug(TAG, "onReceive() action=" + action);
                if (presenter != null) {
                    ((WirelessPresenter)presenter).refreshUiForWifiAndHotspot();
                }
            }
        }
    };

    /**
     * Creates no presenter here; most uses of the inherited presenter below check it for null
     * first.
     */
    @Override
    protected void initPresenter() {
    }

    public static WirelessFragment newInstance() {
        return new WirelessFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLog.debug(TAG, "onAttach");
        // Registered as soon as a context exists; onDetach unregisters the same listener instance.
        coreManager = MotoDesktopCoreManager.getInstance(context);
        coreManager.registerConnectionListener(coreConnectionListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        switchDialogManager = new SwitchDialogManager();
        binding = FragmentWirelessBinding.inflate(getLayoutInflater(), container, false);

        savedDevicesAdapter = new DeviceListAdapter((WirelessPresenter)presenter);
        nearbyDevicesAdapter = new DeviceListAdapter((WirelessPresenter)presenter);
        binding.previousDevicesList.setAdapter(savedDevicesAdapter);
        // Item-level clicks pass the tapped display to the presenter; the adapter also sets its
        // own row listener for available rows.
        binding.previousDevicesList.setOnItemClickListener((parent, view, position, id) -> {
                if (presenter != null) {
                    MotoWifiDisplay motoWifiDisplay = (MotoWifiDisplay)parent.getItemAtPosition(position);
                    ((WirelessPresenter)presenter).clickItem(motoWifiDisplay);
                }
            });
        binding.nearbyDevicesList.setAdapter(nearbyDevicesAdapter);
        binding.nearbyDevicesList.setOnItemClickListener((parent, view, position, id) -> {
                if (presenter != null) {
                    MotoWifiDisplay motoWifiDisplay = (MotoWifiDisplay)parent.getItemAtPosition(position);
                    ((WirelessPresenter)presenter).clickItem(motoWifiDisplay);
                }
            });

        // Opens the app settings, then immediately re-runs initOnResume on the presenter.
        binding.openSettingsButton.setOnClickListener( v -> {
            if (presenter != null) {
                PermissionUtils.openCoreAppSettings(getContext());
                ((WirelessPresenter)presenter).initOnResume();
            }
        });

        // Each tap flips listExpanded and applies it directly to the hint's visibility.
        binding.permissionHintToggle.setOnClickListener( v -> {
            listExpanded = !listExpanded;
            if (listExpanded) {
                binding.permissionHint.setVisibility(View.GONE);
            } else {
                binding.permissionHint.setVisibility(View.VISIBLE);
            }
        });
        // Sets list, header and spinner visibility from Wi-Fi and hotspot state before any device
        // list arrives.
        updateConnectUi(false, null);

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume");
        if (presenter != null) {
            // On a first launch no scan is started and initOnResume is skipped, but the fragment
            // is still marked as selected.
            if (!DesktopUtils.isFirstTimeLaunch(getContext())) {
                if (!startWfdScan) {
                    // The flag guard means that returning to this screen does not start a second
                    // scan when the previous one was never stopped.
                    startWfdScan = ((WirelessPresenter)presenter).startWifiDisplayScan();
                }
                ((WirelessPresenter)presenter).initOnResume();
            }

            ((WirelessPresenter)presenter).setFragmentSelected(true);
        }

        // With fine location granted, both the hint and its toggle are hidden; without it, the
        // hint is shown.
        if (PermissionUtils.hasFineLocationPermission(getContext())) {
            binding.permissionHintToggle.setVisibility(View.GONE);
            binding.permissionHint.setVisibility(View.GONE);
        } else {
            binding.permissionHint.setVisibility(View.VISIBLE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // Must stay paired with the unregister in onPause, because unregistering a receiver that
        // is not registered throws.
        getContext().registerReceiver(wifiStateReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause");
        getContext().unregisterReceiver(wifiStateReceiver);
        if (presenter != null) {
            ((WirelessPresenter)presenter).setFragmentSelected(false);
        }
        if (presenter != null) {
            boolean isConnecting = ((WirelessPresenter)presenter).isWifiDisplayConnecting();
            int connectType = ConnectStateManager.getInstance(activity.getApplicationContext()).getConnectType();
            AppLog.debug(TAG, "onPause isConnecting=" + isConnecting + ", bStartWfdScan=" + startWfdScan
                    + ", connectType=" + connectType);
            // The flag is cleared only when the stop reports success. After a failed stop, the
            // next onResume does not start a new scan.
            if (startWfdScan && ((WirelessPresenter)presenter).stopWifiDisplayScan()) {
                startWfdScan = false;
            }
            // The switch is turned off only when the connect type is not a wireless display link
            // and none is being set up, so leaving the screen keeps an ongoing connection.
            if (connectType != CONNECT_TYPE_WIFI_DISPLAY && !isConnecting) {
                ((WirelessPresenter)presenter).setWifiDisplaySwitch(false);
            }
            ((WirelessPresenter)presenter).resetWifiDisplayCallback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.debug(TAG, "onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.debug(TAG, "onDetach");
        coreManager.unregisterConnectionListener(coreConnectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void disableView(int reasonResId) {
    }

    @Override
    public void enableView() {
        AppLog.debug(TAG, "enableView");
    }

    @Override
    public void onCancel() {
        AppLog.debug(TAG, "onCancel");

        // Rebinding makes both adapters re-read the presenter's selected display, so rows redraw
        // to match the selection after a cancel.
        activity.runOnUiThread(() -> {
            savedDevicesAdapter.notifyDataSetChanged();
            nearbyDevicesAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onConnected(MotoWifiDisplay display) {
        AppLog.debug(TAG, "onConnected, when enter the UI, the DUT has already connected. ");
    }

    @Override
    public void onConnected(String client) {
        AppLog.debug(TAG, "onConnected clientName=" + client);
    }

    @Override
    public void onConnecting(MotoWifiDisplay motoWifiDisplay) {
        // The rebind lets the row whose address matches the selected display show its connecting
        // state while other rows turn disabled.
        activity.runOnUiThread(() -> {
            savedDevicesAdapter.notifyDataSetChanged();
            nearbyDevicesAdapter.notifyDataSetChanged();
        });
    }


    @Override
    public void onConnectError() {
        AppLog.debug(TAG, "onConnectError");
        activity.runOnUiThread(() -> updateConnectUi(false, null));
    }

    @Override
    public void onDisconnected() {
        AppLog.debug(TAG, "onDisconnected");
        // updateConnectUi posts its own work to the UI thread, so it is not wrapped here.
        updateConnectUi(false, null);
        if (presenter != null) {
            ((WirelessPresenter)presenter).refreshUiForWifiAndHotspot();
        }
    }

    @Override
    public void onRefreshDevices(List<MotoWifiDisplay> savedDevices, List<MotoWifiDisplay> nearbyDevices, List<MotoWifiDisplay> allDevices) {
        AppLog.debug(TAG, "onRefreshDevices");
        updateDeviceLists(savedDevices, nearbyDevices, allDevices);
    }

    @Override
    public void onRemoveDisplay(MotoWifiDisplay motoWifiDisplay) {
        AppLog.debug(TAG, "onRemoveDisplay");
        showForgetDisplayDialog(activity, motoWifiDisplay);
    }

    @Override
    public void onShowNoDeviceFoundTv() {
        if (presenter != null) {
            // The spinner is hidden only when scanning cannot find anything, that is Wi-Fi off or
            // hotspot on; otherwise it keeps spinning beside the empty message.
            if (!((WirelessPresenter)presenter).isWifiEnabled() || ((WirelessPresenter)presenter).isHotspotEnabled()) {
                binding.pbRefresh.setVisibility(View.GONE);
            }
        }
        binding.noDeviceFoundTv.setVisibility(View.VISIBLE);
        binding.previousDevicesList.setVisibility(View.GONE);
        binding.nearbyDevicesList.setVisibility(View.GONE);
    }

    @Override
    public void onShowUnavailableDialog(int reasonResId) {
        switchDialogManager.showOkDialogWithResId(activity, reasonResId, null);
    }

    @Override
    public void onDatasetChanged(List<MotoWifiDisplay> savedDevices, List<MotoWifiDisplay> nearbyDevices, List<MotoWifiDisplay> allDevices) {
        AppLog.debug(TAG, "onDatasetChanged");
        updateDeviceLists(savedDevices, nearbyDevices, allDevices);
    }

    @Override
    public void onHideView(boolean hide) {
        AppLog.debug(TAG, "onHideView - hide:" + hide);
    }

    /**
     * Refreshes both lists unless a connection is in progress or established, so the connecting
     * row is not replaced mid-connect. It also skips the refresh when the fragment has no context.
     * Null lists become empty. Header and list visibility then follow each list's size, and
     * allDevices, which may be null, goes to the activity's view model.
     */
    private void updateDeviceLists(List<MotoWifiDisplay> savedDevices, List<MotoWifiDisplay> nearbyDevices, List<MotoWifiDisplay> allDevices) {
        if (presenter != null) {
            if (((WirelessPresenter)presenter).isWifiDisplayConnecting() ||
                    ((WirelessPresenter)presenter).getConnectedWifiDisplay() != null) {
                AppLog.debug(TAG, "updateListUI  is connecting or connected, " +
                        "don`t need to update the list");
                return;
            }
        }

        if (getContext() == null) {
            AppLog.warn(TAG, "updateListUI context is null, there is no need to refresh the UI");
            return;
        }
        if (savedDevices == null) {
            savedDevices = new ArrayList<>();
        }
        if (nearbyDevices == null) {
            nearbyDevices = new ArrayList<>();
        }
        AppLog.debug(TAG, "updateListUI savedDevices size=" + savedDevices.size() + ", nearbyDevices size=" + nearbyDevices.size());
        // The spinner is shown before each refresh; onShowNoDeviceFoundTv may hide it again.
        binding.pbRefresh.setVisibility(View.VISIBLE);

        // Effectively final copies for the lambda, needed because the parameters were reassigned
        // above.
        List<MotoWifiDisplay> finalSavedDevices = savedDevices;
        List<MotoWifiDisplay> finalNearbyDevices = nearbyDevices;
        activity.runOnUiThread(() -> {
                // Example: 0 saved and 3 nearby hides the empty message and the saved header and
                // list, and shows the nearby header and list.
                if (finalSavedDevices.size() <= 0 && finalNearbyDevices.size() <= 0) {
                    onShowNoDeviceFoundTv();
                } else {
                    binding.noDeviceFoundTv.setVisibility(View.GONE);
                    if (!PermissionUtils.hasFineLocationPermission(getContext())) {
                        binding.permissionHintToggle.setVisibility(View.VISIBLE);
                        if (listExpanded) {
                            binding.permissionHint.setVisibility(View.GONE);
                        } else {
                            binding.permissionHint.setVisibility(View.VISIBLE);
                        }
                    } else {
                        binding.permissionHintToggle.setVisibility(View.GONE);
                        binding.permissionHint.setVisibility(View.GONE);
                    }
                }

                if (finalSavedDevices.size() > 0) {
                    binding.previousDevicesTv.setVisibility(View.VISIBLE);
                    binding.previousDevicesList.setVisibility(View.VISIBLE);
                } else {
                    binding.previousDevicesTv.setVisibility(View.GONE);
                    binding.previousDevicesList.setVisibility(View.GONE);
                }
                if (finalNearbyDevices.size() > 0) {
                    binding.nearbyDevicesTv.setVisibility(View.VISIBLE);
                    binding.nearbyDevicesList.setVisibility(View.VISIBLE);
                } else {
                    binding.nearbyDevicesTv.setVisibility(View.GONE);
                    binding.nearbyDevicesList.setVisibility(View.GONE);
                }
                savedDevicesAdapter.updateDataset(finalSavedDevices);
                nearbyDevicesAdapter.updateDataset(finalNearbyDevices);

                // getActivity may be null by the time this posted runnable runs; the cast requires
                // a BaseAppcompatActivity.
                if (getActivity() != null) {
                    ((BaseAppcompatActivity)getActivity()).getViewModel(DisplayActivityPresentationViewModel.class).setDevices(allDevices);
                }
            }
        );
    }

    /**
     * Only the disconnected case changes views. Headers are hidden, and lists and the spinner are
     * shown only when Wi-Fi is on and the hotspot off. With connected set to true, the posted
     * runnable only logs.
     */
    private void updateConnectUi(boolean connected, String clientName) {
        activity.runOnUiThread(() -> {
                AppLog.debug(TAG, "updateConnectUI, connected=" + connected + ", clientName=" + clientName);
                if (!connected) {
                    binding.previousDevicesTv.setVisibility(View.GONE);
                    binding.nearbyDevicesTv.setVisibility(View.GONE);
                    if (presenter != null && !((WirelessPresenter) presenter).isHotspotEnabled() && ((WirelessPresenter) presenter).isWifiEnabled()) {
                        binding.pbRefresh.setVisibility(View.VISIBLE);
                        binding.previousDevicesList.setVisibility(View.VISIBLE);
                        binding.nearbyDevicesList.setVisibility(View.VISIBLE);
                    } else {
                        binding.pbRefresh.setVisibility(View.GONE);

                        binding.previousDevicesList.setVisibility(View.GONE);
                        binding.nearbyDevicesList.setVisibility(View.GONE);
                    }
                    binding.wirelessTitleLyt.setVisibility(View.VISIBLE);
                }
            }
        );
    }

    @Override
    public void onShowLocationOffDialog() {
        AppLog.debug(TAG, " onShowLocationOffDialog mLocationOffDialog=" + locationOffDialog);
        if (locationOffDialog != null && locationOffDialog.isShowing()) {
            AppLog.debug(TAG, "onShowLocationOffDialog mLocationOffDialog is showing");
            return;
        }

        // The dialog cannot be cancelled, so the user must pick a button. Turn on asks the
        // presenter to enable location, and Cancel clears the presenter's selected display.
        locationOffDialog = new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setMessage(R.string.miracast_location_off)
                .setCancelable(false)
                .setPositiveButton(R.string.miracast_turn_on,
                        (dialog, which) -> {
                            if (presenter != null) {
                                AppLog.debug(TAG, "onShowLocationOffDialog turn on location");
                                ((WirelessPresenter)presenter).setLocationEnabled();
                            }
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                    ((WirelessPresenter)presenter).setSelectedWifiDisplay(null);
                    dialog.dismiss();
                }).create();
        locationOffDialog.show();
    }

    /**
     * The forget work runs in the onCancelled callback, while onConfirmed does nothing.
     */
    private void showForgetDisplayDialog(Context context, MotoWifiDisplay motoWifiDisplay) {
        AppLog.debug(TAG, "forgetDisplayDialog");
        String message = String.format(getString(R.string.dialog_miracast_forget), motoWifiDisplay.name);

        switchDialogManager.showTwoButtonDialog(context,
                message,
                getString(R.string.dialog_cancel),
                getString(R.string.dialog_forget),
                new SwitchDialogManager.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        if (presenter != null)
                        {
                           ((WirelessPresenter)presenter).forgetWifiDisplay(motoWifiDisplay.address);
                            // After the presenter forgets the address, the stored record is
                            // deleted on a new thread and the discovery cache is reloaded on that
                            // same thread afterwards, so the reload sees the deletion.
                            WfdConnectedDeviceDao connectedDeviceDao =
                                    AppDatabase.getInstance(activity.getApplicationContext()).
                                            wfdConnectedDeviceDao();
                            // Only the address is filled in on the record passed to delete.
                            WfdConnectedDevice wfdConnectedDevice = new WfdConnectedDevice();
                            wfdConnectedDevice.deviceAddr = motoWifiDisplay.address;

                            new Thread(() ->{
                                connectedDeviceDao.delete(wfdConnectedDevice);

                                MotoDiscoveryManager.getInstance
                                        (activity.getApplicationContext()).
                                        loadConnectedAndTrustedDevicesToCache();
                                    }
                            ).start();
                        }
                    }

                    @Override
                    public void onConfirmed() {

                    }
                });
    }

    /**
     * When the core service connects, a scan is started unless one is already marked running. On
     * disconnect the flag is cleared, so the next connect or resume can start the scan again.
     */
    private MotoDesktopCoreManager.OnCoreServiceConnectionListener coreConnectionListener = new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
        @Override
        public void onCoreBindingDied() {
            AppLog.debug(TAG, "onCoreBindingDied");
        }

        @Override
        public void onCoreServiceConnected() {
            AppLog.debug(TAG, "onCoreServiceConnected");
            if (presenter != null && !startWfdScan) {
                startWfdScan = ((WirelessPresenter)presenter).startWifiDisplayScan();
            }
        }

        @Override
        public void onCoreServiceDisconnected() {
            AppLog.debug(TAG, "onCoreServiceDisconnected");
            startWfdScan = false;
        }
    };
}
