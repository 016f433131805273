/*
 * Handles a scanned barcode passed in the launching intent and starts one of two connection flows,
 * either to a wireless display whose MAC matches the barcode or to RDP clients over HTTPS. In the
 * display flow, onCreate calls checkConnectionEnvironment, which requires hotspot off, Wi-Fi on
 * and location on. It then calls startConnectDongle, and tryConnectAfterScan runs again on every
 * scan refresh and retry. In the RDP flow, the network callback collects client IPs and starts the
 * server, and onRdpCertificateReady supplies the fingerprint. requestConnect needs both before it
 * posts to every client IP of the first network. The connecting flag, rdpNetworks,
 * remainingUrlCount and connectedNetworkType are shared by UI, taskRunner and HTTP callback
 * threads, and ConnectStateManager type 1 ends the flow through sendConnectedSuccess.
 */
package com.motorola.mobiledesktop.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.RdpServerManager;
import com.motorola.mobiledesktop.RemoteControllerService;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.scan.qrcode.BarcodeParser;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.rdp.RdpHttpManager;
import app.util.AppLog;
import app.util.NetUtils;
import app.util.ServiceUtils;
import app.util.SettingsUtils;
import util.TaskRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the certificate listener so that RdpServerManager delivers the fingerprint to
 * onRdpCertificateReady. It is registered in onCreate and removed in clearAllListeners.
 */
public class BarcodeResultActivity extends BaseAppcompatActivity implements RdpServerManager.RdpServerManagerListener {
    private static final String TAG = "BarcodeResultActivity";
    private SwitchDialogManager dialogManager;

    private MotoDesktopCoreManager coreManager;
    private ConnectStateManager connectStateManager;
    /**
     * Background runner for network-callback work, requestConnect after the certificate arrives,
     * and onRdpConnected, which keeps their HTTP setup off the UI thread.
     */
    TaskRunner taskRunner = new TaskRunner();

    /**
     * Guard for requestConnect, which refuses to start a round while this is true.
     * showConnectingView sets it. showError, showErrorWithAction, onRdpConnected and a failed
     * round clear it.
     */
    private boolean connecting = false;
    /**
     * Stays true once a matching display is found, so later scan refreshes never issue a second
     * connect. Reconnects come only from onConnectError.
     */
    private boolean dongleConnecting = false;
    /**
     * The three radio flags mirror the last seen state, so the receiver reacts only to transitions
     * and not to repeated broadcasts of the same state.
     */
    private boolean wifiEnabled = false;
    private boolean hotspotEnabled = false;
    private boolean locationEnabled = false;

    private RdpNetworkManager rdpNetworkManager;
    private final int initialRetryCount = 1;
    /**
     * Extra rounds allowed before the head network is dropped. It is only decremented, never
     * reset. Example: the limit is 1 and the network has 2 IPs. Both fail, so the limit becomes 0
     * and the same network is retried. Both fail again, so the network is removed and the next one
     * gets a single round.
     */
    private int connectRetryLimit = initialRetryCount;
    /**
     * Null until onRdpCertificateReady. requestConnect returns early while it is null or empty,
     * then sends it with each connect request.
     */
    private String certFingerprint;
    /**
     * Never reassigned in this class, so startServer always receives 0.
     */
    private int serverMode = 0;
    /**
     * Passed to every RdpHttpManager.newCall and cleared in onDestroy.
     */
    private List<String> requestTags = new ArrayList<>();
    private RelativeLayout connectingLayout;
    private RelativeLayout errorLayout;
    private TextView errorText;
    private TextView errorOkButton;
    private TextView cancelButton;
    private TextView errorCancelButton;
    private TextView connectingText;
    private PowerManager.WakeLock wakeLock;
    private BarcodeParser barcodeParser;
    /**
     * The display that matched the barcode MAC. The 10-second timer in tryConnectAfterScan treats
     * null as not found.
     */
    private MotoWifiDisplay targetDisplay = null;
    /**
     * Counts reconnects made in onConnectError and is only used for logging.
     */
    private int retryCount = 0;
    /**
     * Lets tryConnectAfterScan schedule the unavailable-device timer at most once. Finding a
     * display also clears it.
     */
    private boolean searchPending = true;
    /**
     * Set in onResume and cleared in onPause. onConnectError retries only while it is true and
     * finishes otherwise.
     */
    private boolean resumed = false;
    /**
     * Maps each client IP to the phone IP of its network, so each request form can carry the
     * matching phoneIp. It is filled on taskRunner.
     */
    private final Map<String, String> phoneIpMap = new HashMap<>();

