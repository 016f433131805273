/*
 * Runs the host end of a webcam session for one remote client. Remote JSON commands come in
 * through handleMessage, are parsed with Gson into IpCameraData, and become calls and queued
 * messages on the inner WebcamStateMachine, which starts, pauses, resumes and stops WebcamManager.
 * WebcamManager reports back through mCallbackListener, whose messages move the machine from
 * connecting to active and out again. A session opens in one of two ways: inviteConnect sets
 * connectStatus to 1 and sends a handshake, or a remote trigger (cmd 0) sets connectStatus to 2
 * and waits for a start command carrying the port. The client, port, heartbeat timer and status
 * flags are shared fields, and resetState clears them when the machine re-enters IdleState.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.service.beans.IpCameraData;
import com.motorola.mobiledesktop.webcam.WebcamManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import rdp.audio.CodecCapabilityManager;
import app.rdp.MultiUserManager;
import app.util.AppLog;
import app.util.CustomToast;
import app.util.DeviceHelper;
import app.util.NetState;
import app.util.SettingsUtils;
import app.util.StateMachine;

import java.lang.reflect.Type;
import java.util.Base64;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host side of the webcam service: handles the remote client's camera commands
 * and drives the webcam session through a state machine.
 */
public class WebcamServiceHelper extends BaseServiceHelper {
    private static final String TAG = "WebcamServiceHelper";
    /**
     * Client of the current session. Null means no session, and most handlers return early on
     * null. Only resetState sets it back to null.
     */
    private RemoteClient mRemoteClient;
    /**
     * Maps a device id to the status derived from the machine state. getStatusMap refills it on
     * each call and clears it whenever no client is set.
     */
    private ConcurrentHashMap<String, Integer> mStatusMap = new ConcurrentHashMap<>();
    /**
     * Heartbeat timer parts. initHeartBeat creates the handler and runnable and
     * releaseHeartBeatTask drops them. mHeartBeatRunning records that a timeout was posted, and
     * mHeartBeatEnabled that heartbeats are in use.
     */
    private Handler mHeartBeatHandler = null;
    private Runnable mHeartBeatRunnable = null;
    private boolean mHeartBeatRunning = false;
    private boolean mHeartBeatEnabled = false;
    private final WebcamManager mWebcamManager;
    private static WebcamServiceHelper sInstance;
    /**
     * When false, notifyClientDisconnected does not send the stop command (cmd 2). The stop and
     * error handlers clear it, and resetState sets it back to true.
     */
    private boolean mNeedNotifyClient = true;
    /**
     * Port taken from the remote start, resume or handshake-reply commands and passed to
     * WebcamManager.startHostService.
     */
    private int mPort = 0;
    /**
     * isReply value of the last trigger that had data. It is -1 when that trigger had no isReply
     * key.
     */
    private int mReplyType = -1;
    /**
     * Lets connectDirectly send the handshake only once per accepted remote trigger. A new
     * accepted trigger and resetState clear it.
     */
    private boolean mHasHandShake = false;
    private WebcamStateMachine mStateMachine;
    /**
     * Receives WebcamManager results. Both methods act only while a client is set, and they feed
     * events into the state machine instead of changing fields directly.
     */
    private final WebcamManager.CallbackListener mCallbackListener =
        new WebcamManager.CallbackListener() {
            @Override
            public void onError(int errorType, String reason) {
                AppLog.debug(TAG, "onError, errorType:" + errorType + " ,reason: " + reason
                        + " ,mRemoteClient:" + (mRemoteClient != null));
                if (mRemoteClient == null) {
                    return;
                }
                // Any reported error ends the session. exceptionDisconnect notifies the client and
                // stops WebcamManager at once, then queues the message that sends the machine to
                // IdleState.
                mStateMachine.exceptionDisconnect();
            }

            @Override
            public void onMessage(int messageType, int port, String deviceId,
                                  String syncCameraStatus) {
                AppLog.debug(TAG,
                        "onMessage message:" + WebcamManager.messageNames[messageType] + ", port:"
                                + port + ", syncCameraStatus:" + syncCameraStatus);
                if (mRemoteClient == null) {
                    AppLog.debug(TAG,"onMessage - mRemoteClient is null, offState");
                    return;
                }
                // This test runs before messageType is looked at. A status string containing both
                // "code" and "65535", such as {"code":1,"cmd":65535}, is handled as an error
                // report whatever its type.
                if (syncCameraStatus.contains("code") && syncCameraStatus.contains("65535")) {
                    AppLog.debug(TAG, "received error msg from UVC,would end connecting: " + syncCameraStatus);
                    handleCommandFromWebcamApp(syncCameraStatus);
                } else if (messageType == 2) {
                    String deviceIpBase64 = encodeBase64(deviceId);
                    String IP = mRemoteClient.getRdpWebSocket().getPhoneIpList().get(0);
                    IpCameraData ipCameraData =
                            new IpCameraData<IpCameraData.StartData>("1", 1,
                                    new IpCameraData.StartData("srtp://", IP, port, 0,
                                            0, 0, deviceIpBase64));
                    connectivityManager.sendData(mRemoteClient, ipCameraData);
                    mStateMachine.connected();
                    AppLog.debug(TAG, "notify client to decode");
                } else if (messageType == 6) {
                    mStateMachine.sendSyncStatus(syncCameraStatus);
                } else if (messageType == 5) {
                    if (mStateMachine.getCurrentState() == mStateMachine.mActiveState) {
                        mStateMachine.exceptionDisconnect();
                    } else {
                        mStateMachine.disconnected();
                    }
                }
            }
        };

    /**
     * Service id 3 goes to the base class, and the same id is checked on clients and messages
     * below. The state machine is built and started here, so it exists before any command arrives.
     */
    private WebcamServiceHelper(Context context) {
        super(context, 3);
        mWebcamManager = WebcamManager.getInstance(context);
        mStateMachine = new WebcamStateMachine();
    }

