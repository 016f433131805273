/*
 * Static helpers that answer package and task questions for the app: whether this app's process is
 * in the foreground, an app's label, whether a package is installed, launcher-style icons, and a
 * filtered list of recent tasks. Icon building first calls isPackageInstalled, and only then goes
 * through the launcher icon factory, adding a clone badge for clone users. getLauncherAppBitmap
 * just converts that drawable to a bitmap. The task lookups and the clone-user check all go
 * through the desktop core manager singleton obtained from the context.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.ComponentDrawable;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.IconFactory;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfoNew;

import runtime.CollectionUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Returns true only when some running process has a name equal to this app's package name,
     * ignoring case, and reports foreground importance. A process running under a suffixed name
     * such as package:service never matches.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The system can return null instead of an empty list, so that case counts as not in the
        // foreground.
        if (processes == null) {
            return false;
        }
        final String packageName = context.getApplicationInfo().packageName;

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equalsIgnoreCase(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * Loads the label of the package's application. It returns null when the package is unknown,
     * after printing the stack trace.
     */
    public static String getAppLabel(Context context, String packageName){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.applicationInfo.loadLabel(pm).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the icon the way the launcher would when the launcher configuration package is
     * present, and otherwise returns the given drawable unchanged. The first launchable activity's
     * component is attached to the drawable, or null if the package has none for this user.
     * Density and user are passed straight to the badged bitmap.
     */
    public static Drawable getLauncherAppIconDrawable(Context context, String packageName,
                                                      Drawable drawable, int density, UserHandle user) {
        Drawable cloneBadge = null;
        if (isPackageInstalled(context, "com.motorola.launcherconfig")) {
            int userId = user.getIdentifier();
            AppLog.debug("AppUtils", "getLauncherAppIconDrawable launcherconfig exist");
            IconFactory iconFactory = IconFactory.obtain(context);
            List<LauncherActivityInfo> acts = context.getSystemService(LauncherApps.class).getActivityList(
                    packageName,
                    user);
            ComponentDrawable componentDrawable = new ComponentDrawable(drawable,
                    acts.size() > 0 ? acts.get(0).getComponentName() : null);
            BitmapInfo bitmapInfo = iconFactory.createBadgedIconBitmap(componentDrawable, user, density, false);

            // For a clone user, badging a transparent square as wide as the source icon gives an
            // image that holds only the user badge, which is then laid over the new icon.
            if (MotoDesktopCoreManager.getInstance(context).isAppCloneUser(userId)) {
                AppLog.debug("AppUtils", "getLauncherAppIconDrawable isAppCloneUser packageName=" + packageName + ", userid=" + userId);
                cloneBadge = context.getPackageManager().getUserBadgedIcon(new SizedColorDrawable(drawable.getIntrinsicWidth()), user);
            }
            // The factory is closed once both the bitmap and the badge are made; the BitmapInfo is
            // still used afterwards to create the drawable.
            iconFactory.close();

            FastBitmapDrawable newIcon = bitmapInfo.newIcon(context);
            if(cloneBadge != null) {
                newIcon.setCloneBadge(cloneBadge);
            }

            return newIcon;
        }
        AppLog.debug("AppUtils", "getLauncherAppIconDrawable launcherconfig not exist");
        return drawable;
    }

    /**
     * Converts the launcher icon to a bitmap. The soft reference is read straight away, so the
     * caller receives an ordinary reference to the bitmap.
     */
    public static Bitmap getLauncherAppBitmap(Context context,String packageName,Drawable drawable,int density,
                                              UserHandle userHandle) {
        SoftReference<Bitmap> bitmapSoftReference = new SoftReference<>(CollectionUtils.drawableToBitmap(getLauncherAppIconDrawable(context, packageName,
                drawable, density, userHandle)));
        return bitmapSoftReference.get();
    }


    public static MotoRunningTaskInfoNew getRunningTaskInfo(Context context,int taskId) {
        return MotoDesktopCoreManager.getInstance(context).getRunningTaskInfo(taskId);
    }


    /**
     * Lists the recent tasks of the current process's user and keeps their input order. It drops
     * null entries, entries with empty package names, packages in excludePackageName, and tasks
     * that findTask cannot match by package and user id. It returns an empty list when the core
     * manager gives back null. excludePackageName must not be null once any entry passes the first
     * two checks.
     */
    public static List<MotoRunningTaskInfoNew> getRecentPackageTasks(Context context, List<String> excludePackageName) {
        ArrayList<MotoRunningTaskInfoNew> recentTasks = new ArrayList<MotoRunningTaskInfoNew>();
        MotoDesktopCoreManager iMotoDesktopCoreManager = MotoDesktopCoreManager.getInstance(context);
        int userHandleId = android.os.Process.myUserHandle().getIdentifier();
        List<MotoRunningTaskInfoNew> motoRunningTaskInfos = iMotoDesktopCoreManager.getRecentTasks(0,userHandleId);
        if (motoRunningTaskInfos != null) {
            for (int i = 0; i < motoRunningTaskInfos.size(); i++) {
                MotoRunningTaskInfoNew recentTaskInfo = motoRunningTaskInfos.get(i);
                if (recentTaskInfo != null && !TextUtils.isEmpty(recentTaskInfo.packageName)
                        && !excludePackageName.contains(recentTaskInfo.packageName)) {
                    if (iMotoDesktopCoreManager.findTask(recentTaskInfo.packageName, recentTaskInfo.userId) != null) {
                        recentTasks.add(recentTaskInfo);
                        AppLog.debug("AppUtils", "getMainDisplayRecentPackageNameList recentTaskInfo=" + recentTaskInfo);
                    }

                }
            }
        }
        return recentTasks;
    }

    /**
     * A transparent drawable whose intrinsic width and height both equal the given size, so the
     * badging call has a square to place the badge on.
     */
    private static class SizedColorDrawable extends ColorDrawable {
        private final int size;

        public SizedColorDrawable(int size) {
            super(Color.TRANSPARENT);
            this.size = size;
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }
    }

    /**
     * MATCH_UNINSTALLED_PACKAGES makes this also return true for packages uninstalled with their
     * data kept. Null or empty names return false without querying.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
