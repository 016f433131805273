/*
 * Relays phone notifications to PC clients and carries PC replies, action taps and notification
 * clicks back to the phone. Listener callbacks and PC events become messages on one background
 * HandlerThread, where a SparseArray keyed by the message's what value (0 posted, 1 removed, 2 PC
 * event) picks the handler, so all handling runs one message at a time. Posted notifications are
 * cached by key, turned into a style-specific data object and passed to every registered
 * TransferCallback. PC events act only on notifications still in that cache, and click handling
 * needs setNotificationService to have been called first.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.InstantSharingManager;
import com.motorola.mobiledesktop.service.AppStreamHelper;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PC通知桥梁，该类作为PC和Phone通信的桥梁
 */
public class PcNotificationBridge extends TransferClient {
    /**
     * handler of handling different messages
     */
    private interface MessageHandler {
        void handle(Message msg);
    }

    /**
     * handlers to handle different messages on a background service thread
     */
    private SparseArray<MessageHandler> handlers = new SparseArray<>();

    private Context context;

    /**
     * Keyed by StatusBarNotification key; filled and emptied by the posted and removed handlers,
     * and read by the PC handlers to find the notification a PC event refers to.
     */
    private final ArrayMap<String, StatusBarNotification> activeNotifications =
            new ArrayMap<>();

    /**
     * Guarded by locking on the list itself in register, unregister and both dispatch loops, so
     * callbacks can be added or removed from other threads while the worker iterates.
     */
    private List<TransferCallback> callbacks = new ArrayList<>();

    private ComponentName componentName;

    private Handler mainHandler;

    /**
     * worker handler which runs on another thread
     */
    private Handler workerHandler;

    /**
     * the notification service, used to operate on notifications, such as canceling notification
     */
    private NotificationMonitorService notificationService;

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * built instance.
     */
    private static volatile PcNotificationBridge instance;

    /**
     * The context is used only by the call that creates the instance; later calls ignore their
     * argument and return the existing bridge.
     */
    public static PcNotificationBridge getInstance(Context context) {
        if (PcNotificationBridge.instance == null) {
            synchronized (PcNotificationBridge.class) {
                if (PcNotificationBridge.instance == null) {
                    PcNotificationBridge.instance = new PcNotificationBridge(context);
                }
            }
        }
        return PcNotificationBridge.instance;
    }