    /**
     * Null until the network callback fires. requestConnect always works on index 0 and removes it
     * once its retries are exhausted, so the list shrinks as networks fail.
     */
    private List<RdpNetworkManager.RdpNetworkInfo> rdpNetworks = null;
    /**
     * Client-IP requests of the current round that have not failed yet. When it reaches 0, the
     * round counts as failed.
     */
    private int remainingUrlCount = 0;

    private BroadcastReceiver wifiReceiver;

    /**
     * Only the list-only onAvailable drives the flow. The overload with a status does nothing.
     */
    private RdpNetworkManager.RdpNetworkCallback rdpNetworkCallback = new RdpNetworkManager.RdpNetworkCallback() {
        @Override
        public void onAvailable(List<RdpNetworkManager.RdpNetworkInfo> networkInfos) {
            AppLog.debug(TAG, "onAvailable");
            // Assigned on the callback thread before the hop to taskRunner, so a requestConnect
            // triggered by the certificate can see the list.
            rdpNetworks = networkInfos;
            AppLog.debug(TAG, "RdpNetwork available size: " + rdpNetworks.size());
            // Collect all phone IPs
            taskRunner.execute(() -> {
                // Cleared first so that IPs from an earlier set of networks do not keep stale
                // phone IPs.
                phoneIpMap.clear();
                for (RdpNetworkManager.RdpNetworkInfo networkInfo : rdpNetworks) {
                    for (String clientIp : networkInfo.getClientIps()) {
                        phoneIpMap.put(clientIp, networkInfo.getPhoneIp());
                    }
                }
                // Starts the server, then tries to connect. If the fingerprint is still missing,
                // requestConnect returns and onRdpCertificateReady calls it again later.
                startRdpServer(networkInfos);
                requestConnect();
            });
        }

        @Override
        public void onAvailable(int status, List<RdpNetworkManager.RdpNetworkInfo> networkInfos) {

        }
    };

    /**
     * Releases the networks tied to the barcode's device name and broadcasts a server stop.
     * showError calls it, so every shown error also shuts the server down.
     */
    private void stopRdpServer() {
        // stop rdp task
        rdpNetworkManager.releaseNetworks(barcodeParser.getDeviceName());

        AppLog.debug(TAG, "stopRdpServer");

        RemoteControllerService.sendStopServerBroadcast(this, false);
    }

    private void cancelAllRequests() {
        AppLog.debug(TAG, "cancelAllRequest");
        RdpHttpManager.getInstance().cancelAllCalls();
    }

    /**
     * Only dongle barcodes can have a display connect in flight, so other barcodes skip the
     * core-manager call.
     */
    private void cancelDongleConnect() {
        if (barcodeParser.isDongleBarcode()) {
            // Cancel the connection that has been sent to dongle when connecting
            AppLog.debug(TAG, "cancelDongleConnect");
            coreManager.cancelWifiDisplayConnect();
        }
    }

    /**
     * The null checks cover onCreate paths that return before connectStateManager is assigned.
     */
    private void clearAllListeners() {
        AppLog.debug(TAG, "clearAllListener");
        if (connectStateManager != null) {
            connectStateManager.removeConnectStateListener(connectStateListener);
        }
        if (rdpNetworkManager != null) {
            rdpNetworkManager.clearNetworkCallback();
        }
        RdpServerManager.clearCertificateListener(this);
    }

