/*
 * Connects JSON commands from the panel UI to the app SDK API and turns the SDK's callbacks into
 * the board's own device, user and plugin types, which it hands to every registered
 * IAppSDKEventListener. publishMessage parses each command, and checkAndCacheMessage can park it
 * in mPendingMessages until the SDK reports it is initialized or the needed plugin reports it has
 * started; at that point the parked JSON is republished unchanged. Two sets of state are shared by
 * the command side and the callback side: the pending list and the plugin state map, each guarded
 * by synchronizing on itself. The UDC and LDPP device lists are rebuilt separately, and every
 * update sends listeners both lists joined together. The life cycle is fixed: the injected
 * constructor, then static initialize, which registers the SDK listeners, the notification channel
 * and the broadcast receiver, and finally release, which undoes all of it.
 */
package com.syteza.continuity.board.impl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lenovo.freedrop.FreeDropConstants;
import com.lenovo.freedrop.notification.NotificationHelper;
import com.lenovo.freedrop.notification.NotificationModel;
import com.lenovo.hec.app.platform.R;
import com.lenovo.hec.app.platform.api.PluginEventCallback;
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl;
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListItem;
import com.lenovo.hecplatform.sdk.app.AppSDKException;
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.messages.SystemEventData;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2;
import com.lenovo.hecplatform.sdk.app.types.NetworkEntry;
import com.lenovo.hecplatform.sdk.app.types.Platform;
import com.lenovo.hecplatform.sdk.app.types.PluginCommandType;
import com.lenovo.hecplatform.sdk.app.types.UserInfo;
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand;
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginListEntry;
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferUserAckResponse;
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferUserCancelRequest;
import com.syteza.LoginAndLogoutHelperActivity;
import com.syteza.continuity.board.AppStreamItem;
import com.syteza.continuity.board.FSDeviceInfo;
import com.syteza.continuity.board.FSPanelForwardActivity;
import com.syteza.continuity.board.FSUserInfo;
import com.syteza.continuity.board.NetworkInfoEntry;
import com.syteza.continuity.board.PanelWindowService;
import com.syteza.continuity.board.util.BoardUtils;
import com.syteza.freedrop.FreeDropPermissionUtils;
import com.syteza.wifip2p.plugin.DeviceLDPPResult;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责与AppSDK交互
 * <p>
 * 相关操作都封装到本类中，上层只调接口，通过callback获取返回结果
 */
@Singleton
public class AppSDKHelper implements PluginEventCallback, IAppSDKHelper, Serializable, ISystemEventListener {
    private static final String TAG = "AppSDKHelper";
    /**
     * Cleared by disconnectMqttView; while it is false, onReceiveHomeGraphDevicesInternal drops
     * every home graph device, so listeners receive only the LDPP devices.
     */
    public boolean isHealth = true;

    /**
     * Keys read from the inner context JSON of notifyAppStreamIncoming and notifyAppStreamStatus
     * plugin responses.
     */
    protected static final String PLUGIN_CONTEXT = "context";
    protected static final String PLUGIN_CONTEXT_PKG = "pkg";
    protected static final String PLUGIN_CONTEXT_USER_ID = "userId";
    protected static final String PLUGIN_CONTEXT_STATUS = "status";
    protected static final String PLUGIN_CONTEXT_ERROR = "error";

    /**
     * Keys read from the outer plugin command response JSON in onPluginCommandResponse.
     */
    protected static final String PLUGIN_EVENT_REASON = "reason";
    protected static final String PLUGIN_EVENT_CONTEXT = "context";
    protected static final String PLUGIN_EVENT_VERB = "verb";
    protected static final String PLUGIN_EVENT_REMOTE_DEVICE_ID = "remoteDeviceId";
    protected static final String PLUGIN_EVENT_RESPONSE = "response";
    protected static final String PLUGIN_EVENT_MESSAGE = "message";
    protected static final String PLUGIN_EVENT_CODE = "code";
    protected static final String PLUGIN_EVENT_COMMAND = "command";
    protected static final String PLUGIN_EVENT_CODE_ERROR = "ERROR";
    /**
     * Compared case-insensitively with the reason and response fields of an ERROR response.
     */
    private static final String STORAGE_INSUFFICIENT_TXT = "StorageSpaceInsufficient";
    private static final String REMOTE_PLUGIN_START_FAILED_TXT = "Request to start remote plugins have failed!";

    /**
     * Pending-message keys. cachePendingMessage picks its action with startsWith, but
     * executePendingMessage only flushes entries whose key is exactly equal.
     */
    protected static final String PENDING_BY_INITIALIZE = "pending_by_initialize";
    protected static final String PENDING_BY_START_PLUGIN = "pending_by_start_plugin";

    protected AppSDKApiImpl mAppSDKAPI;
    protected Context mContext;
    private PanelWindowService.ServiceListener mServiceListener;
    /**
     * Holds the remoteDeviceId, pkg and userId of one incoming app stream request while the panel
     * service starts. callUpAppStreamRequest reads it once and sets it back to null.
     */
    private JSONObject mPendingObject;