    private PcNotificationBridge(Context ctx) {
        this.context = ctx;
        componentName = ComponentName.createRelative(ctx, NotificationMonitorService.class.getName());
        HandlerThread handlerThread = new HandlerThread("notification-service",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before its looper is passed to workerHandler below.
        handlerThread.start();

        // message what: 0 = posted, 1 = removed, 2 = event from pc
        handlers.put(0, this::handleNotificationPosted);
        handlers.put(1, this::handleNotificationRemoved);
        handlers.put(2, this::dispatchPcEvent);

        mainHandler = new Handler(Looper.getMainLooper());
        // Returning true marks every message as consumed by this callback.
        workerHandler = new Handler(handlerThread.getLooper(), msg -> {
            Optional.of(handlers.get(msg.what))
                    .ifPresent(handler -> {
                        handler.handle(msg);
                    });
            return true;
        });
    }

    /**
     * monitor posted notification
     */
    private void handleNotificationPosted(Message msg) {
        Bundle b = msg.getData();
        StatusBarNotification sbn = b.getParcelable("notification");
        assert sbn != null;

        // Checked before the put, because afterwards the key would always be present; the result
        // decides between event 0 (new) and 1 (update).
        boolean oldVersion = hasActiveNotification(sbn.getKey());
        activeNotifications.put(sbn.getKey(), sbn);

        // Null when the template is unknown, in which case callbacks get nothing but the
        // notification stays cached.
        BaseNotificationData data = resolveNotificationData(sbn, oldVersion);
        if (data != null) {
            synchronized (callbacks) {
                for (TransferCallback callback : callbacks) {
                    callback.onEventFromPhone(data);
                }
            }
        }
    }

    private void handleNotificationRemoved(Message msg) {
        Bundle b = msg.getData();
        String key = b.getString("notification_key");
        // An empty or missing key neither changes the cache nor reaches the callbacks.
        if (!TextUtils.isEmpty(key)) {
            activeNotifications.remove(key);
            SimpleNotificationData data = new SimpleNotificationData();
            data.version = "1.0";
            data.key = key;
            // Event 2 tells the PC the notification is gone, continuing the 0 new and 1 update
            // numbering set in createNotificationData.
            data.event = 2;
            AppLog.debug("NotificationManager_R4", "cancel= " + data.toString());
            synchronized (callbacks) {
                for (TransferCallback callback : callbacks) {
                    callback.onEventFromPhone(data);
                }
            }
        } else {
            AppLog.debug("NotificationManager_R4", "handleActionNotificationRemoved: key is null!");
        }
    }

    /**
     * check if a notification with the given key is already in the active notification list
     *
     * @param key the key of a notification
     */
    public boolean hasActiveNotification(String key) {
        StatusBarNotification sbnn = activeNotifications.get(key);
        return sbnn != null;
    }

    /**
     * Runs on the listener's thread and only queues work; the ranking map is bundled, but the
     * posted handler reads only the notification.
     */
    public void onNotificationPosted(StatusBarNotification sbn, NotificationListenerService.RankingMap ranking) {
        Message message = workerHandler.obtainMessage();
        message.what = 0;
        Bundle b = new Bundle(2);
        b.putParcelable("notification", sbn);
        b.putParcelable("ranking_map", ranking);

        message.setData(b);
        message.setAsynchronous(false);
        message.sendToTarget();
    }

    /**
     * unregister a TransferCallback
     *
     * @param callback the callback to remove
     */
    @Override
    public void unregisterCallback(TransferCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * 是否为即时分享通知
     */
    public boolean isInstantShared(String key) {
        synchronized (this) {
            InstantSharingManager manager = InstantSharingManager.getInstance(context);
            return manager.isNotificationPkg(key);
        }
    }

    /**
     * post the removed notification's key to the worker thread
     **/
    public void onNotificationRemoved(StatusBarNotification sbn, NotificationListenerService.RankingMap rankingMap,
            int reason) {
        Message message = workerHandler.obtainMessage();
        message.what = 1;
        Bundle b = new Bundle();
        b.putString("notification_key", sbn.getKey());
        b.putInt("reason", reason);
        message.setData(b);

        message.setAsynchronous(false);
        message.sendToTarget();
    }

    /**
     * Validation runs on the caller's thread; true means the event was queued, not that it was
     * carried out. For example, {"event":3} or text that is not JSON returns false and nothing is
     * queued.
     */
    @Override
    public boolean handleEventFromPc(RemoteClient remoteClient, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        int event;
        try {
            JSONObject jsonBean = new JSONObject(jsonStr);
            event = jsonBean.getInt("event");
        } catch (JSONException err) {
            AppLog.error("NotificationManager_R4", "parse json=" + err);
            return false;
        }

        if (!isValidEvent(event)) {
            AppLog.error("NotificationManager_R4", "invalid event=" + event);
            return false;
        }

        AppLog.debug("NotificationManager_R4", "onEventFromPc event=" + event);
        Message msg = workerHandler.obtainMessage();
        msg.what = 2;
        Bundle b = new Bundle();
        b.putString("json", jsonStr);
        b.putInt("event", event);
        // putSerializable requires RemoteClient to be Serializable; dispatchPcEvent casts it back.
        b.putSerializable("client", remoteClient);

        msg.setData(b);
        msg.setAsynchronous(false);
        msg.sendToTarget();
        return true;
    }

    /**
     * EXTRA_TEMPLATE holds the style's class name, such as
     * "android.app.Notification$BigTextStyle", which is what getName returns for the nested class.
     */
    private boolean isStyleOf(Class<? extends Notification.Style> itemClass, String style) {
        return Objects.equals(style, itemClass.getName());
    }

    private BaseNotificationData createNotificationData(StatusBarNotification sbn, int style, boolean oldVersion) {
        // Accepts 0 to 7; type 7 (custom views) has no case and gets a SimpleNotificationData
        // whose type stays 7.
        if (!isValidType(style)) {
            return null;
        }

        BasePhoneNotificationData data;
        switch (style) {
            case 0:
                data = new SimpleNotificationData();
                break;
            case 1:
                data = new BigPictureNotificationData();
                break;
            case 2:
                data = new BigTextNotificationData();
                break;
            case 3:
                data = new MessagingNotificationData();
                break;
            case 4:
                data = new InboxNotificationData();
                break;
            case 5:
                data = new MediaNotificationData();
                break;
            case 6:
                data = new CallNotificationData();
                break;
            default:
                data = new SimpleNotificationData();
        }
        data.version = "1.0";
        data.key = sbn.getKey();
        // For example, a second post with the same key yields event 1.
        data.event = oldVersion ? 1 : 0;
        data.type = style;
        data.actions = ActionData.getActions(context, sbn);
        // generateDataClass also stores the object in its own data field, so this assignment
        // matches what it already set.
        data.data = data.generateDataClass(context, sbn);
        AppLog.debug("NotificationManager_R4", "jsonDataFromStyle " + data.toString());
        return data;
    }

    /**
     * style types: 0 simple, 1 big picture, 2 big text, 3 messaging, 4 inbox, 5 media, 6 call,
     * 7 custom views without template
     */
    private BaseNotificationData resolveNotificationData(StatusBarNotification sbn, boolean oldVersion) {
        Notification notification = sbn.getNotification();
        String style = notification.extras.getString(Notification.EXTRA_TEMPLATE);
        final int typeStyle;
        if (TextUtils.isEmpty(style)) {
            // With no template, custom content views mark the notification as type 7; otherwise it
            // is treated as simple.
            if (notification.contentView != null || notification.bigContentView != null) {
                typeStyle = 7;
            } else {
                typeStyle = 0;
            }
        } else {
            if (isStyleOf(Notification.BigPictureStyle.class, style)) {
                typeStyle = 1;
            } else if (isStyleOf(Notification.BigTextStyle.class, style)) {
                typeStyle = 2;
            } else if (isStyleOf(Notification.MessagingStyle.class, style)) {
                typeStyle = 3;
            } else if (isStyleOf(Notification.InboxStyle.class, style)) {
                typeStyle = 4;
            } else if (isStyleOf(Notification.MediaStyle.class, style)) {
                typeStyle = 5;
            } else if (isStyleOf(Notification.CallStyle.class, style)) {
                typeStyle = 6;
            } else {
                // Unknown templates return null, so the notification is never sent to the PC.
                AppLog.error("NotificationManager_R4", "generateJsonData invalid style=" + style);
                return null;
            }
        }
        AppLog.debug("NotificationManager_R4", "style=" + typeStyle);
        return createNotificationData(sbn, typeStyle, oldVersion);
    }

    /**
     * send the reply text from pc through the matching remote input of each action
     */
    private void handlePcReply(PcReplyNotificationData replyData) {
        // A reply to a key that was removed or never posted is dropped.
        StatusBarNotification statusBarNotification = activeNotifications.get(replyData.key);
        if (statusBarNotification == null) {
            AppLog.debug("NotificationManager_R4", "handlePcReply invalid key " + replyData.key);
            return;
        }
        final Notification.Action[] actions = statusBarNotification.getNotification().actions;
        if (actions == null || actions.length == 0) {
            return;
        }
        // Every action with a matching input is fired, so one reply can be sent through several
        // actions.
        for (Notification.Action action : actions) {
            RemoteInput inputNow = null;
            if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                for (RemoteInput input : action.getRemoteInputs()) {
                    // The first input that allows free-form text wins; for a smart reply the first
                    // input of any kind is taken.
                    if (input.getAllowFreeFormInput() || replyData.data.smart_reply) {
                        inputNow = input;
                        break;
                    }
                }
                if (inputNow != null) {
                    Bundle result = new Bundle();
                    result.putString(inputNow.getResultKey(), replyData.data.reply_content);
                    Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Results are attached for all of the action's inputs, but only the chosen
                    // input's result key carries the reply text.
                    RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, result);
                    // The source tells the receiving app whether the text was a picked choice or
                    // typed free-form.
                    if (replyData.data.smart_reply) {
                        RemoteInput.setResultsSource(intent, RemoteInput.SOURCE_CHOICE);
                    } else {
                        RemoteInput.setResultsSource(intent, RemoteInput.SOURCE_FREE_FORM_INPUT);
                    }
                    try {
                        PendingIntent pendingIntent = action.actionIntent;
                        if (pendingIntent != null) {
                            // The filled intent is merged into the action's PendingIntent; request
                            // code 0 is passed.
                            pendingIntent.send(context, 0, intent);
                        }
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * fire the action whose index matches the action id from pc
     */
    private void handlePcAction(RemoteClient remoteClient, PcActionNotificationData actionData) {
        StatusBarNotification statusBarNotification = activeNotifications.get(actionData.key);
        if (statusBarNotification == null) {
            AppLog.debug("NotificationManager_R4", "handlePcActionClick invalid key " + actionData.key);
            return;
        }

        Notification notification = statusBarNotification.getNotification();
        AppLog.debug("NotificationManager_R4", "handlePcActionClick notification=" + notification);
        final Notification.Action[] actions = notification.actions;
        if (actions == null || actions.length == 0) {
            return;
        }
        // action_id is a zero-based position in the actions array; for example, 1 fires the second
        // action, and an id past the end fires nothing.
        int i = 0;
        for (Notification.Action action : actions) {
            if (actionData.data.action_id == i++) {
                PendingIntent pendingIntent = action.actionIntent;
                if (pendingIntent != null) {
                    sendPendingIntent(remoteClient, pendingIntent);
                }
                return;
            }
        }
    }

    private void handlePcNotificationClick(RemoteClient remoteClient, PcNotificationClickData clickData) {
        StatusBarNotification statusBarNotification = activeNotifications.get(clickData.key);
        if (statusBarNotification == null) {
            AppLog.debug("NotificationManager_R4", "handlePcNotificationClick invalid key " + clickData.key);
            return;
        }

        Notification notification = statusBarNotification.getNotification();
        // fullScreenIntent is preferred over contentIntent; after either is sent the phone
        // notification is cancelled through notificationService.
        if (notification.fullScreenIntent != null) {
            AppLog.debug("NotificationManager_R4", "handlePcNotificationClick fullScreenIntent");
            sendPendingIntent(remoteClient, notification.fullScreenIntent);
            notificationService.cancelNotification(clickData.key);
        } else if (notification.contentIntent != null) {
            AppLog.debug("NotificationManager_R4", "handlePcNotificationClick contentIntent");
            sendPendingIntent(remoteClient, notification.contentIntent);
            notificationService.cancelNotification(clickData.key);
        } else {
            AppLog.warn("NotificationManager_R4", "handlePcNotificationClick fullScreenIntent and contentIntent are null!");
        }
    }

    /**
     * This is where any smart reply, notification click, or action click from pc end up here. We receive events and delegate
     * them to different handlers based on the event type.
     */
    private void dispatchPcEvent(Message msg) {
        Bundle b = msg.getData();
        // Only 0 to 2 reach here from handleEventFromPc, so the default case does nothing on that
        // path.
        final int event = b.getInt("event");
        final String jsonStr = b.getString("json");
        RemoteClient remoteClient = (RemoteClient) b.getSerializable("client");
        AppLog.debug("NotificationManager_R4", "handleActionEventFromPc event= "
                + event + ", jsonStr=" + jsonStr);
        AppLog.debug("NotificationManager_R4", "handleActionEventFromPc remoteClient= " + remoteClient);
        Gson gson;
        switch (event) {
            case 0:
                // Each event type parses the same JSON into its own class before handing it to its
                // handler.
                gson = new Gson();
                PcReplyNotificationData data = gson.fromJson(jsonStr, PcReplyNotificationData.class);
                handlePcReply(data);
                break;
            case 1:
                gson = new Gson();
                PcActionNotificationData actionData = gson.fromJson(jsonStr, PcActionNotificationData.class);
                handlePcAction(remoteClient, actionData);
                break;
            case 2:
                gson = new Gson();
                PcNotificationClickData clickData = gson.fromJson(jsonStr, PcNotificationClickData.class);
                handlePcNotificationClick(remoteClient, clickData);
                break;
            default:
                break;
        }
    }

    /**
     * Must be set before a PC click arrives, since the click handler cancels through it.
     */
    public void setNotificationService(NotificationMonitorService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public void registerCallback(TransferCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    private void sendPendingIntent(RemoteClient remoteClient, PendingIntent pendingIntent) {
        // Reads capability 15 from ReadyForCapabilityManager; false sends every intent through the
        // launch path below.
        boolean hostForAppStream = ReadyForCapabilityManager.getInstance(context).getCapability(15);
        AppLog.debug("NotificationManager_R4", "sendPendingIntent asHostCapability=" + hostForAppStream);

        // && binds tighter than ||, so this is (activity and AIDL level 55 supported) or not a
        // host; for example, a non-activity intent on a host goes to the else branch.
        if (pendingIntent.isActivity() && MotoDesktopCoreFeature.isAidlLevel55Supported
                || !hostForAppStream) {
            MotoDesktopCoreManager.getInstance(context).launchPendingIntent(pendingIntent);
        } else {
            try {
                AppLog.debug("NotificationManager_R4", "sendPendingIntent not activity");
                IntentSender intentSender = pendingIntent.getIntentSender();
                if (intentSender != null) {
                    String pkg = intentSender.getCreatorPackage();
                    int userId = intentSender.getCreatorUserHandle().getIdentifier();
                    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    String defaultDialerPkg = tm.getDefaultDialerPackage();
                    AppLog.debug("NotificationManager_R4", "sendPendingIntent pkg=" + pkg
                            + ", userId=" + userId + ", dialerPkg=" + defaultDialerPkg);
                    // Intents created by the default dialer are handed to AppStreamHelper with the
                    // requesting client; all others are sent directly.
                    if (!TextUtils.isEmpty(pkg) && pkg.equals(defaultDialerPkg)) {
                        AppStreamHelper appStreamHelper = AppStreamHelper.getInstance(context);
                        appStreamHelper.handlePendingIntent(remoteClient, pendingIntent);
                    } else {
                        pendingIntent.send();
                    }
                } else {
                    pendingIntent.send();
                }
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidEvent(int event) {
        // Accepts 0 reply, 1 action and 2 click.
        return event > -1 && event < 3;
    }

    private boolean isValidType(int style) {
        // Accepts the style types 0 to 7 listed above resolveNotificationData.
        return style > -1 && style < 8;
    }
}
