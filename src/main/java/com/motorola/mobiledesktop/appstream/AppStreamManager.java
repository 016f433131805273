/*
 * Streams single apps to a connected remote client. For each request it sizes a virtual display,
 * builds an SRTP video session aimed at the client, creates the virtual display on that session's
 * encoder surface and launches the app on it. Four maps link the pieces: sessions,
 * sessionDisplayIds and streamDisplayInfos are keyed by session id, and appStreamInfos is keyed by
 * display id. The expected order is startSRTP, then onSessionStarted, which records the session
 * and sends parameters to the client, then startApp, which needs the stream info that
 * onSessionStarted stored and ends in startAppAfterDisplayAdded. Task-removal, task-change,
 * session-stop and session-error callbacks drive teardown through releaseSession and
 * releaseDisplay, and the first and last stream display switch per-client input, the rotation
 * listener, service registration and the foreground service on and off.
 */
package com.motorola.mobiledesktop.appstream;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import rdp.audio.CodecCapabilityManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RdpWebSocket;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2;
import com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfoNew;
import com.motorola.mobiledesktop.desktop.pc.AppStreamCallback;
import com.motorola.mobiledesktop.desktop.pc.AppStreamLoadingActivity;
import com.motorola.mobiledesktop.desktop.pc.AppStreamOpenedBean;
import com.motorola.mobiledesktop.input.R4InputManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.ServiceIdMapper;
import com.motorola.mobiledesktop.service.ReadyForServiceMgr;
import com.motorola.mobiledesktop.service.beans.AppStreamData;
import com.motorola.mobiledesktop.srtp.Session;
import com.motorola.mobiledesktop.srtp.SessionBuilder;

import app.media.stream.VideoStreamBase;

import resolution.SupportedResolution;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.util.SettingsUtils;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * A process-wide singleton reached only through getInstance. It keeps the application context of
 * the first caller, and its maps are read and written from display callbacks, session callbacks,
 * the single-thread executor and short-lived threads.
 */
public class AppStreamManager {
    private static final String TAG = "AppStreamManager";
    /**
     * Stored by setPendingIntent and fired by sendPendingIntent on the next task-focus change. It
     * is cleared only after a successful send, so each stored intent is sent at most once.
     */
    private PendingIntent pendingIntent;
    /**
     * Always appended to the list from settings in getOpenedAppBlackList.
     */
    private String[] blackListPackages = {
            "com.motorola.systemui.desk",
            "com.google.android.permissioncontroller",
            "com.motorola.mobiledesktop",
            "com.motorola.mobiledesktop.core",
            "com.motorola.launcher3",
            "com.motorola.motcameradesktop"
    };
    // Session InfoHashMap, key: sessionId;
    private HashMap<Long, Session> sessions = new HashMap<>();
    /**
     * Maps a video session id to the virtual display built for it. startApp writes it for new
     * displays, and onSessionStarted writes it when a session is rebuilt for an existing display.
     * releaseDisplay removes the entry, and isDisplayStreamed scans its values.
     */
    private HashMap<Long, Integer> sessionDisplayIds = new HashMap<>();
    /**
     * Holds the package, size, density and user that createStreamDisplayInfo computed for a
     * session. The entry is stored in onSessionStarted before the client is told the parameters,
     * and startApp depends on finding it there. It is removed when the session stops or fails.
     */
    private HashMap<Long, StreamDisplayInfo> streamDisplayInfos = new HashMap<>();
    // AppInfo HashSet
    private HashMap<Integer, AppStreamInfo> appStreamInfos = new HashMap<>();
    private R4ConnectivityManager connectivityManager;
    private DisplayManager displayManager;
    private static AppStreamManager instance;
    private Context context;
    private PackageManager packageManager;
    /**
     * Guards only the callback field and the onListRefresh calls made on it; the maps are not
     * covered by it.
     */
    private final Object lock = new Object();
    private AppStreamCallback callback;
    private static String codecFilePath = Environment.getExternalStorageDirectory() + "/Download/codec.h264";
    /**
     * screenWidth and screenHeight hold the default display's size in its rotation-0 orientation,
     * because updateScreenInfo swaps them back when the display is turned by 90 or 270 degrees.
     * They are filled once, in the constructor.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The default display's real densityDpi. createStreamDisplayInfo scales it to derive
     * densities, and onSessionStarted sends it to the client.
     */
    private int screenDensity;
    /**
     * A single thread, so stopOpenedApp requests run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor;
    private R4InputManager inputManager;
    /**
     * Read and written only while holding the displayListener monitor, so the listener is
     * registered at most once.
     */
    private boolean displayListenerRegistered = false;

    /**
     * Passed to createVirtualDisplayForMultiUser when aidlLevel56Supported holds. Unlike the V2
     * callback, it reports the user id with focus and removal events.
     */
    private IVirtualDisplayCallbackV3 virtualDisplayCallbackV3 = new IVirtualDisplayCallbackV3.VirtualDisplayCallbackV3Stub() {
        @Override
        public void onPaused(int displayId) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV3 onPaused displayId=" + displayId);
        }

