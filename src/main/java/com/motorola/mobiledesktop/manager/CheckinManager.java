/*
 * Reports connection, pairing, display and feature-usage events to one outside package. Every
 * report is a broadcast with the same action and a different set of extras for each event. A
 * single instance listens to five service helpers, a connection-state manager and the display core
 * manager. Connect, stop and failure callbacks become connected or disconnected reports, tracked
 * per device and service. All broadcasts are built and sent on one background handler thread, so
 * public calls return at once and reports go out in the order they were posted. Small switch
 * helpers remap numeric codes from clients and services to separate report codes before they are
 * put into extras.
 */
package com.motorola.mobiledesktop.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RdpWebSocket;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.redkey.PcPanelSettingsManager;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.BaseServiceHelper;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.RfaCheckinServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;

import app.device.entity.PairedDevice;
import app.media.model.MediaInfo;
import app.util.AppLog;
import app.util.AppVersionUtils;
import app.util.DeviceHelper;
import app.util.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckinManager implements IServiceStatusListener {

    private final String tag = "CheckinManager";

    /**
     * Every broadcast is limited to this package with setPackage, so receivers in other apps do
     * not get these reports.
     */
    private final String motoCarePackage = "com.motorola.motocare";
    /**
     * Minimum installed version code of that package for triggerWfdSession to send its report; no
     * other report checks a version.
     */
    private final int minVersion = 40000008;

    private final Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Clients currently reported as connected, keyed by clientKey. A disconnect report is posted
     * only when its key is found here, so a stop or failure for a client that was never reported
     * connected sends nothing. A repeated connect for the same key replaces the entry and posts
     * another connected report.
     */
    private final Map<String, RemoteClient> clients = new HashMap<>();
    private final BaseServiceHelper webcamHelper;
    private final BaseServiceHelper hotspotHelper;
    private final BaseServiceHelper rdpHelper;
    private final BaseServiceHelper appStreamHelper;
    private final BaseServiceHelper fileExplorerHelper;
    private final ConnectStateManager connectStateManager;
    private final ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {
        @Override
        public void onConnectStateChanged(int state, String clientName, String address) {
            // Only state 3, and only while a display is stored through setWifiDisplay, leads to a
            // wfd connect report. Other states and the three callbacks below do nothing.
            if (state == 3 && wifiDisplay != null) {
                triggerWfdSession(true);
            }
        }

        @Override
        public void onRdpExceptionDisconnected(String address) {

        }

        @Override
        public void onRdpServerListening() {

        }

        @Override
        public void onRdpConnectTimeout() {

        }
    };
    private final MotoDesktopCoreManager coreManager;
    private final CoreManagerListener coreManagerListener = new CoreManagerListener();
    /**
     * Volatile because callbacks and the background thread read it while setWifiDisplay and
     * triggerWfdSession write it under the instance monitor.
     */
    private volatile MotoWifiDisplay wifiDisplay;
    private static volatile CheckinManager instance;

    /**
     * Double-checked locking on the class with a volatile field, so only one instance is built.
     * The context matters only on the first call; later calls ignore it.
     */
    public static CheckinManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CheckinManager.class) {
                if (instance == null) {
                    instance = new CheckinManager(context);
                }
            }
        }
        return instance;
    }

    private CheckinManager(Context context) {
        // Keeps the application context, so this long-lived singleton does not hold a
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();

        // Registers this object as status listener on each of the five helpers, so their
        // onConnect, onFailure and onStop calls all arrive in the methods below.
        webcamHelper = WebcamServiceHelper.getInstance(context.getApplicationContext());
        webcamHelper.addServiceStatusListener(this);
        hotspotHelper = HotspotServiceHelper.getInstance(context.getApplicationContext());
        hotspotHelper.addServiceStatusListener(this);
        rdpHelper = RdpServiceHelper.getInstance(context.getApplicationContext());
        rdpHelper.addServiceStatusListener(this);
        appStreamHelper = AppStreamHelper.getInstance(context.getApplicationContext());
        appStreamHelper.addServiceStatusListener(this);
        fileExplorerHelper = FileExplorerServiceHelper.getInstance(context.getApplicationContext());
        fileExplorerHelper.addServiceStatusListener(this);

        connectStateManager = ConnectStateManager.getInstance(context.getApplicationContext());
        connectStateManager.addConnectStateListener(connectStateListener);

        coreManager = MotoDesktopCoreManager.getInstance(context.getApplicationContext());
        coreManager.addDisplayListener(coreManagerListener);

        // The returned instance is not kept, so only whatever getInstance itself does matters
        // here.
        RfaCheckinServiceHelper.getInstance(context.getApplicationContext());

        // All broadcast work runs on this one thread, so reports are sent one at a time in posting
        // order. postTriggerService and every send method need handler, which is set only at this
        // point.
        handlerThread = new HandlerThread("CheckinBackground");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onConnect(RemoteClient client) {
        // A null client is ignored, so no entry, no report and no settings change happen.
        if (client == null) {
            return;
        }
        clients.put(clientKey(client), client);
        postTriggerService(client, true);
        // The ready flag follows the latest event of any client: a later stop or failure clears
        // it, even while other clients remain in the map.
        SettingsUtils.setReadyForConnected(context, true);
    }

    @Override
    public void onStart(RemoteClient client) {

    }

    @Override
    public void onFailure(RemoteClient client, int state, String msg) {
        if (client == null) {
            return;
        }
        // remove returns the previous entry, which lets the method report a disconnect only for a
        // client that was reported connected. The ready flag is cleared in either case.
        RemoteClient old = clients.remove(clientKey(client));
        if (old != null) {
            postTriggerService(client, false);
        }
        SettingsUtils.setReadyForConnected(context, false);
    }

    @Override
    public void onStop(RemoteClient client) {
        if (client == null) {
            return;
        }
        // Same rule as onFailure: report the disconnect only for a known key, but always clear the
        // ready flag.
        RemoteClient old = clients.remove(clientKey(client));
        if (old != null) {
            postTriggerService(client, false);
        }
        SettingsUtils.setReadyForConnected(context, false);
    }

    /**
     * Plain string concatenation of the device id and the service id. For example, device id "abc"
     * with service id 3 gives the key "abc3".
     */
    private String clientKey(RemoteClient client) {
        if (client != null) {
            return client.getDeviceId() + client.getServiceId();
        }
        return null;
    }

    /**
     * Clients passed here are never null, because each caller returns early on null. The report
     * itself is built later on the background thread.
     */
    private void postTriggerService(RemoteClient client, boolean isConnect) {
        handler.post(() -> triggerService(client, isConnect));
    }

    private void triggerService(RemoteClient client, boolean isConnect) {
        AppLog.debug(tag, "triggerService:" + isConnect + " " + client.toString());
        Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
        intent.setPackage(motoCarePackage);
        String serviceName = serviceName(client);
        // The log line above runs first. A service id that serviceName does not map returns here
        // without any broadcast, for both connect and disconnect.
        if (TextUtils.isEmpty(serviceName)) {
            return;
        }
        intent.putExtra("service_type", serviceName);
        intent.putExtra("discovery", sourceType(client));
        intent.putExtra("rfa_os", osType(client));
        intent.putExtra("bearer", bearerType(client));
        intent.putExtra("rfa_device_id", client.getDeviceId());
        intent.putExtra("rfa_dev", client.getAppVer());
        // The paired-device count is added only when the list is non-null, so the extra can be
        // absent from a report.
        List<PairedDevice> pairedDevices = DeviceHelper.getInstance().getPairedDevices();
        if (pairedDevices != null) {
            intent.putExtra("rf_paired_size", pairedDevices.size());
        }

        // The same action and extras are used for both directions; only the "type" extra tells
        // connected from disconnected.
        if (isConnect) {
            intent.putExtra("type", "connected");
        } else {
            intent.putExtra("type", "disconnected");
        }
        context.sendBroadcast(intent);
    }

    /**
     * Converts the client's source string to a report code. For example, source "2" parses to 2
     * and maps to 0, and "0" maps to 1. Null, empty, non-numeric or unlisted sources give -1.
     */
    private int sourceType(RemoteClient client) {
        if (client == null || TextUtils.isEmpty(client.getSource())) {
            return -1;
        }
        int source = -1;
        // A parse failure leaves source at -1, which falls to the default case.
        try {
            source = Integer.parseInt(client.getSource());
        } catch (NumberFormatException e) {
        }

        switch (source) {
            case 2:
                return 0;
            case 0:
                return 1;
            case 1:
                return 2;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Maps service id to the name sent as "service_type": 1 becomes "rdp" and 15 becomes
     * "app_stream". Any other id gives "", which makes triggerService skip the report.
     */
    private String serviceName(RemoteClient client) {
        if (client == null) {
            return "";
        }
        String serviceName = "";
        int serviceId = client.getServiceId();
        switch (serviceId) {
            case 1:
                serviceName = "rdp";
                break;
            case 15:
                serviceName = "app_stream";
                break;
            case 3:
                serviceName = "wireless_webcam";
                break;
            case 20:
                serviceName = "file_explorer";
                break;
            case 13:
                serviceName = "data_share";
                break;
            default:
                break;
        }
        return serviceName;
    }

    /**
     * Remaps the client's os code to a report code. For example, 4 becomes 0 and 7 becomes 5. Null
     * clients and unlisted codes give -1.
     */
    private int osType(RemoteClient client) {
        if (client == null) {
            return -1;
        }
        int os = client.getOs();
        switch (os) {
            case 4:
                return 0;
            case 6:
                return 1;
            case 1:
                return 2;
            case 5:
                return 3;
            case 3:
                return 4;
            case 7:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Builds an underscore-joined list of type codes for panel items whose isKeyFrame is true, in
     * item order. For example, selected "AppStream" and "WebCam" items give "1_4"; no selected
     * items give "0".
     */
    private String redKeySelectedList() {
        List<Integer> selectedTypes = new ArrayList<>();
        PcPanelSettingsManager panelSettingsManager = PcPanelSettingsManager.getInstance();
        for (MediaInfo action : panelSettingsManager.getItems()) {
            if (action.isKeyFrame()) {
                selectedTypes.add(appNameToType(action.getType()));
            }
        }

        // A single 0 stands for an empty selection, so the extra is never an empty string.
        if (selectedTypes.size() == 0) {
            selectedTypes.add(0);
        }

        StringBuilder selectList = new StringBuilder();
        // m is the last index, so an underscore goes between items but not after the last one.
        for (int i = 0, m = selectedTypes.size() - 1; i <= m; i++) {
            selectList.append(selectedTypes.get(i));
            if (i != m) {
                selectList.append("_");
            }
        }

        return selectList.toString();
    }

    /**
     * Names not listed here also give 1, the same code as "AppStream".
     */
    private int appNameToType(String app) {
        int type = 1;
        if ("AppStream".equals(app)) {
            type = 1;
        } else if ("FileExplorer".equals(app)) {
            type = 2;
        } else if ("MirrorPhone".equals(app)) {
            type = 3;
        } else if ("WebCam".equals(app)) {
            type = 4;
        } else if ("Miracast".equals(app)) {
            type = 5;
        }
        return type;
    }

    /**
     * Returns -1 for a null client or when there is no RdpWebSocket. Otherwise it compares the
     * socket's client IP against two values and falls back to 1.
     */
    private int bearerType(RemoteClient client) {
        if (client == null) {
            return -1;
        }
        RdpWebSocket webSocket = client.getRdpWebSocket();
        if (webSocket == null) {
            return -1;
        }
        String clientIp = webSocket.getClientIp();
        // The client IP is compared with the cached device id from DesktopUtils; a match gives 0.
        // The fixed address below gives 2.
        if (clientIp.equals(DesktopUtils.getCachedDeviceId())) {
            return 0;
        } else if (clientIp.equals("192.168.137.1")) {
            return 2;
        }
        return 1;
    }

    /**
     * The extra carries the current wall-clock time in milliseconds rather than a flag.
     */
    public void sendOnline() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("rf_online", System.currentTimeMillis());
            context.sendBroadcast(intent);
        });
    }

    public void sendOffline() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("rf_offline", System.currentTimeMillis());
            context.sendBroadcast(intent);
        });
    }

    public void sendPairSucceed() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("rf_pair_succeed", 1);
            context.sendBroadcast(intent);
        });
    }

    /**
     * The pairing check runs on the background thread. Only a failed check sends a report; a
     * paired id sends nothing, and a null id is ignored before posting.
     */
    public void verifyPairing(String id) {
        if (id == null) {
            return;
        }
        handler.post(() -> {
            if (!DeviceHelper.getInstance().isPairedByDeviceId(context, id)) {
                sendPairFailed();
            }
        });
    }

    /**
     * Called only from inside a posted task, so it runs on the background thread without posting
     * again.
     */
    private void sendPairFailed() {
        Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
        intent.setPackage(motoCarePackage);
        intent.putExtra("rf_pair_failed", 1);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the experienceType code of the service. For example, service 15 gives 0, and unlisted
     * services give -1.
     */
    public void sendExperience(int service) {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("rf_experience", experienceType(service));
            context.sendBroadcast(intent);
        });
    }

    public void sendFileShare(String type) {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("type", "file_share");
            intent.putExtra("file_type", type);
            context.sendBroadcast(intent);
        });
    }

    /**
     * The name Phone2PcFilesTransferActivity records a file share by.
     */
    public void recordEvent(String type) {
        // Delegates to sendFileShare, so the report goes out on the background thread with the
        // "file_share" type.
        sendFileShare(type);
    }

    public void sendLanguage(final String language) {
        // Null or empty languages are dropped before anything is posted.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("lang", language);
            context.sendBroadcast(intent);
        });
    }

    public void sendFilePhoneCard() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("rfa_file_phone_card", 1);
            context.sendBroadcast(intent);
        });
    }

    public void sendRfLaunch() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("rf_launch", 1);
            context.sendBroadcast(intent);
        });
    }

    /**
     * The red-key reports below each add the current selection list from redKeySelectedList, read
     * on the background thread when the task runs.
     */
    public void sendRedKeyNoAction() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("red_key_no_action", 1);
            intent.putExtra("red_key_selected", redKeySelectedList());
            context.sendBroadcast(intent);
        });
    }

    public void sendRedKeyNoDevice() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("red_key_no_device", 1);
            intent.putExtra("red_key_selected", redKeySelectedList());
            context.sendBroadcast(intent);
        });
    }

    public void sendRedKeyClicked() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            // A fixed code 6 is sent here, which is outside the 1 to 5 range that
            // redKeyClickedType returns.
            intent.putExtra("red_key_clicked", 6);
            intent.putExtra("red_key_selected", redKeySelectedList());
            context.sendBroadcast(intent);
        });
    }

    public void sendRedKeySelected() {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("red_key_selected", redKeySelectedList());
            context.sendBroadcast(intent);
        });
    }

    /**
     * Sends a wfd report with the display name and status 0 for connect or 1 for disconnect. A
     * connect uses the stored display or, failing that, the core manager's connected display; a
     * disconnect uses only the stored one.
     */
    private void triggerWfdSession(boolean isConnect) {
        // The display is captured before posting so that the clear at the end can compare against
        // the exact instance this report used.
        final MotoWifiDisplay stored = wifiDisplay;
        handler.post(() -> {
            AppLog.debug(tag, "triggerWfdSession:" + isConnect);
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            String name = null;
            if (stored != null) {
                name = stored.deviceName;
            } else if (isConnect) {
                // Used only when nothing was stored and this is a connect report. A disconnect
                // with no stored display ends with no name and sends nothing.
                MotoWifiDisplay wifiDisplay = coreManager.getConnectedWifiDisplay();
                if (wifiDisplay != null) {
                    name = wifiDisplay.deviceName;
                }
            }

            // Without a name, the task returns before both the broadcast and the clear below, so
            // the stored display, if any, stays unchanged.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            intent.putExtra("type", "wfd");
            intent.putExtra("wfd_name", name);
            if (isConnect) {
                intent.putExtra("wfd_status", 0);
            } else {
                intent.putExtra("wfd_status", 1);
            }

            // Broadcast only when the installed MotoCare version is recent enough
            long versionCode = AppVersionUtils.getVersionCode(context, motoCarePackage);
            if (versionCode >= minVersion) {
                context.sendBroadcast(intent);
            }
            // The display used here is cleared after every named attempt, unless a newer one was
            // stored meanwhile, even when the version check
            // blocks the broadcast. So after a connect report, a later onDisplayDisconnected finds
            // null and sends nothing unless setWifiDisplay is called again.
            synchronized (this) {
                // In a lambda, this is the enclosing CheckinManager, so this block locks the same
                // monitor as setWifiDisplay. A display set after the capture is not equal to
                // stored and is kept.
                if (wifiDisplay == stored) {
                    wifiDisplay = null;
                }
            }
        });
    }

    /**
     * Experience codes differ from redKeyClickedType codes for the same service. For example, 15
     * gives 0 here but 1 there, and 1 gives 1 here but 3 there.
     */
    private int experienceType(int service) {
        if (service == 1) {
            return 1;
        } else if (service == 3) {
            return 2;
        } else if (service == 13) {
            return 3;
        } else if (service == 15) {
            return 0;
        } else if (service == 20) {
            return 4;
        }
        return -1;
    }

    /**
     * One report carries three codes derived from the same service: the clicked type, the current
     * selection and the experience type.
     */
    public void sendRedKeyClickedExperience(int service) {
        handler.post(() -> {
            Intent intent = new Intent("com.motorola.motocare.trigger.READY_FOR");
            intent.setPackage(motoCarePackage);
            intent.putExtra("red_key_clicked", redKeyClickedType(service));
            intent.putExtra("red_key_selected", redKeySelectedList());
            intent.putExtra("rf_experience", experienceType(service));
            context.sendBroadcast(intent);
        });
    }

    /**
     * Unlisted services fall back to 1, the same code as service 15. Service 11 has a clicked type
     * (5) but no experience type.
     */
    private int redKeyClickedType(int service) {
        int type = 1;
        if (service == 15) {
            type = 1;
        } else if (service == 20) {
            type = 2;
        } else if (service == 1) {
            type = 3;
        } else if (service == 3) {
            type = 4;
        } else if (service == 11) {
            type = 5;
        }
        return type;
    }

    /**
     * The stored display is taken when triggerWfdSession is called and cleared on the background
     * thread, so one value serves one session report.
     */
    public void setWifiDisplay(MotoWifiDisplay wifiDisplay) {
        // Locks the same monitor as the clear in triggerWfdSession, so a value set here after a
        // report captured its display is not wiped by that report.
        synchronized (this) {
            this.wifiDisplay = wifiDisplay;
        }
    }

    /**
     * Display listener registered with the core manager under the name "CheckinManager". Only the
     * disconnect callback acts.
     */
    class CoreManagerListener extends MotoDesktopCoreManager.DisplayListener {

        public CoreManagerListener() {
            super("CheckinManager");
        }

        @Override
        public void onDisplayConnected() {
        }

        @Override
        public void onDisplayDisconnected() {
            // The report needs a stored display. If an earlier wfd report has already cleared it,
            // this disconnect sends nothing.
            if (wifiDisplay != null) {
                triggerWfdSession(false);
            }
        }

        @Override
        public void onDisplaysChanged(List<MotoWifiDisplay> list) {

        }
    }
}
