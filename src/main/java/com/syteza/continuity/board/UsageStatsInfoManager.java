/*
 * Keeps an ordered list of recently used launchable apps, built from the platform's usage events,
 * and passes copies of it to a listener. A Timer polls every two seconds and updateRecentAppList
 * refreshes on demand; both go through doUpdateRecentAppList. That method either rebuilds the list
 * from up to five backward time windows or merges the apps resumed in the last few seconds into
 * the head of the cached list. Labels and icons are looked up once per package and reused, and
 * packages without a launcher activity are remembered and skipped. A package broadcast receiver
 * keeps those sets current, and the shared lists are guarded by this object's monitor.
 */
package com.syteza.continuity.board;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.syteza.continuity.board.util.AppStreamControlUtils;
import com.syteza.continuity.board.util.BoardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UsageStatsInfoManager {
    private static final String TAG = "UsageStatsInfoManager";
    private static final String PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    private static final String PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";

    /**
     * Packages that are hidden whatever the app stream control setting; checkInWhiteOrBlackList
     * tests this list before anything else.
     */
    private static final ArrayList<String> USAGE_STATS_BLACK_LIST = new ArrayList<String>();
    /**
     * Fallback packages appended by addDefaultAppToList when a full rebuild finds fewer than five
     * apps; BoardUtils.isRowProduct picks which of the two lists is used.
     */
    private static final ArrayList<String> DEFAULT_PKG_NAME_FOR_ROW = new ArrayList<String>();
    private static final ArrayList<String> DEFAULT_PKG_NAME_FOR_PRC = new ArrayList<String>();

    private Context mContext;
    private FSStateBean mFSStateBean;
    private Timer mTimer;
    private UsageStatsListener mUsageStatsListener;
    private UsageStatsManager mUsageStatsManager;
    /**
     * Recent apps in display order, newest first, and the source of the copies listeners receive.
     * Its size also picks the update path: more than two entries means an incremental merge,
     * otherwise a full rebuild.
     */
    private ArrayList<RecentItem> mCachedRecentList;
    /**
     * Label and icon cache matched by package name, case-insensitively. Entries are only ever
     * added here and removed only by clearUsageStats, so each app is resolved through
     * PackageManager once.
     */
    private ArrayList<RecentItem> mCachedRecentAppInfo;
    /**
     * Packages found to have no MAIN/LAUNCHER activity, or uninstalled; their usage events are
     * skipped without another PackageManager query.
     */
    private ArrayList<String> mNotCategoryLauncherList;
    /**
     * Set when an update leaves a non-empty list, and cleared when nothing changed or after
     * updateRecentAppList notifies; the timer task notifies only while it is true.
     */
    private Boolean needToUpdate = false;
    /**
     * Set when an uninstalled package is dropped from the cached list, so the next incremental
     * update merges even if the newest apps look unchanged.
     */
    private Boolean forceUpdateCachedList = false;
    private Boolean mIsEnableAppStreamCtr = false;
    private PackageChangedReceiver mPackageChangedReceiver;

    /**
     * Query window lengths in milliseconds.
     */
    private static final int ONE_MINUTE = 60 * 1000;
    private static final int FIVE_MINUTES = 60 * 5 * 1000;
    private static final int FIVE_SECONDS = 5 * 1000;

    /**
     * Receives a new ArrayList on each update, but the items inside are the same objects the
     * manager keeps and may later change in place.
     */
    public interface UsageStatsListener {
        void onUsageStatsUpdate(ArrayList<RecentItem> mRecentList);
    }

    static {
        USAGE_STATS_BLACK_LIST.add("com.syteza.launcher");
        USAGE_STATS_BLACK_LIST.add("com.syteza.continuity.board");
        USAGE_STATS_BLACK_LIST.add("com.syteza.continuity");
        USAGE_STATS_BLACK_LIST.add("com.android.packageinstaller");
        USAGE_STATS_BLACK_LIST.add("com.lenovo.hec.lenovoextend");
        USAGE_STATS_BLACK_LIST.add("com.lenovo.hec.sampleapp");

        DEFAULT_PKG_NAME_FOR_ROW.add("com.google.android.apps.nbu.files");
        DEFAULT_PKG_NAME_FOR_ROW.add("com.google.android.apps.photos");

        DEFAULT_PKG_NAME_FOR_PRC.add("com.syteza.filemanager");
        DEFAULT_PKG_NAME_FOR_PRC.add("com.syteza.gallery");
    }

    public UsageStatsInfoManager(Context context, UsageStatsListener listener) {
        // Connection state comes from the service's shared bean; doUpdateRecentAppList reads it to
        // decide whether to cap the merged list.
        mFSStateBean = PanelWindowService.mFSStateBean;
        mContext = context;
        mUsageStatsListener = listener;

        mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        mCachedRecentList = new ArrayList<>();
        mCachedRecentAppInfo = new ArrayList<>();
        mNotCategoryLauncherList = new ArrayList<>();

        mPackageChangedReceiver = new PackageChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PACKAGE_ADDED);
        intentFilter.addAction(PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: data URI, and a filter without this
        // scheme would not match them. The receiver stays registered until clearUsageStats.
        intentFilter.addDataScheme("package");
        mContext.registerReceiver(mPackageChangedReceiver, intentFilter);

        // Read once here and re-read by callBackAppStreamCtrChanged.
        mIsEnableAppStreamCtr = AppStreamControlUtils.isEnableAppStreamControl(mContext);
    }

    /**
     * Returns early while a timer exists, so repeated calls do not stack tasks. The task runs on
     * the Timer thread every 2000 ms starting at once. It always uses the five second window,
     * notifies only when needToUpdate is set, and locks the same monitor as the synchronized
     * methods.
     */
    public void startUsageStatsTimer() {
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();

        try {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mUsageStatsListener != null) {
                        synchronized (UsageStatsInfoManager.this) {
                            doUpdateRecentAppList(true);
                            if (needToUpdate && mUsageStatsListener != null) {
                                mUsageStatsListener.onUsageStatsUpdate(
                                        new ArrayList<>(mCachedRecentList));
                            }
                        }
                    }
                }
            }, 0, 2000);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Nulling the field after cancelling lets startUsageStatsTimer create a new Timer later.
     */
    public void stopUsageStatsTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Linear, case-insensitive search of the label and icon cache; returns null for an empty cache
     * or no match.
     */
    private RecentItem findCachedAppInfo(String pkName) {
        RecentItem recentItem = null;
        if (mCachedRecentAppInfo.size() < 1) {
            return recentItem;
        }

        for (RecentItem mRecItem: mCachedRecentAppInfo) {
            if (mRecItem.getAppPackageName() != null &&
                    mRecItem.getAppPackageName().equalsIgnoreCase(pkName)) {
                recentItem = mRecItem;
                break;
            }
        }
        return recentItem;
    }

    /**
     * On-demand refresh using the one minute window. With refreshInfo true, labels and icons of
     * the current entries are reloaded first. Unlike the timer, it notifies whenever a listener is
     * set, even if nothing changed, and then clears needToUpdate.
     */
    public void updateRecentAppList(boolean refreshInfo) {
        synchronized (this) {
            if (refreshInfo) {
                updateCachedAppInfo();
            }

            doUpdateRecentAppList(false);
            if (mUsageStatsListener != null) {
                mUsageStatsListener.onUsageStatsUpdate(new ArrayList<>(mCachedRecentList));
                needToUpdate = false;
            }
        }
    }

    /**
     * Resolves a package from the cache, or loads label and icon from PackageManager and caches
     * them with a zero timestamp; returns null when the package is not installed. It also appends
     * the item to mCachedRecentList if absent, but both callers then replace or mirror that list,
     * so the final order is unaffected.
     */
    private RecentItem getRecentInfoItem(RecentApp recentApp) {
        PackageManager pm = mContext.getPackageManager();
        RecentItem recentItem = findCachedAppInfo(recentApp.getPkName());

        if (recentItem == null) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(recentApp.getPkName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    String title = String.valueOf(applicationInfo.loadLabel(pm));
                    Drawable appIcon = applicationInfo.loadIcon(pm);
                    recentItem = new RecentItem(recentApp.getPkName(), title, appIcon, 0L);
                    if (!mCachedRecentAppInfo.contains(recentItem)) {
                        mCachedRecentAppInfo.add(recentItem);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (recentItem != null && !mCachedRecentList.contains(recentItem)) {
            mCachedRecentList.add(recentItem);
        }
        return recentItem;
    }

    /**
     * Compares the first one or two fresh packages with the same positions of the cached list. For
     * example, fresh [B, A] against cached [A, B, C] differs at index 0, while fresh [A] against
     * [A, B, C] shows no change. An empty fresh list means no change. The only caller requires
     * more than two cached entries, so indexes 0 and 1 exist.
     */
    private Boolean checkIfChanged(ArrayList<RecentApp> recentAppList) {
        Boolean ifChanged = false;
        if (recentAppList.size() < 1) {
            return ifChanged;
        }

        int checkCnt = recentAppList.size() >= 2 ? 2 : 1;
        try {
            for (int i = 0; i < checkCnt; i++) {
                RecentApp mRecentApp = recentAppList.get(i);
                RecentItem recentInfo = mCachedRecentList.get(i);
                if (mRecentApp.getPkName() != null &&
                        !mRecentApp.getPkName().equalsIgnoreCase(recentInfo.getAppPackageName())) {
                    ifChanged = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ifChanged;
    }

    /**
     * Updates entries in place. The same objects sit in mCachedRecentAppInfo, so the cache gets
     * the new values too. Packages no longer installed keep their old label and icon.
     */
    private void updateCachedAppInfo() {
        PackageManager pm = mContext.getPackageManager();
        for (RecentItem recentItem : mCachedRecentList) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(
                        recentItem.getAppPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    String title = String.valueOf(applicationInfo.loadLabel(pm));
                    Drawable appIcon = applicationInfo.loadIcon(pm);
                    recentItem.setTitle(title);
                    recentItem.setAppIcon(appIcon);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isIntervalUpdate selects the five second window used by the timer instead of the one minute
     * window.
     */
    private synchronized void doUpdateRecentAppList(Boolean isIntervalUpdate) {
        // Two entries or fewer count as nothing cached, so the list is rebuilt from scratch. This
        // also covers the empty list left by callBackAppStreamCtrChanged or by package removals.
        if (mCachedRecentList.size() > 2) {
            ArrayList<RecentApp> newRecentAppList =queryLatestApps(isIntervalUpdate);
            // When the head is unchanged and no merge is forced, the list is kept and needToUpdate
            // is cleared so the timer stays silent.
            if (checkIfChanged(newRecentAppList) || forceUpdateCachedList) {
                ArrayList<RecentItem> newRecentItemList = new ArrayList<>();
                // Freshly resumed apps go first, newest first, and the old entries follow in their
                // previous order without duplicates.
                for (RecentApp recentApp : newRecentAppList) {
                    RecentItem recentItem = getRecentInfoItem(recentApp);
                    if (recentItem != null && !newRecentItemList.contains(recentItem)) {
                        newRecentItemList.add(recentItem);
                    }
                }

                for (RecentItem cachedItem: mCachedRecentList) {
                    if (!newRecentItemList.contains(cachedItem)) {
                        newRecentItemList.add(cachedItem);
                    }

                    // While connected, every old entry is kept. Otherwise the loop stops after the
                    // first old entry that finds the list above five. For example, three fresh
                    // apps and ten other cached ones give six items.
                    if (mFSStateBean.getIsConnected()) {
                        continue;
                    }

                    if (newRecentItemList.size() > 5) {
                        break;
                    }
                }

                mCachedRecentList.clear();
                mCachedRecentList.addAll(newRecentItemList);
                forceUpdateCachedList = false;
            } else {
                needToUpdate = false;
                return;
            }
        } else {
            // Full rebuild: the resolved apps in the order queryAllRecentApp returns, defaults
            // included, with duplicates and uninstalled packages dropped.
            ArrayList<RecentApp> newRecentAppList = queryAllRecentApp();
            mCachedRecentList.clear();
            for (RecentApp recentApp : newRecentAppList) {
                RecentItem recentItem = getRecentInfoItem(recentApp);
                if (recentItem != null && !mCachedRecentList.contains(recentItem)) {
                    mCachedRecentList.add(recentItem);
                }
            }
        }

        // An empty result leaves needToUpdate unchanged.
        if (mCachedRecentList.size() > 0) {
            needToUpdate = true;
        }
    }

    /**
     * Returns true when a package must be hidden. The fixed list always applies, and the app
     * stream control list applies only when the feature is enabled. In white mode an unlisted
     * package is hidden, in black mode a listed one is hidden, and any other mode hides nothing
     * more.
     */
    private Boolean checkInWhiteOrBlackList(String pkName){
        if (USAGE_STATS_BLACK_LIST.contains(pkName)) {
            return true;
        }

        if (!mIsEnableAppStreamCtr) {
            return false;
        }

        if (AppStreamControlUtils.CUR_CTR_LIST_TYPE.equalsIgnoreCase("white")) {
            if (!AppStreamControlUtils.APP_STREAM_CTR_LIST.contains(pkName)) {
                return true;
            }
        } else if (AppStreamControlUtils.CUR_CTR_LIST_TYPE.equalsIgnoreCase("black")) {
            if (AppStreamControlUtils.APP_STREAM_CTR_LIST.contains(pkName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A package counts as launchable if it resolves at least one MAIN/LAUNCHER activity. A
     * negative result is recorded in mNotCategoryLauncherList, which the query loops check first,
     * so such a package is looked up only once until it is added again.
     */
    private Boolean isCategoryLauncherApp(String pkName) {
        Boolean isLauncherApp = false;
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setPackage(pkName);

        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        if (resolveInfoList.size() > 0) {
            isLauncherApp = true;
        }

        if (!isLauncherApp && !mNotCategoryLauncherList.contains(pkName)) {
            mNotCategoryLauncherList.add(pkName);
        }
        return isLauncherApp;
    }

    /**
     * Keeps one entry per package, holding its latest time. A listed entry with an older timestamp
     * is removed and false is returned, so the caller re-adds the package with the new time. A
     * same or newer listed time returns true so the event is skipped.
     */
    private Boolean isCachedRecentApp(ArrayList<RecentApp> newAppList, UsageEvents.Event event) {
        if (newAppList.size() < 1) {
            return false;
        }

        try {
            Iterator<RecentApp> iterator = newAppList.iterator();
            while (iterator.hasNext()) {
                RecentApp mRecentApp = iterator.next();
                if (mRecentApp.getPkName() != null &&
                        mRecentApp.getPkName().equalsIgnoreCase(event.getPackageName())) {
                    if (mRecentApp.getTimeStamp() < event.getTimeStamp()){
                        iterator.remove();
                        return false;
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies only when fewer than five apps were found. Defaults carry the current time but are
     * appended after sorting, so they come last. Duplicates of found apps and uninstalled defaults
     * are dropped later when items are resolved.
     */
    private void addDefaultAppToList(ArrayList<RecentApp> appList) {
        long now = System.currentTimeMillis();
        if (appList.size() < 5) {
            if (BoardUtils.isRowProduct) {
                for (String pkName: DEFAULT_PKG_NAME_FOR_ROW) {
                    appList.add(new RecentApp(pkName, now));
                }
            } else {
                for (String pkName: DEFAULT_PKG_NAME_FOR_PRC) {
                    appList.add(new RecentApp(pkName, now));
                }
            }
        }
    }

    /**
     * Walks backwards through up to five adjacent windows until five apps are found. With now = T,
     * the windows are [T-60 s, T], [T-360 s, T-60 s], [T-660 s, T-360 s] and so on, reaching back
     * 21 minutes at most.
     */
    private ArrayList<RecentApp> queryAllRecentApp() {
        ArrayList<RecentApp> recentApps = new ArrayList<>();

        Boolean ifGetRecent = false;
        long endTime = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            long startTime = (i <= 0) ? endTime - ONE_MINUTE : endTime - FIVE_MINUTES;
            UsageEvents usageEvents = mUsageStatsManager.queryEvents(startTime, endTime);
            UsageEvents.Event event = new UsageEvents.Event();

            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);

                long eventTime = event.getTimeStamp();
                if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                    String pkName = event.getPackageName();
                    if (pkName == null) {
                        Log.w(TAG, "UsageEvents.Event .getPackageName() is null : " + event);
                        continue;
                    }

                    if (checkInWhiteOrBlackList(pkName) || mNotCategoryLauncherList.contains(pkName)) {
                        continue;
                    }

                    if (isCachedRecentApp(recentApps, event)) {
                        continue;
                    }

                    if (isCategoryLauncherApp(pkName)) {
                        RecentApp recentApp = new RecentApp(pkName, event.getTimeStamp());
                        if (!recentApps.contains(recentApp)) {
                            recentApps.add(recentApp);
                        }
                    }
                }

                // A window is read only partly once five apps are held and either an earlier
                // window already found an app or this is the third window or later.
                if ((ifGetRecent || i > 1) && recentApps.size() >= 5) {
                    break;
                }
            }

            // Records that some window has yielded an app, which allows later windows to stop
            // reading early.
            if (!ifGetRecent && recentApps.size() > 0) {
                ifGetRecent = true;
            }

            if (recentApps.size() >= 5 || i >= 4) {
                break;
            }

            endTime = startTime;
        }

        // Newest first, by the time of each package's latest resumed event.
        Collections.sort(recentApps, (item1, item2) -> {
            return item1.getTimeStamp() < item2.getTimeStamp() ? 1 : -1;
        });

        addDefaultAppToList(recentApps);
        return recentApps;
    }

    /**
     * Collects apps resumed in the window with the same filters as the full query, sorted newest
     * first and without defaults.
     */
    private ArrayList<RecentApp> queryLatestApps(Boolean isIntervalUpdate) {
        ArrayList<RecentApp> recentApps = new ArrayList<>();

        long startTime, endTime = System.currentTimeMillis();
        if (isIntervalUpdate) {
            startTime = endTime - FIVE_SECONDS;
        } else {
            startTime = endTime - ONE_MINUTE;
        }
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(startTime, endTime);

        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() != UsageEvents.Event.ACTIVITY_RESUMED) {
                continue;
            }

            String pkName = event.getPackageName();
            if (pkName == null) {
                Log.w(TAG, "UsageEvents.Event .getPackageName() is null : " + event);
                continue;
            }

            if (checkInWhiteOrBlackList(pkName) || mNotCategoryLauncherList.contains(pkName)) {
                continue;
            }

            if (isCachedRecentApp(recentApps, event)) {
                continue;
            }

            if (isCategoryLauncherApp(pkName)) {
                RecentApp recentApp = new RecentApp(pkName, event.getTimeStamp());
                if (!recentApps.contains(recentApp)) {
                    recentApps.add(recentApp);
                }
            }
        }

        Collections.sort(recentApps, (item1, item2) -> {
            return item1.getTimeStamp() < item2.getTimeStamp() ? 1 : -1;
        });

        return recentApps;
    }

    /**
     * Clearing the list sends the next update into the full rebuild branch, so the new control
     * setting reaches every entry. The label and icon cache is kept.
     */
    public void callBackAppStreamCtrChanged() {
        synchronized (this) {
            if (mCachedRecentList.size() != 0) {
                mCachedRecentList.clear();
            }
            mIsEnableAppStreamCtr = AppStreamControlUtils.isEnableAppStreamControl(mContext);
        }
    }

    /**
     * A package with the time of its latest ACTIVITY_RESUMED event, or the current time for a
     * default.
     */
    private class RecentApp {
        String pkName;
        long timeStamp;

        public RecentApp(String pkName, long timeStamp) {
            this.pkName = pkName;
            this.timeStamp = timeStamp;
        }

        public String getPkName() {
            return pkName;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        @Override
        public String toString() {
            return "RecentApp{" +
                    "pkName='" + pkName + '\'' +
                    '}';
        }
    }

    /**
     * The listener is dropped before taking the lock, so a timer tick waiting for the lock finds
     * it null and does not notify. The receiver is unregistered only on the first call.
     */
    public void clearUsageStats() {
        mUsageStatsListener = null;
        synchronized (this) {
            if (mCachedRecentList.size() != 0) {
                mCachedRecentList.clear();
            }

            if (mCachedRecentAppInfo.size() > 0) {
                mCachedRecentAppInfo.clear();
            }

            if (mNotCategoryLauncherList.size() > 0) {
                mNotCategoryLauncherList.clear();
            }
        }

        if (mPackageChangedReceiver != null) {
            mContext.unregisterReceiver(mPackageChangedReceiver);
            mPackageChangedReceiver = null;
        }
    }

    /**
     * Removes every entry of the package and forces the next incremental update to merge, even if
     * the newest apps still match the head.
     */
    private synchronized void removeInvalidCachedApp(String pkName) {
        try {
            Iterator<RecentItem> iterator = mCachedRecentList.iterator();
            while (iterator.hasNext()) {
                RecentItem mRecentItem = iterator.next();
                if (mRecentItem.getAppPackageName().equalsIgnoreCase(pkName)) {
                    iterator.remove();
                    forceUpdateCachedList = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PackageChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form package:name, so stripping the prefix turns
            // package:com.example.app into com.example.app.
            String pkName = intent.getDataString().replace("package:", "");
            String action = intent.getAction();

            synchronized (UsageStatsInfoManager.this) {
                // A newly added package may now have a launcher activity, so it leaves the
                // negative list and is checked again on its next event.
                if (action.equalsIgnoreCase(PACKAGE_ADDED) &&
                        mNotCategoryLauncherList.contains(pkName)) {
                    mNotCategoryLauncherList.remove(pkName);
                }

                // A removed package is marked as not launchable so any later events for it are
                // skipped, and its entries are purged from the cached list.
                if (action.equalsIgnoreCase(PACKAGE_REMOVED)) {
                    if (!mNotCategoryLauncherList.contains(pkName)) {
                        mNotCategoryLauncherList.add(pkName);
                    }

                    removeInvalidCachedApp(pkName);
                }
            }
        }
    }
}