    /**
     * Builds a main-looper handler and a runnable that tears the session down when it fires, if a
     * client is still set. startHeartBeat posts the runnable 30 seconds ahead, and each heartbeat
     * command reposts it.
     */
    private void initHeartBeat() {
        mHeartBeatHandler = new Handler(Looper.getMainLooper());
        mHeartBeatRunnable = new Runnable() {
            @Override
            public void run() {
                AppLog.debug(TAG,
                        "heart beat timeout , mConnectStatus: " + connectStatusNames[connectStatus]);
                if (mRemoteClient != null) {
                    mStateMachine.exceptionDisconnect();
                }
            }
        };
    }

    /**
     * Tells the remote side the session ended by sending cmd 2. It sends nothing when
     * mNeedNotifyClient was cleared by a remote stop or error.
     */
    private void notifyClientDisconnected() {
        AppLog.debug(TAG, "notifyClientDisconnected ,isNeedNotifyClient: " + mNeedNotifyClient);
        if (mRemoteClient != null) {
            RemoteClient client = mRemoteClient.clone();
            client.getSendingQueue().clear();
            if (mNeedNotifyClient) {
                IpCameraData ipCameraData = new IpCameraData<>("1", 2);
                connectivityManager.sendData(mRemoteClient, ipCameraData);
            }
        }
    }

    /**
     * Accepts only service 3 clients. It records the client and queues MSG_START, which
     * StartingState and ResumingState use to start WebcamManager with mPort, so mPort must be set
     * before this call.
     */
    @Override
    public synchronized void startHostService(RemoteClient client) {
        AppLog.debug(TAG, "startHostService client:" + client + " ,port: " + mPort);
        if (client.getServiceId() != 3) {
            return;
        }
        mRemoteClient = client;
        mStateMachine.startHost();
    }

    /**
     * Sends the handshake (cmd 0). Its fourth value is 0 when connectStatus is 1 and 1 otherwise,
     * and its fifth value is 1 when isUvcSupport is false. Example: from inviteConnect
     * connectStatus is 1, so the value is 0 and a 30-second heartbeat timeout starts. From
     * connectDirectly after a remote trigger connectStatus is 2, so the value is 1 and no timer
     * starts here.
     */
    public void sendHandShakeData(RemoteClient client) {
        AppLog.debug(TAG, "sendHandShakeData, connectStatus: " + connectStatusNames[connectStatus]);
        if (client.getServiceId() != 3) {
            return;
        }
        mRemoteClient = client;
        IpCameraData.HandShakeData data =
                new IpCameraData.HandShakeData(1, 1, 1,
                        (connectStatus == 1) ? 0 : 1,
                        !mWebcamManager.isUvcSupport ? 1 : 0);
        IpCameraData ipCameraData =
                new IpCameraData<IpCameraData.HandShakeData>("1", 0, data);
        connectivityManager.sendData(mRemoteClient, ipCameraData);
        if (connectStatus == 1) {
            mHeartBeatEnabled = true;
            initHeartBeat();
            startHeartBeat();
        }
    }

    /**
     * Sends cmd 14 only when getConnectStatus derives 2. That happens in ActiveState, PausedState,
     * StoppingState, ResumingState or DisconnectedState.
     */
    public void sendOpenCameraPreviewCmd() {
        AppLog.debug(TAG, "sendCmdRequestOpenCameraPreview");
        if (getConnectStatus() == 2) {
            IpCameraData ipCameraData =
                    new IpCameraData<>("1", 14);
            connectivityManager.sendData(mRemoteClient, ipCameraData);
        }
    }

    /**
     * Cancels the pending heartbeat timeout. mHeartBeatHandler must already exist.
     */
    private void removeHeartBeatCallbacks() {
        mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
    }

    /**
     * Ignores unpair events for any device other than the current client's. For that device it
     * tears the session down.
     */
    @Override
    public void handleUnPair(RemoteClient client) {
        if (client != null && mRemoteClient != null) {
            if (!DeviceHelper.getInstance()
                    .isSameDevice(appContext, mRemoteClient.getDeviceId(),
                            client.getDeviceId())) {
                return;
            }
            AppLog.debug(TAG, "onNotifyUnpair status:" + getStatusName());
            mStateMachine.exceptionDisconnect();
        }
    }

    /**
     * Runs its checks on a new thread in this order: owner account, no session in progress
     * (connectStatus 0), ensureNotPaired, then video codec capability. The first failing check
     * reports or cancels and returns.
     */
    @Override
    public void inviteConnect(RemoteClient client) {
        AppLog.debug(TAG, "inviteConnect status" + getStatusName() + ", client:" + client);
        new Thread(() -> {
            boolean isSystem = MultiUserManager.isInOwnerAccount(appContext);
            AppLog.info(TAG, "isInOwnerAccount:" + isSystem);
            if (!isSystem) {
                notifyFailure(client, 1073741824,
                        "Not support for multi user");
                return;
            } else if (connectStatus != 0) {
                notifyFailure(client, 268435456,
                        appContext.getString(R.string.pc_already_in_use));
                return;
            } else if (ensureNotPaired(client)) {
                AppLog.debug(TAG, "open camera");
                return;
            } else if (!CodecCapabilityManager.checkVideoCapability(0, 0, 1280, 720, 30)) {
                AppLog.warn(TAG, "phone trigger codec lack");
                cancelConnect(client.getDeviceId());
                DesktopUtils.showDialogActivity(String
                        .format(appContext.getResources().getString(R.string.ready_for_codec_lack),
                                appContext.getResources().getString(R.string.main_service_webcam)));
                return;
            }
            // connectStatus must be 1 before sendHandShakeData runs, because that value picks the
            // handshake flag and starts the heartbeat. trigger moves IdleState to StartingState
            // and starts the 60-second connect timeout.
            connectStatus = 1;
            mStateMachine.trigger();
            sendHandShakeData(client);
        }).start();
    }

