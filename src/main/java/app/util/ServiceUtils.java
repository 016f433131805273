/*
 * Answers two status questions from outside state: whether any file transfer is active, judged
 * from the native counters in Api and from ShareTransferManager, and whether a service with one
 * given class name is running.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import api.Api;

import app.runtime.ShareTransferManager;

import java.util.List;

public class ServiceUtils {
    public static boolean isFilesTransferring(Context context) {
        long receiverNum = 0;
        long senderNum = 0;
        int runningTaskEx = 0;
        boolean isDownloadFromEx = false;

        receiverNum = Api.fileTransfer_GetReceiverNum();
        senderNum = Api.fileTransfer_GetSenderNum();
        runningTaskEx = ShareTransferManager.getInstance(context).getSenderCount();
        isDownloadFromEx = ShareTransferManager.getInstance(context).isReceiving();

        AppLog.info("ServiceUtils", "isFilesTransferring receiverNum:" + receiverNum + " , senderNum:" + senderNum
                + ", runningTaskEx:" + runningTaskEx + " , isDownloadFromEx:" + isDownloadFromEx);

        // Any nonzero counter or an active receive makes the result true; e.g. receiverNum 0,
        // senderNum 0, runningTaskEx 1 gives true.
        return receiverNum != 0 //receive
                || senderNum != 0 //send
                || (runningTaskEx != 0 || isDownloadFromEx); //ex send or receive
    }

    public static boolean isRemoteControllerRunning(Context context) {
        ActivityManager serviceManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = serviceManager
                .getRunningServices(1000);
        if (serviceList.size() <= 0) {
            return false;
        }
        AppLog.debug("ServiceUtils", "size:" + serviceList.size());
        for (int i = 0; i < serviceList.size(); i++) {
            if ((serviceList.get(i)).service.getClassName().equals("com.motorola.mobiledesktop.RemoteControllerService")) {
                return true;
            }
        }
        return false;
    }
}
