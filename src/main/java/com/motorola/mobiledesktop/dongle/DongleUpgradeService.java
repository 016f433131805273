/*
 * Runs a background service that checks a dongle's firmware version over HTTPS, fetches a newer
 * firmware image when one is published, and uploads it to the dongle. A caller starts it with the
 * dongle's host. onStartCommand then builds a dongle-only OkHttp client and posts
 * MSG_DONGLE_CONNECT into UpgradeStateMachine, which drives the rest. Every network call is
 * enqueued, and each callback reports back only by posting a MSG_* message, so state changes
 * happen inside the current state's processMessage. Progress goes out as sticky
 * ACTION_DONGLE_UPGRADE_INFO broadcasts, and the user's start and cancel commands come in as
 * broadcasts caught by mStateReceiver. The flow runs from idle through the dongle version, the
 * server or saved firmware record, waiting for the user, download and install, and ends in
 * StoppedState, which stops the service.
 */
package com.motorola.mobiledesktop.dongle;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;

import app.util.AppLog;
import app.util.NetState;
import app.util.NetUtils;
import app.util.StateMachine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import wfd.WfdSessionMonitor;

public class DongleUpgradeService extends Service {
    private static final String TAG = "DongleUpgradeService";

    /**
     * Intent extra key that carries the dongle host from startDongleUpgrade to onStartCommand.
     */
    private static final String OPT_DONGLE_HOST = "extra_dongle_upgrade_miracast_ip";

    // OkHttpClient to request firmware info.
    private OkHttpClient mHttpClientFirmware = new OkHttpClient();
    // OkHttpClient to request dongle.
    private OkHttpClient mHttpClientDongle;

    /**
     * Set by the first accepted onStartCommand. Cleared by onDestroy, and by the state machine
     * when it returns to IdleState, so a later start can connect again. It is volatile because the
     * state machine clears it from its own thread.
     */
    private volatile boolean started = false;