        @Override
        public void onResumed(int displayId) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV3 onResumed displayId=" + displayId);
        }

        @Override
        public void onStopped(int displayId) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV3 onStopped displayId=" + displayId);
            // notifyListRefresh sleeps 500 ms on this callback's thread before refreshing.
            notifyListRefresh();
        }

        @Override
        public void onTaskChanged(List<MotoRunningTaskInfo> list) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV3 onTaskChanged");
            // The list is treated as every running task. Stream displays that have no task in it
            // are released in displayTaskChanged.
            displayTaskChanged(list);
        }

        @Override
        public void onTaskFocusChanged(int taskId, String pkg, int userId) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV3 onTaskFocusChanged displayId=" + taskId + ", pkg=" + pkg);
            // The first argument is forwarded as a display id, and onDisplayTaskFocusChanged also
            // uses it as the launch display for the pending intent.
            onDisplayTaskFocusChanged(taskId, pkg, userId);
        }

        // Left empty; removals arrive through onTaskRemovedIncludeDisplayid, which carries both
        // the display and the user.
        @Override
        @Deprecated
        public void onTaskRemoved(String pkg, int displayId) {
        }

        @Override
        public void onTaskRemovedIncludeDisplayid(int displayId, String pkg, int userId) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV3 onTaskRemovedIncludeDisplayid displayId=" + displayId + ", pkg=" + pkg + ", userId=" + userId);
            // The display id lets displayTaskRemoved skip a display under restart and fall back to
            // a per-display check when no package entry matches.
            displayTaskRemoved(displayId, pkg, userId);
        }
    };

    /**
     * Passed to createVirtualDisplay when the level-56 interface is absent. Its events carry no
     * user id, so user 0 is forwarded.
     */
    private IVirtualDisplayCallbackV2 virtualDisplayCallbackV2 = new IVirtualDisplayCallbackV2.VirtualDisplayCallbackV2Stub() {
        @Override
        public void onPaused(int displayId) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV2 onPaused displayId=" + displayId);
        }

        @Override
        public void onResumed(int displayId) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV2 onResumed displayId=" + displayId);
        }

        @Override
        public void onStopped(int displayId) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV2 onStopped displayId=" + displayId);
            notifyListRefresh();
        }

        @Override
        public void onTaskChanged(List<MotoRunningTaskInfo> list) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV2 onTaskChanged");
            displayTaskChanged(list);
        }

        @Override
        public void onTaskFocusChanged(int taskId, String pkg) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV2 onTaskFocusChanged displayId=" + taskId + ", pkg=" + pkg);
            // User 0 is fixed here because this callback version reports no user.
            onDisplayTaskFocusChanged(taskId, pkg, 0);
        }

        @Override
        public void onTaskRemoved(String pkg) {
            AppLog.debug(TAG, "IVirtualDisplayCallbackV2 onTaskRemoved pkg=" + pkg);
            // A display id of -1 makes displayTaskRemoved skip both the restart check and the
            // per-display fallback, so only the package match can release a session.
            displayTaskRemoved(-1, pkg, 0);
        }
    };

    /**
     * Registered only while at least one stream display exists and the client passes
     * isBasicClient. It forwards rotation changes of those displays to the client.
     */
    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Changes to displays this class did not create are ignored.
            if (appStreamInfos.containsKey(displayId)) {
                Display display = displayManager.getDisplay(displayId);
                if (display != null) {
                    // The rotation is a Surface.ROTATION_* value taken from the display after the
                    // change.
                    AppStreamHelper.getInstance(context).sendRotationChange(displayId, display.getRotation());
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    };

    /**
     * Runs once, from getInstance. The application context is stored first because
     * updateScreenInfo and every service lookup below read it.
     */
    private AppStreamManager(Context context) {
        this.context = context.getApplicationContext();
        updateScreenInfo();
        connectivityManager = R4ConnectivityManager.getInstance(this.context);
        packageManager = this.context.getPackageManager();
        executor = Executors.newSingleThreadExecutor();
        // Only the disconnect event acts: destroy releases every session and display, since the
        // core has already let go of its virtual displays.
        MotoDesktopCoreManager.getInstance(this.context).addCoreServiceConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
            @Override
            public void onCoreServiceConnected() {
            }

            @Override
            public void onCoreServiceDisconnected() {
                AppLog.warn(TAG, "onCoreServiceDisconnected, core has released display, R4 also should clear the data cache!");
                destroy();
            }

            @Override
            public void onCoreBindingDied() {
            }
        });
        displayManager = (DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE);
        inputManager = R4InputManager.getInstance(this.context);
    }

    /**
     * Returns the default display's size in its current orientation. The core's display mode is
     * preferred; otherwise the rotation-0 size cached at construction is swapped for 90 and 270
     * degree rotations. For example, a cached 1080x2400 at ROTATION_90 gives 2400x1080.
     */
    private Point getScreenSize() {
        Point screenSize;
        MotoDisplayMode displayMode = MotoDesktopCoreManager.getInstance(context).getDisplayMode(Display.DEFAULT_DISPLAY);
        if (displayMode != null) {
            screenSize = new Point(displayMode.width, displayMode.height);
        } else {
            DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                screenSize = new Point(screenHeight, screenWidth);
            } else {
                screenSize = new Point(screenWidth, screenHeight);
            }
        }

        AppLog.info(TAG, "getScreenSize " + screenSize.x + ", " + screenSize.y);
        return screenSize;
    }

    /**
     * Looks up the current client's real device id under key 15 in ServiceIdMapper. A value of 5
     * or more counts as high priority, and with no current client the result is false.
     */
    private boolean isHighPriorityClient() {
        boolean isHighPriority = false;
        RemoteClient remoteClient = AppStreamHelper.getInstance(context).currentClient();
        if (remoteClient != null) {
            int priority = ServiceIdMapper.getInstance().lookup(15, remoteClient.getRealDeviceId());
            if (priority >= 5) {
                isHighPriority = true;
            }
        }
        return isHighPriority;
    }

    /**
     * Uses the same lookup with a threshold of 2, so every high-priority client is also basic.
     */
    private boolean isBasicClient() {
        boolean isBasic = false;
        RemoteClient remoteClient = AppStreamHelper.getInstance(context).currentClient();
        if (remoteClient != null) {
            int priority = ServiceIdMapper.getInstance().lookup(15, remoteClient.getRealDeviceId());
            if (priority >= 2) {
                isBasic = true;
            }
        }
        return isBasic;
    }

    /**
     * Does nothing for non-basic clients and leaves the flag false, so a later call for a basic
     * client can still register. Checking and setting the flag inside the monitor keeps concurrent
     * calls from registering twice.
     */
    private void registerDisplayListener() {
        synchronized (displayListener) {
            if (!displayListenerRegistered && isBasicClient()) {
                displayListenerRegistered = true;
                displayManager.registerDisplayListener(displayListener, null);
            }
        }
    }

    /**
     * Clears the flag before unregistering, under the same monitor, so a repeated call does
     * nothing.
     */
    private void unregisterDisplayListener() {
        synchronized (displayListener) {
            if (displayListenerRegistered) {
                displayListenerRegistered = false;
                displayManager.unregisterDisplayListener(displayListener);
            }
        }
    }

    /**
     * getRealSize reports the current orientation, and the swap stores the rotation-0 size. For
     * example, a 2400x1080 reading at ROTATION_270 is stored as 1080x2400.
     */
    private void updateScreenInfo() {
        DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        int width = screenSize.x;
        int height = screenSize.y;
        int rotation = display.getRotation();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            screenWidth = height;
            screenHeight = width;
        } else {
            screenWidth = width;
            screenHeight = height;
        }
        screenDensity = realMetrics.densityDpi;
        AppLog.debug(TAG, "updateScreenInfo " + screenWidth + ", " + screenHeight);
    }

    /**
     * Returns the live map itself, so changes made by the caller alter this manager's state.
     */
    public HashMap<Long, Integer> getSessionDisplayIds() {
        return sessionDisplayIds;
    }

    public HashMap<Long, StreamDisplayInfo> getStreamDisplayInfos() {
        return streamDisplayInfos;
    }

    public HashMap<Long, Session> getSessions() {
        return sessions;
    }

    /**
     * A new list copied from the map's values at call time.
     */
    public List<Session> getSessionList() {
        return sessions.values().stream().collect(Collectors.toList());
    }

    /**
     * True only when a current client exists and its type equals 2.
     */
    public boolean isUsbClient() {
        RemoteClient client = AppStreamHelper.getInstance(context).currentClient();
        if (client != null && client.getType() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Each stop is queued on the executor, so this returns before any app is actually stopped.
     */
    public void stopAllOpenedApps() {
        ArrayList<AppStreamOpenedBean> arrayList = getOpenedApps();
        AppLog.debug(TAG, "stopAllOpenedApps openedApps:" + arrayList);
        if (arrayList != null && arrayList.size() > 0) {
            for (AppStreamOpenedBean vtmBean : arrayList) {
                stopOpenedApp(vtmBean.getPackageName(), vtmBean.getUserId(), vtmBean.getTaskId());
            }
        }
    }

    /**
     * Sets mRestartDisplayId first, so the removal event caused by the force stop is ignored for
     * this display and its session survives. It then starts the loading activity on the display
     * with extra restart=1, force-stops the package and relaunches it. The launch thread in
     * startAppAfterDisplayAdded resets mRestartDisplayId to -1.
     */
    public void restartApp(int displayId) {
        AppLog.debug(TAG, "restartApp displayId=" + displayId);
        MotoDesktopCoreManager core = MotoDesktopCoreManager.getInstance(context);
        AppStreamInfo appStreamInfo = appStreamInfos.get(displayId);
        if (appStreamInfo != null) {
            mRestartDisplayId = displayId;
            Intent intent = new Intent(context, AppStreamLoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("restart", 1);
            core.startActivityOnDisplayAsUser(intent, displayId, appStreamInfo.userId);
            core.forceStopPackage(appStreamInfo.packageName, appStreamInfo.userId);
            startAppAfterDisplayAdded(displayId, appStreamInfo.userId);
        } else {
            AppLog.warn(TAG, "restartApp appStreamInfo is null");
        }
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Asks connectivity for connected clients, filtered by the value 15.
     */
    public List<RemoteClient> getConnectedClients() {
        return connectivityManager.getConnectedClientsWithCap(15);
    }

    public HashMap<Integer, AppStreamInfo> getAppStreamInfos() {
        return appStreamInfos;
    }

    public int getAppStreamCount() {
        return appStreamInfos.size();
    }

    /**
     * Merges a JSON string array from settings with blackListPackages, and distinct keeps the
     * first occurrence of each name. For example, settings ["x","y","x"] give x, y and then the
     * six built-in names. Any parse error returns an empty list, and then the built-in names are
     * missing as well.
     */
    public List<String> getOpenedAppBlackList() {
        List blackList = new ArrayList();
        try {
            String json = SettingsUtils.getBlackList(context);
            if (!TextUtils.isEmpty(json)) {
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                List<String> bList = new Gson().fromJson(json, listType);
                blackList.addAll(bList);
            }
            blackList.addAll(Arrays.asList(blackListPackages));
            List result = (List) blackList.stream().distinct().collect(Collectors.toList());
            AppLog.info(TAG, "getOpenedAppBlackList() " + result);
            return result;
        } catch (Exception e) {
            AppLog.error(TAG, "getOpenedAppBlackList() error!", e);
        }
        return new ArrayList<>();
    }

    /**
     * Lists apps whose tasks run on stream displays and whose package is not blacklisted. Only the
     * first task for each package and user pair is kept; removeDuplicateList.contains depends on
     * AppInfo equality for this.
     */
    public ArrayList<AppStreamOpenedBean> getOpenedApps() {
        ArrayList<AppStreamOpenedBean> openApps = new ArrayList<>();
        MotoDesktopCoreManager core = MotoDesktopCoreManager.getInstance(context);
        List<MotoRunningTaskInfoNew> taskinfos = core.getRunningTasks();
        if (taskinfos != null && taskinfos.size() > 0) {
            ArrayList<AppInfo> removeDuplicateList = new ArrayList<>();
            Set<Integer> displayIds = appStreamInfos.keySet();
            for (MotoRunningTaskInfoNew taskInfo : taskinfos) {
                if (taskInfo != null) {
                    if (displayIds.contains(taskInfo.displayId)
                            && !getOpenedAppBlackList().contains(taskInfo.packageName)) {
                        AppInfo ai = new AppInfo();
                        ai.pkg = taskInfo.packageName;
                        ai.userId = taskInfo.userId;
                        if (!removeDuplicateList.contains(ai)) {
                            AppStreamOpenedBean ob = new AppStreamOpenedBean();
                            PackageInfo pi = core.getPackageInfo(taskInfo.packageName, 0, taskInfo.userId);
                            // With no package or application info, the bean keeps its task,
                            // package, user and display but has no icon or label.
                            if (pi != null) {
                                ApplicationInfo appInfo = pi.applicationInfo;
                                if (appInfo != null) {
                                    Drawable draw = appInfo.loadIcon(packageManager);
                                    // The raw icon is handed to AppUtils with the package's target
                                    // SDK and the task's user, and its result is what the bean
                                    // shows.
                                    draw = AppUtils.getLauncherAppIconDrawable(context, pi.packageName,
                                            draw, pi.applicationInfo.targetSdkVersion, UserHandle.of(taskInfo.userId));
                                    ob.setIcon(draw);
                                    ob.setAppName(pi.applicationInfo.loadLabel(packageManager).toString());
                                }
                            }
                            ob.setTaskId(taskInfo.taskId);
                            ob.setPackageName(taskInfo.packageName);
                            ob.setUserId(taskInfo.userId);
                            ob.setDisplayId(taskInfo.displayId);
                            openApps.add(ob);
                            removeDuplicateList.add(ai);
                        }
                    }
                }
            }
        }
        return openApps;
    }

    /**
     * The display being restarted by restartApp. The launch thread in startAppAfterDisplayAdded
     * sets it back to -1.
     */
    private int mRestartDisplayId;

    /**
     * Handles an app's task leaving a display. A display under restart is skipped. Otherwise the
     * stream display whose app set holds the package is found: if that package is its only entry
     * and no task remains on the display, the session is released; otherwise only the entry is
     * dropped. With no match but a known display id, an empty stream display is released anyway.
     * The list is refreshed in every case.
     */
    private void displayTaskRemoved(int displayId, String pkg, int userId) {
        AppLog.debug(TAG, "displayTaskRemoved displayId=" + displayId + ", mRestartDisplayId=" + mRestartDisplayId + ", pkg=" + pkg + ", userId=" + userId);
        if (displayId != -1 && mRestartDisplayId == displayId) {
            AppLog.debug(TAG, "displayTaskRemoved restart app for displayid=" + displayId + ", does not need to release the session");
        } else {
            AppStreamInfo appStreamInfo = null;
            AppInfo curAi = null;
            // break leaves only the inner loop, so if several displays list the package, the last
            // match in iteration order wins.
            List<AppStreamInfo> infos = getAppStreamInfoList();
            for (AppStreamInfo asi : infos) {
                if (asi == null) {
                    continue;
                }
                // Each app set is locked while it is walked, as stopOpenedApp does while removing
                // from it.
                synchronized (asi.pkgList) {
                    for (AppInfo ai : asi.pkgList) {
                        // The user is compared only at level 56, because older callbacks report
                        // user 0 for every task.
                        if (MotoDesktopCoreFeature.aidlLevel56Supported) {
                            if (ai != null && ai.pkg.equals(pkg) && ai.userId == userId) {
                                appStreamInfo = asi;
                                curAi = ai;
                                break;
                            }
                        } else {
                            if (ai != null && ai.pkg.equals(pkg)) {
                                appStreamInfo = asi;
                                curAi = ai;
                                break;
                            }
                        }
                    }
                }
            }
            AppLog.debug(TAG, "displayTaskRemoved --- appStreamInfo=" + appStreamInfo);
            if (appStreamInfo != null) {
                MotoDesktopCoreManager core = MotoDesktopCoreManager.getInstance(context);
                List<MotoRunningTaskInfo> openApps = core.getRunningTasksOnDisplay(appStreamInfo.displayId);
                AppLog.debug(TAG, "displayTaskRemoved openApps=" + openApps);
                // Both conditions must hold. For example, a display listing two apps only loses
                // this entry, while a single-entry display with no running tasks is torn down. The
                // value 3857 is sent as the reason.
                if (appStreamInfo.pkgList.size() <= 1 && (openApps == null || openApps.size() <= 0)) {
                    // app count is 1, means the last one app has been closed, that means no need to stream this display anymore, so release the session resources.
                    AppStreamHelper helper = AppStreamHelper.getInstance(context);
                    AppStreamData.SendStateChangeData data = new AppStreamData.SendStateChangeData();
                    data.setDisplayId(appStreamInfo.displayId);
                    data.setSessionId(appStreamInfo.sessionId);
                    data.setPkg(pkg);
                    data.setUserId(appStreamInfo.userId);
                    data.setReason(3857);
                    helper.sendTaskRemoveStateChange(data);
                    // This only releases the session; display cleanup follows in onSessionStopped
                    // or, with no live session, runs at once.
                    releaseSession(appStreamInfo.sessionId);
                } else {
                    // some apps are still running, only remove the stopped app from the app list.
                    synchronized (appStreamInfo.pkgList) {
                        appStreamInfo.pkgList.remove(curAi);
                    }
                }
            } else {
                AppLog.debug(TAG, "displayTaskRemoved appStreamInfo is null! displayId=" + displayId);
                // Reached when no app set lists the package, for example after stopOpenedApp has
                // already removed it. A display that is now empty and is one of the stream
                // displays is released, and no reason is set on the message.
                if (displayId != -1) {
                    MotoDesktopCoreManager core = MotoDesktopCoreManager.getInstance(context);
                    List<MotoRunningTaskInfo> openApps = core.getRunningTasksOnDisplay(displayId);
                    AppLog.debug(TAG, "displayTaskRemoved appStreamInfo is null, openApps=" + openApps);
                    if (openApps == null || openApps.size() == 0) {
                        // no running app left on the display, so force release its session.
                        AppStreamInfo asi = appStreamInfos.get(displayId);
                        if (asi != null) {
                            AppStreamHelper helper = AppStreamHelper.getInstance(context);
                            AppStreamData.SendStateChangeData data = new AppStreamData.SendStateChangeData();
                            data.setDisplayId(asi.displayId);
                            data.setSessionId(asi.sessionId);
                            data.setPkg(pkg);
                            data.setUserId(asi.userId);
                            helper.sendTaskRemoveStateChange(data);
                            releaseSession(asi.sessionId);
                        }
                    }
                }
            }
        }
        // The refresh runs on the restart path too, so the UI list follows every removal event.
        synchronized (lock) {
            if (callback != null) {
                callback.onListRefresh();
            }
        }
    }

    /**
     * The argument is used as the launch display id. After a CanceledException the intent stays
     * stored and is tried again on the next focus change.
     */
    public void sendPendingIntent(int taskId) {
        AppLog.debug(TAG, "sendPendingIntent mAppStreamPendingIntent=" + pendingIntent);

        if (pendingIntent != null) {
            try {
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setLaunchDisplayId(taskId);
                pendingIntent.send(null, 0, null, null, null, null, options.toBundle());
                pendingIntent = null;
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole body holds the class monitor, so only one instance is ever made. Only the first
     * caller's context is used, and later contexts are ignored.
     */
    public static AppStreamManager getInstance(Context context) {
        synchronized (AppStreamManager.class) {
            if (instance == null) {
                synchronized (AppStreamManager.class) {
                    if (instance == null) {
                        instance = new AppStreamManager(context);
                    }
                }
            }
            return instance;
        }
    }

    // Start SRTP transmission
    public void startSRTP(RemoteClient client, AppStreamData.ReceivePeerStartData srd, final int displayId, final int userId) {
        // Reads the client's network details, computes the display size and density, configures
        // the shared SessionBuilder and builds the session asynchronously. The callbacks below
        // carry the flow on: configured, then started, where the client is told the parameters,
        // and finally stopped or failed. Without a client or a usable size it returns before
        // building anything.
        if (client == null) {
            AppLog.error(TAG, "startSRTP client is null!");
            return;
        }
        AppLog.debug(TAG, "startSRTP: displayId=" + displayId + ", userId=" + userId);
        RdpWebSocket ws = client.getRdpWebSocket();
        final int networkType = ws.getNetworkType();
        final List<String> list = ws.getPhoneIpList();
        // The phone IP list must be non-empty, because its first entry is used both as the session
        // source and as the IP reported to the client.
        final String phoneIp = list.get(0);
        final String clientIp = ws.getClientIp();
        // Network type 1 is treated as the USB case, which SupportedResolution uses when it picks
        // the bitrate.
        final boolean isUSBConnected = networkType == 1;
        final String pkg = srd.getPkg();
        final int port = srd.getPort();
        // Null means no codec capacity for the size, even after fallbacks. The client is not told
        // about that failure here.
        final StreamDisplayInfo streamInfo = createStreamDisplayInfo(srd, displayId);
        if (streamInfo == null) {
            AppLog.error(TAG, "startSRTP: failed to create stream display info");
            return;
        }
        AppLog.debug(TAG, "startSRTP: isUSBConnected=" + isUSBConnected + ", " + streamInfo);
        SessionBuilder builder = SessionBuilder.getInstance(context);
        try {
            // If the IP cannot be resolved, this is logged at debug level and the build still goes
            // ahead.
            builder.setPhoneIp(InetAddress.getByName(phoneIp));
        } catch (UnknownHostException e) {
            AppLog.debug(TAG, "UnknownHostException", e);
        }
        //H264 : 30FPS
        int w = streamInfo.width;
        int h = streamInfo.height;
        // The bitrate comes from the final stream size at a fixed 30 fps.
        int bitrate = SupportedResolution.getBitRate(w, h, 30, isUSBConnected);
        builder.setVideoConfig(w, h, 30, bitrate);
        builder.setDestination(clientIp, port);
        builder.setCallback(new Session.Callback() {
            @Override
            public void onSessionConfigured(Session session) {
                AppLog.debug(TAG, "onSessionConfigured:" + session);
                // The session starts as soon as it is configured, so onSessionStarted follows
                // without any other call.
                session.start();
            }

            @Override
            public void onSessionStarted(Session session) {
                String videoName = session.getVideoName();
                long sessionId = session.getVideoSessionId();
                AppLog.debug(TAG, "onSessionStarted=" + sessionId + ", displayId=" + displayId + ", userId=" + userId);
                // Recorded before the parameters go out, so a startApp triggered by the client's
                // reply finds the session.
                sessions.put(sessionId, session);
                //callback to remote device
                AppStreamData.SendSetParametersData spd = new AppStreamData.SendSetParametersData();
                // The key is the video name's bytes in the platform default charset,
                // Base64-encoded with no line wraps.
                spd.setKey(Base64.encodeToString(videoName.getBytes(), Base64.NO_WRAP));
                spd.setSessionId(sessionId);
                spd.setWidth(streamInfo.width);
                spd.setHeight(streamInfo.height);
                spd.setPkg(pkg);
                spd.setIp(phoneIp);
                spd.setError(0);
                spd.setHb(30);
                spd.setUserId(userId);
                // Given a display id other than -1, as in a move or resize restart, the existing
                // display is repointed to this new session and keeps its own density instead of
                // the computed one.
                if (displayId != -1) {
                    spd.setDisplayId(displayId);
                    AppStreamInfo info = appStreamInfos.get(displayId);
                    if (info != null) {
                        info.sessionId = sessionId;
                        sessionDisplayIds.put(info.sessionId, displayId);
                        streamInfo.density = info.density;
                    } else {
                        AppLog.error(TAG, "onSessionStarted appStreamInfo is null !");
                    }
                }
                streamInfo.setUserId(userId);
                streamDisplayInfos.put(sessionId, streamInfo);
                // The current-orientation screen size and the base dpi are sent along with the
                // stream's own size and density.
                Point screenSize = getScreenSize();
                spd.setDensity(streamInfo.density);
                spd.setScreenWidth(screenSize.x);
                spd.setScreenHeight(screenSize.y);
                spd.setScreenDensity(screenDensity);
                AppStreamHelper helper = AppStreamHelper.getInstance(context);
                helper.sendSetParameters(spd);
            }

            @Override
            public void onCameraPreviewStarted() {
            }

            @Override
            public void onSessionStopped(Session session) {
                if (session != null) {
                    AppLog.debug(TAG, "onSessionStopped:" + session + ", sessionId=" + session.getVideoSessionId());
                    if (session.isRestart()) {
                        Object userData = session.getUserData();
                        if (userData instanceof AppStreamData.ReceiveMoveMonitorData) {
                            AppStreamHelper helper = AppStreamHelper.getInstance(context);
                            AppStreamData.ReceiveMoveMonitorData data = (AppStreamData.ReceiveMoveMonitorData) userData;
                            StreamDisplayInfo info = streamDisplayInfos.get(session.getVideoSessionId());
                            AppLog.debug(TAG, "onSessionStopped move monitor: " + info);
                            // The move branch reads the user from the old session's stream info,
                            // which must still be present at this point.
                            startSRTP(helper.currentClient(), data, data.getDisplayId(), info.userId);
                        } else if (userData instanceof AppStreamData.AppResizeData) {
                            AppStreamHelper helper = AppStreamHelper.getInstance(context);
                            AppStreamData.AppResizeData data = (AppStreamData.AppResizeData) userData;
                            AppStreamInfo info = appStreamInfos.get(data.getDisplayId());
                            if (info != null) {
                                data.setPkg(info.packageName);
                                data.setUserId(info.userId);
                                // The resize branch reuses the old session's port and the stored
                                // package and user of the display.
                                data.setPort(session.getPort(true));
                            }
                            AppLog.debug(TAG, "onSessionStopped resize: " + info);
                            startSRTP(helper.currentClient(), data, data.getDisplayId(), data.getUserId());
                        }
                    } else {
                        // releaseDisplay runs while sessionDisplayIds still holds this session,
                        // because that is how it finds the display.
                        releaseDisplay(session.getVideoSessionId());
                    }
                    sessions.remove(session.getVideoSessionId());
                    streamDisplayInfos.remove(session.getVideoSessionId());
                } else {
                    AppLog.warn(TAG, "onSessionStopped session is null!");
                }
            }

            @Override
            public void onSessionError(int error, long sessionId, String message) {
                AppLog.debug(TAG, "onSessionError: errorType=" + error + ", sessionId=" + sessionId + ", reason=" + message);
                StreamDisplayInfo info = streamDisplayInfos.get(sessionId);
                if (info != null) {
                    AppStreamHelper.getInstance(context)
                            .cancelOnDisplay(info.pkg, sessionDisplayIds.get(sessionId), info.userId);
                }
                sessions.remove(sessionId);
                streamDisplayInfos.remove(sessionId);
                releaseDisplay(sessionId);
            }
        });
        builder.build();
    }

    // When the session is released, the session resources are recovered.
    public void releaseSession(long sessionId) {
        // -1 and 0 count as no session. With a live session, only the session is released here;
        // releaseDisplay is otherwise reached from onSessionStopped and onSessionError. Without a
        // session, the display is released at once.
        if (sessionId == -1 || sessionId == 0) {
            AppLog.warn(TAG, "releaseSession() sessionId is initial value -1 or 0!");
            return;
        }
        AppLog.debug(TAG, "releaseSession() sessionId=" + sessionId);
        Session session = sessions.get(sessionId);
        if (session != null) {
            session.release();
        } else {
            releaseDisplay(sessionId);
        }
    }

    /**
     * A new list, so walking it does not iterate the map itself.
     */
    public List<AppStreamInfo> getAppStreamInfoList() {
        return appStreamInfos.values().stream().collect(Collectors.toList());
    }

    /**
     * The 500 ms sleep happens while holding lock, so setCallback and the other refreshes wait
     * behind it. Without a callback there is no sleep.
     */
    private void notifyListRefresh() {
        synchronized (lock) {
            if (callback != null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                callback.onListRefresh();
            }
        }
    }

    /**
     * Scans every mapped display id, so the cost grows with the number of sessions.
     */
    public boolean isDisplayStreamed(int displayId) {
        return sessionDisplayIds.containsValue(displayId);
    }

    /**
     * Runs on the executor. It removes every entry for the package and user from all app sets,
     * then force-stops the package and removes the task. Because the entry is gone before the
     * stop, a later displayTaskRemoved for this package finds no match, unless another display
     * still lists it, and takes its display-id branch instead.
     */
    public void stopOpenedApp(String pkg, int userId, int taskId) {
        executor.submit(() -> {
            //remove from App Stream Info
            List<AppStreamInfo> asis = getAppStreamInfoList();
            if (asis != null) {
                for (AppStreamInfo asi : asis) {
                    // The size check is made without the lock; the removal itself runs under it.
                    if (asi != null && asi.pkgList.size() > 0) {
                        synchronized (asi.pkgList) {
                            Iterator<AppInfo> it = asi.pkgList.iterator();
                            while (it.hasNext()) {
                                AppInfo ai = it.next();
                                if (ai.pkg.equals(pkg) && ai.userId == userId) {
                                    AppLog.debug(TAG, "stopOpenedApp remove");
                                    it.remove();
                                }
                            }
                        }
                    }
                }
            }
            MotoDesktopCoreManager.getInstance(context).forceStopPackage(pkg, userId);
            MotoDesktopCoreManager.getInstance(context).removeTask(taskId);
        });
    }

    // When the session is released, the display resources are recovered.
    public void releaseDisplay(long sessionId) {
        // Releases the virtual display mapped to the session and drops both its map entries and
        // its touch token. A session with no mapping only logs, so a second call for the same
        // session does nothing more. When the last stream display goes, the first-display setup
        // from startApp is undone.
        if (sessionId == -1 || sessionId == 0) {
            AppLog.warn(TAG, "release() sessionId is initial value -1 or 0!");
            return;
        }
        AppLog.debug(TAG, "releaseDisplay() sessionId=" + sessionId);
        Integer displayIdObject = sessionDisplayIds.get(sessionId);
        if (displayIdObject != null) {
            int displayId = displayIdObject;
            MotoDesktopCoreManager.getInstance(context).releaseVirtualDisplay(displayId);
            sessionDisplayIds.remove(sessionId);
            AppStreamInfo appStreamInfo = appStreamInfos.remove(displayId);
            releaseTouchScreenToken(appStreamInfo);
            if (appStreamInfos.size() == 0) {
                if (isUsbClient()) {
                    R4InputManager.getInstance(context).setUsbInputEnabled(15, false);
                }
                unregisterDisplayListener();
                AppStreamHelper helper = AppStreamHelper.getInstance(context);
                RemoteClient client = helper.currentClient();
                // The client is read before resetClient so that its service registration can still
                // be removed.
                ReadyForServiceMgr.getInstance(context).removeService(client, 15);
                helper.resetClient();
                context.stopService(new Intent(context, AppStreamForegroundService.class));
            }
        } else {
            AppLog.warn(TAG, "release() displayIdObject is null");
        }
    }

    /**
     * Runs the full size computation, including the codec check and the fallback loop, and throws
     * the result away.
     */
    public boolean canCreateStreamDisplay(AppStreamData.ReceivePeerStartData srd, int displayId) {
        return createStreamDisplayInfo(srd, displayId) != null;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * Sends the focus change to the client, fires any stored pending intent on that display and
     * refreshes the list.
     */
    private void onDisplayTaskFocusChanged(int displayId, String pkg, int userId) {
        AppStreamHelper.getInstance(context).sendFocusChanged(displayId, pkg, userId);
        sendPendingIntent(displayId);
        synchronized (lock) {
            if (callback != null) {
                callback.onListRefresh();
            }
        }
    }

    /**
     * Any stream display with no task in the reported list is treated as empty. The client is told
     * to stop that session and the session is released. For example, with stream displays {5, 7}
     * and tasks only on displays 0 and 5, display 7 is released.
     */
    private void displayTaskChanged(List<MotoRunningTaskInfo> list) {
        if (list == null) {
            AppLog.debug(TAG, "displayTaskChanged tasks is null");
            return;
        }
        try {
            Set<Integer> currentExistDisplayIds = new HashSet<>();
            for (MotoRunningTaskInfo info : list) {
                if (info != null) {
                    AppLog.debug(TAG, "displayTaskChanged list taskid=" + info.taskId + ", displayId=" + info.displayId);
                    currentExistDisplayIds.add(info.displayId);
                }
            }
            // The key set is copied because releaseSession can reach releaseDisplay at once and
            // remove keys from appStreamInfos during the loop.
            Set<Integer> r4CreatedDisplays = new HashSet<>(appStreamInfos.keySet());
            AppLog.debug(TAG, "displayTaskChanged currentExistDisplayIds:" + currentExistDisplayIds + ", r4CreatedDisplays:" + r4CreatedDisplays);
            for (Integer r4Id : r4CreatedDisplays) {
                if (!currentExistDisplayIds.contains(r4Id)) {
                    AppStreamInfo asi = appStreamInfos.get(r4Id);
                    if (asi != null) {
                        AppLog.debug(TAG, "displayTaskChanged releaseSession:" + asi);
                        AppStreamHelper.getInstance(context).stopSession(asi.sessionId);
                        releaseSession(asi.sessionId);
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged, and the refresh below still runs.
            AppLog.debug(TAG, "displayTaskChanged error", e);
        }
        synchronized (lock) {
            if (callback != null) {
                callback.onListRefresh();
            }
        }
    }

    /**
     * For a USB client, input device 1 is disabled first. The token returned by
     * registerTouchScreen is stored on the AppStreamInfo, and releaseTouchScreenToken treats 0 as
     * no token.
     */
    private int configureInputForDisplay(int displayId, int width, int height) {
        boolean isUSB = isUsbClient();
        if (isUSB) {
            inputManager.setDeviceEnabled(1, false);
        }
        return inputManager.registerTouchScreen(displayId, width, height);
    }

    /**
     * Does nothing for a null info or a zero token. Otherwise it disables input device 0 and
     * unregisters the token.
     */
    private void releaseTouchScreenToken(AppStreamInfo appStreamInfo) {
        if (appStreamInfo != null && appStreamInfo.touchScreenToken != 0) {
            inputManager.setDeviceEnabled(0, false);
            inputManager.unregisterTouchScreen(appStreamInfo.touchScreenToken);
        }
    }


    /**
     * Creates the virtual display for a started session, records it and launches the app. The
     * client is then told whether the display is ready, or the app is cancelled for the user.
     */
    public void startApp(long sessionId, Context vdContext) {
        AppLog.debug(TAG, "startApp sessionId=" + sessionId);
        int flags;
        boolean isAutoRotate = false;

        // 259 is 3 with bit 0x100 added, and that case also adds ":rotate" to the display name.
        // The 0x200 bit is added for high-priority clients on level 61. For example, with both
        // features on and a priority of 5, flags become 259 | 0x200 = 771.
        if (MotoDesktopCoreFeature.aidlLevel53Supported && isBasicClient()) {
            flags = 259;
            isAutoRotate = true;
        } else {
            flags = 3;
        }
        if (MotoDesktopCoreFeature.aidlLevel61ExtraSupported) {
            if (isHighPriorityClient()) {
                flags |= 0x200;
            }
        }
        final StreamDisplayInfo streamInfo = streamDisplayInfos.get(sessionId);
        AppStreamHelper helper = AppStreamHelper.getInstance(context);
        if (streamInfo != null) {
            final String packageName = streamInfo.pkg;
            Session session = sessions.get(sessionId);
            int displayId = -1;
            try {
                // With no session, displayId stays -1: the launch finds no entry and the client is
                // cancelled below.
                if (session == null) {
                    AppLog.warn(TAG, "startApp session is null for sessionId=" + sessionId);
                } else {
                    VideoStreamBase videoInfo = session.getVideoInfo();
                    if (videoInfo == null) {
                        AppLog.warn(TAG, "startApp videoStream is null!");
                        // This is the only early return: it cancels and skips the launch and
                        // readiness steps below.
                        helper.cancelForUser(packageName, streamInfo.userId);
                        return;
                    } else {
                        // The encoder's input surface becomes the virtual display's output, so
                        // what the display renders is what the session streams.
                        Surface surface = videoInfo.startSurfaceEncoding(15);
                        String displayName = "AppStream:" + packageName;
                        if (isAutoRotate) { // when enable auto-rotation
                            displayName = displayName + ":rotate";
                        }

                        if (MotoDesktopCoreFeature.aidlLevel56Supported) {
                            // At level 56 the flags also go through ScreenManager, and the display
                            // is created per user with the V3 callback; otherwise the V2 callback
                            // is used.
                            flags = ScreenManager.getInstance(context).getVirtualDisplayFlags(flags);
                            AppLog.warn(TAG, "startApp flags=" + flags);
                            displayId = MotoDesktopCoreManager.getInstance(vdContext.getApplicationContext()).createVirtualDisplayForMultiUser(displayName, streamInfo.width,
                                    streamInfo.height, streamInfo.density, surface, flags, virtualDisplayCallbackV3);
                        } else {
                            displayId = MotoDesktopCoreManager.getInstance(vdContext.getApplicationContext()).createVirtualDisplay(displayName, streamInfo.width,
                                    streamInfo.height, streamInfo.density, surface, flags, virtualDisplayCallbackV2);
                        }
                        AppLog.warn(TAG, "startApp create display " + displayId + ", packageName=" + packageName);

                        // save the start app info.
                        AppInfo ai = new AppInfo();
                        ai.pkg = packageName;
                        ai.userId = streamInfo.userId;
                        AppStreamInfo appStreamInfo = new AppStreamInfo();
                        appStreamInfo.sessionId = sessionId;
                        appStreamInfo.packageName = packageName;
                        appStreamInfo.displayId = displayId;
                        appStreamInfo.pkgList.add(ai);
                        appStreamInfo.density = streamInfo.density;
                        appStreamInfo.width = streamInfo.width;
                        appStreamInfo.height = streamInfo.height;
                        appStreamInfo.userId = streamInfo.userId;
                        // The touch token is taken after the display exists, because it is
                        // registered against the new display id.
                        appStreamInfo.touchScreenToken = configureInputForDisplay(displayId, appStreamInfo.width, appStreamInfo.height);
                        // Both maps are written only after the display exists, so a failed
                        // creation leaves no record.
                        appStreamInfos.put(displayId, appStreamInfo);
                        sessionDisplayIds.put(sessionId, displayId);
                        // First stream display: enable USB input, listen for rotation, register
                        // the service and start the foreground service. releaseDisplay undoes
                        // this when the map empties.
                        if (appStreamInfos.size() == 1) {
                            if (isUsbClient()) {
                                R4InputManager.getInstance(context).setUsbInputEnabled(15, true);
                            }
                            registerDisplayListener();
                            RemoteClient client = helper.currentClient();
                            ReadyForServiceMgr.getInstance(context).addService(client, 15);
                            context.startForegroundService(new Intent(context, AppStreamForegroundService.class));
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception leaves displayId as it was, and the launch and readiness steps
                // still run.
                AppLog.error(TAG, "startApp createVirtualDisplay", ex);
            }
            // A negative display id has no entry in appStreamInfos, so nothing is launched in that
            // case.
            startAppAfterDisplayAdded(displayId, streamInfo.userId);
            // tell client whether the display is ready.
            if (displayId < 0) {
                helper.cancelForUser(packageName, streamInfo.userId);
            } else {
                helper.sendConnectedStateChange(displayId, sessionId, packageName, streamInfo.userId);
            }
        } else {
            // Without stream info the client receives a cancel that carries only the session id.
            AppLog.error(TAG, "startApp streamDisplayInfo should not be null!");
            AppStreamData.SendStateChangeData data = new AppStreamData.SendStateChangeData();
            data.setSessionId(sessionId);
            helper.cancelWithData(data);
        }
    }

    /**
     * Applies a new size to a live display. It updates the builder's video config, points the
     * display at the session's encoder surface, resizes with the stored density, swaps the touch
     * token and tells the client on a separate thread. A missing record, session or stream only
     * logs.
     */
    public void resizeVirtualDisplay(Integer displayId, int width, int height, boolean isUsb) {
        AppStreamInfo appStreamInfo = appStreamInfos.get(displayId);
        try {
            if (appStreamInfo != null) {
                SessionBuilder builder = SessionBuilder.getInstance(context);
                int bitrate = SupportedResolution.getBitRate(width, height, 30, isUsb);
                builder.setVideoConfig(width, height, 30, bitrate);
                Session session = sessions.get(appStreamInfo.sessionId);
                if (session == null) {
                    AppLog.warn(TAG, "resizeVirtualDisplay session is null! sessionId=" + appStreamInfo.sessionId);
                    return;
                }
                VideoStreamBase videoStream = session.getVideoInfo();
                if (videoStream == null) {
                    AppLog.warn(TAG, "resizeVirtualDisplay videoStream is null!");
                    return;
                }
                Surface surface = videoStream.startSurfaceEncoding(15);
                MotoDesktopCoreManager core = MotoDesktopCoreManager.getInstance(context);
                core.setDisplaySurface(displayId, surface);
                StreamDisplayInfo streamDisplayInfo = streamDisplayInfos.get(appStreamInfo.sessionId);
                // The density comes from the session's stream info, so that entry must exist for
                // the resize to run.
                core.resizeVirtualDisplayByDisplayId(displayId, width, height, streamDisplayInfo.density);
                // The old token is released before the size changes, and the new token is
                // registered with the new width and height.
                releaseTouchScreenToken(appStreamInfo); // release old token
                appStreamInfo.width = width;
                appStreamInfo.height = height;
                appStreamInfo.touchScreenToken = configureInputForDisplay(displayId, width, height); // create new token
                // Sent on a separate thread so the caller is not held up by the client message.
                new Thread(() ->
                        AppStreamHelper.getInstance(context).sendConnectedStateChange(displayId, appStreamInfo.sessionId,
                                appStreamInfo.packageName, appStreamInfo.userId))
                        .start();
            } else {
                AppLog.warn(TAG, "resizeVirtualDisplay appStreamInfo is null for displayId=" + displayId);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "resizeVirtualDisplay error!", ex);
        }
    }

    /**
     * Releases the display of every recorded session, then the session itself. Sessions are copied
     * first because a release can reach onSessionStopped, which removes from sessions. The later
     * releaseDisplay from that callback only logs, since the mapping is already gone.
     */
    public void destroy() {
        AppLog.debug(TAG, "destroy()");
        HashMap<Long, Session> cloneSessions = new HashMap<>();
        for (long key : sessions.keySet()) {
            cloneSessions.put(key, sessions.get(key));
        }
        for (long key : cloneSessions.keySet()) {
            AppLog.debug(TAG, "destroy() " + key);
            releaseDisplay(key);
            Session session = sessions.get(key);
            if (session != null) {
                session.release();
            }
        }
    }

    /**
     * Returns a size with the screen's aspect ratio and orientation, scaled by the smaller of two
     * fractions. For example, a 1920x1080 request on a 1080x2400 screen with m 0.7 and align 32
     * gives factor1 = 0.315 and factor2 = 1.244, so the factor is 0.315. The short side is 340,
     * aligned down to 320; the long side is 320 × 2.222 = 711, rounded up to even 712; the result
     * is 320x712.
     */
    private Point computeScaledSize(int rw, int rh, int sw, int sh, double m, int alignRequired) {
        int screenShort = Math.min(sw, sh);
        int screenLong = Math.max(sw, sh);
        boolean isScreenPortrait = sw < sh;
        boolean isRequestPortrait = rw <= rh;
        int requestLong = Math.max(rw, rh);
        int requestShort = Math.min(rw, rh);
        // A scale of zero or less falls back to 0.7.
        m = m <= .0 ? 0.7f : m;
        double factor1 = isRequestPortrait == isScreenPortrait
                ? (requestLong * m) / screenLong
                : (requestShort * m) / screenLong;
        double factor2 = isRequestPortrait == isScreenPortrait
                ? (requestShort * m) / screenShort
                : (requestLong * m) / screenShort;
        double factor = Math.min(1.0, Math.min(factor1, factor2));
        // screenShort is never larger than screenLong, so this is always screenShort * factor.
        int newShort = Math.min((int)(screenLong * factor), (int)(screenShort * factor));
        // An alignment of zero or less falls back to 32.
        alignRequired = alignRequired > 0 ? alignRequired : 0x20;
        newShort = (newShort / alignRequired) * alignRequired;
        int newLong = (int)(newShort * (1f * screenLong / screenShort));
        if ((newLong & 0x1) != 0) //for h264, width and height need be even
            ++newLong;
        return isScreenPortrait ? new Point(newShort, newLong) : new Point(newLong, newShort);
    }

    /**
     * Returns the next standard size strictly below the given height: above 2160 gives 4096x2160,
     * above 1440 gives 2560x1440, above 1080 gives 1920x1080, and 1080 or less gives null.
     */
    private Point getFallbackClientResolution(int clientHeight) {
        Point fallbackResolution = null;
        if (clientHeight > 2160) {
            fallbackResolution = new Point(4096, 2160);
        } else if (clientHeight > 1440) {
            fallbackResolution = new Point(2560, 1440);
        } else if (clientHeight > 1080) {
            fallbackResolution = new Point(1920, 1080);
        }

        AppLog.debug(TAG, "getFallbackClientResolution " + fallbackResolution);
        return fallbackResolution;
    }

    /**
     * Computes the stream size and density, or null when the codec cannot take it. An explicit
     * display size from the request is used as given, with odd values made even. Otherwise the
     * client size is scaled to the phone's aspect ratio. A positive density in the request is
     * kept; otherwise one is derived from the screen's dpi.
     */
    private StreamDisplayInfo createStreamDisplayInfo(AppStreamData.ReceivePeerStartData srd, int displayId) {
        Point screenSize = getScreenSize();
        int sWidth = screenSize.x;
        int sHeight = screenSize.y;
        int density = srd.getDisplayDensity();
        AppStreamInfo appStreamInfo = appStreamInfos.get(displayId);
        // Both dimensions must be positive to take this path; otherwise the scaled path below is
        // used.
        if (srd.getDisplayWidth() > 0 && srd.getDisplayHeight() > 0) {
            // craete virtual display with specified rect.
            int width = srd.getDisplayWidth();
            int height = srd.getDisplayHeight();
            /*
             * For H264: width and height need be even
             */
            if ((width & 0x1) != 0)
                ++width;
            if ((height & 0x1) != 0)
                ++height;
            boolean isDisplayPortrait = width < height;
            boolean isScreenPortrait = sWidth < sHeight;
            // The codec check receives the size of the display already at displayId, or 0x0 when
            // there is none, along with the requested size.
            int w = appStreamInfo != null ? appStreamInfo.width : 0;
            int h = appStreamInfo != null ? appStreamInfo.height : 0;
            boolean bSupported = CodecCapabilityManager.checkVideoCapability(w, h,
                    width, height, 30);
            if (!bSupported) {
                AppLog.error(TAG, "no codec resource for <" + width + ", " + height + "> " + 30);
                return null;
            }
            // The larger of two estimates is used: the screen dpi scaled by the display's size
            // relative to the screen, and 400 scaled by its size relative to 1080x2400. For
            // example, 1080x1920 on a 1080x2400 screen at 480 dpi gives 384 and 320, so 384.
            if (density <= 0) {
                if (isDisplayPortrait == isScreenPortrait) {
                    double rt1 = 1.0 * width / sWidth;
                    double rt2 = 1.0 * height / sHeight;
                    double ratio = Math.min(rt1, rt2);
                    double density1 =  ratio * screenDensity;
                    double density2 = 400 * Math.min((width * 1.0) / 1080, (height * 1.0) / 2400);
                    density = Math.max((int)density1, (int)density2);
                } else {
                    // screen is portrait, sub-display is landscape or vice versa.
                    double rt1 = 1.0 * width / sHeight;
                    double rt2 = 1.0 * height / sWidth;
                    double ratio = Math.min(rt1, rt2);
                    double density1 =  ratio * screenDensity;
                    double density2 = 400 * Math.min((width * 1.0) / 2400, (height * 1.0) / 1080);
                    density = Math.max((int)density1, (int)density2);
                }
            }
            AppLog.debug(TAG, "createStreamDisplayInfo width: " + width + ", height: " + height + ", density: " + density);
            return new StreamDisplayInfo(srd.getPkg(), width, height, density);
        } else {
            int count = getAppStreamCount();
            int alignRequired = srd.getAlign();
            // A missing client size defaults to 1920x1080.
            int clientWidth = srd.getWidth() > 0 ? srd.getWidth() : 1920;
            int clientHeight = srd.getHeight() > 0 ? srd.getHeight() : 1080;
            Point r = computeScaledSize(clientWidth, clientHeight,
                    sWidth, sHeight, srd.getDisplayScale(), alignRequired);
            // Only the first stream display is checked against the codec here; later displays skip
            // this check on this path.
            if (count == 0) {
                // first created display
                while (!CodecCapabilityManager.checkVideoCapability(0, 0,
                        r.x, r.y, 30)) {
                    Point fbr = getFallbackClientResolution(clientHeight);
                    if (fbr == null) {
                        AppLog.error(TAG, "fallbackResolution null,clientHeight: " + clientHeight);
                        return null;
                    } else {
                        // step down to the next lower fallback resolution
                        clientHeight = fbr.y;
                        r = computeScaledSize(fbr.x, fbr.y,
                                sWidth, sHeight, srd.getDisplayScale(),
                                alignRequired);
                    }
                }
                AppLog.debug(TAG, "checkVideoCapability pass,clientHeight: " + clientHeight);
            }
            // r is already in the screen's orientation, so heights and widths are compared
            // directly. For example, 320x712 on a 1080x2400 screen at 480 dpi gives 142 and 118,
            // so the density is 142.
            if (density <= 0) {
                double rt1 = 1.0 * r.y / sHeight;
                double rt2 = 1.0 * r.x / sWidth;
                double ratio = Math.min(rt1, rt2);
                double density1 =  ratio * screenDensity;
                double density2 = r.x < r.y
                        ? 400 * Math.min((r.x * 1.0) / 1080, (r.y * 1.0) / 2400)
                        : 400 * Math.min((r.x * 1.0) / 2400, (r.y * 1.0) / 1080);
                density = Math.max((int)density1, (int)density2);
            }
            AppLog.debug(TAG, "createStreamDisplayInfo width: " + r.x + ", height: " + r.y + ", density: " + density);
            return new StreamDisplayInfo(srd.getPkg(), r.x, r.y, density);
        }
    }

    /**
     * Holds the instance monitor, which is separate from lock. The launch intent is resolved on
     * the caller's thread, and a missing intent cancels the app for the user. The launch then runs
     * on a new thread after 500 ms, using the first available path: per-user start, per-display
     * start, or a plain start with a launch display.
     */
    public synchronized void startAppAfterDisplayAdded(final int displayId, final int userId) {
        AppStreamInfo appStreamInfo = appStreamInfos.get(displayId);
        if (appStreamInfo == null) {
            AppLog.warn(TAG, "startAppAfterDisplayAdded displayId:" + displayId + ", appStreamInfo null");
            return;
        }
        final String packageName = appStreamInfo.packageName;
        AppLog.debug(TAG, "startAppAfterDisplayAdded displayId:" + displayId + ", packageName=" + packageName + ", userId=" + userId);
        if (!TextUtils.isEmpty(packageName)) {
            final AppStreamHelper helper = AppStreamHelper.getInstance(context);
            final MotoDesktopCoreManager core = MotoDesktopCoreManager.getInstance(context);
            final Intent intent = core.getLaunchIntentForPackage(packageName, userId);
            if (intent == null) {
                AppLog.error(TAG, "startAppAfterDisplayAdded can not find LaunchIntentForPackage:" + packageName + ", userId=" + userId);
                helper.cancelForUser(packageName, userId);
                return;
            }
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (MotoDesktopCoreFeature.aidlLevel56Supported) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    core.startActivityOnDisplayAsUser(intent, displayId, userId);
                } else if (MotoDesktopCoreFeature.aidlLevel41Supported) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    core.startActivityOnDisplay(intent, displayId);
                } else {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setLaunchDisplayId(displayId);
                    try {
                        AppLog.debug(TAG, "startAppAfterDisplayAdded:" + packageName + ", displayId=" + displayId);
                        // This last path passes no user, so the activity starts as this context's
                        // user.
                        context.startActivity(intent, options.toBundle());
                    } catch (Exception ex) {
                        AppLog.error(TAG, "startActivity error", ex);
                    }
                }
                String pkg = intent.getPackage();
                // The launch is recorded as "package:userId" under last_connected_app in the sp_as
                // preferences, and the current client's device id is saved as well.
                PrefsHelper prefs = new PrefsHelper(context, "sp_as");
                prefs.putString("last_connected_app", pkg + ":" + userId);
                RemoteClient remoteClient = helper.currentClient();
                if (remoteClient != null) {
                    MotoDiscoveryManager.getInstance(context).saveConnectedDeviceId(15, remoteClient);
                } else {
                    AppLog.warn(TAG, "startAppAfterDisplayAdded remoteClient is null");
                }
                // The reset comes after the launch, so removal events from the force stop in
                // restartApp were already ignored for this display.
                mRestartDisplayId = -1; // restore this filed to initial value for the given display.
            }).start();

        } else {
            AppLog.warn(TAG, "startAppAfterDisplayAdded displayId " + displayId + " is not for appStream");
        }
    }

    /**
     * Waits for lock, so a refresh that is sleeping in notifyListRefresh can delay the swap by up
     * to 500 ms.
     */
    public void setCallback(AppStreamCallback callback) {
        synchronized (lock) {
            this.callback = callback;
        }
    }

    /**
     * Returns the display's live app set, which other code changes while holding its lock. An
     * unmapped session gets a new empty set.
     */
    public HashSet<AppInfo> getAppInfosForSession(long sessionId) {
        Integer displayId = sessionDisplayIds.get(sessionId);
        if (displayId != null) {
            AppStreamInfo appStreamInfo = appStreamInfos.get(displayId);
            if (appStreamInfo != null) {
                return appStreamInfo.pkgList;
            }
        }
        return new HashSet<AppInfo>();
    }

    /**
     * Per-session stream parameters. Only pkg is final: onSessionStarted may overwrite density
     * with the display's own value and always sets userId.
     */
    public static class StreamDisplayInfo {
        public final String pkg;
        public int width;
        public int height;
        public int density;
        public int userId;

        public StreamDisplayInfo(String pkg, int width, int height, int density) {
            this.pkg = pkg;
            this.width = width;
            this.height = height;
            this.density = density;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "stream display info[package:" + pkg + " width: " + width + " height: " + height + " density: " + density
                    + " userId: " + userId + "]";
        }
    }
}
