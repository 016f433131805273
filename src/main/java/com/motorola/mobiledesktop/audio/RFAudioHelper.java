/*
 * Routes RF audio service messages between the connectivity layer and RFAudioManager.
 * handleMessage parses each JSON text with Gson, keeps the sender of a peer start as the client
 * for later sends, and hands the payload of commands 1, 3, 4 and 7 to the manager. The send
 * methods wrap a payload in an RFAudioData with version "1" and send it to that stored client. The
 * client and the session id are the state shared by both directions; a send made before any peer
 * start finds no client and is dropped with an error log.
 */
package com.motorola.mobiledesktop.audio;

import android.content.Context;

import app.util.AppLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.service.BaseServiceHelper;

/**
 * Service helper of the RF audio service (id 21). Both sides use the same commands: 1 peer start
 * (where to send audio), 3 set parameters (SRTP key and AAC format of the stream sent), 4 start
 * successful, 7 stop, 11 input pause, 12 input resume.
 * The PC's peer start opens the phone's media stream to the PC; the phone's own peer start asks
 * the PC for its microphone stream.
 */
public class RFAudioHelper extends BaseServiceHelper {
    private static final String TAG = "RFAudioHelper";
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile RFAudioHelper instance;

    private final Gson gson = new Gson();
    /**
     * Written on the message thread by a peer start and read by send from any thread; volatile
     * makes the new client visible to senders.
     */
    private volatile RemoteClient remoteClient;
    /**
     * Copied into every session message (start successful, stop, pause, resume); 0 until
     * setSessionId is called and again after resetState.
     */
    private long sessionId;

    private RFAudioHelper(Context context) {
        super(context, 21);
    }

    /**
     * Only the first caller's context reaches the constructor; later calls return the same helper
     * whatever context they pass.
     */
    public static RFAudioHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RFAudioHelper.class) {
                if (instance == null) {
                    instance = new RFAudioHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(RemoteClient client, String text) {
        // Parses only the envelope first; the payload stays a JsonElement until the command
        // decides which class it becomes.
        WsData<RFAudioData<JsonElement>> wsData = gson.fromJson(text,
                new TypeToken<WsData<RFAudioData<JsonElement>>>() {
                }.getType());
        // Drops malformed text, messages addressed to another service id, and messages without an
        // RFAudioData body.
        if (wsData == null || wsData.getServiceId() != 21 || wsData.getData() == null) {
            return;
        }
        RFAudioData<JsonElement> data = wsData.getData();
        AppLog.debug(TAG, "handleMessage cmd=" + data.getCmd() + ", client=" + client);
        RFAudioManager manager = RFAudioManager.getInstance(appContext);
        switch (data.getCmd()) {
            case 1:
                // Stores the sender before the manager runs, so any message the manager sends in
                // reply goes to this client.
                remoteClient = client;
                connectStatus = 3;
                manager.startRdpSession(client, gson.fromJson(data.getData(), RFAudioData.PeerStartData.class));
                break;
            case 3:
                // The set-parameters payload reaches the manager exactly as parsed; fields absent
                // from the JSON keep their defaults.
                manager.startAudioPipeline(gson.fromJson(data.getData(), RFAudioData.SetParametersData.class));
                break;
            case 4:
                // Marks the start before starting audio, so connectStatus already reads 4 while
                // startRFAudio runs.
                connectStatus = 4;
                manager.startRFAudio();
                break;
            case 7:
                manager.releaseRFAudio();
                break;
            // Every other command, including pause (11) and resume (12), is ignored when received.
            default:
                break;
        }
    }

    /**
     * Every outgoing command goes through here, so all of them share the null-client check and the
     * service id.
     */
    private <D> void send(int cmd, D payload) {
        RemoteClient client = remoteClient;
        if (client == null) {
            AppLog.error(TAG, "send cmd " + cmd + ": remoteClient is null");
            return;
        }
        // Sets the service id on the shared client object itself before each send, which is how
        // the connectivity layer addresses service 21.
        client.setServiceId(21);
        connectivityManager.sendData(client, new RFAudioData<>("1", cmd, payload));
    }

    public void requestRFAudioInput(RFAudioData.PeerStartData peerStartData) {
        send(1, peerStartData);
    }

    public void sendSetParameters(RFAudioData.SetParametersData parameters) {
        send(3, parameters);
    }

    public void sendStartSuccessful() {
        send(4, sessionIdData());
    }

    public void requestInputStop() {
        send(7, sessionIdData());
    }

    public void sendInputPause() {
        send(11, sessionIdData());
    }

    public void sendInputResume() {
        send(12, sessionIdData());
    }

    /**
     * Session messages carry a SetParametersData with only sessionId set; requestId, error and the
     * other fields stay at their defaults.
     */
    private RFAudioData.SetParametersData sessionIdData() {
        RFAudioData.SetParametersData data = new RFAudioData.SetParametersData();
        data.setSessionId(sessionId);
        return data;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /** Forgets the session; the client stays for the next peer start. */
    public void resetState() {
        sessionId = 0;
        connectStatus = 0;
    }

    @Override
    public RemoteClient currentClient() {
        return remoteClient;
    }

    @Override
    public void stopHostService(String text) {
    }

    @Override
    public void inviteConnect(RemoteClient client) {
    }
}
