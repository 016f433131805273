/*
 * Shows one card per remote feature (desktop, webcam, mobile-data proxy, file explorer and app
 * streaming), each with its connection state and a quick-connect, cancel, disconnect, close-all or
 * manage button. updateConnectedDeviceView is the central redraw. It reads state from the
 * connect-state manager, the discovery manager and the per-feature service helpers, then rewrites
 * each card's text, icons and click listener. The set*Enabled methods then gate each card on the
 * owner account and a per-feature setting. Listeners added in onCreate, onStart and onResume are
 * removed in the matching onDestroy, onStop and onPause, and they route background callbacks into
 * that redraw. Runtime permissions are requested in a chain over BASIC_PERMISSIONS, with results
 * routed by request code, and a second CLI view lists FeatureStateItem objects fed through a view
 * model.
 */
package com.motorola.mobiledesktop.desktop;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.binding.ActivityPcFeatureBinding;
import app.feature.FeatureStateItem;
import app.transfer.viewmodel.PcFeatureActivityModel;
import app.device.compat.CLIManagerHelper;
import app.device.compat.MotorolaSettingsHelper;
import app.core.FeatureGate;
import app.core.ScreenProjectionManager;
import app.rdp.DesktopNotificationManager;
import app.rdp.MultiUserManager;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.CustomToast;
import app.util.HelpUtils;
import app.util.PermissionUtils;
import app.util.PrefsHelper;
import app.util.SettingsUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.cli.PcFeatureCliItemShowController;
import com.motorola.mobiledesktop.desktop.display.DisplayActivity;
import com.motorola.mobiledesktop.desktop.pc.AppStreamActivity;
import com.motorola.mobiledesktop.desktop.pc.AppStreamCallback;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.desktop.pc.PcActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchView;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.desktop.settings.SettingsActivity;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.ConnectNotificationManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.nearshare.NearShareDeviceDialog;
import com.motorola.mobiledesktop.nearshare.NearShareManager;
import com.motorola.mobiledesktop.scan.CameraActivity;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the ChangeListener of all five permission views; their onStartRequestPermission
 * calls are forwarded to handlePermissionStart, which chooses between a settings page, a core
 * request and a runtime request.
 */