    private static final String NOTIFICATION_CHANNEL_ID = "channel_1";
    private static final String NOTIFICATION_CHANNEL_NAME = "name_1";
    /**
     * Created once with the class and handed to the notification manager in initializeInternal,
     * before any file transfer notification is posted.
     */
    private static final NotificationChannel FILE_TRANSFER_NOTIFICATION_CHANNEL = new NotificationChannel(
            NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
    private NotificationReceiver notificationReceiver;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    private static final String LOGOUT_EXTRA = "logout_extra";
    /**
     * Created on the first notification() call and then updated in place on every later call.
     */
    private NotificationModel notificationModel;
    /**
     * Set by getLoginUrlCallBack and read later, on the timer thread, by startUserSessionCallBack,
     * so the login URL request must come before the session start for the check to apply.
     */
    private String loginHost;

    /**
     * A plain ArrayList with no locking, which every callback iterates, so listeners should be
     * added and removed on the thread that delivers the callbacks.
     */
    protected final List<IAppSDKEventListener> mEventListeners;
    /**
     * UDC devices come from home graph results and LDPP devices from startScanDevice responses.
     * Each list is cleared and rebuilt on its own update, while the other list is sent unchanged.
     */
    private List<FSDeviceInfo> mUDCDeviceInfoList = new ArrayList<>();
    private List<FSDeviceInfo> mLDPPDeviceInfoList = new ArrayList<>();
    /**
     * The UDC device matched to the latest incoming app stream request; it is passed to listeners
     * together with the request.
     */
    private FSDeviceInfo mToBeConnectFSDInfo;
    /**
     * Both flags are set only by getAvailablePluginCallBack and remain false until the plugin list
     * arrives. Until then, checkAndCacheMessage rejects app stream and connect commands once the
     * SDK is initialized.
     */
    private boolean isSupportAppStreaming;
    private boolean isSupportLDPP;

    /**
     * Gson needs this TypeToken to deserialize into a generic List, because
     * List<DeviceLDPPResult>.class cannot be written.
     */
    private final static Type LDPP_RESULT_CLASS_TYPE = new TypeToken<List<DeviceLDPPResult>>() {
    }.getType();

    /**
     * Newest entry at index 0. Every read and write happens inside synchronized
     * (mPendingMessages).
     */
    private final List<PendingMessage> mPendingMessages = new ArrayList<>();

    /**
     * Maps plugin id to DependentPlugin. Only an entry with isStarted true lets app stream and
     * LDPP commands skip the cache.
     */
    private final Map<String, DependentPlugin> mDependentPlugStateMap = new HashMap<>();

    protected static AppSDKHelper mInstance;

    /**
     * Used for instances built after initialize: it copies the context and the API from the
     * existing singleton, registers this object for plugin events and asks for the plugin list. It
     * throws IllegalStateException if initialize has not run yet.
     */
    protected AppSDKHelper() {
        if (mInstance == null) {
            Log.e(TAG, "[Test] IMPORTANT: AppSDKHelper not initialize!");
            throw new IllegalStateException("[Test] AppSDKHelper not initialize!");
        }
        mContext = mInstance.mContext;
        mEventListeners = new ArrayList<>();
        mAppSDKAPI = mInstance.mAppSDKAPI;
        mAppSDKAPI.registerPluginEventListener(this);
        checkDependentPluginAvailability();
    }

    @Inject
    protected AppSDKHelper(@dagger.hilt.android.qualifiers.ApplicationContext Context context, AppSDKApiImpl api) {
        Log.i(TAG, "IMPORTANT: AppSDKHelper constructor:" + this);
        if (mInstance != null) {
            Log.e(TAG, "FATAL: AppSDKHelper repeat initialize!");
            throw new IllegalStateException("AppSDKHelper repeat initialize!");
        }
        mContext = context;
        mEventListeners = new ArrayList<>();
        mAppSDKAPI = api;
    }

    /**
     * Throws instead of returning null, so every caller fails fast when it runs before initialize
     * or after release.
     */
    public static AppSDKHelper getInstance() {
        if (mInstance == null) {
            Log.e(TAG, "FATAL: AppSDKHelper not initialized!!");
            throw new IllegalStateException("AppSDKHelper not initialized!!");
        }

        return mInstance;
    }

    /**
     * Must be called with the injected instance before getInstance or the no-arg constructor.
     * mInstance is assigned before initializeInternal, so callbacks that fire during setup can
     * already reach the singleton.
     */
    public static void initialize(AppSDKHelper instance) {
        mInstance = instance;
        Log.i(TAG, "IMPORTANT: Initialize:" + mInstance);
        mInstance.initializeInternal();
    }

    /**
     * After this runs, getInstance throws until initialize is called again. Calling it a second
     * time is a no-op because mInstance is already null.
     */
    public static void release() {
        if (mInstance != null) {
            mInstance.releaseInternal();
        }

        mInstance = null;
    }

    /**
     * The listeners are registered before the availability check, because the answer arrives
     * through getAvailablePluginCallBack on this object. If the SDK is not initialized yet, that
     * check is cached under PENDING_BY_INITIALIZE, and caching it is what triggers
     * mAppSDKAPI.initialize.
     */
    private void initializeInternal() {
        mAppSDKAPI.registerPluginEventListener(this);
        mAppSDKAPI.registerSystemEventListener(this); //监听AppSDK系统事件
        checkDependentPluginAvailability();

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //创建通知通道
        mNotificationManager.createNotificationChannel(FILE_TRANSFER_NOTIFICATION_CHANNEL);
        //注册通知点击监听事件
        registerNotificationReceiver();
    }

    /**
     * The four notification actions are dispatched in NotificationReceiver.onReceive. The receiver
     * is registered as not exported, so broadcasts from other apps do not reach it.
     */
    private void registerNotificationReceiver() {
        notificationReceiver = new NotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notification_receive");
        intentFilter.addAction("notification_decline");
        intentFilter.addAction("notification_cancel");
        intentFilter.addAction("notification_view");
        ContextCompat.registerReceiver(mContext, notificationReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The null checks let it run more than once without a second unregisterReceiver call, which
     * would throw IllegalArgumentException for a receiver that is not registered.
     */
    private void unRegisterNotificationReceiver() {
        if (notificationReceiver != null && mContext != null) {
            mContext.unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    /**
     * The reply arrives at getAvailablePluginCallBack, which sets isSupportLDPP and
     * isSupportAppStreaming; the LDPP and app stream commands depend on those flags.
     */
    private void checkDependentPluginAvailability() {
        Log.d(TAG, "checkDependentPluginAvailability");
        String jsonMsg = BoardUtils.formatMessage(new String[]{"type", "command_type"}, new Object[]{TYPE_COMMAND, TYPE_COMMAND_GET_AVAILABLE_PLUGIN});
        publishMessage(jsonMsg);
    }

    /**
     * 标记为不健康并重新检测状态
     */
    @Override
    public void disconnectMqttView() {
        Log.w(TAG, "disconnectMqttView");
        // Because isHealth is now false, the device list fetched by this refresh reaches listeners
        // with no UDC devices.
        isHealth = false;
        doStatusDetectionProcess(TAG);
    }

    /**
     * 注册回调
     */
    @Override
    public void registerAppSDKEventListener(IAppSDKEventListener listener) {
        Log.d(TAG, "registerAppSDKEventListener eventListener:" + listener);
        mEventListeners.add(listener);
    }

    /**
     * 取消回调
     */
    @Override
    public void unregisterAppSDKEventListener(IAppSDKEventListener listener) {
        Log.d(TAG, "unregisterAppSDKEventListener eventListener:" + listener);
        mEventListeners.remove(listener);
    }

    /**
     * 获取登陆状态和多设备信息
     */
    @Override
    public void doStatusDetectionProcess(String tag) {
        // Both commands go through publishMessage, so they are cached if the SDK is not
        // initialized. When LDPP is supported, the device list request may also wait for the LDPP
        // plugin and then start an LDPP scan.
        Log.d("LogConnect", tag + " 1. COMMAND_GET_LOGIN_STATE");
        publishMessage(BoardUtils.formatMessage(new String[]{"type", "command_type"}, new Object[]{TYPE_COMMAND, TYPE_COMMAND_GET_LOGIN_STATE}));
        //获取topology多设备
        publishMessage(BoardUtils.formatMessage(new String[]{"type", "command_type"}, new Object[]{TYPE_COMMAND, TYPE_COMMAND_GET_DEVICE_LIST}));
    }

    //传输已连接
    @Override
    public void handleTransportConnectedEvent(String eventType, SystemEventData eventData) {
        Log.d("LogSubscribe", "handleTransportConnectedEvent");

        // 添加provider
        mAppSDKAPI.addProvidedFunctionality();
        doStatusDetectionProcess("LogSubscribe");
    }

    //传输已断开
    @Override
    public void handleTransportDisconnectedEvent(String eventType, SystemEventData eventData) {
        // The refresh and the screen share stop are sent before listeners are told about the
        // disconnect. The size check only skips the loop when there are no listeners.
        doStatusDetectionProcess(TAG);
        stopScreenShare();
        if (mEventListeners.size() < 1) {
            return;
        }
        for (IAppSDKEventListener eventListener : mEventListeners) {
            eventListener.onTransportDisconnected();
        }
    }

    private void stopScreenShare() {
        Log.d(TAG, "stopScreenShare: ");
        // Each stop request gets a fresh random correlation id and an empty context string.
        String correlationId = UUID.randomUUID().toString();
        PluginCommand pluginCommand = new PluginCommand(PluginCommandType.Local,
                "StopScreenShare", correlationId, "", null, null);
        mAppSDKAPI.executeLocalPluginCommand("bbf24c9d-119b-4437-96a9-29e03964ac91", pluginCommand);

    }

    @Override
    public void handleLoginSuccessfullyEvent(String eventType, SystemEventData eventData) {
        Log.d("LogLogin", "handleLoginSuccessfullyEvent");
        doStatusDetectionProcess("LogLogin");
    }

    @Override
    public void handleLoginFailedEvent(String eventType, SystemEventData eventData) {
        Log.d("LogLogin", "handleLoginFailedEvent");
        doStatusDetectionProcess("LogLogin");
    }

    @Override
    public void handleNetworkConnectionFailedEvent(String eventType, SystemEventData eventData) {
        // Only forwards the failure; no state in this class changes.
        if (mEventListeners.size() < 1) {
            return;
        }
        for (IAppSDKEventListener eventListener : mEventListeners) {
            eventListener.onNetworkConnectionFailure();
        }
    }

    @Override
    public void handleTopographyUpdatedEvent(String eventType, SystemEventData eventData) {
        Log.d(TAG, "handleTopographyUpdatedEvent: ");
        doStatusDetectionProcess("TopographyUpdated");
    }

    // AppSDK初始化成功，执行缓存的消息
    @Override
    public void onAppSDKInitialized() {
        Log.d(TAG, "onInitialized - AppSDK isInitialized.");
        // The flushed messages are republished through publishMessage. Now that the SDK is
        // initialized they either go to the SDK or, for plugin-bound commands, are cached again
        // under PENDING_BY_START_PLUGIN.
        executePendingMessage(PENDING_BY_INITIALIZE);
    }

    @Override
    public void onAppSDKInitializeFailed() {
        // With needIgnore true, every message queued while waiting for initialization is dropped
        // unsent.
        executePendingMessage(PENDING_BY_INITIALIZE, true);
    }

    /**
     * Used for the initialize key, which needs no plugin id.
     */
    protected void cachePendingMessage(String keyTag, int commandType, String pendingMessage) {
        cachePendingMessage(keyTag, commandType, pendingMessage, "");
    }

    /**
     * 缓存消息，首次缓存该key时触发初始化或启动插件
     */
    protected void cachePendingMessage(String keyTag, int commandType, String pendingMessage, String pluginId) {
        synchronized (mPendingMessages) {
            Log.d(TAG, "cachePendingMessage key:" + keyTag + " command:" + commandType + " message:" + pendingMessage);
            boolean shouldExecute = true, shouldCache = true;

            final int len = mPendingMessages.size();
            for (int i = len - 1; i >= 0; i--) {
                PendingMessage msg = mPendingMessages.get(i);

                if (msg.key.equals(keyTag)) {
                    if (msg.command == commandType) {
                        shouldCache = shouldExecute = false;
                    } else {
                        shouldExecute = false;
                    }
                }
            }

            if (shouldCache) {
                PendingMessage msg = new PendingMessage(keyTag, commandType, pendingMessage);
                Log.d(TAG, "cachePendingMessage cache pendingMessage:" + msg);
                // Inserting at index 0 keeps the newest entry first; executePendingMessage depends
                // on this to replay in order of arrival.
                mPendingMessages.add(0, msg);
            }

            if (shouldExecute) {
                // The matching below uses prefixes, so a key that only begins with one of the two
                // constants still triggers the action. Such a key would never be flushed, however,
                // because flushing needs an exact match.
                if (keyTag.startsWith(PENDING_BY_INITIALIZE)) {
                    Log.d(TAG, "cachePendingMessage do initialize");
                    mAppSDKAPI.initialize(pendingMessage);
                } else if (keyTag.startsWith(PENDING_BY_START_PLUGIN)) {
                    Log.d(TAG, "cachePendingMessage do start plugin:" + pluginId);
                    mAppSDKAPI.startPlugin(pluginId);
                }
            }
        }
    }

    private void executePendingMessage(String keyTag) {
        executePendingMessage(keyTag, false);
    }

    /**
     * 执行缓存任务消息，needIgnore为true时只清除不执行
     */
    private void executePendingMessage(String keyTag, boolean needIgnore) {
        synchronized (mPendingMessages) {
            final int len = mPendingMessages.size();
            List<PendingMessage> matched = new ArrayList<>();
            for (int i = len - 1; i >= 0; i--) {
                PendingMessage message = mPendingMessages.get(i);
                if (message.key.equals(keyTag)) {
                    matched.add(message);
                }
            }
            for (PendingMessage message : matched) {
                mPendingMessages.remove(message);
                if (!needIgnore) {
                    publishMessage(message.message);
                }
            }
        }
    }

    /**
     * Returns true when the message was queued and the caller must not send it. Before
     * initialization every command is queued, whatever its type. After that, only app stream
     * commands and LDPP commands wait for their plugin, and every other command passes straight
     * through.
     */
    private boolean checkAndCacheMessage(String commandMessage, int commandType) {
        if (!mAppSDKAPI.isInitialized()) {
            cachePendingMessage(PENDING_BY_INITIALIZE, commandType, commandMessage);
            return true;
        }

        switch (commandType) {
            case TYPE_COMMAND_START_APP_STREAM:
            case TYPE_COMMAND_STOP_APP_STREAM:
            case TYPE_COMMAND_RESPONSE_APP_STREAM:
            case TYPE_COMMAND_GET_APP_STREAM_STARTED_LIST:
                if (!isSupportAppStreaming) {
                    // Only JSONException is caught in publishMessage, so this exception reaches
                    // the caller of publishMessage.
                    throw new IllegalStateException("Unsupported " + commandToString(commandType));
                }
                // App streaming plugin未启动时缓存消息并启动插件
                if (!checkPluginState("939ab148-db50-998a-7984-53a6f54dfb32")) {
                    Log.i(TAG, "appstreaming plugin not start!");
                    cachePendingMessage(PENDING_BY_START_PLUGIN, commandType, commandMessage, "939ab148-db50-998a-7984-53a6f54dfb32");
                } else {
                    return false;
                }

                return true;
            case TYPE_COMMAND_GET_DEVICE_LIST:
                // Without LDPP a device list request is sent at once; with LDPP it must also wait
                // for the LDPP plugin, because the request also starts an LDPP scan.
                if (!isSupportLDPP) {
                    return false;
                }
                // 支持LDPP时按LDPP命令继续检查
            case TYPE_COMMAND_START_CONNECT:
            case TYPE_COMMAND_STOP_CONNECT:
            case TYPE_COMMAND_GET_CONNECT_STATUS:
                if (!isSupportLDPP) {
                    throw new IllegalStateException("Unsupported " + commandToString(commandType));
                }
                // LDPP plugin未启动时缓存消息并启动插件
                if (!checkPluginState("519a7764-f075-4b66-b812-d09fadad48ea")) {
                    cachePendingMessage(PENDING_BY_START_PLUGIN, commandType, commandMessage, "519a7764-f075-4b66-b812-d09fadad48ea");
                } else {
                    return false;
                }

                return true;
        }

        return false;
    }

    /**
     * panel命令和appsdk通信接口
     * @param message  JSON格式的消息指令
     */
    @Override
    public void publishMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {
            JSONObject jsonMessage = new JSONObject(message);
            List<String> devices = new ArrayList<>();

            String devicesList;
            String extraJson1;
            String extraJson2;

            if (jsonMessage.has("type")) {
                int type = jsonMessage.getInt("type");

                switch (type) {
                    case TYPE_COMMAND:
                        int commandType = jsonMessage.getInt("command_type");
                        // The cache check runs before dispatch, so a command cached here is
                        // dispatched later, when executePendingMessage republishes the same JSON.
                        if (checkAndCacheMessage(message, commandType)) {
                            Log.i(TAG, "publishMessage CACHED command:" + commandToString(commandType));
                            return;
                        }

                        switch (commandType) {
                            case TYPE_COMMAND_GET_LOGIN_STATE:
                                mAppSDKAPI.getUserLoggedInState();
                                break;
                            case TYPE_COMMAND_DO_LOGIN:
                                // The redirect comes from command_value when present and from a
                                // resource otherwise. The URL comes back through
                                // getLoginUrlCallBack.
                                String clientId = mContext.getResources().getString(R.string.platform_client_id);
                                String redirectUrl = jsonMessage.has("command_value") ? jsonMessage.getString("command_value") :
                                        mContext.getResources().getString(com.lenovo.hec.companionapp.R.string.platform_client_redirect_url_host);
                                mAppSDKAPI.getLoginUrl(clientId, redirectUrl);
                                break;
                            case TYPE_COMMAND_DO_LOGOUT:
                            case TYPE_COMMAND_STOP_SESSION:
                                // Logout and stop-session make the same SDK call; the result
                                // arrives at stopUserSessionCallBack.
                                mAppSDKAPI.stopUserSession("hec://freestyle_app_logout");
                                break;
                            case TYPE_COMMAND_START_SESSION:
                                String redirectResponse = jsonMessage.getString("command_value");
                                Log.d(TAG, "start user session redirectResponse received");
                                mAppSDKAPI.startUserSession(redirectResponse);
                                break;
                            case TYPE_COMMAND_GET_AVAILABLE_PLUGIN:
                                mAppSDKAPI.getAvailablePlugin();
                                break;
                            case TYPE_COMMAND_DO_LOGOUT_AND_RESET:
                                mAppSDKAPI.stopUserSessionAndReset("hec://freestyle_app_logout");
                                break;
                            case TYPE_COMMAND_START_PLUGIN:
                                String pluginId = jsonMessage.getString("command_value");
                                if (!TextUtils.isEmpty(pluginId)) {
                                    mAppSDKAPI.startPlugin(pluginId);
                                } else {
                                    Log.w(TAG, "TYPE_COMMAND_START_PLUGIN pluginId is invalid:" + pluginId);
                                }
                                break;
                            case TYPE_COMMAND_GET_DEVICE_LIST:
                                mAppSDKAPI.getHomeGraphDevices(false, true);

                                // 顺便检查LDPP设备
                                if (isSupportLDPP) {
                                    // The scan result comes back as a plugin command response
                                    // whose command is startScanDevice, and
                                    // onReceiveLDPPDevicesInternal handles it.
                                    executeLocalPluginCommand("519a7764-f075-4b66-b812-d09fadad48ea", "startScanDevice");
                                }
                                break;
                            case TYPE_COMMAND_GET_USER_INFO:
                                mAppSDKAPI.getUserInfo();
                                break;

                            // These two pass the LDPP checks in checkAndCacheMessage but send
                            // nothing to the SDK.
                            case TYPE_COMMAND_STOP_CONNECT:
                            case TYPE_COMMAND_GET_CONNECT_STATUS:
                                break;
                            case TYPE_COMMAND_START_CONNECT:
                                String deviceInfo = jsonMessage.getString("command_value");
                                Log.d(TAG, "publishMessage Start connect deviceInfo:" + deviceInfo);
                                // The command_value string is passed unchanged as the
                                // establishConnect context.
                                executeLocalPluginCommand("519a7764-f075-4b66-b812-d09fadad48ea", "establishConnect", deviceInfo);
                                break;
                            case TYPE_COMMAND_START_APP_STREAM:
                                // command_extra_value1 holds a single device string, which is
                                // wrapped in a one-item list.
                                devicesList = jsonMessage.getString("command_extra_value1");
                                devices.add(devicesList);
                                if (devices.size() < 1) {
                                    Log.w(TAG, "devicesList null ....");
                                    return;
                                }
                                extraJson2 = jsonMessage.getString("command_extra_value2");
                                Log.d(TAG, "START_APP_STREAM devicesList:" + devices + ", context:" + extraJson2);
                                mAppSDKAPI.executeConnectedPluginCommand("939ab148-db50-998a-7984-53a6f54dfb32", "startAppStream", devices, extraJson2);
                                break;
                            case TYPE_COMMAND_STOP_APP_STREAM:
                                extraJson1 = jsonMessage.getString("command_extra_value1");
                                Log.d(TAG, "STOP_APP_STREAM context:" + extraJson1);
                                mAppSDKAPI.executeLocalPluginCommand("939ab148-db50-998a-7984-53a6f54dfb32", "stopAppStream", extraJson1);
                                break;
                            case TYPE_COMMAND_CALL_UP_APP_STREAM_REQUEST:
                                // Delivers the request that pullUpPanelService stored; it does
                                // nothing if no request is pending.
                                callUpAppStreamRequest();
                                break;
                            case TYPE_COMMAND_RESPONSE_APP_STREAM:
                                extraJson1 = jsonMessage.getString("command_extra_value1");
                                Log.d(TAG, "RESPONSE_APP_STREAM context:" + extraJson1);
                                mAppSDKAPI.executeLocalPluginCommand("939ab148-db50-998a-7984-53a6f54dfb32", "responseAppStreamIncoming", extraJson1);
                                break;
                            case TYPE_COMMAND_STOP_APP_STREAM_PLUGIN:
                                // The stop is sent only for a plugin recorded as started;
                                // otherwise this command does nothing.
                                if (checkPluginState("939ab148-db50-998a-7984-53a6f54dfb32")) {
                                    mAppSDKAPI.stopPlugin("939ab148-db50-998a-7984-53a6f54dfb32");
                                }
                                break;
                            case TYPE_COMMAND_GET_APP_STREAM_STARTED_LIST:
                                executeLocalPluginCommand("939ab148-db50-998a-7984-53a6f54dfb32", "getAppStreamStartedList");
                                break;
                            case TYPE_COMMAND_CHECK_APP_STREAM_HEALTHY:
                                if (checkPluginState("939ab148-db50-998a-7984-53a6f54dfb32")) {
                                    mAppSDKAPI.checkPluginHealthy("939ab148-db50-998a-7984-53a6f54dfb32");
                                }
                                break;
                            default:
                                Log.w(TAG, "Unknown command type:" + type);
                                break;
                        }
                        break;
                    case TYPE_EVENT:
                        break;
                    default:
                        Log.w(TAG, "Unknown type:" + type);
                        break;
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage());
        }

    }

    @Override
    public boolean isSupportLDPP() {
        return isSupportLDPP;
    }

    @Override
    public boolean isSupportAppStreaming() {
        return isSupportAppStreaming;
    }

    @Override
    public void updateDeviceNickName() {
        mAppSDKAPI.updateDeviceNickname(mContext);
    }

    @Override
    public boolean isRowProduct() {
        // Throws on every call; this class never returns a value here.
        throw new UnsupportedOperationException("Don't support check isRowProduct!");
    }

    /**
     * Sends an empty string as the command context.
     */
    protected void executeLocalPluginCommand(String pluginId, String command) {
        executeLocalPluginCommand(pluginId, command, "");
    }

    protected void executeLocalPluginCommand(String pluginId, String command, String commandContext) {
        mAppSDKAPI.executeLocalPluginCommand(pluginId, command, commandContext);
    }

    public void executeLocalPluginCommand(String pluginId, PluginCommand pluginCommand) {
        mAppSDKAPI.executeLocalPluginCommand(pluginId, pluginCommand);
    }

    public void executeConnectedPluginCommand(String pluginId, String command, List<String> devices, String commandContext) {
        mAppSDKAPI.executeConnectedPluginCommand(pluginId, command, devices, commandContext);
    }

    /**
     * The API and the context are set to null at the end, so any later call that uses them on this
     * object throws NullPointerException. Release must therefore come after the last command and
     * callback.
     */
    protected void releaseInternal() {
        Log.d(TAG, "releaseInternal");

        unRegisterNotificationReceiver();
        mUDCDeviceInfoList.clear();
        mLDPPDeviceInfoList.clear();

        synchronized (mPendingMessages) {
            mPendingMessages.clear();
        }

        synchronized (mDependentPlugStateMap) {
            mDependentPlugStateMap.clear();
        }

        mEventListeners.clear();
        mAppSDKAPI.unregisterSystemEventListener(this);
        mAppSDKAPI.unregisterPluginEventListener();
        mAppSDKAPI = null;
        mContext = null;
    }

    public boolean isUDCDeviceListEmpty() {
        return mUDCDeviceInfoList.size() == 0;
    }

    /**
     * Factory hook for both device lists; a subclass can override it to return its own
     * FSDeviceInfo subtype.
     */
    protected FSDeviceInfo buildFSDeviceInfo(String uniqueId, List<NetworkInfoEntry> networkInfo, String deviceName, int deviceType, int deviceFrom) {
        return new FSDeviceInfo(uniqueId, networkInfo, deviceName, deviceType, deviceFrom);
    }

    /**
     * When there are no listeners it returns before clearing, so the previous UDC list stays and
     * getToBeConnectFSDevice still sees it. Example: a current phone, a laptop and a notebook, all
     * online, give three v2 entries, with the notebook rebuilt as Desktop. They give two
     * FSDeviceInfo entries, both DEVICE_TYPE_WINDOWS, because the current device is left out and
     * the type is read from the original platform.
     */
    private void onReceiveHomeGraphDevicesInternal(List<DeviceDiscoveryResultV2> deviceList) {
        if (mEventListeners.size() == 0) return;

        List<FSDeviceInfo> info = new ArrayList<>();
        List<DeviceDiscoveryResultV2> v2ResultDevices = new ArrayList<>();
        synchronized (mUDCDeviceInfoList) {
            mUDCDeviceInfoList.clear();

            if (isHealth && deviceList != null) {
                for (DeviceDiscoveryResultV2 device : deviceList) {
                    if (!device.getOnline()) continue;

                    if (device.getPlatform() == Platform.Mobile || device.getPlatform() == Platform.Tablet
                            || device.getPlatform() == Platform.Laptop || device.getPlatform() == Platform.Desktop) {
                        v2ResultDevices.add(device);
                    } else {
                        v2ResultDevices.add(new DeviceDiscoveryResultV2(device.getDeviceId(), device.getDeviceName(), device.getNetworkInformation(), device.getProvidedFunctionality(), device.getLastTimeOnline(), device.getOnline(), Platform.Desktop, device.getOs(), device.getCurrentDevice()));
                    }

                    if (!device.getCurrentDevice()) {
                        List<NetworkInfoEntry> infoList = new ArrayList<>();

                        for (NetworkEntry network : device.getNetworkInformation()) {
                            int connectionType = NetworkInfoEntry.IP_TYPE_WIFI;

                            // An interface name containing "Ethernet" is tagged ETH; every other
                            // name, including an empty one, counts as Wi-Fi.
                            if (network.getInterfaceName().contains("Ethernet")) {
                                connectionType = NetworkInfoEntry.IP_TYPE_ETH;
                            }
                            infoList.add(new NetworkInfoEntry(network.getAddress(), network.getInterfaceName(), connectionType));
                        }

                        mUDCDeviceInfoList.add(buildFSDeviceInfo(device.getDeviceId(), infoList,
                                device.getDeviceName(), switchUDCDeviceType2(device),
                                FSDeviceInfo.DEVICE_FROM_UDC));
                    }
                }
            }

            Log.v(TAG, "Receive online UDC devices:" + mUDCDeviceInfoList.size());
            // Listeners receive the UDC devices first and then the current LDPP list; the LDPP
            // handler sends the reverse order.
            info.addAll(mUDCDeviceInfoList);
        }

        info.addAll(mLDPPDeviceInfoList);

        IAppSDKEventListener eventListener;
        for (IAppSDKEventListener listener : mEventListeners) {
            eventListener = listener;
            eventListener.onReceiveDeviceList(info);
            // Only listeners of the extended interface also get the v2 list, which still includes
            // the current device.
            if (eventListener instanceof IAppSDKEventListenerEx) {
                ((IAppSDKEventListenerEx) eventListener).onReceiveDeviceList2(v2ResultDevices);
            }
        }
    }

    /**
     * 解析LDPP设备列表并通知监听者
     * @param json LDPP设备结果集
     */
    protected void onReceiveLDPPDevicesInternal(@NonNull String json) {
        if (mEventListeners.size() == 0) return;

        Gson gson = new Gson();
        List<FSDeviceInfo> info = new ArrayList<>();
        synchronized (mLDPPDeviceInfoList) {
            mLDPPDeviceInfoList.clear();
            if (json != null) {
                List<DeviceLDPPResult> list = gson.fromJson(json, LDPP_RESULT_CLASS_TYPE);
                if (list == null) return;

                for (DeviceLDPPResult deviceResult : list) {
                    List<NetworkInfoEntry> infoList = new ArrayList<>();
                    infoList.add(new NetworkInfoEntry(deviceResult.getBleMac(), "", NetworkInfoEntry.IP_TYPE_LDPP));
                    mLDPPDeviceInfoList.add(buildFSDeviceInfo(deviceResult.getBluetoothMac(),
                            infoList, deviceResult.getDeviceName(), switchLDPPDeviceType(deviceResult.getDeviceType()),
                            FSDeviceInfo.DEVICE_FROM_LDPP));
                }
            }

            info.addAll(mLDPPDeviceInfoList);
        }

        info.addAll(mUDCDeviceInfoList);
        for (IAppSDKEventListener listener : mEventListeners) {
            listener.onReceiveDeviceList(info);
        }
    }

    /**
     * Maps ANDROID to 2 and PC_LAPTOP or PC_DESKTOP to 3, and everything else to 1; the platform
     * argument is not read.
     */
    @Deprecated
    private static int switchUDCDeviceType(
            @NonNull DeviceListItem.DeviceType deviceType, @NonNull Platform platform) {
        if (deviceType == DeviceListItem.DeviceType.ANDROID) {
            return 2;
        } else if (deviceType == DeviceListItem.DeviceType.PC_LAPTOP
                || deviceType == DeviceListItem.DeviceType.PC_DESKTOP) {
            return 3;
        }

        return 1;
    }

    /**
     * Tablet maps to DEVICE_TYPE_ANDROID_TABLET, Desktop, Laptop and Notebook map to
     * DEVICE_TYPE_WINDOWS, Mobile maps to DEVICE_TYPE_ANDROID_PHONE, and any other platform maps
     * to DEVICE_TYPE_UNSUPPORTED.
     */
    private static int switchUDCDeviceType2(
            @NonNull DeviceDiscoveryResultV2 deviceDiscoveryResultV2) {
        Log.d(TAG, deviceDiscoveryResultV2.getPlatform().toString());
        int deviceType;
        switch (deviceDiscoveryResultV2.getPlatform()) {
            case Tablet:
                deviceType = FSDeviceInfo.DEVICE_TYPE_ANDROID_TABLET;
                break;

            case Desktop:
            case Laptop:
            case Notebook:
                deviceType = FSDeviceInfo.DEVICE_TYPE_WINDOWS;
                break;

            case Mobile:
                deviceType = FSDeviceInfo.DEVICE_TYPE_ANDROID_PHONE;
                break;

            default:
                deviceType = FSDeviceInfo.DEVICE_TYPE_UNSUPPORTED;
                break;
        }

        return deviceType;
    }

    /**
     * 检查其他插件是否启动
     */
    protected boolean checkPluginState(String pluginId) {
        synchronized (mDependentPlugStateMap) {
            DependentPlugin dep = mDependentPlugStateMap.get(pluginId);
            if (dep == null) {
                return false;
            }

            Log.d(TAG, "checkPluginState " + pluginId + ":" + dep.isStarted);
            return dep.isStarted;
        }
    }

    /**
     * Replaces any existing entry, so the latest correlation id and state win.
     */
    private void updatePluginState(String pluginId, String correlationId, boolean isStarted) {
        Log.d(TAG, "updatePluginState pluginId:" + pluginId + " correlationId:" + correlationId + " isStarted:" + isStarted);
        synchronized (mDependentPlugStateMap) {
            DependentPlugin dep = new DependentPlugin(pluginId, correlationId, isStarted);
            mDependentPlugStateMap.put(pluginId, dep);
        }
    }

    @Override
    public void onPluginStared(String pluginId, String correlationId) {
        Log.d(TAG, "onPluginStared pluginId:" + pluginId + " correlationId:" + correlationId);
        updatePluginState(pluginId, correlationId, true);
        executePendingMessage(PENDING_BY_START_PLUGIN);
    }

    @Override
    public void onPluginStopped(String pluginId, String correlationId) {
        Log.d(TAG, "onPluginStopped pluginId:" + pluginId + " correlationId:" + correlationId);

        synchronized (mDependentPlugStateMap) {
            mDependentPlugStateMap.remove(pluginId);
        }
    }

    // 没有PanelWindowService监听时需要拉起panel服务
    private Boolean checkIfNeedPullUpPanelService() {
        boolean hasPanel = false;
        for (IAppSDKEventListener eventListener : mEventListeners) {
            if (eventListener instanceof PanelWindowService) {
                hasPanel = true;
            }
        }
        return !hasPanel;
    }

    /**
     * Stores the request before starting the panel service in the foreground. The service is
     * expected to send TYPE_COMMAND_CALL_UP_APP_STREAM_REQUEST, which makes callUpAppStreamRequest
     * deliver the stored request. A JSONException is rethrown unchecked.
     */
    private void pullUpPanelService(String devicesId, String pkg, int userId) {
        JSONObject pendingObject = new JSONObject();
        try {
            pendingObject.put("remoteDeviceId", devicesId);
            pendingObject.put("pkg", pkg);
            pendingObject.put("userId", userId);
            mPendingObject = pendingObject;
            mContext.startForegroundService(PanelWindowService.getPanelServiceIntent(mContext, true, "receiveRequestAppStream", false));
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Deprecated
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected ComponentName:$name");
            mServiceListener = (PanelWindowService.ServiceListener) service;
            mServiceListener.disconnectMqttView();
            mContext.unbindService(mServiceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected ComponentName:$name");
        }
    };

    /**
     * The deny response goes through publishMessage, so it faces the same app stream support check
     * and plugin-state caching as any other response.
     */
    private void sendRefuseToAppStreamRequest(String pkg, int userId) {
        JSONObject contextObject = new JSONObject();
        try {
            contextObject.put("pkg", pkg);
            contextObject.put("userId", userId);
            contextObject.put("action", RESPONSE_APP_STREAM_DENY);
            String json = BoardUtils.formatMessage(new String[]{"type", "command_type", "command_extra_value1"}, new Object[]{TYPE_COMMAND, TYPE_COMMAND_RESPONSE_APP_STREAM, contextObject.toString()});
            publishMessage(json);
        } catch (JSONException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Linear search of the UDC list by unique id. Returns null when the id is missing or the list
     * is empty, and LDPP devices are never matched.
     */
    protected FSDeviceInfo getToBeConnectFSDevice(String deviceId) {
        if (mUDCDeviceInfoList.size() < 1) {
            return null;
        }
        FSDeviceInfo device = null;
        for (FSDeviceInfo udcDevice : mUDCDeviceInfoList) {
            if (udcDevice.getUniqueId().equals(deviceId)) {
                device = udcDevice;
                break;
            }
        }

        return device;
    }

    /**
     * Every listener gets the stored device, package and user. The request is then cleared, so a
     * repeated call-up command does nothing.
     */
    private void callUpAppStreamRequest() {
        Log.d(TAG, "callUpAppStreamRequest...");
        if (mPendingObject != null) {
            try {
                String deviceId = mPendingObject.getString("remoteDeviceId");
                String pkg = mPendingObject.getString("pkg");
                int userId = mPendingObject.getInt("userId");
                for (IAppSDKEventListener eventListener : mEventListeners) {
                    eventListener.onReceiveRequestAppStream(mToBeConnectFSDInfo, pkg, userId);
                }

                mPendingObject = null;
            } catch (JSONException ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onPluginCommandResponse(String responseJson) {
        Gson gson = new Gson();

        JsonObject resultObject = gson.fromJson(responseJson, JsonObject.class);
        if (resultObject == null) {//校验插件返回的数据
            return;
        }
        if (resultObject.has(PLUGIN_EVENT_CONTEXT)) {
            // The outer context is a JSON string inside JSON; every double backslash is removed
            // before it is parsed. The inner context below has every single backslash removed.
            JsonObject contextObject = gson.fromJson(resultObject.get(PLUGIN_EVENT_CONTEXT).getAsString().replace("\\\\", ""), JsonObject.class);
            if (contextObject == null || !contextObject.has(PLUGIN_EVENT_VERB)) {
                return;
            }
            String context = contextObject.get(PLUGIN_EVENT_CONTEXT).getAsString().replace("\\", "");
            String verb = contextObject.get(PLUGIN_EVENT_VERB).getAsString();
            if (verb.equals("notifyAppStreamIncoming")) {
                JsonObject startAppActionContext = gson.fromJson(context, JsonObject.class);
                if (startAppActionContext == null) {
                    return;
                }
                String pkg = startAppActionContext.get(PLUGIN_CONTEXT_PKG).getAsString();
                int userId = startAppActionContext.get(PLUGIN_CONTEXT_USER_ID).getAsInt();
                String devicesId = contextObject.get(PLUGIN_EVENT_REMOTE_DEVICE_ID).getAsString();
                // A request from a device that is not in the current UDC list is denied, and the
                // device list is refreshed.
                mToBeConnectFSDInfo = getToBeConnectFSDevice(devicesId);
                if (mToBeConnectFSDInfo == null) {
                    Log.e(TAG, "mToBeConnectFSDInfo was null,send refuse to remote device");
                    sendRefuseToAppStreamRequest(pkg, userId);
                    doStatusDetectionProcess(TAG);
                    return;
                }
                // With no panel listener the panel service is started and the request waits in
                // mPendingObject; otherwise listeners get it at once.
                if (checkIfNeedPullUpPanelService()) {
                    pullUpPanelService(devicesId, pkg, userId);
                } else {
                    for (IAppSDKEventListener eventListener : mEventListeners) {
                        eventListener.onReceiveRequestAppStream(mToBeConnectFSDInfo, pkg, userId);
                    }
                }
            } else if (verb.equals("notifyAppStreamStartedList")) {//获取流应用列表
                List<AppStreamItem> list = new ArrayList<>();
                try {
                    // If parsing fails part-way, the items parsed before the failure are kept, and
                    // listeners still receive the list, which may be empty.
                    JSONArray streams = new JSONArray(context);//取值为json数组
                    for (int i = 0; i < streams.length(); i++) {
                        list.add(AppStreamItem.fromJSONObject((JSONObject) streams.get(i)));
                    }
                    Log.v(TAG, "notifyAppStreamStartedList====" + streams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (IAppSDKEventListener eventListener : mEventListeners) {
                    eventListener.onReceiveStartedAppStreamList(list);
                }
            } else if (verb.equals("notifyAppStreamStatus")) {//流应用状态更新
                JsonObject statusContext = gson.fromJson(context, JsonObject.class);
                if (statusContext == null) {
                    return;
                }
                String pkg = statusContext.get(PLUGIN_CONTEXT_PKG).getAsString();
                int status = statusContext.get(PLUGIN_CONTEXT_STATUS).getAsInt();
                int error = statusContext.get(PLUGIN_CONTEXT_ERROR).getAsInt();
                for (IAppSDKEventListener eventListener : mEventListeners) {
                    eventListener.onReceiveAppStreamStatus(pkg, status, error);
                }

            }
        } else if (resultObject.has(PLUGIN_EVENT_CODE)) {
            // Only ERROR responses are checked. Storage-full posts a user notification, and a
            // failed remote plugin start is forwarded to listeners; one response can do both.
            if (resultObject.get(PLUGIN_EVENT_CODE).getAsString().equalsIgnoreCase(PLUGIN_EVENT_CODE_ERROR)) {
                if (resultObject.get(PLUGIN_EVENT_REASON).getAsString().equalsIgnoreCase(STORAGE_INSUFFICIENT_TXT)) {
                    String storageInspufficientString = mContext.getString(R.string.freedrop_insufficient_storage);
                    NotificationHelper.getInstance(mContext).publishNotification(storageInspufficientString);
                }
                if (resultObject.get(PLUGIN_EVENT_RESPONSE).getAsString().equalsIgnoreCase(REMOTE_PLUGIN_START_FAILED_TXT)) {
                    for (IAppSDKEventListener eventListener : mEventListeners) {
                        eventListener.onReceiveRemotePluginStartedFailed();
                    }
                }
            }
        } else if (resultObject.has("command") && "startScanDevice".equals(resultObject.get("command").getAsString()) && resultObject.has("message")) {
            // The message field holds the LDPP result JSON, which is passed on as a string.
            onReceiveLDPPDevicesInternal(resultObject.get("message").getAsString());
        }
    }

    @Override
    public void startPluginCallBack(String pluginId, String correlationId) {
        // This correlation id marks a failed start, and nothing is recorded for it.
        if ("invalid_correlation_id".equals(correlationId)) {
            Log.e(TAG, "startPluginCallBack: startPlugin failed! pluginId:" + pluginId);
            return;
        }

        Log.d(TAG, "startPluginCallBack pluginId:" + pluginId + " correlationId:" + correlationId);
        // Only the app streaming plugin gets an entry here. It starts with isStarted false and
        // flips to true in onPluginStared.
        if ("939ab148-db50-998a-7984-53a6f54dfb32".equals(pluginId)) {
            synchronized (mDependentPlugStateMap) {
                DependentPlugin dep = new DependentPlugin(pluginId, correlationId);
                mDependentPlugStateMap.put(pluginId, dep);
            }
        }
    }

    @Override
    public void stopPluginCallBack(String pluginId, String correlationId) {
        Log.d(TAG, "stopPluginCallBack pluginId:" + pluginId + " correlationId:" + correlationId);
        // Removing the entry makes checkPluginState return false for this plugin from now on.
        synchronized (mDependentPlugStateMap) {
            mDependentPlugStateMap.remove(pluginId);
        }
    }

    /**
     * AppSDK系统回调，返回终端信息
     * @param deviceDiscoveryResultV2s 拓扑图中全部设备，包含本机终端
     */
    @Override
    public void onReceiveHomeGraphDevices(Boolean isOnline, Boolean updated, List<DeviceDiscoveryResultV2> deviceDiscoveryResultV2s) {
        // The listeners are notified first; the subclass hook runs after them with the same list.
        onReceiveHomeGraphDevicesInternal(deviceDiscoveryResultV2s);
        updateCurrentDevice(deviceDiscoveryResultV2s);
    }

    /**
     * Empty hook; subclasses can read the current device from the full home graph list here.
     */
    protected void updateCurrentDevice(List<DeviceDiscoveryResultV2> deviceDiscoveryResultV2s) {
    }

    /**
     * 获得登陆URL后拉起登陆界面
     */
    @Override
    public void getLoginUrlCallBack(String loginUrl, String loginHost) {
        // The free-drop login host goes to the permission screen, carrying the URL, only while
        // some permission is still not granted. Every other case opens the browser or the WebView,
        // chosen by BoardUtils.isRowProduct.
        this.loginHost = loginHost;
        if (loginHost.equals("free_drop_fs_login") && FreeDropPermissionUtils.getInstance(mContext).getNotGrantedPermission().size() > 0) {
            launchFreeDropPermissionActivity(loginUrl);
            return;
        }
        if (BoardUtils.isRowProduct) {
            launchLoginActivity(loginUrl);  //使用浏览器登陆
        } else {
            launchLoginActivityViaWebView(loginUrl); //使用内置webview登陆
        }
    }

    private void launchFreeDropPermissionActivity(String loginUrl) {
        // Targets an explicit component class in another package, so the login URL travels as an
        // extra.
        Intent permissionIntent = new Intent("zui.intent.action.FREE_DROP_PERMISSION");
        permissionIntent.setClassName("com.lenovo.hec.lenovoextend", "com.syteza.freedrop.FreeDropPermissionActivity");
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.putExtra("login_url", loginUrl);
        mContext.startActivity(permissionIntent);
    }

    /**
     * 拉起webview登陆
     * @param url 登陆地址
     */
    public void launchLoginActivityViaWebView(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(mContext, LoginAndLogoutHelperActivity.class);
            intent.putExtra("login_event", "login");
            intent.putExtra("hec_login_url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            Log.e(TAG, "launchLoginActivityViaWebView: ### sdk not init...");
        }
    }

    /**
     * 拉起浏览器登陆
     * @param url 登陆地址
     */
    public void launchLoginActivity(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(mContext, LoginAndLogoutHelperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("hec_login_url", url);
            intent.putExtra("login_event", "open_browser_login");
            mContext.startActivity(intent);
        } else {
            Log.e(TAG, "launchLoginActivity: ### sdk not init...");
        }
    }

    @Override
    public void startUserSessionCallBack(String redirectResponse) {
        Log.d(TAG, "startUserSessionCallBack ###");

        // A one-shot 200 ms delay. The cancel in finally ends the Timer thread after the single
        // run. Logins from the free-drop host skip the forward activity. Listeners are notified
        // right away, before the delayed activity starts.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!"free_drop_fs_login".equals(loginHost)) {
                        Intent i = new Intent(mContext, FSPanelForwardActivity.class);
                        i.putExtra("fs_do_login", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                } finally {
                    timer.cancel();
                }
            }
        };

        timer.schedule(task, 200);

        for (IAppSDKEventListener eventListener : mEventListeners) {
            if (eventListener instanceof IAppSDKEventListenerEx) {
                ((IAppSDKEventListenerEx) eventListener).onUserSessionStarted();
            }
        }
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
        Log.d("LogConnect", "AppSDKHelper 6. onXXXInfo:" + userInfo);

        // A null userInfo reaches every listener as null instead of being skipped.
        for (IAppSDKEventListener eventListener : mEventListeners) {
            if (userInfo != null) {
                eventListener.onUserInfo(new FSUserInfo(userInfo.getPhoneNumber(), userInfo.getUserEmail(), userInfo.getUserName(), userInfo.getUserUUID()));
            } else {
                eventListener.onUserInfo(null);
            }
        }
    }

    @Override
    public void stopUserSessionCallBack(String logoutUrl) {
        Log.d(TAG, "stopUserSessionCallBack ###");
        // The logout URL is passed on, and the mode is browser or WebView depending on
        // BoardUtils.isRowProduct, like the login path.
        Intent intent = new Intent(mContext, LoginAndLogoutHelperActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (BoardUtils.isRowProduct) {
            intent.putExtra("login_event", "open_browser_logout"); //跳出浏览器登出
        } else {
            intent.putExtra("login_event", "open_webview_logout"); //拉起webview并传入登出Url
        }
        intent.putExtra("logout_url", logoutUrl);
        mContext.startActivity(intent);
    }

    @Override
    public void stopUserSessionAndResetCallBack() {
        Log.d(TAG, "stopUserSessionAndResetCallBack");
        // This callback is reported to listeners as onLogoutAndResetFailed.
        for (IAppSDKEventListener eventListener : mEventListeners) {
            eventListener.onLogoutAndResetFailed();
        }
    }

    @Override
    public void updatePluginHealthy(boolean isHealthy) {
        Log.d(TAG, "updatePluginHealthy , isHealthy : " + isHealthy);
        // Forwards the health result requested by TYPE_COMMAND_CHECK_APP_STREAM_HEALTHY.
        for (IAppSDKEventListener eventListener : mEventListeners) {
            eventListener.onAppStreamPluginHealthy(isHealthy);
        }
    }

    @Override
    public void onExecutePluginCommandException(String verb, AppSDKException ex) {
        // Only the exception message is forwarded, together with the verb that failed.
        Log.e(TAG, "onExecutePluginCommandException verb : " + verb + ", ex:" + ex.getMessage());
        for (IAppSDKEventListener eventListener : mEventListeners) {
            eventListener.onPluginCommandException(verb, ex.getMessage());
        }
    }

    /**
     * 返回登陆状态
     */
    @Override
    public void updateUserLoggedInState(boolean userLoggedInState) {
        Log.d("LogConnect", "AppSDKHelper 3. updateUserLoggedInState:" + userLoggedInState);
        for (IAppSDKEventListener eventListener : mEventListeners) {
            eventListener.onReceiveUserLoggedInState(userLoggedInState);
        }
    }

    @Override
    public void getAvailablePluginCallBack(List<PluginListEntry> pluginEntries) {
        List<com.syteza.continuity.board.PluginListEntry> list = new ArrayList<>();
        com.syteza.continuity.board.PluginListEntry entry;
        for (PluginListEntry sdkEntry : pluginEntries) {
            Log.i(TAG, "getAvailablePluginCallBack Plugin:" + sdkEntry);
            entry = new com.syteza.continuity.board.PluginListEntry(sdkEntry.getPluginId(), sdkEntry.getPluginName(), sdkEntry.getPluginVersion(), sdkEntry.getInstalled());
            list.add(entry);
            if ("519a7764-f075-4b66-b812-d09fadad48ea".equals(entry.getPluginId()) && entry.isInstalled()) {
                isSupportLDPP = false;
                isSupportLDPP = isSupportLDPP && !BoardUtils.isLiteVersion();
            } else if ("939ab148-db50-998a-7984-53a6f54dfb32".equals(entry.getPluginId()) && entry.isInstalled()) {
                isSupportAppStreaming = true;
                isSupportAppStreaming = isSupportAppStreaming && !BoardUtils.isLiteVersion();
            }
        }

        Log.i(TAG, "getAvailablePluginCallBack isSupportLDPP:" + isSupportLDPP + " isSupportAppStreaming:" + isSupportAppStreaming);
        for (IAppSDKEventListener eventListener : mEventListeners) {
            eventListener.onReceiveAvailablePluginList(list);
        }
    }

    /**
     * For every click on a file transfer notification it builds the acknowledgement JSON with
     * notify. Receive and decline re-broadcast the event, the acknowledgement JSON and a
     * dismiss-dialog broadcast. Cancel sends cancelFileTransfer with the correlation id, and view
     * opens the Download folder picker. Every case ends by cancelling the notification.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "Intent is null! return.");
                return;
            }

            NotifyEvent notifyEvent = intent.getParcelableExtra("notifyEvent");
            String correlationId = intent.getStringExtra("correlationId");
            // Built for every action, though only receive and decline use it; a missing or
            // unparsable event gives an empty string.
            String notificationContext = AppSDKHelper.this.notify(notifyEvent);
            switch (intent.getAction()) {
                case "notification_receive":
                    Intent accept = new Intent("com.lenovo.hec.companionapp.acceptFile");
                    accept.putExtra("notifyEvent", notifyEvent);
                    accept.putExtra("notifyContext", notificationContext);
                    context.sendBroadcast(accept);
                    Log.e("TAG", "accept");
                    context.sendBroadcast(new Intent("com.lenovo.hec.companionapp.dismissDialogAction"));

                    break;
                case "notification_decline":
                    Intent refuse = new Intent("com.lenovo.hec.companionapp.refuseFile");
                    refuse.putExtra("notifyEvent", notifyEvent);
                    refuse.putExtra("notifyContext", notificationContext);
                    context.sendBroadcast(refuse);
                    Log.e("TAG", "refuse");
                    context.sendBroadcast(new Intent("com.lenovo.hec.companionapp.dismissDialogAction"));

                    break;

                case "notification_cancel":
                    FileTransferUserCancelRequest cancel = new FileTransferUserCancelRequest(correlationId);
                    String json = new Gson().toJson(cancel);
                    mAppSDKAPI.executeLocalPluginCommand("db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22", "cancelFileTransfer", json);
                    break;

                case "notification_view":
                    openDownloadPath(context);
                    break;

                default:
                    break;
            }

            NotificationHelper.getInstance(context).cancelNotification();
        }
    }

    @Override
    public void notification(int finishedFileNum, NotifyEvent event, Context context, String deviceName, int totalFileNum, String correlationId, boolean isTransferring) {
        if (notificationModel == null) {
            notificationModel = new NotificationModel(event, totalFileNum, 100, finishedFileNum, deviceName);
        }
        notificationModel.setDeviceName(deviceName);
        notificationModel.setFileNum(totalFileNum);
        notificationModel.setNotifyEvent(event);
        notificationModel.setTotalLen(100);
        notificationModel.setCurrentProgress(finishedFileNum);
        notificationModel.setCorrelationId(correlationId);
        NotificationHelper.getInstance(context).publishNotification(notificationModel, isTransferring);
    }

    @Override
    public String notify(NotifyEvent notifyEvent) {
        try {
            String serializedPluginEvent = notifyEvent.getSerializedPluginEvent();
            JSONObject json = new JSONObject(serializedPluginEvent);
            Log.e(TAG, "onPluginEventNotify: " + json.optString("remoteDeviceId"));
            String correlationId = json.optString("correlationId");
            String remoteDeviceId = json.optString("remoteDeviceId");
            FileTransferUserAckResponse response = new FileTransferUserAckResponse(correlationId, remoteDeviceId, FreeDropConstants.FILE_DOWNLOAD_PATH);
            return new Gson().toJson(response);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onPluginEventNotify(NotifyEvent notifyEvent) {
        if (mEventListeners.size() == 0) return;

        // A plain substring check on the raw serialized event. It collapses the panel first, and
        // the event is then still forwarded to extended listeners.
        if (notifyEvent.getSerializedPluginEvent() != null && notifyEvent.getSerializedPluginEvent().contains("screenShareStarted")) {
            Log.d(TAG, "screenShareStarted plugin event notify, need to collapse panel");
            for (IAppSDKEventListener eventListener : mEventListeners) {
                eventListener.onCollapsePanelView();
            }
        }
        for (IAppSDKEventListener eventListener : mEventListeners) {
            if (eventListener instanceof IAppSDKEventListenerEx) {
                ((IAppSDKEventListenerEx) eventListener).onPluginEventNotify(notifyEvent);
            }
        }
    }

    @Deprecated
    private List<DeviceListItem> swapDeviceDiscoveryResult(@Nullable List<DeviceDiscoveryResultV2> deviceDiscoveryResultV2s) {
        List<DeviceListItem> deviceListItemList = new ArrayList<>();
        if (deviceDiscoveryResultV2s == null || deviceDiscoveryResultV2s.size() == 0) {
            return deviceListItemList;
        }
        for (DeviceDiscoveryResultV2 d : deviceDiscoveryResultV2s) {
            DeviceListItem.DeviceType deviceType = getDeviceType(d);
            boolean isChecked = getAudioAvailability(d.getDeviceId());
            DeviceListItem.ItemType itemType = d.getCurrentDevice() ? DeviceListItem.ItemType.DATA_CURRENT : DeviceListItem.ItemType.DATA_OTHER;
            DeviceListItem item = new DeviceListItem(d.getDeviceId(), itemType, d, deviceType, isChecked, false);
            deviceListItemList.add(item);
        }
        return deviceListItemList;
    }

    private DeviceListItem.DeviceType getDeviceType(DeviceDiscoveryResultV2 d) {
        boolean isCurrentDevice = d.getCurrentDevice();
        Platform platform = d.getPlatform();
        // The current device always maps to ANDROID, whatever its platform. Laptop and Notebook
        // map to PC_LAPTOP, and every other platform maps to PC_DESKTOP.
        if (isCurrentDevice || platform == Platform.Tablet || platform == Platform.Mobile) {
            return DeviceListItem.DeviceType.ANDROID;
        } else if (platform == Platform.Laptop || platform == Platform.Notebook) {
            return DeviceListItem.DeviceType.PC_LAPTOP;
        } else {
            return DeviceListItem.DeviceType.PC_DESKTOP;
        }
    }

    private void openDownloadPath(Context context) {
        // Opens the system folder picker at the Download folder. NEW_TASK is required because the
        // receiver's context is not an activity.
        Uri downloadPath = Uri.parse("content://com.android.externalstorage.documents/document/primary:Download");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, downloadPath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean getAudioAvailability(String deviceId) {
        return true;
    }

    /**
     * 2 maps to DEVICE_TYPE_WINDOWS, 102 maps to DEVICE_TYPE_ANDROID_TABLET, and every other value
     * maps to DEVICE_TYPE_ANDROID_PHONE.
     */
    private static int switchLDPPDeviceType(int lowdPowerDevicesType) {
        switch (lowdPowerDevicesType) {
            case 2:
                return FSDeviceInfo.DEVICE_TYPE_WINDOWS;
            case 102:
                return FSDeviceInfo.DEVICE_TYPE_ANDROID_TABLET;
            default:
                return FSDeviceInfo.DEVICE_TYPE_ANDROID_PHONE;
        }
    }

    /**
     * A queued command: the key that decides when it is flushed, its command type for duplicate
     * checks, and the raw JSON that is republished unchanged.
     */
    class PendingMessage {
        String key;
        int command;
        String message;

        PendingMessage(String key, int command, String message) {
            this.key = key;
            this.command = command;
            this.message = message;
        }

        @Override
        public String toString() {
            return "PendingMessage{" +
                    "key='" + key + '\'' +
                    ", command='" + command + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * State of one plugin that commands depend on. isStarted is false for entries created by
     * startPluginCallBack and true only after onPluginStared.
     */
    class DependentPlugin {
        String pluginId;
        String correlationId;
        boolean isStarted;

        DependentPlugin(String pluginId, String correlationId) {
            this(pluginId, correlationId, false);
        }

        DependentPlugin(String pluginId, String correlationId, boolean isStarted) {
            this.pluginId = pluginId;
            this.correlationId = correlationId;
            this.isStarted = isStarted;
        }
    }
}
