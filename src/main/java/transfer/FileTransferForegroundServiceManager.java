/*
 * Decides when the file-transfer foreground service should run by checking two receive sources:
 * the receiver count from Api and the share transfer manager's receiving flag.
 * showForegroundServiceIfNeeded starts the service while either source is active.
 * scheduleHideForegroundService rechecks after 500 ms on the main looper and, if both sources are
 * idle, stops the service and opens the receive-progress screen. Every check also turns off the
 * progress notification of whichever source is idle.
 */
package transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import api.Api;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.files.FileTransferForegroudService;
import com.motorola.mobiledesktop.files.pc2phone.FileReceiveProgressActivity;
import com.motorola.mobiledesktop.service.FileExServiceHelper;

import app.runtime.ShareTransferManager;
import app.util.AppLog;

public class FileTransferForegroundServiceManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile FileTransferForegroundServiceManager instance;

    private Context context;

    /**
     * Holds the application context, which outlives any activity.
     */
    private FileTransferForegroundServiceManager() {
        context = MobileDesktopApplication.getAppContext();
    }

    public static FileTransferForegroundServiceManager getInstance() {
        if (instance == null) {
            synchronized (FileTransferForegroundServiceManager.class) {
                if (instance == null) {
                    instance = new FileTransferForegroundServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Not a pure query: each idle source has its progress notification disabled before the result
     * is returned. With 0 receivers while the share manager is receiving, only the first
     * notification is turned off and the result is true.
     */
    private boolean isDownloading() {
        AppLog.debug("FileTransferForegroudServiceManager", "isDownloading");
        long downloadTaskCount = Api.fileTransfer_GetReceiverNum();
        boolean isDownloadFromEx = ShareTransferManager.getInstance(context).isReceiving();
        AppLog.debug("FileTransferForegroudServiceManager", "isDownloading() downloadTaskCount: " + downloadTaskCount + " isDownloadFromEx:" + isDownloadFromEx);
        if (0 == downloadTaskCount) {
            FileExServiceHelper.getInstance(context).disableProgressNotify();
        }
        if (!isDownloadFromEx) {
            ShareTransferManager.getInstance(context).disableProgressNotification();
        }
        if ((0 == downloadTaskCount) && !isDownloadFromEx) {
            AppLog.debug("FileTransferForegroudServiceManager", "isDownloading() not any task in running");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Built on the application context, so the intent carries FLAG_ACTIVITY_NEW_TASK; it is
     * limited to this app's package and launched through the core manager on the display currently
     * in use on the phone.
     */
    private void openReceiveProgress() {
        Intent intent = new Intent(MobileDesktopApplication.getAppContext(), FileReceiveProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setPackage(MobileDesktopApplication.getAppContext().getPackageName());
        MotoDesktopCoreManager.getInstance(MobileDesktopApplication.getAppContext()).startActivity(intent, DesktopUtils.getCurrentDisplayIdOnPhone());
    }

    public void hideForegroundService() {
        AppLog.debug("FileTransferForegroudServiceManager", "hideForegroundService");
        Intent intent = new Intent(MobileDesktopApplication.getAppContext(), FileTransferForegroudService.class);
        MobileDesktopApplication.getAppContext().stopService(intent);
    }

    public void scheduleHideForegroundService() {
        AppLog.debug("FileTransferForegroudServiceManager", "checkIfHideForegroundService");
        // The check runs 500 ms later rather than at once, so a receive that starts within that
        // window keeps the service running.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDownloading()) {
                    hideForegroundService();
                    openReceiveProgress();
                }
            }
        }, 500);
    }

    /**
     * Starts the service only while something is downloading. With nothing active, the only effect
     * is isDownloading turning off the notifications.
     */
    public void showForegroundServiceIfNeeded() {
        AppLog.debug("FileTransferForegroudServiceManager", "checkIfShowForegroundService");
        if (isDownloading()) {
            Intent intent = new Intent(MobileDesktopApplication.getAppContext(), FileTransferForegroudService.class);
            MobileDesktopApplication.getAppContext().startForegroundService(intent);
        }
    }

}