public class PcFeatureActivity extends BaseAppcompatActivity
        implements PermissionAndSwitchView.ChangeListener {

    private static final String TAG = "PcFeatureActivity";
    /**
     * Each request code selects one branch of onRequestPermissionsResult. MAIN comes from
     * handlePermissionStart, PC from the share-link flow, CAMERA from the first-run prompt in
     * onResume, and NOTIFICATION and RECORD_AUDIO from the hint buttons; those last two share one
     * branch.
     */
    private static final int REQUEST_PERMISSION_MAIN = 1;
    private static final int REQUEST_PERMISSION_PC = 2;
    private static final int REQUEST_PERMISSION_CAMERA = 3;
    private static final int REQUEST_PERMISSION_NOTIFICATION = 5;
    private static final int REQUEST_PERMISSION_RECORD_AUDIO = 6;

    /**
     * Inflated in onCreate before anything else touches views; card views are reached through
     * binding.mainView and the CLI list through binding.cliView.
     */
    private ActivityPcFeatureBinding binding;
    /**
     * Configured in initViews. Their getPermssionAndSwitchResult values decide whether card clicks
     * open a page, whether permission layouts show, and whether CLI items are offered.
     */
    private PermissionAndSwitchView pcPermissionView;
    private PermissionAndSwitchView rdpPermissionView;
    private PermissionAndSwitchView webcamPermissionView;
    private PermissionAndSwitchView proxyPermissionView;
    private PermissionAndSwitchView fileExplorerPermissionView;
    private LinearLayout contentLayout;
    private MotoDiscoveryManager discoveryManager;
    private ConnectStateManager connectStateManager;
    private MotoDesktopCoreManager coreManager;
    private AppStreamManager appStreamManager;
    /** Set once the app settings page has been opened; cleared before each runtime permission request. */
    private boolean permissionRequestPending = false;
    /**
     * Set in onPause and cleared in onResume. While it is true, updateConnectedDeviceView returns
     * right after re-enabling the feature views, so callbacks that still arrive, such as the BLE
     * and settings-observer ones, redraw nothing else.
     */
    private boolean paused = false;
    private ContentResolver contentResolver;
    private PcFeatureActivityModel cliItemViewModel;
    /**
     * Built only on the first resume that DesktopUtils reports as the first-time permission
     * request; it is destroyed right after its refreshStatus call.
     */
    private PermissionAndSwitchStatusHelper permissionRequest;
    private SwitchDialogManager switchDialogManager;

    private PcFeatureCliItemShowController cliItemShowController;
    /**
     * Shared by reference with cliItemShowController, so the LiveData observer refills it in place
     * with clear and addAll instead of replacing it. Item clicks index into it by adapter
     * position.
     */
    private List<FeatureStateItem> cliItemList = new ArrayList<>();
    /**
     * Holds only keys 1, 3 and 13, which the desktop, webcam and proxy cards use as their service
     * ids. getServiceItem with any other id returns null from the HashMap. Each item's enable and
     * connect state are written by the card code and read by getActiveCliItems.
     */
    private Map<Integer, FeatureStateItem> serviceItemMap = new HashMap<>();
    {
        // The instance initializer runs during construction, so the map is filled before onCreate
        // and before any listener can call getServiceItem.
        serviceItemMap.put(1, new FeatureStateItem(1));
        serviceItemMap.put(3, new FeatureStateItem(3));
        serviceItemMap.put(13, new FeatureStateItem(13));
    }

    /**
     * One instance is registered with the RDP, webcam and hotspot helpers in onResume and removed
     * from all three in onPause. Each callback goes through runOnUiThread, which posts to the main
     * thread when called from another thread and runs at once when already on it, so views are
     * only touched there.
     */
    private IServiceStatusListener serviceStatusListener = new IServiceStatusListener() {
        @Override
        public void onStart(RemoteClient remoteClient) {
            AppLog.debug(TAG, "serviceStatusListener onStart()");
            runOnUiThread(() -> updateConnectedDeviceView());
        }

        @Override
        public void onConnect(RemoteClient remoteClient) {
            AppLog.debug(TAG, "serviceStatusListener onConnect(): " + remoteClient);
            runOnUiThread(() -> {
                if (remoteClient != null) {
                    // A connect opens PcActivity for the connected client's service id before the
                    // redraw; a null client skips the navigation but still redraws.
                    startPcActivity(remoteClient.getServiceId());
                }
                updateConnectedDeviceView();
            });
        }

        @Override
        public void onStop(RemoteClient remoteClient) {
            AppLog.debug(TAG, "serviceStatusListener onStop()");
            runOnUiThread(() -> updateConnectedDeviceView());
        }

        @Override
        public void onFailure(RemoteClient remoteClient, int reason, String errorMsg) {
            AppLog.debug(TAG, "serviceStatusListener onFailure()");
            runOnUiThread(() -> {
                updateConnectedDeviceView();
                // The dialog content is chosen from the failure reason code; errorMsg is only
                // received, not shown.
                switchDialogManager.showConnectStatusDialog(reason, PcFeatureActivity.this, null);
            });
        }
    };

    /**
     * Connect type 1 opens PcActivity for service 1, and types 2 and 3 open DisplayActivity. The
     * same two values make the final block of updateConnectedDeviceView disable the desktop card.
     */
    private ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {
        @Override
        public void onRdpServerListening() {
        }

        @Override
        public void onConnectStateChanged(int connectType, String rdpClientName, String serverAddress) {
            AppLog.debug(TAG, "onConnectStateChanged() connectType=" + connectType);
            runOnUiThread(() -> {
                updateConnectedDeviceView();
                if (connectType == 1) {
                    startPcActivity(1);
                } else if (connectType == 3 || connectType == 2) {
                    openDisplayActivity();
                }
            });
        }

        @Override
        public void onRdpConnectTimeout() {
            runOnUiThread(() -> updateConnectedDeviceView());
        }

        @Override
        public void onRdpExceptionDisconnected(String serverAddress) {
            runOnUiThread(() -> updateConnectedDeviceView());
        }
    };

    /**
     * Only the single-argument onChanged triggers a redraw; the per-feature overload is left
     * empty.
     */
    private final ReadyForCapabilityManager.ReadyForCapabilityListener readyForCapabilityListener = new ReadyForCapabilityManager.ReadyForCapabilityListener() {
        @Override
        public void onChanged(int state) {
            runOnUiThread(() -> updateConnectedDeviceView());
        }

        @Override
        public void onChanged(int feature, boolean enabled) {
        }
    };

    /**
     * Added in onStart and removed in onStop. On connect, the device cache is loaded on a new
     * background thread so the callback does not wait for it, while updateFeatureUI runs directly
     * on the calling thread without runOnUiThread.
     */
    private MotoDesktopCoreManager.OnCoreServiceConnectionListener coreServiceListener = new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
        @Override
        public void onCoreServiceConnected() {
            Thread thread = new Thread(() -> MotoDiscoveryManager.getInstance(PcFeatureActivity.this).loadConnectedAndTrustedDevicesToCache());
            thread.start();
            updateFeatureUI();
        }

        @Override
        public void onCoreServiceDisconnected() {
        }

        @Override
        public void onCoreBindingDied() {
        }
    };

    /**
     * Added in onCreate and removed in onDestroy, so it stays attached while paused; its redraw
     * then stops at the paused check.
     */
    private MotoDiscoveryManager.OnBleServiceListener bleServiceListener = new MotoDiscoveryManager.OnBleServiceListener() {
        @Override
        public void onBleServiceConnected() {
            AppLog.debug(TAG, "onBleServiceConnected()");
            runOnUiThread(() -> updateConnectedDeviceView());
        }

        @Override
        public void onBleServiceDisconnected() {
        }
    };

    /**
     * The Handler is created during field initialization, so it binds to the looper of the thread
     * constructing the activity, and onChange is delivered there. It is registered for five global
     * setting keys in onCreate, only when the settings helper is available.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateConnectedDeviceView();
            AppLog.debug(TAG, "ContentObserver changed()");
        }
    };

    /**
     * Installed on appStreamManager in onResume and cleared with null in onPause; list refreshes
     * redraw all cards, not only the streaming card.
     */
    private AppStreamCallback appStreamCallback = new AppStreamCallback() {
        @Override
        public void onListRefresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectedDeviceView();
                }
            });
        }
    };

    /**
     * Set as the discovery manager's main-view callback in onResume and cleared in onPause. After
     * the redraw it also calls refreshPermissionViews, which releases every permission view.
     */
    private MainViewCallback quickConnectCallback = () -> {
        AppLog.debug(TAG, "onQuickConnectListRefresh()");
        runOnUiThread(() -> {
            updateConnectedDeviceView();
            refreshPermissionViews();
        });
    };

    /**
     * Must run after binding, connectStateManager, discoveryManager, appStreamManager and
     * cliItemViewModel are assigned, since it ends with updateConnectedDeviceView, which uses all
     * of them; onCreate keeps that order. The title is changed only when CLI is enabled.
     */
    private void initViews() {
        //CLI Setting
        if (CLIManagerHelper.isCliEnabled(this)) {
            setTitleText(getResources().getString(R.string.main_pc_or_tablet_title));
        }

        pcPermissionView = findViewById(R.id.view_pc_permission_and_switch);
        rdpPermissionView = findViewById(R.id.view_rdp_permission_and_switch);
        webcamPermissionView = findViewById(R.id.view_webcam_permission_and_switch);
        proxyPermissionView = findViewById(R.id.view_share_mobile_data_permission_and_switch);
        fileExplorerPermissionView = findViewById(R.id.view_file_explorer_permission_and_switch);
        contentLayout = findViewById(R.id.ll_pc_content);
        binding.mainView.mainPcDownload.setText(DesktopUtils.getDownloadTip());
        binding.mainView.mainPcTabletTip.setText(DesktopUtils.getDownloadTipTablet());

        binding.mainView.shareLinkButton.setOnClickListener(v -> startShareLinkFlow());

        // Unlike the other four chains, this one calls stopMonitoring right after loading the
        // permission state, and its hint view is the whole content layout rather than one card's
        // hint view.
        pcPermissionView.setLayoutType(0)
                .setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_PERMISSIONS)
                .setExtraPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_PERMISSIONS)
                .startMonitoring()
                .loadPermissionState()
                .stopMonitoring()
                .setChangeListener(this)
                .setHintView(contentLayout)
                .reset();
        // The other permission views keep monitoring after loading their state; each pairs a
        // required group with an extra group and points at its own card's hint view.
        rdpPermissionView.setLayoutType(2)
                .setRequiredPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_ONLY_GROUP)
                .setExtraPermissions(PermissionAndSwitchStatusHelper.CAMERA_BLUETOOTH_GROUP)
                .startMonitoring()
                .loadPermissionState()
                .setChangeListener(this)
                .setHintView(binding.mainView.rdpHintView)
                .reset();
        webcamPermissionView.setLayoutType(3)
                .setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_FALLBACK_GROUP)
                .setExtraPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_FALLBACK_GROUP)
                .startMonitoring()
                .loadPermissionState()
                .setChangeListener(this)
                .setHintView(binding.mainView.webcamHintView)
                .reset();
        proxyPermissionView.setLayoutType(4)
                .setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_SECONDARY_GROUP)
                .setExtraPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_SECONDARY_GROUP)
                .startMonitoring()
                .loadPermissionState()
                .setChangeListener(this)
                .setHintView(binding.mainView.proxyHintView)
                .reset();

        fileExplorerPermissionView.setLayoutType(6)
                .setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_QUATERNARY_GROUP)
                .setExtraPermissions(PermissionAndSwitchStatusHelper.STORAGE_BLUETOOTH_GROUP)
                .startMonitoring()
                .loadPermissionState()
                .setChangeListener(this)
                .setHintView(binding.mainView.fileExplorerHintView)
                .reset();

        // Permission hint buttons
        binding.mainView.manageFilesButton.setOnClickListener(v -> {
            // Opens the system all-files-access settings page; no result comes back here, and the
            // storage hint is recomputed by updatePermissionHintVisibility on the next onResume.
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivity(intent);
        });
        binding.mainView.notificationButton.setOnClickListener(v -> {
            // Clearing the flag lets a denial of this request reach openAppSettings, which returns
            // early while the flag is still true.
            permissionRequestPending = false;
            // NOTIFICATION_PERMISSIONS holds permission arrays, and only its first group is
            // requested here.
            requestPermissions(PermissionAndSwitchStatusHelper.NOTIFICATION_PERMISSIONS[0], REQUEST_PERMISSION_NOTIFICATION);
        });
        binding.mainView.recordAudioButton.setOnClickListener(v -> {
            permissionRequestPending = false;
            requestPermissions(new String[]{ Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_RECORD_AUDIO);
        });
        binding.mainView.sendLinkToPcButton.setOnClickListener(v -> {
            // The flag is turned off first, so the recomputed visibility hides the hint; the same
            // pattern is used for the tablet hint below.
            DesktopUtils.disableSendLinkToPc(this);
            updateLinkHintVisibility();
        });
        binding.mainView.sendLinkToTabletButton.setOnClickListener(v -> {
            DesktopUtils.disableSendLinkToTablet(this);
            updateTabletLinkHintVisibility();
        });
        updateConnectedDeviceView();
    }

    private void updateLinkHintVisibility() {
        binding.mainView.sendLinkToPcHint.setVisibility(DesktopUtils.isSendLinkToPc(this) ? View.VISIBLE : View.GONE);
    }

    private void updateTabletLinkHintVisibility() {
        binding.mainView.sendLinkToTabletHint.setVisibility(DesktopUtils.isSendLinkToTablet(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Each hint is shown only while its condition is missing: storage while the app is not the
     * external storage manager, notifications while they are off, and record audio only when
     * FeatureGate is enabled and the permission is not held.
     */
    private void updatePermissionHintVisibility() {
        // "Storage permission" hint
        boolean isExternalStorageManager = Environment.isExternalStorageManager();
        binding.mainView.manageStorageView.setVisibility(isExternalStorageManager ? View.GONE : View.VISIBLE);

        // "Notification permission" hint
        boolean notificationEnabled = DesktopNotificationManager.getInstance(this).notificationsEnabled();
        binding.mainView.notificationView.setVisibility(notificationEnabled ? View.GONE : View.VISIBLE);

        // "Record audio permission" hint
        boolean doesNotHaveRecordAudioPermission = FeatureGate.isEnabled() && !PermissionUtils.hasPermissions(this, new String[]{ Manifest.permission.RECORD_AUDIO}, false);
        binding.mainView.recordAudioView.setVisibility(doesNotHaveRecordAudioPermission ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same display-support test as setupOptionsMenu; the view shows only when neither
     * DisplayPort nor miracast is supported.
     */
    private void updateSupportDisplayVisibility() {
        boolean isSupportDisplay = DesktopUtils.isDisplayPortEnabled() || MotoDesktopCoreFeature.miracastSupported;
        binding.mainView.supportDisplayView.setVisibility(isSupportDisplay ? View.GONE : View.VISIBLE);
    }

    /** Refreshes all permission views. */
    private void refreshPermissionViews() {
        // Calls release on each of the five views; it is reached from quickConnectCallback right
        // after a redraw.
        pcPermissionView.release();
        rdpPermissionView.release();
        webcamPermissionView.release();
        proxyPermissionView.release();
        fileExplorerPermissionView.release();
    }

    /**
     * A value of -1 means no chain is running; otherwise it indexes BASIC_PERMISSIONS. It is set
     * to 0 by a CAMERA grant or by the first-run listener, and advanced by the chain methods and
     * by onResume.
     */
    private int permissionIndex = -1;

    /** Requests the first not yet granted permission group, starting at permissionIndex. */
    private void requestNextPermissionGroup() {
        // Stops once the index is -1 or past the end. For example, with three groups where group 0
        // is held and group 1 is not, index 0 advances to 1, group 1 is requested, and the call
        // returns.
        if (permissionIndex == -1
                || permissionIndex > PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS.length - 1)
            return;
        int preIndex = permissionIndex;
        if (!PermissionUtils.hasCorePermission(this, PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS[preIndex])
        ) {
            PermissionUtils.requestCorePermissions(this,
                    PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS[permissionIndex]);
            // Remembering the group lets onResume test it later and advance the chain once it is
            // granted, for example after the user returns from a permission screen.
            pendingPermissions = PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS[permissionIndex];
        } else if (permissionIndex <= PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS.length - 1) {
            // Each held group advances the index and recurses, so the recursion depth is at most
            // the number of groups.
            permissionIndex++;
            requestNextPermissionGroup();
        }
    }

    /**
     * Behaves like requestNextPermissionGroup, except that a request for the starting group does
     * not record pendingPermissions; groups reached through the recursion do. It is used after a
     * CAMERA grant, with the index set to 0.
     */
    private void requestCurrentPermissions() {
        if (permissionIndex == -1
                || permissionIndex > PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS.length - 1)
            return;
        int preIndex = permissionIndex;
        if (!PermissionUtils.hasCorePermission(this, PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS[preIndex])
        ) {
            PermissionUtils.requestCorePermissions(this,
                    PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS[permissionIndex]);
        } else if (permissionIndex <= PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS.length - 1) {
            permissionIndex++;
            requestNextPermissionGroup();
        }
    }

    private void updateConnectedDeviceView() {
        // Every card is reset to enabled before the early exit, so even a skipped redraw
        // re-enables the views; the branches below then disable cards as their state requires.
        enableAllFeatureViews();
        if (isDestroyed() || isFinishing() || paused) {
            AppLog.debug(TAG, "no need updateConnectedDeviceView");
            return;
        }
        AppLog.debug(TAG, "updateConnectedDeviceView entrance");

        // Read once and used both by the desktop card and by the display check near the end.
        int connectType = connectStateManager.getConnectType();
        AppLog.debug(TAG, "updateConnectedDeviceView()" + connectType);

        RemoteClient rdpRemoteClient = discoveryManager.getRdpRemoteClient();
        RemoteClient webcamRemoteClient = discoveryManager.getWebcamRemoteClient();
        RemoteClient proxyRemoteClient = discoveryManager.getHotspotRemoteClient();
        RemoteClient fileExplorerRemoteClient = discoveryManager.getFileExplorerRemoteClient();

        RdpServiceHelper rdpServiceHelper = RdpServiceHelper.getInstance(getApplicationContext());
        WebcamServiceHelper webcamServiceHelper = WebcamServiceHelper.getInstance(getApplicationContext());
        HotspotServiceHelper proxyServiceHelper = HotspotServiceHelper.getInstance(getApplicationContext());
        AppStreamHelper appStreamHelper = AppStreamHelper.getInstance(this);
        FileExplorerServiceHelper fileExplorerServiceHelper = FileExplorerServiceHelper.getInstance(this);

        // The desktop "connecting" state is read from getPendingSessionStatus and compared with 1
        // below.
        int rdpConnectStatus = rdpServiceHelper.getPendingSessionStatus();
        // Webcam and file explorer treat 1 as connecting and 2 as connected; the proxy state adds
        // 3 and 4, and the app stream status uses 1 and 4.
        int webcamConnectStatus = webcamServiceHelper.getConnectStatus();
        int proxyConnectStatus = proxyServiceHelper.getState();
        int appStreamConnectStatus = appStreamHelper.getConnectStatus();
        // Any open streamed app makes the streaming card show as connected, whatever its connect
        // status is.
        int appRunningSize = appStreamManager.getOpenedApps().size();
        int fileExplorerConnectStatus = fileExplorerServiceHelper.getStatus();
        AppLog.debug(TAG, "updateConnectedDeviceView() appRunningSize=" + appRunningSize
                + ", appStreamStatus=" + appStreamConnectStatus);
        // The idle drawables are set first, so only the connected branch shows connected icons and
        // a stale connected icon cannot survive a state change.
        binding.mainView.streamAppConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg);
        binding.mainView.streamAppConnectionIconIv.setImageResource(R.drawable.ic_stream_apps);
        boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(getApplicationContext());
        if (isInOwnerAccount && SettingsUtils.isReadyForAppStream(getBaseContext())) {
            setAppStreamEnabled(true);
            // Traced cases: status 1 with no apps open shows connecting; status 1 with 2 apps open
            // goes to the connected branch with the multi-app text; status 0 with no apps shows
            // the quick-connect offer.
            if (4 != appStreamConnectStatus && appRunningSize <= 0) {
                if (1 == appStreamConnectStatus) {
                    AppLog.debug(TAG, "updateConnectedDeviceView() app stream connecting");
                    updateAppStreamUiToConnecting(null);
                } else { // not connect
                    AppLog.debug(TAG, "updateConnectedDeviceView() app stream not connected");
                    binding.mainView.streamAppStatusTv.setText(R.string.main_service_not_in_use);
                    DeviceBean appStreamQuickConnectDevice = discoveryManager.getAppStreamQuickConnectDevice();
                    AppLog.debug(TAG, "updateConnectedDeviceView() appStreamQuickConnectDevice=" + appStreamQuickConnectDevice);
                    if (appStreamQuickConnectDevice != null
                            && !TextUtils.isEmpty(appStreamQuickConnectDevice.getDeviceName())) {
                        // The last streamed app is stored in the "sp_as" preferences under
                        // "last_connected_app"; an absent value reads as an empty string and
                        // leaves packageName null.
                        PrefsHelper prefsHelper = new PrefsHelper(this, "sp_as");
                        String lastConnectedApp = prefsHelper.getString("last_connected_app", "");
                        String packageName = null;
                        int userId = 0;
                        // stored as "<package>:<user id>"
                        if (!TextUtils.isEmpty(lastConnectedApp)) {
                            // Traced cases: "com.x:10" gives package "com.x" and user 10; "com.x"
                            // or "a:b:c" fails the length check and keeps null and 0; "a:b" gives
                            // package "a", but the parse fails, the exception is swallowed and the
                            // user stays 0.
                            String[] split = lastConnectedApp.split(":");
                            if (split.length == 2) {
                                packageName = split[0];
                                try {
                                    userId = Integer.valueOf(split[1]);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // When no label is found for the package, for example when packageName is
                        // null, the button gets the scanning text, which updateQuickConnectButton
                        // hides.
                        String appLabel = AppUtils.getAppLabel(this, packageName);
                        if (!TextUtils.isEmpty(appLabel)) {
                            String content = String.format(getResources().getString(R.string.main_quick_connect),
                                    appLabel, appStreamQuickConnectDevice.getDeviceName());
                            // A device whose status string is "5" still gets the offer text, but
                            // with a disabled button and grey text.
                            boolean findDevice = !"5".equals(appStreamQuickConnectDevice.getStatus());
                            updateQuickConnectButton(content, binding.mainView.streamAppQuickConnectBtn, findDevice);
                        } else {
                            updateQuickConnectButton(getString(R.string.main_scanning), binding.mainView.streamAppQuickConnectBtn, false);
                        }
                        // Effectively final copies are needed because packageName and userId are
                        // reassigned above and so cannot be captured by the lambda.
                        final String pkgName = packageName;
                        final int userIdValue = userId;
                        binding.mainView.streamAppQuickConnectBtn.setOnClickListener((view) -> {
                            connectAppStreamDevice(appStreamQuickConnectDevice, appStreamHelper, pkgName, userIdValue, view);
                        });
                    } else {
                        updateQuickConnectButton(getString(R.string.main_scanning), binding.mainView.streamAppQuickConnectBtn, false);
                    }
                }
            } else {
                AppLog.debug(TAG, "updateConnectedDeviceView() app stream connected");
                if (appRunningSize > 0) {
                    String contentStr = "";
                    if (appRunningSize == 1) {
                        contentStr = getString(R.string.main_appstream_running_status_single);
                    } else {
                        // The count is passed as a string, so 3 open apps fill the format
                        // placeholder with "3".
                        contentStr = String.format(getString(R.string.main_appstream_running_status_multi), appRunningSize + "");
                    }
                    binding.mainView.streamAppStatusTv.setText(contentStr);
                } else {
                    binding.mainView.streamAppStatusTv.setText("");
                }
                // In this branch the button always reads close all and stops every opened app,
                // replacing any earlier connect or cancel listener.
                updateQuickConnectButton(getString(R.string.as_close_all), binding.mainView.streamAppQuickConnectBtn, true);
                binding.mainView.streamAppConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg_connected);
                binding.mainView.streamAppConnectionIconIv.setImageResource(R.drawable.ic_stream_apps_connected);
                binding.mainView.streamAppQuickConnectBtn.setOnClickListener(view -> {
                    AppLog.debug(TAG, "streamAppQuickConnectBtn disconnect");
                    appStreamManager.stopAllOpenedApps();
                });
            }
        } else {
            setAppStreamEnabled(false);
        }

        AppLog.debug(TAG, "updateConnectedDeviceView() rdpStatus=" + rdpConnectStatus);
        binding.mainView.desktopConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg);
        binding.mainView.desktopConnectionIconIv.setImageResource(R.drawable.ic_mobile_desktop);
        if (isInOwnerAccount && SettingsUtils.isReadyForRdp(getBaseContext())) {
            // While a display is connected through types 2 or 3, the card is not re-enabled here;
            // the display block at the end disables it again anyway.
            if (connectType != 3 && connectType != 2) {
                setRdpEnabled(true);
            }
            // The connect state set in each branch below (2 connected, 1 connecting, 0 idle) is
            // what the CLI list later reflects for this item.
            FeatureStateItem rdpStateItem = getServiceItem(1);
            if (connectType == 1) {
                AppLog.debug(TAG, "updateConnectedDeviceView() rdp connected");
                // The name shown comes from connectStateManager.getClientName and fills the
                // main_connect_status format.
                String clientName;
                if (connectType == 1) {
                    clientName = connectStateManager.getClientName();
                } else {
                    clientName = rdpRemoteClient != null ? rdpRemoteClient.getDeviceName() : "";
                }
                String connectStatusText = String.format(getString(R.string.main_connect_status), clientName);
                binding.mainView.desktopStatusTv.setText(connectStatusText);
                updateQuickConnectButton(getString(R.string.main_disconnect), binding.mainView.desktopQuickConnectBtn, true);
                binding.mainView.desktopConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg_connected);
                binding.mainView.desktopConnectionIconIv.setImageResource(R.drawable.ic_mobile_desktop_connected);
                binding.mainView.desktopQuickConnectBtn.setOnClickListener(view -> {
                    AppLog.debug(TAG, "rdpQuickConnectBtn disconnect");
                    // Disconnect stops the host service with a null argument, not a per-device id
                    // as the other cards pass.
                    rdpServiceHelper.stopHostService(null);
                });
                rdpStateItem.setConnectState(2);
            } else if (1 == rdpConnectStatus) {
                AppLog.debug(TAG, "updateConnectedDeviceView() rdp connecting");
                updateRdpUiToConnecting(null);
                rdpStateItem.setConnectState(1);
            } else {  // not connect
                AppLog.debug(TAG, "updateConnectedDeviceView() rdp not connected");
                binding.mainView.desktopStatusTv.setText(R.string.main_service_not_in_use);
                DeviceBean rdpQuickConnectDevice = discoveryManager.getRdpQuickConnectDevice();
                AppLog.debug(TAG, "updateConnectedDeviceView() rdpQuickConnectDevice=" + rdpQuickConnectDevice);
                if (rdpQuickConnectDevice != null && !TextUtils.isEmpty(rdpQuickConnectDevice.getDeviceName())) {
                    String content = String.format(getResources().getString(R.string.main_quick_connect),
                            getString(R.string.service_name_desktop), rdpQuickConnectDevice.getDeviceName());
                    boolean findDevice = !"5".equals(rdpQuickConnectDevice.getStatus());
                    updateQuickConnectButton(content, binding.mainView.desktopQuickConnectBtn, findDevice);
                } else {
                    updateQuickConnectButton(getString(R.string.main_scanning), binding.mainView.desktopQuickConnectBtn, false);
                }
                // The listener captures the device found during this redraw. With no device, the
                // tap opens PcActivity for service 1 so a device can be chosen there.
                binding.mainView.desktopQuickConnectBtn.setOnClickListener(view -> {
                    if (rdpQuickConnectDevice == null) {
                        startPcActivity(1);
                        AppLog.warn(TAG, "rdpQuickConnectBtn rdpReadyForDevice is null");
                        return;
                    } else {
                        updateRdpUiToConnecting(rdpQuickConnectDevice.getDeviceName());
                        RemoteClient remoteClient = rdpQuickConnectDevice.toRemoteClient();
                        remoteClient.setServiceId(1);
                        // With FeatureGate enabled the connection goes through a screen projection
                        // request; otherwise the RDP helper invites the client directly.
                        if (FeatureGate.isEnabled()) {
                            ScreenProjectionManager.getInstance(this).requestProjection(this, remoteClient, true);
                        } else {
                            RdpServiceHelper.getInstance(getApplicationContext()).inviteConnect(remoteClient);
                        }
                        CheckinManager.getInstance(this).sendExperience(1);
                        AppLog.debug(TAG, "rdpQuickConnectBtn inviteConnect end");
                    }
                });
                rdpStateItem.setConnectState(0);
            }
        } else {
            setRdpEnabled(false);
        }

        binding.mainView.webcamConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg);
        binding.mainView.webcamConnectionIconIv.setImageResource(R.drawable.ic_webcam);

        if (isInOwnerAccount && SettingsUtils.isReadyForWebcam(getBaseContext())) {
            setWebcamEnabled(true);
            AppLog.debug(TAG, "updateConnectedDeviceView() webcamStatus=" + webcamConnectStatus);
            FeatureStateItem webCamStateItem = getServiceItem(3);
            // Connected needs both status 2 and a known remote client. Status 2 with a null client
            // is not 1, so it falls through to the not-connected branch.
            if (webcamConnectStatus == 2
                    && null != webcamRemoteClient) {
                AppLog.debug(TAG, "updateConnectedDeviceView() webcam connected");
                String connectStatusText = String.format(getString(R.string.main_connect_status), webcamRemoteClient.getDeviceName());
                binding.mainView.webcamStatusTv.setText(connectStatusText);
                updateQuickConnectButton(getString(R.string.main_disconnect), binding.mainView.webcamQuickConnectBtn, true);
                binding.mainView.webcamConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg_connected);
                binding.mainView.webcamConnectionIconIv.setImageResource(R.drawable.ic_webcam_connected);
                binding.mainView.webcamQuickConnectBtn.setOnClickListener(view -> {
                    AppLog.debug(TAG, "webcamQuickConnectBtn disconnect");
                    webcamServiceHelper.stopHostService(webcamRemoteClient.getDeviceId());
                });
                webCamStateItem.setConnectState(2);
            } else if (webcamConnectStatus == 1) {
                AppLog.debug(TAG, "updateConnectedDeviceView() webcam connecting");
                webcamServiceHelper.currentClient();
                updateWebCamUiToConnecting(null);
                webCamStateItem.setConnectState(1);
            } else {  // not connect
                AppLog.debug(TAG, "updateConnectedDeviceView() webcam not connected");
                // Even when the setting allows webcam, a missing capability 3 disables the card in
                // the not-connected state.
                if (!ReadyForCapabilityManager.getInstance(this).getCapability(3)) {
                    setWebcamEnabled(false);
                }
                binding.mainView.webcamStatusTv.setText(R.string.main_service_not_in_use);
                DeviceBean webcamQuickConnectDevice = discoveryManager.getWebcamQuickConnectDevice();
                AppLog.debug(TAG, "updateConnectedDeviceView() webcamQuickConnectDevice=" + webcamQuickConnectDevice);
                if (webcamQuickConnectDevice != null && !TextUtils.isEmpty(webcamQuickConnectDevice.getDeviceName())) {
                    String content = String.format(getResources().getString(R.string.main_quick_connect),
                            getString(R.string.service_name_webcam), webcamQuickConnectDevice.getDeviceName());
                    boolean findDevice = !"5".equals(webcamQuickConnectDevice.getStatus());
                    updateQuickConnectButton(content, binding.mainView.webcamQuickConnectBtn, findDevice);
                } else {
                    updateQuickConnectButton(getString(R.string.main_scanning), binding.mainView.webcamQuickConnectBtn, false);
                }
                binding.mainView.webcamQuickConnectBtn.setOnClickListener(view -> {
                    if (webcamQuickConnectDevice == null) {
                        startPcActivity(3);
                        AppLog.warn(TAG, "webcamQuickConnectBtn webcamReadyForDevice is null");
                        return;
                    } else {
                        updateWebCamUiToConnecting(webcamQuickConnectDevice.getDeviceName());
                        RemoteClient remoteClient = webcamQuickConnectDevice.toRemoteClient();
                        remoteClient.setServiceId(3);
                        webcamServiceHelper.inviteConnect(remoteClient);
                        AppLog.debug(TAG, "webcamQuickConnectBtn inviteConnect end");
                        CheckinManager.getInstance(this).sendExperience(3);
                    }
                });
                webCamStateItem.setConnectState(0);
            }
        } else {
            setWebcamEnabled(false);
        }

        // file explorer view start
        binding.mainView.fileExplorerConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg);
        binding.mainView.fileExplorerConnectionIconIv.setImageResource(R.drawable.ic_file_explorer);
        if (isInOwnerAccount && SettingsUtils.isReadyForFileTransfer(getBaseContext())) {
            setFileExplorerEnabled(true);
            AppLog.debug(TAG, "updateConnectedDeviceView() fileExplorerStatus=" + fileExplorerConnectStatus);
            // Follows the webcam logic with capability 20 and service id 20, but writes no
            // FeatureStateItem, since the map has no entry for 20.
            if (fileExplorerConnectStatus == 2
                    && null != fileExplorerRemoteClient) {
                AppLog.debug(TAG, "updateConnectedDeviceView() file explorer connected");
                String connectStatusText = String.format(getString(R.string.main_connect_status),
                        fileExplorerRemoteClient.getDeviceName());
                binding.mainView.fileExplorerStatusTv.setText(connectStatusText);
                updateQuickConnectButton(getString(R.string.main_disconnect), binding.mainView.fileExplorerQuickConnectBtn, true);
                binding.mainView.fileExplorerConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg_connected);
                binding.mainView.fileExplorerConnectionIconIv.setImageResource(R.drawable.ic_file_explorer_connected);
                binding.mainView.fileExplorerQuickConnectBtn.setOnClickListener(view -> {
                    AppLog.debug(TAG, "fileExplorerQuickConnectBtn disconnect");
                    fileExplorerServiceHelper.stopHostService(fileExplorerRemoteClient.getDeviceId());
                });
            } else if (fileExplorerConnectStatus == 1) {
                AppLog.debug(TAG, "updateConnectedDeviceView() file explorer connecting");
                fileExplorerServiceHelper.currentClient();
                updateFileExplorerUiToConnecting(null);
            } else {  // not connect
                AppLog.debug(TAG, "updateConnectedDeviceView() file explorer not connected");
                if (!ReadyForCapabilityManager.getInstance(this).getCapability(20)) {
                    setFileExplorerEnabled(false);
                }
                binding.mainView.fileExplorerStatusTv.setText(R.string.main_service_not_in_use);
                DeviceBean fileExplorerQuickConnectDevice = discoveryManager.getFileExplorerQuickConnectDevice();
                AppLog.debug(TAG, "updateConnectedDeviceView() fileExplorerQuickConnectDevice=" + fileExplorerQuickConnectDevice);
                if (fileExplorerQuickConnectDevice != null && !TextUtils.isEmpty(fileExplorerQuickConnectDevice.getDeviceName())) {
                    String content = String.format(getResources().getString(R.string.main_quick_connect),
                            getString(R.string.main_service_file_explorer), fileExplorerQuickConnectDevice.getDeviceName());
                    boolean findDevice = !"5".equals(fileExplorerQuickConnectDevice.getStatus());
                    updateQuickConnectButton(content, binding.mainView.fileExplorerQuickConnectBtn, findDevice);
                } else {
                    updateQuickConnectButton(getString(R.string.main_scanning), binding.mainView.fileExplorerQuickConnectBtn, false);
                }
                binding.mainView.fileExplorerQuickConnectBtn.setOnClickListener(view -> {
                    if (fileExplorerQuickConnectDevice == null) {
                        startPcActivity(20);
                        AppLog.warn(TAG, "fileExplorerQuickConnectBtn fileExplorerReadyForDevice is null");
                        return;
                    } else {
                        updateFileExplorerUiToConnecting(fileExplorerQuickConnectDevice.getDeviceName());
                        RemoteClient remoteClient = fileExplorerQuickConnectDevice.toRemoteClient();
                        remoteClient.setServiceId(20);
                        fileExplorerServiceHelper.inviteConnect(remoteClient);
                        AppLog.debug(TAG, "fileExplorerQuickConnectBtn inviteConnect end");
                        CheckinManager.getInstance(this).sendExperience(20);
                    }
                });
            }
        } else {
            setFileExplorerEnabled(false);
        }
        // file explorer view end

        binding.mainView.proxyConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg);
        binding.mainView.proxyConnectionIconIv.setImageResource(R.drawable.ic_data);
        if (isInOwnerAccount && SettingsUtils.isReadyForProxy(getBaseContext())) {
            setProxyEnabled(true);
            FeatureStateItem proxyStateItem = getServiceItem(13);
            // Checks run in order 2 with client, 4, 3, 1, then idle. Status 2 with a null client
            // therefore matches none of 4, 3 or 1 and shows the idle offer.
            if (2 == proxyConnectStatus
                    && null != proxyRemoteClient) { // connected
                AppLog.debug(TAG, "updateConnectedDeviceView() proxy connected");
                String connectStatusText = String.format(getString(R.string.main_connect_status), proxyRemoteClient.getDeviceName());
                binding.mainView.proxyStatusTv.setText(connectStatusText);
                updateQuickConnectButton(getString(R.string.main_disconnect), binding.mainView.proxyQuickConnectBtn, true);
                binding.mainView.proxyConnectionIconBgIv.setBackgroundResource(R.drawable.bg_main_corner_icon_bg_connected);
                binding.mainView.proxyConnectionIconIv.setImageResource(R.drawable.ic_data_connected);
                binding.mainView.proxyQuickConnectBtn.setOnClickListener(view -> {
                    AppLog.debug(TAG, "proxyQuickConnectBtn disconnect");
                    proxyServiceHelper.stopHostService(proxyRemoteClient.getDeviceId());
                });
                proxyStateItem.setConnectState(2);
            } else if (4 == proxyConnectStatus) {
                AppLog.debug(TAG, "updateConnectedDeviceView() proxy manage connecting");
                binding.mainView.proxyStatusTv.setText(R.string.main_proxy_multiple_devices_connecting);
                updateQuickConnectButton(getString(R.string.main_manage), binding.mainView.proxyQuickConnectBtn, true);
                binding.mainView.proxyQuickConnectBtn.setOnClickListener(view -> {
                    AppLog.debug(TAG, "proxyQuickConnectBtn manage connecting");
                    startPcActivity(13);
                });
                proxyStateItem.setConnectState(4);
            } else if (3 == proxyConnectStatus) {
                AppLog.debug(TAG, "updateConnectedDeviceView() proxy manage connected");
                binding.mainView.proxyStatusTv.setText(R.string.main_proxy_multiple_devices_connected);
                updateQuickConnectButton(getString(R.string.main_manage), binding.mainView.proxyQuickConnectBtn, true);
                binding.mainView.proxyQuickConnectBtn.setOnClickListener(view -> {
                    AppLog.debug(TAG, "proxyQuickConnectBtn manage connected");
                    startPcActivity(13);
                });
                proxyStateItem.setConnectState(3);
            } else if (1 == proxyConnectStatus) {
                AppLog.debug(TAG, "updateConnectedDeviceView() proxy connecting");
                String proxyConnectingDeviceId = proxyServiceHelper.getTriggeringDeviceId();
                RemoteClient remoteClient = proxyServiceHelper.getFirstClient();
                // The card switches to connecting only when a triggering device id exists and the
                // helper has a first client; otherwise a warning is logged and the card keeps its
                // earlier text. The cancel id comes from the first client, not from the triggering
                // id.
                if (!TextUtils.isEmpty(proxyConnectingDeviceId)) {
                    if (remoteClient != null) {
                        updateProxyUiToConnecting(remoteClient.getDeviceId(), remoteClient.getDeviceName());
                    } else {
                        AppLog.warn(TAG, "updateConnectedDeviceView() proxy getConnectClientMap"
                                + " remoteClient return null "
                                + " by proxyConnectingDeviceId=" + proxyConnectingDeviceId);
                    }
                } else {
                    AppLog.warn(TAG, "updateConnectedDeviceView() proxy proxyConnectingDeviceId return null");
                }
                proxyStateItem.setConnectState(1);
            } else { // not connect
                AppLog.debug(TAG, "updateConnectedDeviceView() proxy not connected");
                binding.mainView.proxyStatusTv.setText(R.string.main_service_not_in_use);
                DeviceBean proxyQuickConnectDevice = discoveryManager.getProxyQuickConnectDevice();
                AppLog.debug(TAG, "updateConnectedDeviceView() proxyQuickConnectDevice=" + proxyQuickConnectDevice);
                if (proxyQuickConnectDevice != null && !TextUtils.isEmpty(proxyQuickConnectDevice.getDeviceName())) {
                    String content = String.format(getResources().getString(R.string.main_quick_connect),
                            getString(R.string.service_name_tethering), proxyQuickConnectDevice.getDeviceName());
                    boolean findDevice = !"5".equals(proxyQuickConnectDevice.getStatus());
                    updateQuickConnectButton(content, binding.mainView.proxyQuickConnectBtn,  findDevice);
                } else {
                    updateQuickConnectButton(getString(R.string.main_scanning), binding.mainView.proxyQuickConnectBtn, false);
                }
                binding.mainView.proxyQuickConnectBtn.setOnClickListener(view -> {
                    if (proxyQuickConnectDevice == null) {
                        startPcActivity(13);
                        AppLog.warn(TAG, "proxyQuickConnectBtn proxyReadyForDevice is null");
                        return;
                    } else {
                        updateProxyUiToConnecting(proxyQuickConnectDevice.getDeviceId(), proxyQuickConnectDevice.getDeviceName());
                        RemoteClient remoteClient = proxyQuickConnectDevice.toRemoteClient();
                        remoteClient.setServiceId(13);
                        proxyServiceHelper.inviteConnect(remoteClient);
                        AppLog.debug(TAG, "proxyQuickConnectBtn inviteConnect end");
                        CheckinManager.getInstance(this).sendExperience(13);
                    }
                });
                proxyStateItem.setConnectState(0);
            }
        } else {
            setProxyEnabled(false);
        }

        AppLog.debug(TAG, "display connectType=" + connectType);
        AppLog.debug(TAG, "display connectType=" + connectType);
        // Runs after every card branch, so a display connection of type 2 or 3 disables the
        // desktop card last and overrides the enable done above; any other type re-enables it,
        // which also reinstalls its click listener.
        if (connectType == 3 || connectType == 2) {
            AppLog.debug(TAG, "updateConnectedDeviceView() wfd or hdmi connected");
            setRdpEnabled(false);
            AppLog.debug(TAG, "display connected");
        } else {
            AppLog.debug(TAG, "updateConnectedDeviceView() wfd or hdmi not connected");
            setRdpEnabled(true);
        }

        // CLI items
        cliItemViewModel.updateConnectedDeviceView(pcPermissionView != null && pcPermissionView.getPermssionAndSwitchResult() ? getActiveCliItems() : new ArrayList());
    }

    /**
     * Shows or hides whole cards from core feature flags. The webcam and proxy flags are also
     * copied into their state items, which getActiveCliItems uses to choose CLI items.
     */
    private void updateFeatureUI() {
        AppLog.debug(TAG, "updateFeatureUI");
        if (MotoDesktopCoreFeature.aidlLevel52Supported) {
            binding.mainView.streamAppContainer.setVisibility(View.VISIBLE);
            binding.mainView.streamAppCardView.setVisibility(View.VISIBLE);
        } else {
            AppLog.debug(TAG, "AppStream view gone");
            binding.mainView.streamAppContainer.setVisibility(View.GONE);
            binding.mainView.streamAppCardView.setVisibility(View.GONE);
        }

        if (MotoDesktopCoreFeature.webcamFeatureEnabled) {
            binding.mainView.webcamContainer.setVisibility(View.VISIBLE);
            binding.mainView.cvWebcamTitle.setVisibility(View.VISIBLE);
        } else {
            AppLog.debug(TAG, "webcam view gone");
            binding.mainView.webcamContainer.setVisibility(View.GONE);
            binding.mainView.cvWebcamTitle.setVisibility(View.GONE);
        }
        getServiceItem(3).setFeatureEnable(MotoDesktopCoreFeature.webcamFeatureEnabled);

        if (MotoDesktopCoreFeature.aidlLevel34Supported) {
            binding.mainView.proxyContainer.setVisibility(View.VISIBLE);
            binding.mainView.cvShareMobileDataTitle.setVisibility(View.VISIBLE);
        } else {
            AppLog.debug(TAG, "hotspot view gone");
            binding.mainView.proxyContainer.setVisibility(View.GONE);
            binding.mainView.cvShareMobileDataTitle.setVisibility(View.GONE);
        }
        getServiceItem(13).setFeatureEnable(MotoDesktopCoreFeature.aidlLevel34Supported);
    }




    private void startShareLinkFlow() {
        // Builds a one-off helper with the share-link permissions and location marked as required.
        // refreshStatus is called before destroy, so the status is evaluated while the listener is
        // still attached.
        PermissionAndSwitchStatusHelper permissionAndSwitchStatusHelper = new PermissionAndSwitchStatusHelper(this);
        permissionAndSwitchStatusHelper
                .setExtraPermissions(PermissionAndSwitchStatusHelper.SHARE_LINK_PERMISSIONS)
                .markLocationOn()
                .setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
                    @Override
                    public void onPermissionResult(String[] permission, boolean isAllowed, boolean isRequired) {
                        if (!isAllowed) {
                            AppLog.debug(TAG, "transfer permission not enough");
                            // Only the first permission of the denied set is checked. A runtime
                            // request with the PC code follows, and a grant of that request
                            // restarts this flow from onRequestPermissionsResult.
                            if (!PermissionUtils.isPermissionGranted(PcFeatureActivity.this, permission[0])) {
                                permissionRequestPending = false;
                                requestPermissions(permission, REQUEST_PERMISSION_PC);
                            }
                        }
                    }

                    @Override
                    public void onSwitchChanged(String switchName, boolean isOn) {
                        // Only the "LOCATION" switch being off is handled, and switchName must not
                        // be null.
                        if (switchName.equals("LOCATION") && !isOn) {
                            AppLog.debug(TAG, "transfer switch not enough");
                            switchDialogManager.showLocationOffDialog(PcFeatureActivity.this);
                        }
                    }

                    @Override
                    public void onFullyAllowedChanged(boolean allow) {
                        if (allow) {
                            AppLog.debug(TAG, "share link hasPermission and location is on");
                            // The near-share device picker opens only once every permission is
                            // allowed and location is on.
                            NearShareDeviceDialog deviceDialog = NearShareDeviceDialog.newInstance();
                            deviceDialog.show(getSupportFragmentManager(), "NEAR_SHARE_FRAGMENT");
                        }
                    }
                });
        permissionAndSwitchStatusHelper.refreshStatus();
        permissionAndSwitchStatusHelper.destroy();

    }

    /**
     * Gives every card a fully enabled baseline; each setter still falls back to its disabled
     * layout when the owner-account or setting check fails.
     */
    private void enableAllFeatureViews() {
        setAppStreamEnabled(true);
        setRdpEnabled(true);
        setWebcamEnabled(true);
        setProxyEnabled(true);
        setFileExplorerEnabled(true);
    }

    /**
     * Items are added in the fixed order 1, 3, 13 and only when their feature flag is set; file
     * explorer and app streaming are never included.
     */
    private List<FeatureStateItem> getActiveCliItems() {
        List<FeatureStateItem> activeList = new ArrayList<>();
        if (serviceItemMap.get(1).isFeatureEnable()) {
            activeList.add(serviceItemMap.get(1));
        }
        if (serviceItemMap.get(3).isFeatureEnable()) {
            activeList.add(serviceItemMap.get(3));
        }
        if (serviceItemMap.get(13).isFeatureEnable()) {
            activeList.add(serviceItemMap.get(13));
        }
        return activeList;
    }

    /**
     * Set by requestNextPermissionGroup to the group last requested, and read by onResume to
     * continue the chain.
     */
    private String[] pendingPermissions;

    private void openAppSettings() {
        // Once settings have been opened, further denials do not reopen them until a new runtime
        // request clears the flag. For example, two denials in a row without a new request open
        // settings only once.
        if (permissionRequestPending) return;
        permissionRequestPending = true;
        PermissionUtils.openAppSettings(this);
    }



    private void openAppStreamActivity() {
        Intent intent = new Intent(this, AppStreamActivity.class);
        startActivity(intent);

        // The experience event uses id 15 for app streaming, the same id connectAppStreamDevice
        // sends.
        CheckinManager.getInstance(this).sendExperience(15);
    }

    private void openDisplayActivity() {
        Intent intent = new Intent(this, DisplayActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // finish runs after super.onBackPressed, so the activity is closed even when the default
        // handling does not close it.
        super.onBackPressed();
        AppLog.debug(TAG, "onBackPressed");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the view model and dialog manager exist before any callback that uses
        // them, binding before setContentView, the managers before initViews redraws, and the CLI
        // controller after initViews.
        super.onCreate(savedInstanceState);
        cliItemViewModel = getViewModel(PcFeatureActivityModel.class);

        switchDialogManager = new SwitchDialogManager();
        binding = ActivityPcFeatureBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppLog.debug(TAG, "onCreate()");
        appStreamManager = AppStreamManager.getInstance(this);
        connectStateManager = ConnectStateManager.getInstance(this);
        coreManager = MotoDesktopCoreManager.getInstance(this);
        discoveryManager = MotoDiscoveryManager.getInstance(this);
        discoveryManager.addBleServiceListener(bleServiceListener);
        contentResolver = getContentResolver();
        // Observers are registered only when the settings helper is available, and onDestroy
        // unregisters under the same condition.
        if (MotorolaSettingsHelper.available) {
            contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_display"), false, settingsObserver);
            contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_webcam"), false, settingsObserver);
            contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_rdp"), false, settingsObserver);
            contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_proxy"), false, settingsObserver);
            contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_file_transfer"), false, settingsObserver);
        }
        initViews();
        ConnectNotificationManager.getInstance(this).cancelAllNotifications();

        cliItemShowController = new PcFeatureCliItemShowController(cliItemList, binding.cliView.cliContainer);
        cliItemViewModel.getConnectedDevices().observe(this, (cliItemList)->{
            AppLog.debug(TAG, "getCliItemListLiveData observe cliItemList.size() " + cliItemList.size());

            // The lambda parameter shadows the field, so this.cliItemList names the list that the
            // controller holds.
            this.cliItemList.clear();
            this.cliItemList.addAll(cliItemList);
            cliItemShowController.updateViews();

            // An empty list swaps the CLI list for its empty view, and a non-empty one swaps back.
            if (this.cliItemList.size() == 0) {
                binding.cliView.cliList.setVisibility(View.GONE);
                binding.cliView.cliEmptyView.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.cliView.cliList.setVisibility(View.VISIBLE);
                binding.cliView.cliEmptyView.getRoot().setVisibility(View.GONE);
            }
        });
        cliItemShowController.setOnItemClickListener((position)->{
            AppLog.debug(TAG, "OnItemClickListener");

            FeatureStateItem item = cliItemList.get(position);
            // Disabled items ignore clicks; enabled ones go to openServiceByType, which still
            // checks permissions.
            if (!item.isEnable()) {
                AppLog.debug(TAG, "OnItemClickListener item disable click");
                return;
            }
            openServiceByType(item.getServiceType());
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy()");
        // The BLE listener lives from onCreate to onDestroy; NearShareManager is released only if
        // it was initialized, so no instance is created just to release it.
        discoveryManager.removeBleServiceListener(bleServiceListener);

        if (NearShareManager.initialized) {
            NearShareManager.getInstance(this).release();
        }

        if (MotorolaSettingsHelper.available) {
            contentResolver.unregisterContentObserver(settingsObserver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.debug(TAG, "onOptionsItemSelected:" + item.getItemId());
        if (item.getItemId() == R.id.menu_audio_routing) {
            HelpUtils.openMediaOutput(this);
        } else if (item.getItemId() == R.id.menu_privacy_policy) {
            HelpUtils.openPrivacyPolicy(this);
        } else if (item.getItemId() == R.id.menu_open_source_licenses) {
            HelpUtils.openOpenSourceLicenses(this);
        } else if (item.getItemId() == R.id.menu_help) {
            HelpUtils.openHelp(this);
        }else if (item.getItemId() == R.id.menu_settings) {
            // open Settings
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }else if (item.getItemId() == R.id.menu_qrcode_scan) {
            //open QCode Scan
            int webcamConnectStatus = WebcamServiceHelper.getInstance(this).getConnectStatus();
            if (2 == webcamConnectStatus) {
                SwitchDialogManager switchDialogManager = new SwitchDialogManager();
                switchDialogManager.showTwoButtonDialogWithResId(this, R.string.webcam_stop_tip, R.string.dialog_continue, R.string.cancel,
                        new SwitchDialogManager.DialogCallback() {
                            @Override
                            public void onConfirmed() {
                                startActivity(new Intent(PcFeatureActivity.this, CameraActivity.class));
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            } else {
                startActivity(new Intent(this, CameraActivity.class));
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Handle back button press
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Removes everything onResume added; the core listener is removed in onStop and the BLE
        // listener in onDestroy.
        super.onPause();
        paused = true;
        AppLog.debug(TAG, "onPause()");
        discoveryManager.setMainViewCallback((MainViewCallback) null);
        connectStateManager.removeConnectStateListener(connectStateListener);
        RdpServiceHelper.getInstance(this).removeServiceStatusListener(serviceStatusListener);
        WebcamServiceHelper.getInstance(this).removeServiceStatusListener(serviceStatusListener);
        HotspotServiceHelper.getInstance(this).removeServiceStatusListener(serviceStatusListener);
        ReadyForCapabilityManager.getInstance(this).removeListener(readyForCapabilityListener);
        appStreamManager.setCallback(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch ignores an empty result array, as for a cancelled request, and looks only at
        // the first permission. A denial without a rationale, which is how a permanently denied
        // permission reports, leads to app settings.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.debug(TAG, "onRequestPermissionsResult requestCode=" + requestCode
                + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
        if (requestCode == REQUEST_PERMISSION_MAIN) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A MAIN grant starts scanning and BLE broadcasts only when the main
                    // permission view also reports all its permissions granted.
                    if (pcPermissionView.getPermissionResult()) {
                        discoveryManager.startScanDevice(true);
                        discoveryManager.startBleBroadcasts();
                    }
                } else {
                    boolean shouldRequestRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!shouldRequestRationale) {
                        openAppSettings();
                    }
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A CAMERA grant starts the basic permission chain at group 0.
                    permissionIndex = 0;
                    requestCurrentPermissions();
                } else {
                    boolean shouldRequestRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!shouldRequestRationale) {
                        openAppSettings();
                    }
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_PC) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startShareLinkFlow();
                } else {
                    boolean shouldRequestRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    AppLog.debug(TAG, "onRequestPermissionsResult " +
                            "REQUEST_PERMISSION_SHARE_LINK shouldShowRequestPermissionRationale=" + shouldRequestRationale);
                    // For the share-link request, a dialog explains the need before app settings
                    // are opened, and only on confirmation.
                    if (!shouldRequestRationale) {
                        String permissionMessage = getString(R.string.dialog_share_link_permission);
                        switchDialogManager.showRequestPermissionDialog(this, permissionMessage, new SwitchDialogManager.DialogCallback() {
                            @Override
                            public void onConfirmed() {
                                openAppSettings();
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
                    }
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_NOTIFICATION || requestCode == REQUEST_PERMISSION_RECORD_AUDIO) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updatePermissionHintVisibility();
                } else {
                    boolean shouldRequestRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!shouldRequestRationale) {
                        openAppSettings();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so the redraws below and any callback already queued are no longer
        // skipped.
        paused = false;
        AppLog.debug(TAG, "onResume()");
        discoveryManager.setServiceType(-1);
        discoveryManager.setMainViewCallback(quickConnectCallback);
        connectStateManager.addConnectStateListener(connectStateListener);
        appStreamManager.setCallback(appStreamCallback);
        RdpServiceHelper.getInstance(this).addServiceStatusListener(serviceStatusListener);
        HotspotServiceHelper.getInstance(this).addServiceStatusListener(serviceStatusListener);
        WebcamServiceHelper.getInstance(this).addServiceStatusListener(serviceStatusListener);

        // The first-time flag is cleared before the helper runs, so this prompt can only happen
        // once, even if it is interrupted.
        if (DesktopUtils.isFirstTimeRequestOtherPermission(this)) {
            DesktopUtils.setFirstTimeRequestOtherPermission(this, false);
            permissionRequest = new PermissionAndSwitchStatusHelper(this);
            permissionRequest.setRequiredPermissions(PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS)
                    .setExtraPermissions(PermissionAndSwitchStatusHelper.NO_PERMISSIONS)
                    .setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
                        @Override
                        public void onPermissionResult(String[] permission, boolean granted, boolean isRequired) {
                            // Camera is requested first when missing; its grant restarts the chain
                            // from onRequestPermissionsResult. If camera is already held, the
                            // chain starts here at group 0.
                            if (!granted) {
                                if (!PermissionUtils.isPermissionGranted(PcFeatureActivity.this, Manifest.permission.CAMERA)) {
                                    permissionRequestPending = false;
                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                            REQUEST_PERMISSION_CAMERA);
                                } else {
                                    permissionIndex = 0;
                                    requestNextPermissionGroup();
                                }
                            }
                        }

                    });
            permissionRequest.refreshStatus();
            permissionRequest.destroy();
        }
        updateFeatureUI();
        ReadyForCapabilityManager.getInstance(this).addListener(readyForCapabilityListener);
        updatePermissionHintVisibility();
        updateLinkHintVisibility();
        updateTabletLinkHintVisibility();
        updateSupportDisplayVisibility();

        // continue with the next group once the pending one was granted elsewhere
        if (pendingPermissions != null && pendingPermissions.length > 0) {
            // Advances only when a chain is running and the recorded group is now held. For
            // example, with index 1 and group 1 granted in settings, the index becomes 2 and group
            // 2 is tried.
            if (permissionIndex >= 0 && permissionIndex <= PermissionAndSwitchStatusHelper.BASIC_PERMISSIONS.length - 1) {
                if (PermissionUtils.hasCorePermission(this, pendingPermissions)) {
                    permissionIndex++;
                    requestNextPermissionGroup();
                }
            }
        }

        // Resuming starts a scan with false, while a MAIN grant passes true.
        discoveryManager.startScanDevice(false);

        // Update UI anyway
        updateConnectedDeviceView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.debug(TAG, "onSaveInstanceState()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so core service callbacks arrive only while the
        // activity is started.
        coreManager.addCoreServiceListener(coreServiceListener);
    }

    @Override
    public void onStartRequestPermission(String[] permissions, boolean isCore) {
        // Called by the permission views; the actual request is chosen in handlePermissionStart.
        handlePermissionStart(permissions, isCore);
    }

    @Override
    protected void onStop() {
        super.onStop();
        coreManager.removeCoreServiceListener(coreServiceListener);
    }

    /**
     * With the owner account and the RDP setting both on, the views follow enable; otherwise the
     * card is forced disabled and its status text is overwritten with the multi-user or
     * admin-disabled message. The click listener captures enable, so it reflects the state at the
     * time it was installed.
     */
    public void setRdpEnabled(boolean enable) {
        AppLog.debug(TAG, "setEnableRdp " + enable);

        boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(getApplicationContext());
        boolean isThinkShieldRdpEnable = SettingsUtils.isReadyForRdp(getBaseContext());
        AppLog.info(TAG, "setEnableRdp isInOwnerAccount:" + isInOwnerAccount + " isThinkShieldRdpEnable:" + isThinkShieldRdpEnable);
        FeatureStateItem rdpItem = getServiceItem(1);
        if (isInOwnerAccount && isThinkShieldRdpEnable) {
            binding.mainView.cvDesktopTitle.setBackgroundResource(enable ? R.color.pc_item_background : R.color.pc_item_background_disable);
            binding.mainView.desktopTitleTv.setEnabled(enable);
            binding.mainView.desktopStatusTv.setEnabled(enable);
            binding.mainView.desktopConnectionIconIv.setEnabled(enable);
            binding.mainView.desktopConnectionIconBgIv.setEnabled(enable);

            binding.mainView.rdpHintView.setEnabled(enable);
            String connectButtonText = binding.mainView.desktopQuickConnectBtn.getText().toString();
            // Visibility depends on the text updateQuickConnectButton left on the button: the
            // scanning text, or a false enable, hides it.
            boolean show = !getString(R.string.main_scanning).equals(connectButtonText) && enable;
            binding.mainView.desktopQuickConnectBtn.setVisibility(show ? View.VISIBLE : View.GONE);
            if (rdpPermissionView != null) {
                binding.mainView.desktopPermissionLayout.setVisibility(enable && rdpPermissionView.getPermssionAndSwitchResult() ? View.VISIBLE : View.INVISIBLE);
            } else {
                binding.mainView.desktopPermissionLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            }

            DeviceBean rdpQuickConnectDevice = discoveryManager.getRdpQuickConnectDevice();
            // The button is enabled only when the rdp quick-connect device's status is not "5";
            // without a device the enabled state from updateQuickConnectButton is kept.
            if (rdpQuickConnectDevice != null) {
                boolean findDevice = !"5".equals(rdpQuickConnectDevice.getStatus());
                binding.mainView.desktopQuickConnectBtn.setEnabled(enable && findDevice);
            }

            binding.mainView.cvDesktopTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enable && rdpPermissionView.getPermssionAndSwitchResult()) {
                        startPcActivity(1);
                    } else {
                        // The display toast appears only when the card is disabled and the current
                        // connect type is 2 or 3; other disabled taps do nothing.
                        if (!enable && (connectStateManager.getConnectType() == 3 || connectStateManager.getConnectType() == 2)) {
                            Toast.makeText(PcFeatureActivity.this, R.string.main_disable_reason_display, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            rdpItem.setEnable(enable);
        } else {
            binding.mainView.cvDesktopTitle.setBackgroundResource(R.color.pc_item_background_disable);
            binding.mainView.desktopTitleTv.setEnabled(false);
            binding.mainView.desktopStatusTv.setEnabled(false);
            binding.mainView.desktopConnectionIconIv.setEnabled(false);
            binding.mainView.desktopConnectionIconBgIv.setEnabled(false);

            if (!isInOwnerAccount) {
                binding.mainView.desktopStatusTv.setText(R.string.connect_fail_not_support_for_multi_user);
            } else {
                binding.mainView.desktopStatusTv.setText(R.string.main_admin_disable_common);
            }
            binding.mainView.rdpHintView.setEnabled(false);
            binding.mainView.desktopQuickConnectBtn.setVisibility(View.GONE);
            binding.mainView.desktopPermissionLayout.setVisibility(View.INVISIBLE);
            binding.mainView.desktopQuickConnectBtn.setEnabled(false);
            binding.mainView.cvDesktopTitle.setOnClickListener(null);
            rdpItem.setEnable(false);
        }

    }

    /**
     * Unlike the other setters, this one has no permission layout and no state item; the card
     * click always opens AppStreamActivity.
     */
    public void setAppStreamEnabled(boolean enable) {
        AppLog.debug(TAG, "setEnableStreamApp " + enable);
        boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(getApplicationContext());
        boolean isThinkShieldAppStreamEnable = SettingsUtils.isReadyForAppStream(getBaseContext());
        AppLog.info(TAG, "setEnableStreamApp isInOwnerAccount:" + isInOwnerAccount + " isThinkShieldAppStreamEnable:" + isThinkShieldAppStreamEnable);
        if (isInOwnerAccount && isThinkShieldAppStreamEnable) {
            binding.mainView.streamAppCardView.setEnabled(enable);
            binding.mainView.streamAppTitleTv.setEnabled(enable);
            binding.mainView.streamAppStatusTv.setEnabled(enable);
            binding.mainView.streamAppConnectionIconIv.setEnabled(enable);
            binding.mainView.streamAppConnectionIconBgIv.setEnabled(enable);

            binding.mainView.streamAppContainer.setEnabled(enable);
            String connectButtonText = binding.mainView.streamAppQuickConnectBtn.getText().toString();
            boolean show = !getString(R.string.main_scanning).equals(connectButtonText) && enable;
            binding.mainView.streamAppQuickConnectBtn.setVisibility(show ? View.VISIBLE : View.GONE);

            binding.mainView.streamAppCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppStreamActivity();
                }
            });
        } else {
            binding.mainView.streamAppCardView.setEnabled(false);
            binding.mainView.streamAppTitleTv.setEnabled(false);
            binding.mainView.streamAppStatusTv.setEnabled(false);
            binding.mainView.streamAppConnectionIconIv.setEnabled(false);
            binding.mainView.streamAppConnectionIconBgIv.setEnabled(false);

            if (!isInOwnerAccount) {
                binding.mainView.streamAppStatusTv.setText(R.string.connect_fail_not_support_for_multi_user);
            } else {
                binding.mainView.streamAppStatusTv.setText(R.string.main_admin_disable_common);
            }
            binding.mainView.streamAppContainer.setEnabled(false);
            binding.mainView.streamAppQuickConnectBtn.setVisibility(View.GONE);
            binding.mainView.streamAppQuickConnectBtn.setEnabled(false);
            binding.mainView.streamAppCardView.setOnClickListener(null);
        }
    }

    /**
     * Same scheme as setRdpEnabled with webcam views, the webcam quick-connect device and state
     * item 3; a disabled tap only logs.
     */
    public void setWebcamEnabled(boolean enable) {
        AppLog.debug(TAG, "setEnableWebCam " + enable);

        boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(getApplicationContext());
        boolean isThinkShieldWebCamEnable = SettingsUtils.isReadyForWebcam(getBaseContext());
        AppLog.info(TAG, "setEnableWebCam isInOwnerAccount:" + isInOwnerAccount + " isThinkShieldWebCamEnable:" + isThinkShieldWebCamEnable);
        FeatureStateItem webCamItem = getServiceItem(3);
        if (isInOwnerAccount && isThinkShieldWebCamEnable) {
            binding.mainView.cvWebcamTitle.setEnabled(enable);
            binding.mainView.webcamTitleTv.setEnabled(enable);
            binding.mainView.webcamStatusTv.setEnabled(enable);
            binding.mainView.webcamConnectionIconIv.setEnabled(enable);
            binding.mainView.webcamConnectionIconBgIv.setEnabled(enable);

            binding.mainView.webcamHintView.setEnabled(enable);
            String connectButtonText = binding.mainView.webcamQuickConnectBtn.getText().toString();
            boolean show = !getString(R.string.main_scanning).equals(connectButtonText) && enable;
            binding.mainView.webcamQuickConnectBtn.setVisibility(show ? View.VISIBLE : View.GONE);
            if (webcamPermissionView != null) {
                binding.mainView.webcamPermissionLayout.setVisibility(enable && webcamPermissionView.getPermssionAndSwitchResult() ? View.VISIBLE : View.INVISIBLE);
            } else {
                binding.mainView.webcamPermissionLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            }

            DeviceBean webcamQuickConnectDevice = discoveryManager.getWebcamQuickConnectDevice();
            if (webcamQuickConnectDevice != null) {
                boolean findDevice = !"5".equals(webcamQuickConnectDevice.getStatus());
                binding.mainView.webcamQuickConnectBtn.setEnabled(enable && findDevice);
            }

            binding.mainView.cvWebcamTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enable && webcamPermissionView.getPermssionAndSwitchResult()) {
                        startPcActivity(3);
                    } else {
                        AppLog.debug(TAG, "viewWebcam onClick error: enable " + enable + " , getPermssionAndSwitchResult() " + webcamPermissionView.getPermssionAndSwitchResult() );
                    }
                }
            });
            webCamItem.setEnable(enable);
        } else {
            binding.mainView.cvWebcamTitle.setEnabled(false);
            binding.mainView.webcamTitleTv.setEnabled(false);
            binding.mainView.webcamStatusTv.setEnabled(false);
            binding.mainView.webcamConnectionIconIv.setEnabled(false);
            binding.mainView.webcamConnectionIconBgIv.setEnabled(false);

            if (!isInOwnerAccount) {
                binding.mainView.webcamStatusTv.setText(R.string.connect_fail_not_support_for_multi_user);
            } else {
                binding.mainView.webcamStatusTv.setText(R.string.main_admin_disable_common);
            }
            binding.mainView.webcamHintView.setEnabled(false);
            binding.mainView.webcamQuickConnectBtn.setVisibility(View.GONE);
            binding.mainView.webcamPermissionLayout.setVisibility(View.INVISIBLE);
            binding.mainView.webcamQuickConnectBtn.setEnabled(false);
            binding.mainView.cvWebcamTitle.setOnClickListener(null);
            webCamItem.setEnable(false);
        }
    }

    /**
     * Same scheme with the proxy views, the proxy quick-connect device and state item 13; an
     * enabled tap with permissions satisfied opens PcActivity for service 13.
     */
    public void setProxyEnabled(boolean enable) {
        AppLog.debug(TAG, "setEnableProxy " + enable);
        boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(getApplicationContext());
        boolean isThinkShieldProxyEnable = SettingsUtils.isReadyForProxy(getBaseContext());
        AppLog.info(TAG, "setEnableWebCam isInOwnerAccount:" + isInOwnerAccount + " isThinkShieldProxyEnable:" + isThinkShieldProxyEnable);
        FeatureStateItem proxyItem = getServiceItem(13);
        if (isInOwnerAccount && isThinkShieldProxyEnable) {
            binding.mainView.cvShareMobileDataTitle.setEnabled(enable);
            binding.mainView.proxyTitleTv.setEnabled(enable);
            binding.mainView.proxyStatusTv.setEnabled(enable);
            binding.mainView.proxyConnectionIconIv.setEnabled(enable);
            binding.mainView.proxyConnectionIconBgIv.setEnabled(enable);

            binding.mainView.proxyHintView.setEnabled(enable);
            String connectButtonText = binding.mainView.proxyQuickConnectBtn.getText().toString();
            boolean show = !getString(R.string.main_scanning).equals(connectButtonText) && enable;
            binding.mainView.proxyQuickConnectBtn.setVisibility(show ? View.VISIBLE : View.GONE);
            if (proxyPermissionView != null) {
                binding.mainView.proxyPermissionLayout.setVisibility(enable && proxyPermissionView.getPermssionAndSwitchResult() ? View.VISIBLE : View.INVISIBLE);
            } else {
            binding.mainView.proxyPermissionLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            }

            DeviceBean proxyQuickConnectDevice = discoveryManager.getProxyQuickConnectDevice();
            if (proxyQuickConnectDevice != null) {
                boolean findDevice = !"5".equals(proxyQuickConnectDevice.getStatus());
                binding.mainView.proxyQuickConnectBtn.setEnabled(enable && findDevice);
            }

            binding.mainView.cvShareMobileDataTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enable && proxyPermissionView.getPermssionAndSwitchResult()) {
                        startPcActivity(13);
                    } else {
                        AppLog.debug(TAG, "viewProxy onClick error: enable " + enable + " , getPermssionAndSwitchResult() " + proxyPermissionView.getPermssionAndSwitchResult() );
                    }
                }
            });
            proxyItem.setEnable(enable);
        } else {
            binding.mainView.cvShareMobileDataTitle.setEnabled(false);
            binding.mainView.proxyTitleTv.setEnabled(false);
            binding.mainView.proxyStatusTv.setEnabled(false);
            binding.mainView.proxyConnectionIconIv.setEnabled(false);
            binding.mainView.proxyConnectionIconBgIv.setEnabled(false);

            if (!isInOwnerAccount) {
                binding.mainView.proxyStatusTv.setText(R.string.connect_fail_not_support_for_multi_user);
            } else {
                binding.mainView.proxyStatusTv.setText(R.string.main_admin_disable_common);
            }
            binding.mainView.proxyHintView.setEnabled(false);
            binding.mainView.proxyQuickConnectBtn.setVisibility(View.GONE);
            binding.mainView.proxyPermissionLayout.setVisibility(View.INVISIBLE);
            binding.mainView.proxyQuickConnectBtn.setEnabled(false);
            binding.mainView.cvShareMobileDataTitle.setOnClickListener(null);
            proxyItem.setEnable(false);
        }
    }

    /**
     * Same scheme with the file explorer views and service 20, but no FeatureStateItem is updated
     * in either branch.
     */
    public void setFileExplorerEnabled(boolean enable) {
        AppLog.debug(TAG, "setEnableFileExplorer " + enable);

        boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(getApplicationContext());
        boolean isThinkShieldFileExplorerEnable = SettingsUtils.isReadyForFileTransfer(getBaseContext());
        AppLog.info(TAG, "setEnableFileExplorer isInOwnerAccount:" + isInOwnerAccount + " isThinkShieldFileExplorerEnable:" + isThinkShieldFileExplorerEnable);
        if (isInOwnerAccount && isThinkShieldFileExplorerEnable) {
            binding.mainView.cvFileExplorerTitle.setEnabled(enable);
            binding.mainView.fileExplorerTitleTv.setEnabled(enable);
            binding.mainView.fileExplorerStatusTv.setEnabled(enable);
            binding.mainView.fileExplorerConnectionIconIv.setEnabled(enable);
            binding.mainView.fileExplorerConnectionIconBgIv.setEnabled(enable);

            binding.mainView.fileExplorerHintView.setEnabled(enable);
            String connectButtonText = binding.mainView.fileExplorerQuickConnectBtn.getText().toString();
            boolean show = !getString(R.string.main_scanning).equals(connectButtonText) && enable;
            binding.mainView.fileExplorerQuickConnectBtn.setVisibility(show ? View.VISIBLE : View.GONE);
            if (fileExplorerPermissionView != null) {
                binding.mainView.fileExplorerPermissionLayout.setVisibility(enable && fileExplorerPermissionView.getPermssionAndSwitchResult() ? View.VISIBLE : View.INVISIBLE);
            } else {
                binding.mainView.fileExplorerPermissionLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            }

            DeviceBean fileExplorerQuickConnectDevice = discoveryManager.getFileExplorerQuickConnectDevice();
            if (fileExplorerQuickConnectDevice != null) {
                boolean findDevice = !"5".equals(fileExplorerQuickConnectDevice.getStatus());
                binding.mainView.fileExplorerQuickConnectBtn.setEnabled(enable && findDevice);
            }

            binding.mainView.cvFileExplorerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enable && fileExplorerPermissionView.getPermssionAndSwitchResult()) {
                        startPcActivity(20);
                    } else {
                        AppLog.debug(TAG, "viewFileExplorer onClick error: enable " + enable + " , getPermssionAndSwitchResult() " + fileExplorerPermissionView.getPermssionAndSwitchResult() );
                    }
                }
            });
        } else {
            binding.mainView.cvFileExplorerTitle.setEnabled(false);
            binding.mainView.fileExplorerTitleTv.setEnabled(false);
            binding.mainView.fileExplorerStatusTv.setEnabled(false);
            binding.mainView.fileExplorerConnectionIconIv.setEnabled(false);
            binding.mainView.fileExplorerConnectionIconBgIv.setEnabled(false);

            if (!isInOwnerAccount) {
                binding.mainView.fileExplorerStatusTv.setText(R.string.connect_fail_not_support_for_multi_user);
            } else {
                binding.mainView.fileExplorerStatusTv.setText(R.string.main_admin_disable_common);
            }
            binding.mainView.fileExplorerHintView.setEnabled(false);
            binding.mainView.fileExplorerQuickConnectBtn.setVisibility(View.GONE);
            binding.mainView.fileExplorerPermissionLayout.setVisibility(View.INVISIBLE);
            binding.mainView.fileExplorerQuickConnectBtn.setEnabled(false);
            binding.mainView.cvFileExplorerTitle.setOnClickListener(null);
        }
    }

    /**
     * deviceName is only logged. Cancel passes a null device id and then redraws at once, so the
     * card shows whatever state the helper reports right after the cancel.
     */
    private void updateRdpUiToConnecting(String deviceName) {
        AppLog.debug(TAG, "updateRdpUiToConnecting deviceName=" + deviceName);
        binding.mainView.desktopStatusTv.setText(R.string.pc_device_connecting);
        updateQuickConnectButton(getString(R.string.cancel), binding.mainView.desktopQuickConnectBtn, true);
        binding.mainView.desktopQuickConnectBtn.setOnClickListener(view -> {
            AppLog.debug(TAG, "rdpQuickConnectBtn cancel");
            String deviceId = null;
            RdpServiceHelper.getInstance(getApplicationContext()).cancelConnect(deviceId);
            updateConnectedDeviceView();
        });
    }

    private void startPcActivity(int serviceType) {
        Intent intent = new Intent(this, PcActivity.class);
        // PcActivity receives the id under the "service_type" extra, and the same id is sent as
        // the experience event.
        intent.putExtra("service_type", serviceType);
        startActivity(intent);
        CheckinManager.getInstance(this).sendExperience(serviceType);
    }

    private void updateWebCamUiToConnecting(String deviceName) {
        AppLog.debug(TAG, "updateWebCamUiToConnecting deviceName=" + deviceName);
        binding.mainView.webcamStatusTv.setText(R.string.pc_device_connecting);
        updateQuickConnectButton(getString(R.string.cancel), binding.mainView.webcamQuickConnectBtn, true);
        binding.mainView.webcamQuickConnectBtn.setOnClickListener(view -> {
            AppLog.debug(TAG, "webcamQuickConnectBtn cancel");
            WebcamServiceHelper.getInstance(getApplicationContext()).cancelConnect(null);
            updateConnectedDeviceView();
        });
    }

    private void updateAppStreamUiToConnecting(String deviceName) {
        AppLog.debug(TAG, "updateAppStreamUiToConnecting deviceName=" + deviceName);
        binding.mainView.streamAppStatusTv.setText(R.string.pc_device_connecting);
        updateQuickConnectButton(getString(R.string.cancel), binding.mainView.streamAppQuickConnectBtn, true);
        // The cancel re-reads and parses "last_connected_app" in the same "<package>:<user id>"
        // form used by the redraw; with no package, nothing is cancelled and only a warning is
        // logged before the redraw.
        binding.mainView.streamAppQuickConnectBtn.setOnClickListener(view -> {
            AppLog.debug(TAG, "streamAppQuickConnectBtn cancel");
            PrefsHelper prefsHelper = new PrefsHelper(this, "sp_as");
            String lastConnectedApp = prefsHelper.getString("last_connected_app", "");
            String packageName = null;
            int userId = 0;
            if (!TextUtils.isEmpty(lastConnectedApp)) {
                String[] split = lastConnectedApp.split(":");
                if (split.length == 2) {
                    packageName = split[0];
                    try {
                        userId = Integer.valueOf(split[1]);
                    } catch (Exception e) {
                    }
                }
            }
            if (!TextUtils.isEmpty(packageName)) {
                AppStreamHelper.getInstance(getApplicationContext()).cancelForUser(packageName, userId);
            } else {
                AppLog.warn(TAG, "streamAppQuickConnectBtn cancel pkg is null");
            }
            updateConnectedDeviceView();
        });
    }

    /** Opens the page of a CLI item once the main and the service permissions are granted. */
    private void openServiceByType(Integer serviceType) {
        boolean permissionResult = false;
        // The Integer is unboxed by the switch, so a null type would throw NullPointerException.
        // Types other than 1, 3 and 13 leave the result false, which leads to the toast path.
        switch (serviceType) {
            case 1:
                permissionResult = pcPermissionView.getPermssionAndSwitchResult()
                        && rdpPermissionView.getPermssionAndSwitchResult();
                break;
            case 3:
                permissionResult = pcPermissionView.getPermssionAndSwitchResult()
                        && webcamPermissionView.getPermssionAndSwitchResult();
                break;
            case 13:
                permissionResult = pcPermissionView.getPermssionAndSwitchResult()
                        && proxyPermissionView.getPermssionAndSwitchResult();
        }
        if (permissionResult) {
            //CLI Setting
            if(serviceType == 10){
                Intent intent = new Intent(this, DisplayActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, PcActivity.class);
                intent.putExtra("service_type", serviceType);
                startActivity(intent);
            }
        } else {
            //CLI Setting
            if (CLIManagerHelper.isCliEnabled(MobileDesktopApplication.getAppContext())) {
                // The toast appears only when CLI is enabled, checked against the application
                // context.
                CustomToast.makeText(this, R.string.cli_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View getDefaultView() {
        // getDefaultView and getCustomView return the roots of the two views in the inflated
        // binding, the main cards and the CLI list.
        return binding.mainView.getRoot();
    }

    @Override
    public View getCustomView() {
        return binding.cliView.getRoot();
    }

    private void updateFileExplorerUiToConnecting(String deviceName) {
        AppLog.debug(TAG, "updateFileExplorerUiToConnecting deviceName=" + deviceName);
        binding.mainView.fileExplorerStatusTv.setText(R.string.pc_device_connecting);
        updateQuickConnectButton(getString(R.string.cancel), binding.mainView.fileExplorerQuickConnectBtn, true);
        binding.mainView.fileExplorerQuickConnectBtn.setOnClickListener(view -> {
            AppLog.debug(TAG, "fileExplorerQuickConnectBtn cancel");
            String deviceId = null;
            FileExplorerServiceHelper.getInstance(getApplicationContext()).cancelConnect(deviceId);
            updateConnectedDeviceView();
        });
    }

    /**
     * The card switches to connecting before the lookup. When no connected remote client matches
     * the device id, only a warning is logged and the card stays in connecting until the next
     * redraw.
     */
    private void connectAppStreamDevice(DeviceBean appStreamQuickConnectDevice, AppStreamHelper appStreamHelper,
                                        String packageName, int userId, View view) {
        AppLog.debug(TAG, "updateConnectedDeviceView() streamAppQuickConnectBtn click");
        updateAppStreamUiToConnecting(appStreamQuickConnectDevice.getDeviceName());
        R4ConnectivityManager connectivityManager = R4ConnectivityManager.getInstance(this);
        RemoteClient remoteClient = connectivityManager.findConnectedRemoteClient(appStreamQuickConnectDevice.getDeviceId());
        if (remoteClient != null) {
            appStreamHelper.inviteConnect(remoteClient, packageName, userId);
            CheckinManager.getInstance(this).sendExperience(15);
        } else {
            AppLog.warn(TAG, "updateConnectedDeviceView() streamAppQuickConnectBtn click remoteClient is null");
        }
    }

    private void updateQuickConnectButton(String content, Button quickConnectBtn, boolean findDevice) {
        // The style is chosen by comparing the text with resource strings. Disconnect, cancel,
        // manage and close-all get the outlined style and are always enabled; the scanning text
        // hides the button; any other text gets the connect style, enabled only when findDevice is
        // true. For example, a quick-connect text with findDevice false stays visible but
        // disabled, with grey text.
        AppLog.debug(TAG, "changeQuickConnectButtonUI content=" + content + ", findDevice=" + findDevice);
        quickConnectBtn.setText(content);
        // Resetting enabled first means the action styles stay enabled even if an earlier call had
        // disabled the button.
        quickConnectBtn.setEnabled(true);
        if (getString(R.string.main_disconnect).equals(content) || getString(R.string.cancel).equals(content)
                || getString(R.string.main_manage).equals(content) || getString(R.string.as_close_all).equals(content)) {
            quickConnectBtn.setVisibility(View.VISIBLE);
            quickConnectBtn.setBackgroundResource(R.drawable.btn_disconnect_bg);
            int paddingLeft = (int) getResources().getDimension(R.dimen.dp_12);
            int paddingRight = (int) getResources().getDimension(R.dimen.dp_12);
            quickConnectBtn.setPadding(paddingLeft, 0, paddingRight, 0);
            quickConnectBtn.setTextColor(getColor(R.color.main_see_how_it_works));
        } else if (getString(R.string.main_scanning).equals(content)) {
            quickConnectBtn.setVisibility(View.GONE);
            AppLog.debug(TAG, "changeQuickConnectButtonUI scan GONE");
        } else {
            quickConnectBtn.setVisibility(View.VISIBLE);
            int paddingLeft = (int) getResources().getDimension(R.dimen.dp_24);
            int paddingRight = (int) getResources().getDimension(R.dimen.dp_24);
            quickConnectBtn.setPadding(paddingLeft, 0, paddingRight, 0);

            quickConnectBtn.setBackgroundResource(R.drawable.btn_connect_bg);
            quickConnectBtn.setTextColor(getColor(R.color.selector_main_btn_text));
            if (findDevice) {
                quickConnectBtn.setEnabled(true);
            } else {
                quickConnectBtn.setEnabled(false);
                quickConnectBtn.setTextColor(getColor(R.color.main_btn_text_disable));
            }
        }
    }

    private void updateProxyUiToConnecting(String deviceId, String deviceName) {
        AppLog.debug(TAG, "updateProxyUiToConnecting deviceName=" + deviceName + ", deviceId" + deviceId);
        binding.mainView.proxyStatusTv.setText(R.string.pc_device_connecting);
        updateQuickConnectButton(getString(R.string.cancel), binding.mainView.proxyQuickConnectBtn, true);
        // deviceId is captured when the method is called, so cancel targets the client that was
        // connecting when the UI switched.
        binding.mainView.proxyQuickConnectBtn.setOnClickListener(view -> {
            AppLog.debug(TAG, "proxyQuickConnectBtn cancel");
            HotspotServiceHelper.getInstance(getApplicationContext()).cancelConnect(deviceId);
            updateConnectedDeviceView();
        });
    }

    @Override
    protected void setupOptionsMenu(Menu menu) {
        AppLog.debug(TAG, "createCustomizeMenu");
        boolean isSupportDisplay = DesktopUtils.isDisplayPortEnabled() || MotoDesktopCoreFeature.miracastSupported;
        AppLog.debug(TAG, "createCustomizeMenu isSupportDisplay " + isSupportDisplay);
        if (isSupportDisplay) {
            getMenuInflater().inflate(R.menu.toolbar_menu_scan, menu);
        } else {
            getMenuInflater().inflate(R.menu.toolbar_menu_desktop, menu);
        }
    }

    private void handlePermissionStart(String[] permission, boolean isCore) {
        // A non-core request whose first permission is MANAGE_EXTERNAL_STORAGE opens the
        // all-files-access settings page instead, leaving permissionRequestPending unchanged.
        if (!isCore && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission[0])) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivity(intent);
        } else {
            // A core group goes through requestCorePermissions. Otherwise a runtime request with
            // REQUEST_PERMISSION_MAIN is made, whose result may open app settings.
            if (isCore) {
                PermissionUtils.requestCorePermissions(this, permission);
            } else {
                requestPermissions(permission,
                        REQUEST_PERMISSION_MAIN);
            }
            // Cleared after either request, so a later denial may open app settings again.
            permissionRequestPending = false;
        }
    }

    private FeatureStateItem getServiceItem(int serviceType) {
        // Returns null for any id other than 1, 3 or 13, and the callers dereference the result
        // without a check.
        return serviceItemMap.get(serviceType);
    }
}