    /**
     * Turns the user's start and cancel broadcasts into state machine messages. Whether a message
     * has any effect depends on the current state: only LocalVersionState reacts to
     * MSG_START_UPGRADE, and only the download and install states react to MSG_CANCEL_UPGRADE.
     */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives a null action, and the equals checks below then fail, so nothing
            // is sent.
            String action = intent!=null? intent.getAction() : null;
            if (ACTION_DONGLE_UPGRADE_START.equals(action)) {
                AppLog.debug(TAG, "receive ACTION_DONGLE_UPGRADE_START");
                stateMachine.startUpgrade();
            } else if (ACTION_DONGLE_UPGRADE_CANCEL.equals(action)) {
                AppLog.debug(TAG, "receive ACTION_DONGLE_UPGRADE_CANCEL");
                stateMachine.cancel();
            }
        }
    };

    /**
     * Created once in onCreate and started in its own constructor, so messages can be posted to it
     * before any dongle host is known.
     */
    private UpgradeStateMachine stateMachine;
    /**
     * Always ends with "/", so the firmware record, the firmware images and the temporary download
     * file are named by plain string concatenation onto this path.
     */
    private String dongleDirectory;

    @Override
    public void onCreate() {
        super.onCreate();
        // getFilesDir creates the app's files directory if needed, so mkdir below only has to
        // create the last "dongle" level.
        dongleDirectory = this.getApplicationContext().getFilesDir()+"/dongle/";
        File dir = new File(dongleDirectory);
        if (!dir.exists()) dir.mkdir();

        stateMachine = new UpgradeStateMachine();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DONGLE_UPGRADE_START);
        filter.addAction(ACTION_DONGLE_UPGRADE_CANCEL);
        filter.addAction(Intent.ACTION_SHUTDOWN); // powered off
        // The permission argument means only senders holding BC_PERMISSION can deliver these
        // actions to the receiver.
        registerReceiver(mStateReceiver, filter, BC_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        // The STOPPED broadcast goes out before quit so listeners learn the final state even when
        // onDestroy comes from stopDongleUpgrade rather than from StoppedState. On the
        // StoppedState path this repeats the broadcast that state already sent.
        stateMachine.broadcastState(DONGLE_UPGRADE_STOPPED);
        stateMachine.quit();
        if (mStateReceiver != null) {
            this.unregisterReceiver(mStateReceiver);
        }
        // Reset so that, if the service object were reused, a fresh start would be accepted.
        started = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start configures the dongle client and connects. Later starts are ignored
        // until onDestroy or a return to idle clears the flag. START_NOT_STICKY keeps the system from restarting the
        // service with a null intent.
        if (started || intent == null) {
            return Service.START_NOT_STICKY;
        }

        started = true;
        String dongleHost = intent.getStringExtra(OPT_DONGLE_HOST);

        // Stays null if the bundled "dongle.cer" asset cannot be opened; the null is still passed
        // on to NetUtils.createTrustManager.
        InputStream caCert = null;
        try {
            caCert = this.getApplicationContext().getAssets().open("dongle.cer");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // http client for the dongle, trusting the bundled dongle certificate.
        X509TrustManager trustManager = NetUtils.createTrustManager(caCert);
        // The dongle client pins trust to that certificate, bypasses any proxy, and checks host
        // names against dongleHost. Its 120-second write timeout covers the multipart firmware
        // upload, which is the only POST in this class.
        SSLSocketFactory sslSocketFactory = NetUtils.createSslSocketFactory(trustManager);
        mHttpClientDongle = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(NetUtils.createHostnameVerifier(dongleHost))
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();

        // Must come after mHttpClientDongle is built, because DongleVersionState's enter uses that
        // client as soon as this message is handled.
        stateMachine.connectDongle(dongleHost);

        return Service.START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Entry point for callers. A null context or host is ignored silently. A second call while a
     * run is active reaches onStartCommand, but the started flag drops it.
     */
    public static void startDongleUpgrade(Context context, String dongleHost) {
        if (context == null || dongleHost == null) return;

        AppLog.debug(TAG, "startDongleUpgradeService miracastIp:"+dongleHost);
        Intent intent = new Intent(context, DongleUpgradeService.class);
        intent.putExtra(OPT_DONGLE_HOST, dongleHost);
        context.startService(intent);
    }

    /**
     * Stopping the service leads to onDestroy, which broadcasts STOPPED and quits the state
     * machine, whatever step was in progress.
     */
    public static void stopDongleUpgrade(Context context) {
        if (context == null) return;
        AppLog.debug(TAG, "stopDongleUpgradeService");
        context.stopService(new Intent(context, DongleUpgradeService.class));
    }


    /**
     * Owns the whole upgrade flow and the values its states share (dongleHost, dongleVersion,
     * dongleVersionCode, firmwareInfo). HTTP callbacks write these fields and then post a message,
     * so the next state reads values set before that message was sent.
     */
    private class UpgradeStateMachine extends StateMachine {
        private final boolean isUserBuild;
        private final String firmwareFileName;
        /**
         * Indexed by msg.what in logProcess, so the position of each name must equal the value of
         * the matching MSG_* constant (0 to 15). A new message needs a name at its index here, or
         * logging it throws ArrayIndexOutOfBoundsException.
         */
        private final String[] messageNames = {"MSG_DONGLE_CONNECT",
                "MSG_CHECK_DONGLE_DONE", "MSG_CHECK_DONGLE_ERROR", "MSG_CHECK_UPGRADE_DONE", "MSG_CHECK_SERVER_ERROR", "MSG_CHECK_LOCAL_ERROR",
                "MSG_START_UPGRADE", "MSG_CANCEL_UPGRADE", "MSG_DOWNLOAD_FIRMWARE_DONE", "MSG_DOWNLOAD_FIRMWARE_ERROR",
                "MSG_START_UPGRADE_DONE", "MSG_START_UPGRADE_ERROR", "MSG_CANCEL_UPGRADE_DONE", "MSG_CANCEL_UPGRADE_ERROR",
                "MSG_UPLOAD_FIRMWARE_DONE", "MSG_UPLOAD_FIRMWARE_ERROR"};

        /**
         * Each state is added with no parent, so a message a state leaves unhandled (returns false
         * for) is not passed on to another state.
         */
        private final NetState idleState = new IdleState();
        private final NetState dongleVersionState = new DongleVersionState();
        private final NetState serverVersionState = new ServerVersionState();
        private final NetState localVersionState = new LocalVersionState();
        private final NetState downloadState = new DownloadFirmwareState();
        private final NetState startUpgradeState = new StartUpgradeState();
        private final NetState stoppedState = new StoppedState();

        // shared arguments
        private String dongleHost; // need refresh when connected
        /**
         * Dongle firmware version string as reported by the dongle. It is included in every state
         * broadcast, as null until the dongle answers or after StoppedState clears it.
         */
        private String dongleVersion;
        /**
         * Derived by deleting the dots from dongleVersion, for example "1.2.3" becomes 123. It is
         * then compared with the server record's versionCode.
         */
        private long dongleVersionCode;

        // server firmware or local firmware file
        private FirmwareInfo firmwareInfo;

        private UpgradeStateMachine() {
            super("DongleUpgradeStateMachine");

            // A missing ro.build.type falls back to "user", so such devices read the release
            // record rather than the beta record.
            isUserBuild = SystemProperties.get("ro.build.type", "user").equalsIgnoreCase("user");

            // use different firmware info for beta tests.
            firmwareFileName = isUserBuild? "MD-02_Firmware.json" : "MD-02_Firmware_beta.json";

            // All seven states are registered before setInitialState and start, so the first
            // message, MSG_DONGLE_CONNECT, is handled by IdleState.
            addState(idleState);
            addState(dongleVersionState);
            addState(serverVersionState);
            addState(localVersionState);
            addState(downloadState);
            addState(startUpgradeState);
            addState(stoppedState);

            setInitialState(idleState);
            start();
        }

        /**
         * One firmware record: the download URL, the expected MD5, the version and versionCode,
         * and the local image path taken from its "file" name. The same record is read from the
         * server or from the saved copy in dongleDirectory, and rawJson keeps the exact text so
         * saveJson can write it back unchanged.
         */
        private class FirmwareInfo {
            String url;
            String md5;
            String version;
            long versionCode;
            /**
             * Always inside dongleDirectory, because resolveLocalPath rejects any name that would
             * escape it.
             */
            String localPath;
            long size;
            /**
             * The unparsed JSON, kept so saveJson stores the server text byte for byte rather than
             * a re-serialized form.
             */
            String rawJson;

            public FirmwareInfo(String json) throws JSONException { // from server
                parseJson(json);
            }

            /**
             * Reads the saved record file into one buffer and parses it with the same rules as
             * server JSON, including the path check on "file".
             */
            public FirmwareInfo(File file) throws IOException, JSONException { // from local storage.
                // try to read file
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();

                String json = new String(buffer);
                parseJson(json);
            }

            /**
             * Any missing key or wrong type throws JSONException, which callers treat as a failed
             * check. rawJson is assigned first, so it holds the text even when parsing fails
             * partway.
             */
            void parseJson(String json) throws JSONException {
                rawJson = json;

                JSONObject jsonObject = new JSONObject(json);
                url = jsonObject.getString("url");
                md5 = jsonObject.getString("md5");
                size = jsonObject.getLong("size");

                String fileName = jsonObject.getString("file");
                // Resolved before "version" and "versionCode" are read, so a bad file name rejects
                // the record before those fields are set.
                localPath = resolveLocalPath(fileName);

                version = jsonObject.getString("version");
                versionCode = jsonObject.getLong("versionCode");
            }

            /**
             * Canonicalizes both the base directory and the target so that ".." segments and
             * symlinks are resolved before comparing. For example, "fw.bin" resolves to the dongle
             * directory plus "/fw.bin" and passes, while "../x" resolves to a path in the parent
             * directory and is rejected. An empty name resolves to the base itself, which lacks
             * the trailing separator, and is also rejected.
             */
            private String resolveLocalPath(String fileName) throws JSONException {
                try {
                    File base = new File(dongleDirectory).getCanonicalFile();
                    File target = new File(base, fileName).getCanonicalFile();
                    // Appending File.separator to the base stops a sibling such as "dongle2/..."
                    // from passing as a prefix match of "dongle".
                    if (!target.getPath().startsWith(base.getPath() + File.separator)) {
                        throw new JSONException("invalid firmware file: " + fileName);
                    }
                } catch (IOException e) {
                    throw new JSONException("invalid firmware file: " + fileName);
                }
                // Returns the concatenated path rather than the canonical one; the check above has
                // already confirmed both point inside the directory.
                return dongleDirectory + fileName;
            }

            /**
             * Overwrites the single saved record named by firmwareFileName. checkLocalVersion and
             * the next checkServerVersion read that file back.
             */
            void saveJson() throws IOException {
                File file = new File(dongleDirectory+firmwareFileName);
                FileWriter writer = new FileWriter(file);
                writer.write(rawJson);
                writer.close();
            }
        }

        /**
         * Posts the host as msg.obj. Only IdleState handles this message, where it replaces
         * dongleHost.
         */
        public void connectDongle(String host) {
            sendMessage(MSG_DONGLE_CONNECT, host);
        }

        /**
         * Posted from the cancel broadcast. It takes effect only in DownloadFirmwareState and
         * StartUpgradeState.
         */
        public void cancel() {
            sendMessage(MSG_CANCEL_UPGRADE);
        }

        /**
         * Posted from the start broadcast. It takes effect only in LocalVersionState.
         */
        public void startUpgrade() {
            sendMessage(MSG_START_UPGRADE);
        }

        // State and retrieve the dongle information
        class DongleVersionState extends NetState {
            @Override
            public void enter() {
                logEnter(this);

                // The request is only enqueued here; its answer comes back later as
                // MSG_CHECK_DONGLE_DONE or MSG_CHECK_DONGLE_ERROR.
                checkDongleVersion();
            }

            @Override
            public boolean processMessage(Message msg) {
                logProcess(this, msg);

                switch (msg.what) {
                    case MSG_CHECK_DONGLE_DONE:
                        AppLog.debug(TAG, "Dongle version: "+dongleVersion);
                        // Records in WfdSessionMonitor whether the connected host answered as the
                        // expected dongle type, so the session monitor learns the result even when
                        // no upgrade follows.
                        WfdSessionMonitor.getInstance(getApplicationContext()).setSupportedDongle(true);
                        transitionTo(serverVersionState);
                        break;
                    case MSG_CHECK_DONGLE_ERROR:
                        WfdSessionMonitor.getInstance(getApplicationContext()).setSupportedDongle(false);
                        transitionTo(stoppedState);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }

        // State and Retrieve firmware version from Internet
        class ServerVersionState extends NetState {
            @Override
            public void enter() {
                logEnter(this);

                // Enqueues the server request and broadcasts VERSION_SERVER right away, without
                // waiting for the answer.
                checkServerVersion();
                broadcastState(DONGLE_UPGRADE_VERSION_SERVER);
            }

            @Override
            public boolean processMessage(Message msg) {
                logProcess(this, msg);

                switch (msg.what) {
                    case MSG_CHECK_UPGRADE_DONE:
                        AppLog.debug(TAG, "Upgrade version: "+firmwareInfo.version);
                        // An upgrade is offered only for a strictly newer record. For example,
                        // dongle version "1.2.3" gives 123, so a record with versionCode 130 moves
                        // to LocalVersionState, while 123 or lower returns to idle.
                        if (dongleVersionCode < firmwareInfo.versionCode ) {
                            transitionTo(localVersionState);
                        } else {
                            // Clearing the flag lets a later startDongleUpgrade rebuild the client
                            // and connect again, while the service keeps running in IdleState.
                            started = false;
                            transitionTo(idleState);
                        }
                        break;
                    case MSG_CHECK_SERVER_ERROR:
                        // Falls back to the record saved by an earlier successful server check.
                        // That check answers synchronously with MSG_CHECK_UPGRADE_DONE, which
                        // reruns the version comparison above, or with MSG_CHECK_LOCAL_ERROR.
                        checkLocalVersion();
                        break;
                    case MSG_CHECK_LOCAL_ERROR:
                        started = false;
                        transitionTo(idleState);
                        break;
                    default:
                        return false;
                }

                return true;
            }
        }

        // Firmware is known; wait for the user to start the upgrade.
        class LocalVersionState extends NetState {
            @Override
            public void enter() {
                logEnter(this);

                // The VERSION_LOCAL broadcast tells listeners an upgrade is available and waiting
                // for the user. DownloadFirmwareState and StartUpgradeState also come back here
                // after an error or a cancel, so the user can start again.
                broadcastState(DONGLE_UPGRADE_VERSION_LOCAL);
            }

            @Override
            public boolean processMessage(Message msg) {
                logProcess(this, msg);

                switch (msg.what) {
                    // The state waits indefinitely; only this message leaves it.
                    case MSG_START_UPGRADE:
                        transitionTo(downloadState);
                        break;
                    default:
                        return false;
                }

                return true;
            }
        }

        // State and Download firmware
        class DownloadFirmwareState extends NetState {
            @Override
            public void enter() {
                logEnter(this);

                // If a download is already enqueued when the user cancels, it keeps running. Its
                // DONE or ERROR message then arrives in LocalVersionState, which does not handle
                // it, but a verified file will already be at localPath for the next start.
                downloadFirmware();
                broadcastState(DONGLE_UPGRADE_DOWNLOAD_FIRMWARE);
            }

            @Override
            public boolean processMessage(Message msg) {
                logProcess(this, msg);

                switch (msg.what) {
                    case MSG_DOWNLOAD_FIRMWARE_DONE:
                        transitionTo(startUpgradeState);
                        break;
                    case MSG_DOWNLOAD_FIRMWARE_ERROR:
                    case MSG_CANCEL_UPGRADE:
                        // Download errors and the user's cancel return to waiting, so the user can
                        // start again.
                        transitionTo(localVersionState);
                        break;
                    default:
                        return false;
                }

                return true;
            }
        }

        // State and start upgrade. Return back to LocalVersionState if error occurs.
        class StartUpgradeState extends NetState {
            @Override
            public void enter() {
                logEnter(this);

                // The first request asks the dongle to enter update mode; the image is uploaded
                // only after the dongle returns ErrorCode 0.
                requestStartUpgrade();
                broadcastState(DONGLE_UPGRADE_INSTALLING);
            }

            @Override
            public boolean processMessage(Message msg) {
                logProcess(this, msg);

                switch (msg.what) {
                    case MSG_START_UPGRADE_DONE:
                        // Stays in this state while the upload runs; the next message is
                        // MSG_UPLOAD_FIRMWARE_DONE or MSG_UPLOAD_FIRMWARE_ERROR.
                        uploadFirmware();
                        break;
                    case MSG_START_UPGRADE_ERROR:
                        // The dongle's ErrorCode reaches this state as msg.arg1 through
                        // sendMessage(MSG_START_UPGRADE_ERROR, errorCode). Only the
                        // unstable-network code leads to the cancel-and-retry path below; any
                        // other error returns to waiting.
                        if (msg.arg1 == ERROR_UNSTABLE_NETWORK) {
                            // If the dongle allows the cancel, MSG_CANCEL_UPGRADE_DONE triggers
                            // another start request, so this round can repeat for as long as the
                            // dongle keeps answering with the unstable-network code and allowing
                            // the cancel.
                            requestCancelUpgrade();
                        } else {
                            transitionTo(localVersionState);
                        }
                        break;
                    case MSG_CANCEL_UPGRADE_ERROR:
                    case MSG_UPLOAD_FIRMWARE_ERROR:
                        transitionTo(localVersionState);
                        break;
                    case MSG_CANCEL_UPGRADE_DONE:
                        // retry start upgrade.
                        requestStartUpgrade();
                        break;
                    case MSG_CANCEL_UPGRADE:
                        // The user's cancel asks the dongle to drop its pending update; the answer
                        // reaches LocalVersionState, which leaves it unhandled.
                        requestCancelUpgrade();
                        transitionTo(localVersionState);
                        break;
                    case MSG_UPLOAD_FIRMWARE_DONE:
                        // A successful upload ends the run. StoppedState clears all shared values
                        // and stops the service.
                        transitionTo(stoppedState);
                        break;
                    default:
                        return false;
                }

                return true;
            }
        }

        /**
         * Final state. It has no processMessage override and is entered only after a failed dongle
         * check or a finished upload.
         */
        class StoppedState extends NetState {
            @Override
            public void enter() {
                logEnter(this);

                // Clears the values shared by the states, so the final broadcast carries a null
                // current version and no upgrade version.
                dongleHost = null;
                dongleVersion = null;
                dongleVersionCode = 0;
                firmwareInfo = null;

                broadcastState(DONGLE_UPGRADE_STOPPED);

                // Leads to onDestroy, which broadcasts STOPPED again, quits this state machine and
                // unregisters the receiver.
                DongleUpgradeService.this.stopSelf();
            }
        }

        // Wait for a dongle to connect.
        class IdleState extends NetState {
            @Override
            public void enter() {
                logEnter(this);
            }

            @Override
            public boolean processMessage(Message msg) {
                logProcess(this, msg);

                switch (msg.what) {
                    case MSG_DONGLE_CONNECT:
                        dongleHost = (String) msg.obj; // always update latest dongle address.
                        // Each connect goes through a fresh dongle version check, even when the
                        // same host connects again.
                        transitionTo(dongleVersionState);
                        return true;
                }
                // Start and cancel requests are left unhandled while no dongle is connected.
                return false;
            }
        }

        /**
         * Sends a sticky broadcast, so a receiver registered later still gets the most recent
         * state. The upgrade version extra is added only while firmwareInfo is set, so a listener
         * sees no upgrade version before the server or local check succeeds, or after StoppedState
         * clears it.
         */
        private void broadcastState(int state) {
            Intent intent = new Intent(ACTION_DONGLE_UPGRADE_INFO);

            intent.putExtra(EXTRA_DONGLE_UPGRADE_STATE, state);
            intent.putExtra(EXTRA_DONGLE_CURRENT_VERSION, dongleVersion);
            if (firmwareInfo != null) {
                intent.putExtra(EXTRA_DONGLE_UPGRADE_VERSION, firmwareInfo.version);
            }

            sendStickyBroadcast(intent);
        }

        /**
         * Runs synchronously on the state machine thread and answers by posting a message. That
         * keeps the reply on the same path as the server check, which ServerVersionState already
         * handles.
         */
        private void checkLocalVersion() {
            File firmwareFile = new File(dongleDirectory+firmwareFileName);

            if (firmwareFile.exists()) {
                try {
                    firmwareInfo = new FirmwareInfo(firmwareFile);
                    sendMessage(MSG_CHECK_UPGRADE_DONE);
                } catch (IOException | JSONException e) {
                    AppLog.error(TAG, "checkLocalVersion error: "+e.toString());
                    sendMessage(MSG_CHECK_LOCAL_ERROR);
                }
            } else {
                AppLog.debug(TAG, "LocalVersion is not found");
                sendMessage(MSG_CHECK_LOCAL_ERROR);
            }
        }

        /**
         * Asks the dongle for its type and version. Any non-2xx status, transport failure,
         * non-JSON body or different type is reported the same way, as MSG_CHECK_DONGLE_ERROR.
         */
        private void checkDongleVersion() {
            // Built on the dongleHost set by IdleState. The request goes through
            // mHttpClientDongle, so the dongle's certificate and host name must match what
            // onStartCommand configured.
            String getVersionUrl = "https://"+dongleHost+"/cgi-bin/msupload.sh?Action=RetrieveVersion";
            Request request = new Request.Builder().url(getVersionUrl).build();

            // check that the host is a supported dongle
            mHttpClientDongle.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.debug(TAG, "checkDongleVersion error: "+e.toString());
                    sendMessage(MSG_CHECK_DONGLE_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only 2xx responses are parsed. Other statuses are closed and reported as a
                    // dongle error.
                    if (response.isSuccessful()) {
                        String json = null;
                        try {
                            json = response.body().string();
                            JSONObject jsonObject = new JSONObject(json);
                            String deviceType = jsonObject.getString("Type");
                            // The comparison is exact and case-sensitive. Any other type marks the
                            // dongle unsupported and leads to StoppedState.
                            if (deviceType.equals("MD-02")) {
                                dongleVersion = jsonObject.getString("Version");
                                // The version is set before the DONE message is posted, so
                                // DongleVersionState logs it and ServerVersionState compares it. A
                                // version containing characters other than digits and dots would
                                // make parseLong throw NumberFormatException, which the
                                // JSONException handler does not catch.
                                dongleVersionCode = Long.parseLong(dongleVersion.replace(".", ""));
                                sendMessage(MSG_CHECK_DONGLE_DONE);
                            } else {
                                AppLog.debug(TAG, "NOT Acme dongle type:"+deviceType);
                                sendMessage(MSG_CHECK_DONGLE_ERROR);
                            }
                        } catch (JSONException e) {
                            AppLog.debug(TAG, "parse dongle version error: "+e.toString());
                            sendMessage(MSG_CHECK_DONGLE_ERROR);
                        }
                    } else {
                        AppLog.debug(TAG, "checkDongleVersion error code: "+response.code());
                        response.close();
                        sendMessage(MSG_CHECK_DONGLE_ERROR);
                    }
                }
            });
        }

        /**
         * Fetches the firmware record for this build type, either the release or the beta file. On
         * success it also stores the record in dongleDirectory, so checkLocalVersion can use it
         * when the server cannot be reached later.
         */
        private void checkServerVersion() {
            String url = "https://download.vendor.example/dongle/"+firmwareFileName;
            Request request = new Request.Builder().url(url).build();

            // check the firmware information from the download server.
            mHttpClientFirmware.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.debug(TAG, "checkServerVersion error: "+e.toString());
                    sendMessage(MSG_CHECK_SERVER_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = null;
                        try {
                            json = response.body().string();
                            // Replaces firmwareInfo only after the server JSON parses fully. A
                            // parse error leaves the previous value and reports a server error,
                            // which falls back to the saved record.
                            firmwareInfo = new FirmwareInfo(json);

                            // delete previous downloaded
                            File jsonFile = new File(dongleDirectory + firmwareFileName);
                            // The saved record describes the previous download, and it is read
                            // before the new record overwrites it.
                            if (jsonFile.exists()) {
                                try {
                                    FirmwareInfo info = new FirmwareInfo(jsonFile);
                                    // Deletes the old image only when the server record is
                                    // strictly newer. For example, saved versionCode 120 against
                                    // server 130 removes the 120 image, while an equal versionCode
                                    // keeps it so downloadFirmware can reuse it.
                                    if (firmwareInfo.versionCode > info.versionCode) {
                                        File previousFile = new File(info.localPath);
                                        if (previousFile.exists()) previousFile.delete();
                                    }
                                } catch (IOException | JSONException e) {
                                    AppLog.error(TAG, "read saved firmware record error: "+e.toString());
                                }
                            }

                            try {
                                // A failed save is only logged; the current run goes on with the
                                // in-memory record.
                                firmwareInfo.saveJson();
                            } catch (IOException e) {
                                AppLog.error(TAG, "save firmware record error: "+e.toString());
                            }

                            // Reported as success even if saving failed, because firmwareInfo
                            // already holds the server record.
                            sendMessage(MSG_CHECK_UPGRADE_DONE);
                        } catch (JSONException e) {
                            AppLog.debug(TAG, "parse server firmware version error: "+e.toString());
                            sendMessage(MSG_CHECK_SERVER_ERROR);
                        }
                    } else {
                        AppLog.debug(TAG, "checkServerVersion error code: "+response.code());
                        response.close();
                        sendMessage(MSG_CHECK_SERVER_ERROR);
                    }
                }
            });
        }


        /**
         * Reuses an existing image at localPath without checking it again. In this class a file
         * reaches localPath only through the rename that follows a matching MD5. Otherwise the
         * image is streamed to a temporary file, its MD5 is checked, and the file is then moved
         * into place.
         */
        private void downloadFirmware() {
            File firmwareFile = new File(firmwareInfo.localPath);
            // An image that already exists skips the network entirely, for example after a
            // download that finished after the user cancelled.
            if (firmwareFile.exists()) {
                AppLog.debug(TAG, "firmware file exists:"+firmwareFile.getName());
                sendMessage(MSG_DOWNLOAD_FIRMWARE_DONE);
                return;
            }

            Request request = new Request.Builder().url(firmwareInfo.url).build();

            // download from Internet
            mHttpClientFirmware.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.debug(TAG, "downloadFirmware error: "+e.toString());
                    sendMessage(MSG_DOWNLOAD_FIRMWARE_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        InputStream in = response.body().byteStream();
                        // A fixed temporary name in the same directory. FileOutputStream truncates
                        // it on each attempt, so a partial earlier download does not carry over.
                        File tempDownloadedFile = new File(dongleDirectory+"Firmware.download");
                        try (InputStream body = in;
                             FileOutputStream fos = new FileOutputStream(tempDownloadedFile)) {
                            // try-with-resources closes both the response stream and the file,
                            // even when the copy fails partway.
                            FileUtils.copy(body, fos);
                        } catch (IOException e) {
                            AppLog.error(TAG, "downloadFirmware copy error: "+e.toString());
                            sendMessage(MSG_DOWNLOAD_FIRMWARE_ERROR);
                            return;
                        }

                        String md5 = NetUtils.getMd5Checksum(tempDownloadedFile);
                        // The digest from NetUtils.getMd5Checksum is compared as an exact string
                        // with the record's "md5", so letter case must match. A null digest also
                        // counts as a mismatch and leaves the temporary file in place.
                        if (md5 == null || !md5.equals(firmwareInfo.md5)) {
                            AppLog.error(TAG, "MD5 mismatch: firmware md5:"+firmwareInfo.md5+
                                         "download md5:"+md5);
                            sendMessage(MSG_DOWNLOAD_FIRMWARE_ERROR);
                            return;
                        }

                        // md5 ok, change dowloaded file.
                        tempDownloadedFile.renameTo(firmwareFile);

                        // Posted after the rename. StartUpgradeState later reads the image from
                        // firmwareInfo.localPath.
                        sendMessage(MSG_DOWNLOAD_FIRMWARE_DONE);
                    } else {
                        AppLog.debug(TAG, "downloadFirmware error code: "+response.code());
                        response.close();
                        sendMessage(MSG_DOWNLOAD_FIRMWARE_ERROR);
                    }
                }
            });
        }


        /**
         * Asks the dongle to enter firmware update mode. ErrorCode 0 becomes
         * MSG_START_UPGRADE_DONE. A non-zero code is passed on as the message argument, and
         * transport, HTTP or parse failures become MSG_START_UPGRADE_ERROR with no code.
         */
        private void requestStartUpgrade() {
            String startUrl = "https://"+dongleHost+"/cgi-bin/msupload.sh?Action=StartFirmwareUpdate";
            Request request = new Request.Builder().url(startUrl).build();

            mHttpClientDongle.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.debug(TAG, "startUpgrade error: "+e.toString());
                    sendMessage(MSG_START_UPGRADE_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = null;
                        try {
                            json = response.body().string();
                            JSONObject jsonObject = new JSONObject(json);
                            int errorCode = jsonObject.getInt("ErrorCode");
                            AppLog.debug(TAG, "startUpgrade: "+errorCode);
                            if (errorCode == ERROR_NONE) {
                                sendMessage(MSG_START_UPGRADE_DONE);
                            } else {
                                sendMessage(MSG_START_UPGRADE_ERROR, errorCode);
                            }
                        } catch (JSONException e) {
                            AppLog.debug(TAG, "parse startUpgrade error: "+e.toString());
                            sendMessage(MSG_START_UPGRADE_ERROR);
                        }
                    } else {
                        response.close();
                        sendMessage(MSG_START_UPGRADE_ERROR);
                    }
                }
            });
        }

        /**
         * Asks the dongle to abandon its pending update. The dongle's "AllowCancel" flag decides
         * between DONE and ERROR, and a missing flag or a failed request counts as ERROR.
         */
        private void requestCancelUpgrade() {
            String cancelUrl = "https://"+dongleHost+"/cgi-bin/msupload.sh?Action=CancelUpgradeFirmware";
            Request request = new Request.Builder().url(cancelUrl).build();

            mHttpClientDongle.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.debug(TAG, "cancelUpgrade error: "+e.toString());
                    sendMessage(MSG_CANCEL_UPGRADE_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = null;
                        try {
                            json = response.body().string();
                            JSONObject jsonObject = new JSONObject(json);

                            // {"AllowCancel": false }
                            boolean allow = jsonObject.getBoolean("AllowCancel");
                            AppLog.debug(TAG, "AllowCancel: "+allow);

                            // In StartUpgradeState, DONE leads to another start request, and ERROR
                            // returns to waiting for the user.
                            if (allow) {
                                sendMessage(MSG_CANCEL_UPGRADE_DONE);
                            } else {
                                sendMessage(MSG_CANCEL_UPGRADE_ERROR);
                            }
                        } catch (JSONException e) {
                            AppLog.debug(TAG, "parse cancelUpgrade error: "+e.toString());
                            sendMessage(MSG_CANCEL_UPGRADE_ERROR);
                        }
                    } else {
                        response.close();
                        sendMessage(MSG_CANCEL_UPGRADE_ERROR);
                    }
                }
            });
        }

        /**
         * POSTs the verified image from localPath to the dongle as a multipart form. The part is
         * named "NewImage" and carries the file's own name, with an extra plain "Content-Type"
         * form field. The dongle's ErrorCode decides between done and error.
         */
        private void uploadFirmware() {
            File firmwareFile = new File(firmwareInfo.localPath);

            String uploadUrl = "https://"+dongleHost+"/cgi-bin/msupload.sh?Action=UploadFirmware&Type=MD-02";

            // RequestBody.create with a File streams the image from disk when the request is
            // written, so the file at localPath must still exist while the upload runs.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("NewImage", firmwareFile.getName(),
                            RequestBody.create(firmwareFile, MediaType.parse("application/octet-stream")))
                    .addFormDataPart("Content-Type", "application/octet-stream")
                    .build();

            Request request = new Request.Builder()
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();

            // Uses the dongle client, whose 120-second write timeout bounds how long sending the
            // image may stall.
            mHttpClientDongle.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.debug(TAG, "uploadFirmware error: "+e.toString());
                    sendMessage(MSG_UPLOAD_FIRMWARE_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = null;
                        try {
                            json = response.body().string();
                            JSONObject jsonObject = new JSONObject(json);
                            int errorCode = jsonObject.getInt("ErrorCode");

                            AppLog.debug(TAG, "uploadFirmware: "+errorCode);
                            // Only ErrorCode 0 counts as a finished upload. Any other code, like
                            // an HTTP or parse failure, returns to LocalVersionState.
                            if (errorCode == ERROR_NONE) {
                                sendMessage(MSG_UPLOAD_FIRMWARE_DONE);
                            } else {
                                sendMessage(MSG_UPLOAD_FIRMWARE_ERROR);
                            }

                        } catch (JSONException e) {
                            AppLog.debug(TAG, "parse uploadFirmware error: "+e.toString());
                            sendMessage(MSG_UPLOAD_FIRMWARE_ERROR);
                        }
                    } else {
                        AppLog.debug(TAG, "uploadFirmware errorCode: "+response.code());
                        response.close();
                        sendMessage(MSG_UPLOAD_FIRMWARE_ERROR);
                    }
                }
            });
        }

        private void logEnter(NetState state) {
            AppLog.debug(TAG, "State:"+state.getName()+" enter.");
        }

        /**
         * Looks up messageNames by msg.what, which relies on the MSG_* values running 0 to 15 with
         * no gaps.
         */
        private void logProcess(NetState state, Message msg) {
            AppLog.debug(TAG, "State:"+state.getName()+" process msg:"+messageNames[msg.what]);
        }
    }

    /**
     * Permission required of senders of the start and cancel broadcasts, applied in
     * registerReceiver in onCreate.
     */
    private static final String BC_PERMISSION = "com.motorola.mobiledesktop.permission.INTERNAL";
    /**
     * Action of the sticky progress broadcast. Its extras are the state code, the current dongle
     * version and, when known, the upgrade version.
     */
    private static final String ACTION_DONGLE_UPGRADE_INFO = "com.motorola.mobiledesktop.action_dongle_upgrade_info";
    private static final String ACTION_DONGLE_UPGRADE_START = "com.motorola.mobiledesktop.action_dongle_upgrade_start";
    private static final String ACTION_DONGLE_UPGRADE_CANCEL = "com.motorola.mobiledesktop.action_dongle_upgrade_cancel";
    private static final String EXTRA_DONGLE_UPGRADE_STATE = "extra_dongle_upgrade_state";
    private static final String EXTRA_DONGLE_CURRENT_VERSION = "extra_dongle_current_version";
    private static final String EXTRA_DONGLE_UPGRADE_VERSION = "extra_dongle_upgrade_version";

    /**
     * Values sent in EXTRA_DONGLE_UPGRADE_STATE. Each one is sent when a state is entered:
     * VERSION_SERVER, VERSION_LOCAL, DOWNLOAD_FIRMWARE and INSTALLING from their states, and
     * STOPPED from StoppedState and onDestroy.
     */
    private static final int DONGLE_UPGRADE_STOPPED = 6;
    private static final int DONGLE_UPGRADE_VERSION_SERVER = 2;
    private static final int DONGLE_UPGRADE_VERSION_LOCAL = 3;
    private static final int DONGLE_UPGRADE_DOWNLOAD_FIRMWARE = 4;
    private static final int DONGLE_UPGRADE_INSTALLING = 5;


    /**
     * Message codes for the state machine. They also serve as indexes into messageNames, so they
     * must stay dense and in the same order.
     */
    private static final int MSG_DONGLE_CONNECT = 0;
    private static final int MSG_CHECK_DONGLE_DONE = 1;
    private static final int MSG_CHECK_DONGLE_ERROR = 2;
    private static final int MSG_CHECK_UPGRADE_DONE = 3;
    private static final int MSG_CHECK_SERVER_ERROR = 4;
    private static final int MSG_CHECK_LOCAL_ERROR = 5;
    private static final int MSG_START_UPGRADE = 6;
    private static final int MSG_CANCEL_UPGRADE = 7;
    private static final int MSG_DOWNLOAD_FIRMWARE_DONE = 8;
    private static final int MSG_DOWNLOAD_FIRMWARE_ERROR = 9;
    private static final int MSG_START_UPGRADE_DONE = 10;
    private static final int MSG_START_UPGRADE_ERROR = 11;
    private static final int MSG_CANCEL_UPGRADE_DONE = 12;
    private static final int MSG_CANCEL_UPGRADE_ERROR = 13;
    private static final int MSG_UPLOAD_FIRMWARE_DONE = 14;
    private static final int MSG_UPLOAD_FIRMWARE_ERROR = 15;

    /**
     * ErrorCode value that the dongle returns on success, for both the start-update and the upload
     * requests.
     */
    private static final int ERROR_NONE = 0;
    // start upgrade refused because of an unstable network
    private static final int ERROR_UNSTABLE_NETWORK = -13;
}
