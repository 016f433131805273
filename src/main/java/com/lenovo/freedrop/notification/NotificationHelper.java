/*
 * Turns transfer events carried by a NotificationModel into system notifications, picking layout,
 * text and buttons by event type and by whether this device sends or receives. One shared instance
 * holds the NotificationManager and two builders: a general builder for prompts and results, and a
 * progress builder set to alert only once so repeated progress updates stay silent. Every post
 * uses the same notification id, so each new notification replaces the one before; every publish
 * path except the progress one also cancels all of the app's notifications first. destroy() clears
 * the shared instance, so the next getInstance call builds a fresh helper and channel.
 */
package com.lenovo.freedrop.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import com.lenovo.freedrop.R;

public class NotificationHelper {
    public static final int NOTIFICATION_STATUS_SUCCEED = 0;
    /**
     * The value 1 of NOTIFICATION_STATUS_FAILED is the id passed to notify() by every post in this
     * class, whatever the outcome, which is what makes each post replace the previous one.
     */
    public static final int NOTIFICATION_STATUS_FAILED = 1;
    public static final int NOTIFICATION_STATUS_RECEIVE_FILE = 2;
    public static final int NOTIFICATION_STATUS_PROGRESS = 3;
    /**
     * Set by the first getInstance call and reset to null by destroy().
     */
    private static NotificationHelper notificationHelper;
    private Context context;
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private NotificationCompat.Builder progressBuilder;
    /**
     * Used both to create the channel and to build both builders, so the three must keep the same
     * id.
     */
    private String channelId = "channel_1";
    private String name = "name_1";

    private NotificationHelper(Context context) {
        initialize(context);
    }

