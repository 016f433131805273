/*
 * Posts two ongoing notifications on one low-importance channel: a call-audio switch notification
 * (id 1999) while a cellular or IP call is active, and a media-output notification (id 1998) while
 * playback is active and no call notification is up. Callbacks from the RfAudioReceiver listener
 * update the call, IP-call, output and playback state and drive the show and close helpers. The
 * audioRouted flag records that the call notification is posted, and it suppresses the media one.
 * Playback changes are debounced for 800 ms by a Timer task that shares the class-wide lock with
 * the call handlers. The constructor registers the listener and reflects the current state;
 * release() must be called to detach the listener, cancel the timer, clear both notifications and
 * delete the channel.
 */
package com.motorola.mobiledesktop.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import app.util.AppLog;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioNotification {

    /**
     * Non-null between createChannel and deleteChannel; the timer task checks it to tell whether
     * release() has already run.
     */
    private NotificationChannel channel;
    private final StateListener listener = new StateListener();
    private Context context;
    private RfAudioReceiver stateSource;
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    private Timer timer;

    /**
     * Last cellular and IP call states seen; the call notification stays up while either of them
     * is in a call.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private int ipCallState = RfAudioUtils.STATE_IDLE;
    /**
     * True while the call switch notification is posted; it also blocks the media notification.
     */
    private boolean audioRouted = false;
    private boolean mediaSwitchShown = false;
    /**
     * Output side as reported by onRdpOutputChanged; it picks both the wording and the extra of
     * the call notification.
     */
    private boolean audioInClient;
    private boolean mediaPlaying = false;
    /**
     * True from scheduling a media update until it fires or is cancelled; setMediaState uses it to
     * cancel instead of scheduling again.
     */
    private boolean timerPending = false;

    public AudioNotification(Context context, AudioManager audioManager,
                             RfAudioReceiver stateSource) {
        AppLog.debug("RFAudioNotification", "RFAudioNotification");
        this.context = context;
        this.stateSource = stateSource;
        this.audioManager = audioManager;
        // The listener only reports changes, so initialize also reads the current state to post
        // whatever is needed at once.
        initialize();
    }

    class StateListener extends RfAudioReceiver.RfAudioListener {
        @Override
        public void onCallStateChanged(int callState, String number) {
            AppLog.debug("RFAudioNotification", "onCallStateChange state = " + callState
                    + " mCallState = " + AudioNotification.this.callState);

            // Ringing and any other states fall through and change nothing.
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Stored before handleCallStateIdle so that its in-call check sees the
                    // cellular call as ended.
                    AudioNotification.this.callState = callState;
                    handleCallStateIdle(0);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Repeated off-hook reports are ignored, and handleCallStateActive also
                    // returns early when the notification is already posted.
                    if (AudioNotification.this.callState != callState) {
                        handleCallStateActive(0);
                        AudioNotification.this.callState = callState;
                    }
                    break;
            }
        }

        @Override
        public void onRdpOutputChanged(boolean allowed) {
            AppLog.debug("RFAudioNotification", "onRFAudioAllowUpdate allow = " + allowed);
            // Only a real change redraws, and updateCallSwitch redraws only while the call
            // notification is up.
            if (audioInClient != allowed) {
                audioInClient = allowed;
                updateCallSwitch(0);
            }
        }

        @Override
        public void onPlaybackChanged(boolean playbackActive) {
            setMediaState(playbackActive);
        }

        @Override
        public void onModeChanged(int mode) {
            AppLog.debug("RFAudioNotification", "onIpCallStateChange ipCallState = " + mode
                    + " mIpCallState = " + ipCallState);
            // Modes other than idle and in-call are ignored and leave ipCallState as it was.
            if (mode == RfAudioUtils.STATE_IDLE) {
                ipCallState = mode;
                handleCallStateIdle(0);
            } else if (mode == RfAudioUtils.STATE_IN_CALL) {
                if (ipCallState != mode) {
                    handleCallStateActive(0);
                    ipCallState = mode;
                }
            }
        }
    }

    private void initialize() {
        // Read before checkInitialState so that a call already under way gets the right wording.
        audioInClient = RfAudioUtils.isRdpOutputAllowed(context);
        stateSource.addListener(listener);
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        createChannel();
        checkInitialState();
    }

    public void release() {
        // The listener goes first so no event can re-post during teardown. Both states are then
        // forced idle so handleCallStateIdle passes its in-call check and cancels the call
        // notification.
        stateSource.removeListener(listener);
        cancelSendPlayMediaStateChange();
        callState = TelephonyManager.CALL_STATE_IDLE;
        ipCallState = RfAudioUtils.STATE_IDLE;
        handleCallStateIdle(0);
        closeMediaSwitchNotification();
        // Deleting the channel last also makes a timer task that is already running return without
        // posting.
        deleteChannel();
    }

    private void createChannel() {
        // The lock is on the class, so it is shared by every instance and by the timer task.
        synchronized (AudioNotification.class) {
            if (channel != null) {
                return;
            }

            String name = context.getString(R.string.audio_notification_channel_name);
            // Low importance posts without sound; this channel id is the one both notification
            // builders use.
            channel = new NotificationChannel("RF_switch_audio",
                    name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void deleteChannel() {
        synchronized (AudioNotification.class) {
            if (channel != null) {
                notificationManager.deleteNotificationChannel("RF_switch_audio");
                channel = null;
            }
        }
    }

    private void checkInitialState() {
        boolean show = false;
        // A cellular call already off-hook at construction counts as active.
        if (MotoDesktopCoreManager.getInstance(context).getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            show = true;
            callState = TelephonyManager.CALL_STATE_OFFHOOK;
        }

        int mode = audioManager.getMode();
        // MODE_IN_COMMUNICATION or MODE_COMMUNICATION_REDIRECT counts as an IP call already in
        // progress.
        if (mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_COMMUNICATION_REDIRECT) {
            show = true;
            ipCallState = RfAudioUtils.STATE_IN_CALL;
        }

        if (show) {
            handleCallStateActive(0);
        }

        // The media notification is checked only when no call notification is up, and this path
        // posts at once without the 800 ms debounce.
        if (!audioRouted && RfAudioUtils.isPlaybackActive(
                audioManager.getActivePlaybackConfigurations())) {
            mediaPlaying = true;
            updateMediaSwitchNotification(mediaPlaying);
        }
    }

    private void handleCallStateActive(int flags) {
        synchronized (AudioNotification.class) {
            // Every shown caller passes 0; a non-zero value, or a notification already posted,
            // returns with no change.
            if (flags != 0 || audioRouted) {
                return;
            }
            showCallSwitchNotification();
            audioRouted = true;
        }
    }

    private void handleCallStateIdle(int state) {
        synchronized (AudioNotification.class) {
            if (state != 0 || !audioRouted) {
                return;
            }

            // Both kinds of call must be idle. Ending a cellular call while an IP call is still in
            // call keeps the notification.
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK
                    || ipCallState == RfAudioUtils.STATE_IN_CALL) {
                return;
            }

            closeCallSwitchNotification();
            audioRouted = false;
        }
    }

    private void setMediaState(boolean playbackActive) {
        // The media notification is suppressed while a call switch is shown
        if (audioRouted) {
            playbackActive = false;
        }
        // Debounce: a change schedules an update 800 ms later, and a second change before it fires
        // cancels it. So playing, then stopped, then playing again within 800 ms posts nothing.
        // The task reads mediaPlaying when it runs.
        if (mediaPlaying != playbackActive) {
            mediaPlaying = playbackActive;
            if (timerPending) {
                cancelSendPlayMediaStateChange();
            } else {
                scheduleMediaStateChange();
            }
        }
    }

    private void updateMediaSwitchNotification(boolean show) {
        AppLog.debug("RFAudioNotification", "updateMediaSwitchNotification " + show);
        if (show) {
            showMediaSwitchNotification();
        } else {
            closeMediaSwitchNotification();
        }
    }

    private void showMediaSwitchNotification() {
        // Never posted over the call notification, and not posted again while already shown.
        if (audioRouted || mediaSwitchShown) {
            return;
        }
        AppLog.debug("RFAudioNotification", "createMediaSwitchNotification");
        Notification notification;

        // Marked shown so that closeMediaSwitchNotification will cancel id 1998 later.
        mediaSwitchShown = true;
        String title = context.getString(R.string.audio_notification_media_title);
        String action = context.getString(R.string.audio_notification_media_action);
        PendingIntent pendingIntent = buildMediaOutputIntent();
        NotificationCompat.Action switchAction = new NotificationCompat.Action(
                0,
                action,
                pendingIntent);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "RF_switch_audio")
                        .setSmallIcon(R.drawable.ic_notification_mobile_desktop)
                        .setContentTitle(title)
                        .setContentIntent(pendingIntent)
                        .addAction(switchAction)
                        .setOngoing(true)
                        .setOnlyAlertOnce(false)
                        .setOnlyAlertOnce(true);
        notification = notificationBuilder.build();
        notificationManager.notify(1998, notification);
    }

    private PendingIntent buildMediaOutputIntent() {
        // Android requires an explicit mutability flag on newer API levels; FLAG_UPDATE_CURRENT
        // refreshes the existing PendingIntent for request code 0.
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        final Intent intent = new Intent("com.motorola.mobiledesktop.action.MEDIA_OUTPUT");

        return PendingIntent.getActivity(context, 0, intent, flags);
    }
    private void showCallSwitchNotification() {
        String title;
        String action;
        AppLog.debug("RFAudioNotification", "callSwitchNotification " + audioInClient);
        // The media and call notifications never show together; the media one is cancelled before
        // the call one is posted.
        closeMediaSwitchNotification();

        if (audioInClient) {
            title = context.getString(R.string.audio_notification_audio_in_client);
            action = context.getString(R.string.audio_notification_switch_to_phone);
        } else {
            title = context.getString(R.string.audio_notification_audio_in_phone);
            action = context.getString(R.string.audio_notification_switch_to_client);
        }

        // The extra names the side to switch to, so it is built from the current audioInClient.
        PendingIntent pendingIntent = buildCallSwitchIntent(audioInClient);
        NotificationCompat.Action switchAction = new NotificationCompat.Action(
                0,
                action,
                pendingIntent);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "RF_switch_audio")
                .setSmallIcon(R.drawable.ic_notification_mobile_desktop)
                .setContentText(title)
                .addAction(switchAction)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // The id is fixed, so posting again replaces the shown notification; this is how
        // updateCallSwitch refreshes the wording.
        notificationManager.notify(1999, notificationBuilder.build());
    }

    private void closeCallSwitchNotification() {
        AppLog.debug("RFAudioNotification", "closeCallSwitchNotification");
        // Cancels without a guard; the callers track posting through audioRouted.
        notificationManager.cancel(1999);
    }

    private void closeMediaSwitchNotification() {
        // Guarded by mediaSwitchShown, so repeated closes neither cancel again nor log.
        if (!mediaSwitchShown) {
            return;
        }
        AppLog.debug("RFAudioNotification", "closeMediaSwitchNotification");
        notificationManager.cancel(1998);
        mediaSwitchShown = false;
    }

    private void cancelSendPlayMediaStateChange() {
        timerPending = false;

        if (timer != null) {
            // Cancelling the Timer ends its thread and drops a task that has not started; a task
            // already running still finishes under the class lock.
            timer.cancel();
            timer = null;
        }
        AppLog.debug("RFAudioNotification", "cancelSendPlayMediaStateChange "
                + !mediaPlaying);
    }

    private void scheduleMediaStateChange() {
        // Runs on the Timer's own thread, hence the class lock shared with the call handlers.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (AudioNotification.class) {
                    timerPending = false;
                    // The channel is null once release() has run, so a late task posts nothing.
                    if (channel == null) {
                        return;
                    }
                    AppLog.debug("RFAudioNotification", "sendPlayMediaStateChange change to "
                            + mediaPlaying);
                    updateMediaSwitchNotification(mediaPlaying);
                }
            }
        };

        // Each scheduled change gets a new Timer and thread, which cancelSendPlayMediaStateChange
        // disposes of.
        timer = new Timer();
        timer.schedule(task, 800);
        timerPending = true;
    }

    private void updateCallSwitch(int flags) {
        synchronized (AudioNotification.class) {
            // Redraws only while the call notification is up; otherwise the new audioInClient is
            // used the next time it is posted.
            if (flags == 0 && audioRouted) {
                showCallSwitchNotification();
            }
        }
    }

    private PendingIntent buildCallSwitchIntent(boolean audioInClient) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        final Intent intent = new Intent("com.motorola.mobiledesktop.action.call_audio_switch")
                .setPackage("com.motorola.mobiledesktop.core");

        // The value is 0 when audio is in the client (switch to phone) and 1 otherwise, matching
        // the action label chosen in showCallSwitchNotification.
        intent.putExtra("switch_to", audioInClient ? 0 : 1);

        // setPackage limits the broadcast to one package. Request code 1 with FLAG_UPDATE_CURRENT
        // updates the extra on the same PendingIntent each time.
        return PendingIntent.getBroadcast(context, 1, intent, flags);
    }
}
