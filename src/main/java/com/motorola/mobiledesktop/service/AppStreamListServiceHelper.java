/*
 * Builds the list of launchable apps for each running user profile, writes each app's icon to a
 * PNG file, and sends both to connected remote clients. When a client's connection becomes
 * available, when the client sends command 2, or after a package change, inviteConnect runs on a
 * single background thread. It starts a file transfer of the icon files, and once the transfer
 * reports ready, it sends the sorted app lists together with the transfer's port, fingerprint and
 * token. A package-change listener is registered with the core manager while a core service or
 * client connection exists, and is cleared when the core service disconnects or no clients remain.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.os.UserManager;

import api.Api;
import api.SendFilesCallback;

import app.rdp.MultiUserManager;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.SettingsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.appstream.AppInfo;
import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.appstream.UploadAppInfoData;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.core.IPackageChangeCallback;
import com.motorola.mobiledesktop.service.beans.BlackListData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppStreamListServiceHelper extends BaseServiceHelper {
    private static final String LOG_TAG = "AppStreamListServiceHelper";

    /**
     * All invite work and delayed package-change handling is queued here, so these tasks run one
     * at a time off the caller's thread.
     */
    private ExecutorService inviteExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * helper.
     */
    private static volatile AppStreamListServiceHelper instance;

    /**
     * Holds the end time of the last inviteConnect; it feeds the 6-second spacing check at the
     * start of the next call.
     */
    private long lastInviteTime;
    /**
     * Null means no listener is currently registered with the core manager; the connect,
     * ws-available, disconnect and failure paths all test or reset it.
     */
    private PackageChangeListener packageChangeCallback;

    private AppStreamListServiceHelper(Context context) {
        // Passes service id 17, the same id stamped on the client in onReady before the app data
        // is sent.
        super(context, 17);
        MotoDesktopCoreManager.getInstance(appContext).registerCoreServiceConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
            @Override
            public void onCoreServiceConnected() {
                AppLog.warn(LOG_TAG, "onCoreServiceConnected mPackageChangeCallback=" + packageChangeCallback);
                // Skips registration if handleWsAvailable has already installed a listener.
                if (packageChangeCallback == null) {
                    packageChangeCallback = new PackageChangeListener();
                    MotoDesktopCoreManager.getInstance(appContext).setPackageChangeCallback(packageChangeCallback);
                }
            }

            @Override
            public void onCoreServiceDisconnected() {
                AppLog.warn(LOG_TAG, "onCoreServiceDisconnected");
                // Clearing the field as well as the core manager's callback lets a later connect
                // or handleWsAvailable register a fresh listener.
                packageChangeCallback = null;
                MotoDesktopCoreManager.getInstance(appContext).setPackageChangeCallback(null);
            }

            @Override
            public void onCoreBindingDied() {

            }
        });
    }

    /**
     * Carries the apps and icon file paths that one collectAppInfos call produced; both lists
     * start empty, so a profile with no usable apps adds nothing.
     */
    class AppListResult {
        public ArrayList<AppInfo> apps =  new ArrayList<>();
        public ArrayList<String> iconPaths = new ArrayList<>();

        public ArrayList<AppInfo> getApps() {
            return apps;
        }

        public ArrayList<String> getIconPaths() {
            return iconPaths;
        }

        public void setApps(ArrayList<AppInfo> apps) {
            this.apps = apps;
        }

        public void setIconPaths(ArrayList<String> iconPaths) {
            this.iconPaths = iconPaths;
        }
    }

    /**
     * called on WS available
     */
    @Override
    public void handleWsAvailable(RemoteClient client) {
        AppLog.debug(LOG_TAG, "handleWsAvailable:" + client);

        // Runs on inviteExecutor because inviteConnect may sleep 6 s and writes icon files.
        inviteExecutor.execute(()->{inviteConnect(client);});

        // Registers at most one listener; onCoreServiceConnected applies the same null check, so
        // whichever path runs first installs it.
        if (packageChangeCallback == null) {
            packageChangeCallback = new PackageChangeListener();
            MotoDesktopCoreManager.getInstance(appContext).setPackageChangeCallback(packageChangeCallback);
        }
    }


    /**
     *  send the app information to the client.
     */
    @Override
    public void inviteConnect(RemoteClient client){
        AppLog.debug(LOG_TAG, "inviteConnect");
        // Spaces out invites: a call 2 s after the previous one sleeps a full 6 s, not the
        // remaining 4 s, then goes on without checking again.
        if((System.currentTimeMillis() - lastInviteTime) < 6000) {
            AppLog.warn(LOG_TAG, "inviteConnect too frequently!");
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AppLog.warn(LOG_TAG, "inviteConnect continue");
        }

        // No app data is sent unless capability 15 is enabled and the device is in its owner
        // account.
        if(!ReadyForCapabilityManager.getInstance(appContext).getCapability(15) || !MultiUserManager.isInOwnerAccount(appContext)) {
            AppLog.warn(LOG_TAG, "inviteConnect app stream capability is disabled, not need to send the app infos!");
            return;
        }

        PackageManager pm = appContext.getPackageManager();
        ArrayList<AppInfo> apps;
        ArrayList<AppInfo> wpApps;
        // Icons go under the app's files directory in appIcons; mkdir only needs to create that
        // last level.
        String storePath = appContext.getFilesDir().getPath()
                               + File.separator + "appIcons";
        File file = new File(storePath);
        if (!file.exists()) {
            file.mkdir();
        }

        int appstreamVersion = ServiceIdMapper.getInstance()
                .lookup(15, client.getRealDeviceId());
        AppLog.debug(LOG_TAG, "inviteConnect:" + appstreamVersion);

        // Apps from profiles other than the system user are gathered only when the client's
        // looked-up version is 3 or higher.
        boolean containWorkProfile = appstreamVersion>=3;

        apps = new ArrayList<>();
        wpApps = new ArrayList<>();
        ArrayList<String> fileList = new ArrayList<>();
        Gson gson = new Gson();
        String json;

        // Profiles that are not running are skipped, and if the user service or profile list is
        // null, both app lists stay empty but a transfer is still started.
        UserManager userManager= (UserManager)appContext.getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            List<UserHandle> profiles = userManager.getUserProfiles();
            if (profiles!=null) {
                AppLog.debug(LOG_TAG, "inviteConnect profiles=" + profiles);
                for(UserHandle userHandle:profiles) {
                    int userId = userHandle.getIdentifier();
                    if (userManager.isUserRunning(userHandle)) {
                        AppLog.debug(LOG_TAG, "inviteConnect userId="+userId);
                        // The system user's apps always go into the main list, whatever the client
                        // version.
                        if (userId==UserHandle.USER_SYSTEM) {
                            AppListResult appListResult = collectAppInfos(pm, storePath, userId);
                            apps.addAll(appListResult.getApps());
                            fileList.addAll(appListResult.getIconPaths());
                        }
                        else if (containWorkProfile && MotoDesktopCoreFeature.aidlLevel56Supported) {
                            AppListResult appListResult = collectAppInfos(pm, storePath, userId);
                            // Managed profiles fill the separate wpApps list; any other running
                            // profile is merged into the main apps list.
                            if (userManager.isManagedProfile(userId)) {
                                wpApps.addAll(appListResult.getApps());
                                fileList.addAll(appListResult.getIconPaths());
                            }
                            else{
                                apps.addAll(appListResult.getApps());
                                fileList.addAll(appListResult.getIconPaths());
                            }
                        }
                    }
                    else {
                        AppLog.debug(LOG_TAG, "inviteConnect isUserRunning false, userId="+userId);
                    }
                }
            }
        }

        // Sorting relies on AppInfo's natural ordering, so the client receives each list in a
        // stable order.
        Collections.sort(apps);
        AppLog.debug(LOG_TAG, "inviteConnect appInfos=" + apps);
        Collections.sort(wpApps);
        AppLog.debug(LOG_TAG, "inviteConnect wpAppInfos=" + wpApps);

        // Only icon paths go through the file transfer; the app names and packages travel later in
        // the UploadAppInfoData message.
        json = gson.toJson(fileList);
        AppLog.debug(LOG_TAG, "inviteConnect get the all app informations done:" + json);
        Api.fileTransfer_SendFilesJsonAsync2(json,
                appContext.getCacheDir().toString(),
                DesktopUtils.getDeviceId(appContext),
                client.getUser(), new SendFilesCallback() {
                    @Override
                    public void onComplete(String requestId, int Type, long totalSize) {
                        AppLog.info(LOG_TAG,"SendFilesJsonAsync onComplete requestId:"+requestId+", Type:"+Type+", totalSize:"+totalSize);
                    }
                    @Override
                    public void onFailure(String requestId, int Type, int code, String reason) {
                        AppLog.info(LOG_TAG,"SendFilesJsonAsync onFailure requestId:"+requestId+", Type:"+Type+", code:"+code+", reason:"+reason);
                    }
                    @Override
                    public void onProgress(String requestId, int Type, long totalSize, long completedSize) {
                        AppLog.debug(LOG_TAG,"SendFilesJsonAsync onProgress requestId:"+requestId+", Type:"+Type+", totalSize:"+totalSize+", completedSize:"+completedSize);
                    }
                    @Override
                    public void onReady(String deviceId, String fingerprint, String token, long port) {
                        AppLog.info(LOG_TAG,"SendFilesJsonAsync onReady deviceId:"+deviceId+", port:"+port+", fingerprint:"+fingerprint);
                        UploadAppInfoData data = new UploadAppInfoData("1", 1, port);
                        data.setFingerprint(fingerprint);
                        data.setToken(token);
                        data.setApps(apps);
                        data.setWpApps(wpApps);
                        data.setAppLimit(5);
                        client.setServiceId(17);
                        connectivityManager.sendData(client, data);
                    }
                    @Override
                    public boolean onRequest(String requestId, int Type, String requestData) {
                        AppLog.info(LOG_TAG,"SendFilesJsonAsync onRequest "+requestData);
                        return true;
                    }
                    @Override
                    public void onStart(String requestId, int Type, long totalSize) {
                        AppLog.info(LOG_TAG,"SendFilesJsonAsync onStart requestId:"+requestId+", Type:"+Type+", totalSize:"+totalSize);
                    }
                },
                true, 1,"");

        // Set as soon as the asynchronous send has started, not when it completes, so the next
        // 6-second check counts from here.
        lastInviteTime = System.currentTimeMillis();
    }



    /**
     * Only the Context from the first call is used; later calls return the same instance whatever
     * Context they pass.
     */
    public static AppStreamListServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized(AppStreamListServiceHelper.class) {
                if (instance == null) {
                    instance = new AppStreamListServiceHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     *  collect app informations and write their icons to storePath.
     */
    private AppListResult collectAppInfos(PackageManager packageManager, String storePath, int userId) {
        // Reassigned for each app; the finally block closes the stream opened in that iteration.
        FileOutputStream fosIcon = null;
        AppInfo appInfo;
        String iconFilePath;
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        ArrayList<String> fileList = new ArrayList<>();
        List<ResolveInfo> installedApps;
        AppListResult appListResult = new AppListResult();

        PackageManager pm = appContext.getPackageManager();
        // Starts from DesktopUtils' filtered list for the given user, so the helper sends only the
        // apps that filter keeps.
        installedApps = DesktopUtils.getFilteredAppList(appContext, userId);

        for (ResolveInfo resolveInfo:installedApps) {
            // Packages the core manager cannot resolve for this user are skipped silently.
            PackageInfo pkg = MotoDesktopCoreManager.getInstance(appContext).getPackageInfo(resolveInfo.activityInfo.packageName, 0, userId);
            if (pkg != null) {
                appInfo = new AppInfo();
                try {
                    // System-user icons are named by package alone; other users get a suffix, so
                    // com.example.mail for user 10 becomes com.example.mail_10.png and does not
                    // overwrite the owner's icon.
                    if (userId == UserHandle.USER_SYSTEM) {
                        iconFilePath = storePath + File.separator + pkg.packageName + ".png";
                    } else {
                        iconFilePath = storePath + File.separator + pkg.packageName + "_" +
                                         userId + ".png";
                    }
                    fosIcon = new FileOutputStream(iconFilePath);
                    Drawable icon = pkg.applicationInfo.loadIcon(pm);

                    int targetSdkVersion = pkg.applicationInfo.targetSdkVersion;
                    Bitmap bitmap = AppUtils.getLauncherAppBitmap(appContext,
                            pkg.packageName, icon, targetSdkVersion, UserHandle.of(userId));
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosIcon);
                    appInfo.pkg = pkg.packageName;
                    appInfo.name = pkg.applicationInfo.loadLabel(packageManager).toString();
                    appInfo.userId = userId;
                    // An app is added only after its icon file was written, so every AppInfo in
                    // the result has a matching path in fileList.
                    appInfos.add(appInfo);
                    fileList.add(iconFilePath);
                    appListResult.setApps(appInfos);
                    appListResult.setIconPaths(fileList);
                } catch (Exception e) {
                    AppLog.error(LOG_TAG, "inviteConnect openFileOutput Exception", e);
                } finally {
                    if (fosIcon != null) {
                        try {
                            fosIcon.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return appListResult;
    }

    /**
     * Forwards each package change from the core service to handleActions.
     */
    private class PackageChangeListener extends IPackageChangeCallback.PackageChangeCallbackStub {
        @Override
        public void onPackageChange(Intent info) {
            handleActions(appContext, info);
        }
    }

    private void handleActions(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        AppLog.debug(LOG_TAG, "handleActions:" + action);
        inviteExecutor.execute(()->{
            try {
                // Waits 30 s after a managed profile is added and 3 s for any other action before
                // re-sending; the sleep holds the shared executor, so other queued invites wait
                // too.
                Thread.sleep(Intent.ACTION_MANAGED_PROFILE_ADDED.equals(action) ? 30000 : 3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Re-sends the full app list to every client that R4ConnectivityManager reports as
            // connected; this call already runs on inviteExecutor, so it is invoked directly.
            List<RemoteClient> remoteClient = R4ConnectivityManager.getInstance(context)
                    .getConnectedClientList();
            if (remoteClient != null && remoteClient.size() > 0) {
                for (RemoteClient client : remoteClient) {
                    AppStreamListServiceHelper.getInstance(context).inviteConnect(client);
                }
            } else {
                AppLog.debug(LOG_TAG,"handleActions remoteClient list is null");
            }
        });
    }

    @Override
    public RemoteClient currentClient() {
        return null;
    }

    @Override
    public void stopHostService(String text) {

    }

    @Override
    public void handleFailure(RemoteClient client, int code, String error) {
        super.handleFailure(client, code, error);
        AppLog.debug(LOG_TAG, "handleFailure - code:" + code + ", reason:" + error+"\n, client:"+client+", status:"+getStatusName());
        // When bit 0x1000000 is set in the failure code, which this code logs as a ws close, the
        // listener is dropped, but only if AppStreamManager reports no remaining connected
        // clients.
        if((code&0x1000000) != 0){
           AppLog.debug(LOG_TAG, "handleFailure ws close");
           List<RemoteClient> remoteClients = AppStreamManager.getInstance(appContext).getConnectedClients();
           if (remoteClients == null || remoteClients.size() == 0) {
              packageChangeCallback = null;
              MotoDesktopCoreManager.getInstance(appContext).setPackageChangeCallback(null);
           }
        }
    }

    @Override
    public void handleMessage(RemoteClient client, String data) {
        AppLog.debug(LOG_TAG, "handleRemoteMsg jsonStr:"+data+", client:"+client);
        // Parsed once with the generic payload type just to read cmd; command 4 parses the same
        // string again with the blacklist type.
        WsData<BaseServiceData> wsData = new Gson().fromJson(data,
        new TypeToken<WsData<BaseServiceData>>(){}.getType());
        final int cmd = wsData.getData().getCmd();
        switch (cmd) {
            case 2:
                inviteExecutor.execute(()->{inviteConnect(client);});
                break;
            case 4:
                WsData<BlackListData> blackListWsData = new Gson().fromJson(data,
                        new TypeToken<WsData<BlackListData>>(){}.getType());
                BlackListData blackListData = blackListWsData.getData();
                // A null blacklist leaves the stored setting unchanged; otherwise the list is
                // saved as a JSON string.
                if (blackListData.blacklist != null) {
                    String blackList = new Gson().toJson(blackListData.blacklist);
                    AppLog.debug(LOG_TAG, "handleRemoteMsg blacklistJson:"+blackList);
                    SettingsUtils.setBlackList(appContext,blackList);
                }
                break;
        }

    }
}