    /**
     * Checks the gates in a fixed order: hotspot, then Wi-Fi, then location. Each failing gate
     * shows a dialog and returns. The receiver registered here calls this method again when a
     * blocking condition clears, so the flow resumes on its own once the user acts.
     */
    private void checkConnectionEnvironment() {
        coreManager = MotoDesktopCoreManager.getInstance(this);
        // The old receiver is unregistered first, because each re-entry registers a new one and
        // they would otherwise stack.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) ||
                        WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int state = intent.getIntExtra(
                            WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN
                    );
                    // Wi-Fi turning on and hotspot turning off each re-run the whole check, since
                    // those states blocked progress. The opposite transitions only update the
                    // flags.
                    switch (state) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            if (!wifiEnabled) {
                                AppLog.debug(TAG, "WIFI_STATE_ENABLED");
                                wifiEnabled = true;
                                checkConnectionEnvironment();
                            }
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            if (wifiEnabled) {
                                AppLog.debug(TAG, "WIFI_STATE_DISABLED");
                                wifiEnabled = false;
                            }
                            break;
                        case WifiManager.WIFI_AP_STATE_ENABLED:
                            if (!hotspotEnabled) {
                                AppLog.debug(TAG, "WIFI_AP_STATE_ENABLED");
                                hotspotEnabled = true;
                            }
                            break;
                        case WifiManager.WIFI_AP_STATE_DISABLED:
                            if (hotspotEnabled) {
                                AppLog.debug(TAG, "WIFI_AP_STATE_DISABLED");
                                hotspotEnabled = false;
                                checkConnectionEnvironment();
                            }
                            break;
                        default:
                            break;
                    }
                } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                    // Location only triggers a re-check when it changes to enabled. Turning it off
                    // just records the state.
                    boolean enabled = intent.getBooleanExtra(LocationManager.EXTRA_PROVIDER_ENABLED, false);
                    AppLog.debug(TAG, "location enabled:" + enabled);
                    if (locationEnabled != enabled) {
                        locationEnabled = enabled;
                        if (enabled) {
                            checkConnectionEnvironment();
                        }
                    }
                }
            }
        };

        // The receiver is registered before any gate is tested, so a change made from a dialog
        // button is observed.
        IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
        if (isHotspotEnabled()) {
            AppLog.debug(TAG, "isHotspotEnabled true");
            hotspotEnabled = true;
            // The button only switches to the connecting view. The broadcast that follows the
            // hotspot change re-enters this method to continue.
            showActionDialog(R.string.miracast_hotspot_on, R.string.miracast_turn_off, v -> {
                AppLog.debug(TAG, " turn off hotspot");
                coreManager.disableHotspot();
                showConnectingView();
            });
            return;
        }
        hotspotEnabled = false;
        if (!isWifiEnabled()) {
            AppLog.debug(TAG, "isWifiEnabled false");
            wifiEnabled = false;
            showActionDialog(R.string.miracast_wifi_off, R.string.miracast_turn_on, v -> {
                AppLog.debug(TAG, " turn on wifi");
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
                showConnectingView();
            });
            return;
        }
        wifiEnabled = true;
        if (!isLocationEnabled()) {
            AppLog.debug(TAG, "isWifiEnabled false");
            locationEnabled = false;
            showActionDialog(R.string.miracast_location_off, R.string.miracast_turn_on, v -> {
                AppLog.debug(TAG, " turn on location");
                enableLocation();
                showConnectingView();
            });
            return;
        }
        locationEnabled = true;
        // A VPN produces a warning toast only, and the connection attempt goes ahead.
        if (NetUtils.isVpnEnabled(this)) {
            Toast.makeText(this, R.string.miracast_vpn_tip, Toast.LENGTH_LONG).show();
        }
        showConnectingView();
        // If the core service is not bound yet, the dongle connect waits for it. The listener
        // removes itself, so startConnectDongle runs once for that binding.
        if (coreManager.isServiceConnected()) {
            startConnectDongle();
        } else {
            coreManager.addServiceConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
                @Override
                public void onCoreServiceConnected() {
                    startConnectDongle();
                    coreManager.removeServiceConnectionListener(this);
                }

                @Override
                public void onCoreServiceDisconnected() {

                }

                @Override
                public void onCoreBindingDied() {

                }

            });
        }
    }

    /**
     * Stops the scan and drops the display callback, then unregisters the receiver. Nulling the
     * receiver prevents a second unregister.
     */
    private void unregisterListeners() {
        if (coreManager != null) {
            coreManager.stopWifiDisplayScan();
            coreManager.unregisterWifiDisplayCallback(wifiDisplayCallback);
        }
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    /**
     * Builds both panels. The connecting panel shows by default and the error panel starts hidden.
     */
    private void initViews() {
        setContentView(R.layout.activity_barcode_result);

        errorLayout = findViewById(R.id.connect_error_ll);
        errorText = findViewById(R.id.connect_error_tv);
        errorOkButton = findViewById(R.id.connect_error_ok);
        cancelButton = findViewById(R.id.connecting_canncel);
        connectingLayout = findViewById(R.id.connecting_ll);
        connectingText = findViewById(R.id.connecting);
        errorLayout.setVisibility(View.GONE);
        // Default OK action. It finishes only for non-dongle barcodes, and for dongles it does
        // nothing until showErrorWithAction installs its own listener.
        errorOkButton.setOnClickListener(v -> {
            if (!barcodeParser.isDongleBarcode()) {
                finish();
            }
        });

        if (barcodeParser.isRdp2Barcode()) {
            // Starts disabled for this barcode type. Both outcomes of the connect request
            // re-enable it.
            cancelButton.setEnabled(false);
        }
        // Tears down in order: any pending display connect, then HTTP calls, then listeners, then
        // the activity.
        cancelButton.setOnClickListener(v -> {
            AppLog.debug(TAG, "handleCancelBtn");
            cancelDongleConnect();
            cancelAllRequests();
            clearAllListeners();
            finish();
        });
        // For dongles the error panel gets a second button, and OK is relabelled because the
        // environment dialogs use it as the turn-on action.
        if (barcodeParser.isDongleBarcode()) {
            connectingText.setText(R.string.connecting_dongle);
            errorOkButton.setText(R.string.miracast_turn_on);
            // Looked up only for dongle barcodes, and showErrorWithAction touches it only in that
            // case.
            errorCancelButton = findViewById(R.id.connect_error_cancel);
            errorCancelButton.setVisibility(View.VISIBLE);
            errorCancelButton.setOnClickListener(v -> finish());
        }
    }

    private boolean isHotspotEnabled() {
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        return manager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED;
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isLocationEnabled();
    }

    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    // 0: not connected, 1: connected over USB, 2: connected over Wi-Fi
    private int connectedNetworkType = 0;

    /**
     * Runs on taskRunner or an HTTP callback thread, and UI changes go through runOnUiThread. It
     * needs a fingerprint, a non-null network list and a server switch of 1. It posts to every
     * client IP of the head network in parallel. The first response cancels the others, and a
     * fully failed round calls this method again.
     */
    private void requestConnect() {
        if (certFingerprint == null || TextUtils.isEmpty(certFingerprint)) {
            AppLog.debug(TAG, "Not start by fingerPrint is null, waiting for generate");
            return;
        }
        // If an earlier response recorded connection type 1 or 2 and that link is now down, the
        // attempt fails instead of retrying.
        if ((connectedNetworkType == 1 &&
                !rdpNetworkManager.isUsbConnected()
        ) ||
                (connectedNetworkType == 2 &&
                        !rdpNetworkManager.isWifiConnected()
                )) {
            runOnUiThread(() -> showError(R.string.connection_failed));
            return;
        }
        if (rdpNetworks == null) {
            AppLog.debug(TAG, "Not start by rdp network is null");
            return;
        }
        //when no networks
        if (rdpNetworks.isEmpty()) {
            // With no usable networks left, the message depends on which link is still up: USB,
            // then Wi-Fi, then none.
            if (rdpNetworkManager.isUsbConnected()) {
                runOnUiThread(() -> showError(R.string.usb_connect_not_support));
            } else if (rdpNetworkManager.isWifiConnected()) {
                runOnUiThread(() -> showError(R.string.response_error_wifi_timeout));
            } else {
                runOnUiThread(() -> showError(R.string.no_network_connected));
            }
            return;
        }

        // The connecting flag keeps a second caller from starting an overlapping round while one
        // is in flight.
        if (DesktopUtils.getServerSwitchStatus(this) != 1 || connecting) {
            AppLog.debug(TAG, "Not start by mConnecting:" + connecting);
            return;
        }
        runOnUiThread(this::showConnectingView);

        final RdpNetworkManager.RdpNetworkInfo network = rdpNetworks.get(0);
        // A head network with no client IPs skips the loop and goes to the USB-not-supported error
        // in the else branch.
        remainingUrlCount = network.getClientIps().size();
        if (remainingUrlCount > 0) {
            for (String clientIp : network.getClientIps()) {
                enableTdls(clientIp);
                // Every client is contacted on the fixed port 9833 at path /rdp/connect over
                // HTTPS.
                String url = "https://" + clientIp + ":" + 9833
                        + "/rdp/connect";
                AppLog.debug(TAG, "requestConnect - start:" + url);
                FormBody.Builder formBody = new FormBody.Builder();
                String ip = phoneIpMap.get(clientIp);
                if (!TextUtils.isEmpty(ip)) {
                    formBody.add("phoneIp", ip);
                }

                // The token is sent only when the barcode has a non-empty version.
                if (!TextUtils.isEmpty(barcodeParser.getVersion())) {
                    formBody.add("token", barcodeParser.getToken());
                }
                if (certFingerprint != null && !TextUtils.isEmpty(certFingerprint)) {
                    AppLog.debug(TAG, "certfingerprint: " + certFingerprint);
                    formBody.add("certfingerprint", certFingerprint);
                }
                formBody.add("deviceId", DesktopUtils.getDeviceId(getApplicationContext()));
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody.build())
                        .build();

                // Each call is created with the parser and the shared tag list, so
                // cancelAllRequests can stop all calls at once.
                RdpHttpManager.getInstance().newCall(barcodeParser, requestTags, request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // re-enable the cancel button
                        runOnUiThread(() -> cancelButton.setEnabled(true));
                        String errorMsg = e.getMessage();
                        // Canceled calls are expected after a response or a user cancel. They only
                        // log and do not decrement remainingUrlCount.
                        if (call.isCanceled()) {
                            AppLog.error(TAG, "onFailure call canceled - url:" + url);
                        } else {
                            AppLog.error(TAG, "onFailure - url:" + url + ", error msg:"
                                    + errorMsg, e);

                            // Once any response has set a connection type, the remaining failures
                            // are ignored.
                            if (connectedNetworkType != 0) {
                                //cancel all requests  in connectStateChanged when connect status becomes true
                                AppLog.error(TAG, "Have been connected!");
                                return;
                            }
                            // A certificate mismatch is recognised by a substring of the exception
                            // message and ends the flow without a retry.
                            if (errorMsg != null && errorMsg.contains("ReadyForCertException")) {
                                runOnUiThread(() -> showError(R.string.https_cert_not_match));
                            } else {
                                AppLog.debug(TAG, "requestConnect "
                                        + "Using " + network.getTypeName() + " to request timeout, retry num:" + connectRetryLimit + ",remain url num:" + remainingUrlCount
                                );
                                // Reads the phone IP again from the network's interface. If the
                                // interface has lost its IP, the network is dropped at once, even
                                // with other URLs still pending.
                                String phoneIp = NetUtils.getInterfaceIp(network.getIface());
                                remainingUrlCount--;
                                // Example with 3 IPs: the count goes 3, 2, 1, 0. Only the third
                                // failure ends the round, and it then either uses a retry or
                                // removes the network.
                                if (remainingUrlCount == 0 || TextUtils.isEmpty(phoneIp)) {
                                    if (connectRetryLimit <= 0 || TextUtils.isEmpty(phoneIp)) {
                                        rdpNetworks.remove(0);
                                    } else {
                                        --connectRetryLimit;
                                    }
                                    // Cleared so the call below passes the connecting guard.
                                    connecting = false;
                                    requestConnect();
                                }
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reads the whole body as a string, which also consumes the response.
                        String result = response.body().string();
                        AppLog.debug(TAG, "onResponse - url:" + url + ", result:" + result);
                        // The first response wins. Sibling calls still pending are canceled and
                        // land in onFailure with isCanceled true.
                        cancelAllRequests();
                        // Expiry is detected by a substring of the response text and shown as an
                        // error without a retry.
                        if (result.contains("Qr code expired")) {
                            runOnUiThread(() -> {
                                showError(R.string.http_qr_expire);
                            });

                        } else {
                            //if connect successfully, should enable the cancel button
                            runOnUiThread(() -> cancelButton.setEnabled(true));
                            // Type 1 if the URL contains the cached device id, otherwise 2. The
                            // link check at the top of requestConnect relies on this value.
                            connectedNetworkType = url.contains(DesktopUtils.getCachedDeviceId()) ?
                                    1 : 2;
                        }
                    }
                });
            }

        } else {
            runOnUiThread(() -> showError(R.string.usb_connect_not_support));
        }
    }

    private void enableLocation() {
        MotoDesktopCoreManager.getInstance(this).enableLocation();
    }

    /**
     * Passes dialog_cancel as the cancel resource. Because it is non-zero, dongle dialogs keep the
     * cancel button visible.
     */
    private void showActionDialog(int stringId, int positiveBtnId, View.OnClickListener okListener){
        showErrorWithAction(stringId, R.string.dialog_cancel, positiveBtnId, okListener);
    }

    /**
     * Sets the connecting flag as well as swapping panels, so it also acts as the guard that
     * blocks requestConnect.
     */
    private void showConnectingView() {
        connecting = true;
        errorLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the display switch on if needed, then starts the scan. The displays already known are
     * checked right away, so a listed device connects without waiting for a refresh.
     */
    private void startConnectDongle() {
        AppLog.debug(TAG, "startConnectDongle, mac=" + barcodeParser.getDongleJson());
        if (!coreManager.isWifiDisplaySwitchOn()) {
            AppLog.debug(TAG, "startConnectDongle setWifiDisplaySwitch true");
            coreManager.setWifiDisplaySwitch(true);
        }
        coreManager.registerWifiDisplayCallback(wifiDisplayCallback);
        coreManager.startWifiDisplayScan();
        tryConnectAfterScan(coreManager.getWifiDisplays());
    }

    /**
     * Routes display events back into the activity. Every refresh triggers a new match attempt,
     * and every connect error triggers a reconnect.
     */
    class WifiDisplayCallback extends MotoDesktopCoreManager.IWifiDisplayCallback {

        public WifiDisplayCallback() {
            super(TAG);
        }

        @Override
        public void onRefreshDevices(final List<MotoWifiDisplay> deviceList) {
            AppLog.debug(TAG, "IWifiDisplayCallback onRefreshDevices");
            // Each refresh retries the match. Once dongleConnecting is set, later refreshes return
            // early.
            tryConnectAfterScan(deviceList);
        }

        @Override
        public void onConnectError() {
            // Errors before any match are ignored. After a match it reconnects on every error
            // while resumed and finishes when in the background.
            if (targetDisplay != null) {
                if (resumed) {
                    retryCount++;
                    AppLog.debug(TAG, "IWifiDisplayCallback onConnectError retry:" + retryCount);
                    coreManager.connectWifiDisplay(targetDisplay);
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onConnected() {

        }
    }

    /**
     * Kept in a field so that the same instance is passed to both register and unregister.
     */
    private final WifiDisplayCallback wifiDisplayCallback = new WifiDisplayCallback();

    /**
     * super is not called, so Back does nothing. The user leaves through the buttons, dialogs or
     * connection-state changes.
     */
    @Override
    public void onBackPressed() {
        AppLog.debug(TAG, "onBackPressed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below check gates in order: RDP 2.0 barcode, admin-disabled display, active
        // hotspot, and an existing connection. Each blocking case shows a dialog whose action
        // finishes the activity.
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate " + this.toString());
        dialogManager = new SwitchDialogManager();
        Intent intent = getIntent();
        String barcode = intent.getStringExtra("BARCODE_RESULT");
        barcodeParser = new BarcodeParser(barcode);
        if (!barcodeParser.isRdpOrDongleBarcode()) {
            finish();
        }
        // Rdp 2.0 is not supported now
        if (barcodeParser.isRdp2Barcode()) {
            String msg = DesktopUtils.getReadyForLinkTip(this, R.string.scan_rdp_2_not_support);
            dialogManager.showOkDialog(this,
                    msg,
                    () -> finish());
            AppLog.warn(TAG, "onCreate rdp2.0 qrcode, does not support it");
            return;
        }
        // Check whether Ready For display has been disabled by the admin
        if (barcodeParser.isDongleBarcode() && !SettingsUtils.isReadyForDisplay(getApplicationContext())) {
            dialogManager.showOkDialogWithResId(this,
                    R.string.main_disable_reason_admin_disable_miracast,
                    ()-> finish());
            AppLog.warn(TAG, "onCreate thinkshield disable it");
            return;
        }
        // Check to turn off soft ap
        if (barcodeParser.isDongleBarcode() && NetUtils.isWifiApEnabled(getApplicationContext())) {
            AppLog.warn(TAG, "onCreate isHotspotEnabled");
            dialogManager.showHotspotOnDialog(this, new SwitchDialogManager.DialogCallback() {
                @Override
                public void onConfirmed() {
                    finish();
                }

                @Override
                public void onCancelled() {
                    finish();
                }
            });
            return;
        }
        // State and certificate listeners are registered before the views exist, so early
        // callbacks are not missed.
        connectStateManager = ConnectStateManager.getInstance(getApplicationContext());
        connectStateManager.addConnectStateListener(connectStateListener);
        RdpServerManager.setCertificateListener(this);

        int mConnectType = connectStateManager.getConnectType();
        // A connect type of 1 or 2 reported by ConnectStateManager blocks a dongle barcode with a
        // dialog.
        if (barcodeParser.isDongleBarcode() &&
                (mConnectType == 1 ||
                        mConnectType == 2)) {
            dialogManager.showOkDialogWithResId(
                    this,
                    R.string.scan_can_not_connect_wfd,
                    () -> finish());
        } else {
            initViews();
            // Only dongles start the environment check here. The RDP flow goes ahead through the
            // network and certificate callbacks.
            if (barcodeParser.isDongleBarcode()) {
                checkConnectionEnvironment();
            }
        }
    }

    /**
     * Clears the connecting flag, then reports success to the client, and that report finishes the
     * activity.
     */
    private void onRdpConnected(String ip) {
        connecting = false;
        sendConnectedSuccess(ip);
    }

    private ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {
        @Override
        public void onConnectStateChanged(int connectType, String clientName, String clientIp) {
            AppLog.debug(TAG, "onConnectStateChanged -"
                    + " connectType:" + connectType
                    + ", ip:" + clientIp
            );
            // Type 1 reports success on taskRunner so the HTTP setup stays off the calling thread.
            // Types 3 and 0 finish directly.
            if (connectType == 1) {
                taskRunner.execute(() -> onRdpConnected(clientIp));
            } else if (connectType == 3) {
                finish();
            } else if (connectType == 0) {
                finish();
            }
        }

        @Override
        public void onRdpServerListening() {
        }

        @Override
        public void onRdpConnectTimeout() {
            AppLog.debug(TAG, "onRdpConnectTimeout");
            finish();
        }

        @Override
        public void onRdpExceptionDisconnected(String clientIp) {
            AppLog.debug(TAG, "onRdpExceptionDisconnected"
                            + " - ip:" + clientIp
            );
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the display callback and receiver, clears request tags, releases the wake
        // lock, cancels calls and removes listeners.
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy");
        unregisterListeners();
        requestTags.clear();
        releaseWakelock();
        cancelAllRequests();
        clearAllListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause");
        resumed = false;
    }

    /**
     * Synchronized so that the initial check and concurrent scan refreshes cannot both connect to
     * a display.
     */
    private synchronized void tryConnectAfterScan(List<MotoWifiDisplay> deviceList) {
        if (dongleConnecting) {
            AppLog.debug(TAG, "tryConnectAfterScan dongleConnecting");
            return;
        }
        if (deviceList != null) {
            for (MotoWifiDisplay device : deviceList) {
                // A display matches only if it is available, can connect, and its MAC equals the
                // barcode's value.
                if (device != null
                        && device.available && device.canConnect
                        && barcodeParser.getDongleJson().equals(device.macAddress)) {
                    AppLog.debug(TAG, "tryConnectAfterScan found display:" + device);
                    dongleConnecting = true;
                    targetDisplay = device;
                    searchPending = false;
                    coreManager.connectWifiDisplay(device);
                    break;
                }
            }
        }
        // Scheduled once. After 10 seconds it shows the unavailable dialog if nothing has matched
        // yet.
        if (targetDisplay == null && searchPending) {
            searchPending = false;
            ScheduledExecutorService scheduledExecutorService =
                    Executors.newScheduledThreadPool(1);
            scheduledExecutorService.schedule(() -> {
                if (targetDisplay == null) {
                    AppLog.warn(TAG, "tryConnectAfterScan there is not find the display, mac="
                            + barcodeParser.getDongleJson());
                    runOnUiThread(() ->
                            showErrorWithAction(R.string.dialog_miracast_unavailable_device_barcode, 0,
                            R.string.dialog_ok,
                            v -> {
                                cancelDongleConnect();
                                finish();
                            })
                    );
                } else {
                    AppLog.warn(TAG, "tryConnectAfterScan find the display, mac=" + barcodeParser.getDongleJson()
                    + " don`t need to show the unavailable dialog");
                }
            }, 10, TimeUnit.SECONDS);
            // shutdown still lets the already scheduled task run, because a
            // ScheduledThreadPoolExecutor keeps delayed tasks by default. The pool thread then
            // ends.
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * Tells the connected client that the session is up and finishes the activity whether the call
     * succeeds or fails.
     */
    private void sendConnectedSuccess(String ip) {
        String url = "https://" + ip + ":" + 9833
                + "/rdp/connect/success";
        AppLog.debug(TAG, "sendConnected - start:" + url);
        //cancel old request firstly
        cancelAllRequests();
        FormBody.Builder formBody = new FormBody.Builder();
        String mPhoneIp = phoneIpMap.get(ip);
        if (!TextUtils.isEmpty(mPhoneIp)) {
            formBody.add("phoneIp", mPhoneIp);
        }

        formBody.add("deviceId", DesktopUtils.getDeviceId(getApplicationContext()));
        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
        RdpHttpManager.getInstance().newCall(barcodeParser, requestTags, request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e.getMessage();
                AppLog.error(TAG, "onFailure - url:" + url + ", error msg:"
                        + errorMsg, e);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                AppLog.debug(TAG, "onResponse - url:" + url + ", result:" + result);
                finish();
            }
        });
    }

    /**
     * Stops requests and listeners and shuts down the RDP server as well as showing the message.
     * After this, only the OK button goes on.
     */
    private void showError(int stringId) {
        AppLog.debug(TAG, "showError");
        connecting = false;
        // hide connecting view
        connectingLayout.setVisibility(View.GONE);
        // show error view
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(stringId);
        cancelAllRequests();
        clearAllListeners();
        stopRdpServer();
    }

    /**
     * Unlike showError, this leaves the server and listeners running and replaces the OK listener
     * with the given one.
     */
    private void showErrorWithAction(int stringId, int resId, int okId, View.OnClickListener listener) {
        connecting = false;
        // hide connecting view
        connectingLayout.setVisibility(View.GONE);
        // show error view
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(stringId);
        errorOkButton.setText(okId);
        errorOkButton.setOnClickListener(listener);
        if (barcodeParser.isDongleBarcode()) {
            if (resId == 0) {
                errorCancelButton.setVisibility(View.GONE);
            } else {
                errorCancelButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts the server only when it is not running or the switch is not 1. All client IPs and
     * phone IPs across the networks are flattened into two lists.
     */
    private void startRdpServer(List<RdpNetworkManager.RdpNetworkInfo> networks) {
        int enable = DesktopUtils.getServerSwitchStatus(this);
        boolean bRun = ServiceUtils.isRemoteControllerRunning(this);
        AppLog.debug(TAG, "startRdpServer, status:" + enable + ", bRun:" + bRun);
        if (!bRun || enable != 1) {
            AppLog.debug(TAG, "startRdpServer");
            ArrayList<String> subnets = new ArrayList<>();
            ArrayList<String> phoneIps = new ArrayList<>();
            for (RdpNetworkManager.RdpNetworkInfo networkInfo : networks) {
                subnets.addAll(networkInfo.getClientIps());
                phoneIps.add(networkInfo.getPhoneIp());
            }
            RemoteControllerService.startServer(this, phoneIps, subnets, serverMode, barcodeParser.getUser(),
                    barcodeParser.getPassword());
        }
    }

    /**
     * Resolves the IP string and asks Wi-Fi to enable TDLS for that peer. Any exception is only
     * logged, so the connect request goes out regardless.
     */
    private void enableTdls(String subnet) {
        AppLog.debug(TAG, "enableTdls:" + subnet);
        WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        try {
            mWifiManager.setTdlsEnabled(InetAddress.getByName(subnet), true);
        } catch (Exception e) {
            AppLog.debug(TAG, "enableTdls, Exception:" + e.getMessage());
        }
    }

    /**
     * Releases only when a lock is held, so a call from onDestroy with no lock does nothing.
     */
    public void releaseWakelock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            AppLog.debug(TAG, "releaseWakelock");
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume");
        resumed = true;
    }

    /**
     * The other half of the fingerprint-and-networks precondition. If networks have not arrived
     * yet, requestConnect returns, and the network callback tries again once they do.
     */
    @Override
    public void onRdpCertificateReady(String fingerprint) {
        AppLog.debug(TAG, "onRdpCertificateReady: " + fingerprint);

        certFingerprint = fingerprint;

        taskRunner.execute(BarcodeResultActivity.this::requestConnect);
    }
}
