/*
 * Keeps the phone clipboard in step with connected remote computers. A lazily created singleton
 * holds one R4RemoteClipboard per real device id. The first one added starts primary-clip
 * listening, file-transfer hooks and the display and locale listeners, and removing the last one
 * stops them. Local text or file lists get a new clip id and go to every registered listener.
 * Incoming remote clips are stored with their sender, forwarded to the other listeners, and their
 * text is written to the system clipboard under a fixed label, so the primary-clip callback that
 * follows is ignored. Service, pairing, socket and setting events are posted to one HandlerThread,
 * where ClipboardHandler applies them in order and also runs the timed task-bar and tooltip steps.
 */
package com.motorola.mobiledesktop.service;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.widget.Toast;

import app.device.compat.MotorolaSettingsHelper;
import app.rdp.DesktopNotificationManager;
import app.util.AppLog;
import app.util.CustomToast;
import app.util.DeviceHelper;
import app.util.FileHelper;
import app.util.SettingsUtils;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.RdpSettingsUtils;
import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.core.IRdpPimaryClipChangedListener;
import com.motorola.mobiledesktop.desktop.panel.PanelLauncher;
import com.motorola.mobiledesktop.files.pc2phone.Pc2PhoneFexListener;
import com.motorola.mobiledesktop.files.phone2pc.PhotosContentJob;
import com.motorola.mobiledesktop.input.R4InputManager;
import com.motorola.mobiledesktop.manager.InstantSharingManager;
import com.motorola.mobiledesktop.manager.LocaleManager;
import com.motorola.mobiledesktop.service.beans.ClipboardData;
import com.motorola.mobiledesktop.service.beans.DisplayData;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class R4Clipboard extends BaseServiceHelper implements OnRemoteClipboardUpdateListener,
        ClipboardManager.OnPrimaryClipChangedListener, Pc2PhoneFexListener,
        InstantSharingManager.InstantSharingListener {
    private static final String TAG = "R4Clipboard";
    /**
     * Message codes for ClipboardHandler. Each callback that arrives on another thread maps to one
     * code, so its work runs on the handler thread in arrival order.
     */
    private static final int R4_CLIPBOARD_MSG_ADD_TASK_BAR = 1000;
    private static final int R4_CLIPBOARD_MSG_REMOVE_TASK_BAR = 1001;
    private static final int R4_CLIPBOARD_MSG_OPEN_TOOL_TIP = 1002;
    private static final int R4_CLIPBOARD_MSG_SERVICE_STATE_CHANGED = 1003;
    private static final int R4_CLIPBOARD_MSG_DISPLAY_ADDED = 1004;
    private static final int R4_CLIPBOARD_MSG_USER_SETTING_CHANGED = 1005;
    private static final int R4_CLIPBOARD_MSG_LOCALE_CHANGED = 1006;
    private static final int R4_CLIPBOARD_MSG_CLIENT_STATE_CHANGED = 1007;
    private static final int R4_CLIPBOARD_MSG_BIND_DEVICE_CHANGED = 1008;
    private static final String CLIP_LABEL = "R4Clipboard";

    /**
     * Cap on the characters written to the system clipboard. Longer remote text is cut to this
     * length, and a toast reports the cut.
     */
    private static final int MAX_CLIP_TEXT = 100000;
    /**
     * Delay between ADD_TASK_BAR and the REMOVE_TASK_BAR it schedules: 2 * 60 * 1000 = 120000 ms.
     * DISPLAY_ADDED reads a still-pending REMOVE message as a sign that this window is open.
     */
    private static final long TASKBAR_TIME = 2 * 60 * 1000;
    /**
     * Tooltip delay for remote files: 30 * 1000 = 30000 ms. Each new file clip cancels the pending
     * tooltip and starts the delay again.
     */
    private static final long TOOLTIPS_DELAYED_TIME = 30 * 1000;

    /**
     * Subdirectory of the app's files directory, created by createClipDir and emptied by
     * clearClipDir.
     */
    private static final String CLIP_DIR = "clip";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile R4Clipboard instance;

    /**
     * Keyed by real device id. While the map is non-empty the clipboard is active; adding the
     * first entry leads to initClipboard and removing the last to deInitClipboard.
     */
    private ConcurrentHashMap<String, R4RemoteClipboard> remoteClipboards = new ConcurrentHashMap<>();
    private ClipboardHandler handler;
    private Handler mainHandler;
    private File clipDir;
    private boolean initialized = false;
    private boolean fexInitialized = false;
    private boolean primaryClipRegistered = false;
    /**
     * Guards clipboardData, remoteDeviceId, clipIdCounter and currentSequence for setRemoteText,
     * setFileList, onClipboardUpdated, hasPendingFiles and pullFileList.
     */
    private Object clipLock = new Object();
    private int clipIdCounter = 0;
    /**
     * The current clip. It is replaced by a clone of each incoming remote clip and changed in
     * place for local ones; listeners only receive clones.
     */
    private ClipboardData.ClipboardDataClipboard clipboardData = new ClipboardData.ClipboardDataClipboard();
    /**
     * Real device id of the sender of the current clip, or null for a local clip. Together with a
     * file count above zero, it marks files waiting to be pulled.
     */
    private String remoteDeviceId;
    /**
     * Keyed by observer name, which notifyListeners also compares as a device id to skip the
     * sender.
     */
    private ConcurrentHashMap<String, OnClipboardUpdateListener> listeners = new ConcurrentHashMap<>();
    /**
     * Set when R4 display 1 is added and reset to 0 when it is removed. isDisplayAvailable treats
     * 0 as no display.
     */
    private int displayId = 0;
    /**
     * Display on which the latest local file list was set, or the tracked display.
     * setTargetDisplay turns -1 into 0.
     */
    private int targetDisplayId = 0;
    private boolean taskBarShown = false;
    private boolean userEnabled;
    /**
     * A single thread resolves screenshot broadcasts to file names one at a time, off the thread
     * that delivers the broadcast.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private BroadcastReceiver screenshotReceiver;
    private AtomicLong longCounter = new AtomicLong(0);
    /**
     * Reset to 0 by initClipboard. Each local text or file-list call takes the next value into
     * currentSequence.
     */
    private AtomicInteger sequenceCounter = new AtomicInteger(0);
    private ContentObserver fexSettingObserver;
    private int currentSequence;
    private String boundDeviceId = null;
    /**
     * Real device ids whose socket reported available and whose clip version is 2 or higher. A
     * bound device gets a remote clipboard through onBoundDeviceChanged only if it is listed here.
     * Only handler-thread code reads or changes this list.
     */
    private ArrayList<String> pendingDeviceIds = new ArrayList<>();
    /**
     * Maps a screenshot's file name to the display it was taken on. The screenshot receiver fills
     * it, and getDisplayIdForImage consumes each entry once.
     */
    private Map<String, Integer> imageDisplayIds = Collections.synchronizedMap(new HashMap<>());
    private ServiceIdMapper versionProvider;

    /**
     * Added to MotoDesktopCoreManager by registerPrimaryClip; it sends every callback to
     * onPrimaryClipChanged.
     */
    IRdpPimaryClipChangedListener rdpClipListener = new IRdpPimaryClipChangedListener.RdpPrimaryClipChangedListenerStub() {
        @Override
        public void onRdpPrimaryClipChanged() {
            onPrimaryClipChanged();
        }
    };

    private final ReadyForServiceMgr.R4ServiceStateListener serviceStateListener = new ReadyForServiceMgr.R4ServiceStateListener() {
        @Override
        public void onR4ServiceStateChanged(String deviceId, int serviceId, boolean connected,
                                            RemoteClient client) {
            // Packs the service id into arg1, the connected flag into arg2 (1 or 0) and the device
            // id into obj, then defers the work to the handler thread.
            handler.sendMessage(handler.obtainMessage(R4_CLIPBOARD_MSG_SERVICE_STATE_CHANGED, serviceId, connected ? 1 : 0,
                    deviceId));
        }
    };

    private final R4DisplayService.R4DisplayListener displayListener = new R4DisplayService.R4DisplayListener() {
        @Override
        public void onR4DisplayAdded(int displayId, DisplayData.DisplayInfo info) {
            // Only R4 display 1 is tracked. Mode 1 uses the phone's default display; otherwise the
            // system id comes from R4DisplayService, and -1 falls back to 0. Example: system id 5
            // with mode 0 gives displayId 5 and target 5.
            if (displayId == 1) {
                int builtInDisplayId = R4DisplayService.getInstance(appContext).getDisplayId(displayId);
                if (info.mode == 1) {
                    builtInDisplayId = Display.DEFAULT_DISPLAY;
                }
                R4Clipboard.this.displayId = builtInDisplayId != -1 ? builtInDisplayId : 0;
                setTargetDisplay(R4Clipboard.this.displayId);
                handler.sendEmptyMessage(R4_CLIPBOARD_MSG_DISPLAY_ADDED);
            }
        }

        @Override
        public void onR4DisplayRemoved(int displayId) {
            if (displayId == 1) {
                // The target falls back to 0 only if it still points at the removed display. A
                // target that setFileList moved to another display is kept.
                if (targetDisplayId == R4Clipboard.this.displayId) {
                    setTargetDisplay(0);
                }
                R4Clipboard.this.displayId = 0;
            }
        }

        @Override
        public void onR4DisplayChanged(int displayId, DisplayData.DisplayInfo info) {
        }
    };
    private final LocaleManager.LocaleListener localeListener = new LocaleManager.LocaleListener() {
        @Override
        public void onLocaleChanged() {
            handler.sendEmptyMessage(R4_CLIPBOARD_MSG_LOCALE_CHANGED);
        }
    };

    /**
     * Chooses the toast's display: the desktop display, then the input display, then 0. If that
     * display is not found, display 0 is tried, and the plain app context is used when neither
     * exists.
     */
    private void showToast(String msg) {
        Context showContext = appContext;
        DisplayManager dm = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
        int targetDisplayId = MotoDesktopCoreManager.getInstance(appContext).getDesktopDisplayId();
        if (targetDisplayId == -1) {
            targetDisplayId = R4InputManager.getInstance(appContext).getInputDisplayId();
        }
        if (targetDisplayId == -1) {
            targetDisplayId = 0;
        }
        Display d = dm.getDisplay(targetDisplayId);
        if (d == null) {
            d = dm.getDisplay(0);
        }
        if (d != null) {
            showContext = appContext.createDisplayContext(d);
        }
        if (showContext == null) {
            showContext = appContext;
        }
        CustomToast.makeText(showContext, msg, Toast.LENGTH_SHORT).show();
    }

    private R4Clipboard(Context context) {
        // Service id 9 is passed to the base helper and is also used for the pc-to-phone listener
        // and the version lookup in supportsClipVersion.
        super(context, 9);
        // The handler must exist before the listeners and the observer below are registered,
        // because each of them posts to it or runs on it.
        HandlerThread handlerThread = new HandlerThread("R4Clipboard");
        handlerThread.start();
        handler = new ClipboardHandler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        cleanUpClipboard(appContext);
        createClipDir();
        userEnabled = isInstantSharingEnabled(context);
        InstantSharingManager.getInstance(appContext).addListener(this);
        readyManager.addStateListener(serviceStateListener);
        // Runs on the handler thread because the observer is given handler. When transfer is
        // turned on, fex starts only if a remote clipboard exists; otherwise initClipboard starts
        // it later. Turning transfer off tears fex down at once.
        fexSettingObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                boolean enabled = SettingsUtils.isReadyForFileTransfer(appContext);
                if (enabled) {
                    AppLog.debug(TAG, "fex enabled");
                    if (remoteClipboards.size() > 0) {
                        initFex();
                    }
                } else {
                    AppLog.debug(TAG, "fex disabled");
                    deInitFex();
                }
            }
        };
        if (MotorolaSettingsHelper.available) {
            appContext.getContentResolver().registerContentObserver(
                    MotorolaSettingsHelper.getGlobalUriFor("ready_for_file_transfer"), false,
                    fexSettingObserver);
        }
        versionProvider = ServiceIdMapper.getInstance();
    }

    /**
     * addRemoteClipboard calls this for every new remote clipboard; the initialized flag lets only
     * the first call do any work. The primary clip is watched only when the user setting is on,
     * while the display and locale listeners are always added.
     */
    private synchronized void initClipboard() {
        if (!initialized) {
            AppLog.info(TAG, "init");
            initialized = true;
            sequenceCounter.set(0);
            currentSequence = 0;
            if (userEnabled) {
                registerPrimaryClip();
            }
            if (SettingsUtils.isReadyForFileTransfer(appContext)) {
                initFex();
            } else {
                AppLog.error(TAG, "fex not enabled");
            }
            R4DisplayService.getInstance(appContext).addListener(displayListener);
            LocaleManager.getInstance().addListener(localeListener);
        }
    }

    /**
     * Does nothing if fex is already initialized. Registering this object for service 9 lets
     * onDownloadFromPcAvailable fire. The photo job and the screenshot receiver start only when
     * the user setting is on.
     */
    private synchronized void initFex() {
        if (!fexInitialized) {
            AppLog.debug(TAG, "initClipboardFex");
            fexInitialized = true;
            setupFex();
            FileExServiceHelper.getInstance(appContext).registerPc2PhoneListener(9,
                    this);
            if (userEnabled) {
                PhotosContentJob.schedule(appContext);
                registerScreenshotReceiver();
            }
        }
    }

    private void registerScreenshotReceiver() {
        screenshotReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                executor.execute(() -> {
                    // Set to -1 when the extra is missing. That value is stored as is, and
                    // getDisplayIdForImage also returns -1 for unknown names.
                    int displayId = intent.getIntExtra("display_id", -1);
                    String uriStr = intent.getStringExtra("image_uri");
                    Uri uri = Uri.parse(uriStr);
                    String uriFileName = FileHelper.getFileName(appContext, uri);
                    imageDisplayIds.put(uriFileName, displayId);
                });
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.motorola.systemui.desk.ACTION.SCREENSHOT");
        appContext.registerReceiver(screenshotReceiver, intentFilter);
    }

    /**
     * Empties the map before destroying the clipboards, so isActive is already false while each
     * one is destroyed. deInitClipboard then runs whether or not any clipboard existed.
     */
    private void releaseRemoteClipboards() {
        List<R4RemoteClipboard> clipboards = new ArrayList<>();
        clipboards.addAll(remoteClipboards.values());
        remoteClipboards.clear();
        for (R4RemoteClipboard clipboard : clipboards) {
            if (clipboard != null) {
                clipboard.destroy();
            }
        }
        deInitClipboard();
    }

    /**
     * The flag makes repeated calls harmless; registerPrimaryClip is the matching step.
     */
    private void unregisterPrimaryClip() {
        if (primaryClipRegistered) {
            primaryClipRegistered = false;
            MotoDesktopCoreManager.getInstance(appContext).removePrimaryClipChangedListener(rdpClipListener);
        }
    }

    private void hideTaskBarIcon() {
        taskBarShown = false;
        PanelLauncher.dismissCopiedFiles(appContext);
    }

    private void unregisterScreenshotReceiver() {
        if (screenshotReceiver != null) {
            appContext.unregisterReceiver(screenshotReceiver);
            screenshotReceiver = null;
        }
    }

    public void copyToSystemClipboard(String text) {
        // The fixed label makes onPrimaryClipChanged ignore the callback this write triggers, so
        // the text is not sent back out.
        MotoDesktopCoreManager.getInstance(appContext).setPrimaryClip(ClipData.newPlainText(CLIP_LABEL, text));
    }

    public static void setInstantSharingEnabled(Context context, boolean enabled) {
        InstantSharingManager.getInstance(context).setEnabled(enabled);
    }

    public static boolean isInstantSharingEnabled(Context context) {
        return InstantSharingManager.getInstance(context).isEnabled();
    }

    /**
     * Returns false only when no remote clipboard exists. Otherwise it returns true even when the
     * text is empty or equals the current clip and nothing is sent.
     */
    public boolean setRemoteText(String text) {
        if (!isActive()) {
            AppLog.error(TAG, "clipboard isn't active for setText");
            return false;
        }
        AppLog.debug(TAG, "setText");
        synchronized (clipLock) {
            // The sequence advances before the text check, so a skipped duplicate still uses up a
            // number.
            currentSequence = sequenceCounter.incrementAndGet();
            if (!TextUtils.isEmpty(text) && !TextUtils.equals(text, clipboardData.getText())) {
                clipboardData.clear();
                clipboardData.setText(text);
                // Clip ids rise by one for each local clip sent, for example 3 to 4. Clearing
                // remoteDeviceId makes hasPendingFiles false for the new clip.
                clipboardData.setClipId(++clipIdCounter);
                remoteDeviceId = null;
                dispatchClipboard(clipboardData);
            }
        }
        return true;
    }

    public void registerListener(String observerName, OnClipboardUpdateListener listener) {
        // An empty name or a null listener is ignored. Reusing a name replaces the listener
        // registered under it.
        if (!TextUtils.isEmpty(observerName) && listener != null) {
            listeners.put(observerName, listener);
        }
    }

    /**
     * Matches by identity and removes only the first entry that holds this instance, even if the
     * same listener was registered under several names.
     */
    public void unregisterListener(OnClipboardUpdateListener listener) {
        if (listener == null) {
            return;
        }
        for (Map.Entry<String, OnClipboardUpdateListener> entry :
                listeners.entrySet()) {
            if (entry.getValue() == listener) {
                listeners.remove(entry.getKey());
                break;
            }
        }
    }

    @Override
    public void onClipboardUpdated(RemoteClient remoteClient, ClipboardData.ClipboardDataClipboard clipboardDataClipboard) {
        // An empty clip from the device that sent the current clip clears it and stops here.
        // Nothing is forwarded or written to the system clipboard.
        if (clipboardDataClipboard.isEmpty() && DeviceHelper.getInstance().isSameDevice(appContext, remoteClient.getRealDeviceId(), remoteDeviceId)) {
            clipboardData.clear();
            return;
        }
        // Stores a clone, so later changes to the incoming object do not reach the stored clip.
        // Recording the sender tells pullFileList which device holds the files.
        synchronized (clipLock) {
            remoteDeviceId = remoteClient.getRealDeviceId();
            clipboardData = clipboardDataClipboard.clone();
        }
        // notifyListeners skips any listener whose name matches the sending device.
        notifyListeners(remoteClient.getRealDeviceId());
        String innerText = clipboardDataClipboard.getText();
        if (!TextUtils.isEmpty(innerText)) {
            // Example: 150000 characters become the first 100000. The toast naming 100000 is
            // posted to the main thread.
            if (innerText.length() > MAX_CLIP_TEXT) {
                innerText = innerText.substring(0, MAX_CLIP_TEXT);
                AppLog.warn(TAG, "clipboard text is cut");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(appContext.getString(R.string.clipboard_text_cut, MAX_CLIP_TEXT));
                    }
                });
            }
            MotoDesktopCoreManager.getInstance(appContext).setPrimaryClip(ClipData.newPlainText(CLIP_LABEL, innerText));
            DesktopNotificationManager manager = DesktopNotificationManager.getInstance(appContext.getApplicationContext());
            manager.cancelCopyNotification();
            if (RdpSettingsUtils.pointerVisible) {
                manager.showFileAuthorizationNotification(2);
            }
        } else if (clipboardDataClipboard.getFileCount() > 0) {
            if (!SettingsUtils.isReadyForFileTransfer(appContext)) {
                AppLog.error(TAG, "fex not enabled for fex download");
                return;
            }
            DesktopNotificationManager manager = DesktopNotificationManager.getInstance(appContext.getApplicationContext());
            manager.cancelCopyNotification();
            manager.showFileAuthorizationNotification(3);
            // ADD_TASK_BAR shows the icon and schedules its removal. Removing any pending tooltip
            // first means only the latest file clip opens it 30 s later.
            handler.sendEmptyMessage(R4_CLIPBOARD_MSG_ADD_TASK_BAR);
            handler.removeMessages(R4_CLIPBOARD_MSG_OPEN_TOOL_TIP);
            handler.sendEmptyMessageDelayed(R4_CLIPBOARD_MSG_OPEN_TOOL_TIP, TOOLTIPS_DELAYED_TIME);
        }
    }

    @Override
    public void onDownloadFromPcAvailable(String deviceId, String ip, int port, String fingerPrint, String token) {
        R4RemoteClipboard remoteClipboard = findRemoteClipboard(deviceId);
        if (remoteClipboard != null) {
            AppLog.debug(TAG, "onDownloadFromPcAvailable device id: " + deviceId + " client ip: " + ip +
                    " port: " + port + " fingerprint: " + fingerPrint);
            remoteClipboard.downloadFile(ip, port, fingerPrint, token);
        } else {
            AppLog.error(TAG, "failed to find remote clipboard for fex by " + deviceId);
        }
    }

    /**
     * Called through rdpClipListener. Skips this class's own writes (matched by label), clips
     * whose classification is not complete, and clips whose first MIME type is not text. Otherwise
     * the first item's text goes to setRemoteText.
     */
    @Override
    public void onPrimaryClipChanged() {
        ClipDescription clipDescription = MotoDesktopCoreManager.getInstance(appContext).getPrimaryClipDescription();
        if (clipDescription != null) {
            if (CLIP_LABEL.equals(clipDescription.getLabel())) {
                return;
            }
            AppLog.debug(TAG, "onPrimaryClipChanged status: " + clipDescription.getClassificationStatus());
            if (clipDescription.getClassificationStatus() != ClipDescription.CLASSIFICATION_NOT_COMPLETE) {
                String mimeType = clipDescription.getMimeType(0);
                // Only the first MIME type is checked. Any type that starts with text in any
                // letter case passes.
                if ((!TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("text"))
                        || ClipDescription.MIMETYPE_TEXT_HTML.equalsIgnoreCase(mimeType)
                        || ClipDescription.MIMETYPE_TEXT_PLAIN.equalsIgnoreCase(mimeType)) {
                    ClipData clipData = MotoDesktopCoreManager.getInstance(appContext).getPrimaryClip();
                    if (clipData != null) {
                        ClipData.Item item = clipData.getItemAt(0);
                        AppLog.debug(TAG, "clipDescription: " + clipDescription + " item" + item);
                        if (item != null) {
                            CharSequence text = item.getText();
                            String clipText = null;
                            if (text != null) {
                                clipText = item.getText().toString();
                            }
                            // Null or empty text is still passed on, and setRemoteText then only
                            // advances the sequence. The toast depends only on the text being
                            // non-empty, not on what setRemoteText did.
                            setRemoteText(clipText);
                            if (!TextUtils.isEmpty(clipText)) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(appContext.getString(R.string.clipboard_text_is_synced));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for a remote clip with at least one file, because local clips clear
     * remoteDeviceId.
     */
    public boolean hasPendingFiles() {
        synchronized (clipLock) {
            return !TextUtils.isEmpty(remoteDeviceId) && clipboardData.getFileCount() > 0;
        }
    }

    /**
     * Active while at least one remote clipboard exists.
     */
    public boolean isActive() {
        return remoteClipboards.size() > 0;
    }

    /**
     * Double-checked locking. The context is used only by the call that creates the instance.
     */
    public static R4Clipboard getInstance(Context context) {
        if (instance == null) {
            synchronized (R4Clipboard.class) {
                if (instance == null) {
                    instance = new R4Clipboard(context);
                }
            }
        }
        return instance;
    }

    /**
     * Undoes initClipboard. It also resets taskBarShown and tears down fex, and the flag makes a
     * second call do nothing.
     */
    private synchronized void deInitClipboard() {
        if (initialized) {
            AppLog.info(TAG, "deInit");
            initialized = false;
            taskBarShown = false;
            unregisterPrimaryClip();
            deInitFex();
            R4DisplayService.getInstance(appContext).removeListener(displayListener);
            LocaleManager.getInstance().removeListener(localeListener);
        }
    }

    /**
     * Sends one clone to the listeners, so they cannot change the stored clip. A listener whose
     * name matches the sender is skipped: with sender "A", the listener named "A" is not called.
     */
    private void notifyListeners(String remoteDeviceId) {
        ClipboardData.ClipboardDataClipboard clipboardData;
        synchronized (clipLock) {
            clipboardData = this.clipboardData.clone();
        }
        // Only the text goes on: a file list can be pulled only from the device that sent it.
        clipboardData.setFileList(new ArrayList<>());
        for (Map.Entry<String, OnClipboardUpdateListener> entry : listeners.entrySet()) {
            if (!DeviceHelper.getInstance().isSameDevice(appContext, entry.getKey(), remoteDeviceId)) {
                entry.getValue().onClipboardUpdated(clipboardData);
            }
        }
    }

    /**
     * Creates files/clip when it is missing. If mkdirs throws, clipDir is set to null.
     */
    private void createClipDir() {
        File filesDir = appContext.getFilesDir();
        clipDir = new File(filesDir, CLIP_DIR);
        if (!clipDir.exists()) {
            try {
                clipDir.mkdirs();
            } catch (Exception e) {
                clipDir = null;
                AppLog.error(TAG, "create clip dir failed", e);
            }
        }
    }

    public static void cleanUpClipboard(Context context) {
    }

    /**
     * Static, so it works without the instance. It deletes only the entries directly inside the
     * directory, and File.delete removes a subdirectory only if it is empty.
     */
    public static void clearClipDir(Context context) {
        File filesDir = context.getFilesDir();
        File dir = new File(filesDir, CLIP_DIR);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private void setupFex() {
    }

    /**
     * Looks up the version for service 9 and the client's real device id. Clients at version 2 or
     * higher are handled through socket and pairing events; lower versions through service-state
     * events.
     */
    private boolean supportsClipVersion(RemoteClient remoteClient) {
        int version = versionProvider.lookup(9, remoteClient.getRealDeviceId());
        AppLog.debug(TAG, "remote clip version: " + version);
        return version >= 2;
    }

    /**
     * Each entry is read once: its display is returned and the entry removed. -1 is returned when
     * the name is absent or maps to null.
     */
    public int getDisplayIdForImage(String uriFileName) {
        if (imageDisplayIds.containsKey(uriFileName)) {
            Integer imageDisplayId = imageDisplayIds.remove(uriFileName);
            if (imageDisplayId != null) {
                return imageDisplayId;
            }
        }
        return -1;
    }

    public void clearTaskBar() {
        // Pending task-bar and tooltip messages are cancelled before hiding, so a queued ADD
        // cannot show the icon again.
        handler.removeMessages(R4_CLIPBOARD_MSG_ADD_TASK_BAR);
        handler.removeMessages(R4_CLIPBOARD_MSG_REMOVE_TASK_BAR);
        handler.removeMessages(R4_CLIPBOARD_MSG_OPEN_TOOL_TIP);
        hideTaskBarIcon();
        PanelLauncher.closeTip(appContext);
    }

    /**
     * Holds clipLock across the check and the request, so remoteDeviceId cannot change between
     * them; the nested lock in hasPendingFiles is reentrant. Returns false when no files are
     * pending or the sender's clipboard is gone, and clears the task bar on success.
     */
    public boolean pullFileList(String path) {
        synchronized (clipLock) {
            if (hasPendingFiles()) {
                R4RemoteClipboard clipboard = findRemoteClipboard(remoteDeviceId);
                if (clipboard == null) {
                    AppLog.error(TAG, "failed to find remote clipboard to pull file list from device: " + remoteDeviceId);
                    return false;
                }
                clipboard.pullFileList(path);
                clearTaskBar();
                return true;
            }
        }
        return false;
    }

    private R4RemoteClipboard findRemoteClipboard(String deviceId) {
        // A null or empty id returns null before the lookup; ConcurrentHashMap.get throws on a
        // null key.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        return remoteClipboards.get(deviceId);
    }

    private void setTargetDisplay(int displayId) {
        // -1 is stored as 0; any other id is kept.
        this.targetDisplayId = displayId == -1 ? 0 : displayId;
    }

    public int getTargetDisplay() {
        return targetDisplayId;
    }

    /**
     * Runs on the handler thread. The old bound device's clipboard is removed unless that client
     * is still active. The new device gets a clipboard only if its socket already reported
     * available; a null id from onUnPaired is never pending.
     */
    private void onBoundDeviceChanged(String boundDeviceId) {
        String oldBoundDeviceId = this.boundDeviceId;
        this.boundDeviceId = boundDeviceId;
        if (!TextUtils.isEmpty(oldBoundDeviceId) && !isBoundDeviceActive(oldBoundDeviceId)) {
            removeRemoteClipboard(oldBoundDeviceId);
        }
        if (isPendingDevice(this.boundDeviceId)) {
            RemoteClient client = connectivityManager.getConnectedClient(this.boundDeviceId);
            if (client == null) {
                AppLog.error(TAG, "failed to find connected remote client for bound device");
                return;
            }
            addRemoteClipboard(client);
        }
    }

    /**
     * Active means using service 1 or being the streaming client.
     */
    private boolean isClientActive(RemoteClient client) {
        return client != null && (client.isServiceUsing(1)
                || isStreamingClient(client));
    }

    /**
     * Compares with isSameRealDevice rather than plain string equality.
     */
    private boolean isPendingDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        for (String pendingId : pendingDeviceIds) {
            if (DeviceHelper.getInstance().isSameRealDevice(appContext, pendingId, deviceId)) {
                return true;
            }
        }
        return false;
    }

    private boolean isBoundDeviceActive(String deviceId) {
        RemoteClient client = findRemoteClient(deviceId);
        return isClientActive(client);
    }

    /**
     * Requires an exact string match on the real device id, unlike isPendingDevice.
     */
    private RemoteClient findRemoteClient(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        List<RemoteClient> clients = readyManager.getClients();
        for (RemoteClient item : clients) {
            if (TextUtils.equals(item.getRealDeviceId(), deviceId)) {
                return item;
            }
        }
        return null;
    }

    private boolean isBoundClient(RemoteClient client) {
        // False whenever no device is bound.
        return client != null && !(boundDeviceId == null) && DeviceHelper.getInstance().isSameRealDevice(appContext, boundDeviceId, client.getRealDeviceId());
    }

    private void addRemoteClipboard(RemoteClient client) {
        // Only one clipboard is created per real device id. initClipboard does work only on its
        // first call.
        if (!remoteClipboards.containsKey(client.getRealDeviceId())) {
            R4RemoteClipboard remoteClipboard = new R4RemoteClipboard(appContext, client);
            remoteClipboard.setUpdateListener(this);
            remoteClipboards.put(client.getRealDeviceId(), remoteClipboard);
            initClipboard();
        }
    }

    private void removeRemoteClipboard(String deviceId) {
        // Removing the last clipboard runs deInitClipboard; an unknown id does nothing.
        R4RemoteClipboard clipboard = remoteClipboards.remove(deviceId);
        if (clipboard != null) {
            clipboard.destroy();
            if (remoteClipboards.isEmpty()) {
                deInitClipboard();
            }
        }
    }

    private boolean lacksClipVersion(RemoteClient client) {
        return !supportsClipVersion(client);
    }

    @Override
    public void handleMessage(RemoteClient remoteClient, String message) {
        // Routes a message to the sender's remote clipboard. Messages from devices without one are
        // logged and dropped.
        R4RemoteClipboard clipboard = remoteClipboards.get(remoteClient.getRealDeviceId());
        if (clipboard == null) {
            AppLog.error(TAG, "unexpected msg " + message + " from " + remoteClient);
            return;
        }
        clipboard.dispatchIncoming(message);
    }

    /**
     * A client counts as streaming if it is the same device as the current app-stream client while
     * at least one stream info exists, or if it uses service 15.
     */
    private boolean isStreamingClient(RemoteClient client) {
        if (client != null) {
            AppStreamManager appStreamManager = AppStreamManager.getInstance(appContext);
            RemoteClient streamingClient = AppStreamHelper.getInstance(appContext).currentClient();
            return (streamingClient != null && DeviceHelper.getInstance().isSameDevice(appContext, client.getDeviceId(), streamingClient.getDeviceId()) && appStreamManager.getAppStreamInfoList().size() > 0) || client.isServiceUsing(15);
        }
        return false;
    }

    /**
     * Returns false when inactive or when the list is null or empty. Unlike setRemoteText, it
     * always sends, even an unchanged list. The target display comes from the context's display,
     * falling back to displayId.
     */
    public boolean setFileList(Context context, List<String> paths) {
        if (!isActive()) {
            AppLog.error(TAG, "clipboard isn't active for setFileList");
            return false;
        }
        if (paths == null || paths.size() == 0) {
            AppLog.error(TAG, "setFileList null");
            return false;
        }
        AppLog.debug(TAG, "setFileList");
        synchronized (clipLock) {
            currentSequence = sequenceCounter.incrementAndGet();
            if (context != null) {
                if (context.getDisplay() != null) {
                    setTargetDisplay(context.getDisplay().getDisplayId());
                } else {
                    setTargetDisplay(displayId);
                }
            } else {
                setTargetDisplay(displayId);
            }
            clipboardData.clear();
            clipboardData.setFileList(paths);
            clipboardData.setClipId(++clipIdCounter);
            remoteDeviceId = null;
            dispatchClipboard(clipboardData);
        }

        return true;
    }

    private void dispatchClipboard(ClipboardData.ClipboardDataClipboard clipboardData) {
        // One clone is shared by all listeners, so later in-place changes to clipboardData do not
        // reach them.
        clipboardData = clipboardData.clone();
        for (OnClipboardUpdateListener listener : listeners.values()) {
            listener.onClipboardUpdated(clipboardData);
        }
    }

    private boolean isSupportedService(int serviceId) {
        // Only services 1 and 15 affect the clipboard.
        return serviceId == 1 ||
                serviceId == 15;
    }

    /**
     * Runs on the handler thread and first maps the id to a real device id. A connect event for an
     * unknown client is ignored. A disconnect for one builds a placeholder client, so its
     * clipboard can still be found and removed.
     */
    private void handleHostServiceStateChange(String deviceId, int serviceId, boolean connected) {
        if (!isSupportedService(serviceId)) {
            return;
        }
        String realDeviceId = DeviceHelper.getInstance().getRealDeviceId(appContext, deviceId);
        RemoteClient client = findRemoteClient(realDeviceId);

        AppLog.debug(TAG, "handleHostServiceStateChange realDeviceId: " + realDeviceId
                + " serviceId: " + serviceId + "connected: " + connected + " remote client: " + client);

        boolean active = false;
        if (client == null) {
            if (!connected) {
                client = new RemoteClient();
                client.setDeviceId(deviceId);
                client.setRealDeviceId(realDeviceId);
            } else {
                return;
            }
        } else {
            active = isClientActive(client);
        }
        // A client that connects and is active gets a clipboard here only if its version is below
        // 2. Otherwise a clipboard is removed if its version is below 2 or its device is not
        // bound, so a bound version-2 device keeps its clipboard across service disconnects.
        if (connected && active) {
            if (lacksClipVersion(client)) {
                addRemoteClipboard(client);
            }
        } else {
            R4RemoteClipboard remoteClipboard = findRemoteClipboard(client.getRealDeviceId());
            if (remoteClipboard != null
                    && (!supportsClipVersion(remoteClipboard.getRemoteClient())
                    || !isBoundClient(client))) {
                removeRemoteClipboard(client.getRealDeviceId());
            }
        }
    }

    private void handleUserSettingChanged() {
        // Acts only when the value changes, and only while initialized; otherwise the cached value
        // takes effect at the next init. Turning it off releases every remote clipboard, which
        // also runs deInitClipboard.
        boolean latest = isInstantSharingEnabled(appContext);
        if (userEnabled != latest) {
            userEnabled = latest;
            if (initialized) {
                AppLog.info(TAG, "handleUserSettingChanged enable: " + userEnabled);
                if (userEnabled) {
                    registerPrimaryClip();
                    PhotosContentJob.schedule(appContext);
                } else {
                    releaseRemoteClipboards();
                    unregisterPrimaryClip();
                    PhotosContentJob.cancel(appContext);
                }
            }
        }
    }

    private boolean isDisplayAvailable() {
        // 0 counts as no display, including the reset made when display 1 is removed.
        return displayId != 0;
    }

    private void registerPrimaryClip() {
        if (!primaryClipRegistered) {
            primaryClipRegistered = true;
            MotoDesktopCoreManager.getInstance(appContext).addPrimaryClipChangedListener(rdpClipListener);
        }
    }

    private void showTaskBarIcon() {
        taskBarShown = true;
        PanelLauncher.showClipboardNotification(appContext);
    }

    @Override
    public RemoteClient currentClient() {
        return null;
    }

    @Override
    public void onPaired(String pairedDeviceId) {
        // The value passed as pairedDeviceId becomes boundDeviceId and is compared to real device ids in
        // isBoundClient. onUnPaired sends null, which clears it.
        handler.sendMessage(handler.obtainMessage(R4_CLIPBOARD_MSG_BIND_DEVICE_CHANGED, pairedDeviceId));
    }

    @Override
    public void onEnabled(boolean enabled) {
        handler.sendEmptyMessage(R4_CLIPBOARD_MSG_USER_SETTING_CHANGED);
    }

    @Override
    public void onUnPaired() {
        handler.sendMessage(handler.obtainMessage(R4_CLIPBOARD_MSG_BIND_DEVICE_CHANGED, null));
    }

    @Override
    public void handleWsAvailable(RemoteClient remoteClient) {
        super.handleWsAvailable(remoteClient);
        AppLog.info(TAG, "ws available");
        // Only clients at clip version 2 or higher are posted, with arg1 set to 1 for available.
        if (supportsClipVersion(remoteClient)) {
            handler.sendMessage(handler.obtainMessage(R4_CLIPBOARD_MSG_CLIENT_STATE_CHANGED, 1, 0, remoteClient));
        }
    }

    @Override
    public void handleFailure(RemoteClient remoteClient, int error, String msg) {
        AppLog.info(TAG, "ws unavailable");
        // arg1 is 0 for unavailable; lower-version clients are handled by the service-state path.
        if (supportsClipVersion(remoteClient)) {
            handler.sendMessage(handler.obtainMessage(R4_CLIPBOARD_MSG_CLIENT_STATE_CHANGED, 0, 0, remoteClient));
        }
    }

    /**
     * When the socket is available, the device is remembered as pending; if it is also bound, a
     * clipboard is created or negotiation restarts. When it becomes unavailable, the device stops
     * being pending and its clipboard is removed.
     */
    private void onClientStateChanged(RemoteClient client, boolean valid) {
        if (valid) {
            if (!isPendingDevice(client.getRealDeviceId())) {
                pendingDeviceIds.add(client.getRealDeviceId());
            }
            if (isBoundClient(client)) {
                R4RemoteClipboard clipboard = findRemoteClipboard(client.getRealDeviceId());
                if (clipboard == null) {
                    addRemoteClipboard(client);
                } else {
                    clipboard.startNegotiation();
                }
            }
        } else {
            removePendingDevice(client);
            removeRemoteClipboard(client.getRealDeviceId());
        }
    }

    /**
     * Removes only the first match. onClientStateChanged checks isPendingDevice before adding,
     * which keeps the list free of duplicates.
     */
    private void removePendingDevice(RemoteClient client) {
        String pendingDeviceId = null;
        for (String item : pendingDeviceIds) {
            if (DeviceHelper.getInstance().isSameRealDevice(appContext, item, client.getRealDeviceId())) {
                pendingDeviceId = item;
                break;
            }
        }
        if (pendingDeviceId != null) {
            pendingDeviceIds.remove(pendingDeviceId);
        }
    }

    @Override
    public void inviteConnect(RemoteClient remoteClient) {

    }

    @Override
    public void stopHostService(String msg) {
    }

    /**
     * Does nothing unless fex was initialized. It passes null for service 9 in place of this
     * listener, cancels the photo job and unregisters the screenshot receiver.
     */
    private synchronized void deInitFex() {
        if (fexInitialized) {
            AppLog.debug(TAG, "deInitClipboardFex");
            fexInitialized = false;
            PhotosContentJob.cancel(appContext);
            cleanUpClipboard(appContext);
            FileExServiceHelper.getInstance(appContext).registerPc2PhoneListener(9,
                    null);
            unregisterScreenshotReceiver();
        }
    }

    /**
     * Handles messages on the clipboard HandlerThread, one at a time.
     */
    private class ClipboardHandler extends Handler {
        public ClipboardHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R4_CLIPBOARD_MSG_ADD_TASK_BAR:
                    AppLog.debug(TAG, "R4_CLIPBOARD_MSG_ADD_TASK_BAR");
                    if (isDisplayAvailable()) {
                        showTaskBarIcon();
                    } else {
                        AppLog.info(TAG, "no display for taskbar icon");
                    }
                    // Removal is scheduled even when no display exists, so a DISPLAY_ADDED within
                    // the window still finds it pending and shows the icon.
                    handler.sendEmptyMessageDelayed(R4_CLIPBOARD_MSG_REMOVE_TASK_BAR, TASKBAR_TIME);
                    break;
                case R4_CLIPBOARD_MSG_REMOVE_TASK_BAR:
                    AppLog.debug(TAG, "R4_CLIPBOARD_MSG_REMOVE_TASK_BAR");
                    DesktopNotificationManager.getInstance(appContext.getApplicationContext()).cancelCopyNotification();
                    break;
                case R4_CLIPBOARD_MSG_OPEN_TOOL_TIP:
                    AppLog.debug(TAG, "R4_CLIPBOARD_MSG_OPEN_TOOL_TIP");
                    if (isDisplayAvailable()) {
                        PanelLauncher.openTop(appContext);
                    } else {
                        AppLog.info(TAG, "no display for tool tip");
                    }
                    break;
                case R4_CLIPBOARD_MSG_SERVICE_STATE_CHANGED:
                    int serviceId = msg.arg1;
                    boolean connected = msg.arg2 == 1;
                    String deviceId = (String) msg.obj;
                    handleHostServiceStateChange(deviceId, serviceId, connected);
                    break;
                case R4_CLIPBOARD_MSG_DISPLAY_ADDED:
                    // Shows the icon only if the display arrives while REMOVE_TASK_BAR is still
                    // pending, that is, within two minutes of the file clip.
                    if (handler.hasMessages(R4_CLIPBOARD_MSG_REMOVE_TASK_BAR) && isDisplayAvailable()) {
                        showTaskBarIcon();
                    }
                    break;
                case R4_CLIPBOARD_MSG_USER_SETTING_CHANGED:
                    handleUserSettingChanged();
                    break;
                case R4_CLIPBOARD_MSG_LOCALE_CHANGED:
                    // Shows the icon again after a locale change, but only if it was showing,
                    // files still wait and a display exists.
                    if (taskBarShown && hasPendingFiles() && isDisplayAvailable()) {
                        showTaskBarIcon();
                    }
                    break;
                case R4_CLIPBOARD_MSG_CLIENT_STATE_CHANGED:
                    onClientStateChanged((RemoteClient) msg.obj, msg.arg1 == 1);
                    break;
                case R4_CLIPBOARD_MSG_BIND_DEVICE_CHANGED:
                    onBoundDeviceChanged((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Receives clones: dispatchClipboard passes local clips with their file list, while
     * notifyListeners passes remote clips with the file list emptied.
     */
    protected interface OnClipboardUpdateListener {
        void onClipboardUpdated(ClipboardData.ClipboardDataClipboard clipboardData);
    }
}
