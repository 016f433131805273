/*
 * Shows a floating panel window listing the features from PcPanelSettingsManager.getDisplayItems
 * and, when one is tapped, checks its permissions and connects that service type to a remote
 * client. A single main-looper handler drives everything: onStartCommand queues INIT, which arms a
 * 4 s auto-close and a 30 s hard stop, then SHOW, plus a delayed CONNECT when exactly one item
 * exists. checkPermissions either calls connectByServiceType or opens MainActivity, then closes
 * the panel. Closing calls release, which stops the service unless an invite left isConnecting
 * set; service-status callbacks clear that flag and release again. onDestroy removes the window
 * and listeners and reports a no-action checkin unless a click set skipNoActionCheckin.
 */
package com.motorola.mobiledesktop.redkey;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.SettingItemBinding;
import app.feature.FeatureStateItem;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.PermissionUtils;
import app.util.SettingsUtils;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfoNew;
import com.motorola.mobiledesktop.desktop.MainActivity;
import com.motorola.mobiledesktop.desktop.display.DisplayActivity;
import com.motorola.mobiledesktop.desktop.pc.AppStreamActivity;
import com.motorola.mobiledesktop.desktop.pc.AppStreamOpenedBean;
import com.motorola.mobiledesktop.desktop.pc.PcActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.redkey.adapter.PcPanelAdapter;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import fileunion.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PcPanelService extends Service {

    private static final String TAG = "PcPanelService";
    /**
     * Static, so it outlives one service instance; animatePanel sets it, onStartCommand reads it
     * to avoid showing the panel twice, and onDestroy resets it.
     */
    public static boolean isPcPanelShowing = false;
    private WindowManager windowManager;
    /**
     * Delays in milliseconds used by the handler: closePanelDelay auto-hides the panel after INIT,
     * connectDelay precedes the single-item auto-connect, and errorProtectDelay stops the service
     * regardless of state.
     */
    private static int closePanelDelay = 4000;
    private static int connectDelay = 1000;
    private static int errorProtectDelay = 30000;
    private SettingItemBinding panelBinding;
    private PcPanelAdapter adapter;
    /**
     * True from an inviteConnect call until onConnect, onStop or onFailure; while true, release
     * leaves the service running so those callbacks can still arrive.
     */
    private boolean isConnecting = false;

    static final int MESSAGE_TASK_INIT = 1;
    static final int MESSAGE_TASK_SHOW_PC_PANEL = 2;
    static final int MESSAGE_TASK_GO_SETTING = 4;
    static final int MESSAGE_TASK_CLOSE_PC_PANEL = 5;
    static final int MESSAGE_TASK_ERROR_PROTECT = 6;

    /**
     * Set by a settings click or an item click so that onDestroy does not also report a no-action
     * checkin for a session where the user acted.
     */
    private boolean skipNoActionCheckin = false;

    /**
     * Each state callback re-reads the display items and pushes them to the adapter on the main
     * thread; the handler null check covers callbacks arriving after onDestroy has cleared it.
     */
    private ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {
        @Override
        public void onRdpServerListening() {
            // No-op, required by interface
        }

        @Override
        public void onConnectStateChanged(int connectState, String deviceName, String address) {
            if (handler != null) {
                handler.post(() -> {
                    if (adapter != null) {
                        List<FeatureStateItem> items = PcPanelSettingsManager.getInstance().getDisplayItems();
                        adapter.setItems(items);
                    }
                });
            }
        }

        @Override
        public void onRdpConnectTimeout() {
            if (handler != null) {
                handler.post(() -> {
                    if (adapter != null) {
                        List<FeatureStateItem> items = PcPanelSettingsManager.getInstance().getDisplayItems();
                        adapter.setItems(items);
                    }
                });
            }
        }

        @Override
        public void onRdpExceptionDisconnected(String reason) {
            if (handler != null) {
                handler.post(() -> {
                    if (adapter != null) {
                        List<FeatureStateItem> items = PcPanelSettingsManager.getInstance().getDisplayItems();
                        adapter.setItems(items);
                    }
                });
            }
        }
    };


    /**
     * Queued with connectDelay by onStartCommand for the single-item case and cancelled by any
     * item tap or settings click.
     */
    static final int MESSAGE_TASK_CONNECT = 3;


    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info(TAG, "onCreate()");
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ConnectStateManager mConnectStateManager = ConnectStateManager.getInstance(this);
        // Registered once per service instance and removed in onDestroy.
        mConnectStateManager.addConnectStateListener(connectStateListener);
    }


    @Override
    public void onDestroy() {
        AppLog.info(TAG, "onDestroy()");
        // Resetting the static flag lets the next service instance show the panel again.
        isPcPanelShowing = false;
        isConnecting = false;
        // These listeners are added on every connectByServiceType call and are removed only here.
        RdpServiceHelper.getInstance(this).removeServiceStatusListener(serviceStatusListener);
        WebcamServiceHelper.getInstance(this).removeServiceStatusListener(serviceStatusListener);
        FileExplorerServiceHelper.getInstance(this).removeServiceStatusListener(serviceStatusListener);
        AppStreamHelper.getInstance(this).removeServiceStatusListener(serviceStatusListener);
        ConnectStateManager mConnectStateManager = ConnectStateManager.getInstance(this);
        mConnectStateManager.removeConnectStateListener(connectStateListener);

        // Removes the last panel window added by animatePanel; hiding only faded it out.
        panelBinding.getRoot().getRootView().setOnTouchListener(null);
        windowManager.removeView(panelBinding.getRoot());
        Handler handler = this.handler;
        // Drops pending CLOSE, CONNECT and ERROR_PROTECT messages, then nulls the field so later
        // connect-state, touch or status callbacks see null and skip posting.
        handler.removeCallbacksAndMessages(null);
        this.handler = null;
        super.onDestroy();
        // Skipped when a settings or item click already reported user activity.
        if (skipNoActionCheckin == false) {
            CheckinManager checkinManager = CheckinManager.getInstance(this);
            checkinManager.sendRedKeyNoAction();
        }
        skipNoActionCheckin = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(TAG, "onStartCommand()");
        // INIT is sent on every start and re-arms both timers, so triggering again while the panel
        // is up extends it: starts at 0 s and 3 s close the panel at 7 s, not 4 s.
        handler.sendEmptyMessage(MESSAGE_TASK_INIT);
        // A start while the panel is already showing only resets timers and does not create a
        // second window.
        if (!isPcPanelShowing) {
            handler.sendEmptyMessage(MESSAGE_TASK_SHOW_PC_PANEL);
        }
        PcPanelSettingsManager settingsManager = PcPanelSettingsManager.getInstance();
        List<FeatureStateItem> items = settingsManager.getDisplayItems();
        // With exactly one item the panel connects it after 1000 ms unless the user taps an item
        // or settings first, both of which remove this message; an earlier pending CONNECT is
        // replaced rather than duplicated.
        if (items.size() == 1) {
            handler.removeMessages(MESSAGE_TASK_CONNECT);
            handler.sendEmptyMessageDelayed(MESSAGE_TASK_CONNECT, connectDelay);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createPanelView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = PermissionUtils.hasOverlayPermission(this) ? 2943 : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = 1;
        params.gravity = 51;
        params.flags = 262184;
        View view = View.inflate(this, R.layout.layout_pc_panel, null);
        panelBinding = SettingItemBinding.bind(view);
        panelBinding.itemRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new PcPanelAdapter();
        // Cancelling the pending auto-connect before handling the tap keeps the same service from
        // being connected twice.
        adapter.setOnItemClickListener(type -> {
            handler.removeMessages(MESSAGE_TASK_CONNECT);
            checkPermissions(type);
        });
        panelBinding.itemRv.setAdapter(adapter);
        PcPanelSettingsManager settingsManager = PcPanelSettingsManager.getInstance();
        List<FeatureStateItem> items = settingsManager.getDisplayItems();
        adapter.setItems(items);
        // Besides opening settings, the click sets skipNoActionCheckin so onDestroy will not also
        // report a no-action checkin.
        panelBinding.settingIv.setOnClickListener(view1 -> {
            handler.sendEmptyMessage(MESSAGE_TASK_GO_SETTING);
            CheckinManager checkinManager = CheckinManager.getInstance(this);
            checkinManager.sendRedKeyClicked();
            skipNoActionCheckin = true;
        });
        // Measuring before addView gives the window its content size and gives animatePanel the
        // width used as the slide-in start offset.
        panelBinding.getRoot().measure(View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST));

        params.width = panelBinding.getRoot().getMeasuredWidth();
        params.height = panelBinding.getRoot().getMeasuredHeight();
        // Vertical placement is given in dp and converted to pixels for this device.
        params.y = DeviceInfo.dpToPx(this, 139.0F);
        params.setTitle("PcPanelService");
        windowManager.addView(panelBinding.getRoot(), params);
        // Touches outside the panel close it; every touch is consumed by returning true, and the
        // close is skipped once the panel is hidden or the handler is gone.
        panelBinding.getRoot().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug(TAG, "onTouch() " + event.toString());
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    AppLog.info(TAG, "onTouch() click outside, hide pc panel");
                    if (isPcPanelShowing && handler != null) {
                        handler.sendEmptyMessage(MESSAGE_TASK_CLOSE_PC_PANEL);
                    }
                }
                return true;
            }
        });
    }


    private void checkPermissions(int type) {
        // Once an item is chosen the settings button no longer responds, so settings cannot start
        // in the middle of a connection flow.
        panelBinding.settingIv.setOnClickListener(null);
        PermissionAndSwitchStatusHelper helper = new PermissionAndSwitchStatusHelper(getApplicationContext());
        // Each service type picks its permission groups and helper mode: 1, 3, 20 and 15 need
        // location and Bluetooth switched on plus their own extra groups, 11 only sets mode 1, and
        // any other type keeps the helper defaults.
        if (type == 1) {
            helper.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_ONLY_GROUP)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_ONLY_GROUP)
                    .markLocationOn()
                    .markBluetoothOn()
                    .setMode(2);
        } else if (type == 3) {
            helper.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_FALLBACK_GROUP)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.CAMERA_BLUETOOTH_GROUP)
                    .markLocationOn()
                    .markBluetoothOn()
                    .setMode(3);
        } else if (type == 20) {
            helper.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_QUATERNARY_GROUP)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.STORAGE_BLUETOOTH_GROUP)
                    .markLocationOn()
                    .markBluetoothOn()
                    .setMode(6);
        } else if (type == 11) {
            helper.setMode(1);
        } else if (type == 15) {
            helper.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_TERTIARY_GROUP)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_SECONDARY_GROUP)
                    .markLocationOn()
                    .markBluetoothOn()
                    .setMode(7);
        }
        int finalType = type;
        helper.setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
            @Override
            public void onFullyAllowedChanged(boolean isFullyAllowed) {
                AppLog.debug(TAG, "onAllAllowed isAllowed: " + isFullyAllowed + " , " + finalType);
                // isConnected is computed only for types 1 and 11 from the current connect type;
                // for 3, 20 and 15 it stays false.
                boolean isReady = false;
                boolean isConnected = false;
                if (finalType == 1) {
                    isReady = SettingsUtils.isReadyForRdp(PcPanelService.this);
                    ConnectStateManager manager = ConnectStateManager.getInstance(PcPanelService.this);
                    int connectType = manager.getConnectType();
                    isConnected = connectType == 2 ||
                            connectType == 3;
                } else if (finalType == 3) {
                    isReady = SettingsUtils.isReadyForWebcam(PcPanelService.this);
                } else if (finalType == 20) {
                    isReady = SettingsUtils.isReadyForFileTransfer(PcPanelService.this);
                } else if (finalType == 11) {
                    isReady = SettingsUtils.isReadyForDisplay(PcPanelService.this);
                    ConnectStateManager manager = ConnectStateManager.getInstance(PcPanelService.this);
                    isConnected = manager.getConnectType() == 1;
                } else if (finalType == 15) {
                    isReady = SettingsUtils.isReadyForAppStream(PcPanelService.this);
                }

                // Worked case: type 1, all permissions allowed, RDP ready, connect type 2, so
                // isConnected is true; nothing connects and MainActivity is not opened, but the
                // no-device checkin is still sent.
                if (isFullyAllowed && isReady && !isConnected) {
                    connectByServiceType(finalType);
                } else {
                    if (!isConnected) {
                        openMain();
                    }
                    CheckinManager checkinManager = CheckinManager.getInstance(PcPanelService.this);
                    checkinManager.sendRedKeyNoDevice();
                }

                // The panel is closed after every outcome; that close runs release, which stops
                // the service unless connectByServiceType set isConnecting.
                if (isPcPanelShowing && handler != null) {
                    handler.sendEmptyMessage(MESSAGE_TASK_CLOSE_PC_PANEL);
                } else {
                    AppLog.error(TAG, "onAllAllowed() isPcPanelShowing: " + isPcPanelShowing + ", mHandler == null: " + (handler == null));
                }
            }
        });

        // Status is evaluated once here, and the helper is destroyed as soon as refreshStatus
        // returns.
        helper.refreshStatus();
        helper.destroy();
        // Marks that the user acted, so onDestroy skips the no-action checkin.
        skipNoActionCheckin = true;
        CheckinManager checkinManager = CheckinManager.getInstance(getApplicationContext());
        checkinManager.sendRedKeyClickedExperience(type);
    }

    /**
     * Lists packages that must not be offered for streaming: this app's own package, the
     * opened-app blacklist, and every app already streaming; it is only used for contains checks,
     * so duplicates are harmless.
     */
    private List<String> getFilteredPackages() {
        AppStreamManager appStreamManager = AppStreamManager.getInstance(getApplicationContext());
        List<String> filterList = new ArrayList<>();
        filterList.add("com.motorola.mobiledesktop");
        filterList.addAll(appStreamManager.getOpenedAppBlackList());
        List<AppStreamOpenedBean> appStreamApps = appStreamManager.getOpenedApps();
        List<String> streamAppsPackages = appStreamApps.stream().map(AppStreamOpenedBean::getPackageName).collect(Collectors.toList());
        filterList.addAll(streamAppsPackages);
        return filterList;
    }

    /**
     * Takes the task at index 0 and accepts it only if it is not filtered and the core manager has
     * app info for its package and user; otherwise it returns null.
     */
    private MotoRunningTaskInfoNew getTopApp() {
        MotoRunningTaskInfoNew runningTaskInfo = AppUtils.getRunningTaskInfo(this, 0);
        List<String> filterList = getFilteredPackages();
        MotoDesktopCoreManager coreManager = MotoDesktopCoreManager.getInstance(this);
        if (runningTaskInfo != null && !filterList.contains(runningTaskInfo.packageName) && coreManager.getAppInfo(runningTaskInfo.packageName, runningTaskInfo.userId) != null) {
            return runningTaskInfo;
        }
        return null;
    }

    /**
     * Returns the first recent task left after filtering, or null when none remains.
     */
    private MotoRunningTaskInfoNew getRecentApp() {
        List<String> filterList = getFilteredPackages();
        AppLog.debug(TAG, "getRecentApp filterList=" + filterList);
        List<MotoRunningTaskInfoNew> infoList = AppUtils.getRecentPackageTasks(
                this,
                filterList);
        if (infoList.size() > 0) {
            return infoList.get(0);
        }
        return null;
    }

    private void openDisplay() {
        Intent intent = new Intent(this, DisplayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the PC page with error code 0, meaning no error.
     */
    private void openPcPage(int serviceId) {
        openPcActivity(serviceId, 0);
    }

    private void openPcActivity(int serviceId, int errorCode) {
        Intent intent = new Intent(this, PcActivity.class);
        intent.putExtra("service_type", serviceId);
        intent.putExtra("error_code", errorCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(this, PcPanelSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Streams the top app: not flagged as recent, with error code 0.
     */
    private void launchAppStream(MotoRunningTaskInfoNew info) {
        launchRecentAppStream(info, false);
    }

    /**
     * recentApp only sets BUNDLE_ISRECENT; the error code is always 0 here.
     */
    private void launchRecentAppStream(MotoRunningTaskInfoNew info, boolean recentApp) {
        startAppStream(info, recentApp, 0);
    }

    /**
     * Used after a stop or failure so AppStreamActivity receives the error code.
     */
    private void launchAppStreamWithError(MotoRunningTaskInfoNew info, int errorCode) {
        startAppStream(info, false, errorCode);
    }

    /**
     * info must be non-null because its package name and user id are read directly; every caller
     * checks for null first.
     */
    private void startAppStream(MotoRunningTaskInfoNew info, boolean recentApp, int errorCode) {
        Intent intent = new Intent(this, AppStreamActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_DEVICES", true);
        bundle.putBoolean("BUNDLE_ISRECENT", recentApp);
        bundle.putString("PKG_NAME", info.packageName);
        bundle.putParcelable("BUNDLE_USER", new UserHandle(info.userId));
        bundle.putInt("error_code", errorCode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Dispatches on the service type. If a discovered client for that service exists, it acts on
     * it directly and leaves isConnecting false. Otherwise it invites the first connected client
     * with that capability and sets isConnecting. With no such client, it opens the local page and
     * reports no device.
     */
    private void connectByServiceType(int type) {
        RdpServiceHelper.getInstance(this).addServiceStatusListener(serviceStatusListener);
        WebcamServiceHelper.getInstance(this).addServiceStatusListener(serviceStatusListener);
        FileExplorerServiceHelper.getInstance(this).addServiceStatusListener(serviceStatusListener);
        AppStreamHelper.getInstance(this).addServiceStatusListener(serviceStatusListener);
        List<RemoteClient> remoteClientList;
        // App streaming prefers the top app over the most recent one, and shows a toast when
        // neither can be streamed.
        if (type == 15) {
            R4ConnectivityManager manager = R4ConnectivityManager.getInstance(getApplicationContext());
            List<RemoteClient> connectedList = manager.getConnectedClientsWithCap(15);
            AppLog.debug(TAG, "connectByServiceType() connectedList.size() " + connectedList.size());
            MotoRunningTaskInfoNew taskInfo = getTopApp();
            AppLog.info(TAG, "connectByServiceType() topApp=" + taskInfo);
            if (taskInfo != null) {
                if (connectedList.size() > 0) {
                    isConnecting = true;
                    RemoteClient client = connectedList.get(0);
                    // Only the first connected client is invited; the result arrives through
                    // serviceStatusListener.
                    AppStreamHelper.getInstance(this).inviteConnect(client, taskInfo.packageName, taskInfo.userId);
                } else {
                    launchAppStream(taskInfo);
                    CheckinManager checkinManager = CheckinManager.getInstance(this);
                    checkinManager.sendRedKeyNoDevice();
                }
            } else {
                MotoRunningTaskInfoNew recentApp = getRecentApp();
                AppLog.info(TAG, "connectByServiceType()   recentApp=" + recentApp);
                if (recentApp != null) {
                    if (connectedList.size() > 0) {
                        isConnecting = true;
                        RemoteClient client = connectedList.get(0);
                        AppStreamHelper.getInstance(this).inviteConnect(client, recentApp.packageName, recentApp.userId);
                    } else {
                        launchRecentAppStream(recentApp, true);
                        CheckinManager checkinManager = CheckinManager.getInstance(this);
                        checkinManager.sendRedKeyNoDevice();
                    }
                } else {
                    Toast.makeText(MobileDesktopApplication.getAppContext(), R.string.pc_panel_app_cannot_stream_on_pc, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (type == 20) {
            MotoDiscoveryManager discoveryManager = MotoDiscoveryManager.getInstance(getApplicationContext());
            RemoteClient remoteClient = discoveryManager.getFileExplorerRemoteClient();
            if (remoteClient == null) {
                R4ConnectivityManager manager = R4ConnectivityManager.getInstance(getApplicationContext());
                remoteClientList = manager.getConnectedClientsWithCap(20);
                if (remoteClientList.size() > 0) {
                    isConnecting = true;
                    RemoteClient client = remoteClientList.get(0);
                    // The service id is stamped on the client so handleStopOrFailure can tell
                    // which page to reopen.
                    client.setServiceId(20);
                    FileExplorerServiceHelper.getInstance(getApplicationContext()).inviteConnect(client);
                } else {
                    openPcPage(20);
                    CheckinManager checkinManager = CheckinManager.getInstance(this);
                    checkinManager.sendRedKeyNoDevice();
                }
            } else {
                FileExplorerServiceHelper.getInstance(getApplicationContext()).requestOpenExplorerInPc(remoteClient);
            }
        } else if (type == 1) {
            MotoDiscoveryManager discoveryManager = MotoDiscoveryManager.getInstance(getApplicationContext());
            RemoteClient remoteClient = discoveryManager.getRdpRemoteClient();
            if (remoteClient == null) {
                R4ConnectivityManager connectivityManager = R4ConnectivityManager.getInstance(getApplicationContext());
                remoteClientList = connectivityManager.getConnectedClientsWithCap(1);
                if (remoteClientList.size() > 0) {
                    isConnecting = true;
                    RemoteClient client = remoteClientList.get(0);
                    client.setServiceId(1);
                    // The extra display mode is set to 0 before both the RDP invite and the
                    // foreground request.
                    ScreenManager.getInstance(getApplicationContext()).setExtraDisplayMode(0);
                    RdpServiceHelper.getInstance(getApplicationContext()).inviteConnect(client);
                } else {
                    openPcPage(1);
                    CheckinManager checkinManager = CheckinManager.getInstance(this);
                    checkinManager.sendRedKeyNoDevice();
                }
            } else {
                ScreenManager.getInstance(getApplicationContext()).setExtraDisplayMode(0);
                RdpServiceHelper.getInstance(getApplicationContext()).requestClientShowForeground();
            }
        } else if (type == 3) {
            MotoDiscoveryManager discoveryManager = MotoDiscoveryManager.getInstance(getApplicationContext());
            RemoteClient remoteClient = discoveryManager.getWebcamRemoteClient();
            if (remoteClient == null) {
                R4ConnectivityManager connectivityManager = R4ConnectivityManager.getInstance(getApplicationContext());
                remoteClientList = connectivityManager.getConnectedClientsWithCap(3);
                if (remoteClientList.size() > 0) {
                    isConnecting = true;
                    RemoteClient client = remoteClientList.get(0);
                    client.setServiceId(3);
                    WebcamServiceHelper.getInstance(getApplicationContext()).inviteConnect(client);
                } else {
                    openPcPage(3);
                    CheckinManager checkinManager = CheckinManager.getInstance(this);
                    checkinManager.sendRedKeyNoDevice();
                }
            } else {
                WebcamServiceHelper.getInstance(getApplicationContext()).sendOpenCameraPreviewCmd();
            }
        } else if (type == 11) {
            // The display type never uses a remote client; it only opens DisplayActivity.
            openDisplay();
        }
    }

    /**
     * Shared by all four service helpers. onStart only logs, while onConnect, onStop and onFailure
     * each clear isConnecting and call release.
     */
    private IServiceStatusListener serviceStatusListener = new IServiceStatusListener() {

        @Override
        public void onStart(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onStart remoteClient:" + remoteClient);
        }

        @Override
        public void onStop(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onStop remoteClient:" + remoteClient);
            handleStopOrFailure(remoteClient, 0);
        }

        @Override
        public void onFailure(RemoteClient remoteClient, int errorCode, String errorMessage) {
            AppLog.debug(TAG, "onFailure remoteClient:" + remoteClient + ", code:" + errorCode + ", reason:" + errorMessage);
            handleStopOrFailure(remoteClient, errorCode);
        }

        @Override
        public void onConnect(RemoteClient remoteClient) {
            AppLog.debug(TAG, "onConnect remoteClient:" + remoteClient);
            // The app-stream toast is posted to the main thread and skipped if the handler is
            // already cleared.
            if (remoteClient != null && remoteClient.getServiceId() == 15) {
                if (handler != null) {
                    handler.post(() -> Toast.makeText(MobileDesktopApplication.getAppContext(), R.string.pc_panel_recent_stream_on_pc, Toast.LENGTH_SHORT).show());
                }
            }
            // Clearing the flag before release lets the service stop once a connection succeeds.
            isConnecting = false;
            release();
        }
    };

    /**
     * Service ids 20, 1 and 3 reopen PcActivity with the error code, which is 0 when called from
     * onStop; 15 restarts app streaming with the error for the top app, or for the recent app if
     * there is no top app. Any other id opens nothing, and the service is released in every case.
     */
    private void handleStopOrFailure(RemoteClient remoteClient, int errorCode) {
        isConnecting = false;
        AppLog.debug(TAG, "onStopOrOnFailure() remoteClient=" + remoteClient);
        if (remoteClient != null) {
            if (remoteClient.getServiceId() == 20 ||
                    remoteClient.getServiceId() == 1 ||
                    remoteClient.getServiceId() == 3) {
                openPcActivity(remoteClient.getServiceId(), errorCode);
            } else if (remoteClient.getServiceId() == 15) {
                MotoRunningTaskInfoNew taskInfo = getTopApp();
                // Both lookups run even when a top app exists, so the log shows both candidates.
                MotoRunningTaskInfoNew recentApp = getRecentApp();
                AppLog.error(TAG, "onStopOrOnFailure() topApp=" + taskInfo + ", recentApp=" + recentApp);
                if (taskInfo != null) {
                    launchAppStreamWithError(taskInfo, errorCode);
                } else {
                    if (recentApp != null) {
                        startAppStream(recentApp, true, errorCode);
                    }
                }
            }
        }
        release();
    }

    /**
     * Stops this service only when no invite is pending; otherwise a status callback or the 30 s
     * error-protect timer must end it.
     */
    private void release() {
        if (isConnecting == false) {
            Intent intent = new Intent(getApplicationContext(), PcPanelService.class);
            stopService(intent);
        } else {
            AppLog.debug(TAG, "release fail because isConnecting == " + isConnecting);
        }
    }

    /**
     * Showing replaces any earlier panel window with a fresh one, while hiding only fades the
     * current window to transparent. isPcPanelShowing is updated first, so touch and status checks
     * see the new state at once.
     */
    private void animatePanel(boolean show) {
        isPcPanelShowing = show;
        if (show) {
            // A new panel view is created and added on every show, replacing any earlier one.
            // Hiding only fades it out, and the last window is removed in onDestroy.
            if (panelBinding != null) {
                panelBinding.getRoot().getRootView().setOnTouchListener(null);
                windowManager.removeView(panelBinding.getRoot());
            }
            createPanelView();
        }
        ObjectAnimator animator;
        if (show) {
            // Slides in from the left by its own measured width: with a 300 px panel, translationX
            // goes from -300 to 0 over 250 ms.
            animator = ObjectAnimator.ofFloat(panelBinding.getRoot(), "translationX", -panelBinding.getRoot().getMeasuredWidth(), 0);
        } else {
            animator = ObjectAnimator.ofFloat(panelBinding.getRoot(), "alpha", 1.0f, 0f);
        }
        animator.setDuration(250);
        animator.start();
    }

    /**
     * Bound to the main looper, so all window, adapter and timer work runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_TASK_INIT) {
                AppLog.debug(TAG, "handleMessage MESSAGE_TASK_INIT");
                // Removing before sending keeps exactly one pending close and one pending
                // error-protect message.
                removeMessages(MESSAGE_TASK_CLOSE_PC_PANEL);
                sendEmptyMessageDelayed(MESSAGE_TASK_CLOSE_PC_PANEL, closePanelDelay);
                removeMessages(MESSAGE_TASK_ERROR_PROTECT);
                sendEmptyMessageDelayed(MESSAGE_TASK_ERROR_PROTECT, errorProtectDelay);
            } else if (msg.what == MESSAGE_TASK_SHOW_PC_PANEL) {
                AppLog.debug(TAG, "handleMessage MESSAGE_TASK_SHOW_PC_PANEL");
                animatePanel(true);
            } else if (msg.what == MESSAGE_TASK_CLOSE_PC_PANEL) {
                AppLog.debug(TAG, "handleMessage MESSAGE_TASK_CLOSE_PC_PANEL");
                // Fades the panel out and then releases, which stops the service unless a
                // connection is pending.
                animatePanel(false);
                release();
            } else if (msg.what == MESSAGE_TASK_CONNECT) {
                AppLog.debug(TAG, "handleMessage MESSAGE_TASK_CONNECT");
                PcPanelSettingsManager settingsManager = PcPanelSettingsManager.getInstance();
                List<FeatureStateItem> items = settingsManager.getDisplayItems();
                // The items are re-read when the message is delivered, and the first one is
                // connected.
                int serviceId = items.get(0).getServiceType();
                checkPermissions(serviceId);
                // Replaces the pending timed close with an immediate one, so the panel is not
                // closed a second time later.
                removeMessages(MESSAGE_TASK_CLOSE_PC_PANEL);
                sendEmptyMessage(MESSAGE_TASK_CLOSE_PC_PANEL);
            } else if (msg.what == MESSAGE_TASK_GO_SETTING) {
                AppLog.debug(TAG, "handleMessage MESSAGE_TASK_GO_SETTING");
                // Opening settings cancels the single-item auto-connect.
                removeMessages(MESSAGE_TASK_CONNECT);
                openSettings();
                removeMessages(MESSAGE_TASK_CLOSE_PC_PANEL);
                sendEmptyMessage(MESSAGE_TASK_CLOSE_PC_PANEL);
            } else if (msg.what == MESSAGE_TASK_ERROR_PROTECT) {
                AppLog.debug(TAG, "handleMessage MESSAGE_TASK_ERROR_PROTECT");
                // 30 s after the last INIT the service stops even if isConnecting is still set, so
                // a lost callback cannot keep it alive.
                Intent intent = new Intent(PcPanelService.this, PcPanelService.class);
                stopService(intent);
            }
        }
    };

}
