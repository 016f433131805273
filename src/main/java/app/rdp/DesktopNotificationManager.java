/*
 * Builds, updates and removes the app's status-bar notifications for several flows: clipboard and
 * file authorization prompts, phone-side file saves with progress, an open-location prompt, and
 * file-transfer progress and failure. All of it goes through one application-wide instance. The
 * constructor creates a high-importance channel with sound and vibration and a low-importance
 * channel, then registers a receiver for the authorization buttons. A tap on one of those buttons
 * fires a broadcast built here, and the receiver starts the save and removes the matching prompt.
 * Each kind of notification uses its own ID, either fixed or a task ID or request ID hash plus an
 * offset, so show, update and cancel calls for the same task reach the same entry.
 */
package app.rdp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.motorola.cn.shareunion.ShareMainService;
import com.motorola.mobiledesktop.RdpSettingsUtils;
import com.motorola.mobiledesktop.clipboard.RdpClipboardManager;
import com.motorola.mobiledesktop.files.SaveService;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.service.R4Clipboard;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 通知栏管理器
 */
public class DesktopNotificationManager {
    private NotificationManager notificationManager;
    private Context mContext;
    /**
     * Created lazily by getInstance; volatile so the double-checked lock there publishes a fully
     * constructed object to other threads.
     */
    private static volatile DesktopNotificationManager instance = null;

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass. Construction creates the channels and registers the receiver, so those steps run
     * once per instance.
     */
    public static DesktopNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DesktopNotificationManager.class) {
                if (instance == null) {
                    instance = new DesktopNotificationManager(context);
                }
            }
        }
        return instance;
    }

    private DesktopNotificationManager(Context context) {
        // The application context is kept so this long-lived instance and its receiver are not
        // bound to a shorter-lived component.
        mContext = context.getApplicationContext();
        CharSequence channelName = mContext.getString(R.string.app_name);
        notificationManager = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // High-importance channel that rings and vibrates. It is used by the open-location, save
        // and transfer notifications.
        NotificationChannel mChannel = new NotificationChannel("ReadyFor", channelName, NotificationManager.IMPORTANCE_HIGH);
        mChannel.enableVibration(true);
        mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        notificationManager.createNotificationChannel(mChannel);
        // Low-importance channel, used only by the file authorization prompt, so that prompt is
        // posted without sound.
        NotificationChannel channel = new NotificationChannel("ReadyForL", channelName, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
        // The receiver must be in place before an authorization prompt is shown, because its
        // buttons send broadcasts that this receiver handles.
        registerReceiver();
    }

    /**
     * Closes the notification shade through the status bar system service, found by reflection;
     * the save handler calls it after a tap. API 16 and below name the method collapse, later
     * versions collapsePanels. Any failure, such as a missing method or a denied call, is printed
     * and ignored, and the shade stays open.
     */
    public void collapseStatusBar(Context context){
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show file auth notification which is the prompt for the user to decide whether to share the copied files to phone
     *
     * @param authorizationMode copy type
     */
    public void showFileAuthorizationNotification(int authorizationMode) {
        // The mode decides the prompt. Modes 0 and 2 are text copies with one share button, and 1
        // and 3 are saves. Modes 2 and 3 also count as file copies and use ID 109; the others use
        // 102. Any other mode leaves show false, so nothing is posted.
        String contentTitle = "";
        String contentMessage = "";
        boolean show = false;

        RemoteViews bigContentView = new RemoteViews(
                mContext.getPackageName(), R.layout.view_authorization_notification);

        // Distinct actions and request codes keep the save and share intents apart.
        // FLAG_UPDATE_CURRENT replaces the mode extra of an existing matching intent, so a tap
        // reports the mode of the latest prompt.
        PendingIntent saveContentIntent = PendingIntent.getBroadcast(mContext,
                1, new Intent("com.motorola.mobiledesktop.action_file_save").setPackage(mContext.getPackageName())
                        .putExtra("type", authorizationMode),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent shareContentIntent = PendingIntent.getBroadcast(mContext,
                0, new Intent("com.motorola.mobiledesktop.action_file_share").setPackage(mContext.getPackageName())
                        .putExtra("type", authorizationMode),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Text copies are announced only while RdpSettingsUtils.pointerVisible is true; otherwise
        // the method returns before anything is posted.
        if (isCopyTextType(authorizationMode)) {
            if(!RdpSettingsUtils.pointerVisible){
                return;
            }
            contentTitle = mContext.getString(R.string.notification_copy_text_from_pc);
            contentMessage = mContext.getString(R.string.notification_copy_text_from_pc_detail);
            bigContentView.setViewVisibility(R.id.notification_action1, View.VISIBLE);
            bigContentView.setTextViewText(R.id.notification_action1, mContext.getString((R.string.notification_files_share)));
            bigContentView.setOnClickPendingIntent(R.id.notification_action1, shareContentIntent);
            show = true;
        } else if (isSaveType(authorizationMode)) {
            contentTitle = mContext.getString(R.string.notification_copy_files_from_pc);
            contentMessage = mContext.getString(R.string.notification_copy_files_from_pc_detail_for_save);
            bigContentView.setViewVisibility(R.id.notification_action1, View.VISIBLE);
            bigContentView.setViewVisibility(R.id.notification_action2, View.VISIBLE);
            bigContentView.setTextViewText(R.id.notification_action1, mContext.getString(R.string.notification_files_save));
            bigContentView.setTextViewText(R.id.notification_action2, mContext.getString(R.string.notification_files_share));
            bigContentView.setOnClickPendingIntent(R.id.notification_action1, saveContentIntent);
            bigContentView.setOnClickPendingIntent(R.id.notification_action2, shareContentIntent);
            // Only mode 1 keeps the share button. Example: mode 3 takes this branch, hides action2
            // and leaves only save, then posts under ID 109.
            if (authorizationMode != 1) {
                bigContentView.setViewVisibility(R.id.notification_action2, View.GONE);
            }
            show = true;
        }

        if (show) {
            bigContentView.setTextViewText(R.id.notification_content_title, contentTitle);
            bigContentView.setTextViewText(R.id.notification_content_text, contentMessage);

            // The title and text go on the builder as well as on the custom view, so the collapsed
            // form and the expanded layout show the same words. Auto-cancel removes the prompt
            // when it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "ReadyForL")
                    .setSmallIcon(R.drawable.ic_ready_for_icon_single_color)
                    .setContentTitle(contentTitle)
                    .setContentText(contentMessage)
                    .setCustomBigContentView(bigContentView)
                    .setAutoCancel(true);

            // Modes 2 and 3 use ID 109, which cancelCopyNotification clears; modes 0 and 1 use
            // 102, which cancelAuthorizationNotification clears. A new prompt in the same group
            // replaces the old one.
            notificationManager.notify(isFileCopyType(authorizationMode)
                    ? 109 : 102, builder.build());
        }
    }

    /**
     * 注册广播接收器，监听来自通知栏的操作
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.motorola.mobiledesktop.action_rdp_switch_display_mode");
        filter.addAction("com.motorola.mobiledesktop.action_file_transfer");
        filter.addAction("com.motorola.mobiledesktop.action_file_save");
        filter.addAction("com.motorola.mobiledesktop.action_file_share");
        // Four actions are in the filter, but onReceive acts only on the save action. The
        // permission argument limits delivery to senders holding that permission, and with a null
        // handler onReceive runs on the main thread.
        mContext.registerReceiver(fileSaveReceiver, filter, "com.motorola.mobiledesktop.permission.INTERNAL", null);
    }

    /**
     * Handles the save button of the authorization prompt; it takes the target path from the mode
     * carried in the broadcast.
     */
    private BroadcastReceiver fileSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            if ("com.motorola.mobiledesktop.action_file_save".equals(action)) {

                // A missing extra defaults to 1, which takes the Download-folder path below.
                int type = intent.getIntExtra("type", 1);

                AppLog.debug("DesktopNotificationManager", "receive ACTION_FILE_SAVE type: " + type);

                // The shade is closed before the save starts, for both branches.
                collapseStatusBar(context);

                // Mode 3 pulls the file list through R4Clipboard into the sdcard download path and
                // clears the copy prompt (ID 109). Every other mode saves through SaveService into
                // the public Download folder and clears the prompt with ID 102.
                if (type != 3) {
                    File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Download");
                    boolean exist = dir.exists();
                    if (!exist) {
                        // If mkdirs fails, exist stays false and no service is started, but the
                        // prompt below is still cancelled.
                        exist = dir.mkdirs();
                    }
                    AppLog.debug("DesktopNotificationManager", "exist:" + exist);
                    if (exist) {
                        Intent saveService = new Intent(context, SaveService.class);
                        saveService.putExtra("target_folder", dir.getAbsolutePath());
                        // SaveService receives only the target folder; the files to save are not
                        // carried in this intent.
                        context.startService(saveService);
                    }
                    cancelAuthorizationNotification();
                } else {
                    R4Clipboard.getInstance(context).pullFileList("sdcard/download");
                    cancelCopyNotification();
                }

                // Recorded for both branches, after the prompt has been cleared.
                CheckinManager.getInstance(mContext).sendFileShare("pc_to_phone_save");

            }
        }
    };

    /**
     * Cancel file auth notification
     */
    public void cancelAuthorizationNotification() {
        // Removes ID 102 and also asks RdpClipboardManager to remove its task bar tips, so both
        // indicators close together.
        notificationManager.cancel(102);
        RdpClipboardManager.createInstance(mContext).removeTaskBarTips();
    }

    /**
     * Cancel file copy auth notification
     */
    public void cancelCopyNotification() {
        // Removes ID 109 and clears the R4Clipboard task bar entry alongside it.
        notificationManager.cancel(109);
        R4Clipboard.getInstance(mContext).clearTaskBar();
    }

    public boolean notificationsEnabled() {
        return notificationManager.areNotificationsEnabled();
    }

    public void cancelAll() {
        // Removes every notification this app has posted, including ongoing save and transfer
        // entries.
        notificationManager.cancelAll();
    }

    public void cancelOpenLocation() {
        AppLog.debug("DesktopNotificationManager", "cancelOpenLocationNotification");
        // ID 118 is the one showOpenLocationNotification posts under.
        notificationManager.cancel(118);
    }

    /**
     * Clear all notifications
     */
    public void clearNotifications() {
        cancelAll();
    }

    private PendingIntent buildOpenLocationIntent() {
        // ShareMainService is started with the open-location action in an extra. Request code 0
        // and an equal intent each time make both views' calls resolve to the same PendingIntent.
        Intent resultIntent = new Intent(mContext, ShareMainService.class);
        resultIntent.putExtra("com.motorola.cn.shareunion.action", "com.motorola.cn.shareunion.openlocation");
        return PendingIntent.getService(mContext, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void showOpenLocationNotification() {
        AppLog.debug("DesktopNotificationManager", "showOpenLocation notificationId:" + 118);

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.view_open_location);
        contentView.setOnClickPendingIntent(R.id.accept_tv, buildOpenLocationIntent());
        RemoteViews contentViewBig = new RemoteViews(mContext.getPackageName(), R.layout.view_open_location_big);
        contentViewBig.setOnClickPendingIntent(R.id.accept_tv, buildOpenLocationIntent());
        // Posted on the high-importance channel at maximum priority with all defaults, so it can
        // appear heads-up, and it is visible on the lock screen. The system removes it after 60000
        // ms (one minute) if it is still shown. onlyAlertOnce keeps a re-post under ID 118 silent.
        Notification notification = new NotificationCompat.Builder(mContext, "ReadyFor")
                .setSmallIcon(R.drawable.ic_ready_for_icon_single_color)
                .setCustomHeadsUpContentView(contentView)
                .setCustomBigContentView(contentViewBig)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTimeoutAfter(60000)
                .build();
        notificationManager.notify(118, notification);
    }

    public void showSaveNotification(int taskId) {
        // First stage of a save: an indeterminate bar with the prepare text and a cancel button.
        // The ID is taskId + 103, for example task 2 becomes 105. updateSaveProgress,
        // showSaveFailure and cancelSaveNotification use the same ID.
        int saveNotificationId = taskId + 103;
        AppLog.debug("DesktopNotificationManager", "showSaveNotification notificationId:" + saveNotificationId);
        String contentTitle = mContext.getString(R.string.pb_prepare);
        // The notification ID doubles as the request code, so each task gets its own cancel
        // intent. The ID also travels as an extra for whatever handles the cancel action.
        PendingIntent resultIntent = PendingIntent.getBroadcast(mContext,
                saveNotificationId, new Intent("com.motorola.mobiledesktop.action_save_cancel").setPackage(mContext.getPackageName())
                        .putExtra("save_notification_id", saveNotificationId),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.view_save_progress);
        contentView.setViewVisibility(R.id.detail, View.VISIBLE);
        contentView.setTextViewText(R.id.detail, contentTitle);
        contentView.setViewVisibility(R.id.file_name, View.GONE);
        contentView.setOnClickPendingIntent(R.id.cancel, resultIntent);
        // A maximum of 0 with indeterminate true draws a moving bar with no fraction.
        contentView.setProgressBar(R.id.progress_bar, 0, 0, true);

        // Ongoing, so the user cannot swipe it away while the save is preparing.
        Notification notification = new NotificationCompat.Builder(mContext, "ReadyFor")
                .setSmallIcon(R.drawable.ic_ready_for_icon_single_color)
                .setContentTitle(contentTitle)
                .setCustomBigContentView(contentView)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();

        notificationManager.notify(saveNotificationId, notification);
    }

    public void cancelSaveNotification(int taskId) {
        // Must receive the same taskId that was used to show the entry, since the ID is again
        // taskId + 103.
        notificationManager.cancel(taskId + 103);
    }

    public void updateSaveProgress(int taskId, String fileName, long doneNum, long totalNum, int progress) {
        int saveNotificationId = taskId + 103;
        AppLog.debug("DesktopNotificationManager", "updateSaveNotification notificationId:" + saveNotificationId
                + ", doneNum:" + doneNum + ", totalNum:" + totalNum
                + ", progress:" + progress);
        // The title shows done and total counts. For example, 3 and 10 are formatted into the
        // progress_completed2 string.
        String contentTitle = String.format(mContext.getString(R.string.progress_completed2), doneNum, totalNum);
        PendingIntent resultIntent = PendingIntent.getBroadcast(mContext, saveNotificationId,
                new Intent("com.motorola.mobiledesktop.action_save_cancel").setPackage(mContext.getPackageName())
                        .putExtra("save_notification_id", saveNotificationId),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.view_save_progress);
        contentView.setViewVisibility(R.id.detail, View.VISIBLE);
        contentView.setTextViewText(R.id.detail, contentTitle);

        // A null or empty fileName hides the file line; otherwise the name is formatted into its
        // own line.
        if (TextUtils.isEmpty(fileName)) {
            contentView.setViewVisibility(R.id.file_name, View.GONE);
        } else {
            contentView.setViewVisibility(R.id.file_name, View.VISIBLE);
            contentView.setTextViewText(R.id.file_name,
                    String.format(mContext.getString(R.string.progress_file_name), fileName));
        }
        // progress is read as a percentage out of 100 and is passed through without clamping.
        contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
        // At 100 the button shows the got-it text but still sends the same cancel broadcast.
        contentView.setTextViewText(R.id.cancel, mContext
                .getString(progress == 100 ? R.string.dialog_got_it : R.string.cancel));
        contentView.setOnClickPendingIntent(R.id.cancel, resultIntent);

        // At 100 the entry becomes dismissible and cancels on tap; below 100 it stays ongoing.
        // onlyAlertOnce keeps repeated updates under the same ID from alerting again.
        Notification notification = new NotificationCompat.Builder(mContext, "ReadyFor")
                .setSmallIcon(R.drawable.ic_ready_for_icon_single_color)
                .setContentTitle(contentTitle)
                .setCustomBigContentView(contentView)
                .setAutoCancel(progress == 100)
                .setOngoing(progress < 100)
                .setOnlyAlertOnce(true)
                .build();
        notificationManager.notify(saveNotificationId, notification);
    }

    public void showSaveFailure(int taskId, int error) {
        int saveNotificationId = taskId + 103;
        String contentTitle = "";
        // error 4 is a failure on the phone side
        if(error == 4) {
            contentTitle = mContext.getString(R.string.save_failed_by_phone);
        } else {
            contentTitle = mContext.getString(R.string.save_failed_by_pc);
        }
        AppLog.debug("DesktopNotificationManager", "showSaveExceptionNotification notificationId:" + saveNotificationId
                + ", error:" + error + ", contextTitle:" + contentTitle);
        PendingIntent resultIntent = PendingIntent.getBroadcast(mContext, saveNotificationId,
                new Intent("com.motorola.mobiledesktop.action_save_cancel").setPackage(mContext.getPackageName())
                        .putExtra("save_notification_id", saveNotificationId),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.view_save_progress);
        // Reuses the progress layout with the file line and the bar hidden. It replaces the
        // progress entry under the same ID and is dismissible and auto-cancelled.
        contentView.setViewVisibility(R.id.detail, View.VISIBLE);
        contentView.setTextViewText(R.id.detail, contentTitle);
        contentView.setViewVisibility(R.id.file_name, View.GONE);
        contentView.setViewVisibility(R.id.progress_bar, View.GONE);
        contentView.setTextViewText(R.id.cancel, mContext.getString(R.string.dialog_got_it));
        contentView.setOnClickPendingIntent(R.id.cancel, resultIntent);

        Notification notification = new NotificationCompat.Builder(mContext, "ReadyFor")
                .setSmallIcon(R.drawable.ic_ready_for_icon_single_color)
                .setContentTitle(contentTitle)
                .setCustomBigContentView(contentView)
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setAutoCancel(true)
                .build();

        notificationManager.notify(saveNotificationId, notification);
    }

    private static boolean isSaveType(int type) {
        // Save modes (1, 3) show a save button.
        return type == 1 ||  type == 3;
    }

    private static boolean isCopyTextType(int type) {
        // Text-copy modes (0, 2) show only a share button.
        return type == 0 || type == 2;
    }

    private static boolean isFileCopyType(int type) {
        // Modes 2 and 3 share ID 109. Combined with the checks above, mode 2 is a text copy that
        // is also a file copy, and mode 3 is a save that is also a file copy.
        return type == 2 ||  type == 3;
    }


    /**
     * Phone to pc
     */
    public void showPhone2PcTransferProgress(String fileName, String requestId, String sender, long fileSize, long transferredSize, String destName) {
        // The ID is requestId.hashCode() + 105. isOnPc false selects the phone-to-pc cancel
        // action, and a null requestId throws here.
        showTransferProgress(fileName, requestId, sender, requestId.hashCode() + 105,
                false, fileSize, transferredSize, destName);
    }

    public void cancelPhone2PcFileTransfer(String requestId) {
        // Must compute the same ID as showPhone2PcTransferProgress, or the cancel misses the
        // entry.
        int notificationId = requestId.hashCode() + 105;
        AppLog.debug("DesktopNotificationManager", "cancelPhone2PcFileTransfer notificationId " + notificationId);
        notificationManager.cancel(notificationId);
    }

    public void updateSendProgress(String deviceName, String requestId, String deviceId, long fileSize, long transferredSize, String fileName) {
        // The argument order differs: deviceId becomes the sender extra and deviceName the
        // destination shown in the title.
        showPhone2PcTransferProgress(fileName, requestId, deviceId, fileSize, transferredSize, deviceName);
    }

    public void cancelNotification(String requestId) {
        cancelPhone2PcFileTransfer(requestId);
    }

    /** Only a failed send leaves a notification; a finished one was removed at 100%. */
    public void showSendResult(String requestId, String deviceName, boolean success, String fileName) {
        if (!success) {
            // The device name is passed as the ID key, the alias and the destination, so failures
            // for the same device name replace one another; fileName is not shown.
            showFileTransferFailure(requestId, deviceName, false, deviceName);
        }
    }

    /**
     * Phone to remote phone
     */
    public void showRemoteFileTransferProgress(String fileName, String requestId, String sender, long fileSize, long transferredSize, String destName) {
        // Offset 111 keeps these IDs apart from phone-to-pc entries for the same request; isOnPc
        // true selects the sender cancel action.
        int id = requestId.hashCode() + 111;
        showTransferProgress(fileName, requestId, sender, id,
                true, fileSize, transferredSize, destName);
    }

    public void cancelPhone2RemotePhoneFileTransfer(int channelId) {
        // Cancels channelId + 111, so it removes a remote progress entry only when channelId
        // equals the requestId.hashCode() used to post it.
        int notificationId = channelId + 111;
        AppLog.debug("DesktopNotificationManager", "cancelPhone2RemotePhoneFileTransfer notificationId " + notificationId);
        notificationManager.cancel(notificationId);
    }

    public void showFileTransferFailure(String deviceId, String remoteDeviceAlias, boolean isReceive, String destName) {
        // The failure ID is deviceId.hashCode() + 115, separate from any progress ID, so posting
        // it does not remove a progress entry. Repeated failures keyed to the same value replace
        // each other.
        int notificationId = deviceId.hashCode() + 115;
        AppLog.debug("DesktopNotificationManager", "showFileTransferFail notificationId:" + notificationId);
        RemoteViews headView = new RemoteViews(mContext.getPackageName(), R.layout.view_file_transfer_fail);
        // isReceive picks the receive or the send failure text, and the alias fills the format.
        String msg = String.format(mContext.getResources().getString(isReceive ? R.string.file_exchange_receive_fail : R.string.file_exchange_send_fail), remoteDeviceAlias);

        // A null or empty destName uses the title without a name; otherwise the name is formatted
        // into the title.
        String title = TextUtils.isEmpty(destName) ? mContext.getString(R.string.file_exchange_phone2pc_title_notification_multi) :
                String.format(mContext.getResources().getString(R.string.file_exchange_phone2pc_title_notification), destName);
        headView.setTextViewText(R.id.failTv, msg);
        // headView fills both the heads-up and the expanded view, while the plain title and text
        // serve the collapsed form. The entry is not ongoing, so the user can dismiss it.
        Notification notification = new NotificationCompat.Builder(mContext, "ReadyFor")
                .setSmallIcon(R.drawable.ic_ready_for_icon_single_color)
                .setCustomHeadsUpContentView(headView)
                .setCustomBigContentView(headView)
                .setContentTitle(title)
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
        notificationManager.notify(notificationId, notification);
    }

    public void showTransferProgress(String fileName, String requestId, String sender, int notificationId, boolean isOnPc, long fileSize, long transferredSize, String destName) {
        AppLog.debug("DesktopNotificationManager", "showPhone2RemoteFileTransferProgress requestId:" + requestId + " notificationId " + notificationId);
        // Example: 512 of 2048 bytes gives 25. The cast truncates, so 99.9% stays 99 and keeps the
        // entry. If fileSize is 0, a nonzero transferredSize gives Infinity, which casts to
        // Integer.MAX_VALUE; 0 of 0 gives NaN, which casts to 0.
        int progress = (int) (transferredSize * 100.0 / fileSize);
        // Reaching 100 cancels the entry instead of drawing a full bar, so a finished transfer
        // leaves no progress notification.
        if (progress < 100) {
            RemoteViews headView = buildTransferProgressViews(fileName, requestId, sender, notificationId, isOnPc, progress);
            // Ongoing and heads-up capable, and only the first post alerts. Later calls with the
            // same ID update it in place.
            Notification notification = new NotificationCompat.Builder(mContext, "ReadyFor")
                    .setSmallIcon(R.drawable.ic_ready_for_icon_single_color)
                    .setCustomHeadsUpContentView(headView)
                    .setCustomBigContentView(headView)
                    .setContentTitle(TextUtils.isEmpty(destName) ? mContext.getString(R.string.file_exchange_phone2pc_title_notification_multi) :
                            String.format(mContext.getResources().getString(R.string.file_exchange_phone2pc_title_notification), destName))
                    .setContentText(String.format(mContext.getResources().getString(R.string.file_exchange_notification_sending), fileName))
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build();
            notificationManager.notify(notificationId, notification);
        } else {
            notificationManager.cancel(notificationId);
        }
    }

    private RemoteViews buildTransferProgressViews(String fileName, String requestId, String sender, int notificationId, boolean isOnPc, int progress) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.view_phone_pc_file_transfer_progress);
        remoteViews.setTextViewText(R.id.title_tv, String.format(mContext.getResources().getString(R.string.file_exchange_notification_sending), fileName));
        remoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
        Intent cancelIntent = isOnPc ?
                new Intent("com.motorola.mobiledesktop.action_file_transfer_shareunion_sender_cancel") :
                new Intent("com.motorola.mobiledesktop.action_file_transfer_phone_2_pc_cancel");

        // notificationId is the request code, so concurrent transfers keep separate cancel
        // intents. The extras give the cancel handler the request ID and the sender.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(mContext, notificationId,
                cancelIntent.setPackage(mContext.getPackageName())
                        .putExtra("extra_request_file_transfer_request_id", requestId)
                        .putExtra("extra_request_file_transfer_device_id", sender),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.cancel_tv, cancelPendingIntent);
        remoteViews.setViewVisibility(R.id.progress_ll, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.cancel_tv, View.VISIBLE);
        remoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
        return remoteViews;
    }
}