    /**
     * Derives a status from the current state. ActiveState gives 2, ConnectingState or
     * StartingState give 1, PausedState, StoppingState, ResumingState or DisconnectedState give 2,
     * and IdleState gives 0. With no client the map is cleared. Otherwise the status is stored
     * under the client's device id, so in ResumingState the entry is 2.
     */
    public ConcurrentHashMap<String, Integer> getStatusMap() {
        int status = 0;
        if (mStateMachine.mActiveState.equals(mStateMachine.getCurrentState())) {
            status = 2;
        } else if (mStateMachine.mConnectingState.equals(mStateMachine.getCurrentState())
            || mStateMachine.mStartingState.equals(mStateMachine.getCurrentState())) {
            status = 1;
        } else if (mStateMachine.mPausedState.equals(mStateMachine.getCurrentState()) || mStateMachine.mStoppingState.equals(mStateMachine.getCurrentState())
            || mStateMachine.mResumingState.equals(mStateMachine.getCurrentState())
            || mStateMachine.mDisconnectedState.equals(mStateMachine.getCurrentState())) {
            status = 2;
        }
        if (mRemoteClient == null) {
            mStatusMap.clear();
            return mStatusMap;
        }
        mStatusMap.put(mRemoteClient.getDeviceId(), status);
        return mStatusMap;
    }

    @Override
    public void handleWsAvailable(RemoteClient client) {
    }

    /**
     * Returns 0 with no client. Otherwise it reads back the entry getStatusMap has just stored for
     * the client's device id.
     */
    public int getConnectStatus() {
        if (mRemoteClient == null) {
            mStatusMap.clear();
            return 0;
        }
        ConcurrentHashMap<String, Integer> statusMap = getStatusMap();
        return statusMap.get(mRemoteClient.getDeviceId());
    }

