/*
 * Gives a host a single entry point for app streaming. startR4 loads device lists and binds the
 * core service. Only a connected report from that binding leads to handleInitSuccess, which
 * registers this object with MqttChannel, touches each service helper and calls onStarted. A
 * disconnect or a dead binding runs unInit and reports onFailure(0). App-stream calls parse the
 * host's JSON with Gson and pass it to AppStreamHelper, and the StartCallback saved by
 * startAppStream gets handshake messages through sendMessage until stopAppStream or unInit clears
 * it.
 */
package com.motorola.mobiledesktop.apis;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import api.Api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.apis.cb.AppStreamCallback;
import com.motorola.mobiledesktop.apis.cb.R4Callback;
import com.motorola.mobiledesktop.apis.cb.StartCallback;
import com.motorola.mobiledesktop.apis.data.AppStreamApp;
import com.motorola.mobiledesktop.apis.data.AppStreamIncomingResponse;
import com.motorola.mobiledesktop.apis.data.AppStreamStartData;
import com.motorola.mobiledesktop.apis.intf.IAppStreamApis;
import com.motorola.mobiledesktop.apis.intf.IMqttApis;
import com.motorola.mobiledesktop.audio.RFAudioHelper;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.channel.MqttChannel;
import com.motorola.mobiledesktop.desktop.pc.AppStreamOpenedBean;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.AppStreamListServiceHelper;
import com.motorola.mobiledesktop.service.FileExServiceHelper;
import com.motorola.mobiledesktop.service.R4Clipboard;
import com.motorola.mobiledesktop.service.R4InputServiceHelper;

import app.remote.RemoteClientRepository;

import app.util.AppLog;
import app.util.DeviceHelper;