    /**
     * The context given on the first call is kept for the helper's whole life; contexts passed on
     * later calls are ignored until destroy() resets the instance.
     */
    public static NotificationHelper getInstance(Context context) {
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(context);
        }
        return notificationHelper;
    }

    private void initialize(Context context) {
        this.context = context;
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on; below that the builder's channel id is ignored and
        // no channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name,
                    NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_launcher_foreground_fs);

        // Kept apart from builder so the progress bar and alert-once flag set here never leak into
        // result or prompt notifications.
        progressBuilder =  new NotificationCompat.Builder(context, channelId);
        progressBuilder.setSmallIcon(R.drawable.ic_launcher_foreground_fs);
        progressBuilder.setOnlyAlertOnce(true);
    }

    /**
     * Dispatches on the event's type string; unknown types post nothing, the failure case splits
     * on isSender, and the accept prompt ignores isSender.
     */
    public void publishNotification(NotificationModel notificationModel,boolean isSender) {
        String eventType = notificationModel.getNotifyEvent().getType();
        switch (eventType) {
            case "FileTransferCompleteEvent":
                publishTransferSucceedNotification(notificationModel,isSender);
                break;
            case "FileTransferFailedEvent":
                if(isSender) {
                    publishFilesSendFailedNotification(notificationModel);
                }else {
                    publishFilesReceiveFailedNotification(notificationModel);
                }
                break;
            case "FileTransferAcceptEvent":
                publishReceiveFileNotification(notificationModel);
                break;
            case "FileTransferInProgressEvent":
                publishProgressNotification(notificationModel,isSender);
                break;
            default:
                break;
        }
    }

    /**
     * Posts plain text only; the big view is cleared because the shared builder may still hold one
     * from an earlier prompt or result.
     */
    public void publishNotification(String toastWords) {

        manager.cancelAll();
        builder.setContentText(toastWords);
        builder.setCustomBigContentView(null);
        builder.setAutoCancel(true);
        builder.setShowWhen(false);
        manager.notify(NOTIFICATION_STATUS_FAILED, builder.build());
    }

    /**
     * Unlike the other publish paths this one does not cancel all first, so each update rewrites
     * the same notification in place instead of removing and re-adding it.
     */
    private void publishProgressNotification(NotificationModel notificationModel,boolean isSender) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(),
                R.layout.receive_progress_big_notification);
        RemoteViews smallView = new RemoteViews(context.getPackageName(),
                R.layout.receive_success_small_notification);
        final Intent intent = new Intent("notification_cancel");
        intent.putExtra("correlationId", notificationModel.getCorrelationId());
        // With request code 0 and the same action, FLAG_CANCEL_CURRENT voids the pending intent
        // from the previous update, so only the latest correlationId is ever delivered by the
        // cancel button; FLAG_IMMUTABLE satisfies the mutability flag newer Android versions
        // require.
        PendingIntent cancelPendingIntentButton = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        bigView.setOnClickPendingIntent(R.id.notification_bt, cancelPendingIntentButton);

        String content;
        int fileNum = notificationModel.getFileNum();
        if (isSender) {
            // Only a count above 1 picks the plural string; 1, 0 or a negative count use the
            // singular one. Sender strings take device name then count, receiver strings count
            // then device name, e.g. 3 files sent gives free_drop_send_files_ing with (deviceName,
            // "3").
            if (fileNum > 1) {
                content = context.getString(R.string.free_drop_send_files_ing,
                        notificationModel.getDeviceName(),String.valueOf(fileNum));
            } else {
                content = context.getString(R.string.free_drop_send_file_ing,
                        notificationModel.getDeviceName(),String.valueOf(fileNum));
            }
        } else {
            if (fileNum > 1) {
                content = context.getString(R.string.free_drop_receive_files_ing,
                        String.valueOf(fileNum),notificationModel.getDeviceName());
            } else {
                content = context.getString(R.string.free_drop_receive_file_ing,
                        String.valueOf(fileNum),notificationModel.getDeviceName());
            }
        }
        bigView.setTextViewText(R.id.notification_tv_content, content);
        bigView.setTextViewText(R.id.notification_bt, context.getString(R.string.free_drop_tx_cancel));
        // totalLen is the bar's maximum and currentProgress its position, e.g. 100 and 40 draw the
        // bar 40% full.
        bigView.setProgressBar(R.id.notification_progress, notificationModel.getTotalLen(),
                notificationModel.getCurrentProgress(), false);

        // Wrapping the text by the locale's direction keeps a device name in another script from
        // reordering the surrounding sentence.
        progressBuilder.setContentText(BidiFormatter.getInstance().unicodeWrap(content,
                TextDirectionHeuristicsCompat.LOCALE));
        progressBuilder.setProgress(notificationModel.getTotalLen(),
                notificationModel.getCurrentProgress(), false);
        progressBuilder.setCustomBigContentView(bigView);
        // Tapping must not dismiss a notification whose transfer is still running.
        progressBuilder.setAutoCancel(false);
        progressBuilder.setShowWhen(false);
        manager.notify(NOTIFICATION_STATUS_FAILED, progressBuilder.build());
    }

    /**
     * The null check lets this run after destroy() without failing.
     */
    public void cancelNotification() {
        if (manager == null) return;
        manager.cancelAll();
    }

    /**
     * Shows an accept or decline prompt; both buttons broadcast the event itself so the receiver
     * can act on that exact transfer.
     */
    private void publishReceiveFileNotification(NotificationModel notificationModel) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(),
                R.layout.receive_ask_big_notification);
        RemoteViews smallView = new RemoteViews(context.getPackageName(),
                R.layout.receive_success_small_notification);
        final Intent intent = new Intent("notification_receive");
        intent.putExtra("notifyEvent", notificationModel.getNotifyEvent());
        PendingIntent receivePendingIntentButton = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        bigView.setTextViewText(R.id.notification_bt_receive,
                context.getString(R.string.free_drop_notification_accept));
        bigView.setOnClickPendingIntent(R.id.notification_bt_receive, receivePendingIntentButton);

        final Intent declineIntent = new Intent("notification_decline");
        declineIntent.putExtra("notifyEvent", notificationModel.getNotifyEvent());
        // Same request code 0 as the accept intent, but its action differs, so the two pending
        // intents stay distinct and neither cancels the other.
        PendingIntent declinePendingIntentButton = PendingIntent.getBroadcast(context, 0,
                declineIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        bigView.setOnClickPendingIntent(R.id.notification_bt_decline, declinePendingIntentButton);
        bigView.setTextViewText(R.id.notification_bt_decline,
                context.getString(R.string.free_drop_notification_decline));

        final String content;
        int fileNum = notificationModel.getFileNum();
        // Count above 1 picks the plural prompt; both strings take count then device name.
        if (fileNum > 1) {
            content = context.getString(R.string.free_drop_receive_ask,
                    String.valueOf(fileNum),notificationModel.getDeviceName());
        } else {
            content = context.getString(R.string.free_drop_receive_ask_file,
                    String.valueOf(fileNum),notificationModel.getDeviceName());
        }
        bigView.setTextViewText(R.id.notification_tv_content, content);

        manager.cancelAll();
        builder.setContentText(BidiFormatter.getInstance().unicodeWrap(content,
                TextDirectionHeuristicsCompat.LOCALE));
        builder.setCustomBigContentView(bigView);
        // Stays until the user accepts or declines; a tap on the body alone does not remove it.
        builder.setAutoCancel(false);
        builder.setShowWhen(false);
        manager.notify(NOTIFICATION_STATUS_FAILED, builder.build());
    }

    /**
     * Text-only result: cancels everything, clears any big view left on the shared builder and
     * lets a tap dismiss it.
     */
    private void publishFilesReceiveFailedNotification(NotificationModel notificationModel) {

        manager.cancelAll();
        String content;
        int fileNum = notificationModel.getFileNum();
        if (fileNum > 1) {
            content = context.getString(R.string.free_drop_receive_fail,
                    String.valueOf(fileNum),notificationModel.getDeviceName());
        } else {
            content = context.getString(R.string.free_drop_receive_file_fail,
                    String.valueOf(fileNum),notificationModel.getDeviceName());
        }
        builder.setContentText(BidiFormatter.getInstance().unicodeWrap(content,
                TextDirectionHeuristicsCompat.LOCALE));
        builder.setCustomBigContentView(null);
        builder.setAutoCancel(true);
        builder.setShowWhen(false);
        manager.notify(NOTIFICATION_STATUS_FAILED, builder.build());
    }

    private void publishFilesSendFailedNotification(NotificationModel notificationModel) {
        manager.cancelAll();
        int fileNum = notificationModel.getFileNum();
        // A count above 1 picks the plural failure string; both take count then device name.
        String content = context.getString(fileNum > 1 ? R.string.free_drop_send_files_fail
                : R.string.free_drop_send_file_fail,String.valueOf(fileNum),notificationModel.getDeviceName());
        builder.setContentText(BidiFormatter.getInstance().unicodeWrap(content,
                TextDirectionHeuristicsCompat.LOCALE));
        builder.setCustomBigContentView(null);
        builder.setAutoCancel(true);
        builder.setShowWhen(false);
        manager.notify(NOTIFICATION_STATUS_FAILED, builder.build());
    }

    /**
     * On success the receiver gets a View button broadcasting "notification_view" with no extras,
     * while the sender's button is hidden.
     */
    private void publishTransferSucceedNotification(NotificationModel notificationModel,boolean isSender) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(),
                R.layout.receive_success_big_notification);
        RemoteViews smallView = new RemoteViews(context.getPackageName(),
                R.layout.receive_success_small_notification);

        final Intent intent = new Intent("notification_view");
        PendingIntent viewPendingIntentButton = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String content;
        int fileNum = notificationModel.getFileNum();
        if (isSender) {
            // The sender's strings take only the count, not the device name.
            content = context.getString(fileNum > 1 ? R.string.free_drop_send_files_success
                    : R.string.free_drop_send_file_success,String.valueOf(fileNum));
            // Visibility is set in both branches so neither result depends on the layout's default
            // for the button.
            bigView.setViewVisibility(R.id.notification_bt, View.GONE);
        } else {
            content = context.getString(fileNum > 1 ? R.string.free_drop_receive_files_success
                    : R.string.free_drop_receive_file_success,String.valueOf(fileNum),notificationModel.getDeviceName());
            bigView.setViewVisibility(R.id.notification_bt, View.VISIBLE);
            bigView.setOnClickPendingIntent(R.id.notification_bt, viewPendingIntentButton);
            bigView.setTextViewText(R.id.notification_bt,
                    context.getString(R.string.free_drop_notification_view));
        }
        bigView.setTextViewText(R.id.notification_tv_content, content);

        manager.cancelAll();
        builder.setContentText(BidiFormatter.getInstance().unicodeWrap(content,
                TextDirectionHeuristicsCompat.LOCALE));

        builder.setCustomBigContentView(bigView);
        builder.setAutoCancel(true);
        builder.setShowWhen(false);
        manager.notify(NOTIFICATION_STATUS_FAILED, builder.build());
    }

    /**
     * Returns early once the manager is null, so a second call does nothing; a reference kept from
     * before this call must not be used to publish, since its manager and builders are now null.
     */
    public void destroy() {
        if (manager == null) return;
        manager.cancelAll();
        builder = null;
        progressBuilder =null;
        manager = null;
        notificationHelper = null;
        context = null;
    }
}