    /**
     * Lazy singleton. Only the first call's context reaches the constructor, and later contexts
     * are ignored.
     */
    public static synchronized WebcamServiceHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WebcamServiceHelper.class) {
                if (sInstance == null) {
                    sInstance = new WebcamServiceHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the standard Base64 of the UTF-8 bytes, or an empty string for null or on an
     * encoding exception. Example: "ab" gives "YWI=".
     */
    private String encodeBase64(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] bytes = str.getBytes("UTF-8");
            return Base64.getEncoder().encodeToString(bytes);
        } catch (Exception e) {
            AppLog.error(TAG, e.toString());
        }
        return "";
    }

    /**
     * Acts only while heartbeats are enabled. It removes the pending timeout and drops the handler
     * and runnable, so they must be created again before the next post.
     */
    private void releaseHeartBeatTask() {
        AppLog.debug(TAG, "releaseHeartBeatTask");
        if (mHeartBeatEnabled) {
            mHeartBeatEnabled = false;
            removeHeartBeatCallbacks();
            mHeartBeatRunning = false;
            mHeartBeatRunnable = null;
            mHeartBeatHandler = null;
        }
    }

    /**
     * Entry point for JSON from the remote side. The text is parsed as a wrapper holding
     * RemoteData, other services' messages are dropped, and the cmd value picks the action. Cmd
     * 65535 is parsed a second time with the ErrorData type, because the first parse read its data
     * as RemoteData.
     */
    @Override
    public void handleMessage(RemoteClient clientChannel, String jsonStr) {
        AppLog.debug(TAG, "handleRemoteMsg jsonStr:" + jsonStr + ", client:" + clientChannel);
        Type remoteDataType = new TypeToken<WsData<IpCameraData<IpCameraData.RemoteData>>>() {
        }.getType();
        WsData wsData = new Gson().fromJson(jsonStr, remoteDataType);
        if (wsData.getServiceId() != 3) {
            AppLog.debug(TAG, "handleRemoteMsg ,non ip camera service type");
            return;
        }
        IpCameraData ipCameraData = (IpCameraData) wsData.getData();
        if (ipCameraData == null) {
            return;
        }
        AppLog.debug(TAG, "handleRemoteMsg , mRemoteClient:" + mRemoteClient);
        switch (ipCameraData.getCmd()) {
            case 1: // start
                // A start without data cancels the connect. Otherwise the port is kept, and the
                // host starts only when a remote trigger has set connectStatus 2; in other cases
                // only mPort changes.
                if (ipCameraData.getData() == null) {
                    mNeedNotifyClient = true;
                    AppLog.warn(TAG, "start getData null");
                    cancelConnect(clientChannel.getDeviceId());
                    return;
                }
                mPort = ((IpCameraData.RemoteData) ipCameraData.getData()).getPort();
                AppLog.debug(TAG, "Start mPort: " + mPort);
                if (connectStatus == 2) {
                    startHostService(clientChannel);
                }
                break;
            case 11: // pause
                if (mRemoteClient == null) {
                    return;
                }
                // ActiveState answers the pause by moving to StoppingState. ConnectingState and
                // ResumingState re-queue it 5 ms later.
                mStateMachine.pause(0);
                break;
            case 12: // resume
                if (mRemoteClient == null) {
                    return;
                }
                // Resume must carry a new port; without data the connect is cancelled.
                // StoppingState re-queues the resume every 5 ms until PausedState takes it, starts
                // the connect timeout and moves to ResumingState.
                if (ipCameraData.getData() != null) {
                    mPort = ((IpCameraData.RemoteData) ipCameraData.getData()).getPort();
                    AppLog.debug(TAG, "Resume mPort: " + mPort);
                    mStateMachine.resume(0);
                } else {
                    mNeedNotifyClient = true;
                    AppLog.warn(TAG, "resume getData null");
                    cancelConnect(clientChannel.getDeviceId());
                }
                break;
            case 0: // trigger
                // Refusals for a non-owner account or a disabled webcam setting send an error code
                // back and reset any existing session.
                boolean isSystem = MultiUserManager.isInOwnerAccount(appContext);
                AppLog.debug(TAG, "handleRemoteMsg isSystem:" + isSystem);
                if (!isSystem) {
                    AppLog.warn(TAG,"send the error cmd to phone to tell the user not support for multi user");
                    sendCommandToClient(clientChannel, 8, 0);
                    resetState();
                    return;
                }

                if (!SettingsUtils.isReadyForWebcam(appContext)) {
                    AppLog.warn(TAG,
                            "send the error cmd to phone to tell the user the webcam admin disabled this function");
                    sendCommandToClient(clientChannel, 5, 0);
                    resetState();
                    return;
                }

                // Only a trigger with data updates the reply type and the heartbeat setting.
                if (ipCameraData.getData() != null) {
                    // The raw JSON text is searched for an isReply key, so a trigger without one
                    // leaves mReplyType at -1. A reply of 1 with no current client is rejected.
                    // While connectStatus is 1, the heartbeat timer that sendHandShakeData started
                    // is dropped.
                    if (jsonStr.contains("isReply")) {
                        int isReply = ((IpCameraData.RemoteData) ipCameraData.getData()).getIsReply();
                        mReplyType = isReply;
                        if (isReply == 1 && mRemoteClient == null) {
                            AppLog.warn(TAG, "error trigger cmd from PC");
                            return;
                        }
                        if (isReply == 1 && connectStatus == 1) {
                            releaseHeartBeatTask();
                        }
                    } else {
                        if (connectStatus == 1) {
                            releaseHeartBeatTask();
                        }
                        mReplyType = -1;
                    }
                    AppLog.debug(TAG, "mReplyType: " + mReplyType);

                    // Heartbeat value 1 enables the timeout. The handler is created here but not
                    // posted until the first heartbeat command (cmd 13).
                    mHeartBeatEnabled =
                            (((IpCameraData.RemoteData) ipCameraData.getData())
                                    .getHeartbeat() == 1);
                    AppLog.debug(TAG, "isHeartBeatEnable: " + mHeartBeatEnabled);
                    if (mHeartBeatEnabled && mHeartBeatHandler == null) {
                        initHeartBeat();
                    }
                }
                // With no session, a trigger whose reply type is -1 or 0 opens one. After the
                // codec check, connectStatus becomes 2, the client gets a new session id and is
                // stored, the machine leaves IdleState, and the connection is confirmed; the
                // handshake then follows from connectDirectly. A reply type of 1 does nothing more
                // here.
                if (connectStatus == 0) {
                    if (mReplyType == -1 || mReplyType == 0) {
                        if (!CodecCapabilityManager.checkVideoCapability(0, 0, 1280, 720, 30)) {
                            AppLog.warn(TAG, "PC trigger codec lack");
                            sendCommandToClient(clientChannel, 9, 0);
                            resetState();
                            return;
                        }
                        connectStatus = 2;
                        mHasHandShake = false;
                        clientChannel.setSessionId(nextSequence());
                        mRemoteClient = clientChannel;
                        RdpConnectionStore.putClient(serviceId, mRemoteClient);
                        mStateMachine.trigger();
                        confirmConnectionFromPc(clientChannel);
                    }
                } else {
                    // During a session, a trigger from another device is refused with code 1, and
                    // the session continues unchanged.
                    if (mRemoteClient != null && !DeviceHelper.getInstance()
                            .isSameDevice(appContext, mRemoteClient.getDeviceId(),
                                    clientChannel.getDeviceId())) {
                        AppLog.warn(TAG, "trigger from another pc, send in use error code");
                        sendCommandToClient(clientChannel, 1, 0);
                        return;
                    }
                    // With connectStatus 1 this trigger answers the handshake sent earlier. Reply
                    // type 0 or a missing client sets connectStatus back to 0 without touching the
                    // machine. Any other reply must carry the port, which then starts the host.
                    if (connectStatus == 1) {
                        if (mRemoteClient == null || mReplyType == 0) {
                            AppLog.warn(TAG, "mRemoteClient " + (mRemoteClient != null));
                            connectStatus = 0;
                        } else {
                            if (ipCameraData.getData() == null) {
                                AppLog.warn(TAG, "handshake getData null");
                                cancelConnect(clientChannel.getDeviceId());
                                return;
                            }
                            mPort = ((IpCameraData.RemoteData) ipCameraData.getData()).getPort();
                            AppLog.debug(TAG, "handshake success ,port: " + mPort);
                            startHostService(clientChannel);
                        }
                    } else if (connectStatus == 2) {
                        AppLog.warn(TAG, "PC dup trigger");
                        clientChannel.setSessionId(nextSequence());
                        mRemoteClient = clientChannel;
                        RdpConnectionStore.putClient(serviceId, mRemoteClient);
                        confirmConnectionFromPc(clientChannel);
                    } else {
                        // Other statuses, such as 4 while active, are only logged.
                        AppLog.warn(TAG, "error trigger: " + connectStatusNames[connectStatus]);
                    }
                }
                break;
            // The remote side asked to stop, so no stop is sent back. stopHostService queues
            // MSG_STOP, and ActiveState handles it by stopping WebcamManager and moving to
            // DisconnectedState.
            case 2: // stop
                if (mRemoteClient == null) {
                    return;
                }
                mNeedNotifyClient = false;
                stopHostService(clientChannel.getDeviceId());
                break;
            // Each heartbeat reposts the 30-second timeout and answers with cmd 13; with
            // heartbeats disabled it is ignored. Example: heartbeats every 10 seconds keep pushing
            // the timeout ahead, while a 30-second gap lets it fire and tear the session down.
            case 13: // heart beat
                if (mHeartBeatEnabled) {
                    if (mHeartBeatRunning) {
                        removeHeartBeatCallbacks();
                    }
                    startHeartBeat();
                    IpCameraData ipHeartBeatData =
                            new IpCameraData<>("1", 13);
                    connectivityManager.sendData(clientChannel, ipHeartBeatData);
                }
                break;
            case 65535: // error
                if (ipCameraData.getData() == null) {
                    return;
                }
                Type errorDataType = new TypeToken<WsData<IpCameraData<IpCameraData.ErrorData>>>() {
                }.getType();
                WsData errorWsData = new Gson().fromJson(jsonStr, errorDataType);
                IpCameraData errorIpCameraData = (IpCameraData) errorWsData.getData();
                IpCameraData.ErrorData errorData = (IpCameraData.ErrorData)errorIpCameraData.getData();
                AppLog.debug(TAG, "CMD_ERROR errorData:" + errorData);
                if (errorData == null) {
                    return;
                }

                // Code 1 for cmd 0 posts the in-use toast to the main looper and cancels without
                // sending a stop back.
                if (errorData.getCode() == 1
                        && errorData.getCmd() == 0) {
                    AppLog.debug(TAG, "Remote client Ip Camera is in use");
                    new Handler(Looper.getMainLooper()).post(
                            () -> CustomToast.makeText(appContext,
                                    R.string.pc_already_in_use,
                                    0).show());
                    mNeedNotifyClient = false;
                    cancelConnect(clientChannel.getDeviceId());
                } else if (errorData.getCmd() == 0
                        || errorData.getCmd() == 1) {
                    // Other errors for cmd 0 or 1 also cancel. They skip the stop message unless
                    // connectStatus is 4, the value ActiveState sets.
                    if (connectStatus != 4) {
                        mNeedNotifyClient = false;
                    }
                    cancelConnect(clientChannel.getDeviceId());
                    AppLog.debug(TAG, "cancelConnect,error code:" + errorData.getCode());
                }
                break;
            default:
                // Any other command is passed on to the webcam as a UVC command
                String uvcStr = new Gson().toJson(ipCameraData);
                AppLog.debug(TAG, "sendUvcStr:" + uvcStr);
                mStateMachine.sendCommand(uvcStr);
                break;
        }
    }

    @Override
    public RemoteClient currentClient() {
        return mRemoteClient;
    }

    /**
     * deviceId is only logged. The stop is queued with no delay and handled by whichever state is
     * current.
     */
    @Override
    public void stopHostService(String deviceId) {
        AppLog.debug(TAG,
                "stopHostService deviceId:" + deviceId + ", client:" + (mRemoteClient != null));
        mStateMachine.stop(0L);
    }

    /**
     * Marks the timer running and posts the timeout 30 seconds ahead. If releaseHeartBeatTask
     * dropped the handler and runnable, they are created first.
     */
    private void startHeartBeat() {
        mHeartBeatRunning = true;
        if (mHeartBeatHandler == null) {
            AppLog.debug(TAG, "init again");
            mHeartBeatEnabled = true;
            initHeartBeat();
        }
        mHeartBeatHandler.postDelayed(mHeartBeatRunnable, 30000L);
    }

    /**
     * Most public methods here only queue a Message, and the current state handles it. A state
     * that does not handle a message passes it to NetState's processMessage. The states are
     * IdleState, StartingState, ConnectingState, ActiveState, StoppingState, PausedState,
     * ResumingState and DisconnectedState.
     */
    private class WebcamStateMachine extends StateMachine {
        /**
         * The connect timeout is 60 ticks of 1000 ms, about one minute.
         */
        private final int TIMEOUT_SECONDS = 60;
        private final int TIMEOUT_INTERVAL_MS = 1000;
        /**
         * The codes are indices into mStateNames, used for logging, so a new code needs its name
         * added at the same index.
         */
        private final int MSG_TRIGGER = 0;
        private final int MSG_START = 1;
        private final int MSG_CONNECTED = 2;
        private final int MSG_STOP = 3;
        private final int MSG_DISCONNECTED = 4;
        private final int MSG_CLIENT_PAUSE = 5;
        private final int MSG_CLIENT_RESUME = 6;
        private final int MSG_CLIENT_SEND_COMMAND = 7;
        private final int MSG_SYNC_CAMERA_STATUS = 8;
        private final int MSG_CANCEL_CONNECT = 9;
        private final int MSG_EXCEPTION_DISCONNECT = 10;

        private final String[] mStateNames = {
                "MSG_TRIGGER", "MSG_START", "MSG_CONNECTED", "MSG_STOP", "MSG_DISCONNECTED",
                "MSG_CLIENT_PAUSE", "MSG_CLIENT_RESUME", "MSG_CLIENT_SEND_COMMAND",
                "MSG_SYNC_CAMERA_STATUS", "MSG_CANCEL_CONNECT", "MSG_EXCEPTION_DISCONNECT"
        };

        private Handler mTimeoutHandler;
        /**
         * stopTimeout sets this flag so that a tick already running returns without reposting. It
         * is volatile because the runnable may run on a different thread from the code that sets
         * it.
         */
        private volatile boolean mTimeoutStopped = false;
        private int mTimeoutCountdown;
        /**
         * Each tick decrements first, returns if cancelled, reposts while the count is above 0,
         * and otherwise tears the session down. Example: starting from 60, the 60th tick leaves 0,
         * about 60 seconds after startTimeout.
         */
        private Runnable mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                mTimeoutCountdown--;
                if (mTimeoutStopped) {
                    return;
                }
                if (mTimeoutCountdown > 0) {
                    mTimeoutHandler.postDelayed(this, TIMEOUT_INTERVAL_MS);
                } else {
                    // Connecting timeout, stop
                    AppLog.debug(TAG, "Connecting timeout, go to stop.");
                    exceptionDisconnect();
                }
            }
        };

        private NetState mIdleState;
        private NetState mStartingState;
        private NetState mConnectingState;
        private NetState mActiveState;
        private NetState mStoppingState;
        private NetState mPausedState;
        private NetState mResumingState;
        private NetState mDisconnectedState;

        /**
         * States are registered and IdleState is made initial before start(). The timeout handler
         * runs on the main looper.
         */
        protected WebcamStateMachine() {
            super("WebcamStateMachine");
            mTimeoutHandler = new Handler(appContext.getMainLooper());
            mIdleState = new IdleState();
            mStartingState = new StartingState();
            mConnectingState = new ConnectingState();
            mActiveState = new ActiveState();
            mStoppingState = new StoppingState();
            mPausedState = new PausedState();
            mResumingState = new ResumingState();
            mDisconnectedState = new DisconnectedState();

            addState(mIdleState);
            addState(mStartingState);
            addState(mConnectingState);
            addState(mActiveState);
            addState(mStoppingState);
            addState(mPausedState);
            addState(mResumingState);
            addState(mDisconnectedState);
            setInitialState(mIdleState);
            start();
        }

        /**
         * Resets the countdown to 60 and posts the first tick one second ahead.
         */
        private void startTimeout() {
            AppLog.debug(TAG, "startTimeoutCalculate");
            mTimeoutStopped = false;
            mTimeoutCountdown = TIMEOUT_SECONDS;
            mTimeoutHandler.postDelayed(mTimeoutRunnable, TIMEOUT_INTERVAL_MS);
        }

        /**
         * removeCallbacksAndMessages(null) clears every pending tick on mTimeoutHandler, and the
         * flag stops a tick that is already running.
         */
        private void stopTimeout() {
            AppLog.debug(TAG, "stopTimeoutCalculate");
            mTimeoutStopped = true;
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }

        public void startHost() {
            sendMessage(obtainMessage(MSG_START));
        }

        public void trigger() {
            sendMessage(obtainMessage(MSG_TRIGGER));
        }

        /**
         * Delays are in milliseconds. States that cannot act on a message yet re-queue it with a
         * delay of 5.
         */
        public void stop(long delay) {
            sendMessageDelayed(obtainMessage(MSG_STOP), delay);
        }

        public void pause(long delay) {
            sendMessageDelayed(obtainMessage(MSG_CLIENT_PAUSE), delay);
        }

        public void resume(long delay) {
            sendMessageDelayed(obtainMessage(MSG_CLIENT_RESUME), delay);
        }

        public void sendCommand(String jsonCmd) {
            Message msg = obtainMessage(MSG_CLIENT_SEND_COMMAND);
            Bundle bundle = new Bundle();
            bundle.putString("command", jsonCmd);
            msg.setData(bundle);
            sendMessage(msg);
        }

        public void connected() {
            sendMessage(obtainMessage(MSG_CONNECTED));
        }

        public void sendSyncStatus(String syncCameraStatus) {
            Message msg = obtainMessage(MSG_SYNC_CAMERA_STATUS);
            Bundle bundle = new Bundle();
            bundle.putString("status", syncCameraStatus);
            msg.setData(bundle);
            sendMessage(msg);
        }

        public void disconnected() {
            sendMessage(obtainMessage(MSG_DISCONNECTED));
        }

        public void cancelConnectRequest() {
            sendMessage(obtainMessage(MSG_CANCEL_CONNECT));
        }

        /**
         * Unlike the other senders, this one acts at once on the calling thread. The client is
         * notified (when mNeedNotifyClient allows) and WebcamManager is stopped before the message
         * is queued. Every state except IdleState and StartingState answers the message by moving
         * to IdleState.
         */
        public void exceptionDisconnect() {
            Message msg = obtainMessage(MSG_EXCEPTION_DISCONNECT);
            notifyClientDisconnected();
            mWebcamManager.stopHostService();
            sendMessage(msg);
        }

        /**
         * Entering IdleState ends the session. The service is removed from readyManager,
         * notifyStop is called, any timeout is cancelled, and resetState clears the fields. On the
         * first entry from the constructor there is no client, so only the timeout cancel runs.
         */
        private class IdleState extends NetState {
            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
                if (mRemoteClient != null) {
                    readyManager.removeService(mRemoteClient, 3);
                    mStatusMap.clear();
                    notifyStop(mRemoteClient);
                }
                if (!mTimeoutStopped) {
                    stopTimeout();
                }
                resetState();
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,
                        "State:" + getName() + " process msg:" + mStateNames[msg.what]);
                switch (msg.what) {
                    // Only a trigger leaves IdleState, and it starts the 60-second connect timeout
                    // on the way out.
                    case MSG_TRIGGER:
                        startTimeout();
                        transitionTo(mStartingState);
                        return true;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return this.getClass().getName();
            }
        }

        /**
         * Waits for MSG_START from startHostService. A cancel or stop before that notifies the
         * client and returns to IdleState.
         */
        private class StartingState extends NetState {
            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
                notifyStart(mRemoteClient);
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,
                        "State:" + getName() + " process msg:" + mStateNames[msg.what]);
                switch (msg.what) {
                    // Starts WebcamManager with mCallbackListener, the first phone IP, the client
                    // IP, mPort, and whether the websocket network type is 1.
                    case MSG_START:
                        if (mRemoteClient == null) {
                            return true;
                        }
                        String clientIp = mRemoteClient.getRdpWebSocket().getClientIp();
                        String IP = mRemoteClient.getRdpWebSocket().getPhoneIpList().get(0);
                        Boolean isWifi = (mRemoteClient.getRdpWebSocket().getNetworkType()
                                == 1);
                        mWebcamManager.startHostService(mCallbackListener, IP, clientIp, mPort, isWifi);
                        AppLog.debug(TAG, "ClientIP:" + clientIp);
                        transitionTo(mConnectingState);
                        return true;
                    case MSG_CANCEL_CONNECT:
                    case MSG_STOP:
                        notifyClientDisconnected();
                        // resetState runs before the transition, so IdleState.enter finds no
                        // client and skips removeService and notifyStop.
                        resetState();

                        transitionTo(mIdleState);
                        return true;
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return this.getClass().getName();
            }
        }

        /**
         * Registers the service with readyManager, then waits for WebcamManager's type 2 message,
         * which arrives as MSG_CONNECTED.
         */
        private class ConnectingState extends NetState {
            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
                readyManager.addService(mRemoteClient, 3);
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,
                        "State:" + getName() + " process msg:" + mStateNames[msg.what]);
                switch (msg.what) {
                    // A cancel becomes a stop, and a stop is re-queued 5 ms later. Either way it
                    // is handled again by whichever state is current then.
                    case MSG_CANCEL_CONNECT:
                        stop(0);
                        return true;
                    case MSG_STOP:
                        stop(5);
                        return true;
                    // A disconnect here is handled as a failure. exceptionDisconnect stops
                    // everything and queues the message that moves the machine to IdleState.
                    case MSG_DISCONNECTED:
                        exceptionDisconnect();
                        return true;
                    case MSG_CLIENT_PAUSE:
                        pause(5);
                        return true;
                    case MSG_EXCEPTION_DISCONNECT:
                        transitionTo(mIdleState);
                        return true;
                    // The connection was made in time, so the timeout is cancelled before the
                    // machine becomes active.
                    case MSG_CONNECTED:
                        stopTimeout();

                        transitionTo(mActiveState);
                        return true;
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return this.getClass().getName();
            }
        }


        /**
         * connectStatus 4 marks the active session; the cmd 65535 error handling checks this
         * value.
         */
        private class ActiveState extends NetState {
            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
                connectStatus = 4;
                notifyConnectAsync(mRemoteClient);
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,
                        "State:" + getName() + " process msg:" + mStateNames[msg.what]);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case MSG_CLIENT_SEND_COMMAND:
                        String jsonCmd = bundle.getString("command");
                        // WebcamManager answers the command with a string. It is sent to the
                        // client unless it equals "0xffff".
                        String uvcStr = mWebcamManager.handleCommand(jsonCmd);
                        AppLog.debug(TAG, "sendUvcStr ret:" + uvcStr);
                        if (!"0xffff".equals(uvcStr)) {
                            connectivityManager.sendData(mRemoteClient, uvcStr);
                        }
                        return true;
                    // A stop halts WebcamManager, and DisconnectedState then waits for its type 5
                    // message.
                    case MSG_STOP:
                        mWebcamManager.stopHostService();
                        transitionTo(mDisconnectedState);
                        return true;
                    // A pause moves to StoppingState, whose entry queues the stop.
                    case MSG_CLIENT_PAUSE:
                        transitionTo(mStoppingState);
                        return true;
                    case MSG_EXCEPTION_DISCONNECT:
                        transitionTo(mIdleState);
                        return true;
                    case MSG_SYNC_CAMERA_STATUS:
                        String status = bundle.getString("status");
                        connectivityManager.sendData(mRemoteClient, status);
                        return true;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return this.getClass().getName();
            }
        }

        /**
         * Entry calls the outer stopHostService, which queues MSG_STOP. Handling it stops
         * WebcamManager, whose type 5 message arrives as MSG_DISCONNECTED and moves the machine to
         * PausedState.
         */
        private class StoppingState extends NetState {
            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
                stopHostService(null);
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,
                        "State:" + getName() + " process msg:" + mStateNames[msg.what]);
                switch (msg.what) {
                    case MSG_STOP:
                        mWebcamManager.stopHostService();
                        return true;
                    // A resume that arrives before the pause finishes is re-queued every 5 ms
                    // until PausedState handles it.
                    case MSG_CLIENT_RESUME:
                        resume(5);
                        return true;
                    case MSG_DISCONNECTED:
                        transitionTo(mPausedState);
                        return true;
                    case MSG_EXCEPTION_DISCONNECT:
                        transitionTo(mIdleState);
                        return true;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return this.getClass().getName();
            }
        }

        /**
         * Holds a paused session with WebcamManager stopped. A resume restarts it under the
         * connect timeout, and a stop notifies the client and ends the session.
         */
        private class PausedState extends NetState {
            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,
                        "State:" + getName() + " process msg:" + mStateNames[msg.what]);
                switch (msg.what) {
                    case MSG_CLIENT_RESUME:
                        startTimeout();
                        transitionTo(mResumingState);
                        return true;
                    case MSG_STOP:
                        notifyClientDisconnected();
                        transitionTo(mIdleState);
                        return true;
                    case MSG_EXCEPTION_DISCONNECT:
                        transitionTo(mIdleState);
                        return true;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return this.getClass().getName();
            }
        }

        /**
         * Entry calls the outer startHostService, which queues MSG_START. Handling it restarts
         * WebcamManager with the port from the resume command, and the machine stays here until
         * MSG_CONNECTED.
         */
        private class ResumingState extends NetState {
            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
                startHostService(mRemoteClient);
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,
                        "State:" + getName() + " process msg:" + mStateNames[msg.what]);
                switch (msg.what) {
                    case MSG_START: {
                        if (mRemoteClient == null) {
                            return true;
                        }
                        String clientIp = mRemoteClient.getRdpWebSocket().getClientIp();
                        String IP = mRemoteClient.getRdpWebSocket().getPhoneIpList().get(0);
                        Boolean isWifi = (mRemoteClient.getRdpWebSocket().getNetworkType()
                                == 1);

                        mWebcamManager
                                .startHostService(mCallbackListener, IP, clientIp, mPort, isWifi);
                        return true;
                    }
                    // A stop or pause during resuming is re-queued 5 ms later.
                    case MSG_STOP:
                        stop(5);
                        return true;
                    case MSG_CLIENT_PAUSE:
                        pause(5);
                        return true;
                    case MSG_CONNECTED:
                        stopTimeout();
                        transitionTo(mActiveState);
                        return true;
                    case MSG_EXCEPTION_DISCONNECT:
                        transitionTo(mIdleState);
                        return true;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return this.getClass().getName();
            }
        }

        /**
         * After a stop from ActiveState, waits for WebcamManager's type 5 message, then notifies
         * the client and ends the session.
         */
        private class DisconnectedState extends NetState {
            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,
                        "State:" + getName() + " process msg:" + mStateNames[msg.what]);
                switch (msg.what) {
                    case MSG_DISCONNECTED:
                        notifyClientDisconnected();
                        transitionTo(mIdleState);
                        return true;
                    case MSG_EXCEPTION_DISCONNECT:
                        transitionTo(mIdleState);
                        return true;

                    default:
                        break;
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return this.getClass().getName();
            }
        }
    }

    /**
     * Acts only on a service 3 client that matches the current one. Failures are ignored while
     * paused or while connectStatus is 2. With connectStatus 1, the connect is cancelled and the
     * failure is passed on.
     */
    @Override
    public void handleFailure(RemoteClient client, int code, String reason) {
        AppLog.debug(TAG, "handleFailure - code:" + code + ", reason:" + reason
                + " ,client:" + client);
        if (client == null || 3 != client.getServiceId()) {
            return;
        }

        if (mRemoteClient == null || !DeviceHelper.getInstance().isSameDevice(appContext,
                client.getDeviceId(), mRemoteClient.getDeviceId())) {
            return;
        }

        if (mStateMachine.getCurrentState() == mStateMachine.mPausedState
                || (connectStatus == 2)) {
            AppLog.debug(TAG, "ignore handleFailure when paused or pc trigger");
            return;
        }
        if (connectStatus == 1) {
            AppLog.debug(TAG, "handleFailure,phone trigger");
            cancelConnect(client.getDeviceId());
            notifyFailure(client, code, reason);
        }
    }

    /**
     * The base class cancel runs first, then MSG_CANCEL_CONNECT is queued. StartingState resets
     * and goes idle, ConnectingState turns it into a stop, and other states pass it to NetState.
     */
    @Override
    public void cancelConnect(String deviceId) {
        AppLog.debug(TAG, "cancelConnect client: " + (mRemoteClient != null) + ",deviceId:" + deviceId
                + " ,mConnectStatus: " + connectStatusNames[connectStatus]);
        super.cancelConnect(deviceId);
        mStateMachine.cancelConnectRequest();
    }

    /**
     * After the base class accepts the connection, a session opened by a remote trigger gets its
     * handshake here, once.
     */
    @Override
    public void connectDirectly(RemoteClient client) {
        super.connectDirectly(client);
        AppLog.debug(TAG, "acceptConnect:" + client + " ,mHasHandShake: " + mHasHandShake);
        if (!mHasHandShake
                && connectStatus == 2) {
            mHasHandShake = true;
            sendHandShakeData(client);
        }
    }

    /**
     * Does nothing without a client. Otherwise it resets WebcamManager, clears the client here and
     * in RdpConnectionStore, clears the status map and heartbeat, and puts the flags and
     * connectStatus back to their starting values. A second call right after is a no-op.
     */
    private void resetState() {
        if (mRemoteClient != null) {
            AppLog.debug(TAG, "start reset");
            logStatus(TAG);
            mWebcamManager.reset();

            mRemoteClient = null;
            RdpConnectionStore.putClient(serviceId, null);
            mStatusMap.clear();
            releaseHeartBeatTask();
            mNeedNotifyClient = true;

            connectStatus = 0;
            mHasHandShake = false;
            AppLog.debug(TAG, "finished reset");
        }
    }

    /**
     * Applies only while connectStatus is 2 and the real device ids match. It sends error code 6
     * for a user action or 7 otherwise, then cancels.
     */
    @Override
    public void denyConnect(RemoteClient client, boolean userAction) {
        AppLog.debug(TAG, "denyConnect status:" + getStatusName() + ", userAction:" + userAction
                + ", client:" + client);
        if (connectStatus != 2
                || client == null
                || mRemoteClient == null
                || !client.getRealDeviceId().equals(mRemoteClient.getRealDeviceId())) {
            return;
        }
        AppLog.warn(TAG, "denyConnect from confirm dialog");
        sendCommandToClient(client, userAction ? 6 : 7, 0);
        cancelConnect(client.getDeviceId());
    }

    /**
     * Wraps code and cmd in an ErrorData sent as cmd 65535. Every caller in this class passes cmd
     * 0.
     */
    private void sendCommandToClient(RemoteClient client, int code, int cmd) {
        AppLog.debug(TAG, "sendCommandToClient, " + " ,code: " + code + " ,cmd: " + cmd);
        IpCameraData data = new IpCameraData<IpCameraData.ErrorData>("1", 65535,
                new IpCameraData.ErrorData(code, cmd));
        connectivityManager.sendData(client, data);
    }

    /**
     * Parses the WebcamManager status string directly as ErrorData, without the WsData wrapper.
     * Cmd 65535 with code 1 ends the session. With connectStatus 2 the remote side gets code 10,
     * with 1 a conflict dialog is shown, and in both cases exceptionDisconnect follows. Parse
     * failures are logged and ignored.
     */
    private void handleCommandFromWebcamApp(String jsonStr) {
        try {
            Type errorType = new TypeToken<IpCameraData.ErrorData>() {
            }.getType();
            IpCameraData.ErrorData errorData = new Gson().fromJson(jsonStr, errorType);
            if (errorData == null) {
                AppLog.debug(TAG, "errorData null ");
                return;
            }
            if (errorData.getCmd() == 65535 && errorData.getCode() == 1) {
                AppLog.warn(TAG, "the webcam have already opened.");
                if (connectStatus == 2) {
                    mNeedNotifyClient = true;
                    sendCommandToClient(mRemoteClient, 10, 0);
                } else if (connectStatus == 1) {
                    DesktopUtils.showDialogActivity(appContext.getString(R.string.ready_for_use_desktop_camera_conflict));
                }
                mStateMachine.exceptionDisconnect();
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "handleCommandFromWebcamApp:" + e.toString());
        }
    }
}
