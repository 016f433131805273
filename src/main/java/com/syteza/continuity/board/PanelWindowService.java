/*
 * Runs a background service that shows an overlay panel window, or a first-run guide window, and
 * passes events between it and a singleton SDK helper. The helper publishes JSON commands and
 * reports device, login, user-info and app-stream events back through listener callbacks. Shared
 * state lives in the static mFSStateBean: connection, login, Wi-Fi, device list, recent apps and
 * started streams, which the panel view reads when told to refresh. onStartCommand picks one of
 * three paths: answering an incoming app-stream call-up, handing off to a bound client while
 * screen sharing, or attaching the guide or panel. Incoming stream requests go through a
 * confirmation dialog whose answer is published back, and a 10-second timer plus health checks
 * reset the streaming state on failure.
 */
package com.syteza.continuity.board;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;
import android.widget.Toast;

import com.syteza.continuity.board.dialogs.AppStreamRequestConfirmDialog;
import com.syteza.continuity.board.dialogs.FSTurnOnDialog;
import com.syteza.continuity.board.helper.SelfDeviceStatusHelper;
import com.syteza.continuity.board.impl.AppSDKHelper;
import com.syteza.continuity.board.impl.IAppSDKEventListener;
import com.syteza.continuity.board.impl.IAppSDKHelper;
import com.syteza.continuity.board.notify.FSNotifications;
import com.syteza.continuity.board.util.AppStreamControlUtils;
import com.syteza.continuity.board.util.BoardUtils;
import com.syteza.continuity.board.util.DataUtils;
import com.syteza.continuity.board.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single listener for the SDK helper, the usage-stats manager, the panel and guide
 * views, the local device-status helper and the request dialog, so every callback below reads and
 * writes the same mFSStateBean and the same view references.
 */