import resolution.SupportedResolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class R4Apis implements IAppStreamApis, IMqttApis {
    public static final String TAG = "R4Apis";

    /**
     * Created lazily by getInstance with double-checked locking; volatile lets other threads see
     * the fully built object once they skip the lock.
     */
    private static volatile R4Apis sSingleton;

    private Context mContext;
    /**
     * Set by startR4 and cleared by unInit; handleInitSuccess and handleInitFailed report through
     * it.
     */
    private R4Callback mR4Callback;
    /**
     * Holds the caller of the latest startAppStream so sendMessage can forward handshakes; each
     * new start replaces it.
     */
    private StartCallback mStartCallback;
    /**
     * Assigned only in init, so it stays null until startR4 runs; unInit checks it for that
     * reason.
     */
    private MotoDesktopCoreManager mMotoDesktopCoreManage;

    /**
     * Only the first caller's context is kept, and later getInstance calls ignore their argument.
     */
    private R4Apis(Context context) {
        mContext = context;
        MobileDesktopApplication.initContext(context.getApplicationContext());
    }

    public static R4Apis getInstance(Context context) {
        if (sSingleton == null) {
            synchronized (R4Apis.class) {
                if (sSingleton == null) {
                    sSingleton = new R4Apis(context);
                }
            }
        }
        return sSingleton;
    }

    @Override
    public void startR4(R4Callback cb) {
        // init registers the listener that reports through mR4Callback, so the callback is stored
        // first.
        mR4Callback = cb;
        init();
    }

    @Override
    public void stopR4() {
        unInit();
    }

    @Override
    public void addAppStreamCallback(AppStreamCallback cb) {
        AppStreamHelper.getInstance(mContext).setCallback(cb);
    }

    @Override
    public void removeAppStreamCallback() {
        AppStreamHelper.getInstance(mContext).clearCallback();
    }

    @Override
    public void startAppStream(String fsDeviceId, String appData, StartCallback cb) {
        AppLog.debug(TAG, "startAppStream fsDeviceId:" + fsDeviceId + ", appData:" + appData);
        mStartCallback = cb;
        Gson gson = new Gson();
        AppStreamStartData startData = gson.fromJson(appData, AppStreamStartData.class);
        AppStreamHelper helper = AppStreamHelper.getInstance(mContext);
        // Service id 15 here is the same id that responseAppStreamIncoming looks up in
        // RemoteClientRepository.
        RemoteClient rc = new RemoteClient();
        rc.setVer(1);
        rc.setFsDeviceId(fsDeviceId);
        rc.setSource(String.valueOf(6));
        rc.setServiceId(15);
        List<Map<String, List<String>>> policies = new ArrayList<>();
        Map<String, List<String>> ipMap = new HashMap<>();
        ipMap.put("wifi", new ArrayList<>());
        for (AppStreamStartData.IpPolicy ip : startData.ippolicy) {
            if (ip.pref == 1) {
                ipMap.get("wifi").add(ip.remoteIP);
            }
        }
        policies.add(ipMap);
        AppLog.debug(TAG, "policies:" + policies);
        rc.setPolicies(policies);
        // Package and user come from the parsed JSON; fsDeviceId is used only to name the remote
        // client.
        helper.inviteConnect(rc, startData.pkg, startData.userId);
    }

    @Override
    public void responseAppStreamIncoming(String fsDeviceId, String appData) {
        AppLog.debug(TAG, "responseAppStreamIncoming fsDeviceId:" + fsDeviceId + ", appData:" + appData);
        Gson gson = new Gson();
        AppStreamIncomingResponse response = gson.fromJson(appData, AppStreamIncomingResponse.class);
        // The client comes from the repository's entry for service 15, not from fsDeviceId, so the
        // reply goes to whichever client is stored there.
        LiveData<RemoteClient> remote = RemoteClientRepository.getInstance().observeClient(15);
        AppStreamHelper helper = AppStreamHelper.getInstance(mContext);
        // Action 0 with a stored client for service 15 goes through denyConnect. Every other case
        // goes to connectDirectly.
        if (remote != null && remote.getValue() != null
                && response.action == 0) {
            helper.denyConnect(remote.getValue(), true);
        } else {
            helper.connectDirectly(remote.getValue());
        }
    }

    @Override
    public void stopAppStream(String fsDeviceId, String appListJson) {
        AppLog.debug(TAG, "stopAppStream fsDeviceId:" + fsDeviceId + ", appListJson:" + appListJson);
        // Clearing the StartCallback first stops sendMessage from forwarding any more handshakes.
        mStartCallback = null;
        AppStreamHelper helper = AppStreamHelper.getInstance(mContext);
        // A null or empty list ends every session. Otherwise each listed app's display is released
        // by package, user and task id, and taskId stays -1 when the JSON leaves it out.
        if (TextUtils.isEmpty(appListJson)) {
            helper.clearSessions();
        } else {
            Gson gson = new Gson();
            TypeToken<List<AppStreamApp>> typeToken = new TypeToken<List<AppStreamApp>>() { };
            List<AppStreamApp> appList = gson.fromJson(appListJson, typeToken.getType());
            for (AppStreamApp item: appList) {
                helper.releaseDisplay(item.pkg, item.userId, item.taskId);
            }
        }
    }

    @Override
    public String getAppStreamStartedList(String fsDeviceId) {
        // Returns the same JSON shape that stopAppStream accepts, e.g.
        // [{"pkg":"a","userId":0,"taskId":5}], or [] when nothing is open. fsDeviceId is only
        // logged.
        List<AppStreamApp> appList = new ArrayList<>();
        ArrayList<AppStreamOpenedBean> appStreamInfos = AppStreamHelper.getInstance(mContext).getStreamInfos();
        for (AppStreamOpenedBean item :appStreamInfos) {
            AppStreamApp app = new AppStreamApp();
            app.pkg = item.getPackageName();
            app.userId = item.getUserId();
            app.taskId = item.getTaskId();
            appList.add(app);
        }
        Gson gson = new Gson();
        String json = gson.toJson(appList);
        AppLog.debug(TAG, "getAppStreamStartedList fsDeviceId:" + fsDeviceId + ", return json:" + json);
        return json;
    }

    @Override
    public void sendMessage(String fsDeviceId, String msg) {
        AppLog.debug(TAG, "sendMessage fsDeviceId:" + fsDeviceId + ", msg:" + msg + ", mStartCallback:" + mStartCallback);
        // Without an active startAppStream the message is dropped.
        if (mStartCallback != null) {
            mStartCallback.onHandShake(fsDeviceId, msg);
        }
    }

    @Override
    public void handleReadyForMessage(String remoteDeviceId, String remoteIp, String data) {
        AppLog.debug(TAG, "handleReadyForMessage remoteDeviceId:" + remoteDeviceId
                + ", remoteIp:" + remoteIp + ", data:" + data);
        // Forwarded whether or not startR4 has finished.
        MqttChannel.getInstance(mContext).receiveMqttData(remoteDeviceId, remoteIp, data);
    }

    private void init() {
        Api.fileTransfer_OpenLog(0);
        // Remote and paired device lists are loaded before the core service is bound.
        DeviceHelper.getInstance().loadRemoteDevices(mContext);
        DeviceHelper.getInstance().loadPairedDevices(mContext);
        mMotoDesktopCoreManage = MotoDesktopCoreManager.getInstance(mContext);
        mMotoDesktopCoreManage.addOnCoreServiceConnectionListener(mOnCoreServiceConnectionListener);
        // The outcome arrives through mOnCoreServiceConnectionListener, which calls
        // handleInitSuccess or handleInitFailed.
        mMotoDesktopCoreManage.bindCoreService();
    }

    private void unInit() {
        // Ends sessions, drops both callbacks and the MQTT link, then unbinds. Before any startR4
        // the core manager is null, so only the first steps run.
        AppStreamHelper.getInstance(mContext).clearSessions();
        mR4Callback = null;
        mStartCallback = null;
        MqttChannel.getInstance(mContext).setMqttApi(null);
        if (mMotoDesktopCoreManage != null) {
            mMotoDesktopCoreManage.unbindCoreService();
            mMotoDesktopCoreManage.removeOnCoreServiceConnectionListener(mOnCoreServiceConnectionListener);
        }
    }

    /**
     * A disconnect and a dead binding both count as failure. Since unInit then removes this
     * listener and unbinds, the host must call startR4 again to reconnect.
     */
    private MotoDesktopCoreManager.OnCoreServiceConnectionListener mOnCoreServiceConnectionListener =
            new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
        @Override
        public void onCoreServiceConnected() {
            AppLog.debug(TAG, "onCoreServiceConnected");
            handleInitSuccess();
        }
        @Override
        public void onCoreServiceDisconnected() {
            AppLog.debug(TAG, "onCoreServiceDisconnected");
            handleInitFailed();
        }

        @Override
        public void onCoreBindingDied() {
            AppLog.debug(TAG, "onCoreBindingDied");
            handleInitFailed();
        }
    };

    private void handleInitSuccess() {
        // unInit sets this link back to null.
        MqttChannel.getInstance(mContext).setMqttApi(this);
        SupportedResolution.init(mContext);
        // Each result is thrown away, so these calls matter only for what getInstance does on
        // first use, before onStarted is sent.
        AppStreamHelper.getInstance(mContext);
        AppStreamListServiceHelper.getInstance(mContext);
        R4InputServiceHelper.getInstance(mContext);
        R4Clipboard.getInstance(mContext);
        RFAudioHelper.getInstance(mContext);
        FileExServiceHelper.getInstance(mContext);
        if (mR4Callback != null) {
            mR4Callback.onStarted();
        }
    }

    private void handleInitFailed() {
        // unInit() clears the callback, so keep it for the failure report
        R4Callback callback = mR4Callback;
        unInit();
        if (callback != null) {
            callback.onFailure(0);
        }
    }
}