public class PanelWindowService extends Service implements IAppSDKEventListener,
        UsageStatsInfoManager.UsageStatsListener, PanelWindowView.BoardViewListener,
        UserGuideView.IGuideViewListener, SelfDeviceStatusHelper.LocalDeviceStatueListener,
        AppStreamRequestConfirmDialog.DialogEvent{

    private static final String TAG = "PanelWindowService";
    /**
     * Extra key that getPanelServiceIntent stores the show-popup-list flag under.
     */
    private static String POPUP_LIST = "one.zui.apprtc.popup_list";

    /**
     * Extra key read in onStartCommand; when its value matches FROM_APP_STREAM, ignoring case, the
     * service answers an app-stream call-up instead of showing a window.
     */
    private static String ENTER_FROM = "one.zui.apprtc.ENTER_FROM";
    private static String FROM_APP_STREAM = "receiveRequestAppStream";

    /**
     * Verb compared in onPluginCommandException; only failures of this verb cancel the start
     * timeout and show the failure tip.
     */
    private static String VERB_START_APP_STREAM = "startAppStream";

    private IAppSDKHelper mAppSDKHelper;

    /**
     * Null until startPanelWindow inflates it, and set back to null by onBoardViewRemove, so a
     * fresh view is inflated after each removal.
     */
    private PanelWindowView mPanelWindowView;
    private UserGuideView mGuideWindowView;
    private SelfDeviceStatusHelper mSelfDeviceStatusHelper;

    private UsageStatsInfoManager mUsageStatsInfoManager;
    /**
     * Snapshot of the last seen configuration; onConfigurationChanged diffs the new configuration
     * against it to decide whether the windows must be rebuilt.
     */
    private Configuration mCacheConfiguration;
    /**
     * Main-looper handler used for window adds and removals, dialogs, toasts and the delayed
     * timers, so callers on binder or SDK threads do not touch views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The three settings URIs watched by mContentObserver; onChange compares the incoming uri
     * against each one to pick its reaction.
     */
    private Uri mLDPPUri = Settings.System.getUriFor("toggle_fast_transfer");
    private Uri mAppStreamCtrUri = Settings.System.getUriFor("enable_app_stream_ctr");
    private Uri mDeviceNameUri = Settings.Global.getUriFor("device_name");

    /**
     * Guard so only one request-confirmation dialog is shown at a time; set when the dialog is
     * shown and cleared in onResponseToRemoteRequest.
     */
    private Boolean isShowConfirmDialog = false;

    /**
     * Static, so the state outlives a single service instance; onCreate recreates it only if it is
     * null, and onDestroy clears just the start-from-login flag.
     */
    public static FSStateBean mFSStateBean = new FSStateBean();

    /**
     * Builds the start intent with three extras; onStartCommand reads the ENTER_FROM value to
     * route the call and the fs_do_login flag to mark the panel as opened from login.
     */
    public static Intent getPanelServiceIntent(Context context, boolean showPopupList, String fromWhere,
                                               boolean fsDoLogin) {
        Intent panelServiceIntent = new Intent(context, PanelWindowService.class);
        panelServiceIntent.putExtra(POPUP_LIST, showPopupList);
        panelServiceIntent.putExtra(ENTER_FROM, fromWhere);
        panelServiceIntent.putExtra("fs_do_login", fsDoLogin);
        return panelServiceIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return new ServiceListener();
    }

    /**
     * Invoked by onStartCommand when screen sharing is active, in place of showing the panel.
     */
    public interface ServiceCallback {

        void doStartActivityFromRecent();
    }

    /**
     * Binder that clients get from onBind and call directly, letting them register the callback
     * and report screen-sharing changes to this service.
     */
    public class ServiceListener extends Binder {

        public void setServiceCallback(ServiceCallback callback) {
            Log.d(TAG, "registerServiceCallback - ServiceCallback:" + callback + ", PanelWindowService:" + PanelWindowService.this);
            mServiceCallback = callback;
        }

        /**
         * Clears the callback only when it is the one registered, so a stale client unbinding
         * cannot drop a newer client's callback.
         */
        public void removeServiceListener(ServiceCallback callback) {
            if (mServiceCallback == callback) {
                mServiceCallback = null;
            }
        }

        /**
         * Marks screen sharing as on and removes the panel; while the flag stays set,
         * onStartCommand hands each start to the bound callback instead of showing the panel.
         */
        public void onScreenSharingConnected() {
            if (mFSStateBean == null) {
                Log.e(TAG, "FATAL: ConnectState is null! PanelWindowService:" + PanelWindowService.this);
                throw new IllegalStateException("ConnectState is null!");
            }
            mFSStateBean.setScreenSharing(true);
            removePanelView();
        }

        public void onScreenSharingDisconnected() {
            if (mFSStateBean == null) {
                Log.e(TAG, "FATAL: ConnectState is null! PanelWindowService:" + PanelWindowService.this);
                throw new IllegalStateException("ConnectState is null!");
            }
            mFSStateBean.setScreenSharing(false);
        }

        /**
         * Puts the shared state into the disconnected form (not connected, started list cleared,
         * device state normal) before telling the panel view, so the view redraws from the reset
         * state.
         */
        @Deprecated
        public void disconnectMqttView() {
            setFsDisconnectStates();
            if (mPanelWindowView != null) {
                Log.e(TAG, "disconnectMqttView: !!!Service");
                mPanelWindowView.disconnectMqttView();
            }
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    /**
     * Set through ServiceListener; onStartCommand throws if screen sharing is on and this is still
     * null.
     */
    private ServiceCallback mServiceCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate...PanelWindowService");
        mAppSDKHelper = AppSDKHelper.getInstance();
        mAppSDKHelper.registerAppSDKEventListener(this);

        if (mFSStateBean == null) {
            mFSStateBean = new FSStateBean();
        }
        if (!BoardUtils.isLiteVersion()) {
            mUsageStatsInfoManager = new UsageStatsInfoManager(getApplicationContext(), this);
        }
        mSelfDeviceStatusHelper = SelfDeviceStatusHelper.getInstance(getApplicationContext());

        getContentResolver().registerContentObserver(mLDPPUri, false, mContentObserver);
        getContentResolver().registerContentObserver(mAppStreamCtrUri, false, mContentObserver);
        getContentResolver().registerContentObserver(mDeviceNameUri, false, mContentObserver);

        BoardUtils.isSupportLDPP = mAppSDKHelper.isSupportLDPP();
        mCacheConfiguration = new Configuration(getResources().getConfiguration());

        initAppStreamCtrList();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so
     * onChange runs on that thread.
     */
    private ContentObserver mContentObserver =
            new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {

                    // The LDPP toggle only matters while the panel is shown. When LDPP is
                    // unsupported the panel just refreshes; when it is supported but fast transfer
                    // is now off, the turn-on dialog is shown in place of a refresh.
                    if (uri.equals(mLDPPUri)) {
                        if (!isPanelViewAttachToWindow()) {
                            return;
                        }

                        if (!onCheckSupportedLDPP()) {
                            updatePanelWindow();
                            return;
                        }

                        boolean isEnableFastTransfer = BoardUtils.isEnableFastTransfer(getApplicationContext());
                        Log.i(TAG, "isEnableFastTransfer:" + isEnableFastTransfer);
                        if (!isEnableFastTransfer) {
                            showFSTurnOnDialog();
                        } else {
                            updatePanelWindow();
                        }
                    }
                    // The control list is rebuilt or cleared to match the new setting before the
                    // usage-stats manager is told, so its callback sees the updated list.
                    if (uri.equals(mAppStreamCtrUri)) {
                        Log.d(TAG, "enable_app_stream_ctr  changed ...");
                        initAppStreamCtrList();
                        if (mUsageStatsInfoManager != null) {
                            mUsageStatsInfoManager.callBackAppStreamCtrChanged();
                        }
                    }
                    // A new device name is pushed to the SDK helper before the panel refresh, so
                    // the refreshed panel shows it.
                    if(uri.equals(mDeviceNameUri)){
                        Log.d(TAG, "device_name changed...updateDeviceNickName and refresh panel");
                        mAppSDKHelper.updateDeviceNickName();
                        updatePanelWindow();
                    }
                }
            };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy...PanelWindowService");
        removePanelView();
        if (isUserGuideAttachToWindow()) {
            removeGuideWindow(false);
        }
        resetAppStreamingStates();
        getContentResolver().unregisterContentObserver(mContentObserver);
        mAppSDKHelper.unregisterAppSDKEventListener(this);
        SelfDeviceStatusHelper.release();

        if (mUsageStatsInfoManager != null) {
            mUsageStatsInfoManager.stopUsageStatsTimer();
            mUsageStatsInfoManager.clearUsageStats();
            mUsageStatsInfoManager = null;
        }

        if (mFSStateBean != null) {
            mFSStateBean.setStartPanelFromDoLogin(false);
        }

        mAppSDKHelper = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        mFSStateBean.setIsWifiConnected(NetWorkUtils.isWifiConnected(getApplicationContext()));
        Log.d(TAG, "onStartCommand startId:" + startId + " ConnectStateBean:" + mFSStateBean);

        if (intent != null && intent.hasExtra(ENTER_FROM) &&
                intent.getStringExtra(ENTER_FROM).equalsIgnoreCase(FROM_APP_STREAM)) {
            Log.d(TAG, "receiveRequestAppStream...");

            mAppSDKHelper.doStatusDetectionProcess(TAG);
            sendCallUpAppStreamRequestCMD();
            return START_STICKY;
        } else {
            if (mFSStateBean != null && intent != null) {
                boolean isStartFromDoLogin = intent.getBooleanExtra("fs_do_login", false);
                Log.d(TAG, "onStartCommand: start panel from do_login: " + isStartFromDoLogin);
                mFSStateBean.setStartPanelFromDoLogin(isStartFromDoLogin);
            }

            // While screen sharing, the start is handed to the bound client and no window is
            // shown; it throws if no client has registered a callback.
            if (mFSStateBean != null && mFSStateBean.getScreenSharing()) {
                if (mServiceCallback == null) {
                    Log.e(TAG, "FATAL: ServiceListener is null! PanelWindowService:" + PanelWindowService.this);
                    throw new IllegalStateException("mServiceListener is null!");
                }
                mServiceCallback.doStartActivityFromRecent();
                return START_STICKY;
            }
            // The guide is shown only on the first start of a non-lite build; every other start
            // opens the panel.
            if (BoardUtils.checkIsFirstStart(this) && !BoardUtils.isLiteVersion()) {
                startGuideWindow();
            } else {
                startPanelWindow();
            }
        }
        // The health check is sent only after the guide or panel path; both early returns above
        // skip it.
        if (mAppSDKHelper.isSupportAppStreaming()) {
            sendCheckAppStreamingHealthyCMD();
        }
        return START_STICKY;
    }

    /**
     * Refuses landscape on phones with a toast, and only refreshes when the panel is already
     * attached. The view is inflated once and reused until onBoardViewRemove drops it. The stats
     * timer and device-status listener started here are stopped again in onBoardViewRemove.
     */
    private void startPanelWindow() {
        Log.d(TAG, "startPanelWindow...");
        if (!BoardUtils.isTabletDevice(getApplicationContext()) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            Toast.makeText(getApplicationContext(), "FreeStyle is not displayed in landscape", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isPanelViewAttachToWindow()) {
            updatePanelWindow();
            return;
        }
        if (mAppSDKHelper == null) {
            Log.d(TAG, "mAppSDKHelper is null, may cause null point fatal...");
        } else {
            mAppSDKHelper.updateDeviceNickName();
        }
        if (mPanelWindowView == null) {
            mPanelWindowView = (PanelWindowView) LayoutInflater.from(this).inflate(R.layout.fs_panel_window_view, null);
            mPanelWindowView.registerBoardViewListener(this);
        }
        // The add is delayed by 50 ms and checks attachment again when it runs, so two quick
        // starts do not add the same view twice.
        mHandler.postDelayed(() -> {
            if (!isPanelViewAttachToWindow()) {
                mPanelWindowView.addViewToWindow();
            }
        }, 50L);

        if (onCheckSupportedLDPP() && !BoardUtils.isEnableFastTransfer(getApplicationContext())) {
            showFSTurnOnDialog();
        }

        // Uses the same condition under which onCreate built the manager, so the field is non-null
        // here.
        if (!BoardUtils.isLiteVersion()) {
            mUsageStatsInfoManager.startUsageStatsTimer();
        }
        mSelfDeviceStatusHelper.registerLocalDeviceStatueListener(this);
    }

    @Override
    public void callUpdatePanelView() {
        updatePanelWindow();
    }

    /**
     * Does nothing unless the panel is attached. Otherwise it queues a recent-app refresh, runs
     * status detection, asks for the started-stream list when connected (the reply comes through
     * onReceiveStartedAppStreamList), then tells the view to redraw from the shared state.
     */
    private void updatePanelWindow() {
        Log.d(TAG, "updatePanelWindow..."+isPanelViewAttachToWindow());
        if (isPanelViewAttachToWindow()) {
            if (!BoardUtils.isLiteVersion()) {
                callUpdateRecentApp(true);
            }
            mAppSDKHelper.doStatusDetectionProcess(TAG);
            if (mFSStateBean.getIsConnected()) {
                getAppStreamStartedList();
            }
            mPanelWindowView.callBackUpdatePanelWindowUI();
        }
    }

    /**
     * Posted to the main handler and skipped once onDestroy has nulled the manager; true comes
     * from panel refreshes, false from started-list updates.
     */
    public void callUpdateRecentApp(boolean refreshFlag) {
        mHandler.post(() -> {
            if (mUsageStatsInfoManager != null) {
                mUsageStatsInfoManager.updateRecentAppList(refreshFlag);
            }
        });
    }

    @Override
    public void onBoardViewRemove() {
        Log.d(TAG, "onBoardViewReleased...");
        if (mSelfDeviceStatusHelper != null) {
            mSelfDeviceStatusHelper.unregisterLocalDeviceStatueListener();
        }
        if (mUsageStatsInfoManager != null) {
            mUsageStatsInfoManager.stopUsageStatsTimer();
        }
        if (mPanelWindowView != null) {
            mPanelWindowView = null;
        }
        if (mFSStateBean != null) {
            mFSStateBean.setWifiSSID(null);
        }
    }

    @Override
    public boolean onCheckSupportedAppStreaming() {
        if (mAppSDKHelper == null) {
            Log.e(TAG, "[MARK] IllegalStateException");
            return false;
        }
        return mAppSDKHelper.isSupportAppStreaming();
    }

    @Override
    public boolean onCheckSupportedLDPP() {
        if (mAppSDKHelper == null) {
            Log.e(TAG, "[MARK] IllegalStateException");
            return false;
        } else {
            return mAppSDKHelper.isSupportLDPP();
        }
    }


    /**
     * Follows the same landscape rule as the panel. It inflates a new guide view unless one is
     * attached and adds it through the guide's own WindowManager after 50 ms, checking attachment
     * again when the post runs.
     */
    private void startGuideWindow() {
        if (!BoardUtils.isTabletDevice(getApplicationContext()) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            Toast.makeText(getApplicationContext(), "FreeStyle is not displayed in landscape", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isUserGuideAttachToWindow()) {
            mGuideWindowView = (UserGuideView) LayoutInflater.from(this).inflate(R.layout.user_guide_view_not_support_ldpp, null);
            mGuideWindowView.registerListener(this);
        }
        mHandler.postDelayed(() -> {
            if (!isUserGuideAttachToWindow()) {
                mGuideWindowView.getWindowManager(this).addView(mGuideWindowView, mGuideWindowView.getWindowParams());
            }
        }, 50L);
    }

    /**
     * Removes the guide at once and drops the reference. With removePanel true it records the init
     * status through BoardUtils and opens the panel 50 ms later; onDestroy passes false so no
     * panel is started during teardown.
     */
    private void removeGuideWindow(boolean removePanel) {
        if (mGuideWindowView == null) {
            return;
        }
        Log.d(TAG, "removeGuideWindow");
        mGuideWindowView.unRegisterListener();
        mGuideWindowView.getWindowManager(this).removeViewImmediate(mGuideWindowView);
        mGuideWindowView = null;
        if (removePanel) {
            BoardUtils.setAppInitStatus(this);
            mHandler.postDelayed(this::startPanelWindow, 50L);
        }
    }

    @Override
    public void onRemoveViewClicked(boolean removePanel) {
        removeGuideWindow(removePanel);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (mCacheConfiguration != null
                    && (ActivityInfo.CONFIG_LOCALE == (mCacheConfiguration.diff(newConfig) & ActivityInfo.CONFIG_LOCALE) ||
                    ActivityInfo.CONFIG_ORIENTATION == (mCacheConfiguration.diff(newConfig) & ActivityInfo.CONFIG_ORIENTATION) ||
                    ActivityInfo.CONFIG_UI_MODE == (mCacheConfiguration.diff(newConfig) & ActivityInfo.CONFIG_UI_MODE))
            ) {
                mCacheConfiguration = new Configuration(newConfig);
                if (isUserGuideAttachToWindow()) {
                    mGuideWindowView.unRegisterListener();
                    mGuideWindowView.getWindowManager(this).removeView(mGuideWindowView);
                    mGuideWindowView = null;
                    this.startGuideWindow();
                } else if (isPanelViewAttachToWindow()) {
                    // The removal is posted before the 300 ms restart, so it runs first and the
                    // restart finds the panel detached.
                    this.removePanelView();
                    mHandler.postDelayed(this::startPanelWindow, 300);
                }
            }
        } finally {
            mCacheConfiguration = new Configuration(newConfig);
        }
    }

    @Override
    public void onExecuteAction(String command) {
        Log.d(TAG, "onExecuteAction action:" + command + ", mAppSDKHelper = " + mAppSDKHelper);
        if (mAppSDKHelper != null && !TextUtils.isEmpty(command)) {
            preExecuteCommand(command);
            mAppSDKHelper.publishMessage(command);
        }
    }

    /**
     * Only a command whose type is TYPE_COMMAND and whose command_type is start-app-stream arms
     * the 10-second timeout, and removing the old callback first keeps a single pending timer. A
     * command that is not JSON, or lacks these keys, is only logged and is still published by the
     * caller.
     */
    private void preExecuteCommand(String command) {
        try {
            final JSONObject jsonObject = new JSONObject(command);
            int type = jsonObject.getInt("type");
            if ((type == IAppSDKHelper.TYPE_COMMAND) && (jsonObject.getInt("command_type") == IAppSDKHelper.TYPE_COMMAND_START_APP_STREAM)) {
                mHandler.removeCallbacks(mStartAppStreamTimeoutRunnable);
                mHandler.postDelayed(mStartAppStreamTimeoutRunnable, 10000L);
            }
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Fires only if neither a stream status nor a plugin exception cancels it within 10 seconds;
     * the tip then resets a still-pending request.
     */
    private Runnable mStartAppStreamTimeoutRunnable = () -> {
        Log.e(TAG, "start app streaming time out...");
        showAppStreamConnectFailedTips();
    };

    @Override
    public void onWifiStatueUpdate() {
        Log.d(TAG, "onWifiStatueUpdate");
        if (!NetWorkUtils.isWifiConnected(getApplicationContext()) && mFSStateBean.getIsConnected()) {
            resetAppStreamingStates();
        }

        if (isPanelViewAttachToWindow()) {
            if (!mFSStateBean.getIsWifiConnected() && mPanelWindowView.checkWifiConnected()) {
                mAppSDKHelper.doStatusDetectionProcess(TAG);
            }
            if (mPanelWindowView.checkWifiConnected()) {
                mFSStateBean.setWifiSSID(NetWorkUtils.getWifiSSID(getApplicationContext()));
            }
            mPanelWindowView.callBackUpdateWifiInfo();
            mPanelWindowView.callBackUpdatePanelWindowUI();
        }
    }

    @Override
    public void onReceiveDeviceList(List<FSDeviceInfo> deviceInfoList) {
        if (deviceInfoList == null || mFSStateBean == null) {
            Log.e(TAG, "onReceiveDeviceList deviceInfoList is null : " +
                    (deviceInfoList == null) + " mFSStateBean is null : " +
                    (mFSStateBean == null));
            return;
        }

        if (mFSStateBean.getFsDeviceList() != null) {
            if (mFSStateBean.getFsDeviceList().size() != deviceInfoList.size()) {
                Log.d(TAG, "deviceInfoList size from " +
                        mFSStateBean.getFsDeviceList().size() + " change to : " + deviceInfoList.size());
            }
        }
        mFSStateBean.setFsDeviceList(deviceInfoList);
        if (!mFSStateBean.getIsConnected()) {
            if (isPanelViewAttachToWindow()) {
                mPanelWindowView.callBackUpdatePanelDeviceViewArea();
            }
        }
    }

    @Override
    public void onReceiveUserLoggedInState(boolean isLoggedIn) {
        if (isLoggedIn) {
            Log.d("LogConnect", "PanelWindowService " + "4-1. COMMAND_GET_USER_INFO");
            mAppSDKHelper.publishMessage(
                    BoardUtils.formatMessage(new String[]{
                                    "type",
                                    "command_type"},
                            new Object[]{
                                    IAppSDKHelper.TYPE_COMMAND,
                                    IAppSDKHelper.TYPE_COMMAND_GET_USER_INFO}));
        }

        if (isLoggedIn && !mFSStateBean.getIsLoggedIn()) {
            Log.d("uetest", "EVENT_ZFS119 - login state true");
            DataUtils.getInstance(getApplicationContext()).sendAppData(null, "ZFS119",
                    new DataUtils.KeyValue("type", "1"));
        } else if (!isLoggedIn && mFSStateBean.getIsLoggedIn()) {
            Log.d("uetest", "EVENT_ZFS119 - login state false");
            DataUtils.getInstance(getApplicationContext()).sendAppData(null, "ZFS119",
                    new DataUtils.KeyValue("type", "0"));
        }
        mFSStateBean.setIsLoggedIn(isLoggedIn);
        if (isPanelViewAttachToWindow()) {
            if (isLoggedIn && !mPanelWindowView.doCheckSupportedAppStreaming()) {
                onExecuteAction(BoardUtils.formatMessage(new String[]{
                                "type",
                                "command_type"
                        },
                        new Object[]{
                                IAppSDKHelper.TYPE_COMMAND,
                                IAppSDKHelper.TYPE_COMMAND_GET_AVAILABLE_PLUGIN
                        }));
            }
            mPanelWindowView.callBackUpdatePanelWindowUI();
        }
    }

    @Override
    public void onUserInfo(FSUserInfo userInfo) {
        mFSStateBean.setUserInfo(userInfo);
        if (isPanelViewAttachToWindow()) {
            mPanelWindowView.callBackUpdateBoardUserInfo();
        }
    }

    /**
     * Posted so it can be called from binder and SDK threads, and attachment is checked when the
     * post runs rather than when it is queued.
     */
    public void removePanelView() {
        Log.d(TAG, "removeViewFromWindow.....");
        mHandler.post(() -> {
            if (isPanelViewAttachToWindow()) {
                mPanelWindowView.removeViewFromWindow();
            }
        });
    }

    /**
     * Expects a non-null stored list. A device counts as listed only when both its unique id and
     * its name (ignoring case) match. For example, with {A, "Pad"} stored, {A, "pad"} is skipped
     * but {A, "Tab"} is appended. An empty stored list is replaced by a new one-item list.
     */
    private void AddToFsDevicesList(FSDeviceInfo deviceInfo) {
        String deviceId = deviceInfo.getUniqueId();
        if (mFSStateBean.getFsDeviceList().size() == 0) {
            List<FSDeviceInfo> fsDeviceList = new ArrayList<FSDeviceInfo>();
            fsDeviceList.add(deviceInfo);
            mFSStateBean.setFsDeviceList(fsDeviceList);
        } else {
            boolean alreadyListed = false;
            for (FSDeviceInfo listedDevice : mFSStateBean.getFsDeviceList()) {
                if (listedDevice.getUniqueId().equals(deviceId)
                        && listedDevice.getDeviceName().equalsIgnoreCase(deviceInfo.getDeviceName())) {
                    alreadyListed = true;
                    break;
                }
            }
            if (!alreadyListed) {
                List<FSDeviceInfo> fsDeviceList = mFSStateBean.getFsDeviceList();
                fsDeviceList.add(deviceInfo);
                mFSStateBean.setFsDeviceList(fsDeviceList);
            }
        }
    }

    @Override
    public void onReceiveRequestAppStream(FSDeviceInfo deviceInfo, String pkgName, int uid) {
        Log.d(TAG, "onReceiveRequestAppStream...");
        if (deviceInfo == null) {
            Log.e(TAG, "fsDeviceInfo == null");
            return;
        }
        String remoteDeviceId = deviceInfo.getUniqueId();
        if (mFSStateBean.getIsConnected() && mFSStateBean.getFsDeviceInfo() != null) {
            if (!mFSStateBean.getFsDeviceInfo().getUniqueId().equalsIgnoreCase(remoteDeviceId)
            ) {
                Log.e(TAG, "Only support one remoteDevice right now...");
                onResponseToRemoteRequest(remoteDeviceId, pkgName, uid, false);
                return;
            }
        }
        if (!mFSStateBean.getIsConnected()) {
            AddToFsDevicesList(deviceInfo);
            mFSStateBean.setFsDeviceInfo(deviceInfo);
            mFSStateBean.getFsDeviceInfo().setDeviceState(FSDeviceInfo.DEVICE_STATE_CONNECTING);

            FSNotifications.sendAppStreamingRequestNotification(this, deviceInfo.getDeviceName());
            mHandler.post(() -> {
                if (!isShowConfirmDialog) {
                    isShowConfirmDialog = true;
                    AppStreamRequestConfirmDialog dialog = new AppStreamRequestConfirmDialog(getApplicationContext(),
                            this, deviceInfo, remoteDeviceId, pkgName, uid);
                    // The dialog is built with the application context, so it is shown as an
                    // application-overlay window rather than inside an activity.
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    dialog.show();
                }
            });
            if (isPanelViewAttachToWindow()) {
                mPanelWindowView.notifyDeviceStateChanged();
            }
        } else {
            onResponseToRemoteRequest(remoteDeviceId, pkgName, uid, true);
        }
    }

    @Override
    public void onReceiveStartedAppStreamList(List<AppStreamItem> appStreamInfoList) {
        Log.d(TAG, "onReceiveStartedAppStreamList");
        if (!mFSStateBean.getIsConnected()) {
            Log.d(TAG, "had not connected...");
            return;
        }
        mFSStateBean.setStartedAppStreamInfoList(appStreamInfoList);
        if (appStreamInfoList.size() < 1) {
            resetAppStreamingStates();
        }
        if (isPanelViewAttachToWindow()) {
            callUpdateRecentApp(false);
        }
    }

    @Override
    public void onReceiveAppStreamStatus(String pkgName, int status, int error) {
        mHandler.removeCallbacks(mStartAppStreamTimeoutRunnable);
        if (status == IAppSDKHelper.APP_STREAM_STATUE_CONNECTING && !mFSStateBean.getIsConnected()) {
            if (mFSStateBean.getFsDeviceInfo() != null) {
                mFSStateBean.getFsDeviceInfo().setDeviceState(FSDeviceInfo.DEVICE_STATE_CONNECTING);
                if (isPanelViewAttachToWindow()) {
                    mPanelWindowView.notifyDeviceStateChanged();
                }
                return;
            }
        }
        if (status == IAppSDKHelper.APP_STREAM_STATUE_CONNECTED) {
            if (mFSStateBean.getFsDeviceInfo() != null) {
                if (!mFSStateBean.getIsConnected()) {
                    removePanelView();
                    FSNotifications.sendAppStreamingStartedNotification(this,
                            mFSStateBean.getFsDeviceInfo().getDeviceName());
                    mFSStateBean.setIsConnected(true);
                    mFSStateBean.getFsDeviceInfo().setDeviceState(FSDeviceInfo.DEVICE_STATE_CONNECTED);
                }
                Log.d("uetest", "EVENT_ZFS109 - status");
                DataUtils.getInstance(getApplicationContext()).sendAppData(null, "ZFS109",
                        new DataUtils.KeyValue("type", "1"),
                        new DataUtils.KeyValue("mode", "2"),
                        new DataUtils.KeyValue("account", "1"),
                        new DataUtils.KeyValue("device", "1"),
                        new DataUtils.KeyValue("device_model", mFSStateBean.getFsDeviceInfo().getDeviceName()),
                        new DataUtils.KeyValue("pkg", pkgName),
                        new DataUtils.KeyValue("status", "1"));
                Log.d("uetest", "EVENT_ZFS108 - endtime");
                DataUtils.getInstance(getApplicationContext()).sendAppData(null, "ZFS108",
                        new DataUtils.KeyValue("endtime", "" + System.currentTimeMillis()));
            }
        }
        mHandler.postDelayed(() -> {
            if (mFSStateBean != null
                    && mFSStateBean.getIsConnected()) {
                getAppStreamStartedList();
            }
        }, 1000L);
    }

    @Override
    public void onReceiveRemotePluginStartedFailed() {
        Log.d(TAG, "onReceiveRemotePluginStartedFailed ...");
        showAppStreamConnectFailedTips();
        sendCheckAppStreamingHealthyCMD();
    }

    /**
     * Acts only on a pending request (not connected, device in CONNECTING or WAIT), so a late
     * timeout after the connection is up, or with no device, changes nothing.
     */
    private void showAppStreamConnectFailedTips() {
        Log.e(TAG, "showAppStreamConnectFailedTips , getIsConnected : " +
                mFSStateBean.getIsConnected());
        if (!mFSStateBean.getIsConnected() && mFSStateBean.getFsDeviceInfo() != null) {
            int deviceRequestStatus = mFSStateBean.getFsDeviceInfo().getDeviceState();
            if (deviceRequestStatus == FSDeviceInfo.DEVICE_STATE_CONNECTING
                    || deviceRequestStatus == FSDeviceInfo.DEVICE_STATE_WAIT) {
                resetAppStreamingStates();
                mHandler.post(() -> Toast.makeText(this,
                        getString(R.string.fs_panel_info_connect_failed_try_again), Toast.LENGTH_SHORT).show());
            }
        }
    }

    @Override
    public void onUsageStatsUpdate(ArrayList<RecentItem> appList) {
        if (appList == null) { return; }
        mFSStateBean.setRecentAppList(appList);

        if (isPanelViewAttachToWindow()) {
            mPanelWindowView.callBackUpdateRecentApp();
        }
    }

    @Override
    public void onResponseToRemoteRequest(String remoteDeviceId, String pkgName, int uid, Boolean isAccept) {
        String extraValue = isAccept ? BoardUtils.generateAppStreamResponseContext(pkgName, uid, IAppSDKHelper.RESPONSE_APP_STREAM_ACCEPT) :
                BoardUtils.generateAppStreamResponseContext(pkgName, uid, IAppSDKHelper.RESPONSE_APP_STREAM_DENY);

        isShowConfirmDialog = false;
        mAppSDKHelper.publishMessage(
                BoardUtils.formatMessage(new String[]{
                                "type",
                                "command_type",
                                "command_extra_value1"},
                        new Object[]{
                                IAppSDKHelper.TYPE_COMMAND,
                                IAppSDKHelper.TYPE_COMMAND_RESPONSE_APP_STREAM,
                                extraValue}));
        if (!mFSStateBean.getIsConnected() && mFSStateBean.getFsDeviceInfo() != null) {
            if (isAccept) {
                mFSStateBean.getFsDeviceInfo().setDeviceState(FSDeviceInfo.DEVICE_STATE_CONNECTING);

                if (isPanelViewAttachToWindow()) {
                    mPanelWindowView.notifyDeviceStateChanged();
                }
            } else {
                mHandler.postDelayed(() -> {
                    resetAppStreamingStates();
                }, 50L);
            }
            FSNotifications.cancelAppStreamingNotification(this);
        }
    }

    @Override
    public void onTransportDisconnected() {
        Log.e(TAG, "onTransportDisconnected...");
    }

    @Override
    public void onNetworkConnectionFailure() {
        Log.e(TAG, "onNetworkConnectionFailure...");
    }

    @Override
    public void onAppStreamPluginHealthy(Boolean isHealthy) {
        Log.d(TAG, "onAppStreamPluginHealthy , isHealthy = " + isHealthy);
        if (!isHealthy) {
            resetAppStreamingStates();
            sendStopAppStreamPluginCMD();
        }
    }

    @Override
    public void onPluginCommandException(String verb, String error_message) {
        Log.e(TAG, "onPluginCommandException--verb : " +
                verb + " , message : " + error_message);
        if (verb.equals(VERB_START_APP_STREAM)) {
            mHandler.removeCallbacks(mStartAppStreamTimeoutRunnable);
            showAppStreamConnectFailedTips();
            sendCheckAppStreamingHealthyCMD();
        }
    }

    @Override
    public void onCollapsePanelView() {
        removePanelView();
    }

    @Override
    public void onLogoutAndResetFailed() {
        mHandler.post(() -> Toast.makeText(this,
                getString(R.string.fs_msg_failed_to_reset), Toast.LENGTH_LONG).show());

    }

    /**
     * Moves the shared state to the disconnected form used by the binder disconnect and by
     * resetAppStreamingStates.
     */
    private void setFsDisconnectStates() {
        mFSStateBean.setIsConnected(false);
        mFSStateBean.clearStartedAppStreamInfoList();
        if (mFSStateBean.getFsDeviceInfo() != null) {
            mFSStateBean.getFsDeviceInfo().setDeviceState(FSDeviceInfo.DEVICE_STATE_NORMAL);
        }
    }

    /**
     * From Android Q on it checks the process's window-view list; before that it uses
     * isAttachedToWindow. A null view counts as not attached.
     */
    private Boolean isPanelViewAttachToWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return mPanelWindowView != null && WindowInspector.getGlobalWindowViews().contains(mPanelWindowView);
        } else {
            return mPanelWindowView != null && mPanelWindowView.isAttachedToWindow();
        }
    }

    private Boolean isUserGuideAttachToWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return mGuideWindowView != null && WindowInspector.getGlobalWindowViews().contains(mGuideWindowView);
        } else {
            return mGuideWindowView != null && mGuideWindowView.isAttachedToWindow();
        }
    }

    /**
     * The reply arrives through onReceiveStartedAppStreamList.
     */
    private void getAppStreamStartedList() {
        mAppSDKHelper.publishMessage(
                BoardUtils.formatMessage(new String[]{
                                "type",
                                "command_type"},
                        new Object[]{
                                IAppSDKHelper.TYPE_COMMAND,
                                IAppSDKHelper.TYPE_COMMAND_GET_APP_STREAM_STARTED_LIST}));
    }

    private void sendCallUpAppStreamRequestCMD() {
        mAppSDKHelper.publishMessage(
                BoardUtils.formatMessage(new String[]{
                                "type",
                                "command_type"},
                        new Object[]{
                                IAppSDKHelper.TYPE_COMMAND,
                                IAppSDKHelper.TYPE_COMMAND_CALL_UP_APP_STREAM_REQUEST}));
    }

    private void sendStopAppStreamPluginCMD() {
        mAppSDKHelper.publishMessage(
                BoardUtils.formatMessage(new String[]{
                                "type",
                                "command_type"},
                        new Object[]{
                                IAppSDKHelper.TYPE_COMMAND,
                                IAppSDKHelper.TYPE_COMMAND_STOP_APP_STREAM_PLUGIN}));
    }

    /**
     * Goes through onExecuteAction instead of publishing directly, so it is logged and passes the
     * same checks as view-issued commands.
     */
    private void sendStopAllAppStreamingCMD() {
        onExecuteAction(BoardUtils.formatMessage(new String[]{
                        "type",
                        "command_type",
                        "command_extra_value1"
                },
                new Object[]{
                        IAppSDKHelper.TYPE_COMMAND,
                        IAppSDKHelper.TYPE_COMMAND_STOP_APP_STREAM,
                        ""
                }));
    }

    private void sendCheckAppStreamingHealthyCMD() {
        Log.d(TAG, "sendCheckAppStreamingHealthyCMD...");
        onExecuteAction(BoardUtils.formatMessage(new String[]{
                        "type",
                        "command_type"
                },
                new Object[]{
                        IAppSDKHelper.TYPE_COMMAND,
                        IAppSDKHelper.TYPE_COMMAND_CHECK_APP_STREAM_HEALTHY
                }));
    }

    /**
     * Safe to call when not connected: it then only moves the state to disconnected and redraws.
     * When connected, it sends stop-all only if streams remain, cancels the notification and shows
     * the disconnected toast. An attached panel redraws and announces the exit for accessibility.
     */
    private void resetAppStreamingStates() {
        if (mFSStateBean.getIsConnected()) {
            if (mFSStateBean.getStartedAppStreamInfoList().size() > 0) {
                sendStopAllAppStreamingCMD();
            }
            FSNotifications.cancelAppStreamingNotification(this);
            mHandler.post(() -> Toast.makeText(this,
                    getString(R.string.fs_panel_info_disconnected), Toast.LENGTH_SHORT).show());
        }
        setFsDisconnectStates();
        if (isPanelViewAttachToWindow()) {
            mPanelWindowView.callBackUpdatePanelWindowUI();
            mPanelWindowView.announceForAccessibility("Application projection status has been exited");
        }
    }

    /**
     * The dialog is built on the calling thread but shown through the main handler.
     */
    private void showFSTurnOnDialog(){
        FSTurnOnDialog dialog = new FSTurnOnDialog(getApplicationContext());
        mHandler.post(dialog::show);
    }
    /**
     * Keeps the stored app-stream control list in step with its setting: it is initialised when
     * control is enabled and cleared when it is not.
     */
    private void initAppStreamCtrList() {
        Boolean isEnable = AppStreamControlUtils.isEnableAppStreamControl(getApplicationContext());
        Log.d(TAG, "initAppStreamCtrList == " + isEnable);
        if (isEnable) {
            AppStreamControlUtils.initAppStreamCtrListSP(getApplicationContext());
        } else {
            AppStreamControlUtils.clearAppStreamControlListSP(getApplicationContext());
        }
    }
}
