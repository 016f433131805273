/*
 * Collects audio and call events from several Android sources and passes each one to every
 * registered RfAudioListener. The constructor starts everything at once: a secure-settings
 * observer, a call-state listener on the core manager, a broadcast receiver for voice-call volume,
 * screen and mic-mute changes, a background thread that polls the audio mode, and recording and
 * playback callbacks delivered on the main looper. These sources call back on different threads,
 * so the listener list is copy-on-write. release() tears the sources down and clears the
 * listeners. The polling thread then ends itself at its next loop check.
 */
package com.motorola.mobiledesktop.audio;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import settings.SettingsHelper;
import app.util.AppLog;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.ICallStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class RfAudioReceiver {
    private Context context;
    private AudioManager audioManager;
    /**
     * Iterated from the main thread, the polling thread and observer and receiver callbacks while
     * addListener and removeListener may run, so a copy-on-write list avoids
     * ConcurrentModificationException.
     */
    private List<RfAudioListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Looper on which the recording and playback callbacks are delivered.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RfAudioSwitchObserver switchObserver;
    private BroadcastReceiver receiver;
    private Handler handler;
    private HandlerThread handlerThread;

    private AudioManager.AudioRecordingCallback recordingCallback;
    private AudioManager.AudioPlaybackCallback playbackCallback;

    /**
     * Written by release() on the caller's thread and read by the polling loop on the
     * HandlerThread, so it must be volatile for the loop to see false and exit.
     */
    private volatile boolean running = false;
    /**
     * Last mode reported by the poller, touched only on the polling thread. Listeners hear only
     * transitions, not every 500 ms sample.
     */
    private int audioMode = RfAudioUtils.STATE_IDLE;

    /**
     * Base class with empty defaults, so a subclass overrides only the events it cares about.
     */
    public static class RfAudioListener {
        public void onVolumeChanged() {}

        public void onModeChanged(int mode) {}

        public void onCallStateChanged(int state, String phoneNumber) {}

        public void onRdpOutputChanged(boolean allowed) {}

        public void onRfInputChanged(boolean allowed) {}

        public void onMicMuteChanged() {}

        public void onRecordingChanged(boolean active) {}

        public void onPlaybackChanged(boolean active) {}

        public void onScreenChanged(boolean condition) {}

    }


    /**
     * Forwards core-manager call-state changes to all listeners. initialize() registers it with
     * mask 32, and release() passes it again with mask 0.
     */
    private final ICallStateListener callStateListener = new ICallStateListener.CallStateListenerStub() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            for (RfAudioListener listener : listeners) {
                listener.onCallStateChanged(state, phoneNumber);
            }
        }
    };


    /**
     * Registration happens inside the constructor, so there is no separate start call. If
     * audioManager is null, the audio callbacks are skipped and every poll reads mode -2, which
     * counts as idle.
     */
    public RfAudioReceiver(Context context, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
        initialize();
    }

    /**
     * Only clears the flag. The polling thread does its own cleanup once its loop sees false.
     */
    private void stopRunning() {
        AppLog.debug("RFAudioReceiver", "releaseRFAudioReceiverThread");
        running = false;
    }

    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Volume broadcasts arrive for every stream, so only the voice-call stream is
                // forwarded. A missing extra defaults to -1 and is ignored.
                if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                    int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                    if (stream == AudioManager.STREAM_VOICE_CALL) {
                        for (RfAudioListener listener : listeners) {
                            listener.onVolumeChanged();
                        }
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    for (RfAudioListener listener : listeners) {
                        listener.onScreenChanged(false);
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    for (RfAudioListener listener : listeners) {
                        listener.onScreenChanged(true);
                    }
                } else if (AudioManager.ACTION_MICROPHONE_MUTE_CHANGED.equals(intent.getAction())) {
                    for (RfAudioListener listener : listeners) {
                        listener.onMicMuteChanged();
                    }
                }
            }
        };
    }

    /**
     * Any exception, including a NullPointerException from a null audioManager, becomes -2. That
     * never equals MODE_IN_COMMUNICATION, so the poller treats a failure as idle.
     */
    private int getAudioMode() {
        try {
            return audioManager.getMode();
        } catch (Exception e) {
            AppLog.debug("RFAudioReceiver", "getAudioMode error return MODE_INVALID");
            return -2; // AudioManager.MODE_INVALID
        }
    }

    /**
     * An existing observer is reused rather than replaced, but it is registered again on each
     * call.
     */
    private void initialize() {
        if (switchObserver == null) {
            switchObserver = new RfAudioSwitchObserver();
        }
        switchObserver.registerObserver();
        MotoDesktopCoreManager.getInstance(context).listen(callStateListener, 32);
        registerReceiver();
        startPolling();
        registerAudioCallbacks();
    }

    /**
     * The filter's action strings must match those compared in onReceive. createReceiver() runs
     * first so the field is set before registration.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.media.action.MICROPHONE_MUTE_CHANGED");
        createReceiver();
        context.registerReceiver(receiver, filter);
    }

    private void registerAudioCallbacks() {
        if (audioManager == null) {
            return;
        }

        recordingCallback = new AudioManager.AudioRecordingCallback() {
            @Override
            public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                super.onRecordingConfigChanged(configs);
                // Takes the same class-wide lock as release(), so a notification in progress
                // finishes before the listeners are cleared.
                synchronized(RfAudioReceiver.class) {
                    boolean active = false;
                    // Recording counts as active if any configuration uses a source other than
                    // REMOTE_SUBMIX. A list holding only REMOTE_SUBMIX captures, or an empty list,
                    // gives false. This matches RfAudioUtils.isRecordingActive.
                    for (AudioRecordingConfiguration config : configs) {
                        AppLog.debug("RFAudioReceiver", "onRecordingConfigChanged = " + config.getAudioSource());
                        if (config.getAudioSource() != MediaRecorder.AudioSource.REMOTE_SUBMIX) {
                            active = true;
                            break;
                        }
                    }

                    for (RfAudioListener listener : listeners) {
                        listener.onRecordingChanged(active);
                    }
                }
            }
        };
        audioManager.registerAudioRecordingCallback(recordingCallback, mainHandler);

        playbackCallback = new AudioManager.AudioPlaybackCallback() {
            @Override
            public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                // Every configuration change reports the current state, even when it equals the
                // state reported last time.
                boolean active = RfAudioUtils.isPlaybackActive(configs);
                for (RfAudioListener listener : listeners) {
                    listener.onPlaybackChanged(active);
                }
            }
        };
        audioManager.registerAudioPlaybackCallback(playbackCallback, mainHandler);
    }

    /**
     * Nulling each field after unregistering makes a repeated call a no-op.
     */
    private void unregisterAudioCallbacks() {
        if (audioManager == null) {
            return;
        }

        if (recordingCallback != null) {
            audioManager.unregisterAudioRecordingCallback(recordingCallback);
            recordingCallback = null;
        }

        if (playbackCallback != null) {
            audioManager.unregisterAudioPlaybackCallback(playbackCallback);
            playbackCallback = null;
        }
    }
    
    /**
     * All teardown runs inside one try block, so an exception at any step is logged and the steps
     * after it are skipped.
     */
    public void release() {
        AppLog.debug("RFAudioReceiver", "release");
        synchronized(RfAudioReceiver.class) {
            try {
                if (switchObserver != null) {
                    switchObserver.unregisterObserver();
                    switchObserver = null;
                }

                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }

                // Passes the same listener with mask 0, in place of the 32 used in initialize().
                MotoDesktopCoreManager.getInstance(context).listen(callStateListener, 0);
                stopRunning();
                // Listeners are cleared last, after every event source has been detached.
                unregisterAudioCallbacks();
                listeners.clear();
            } catch (Exception e) {
                AppLog.debug("RFAudioReceiver", "release error " + e);
            }
        }
    }
    
    /**
     * If a thread already exists, this only raises the flag again. The loop below keeps the single
     * message busy for its whole life, so no other message ever runs on this handler.
     */
    private void startPolling() {
        if (handlerThread != null) {
            running = true;
            return;
        }

        handlerThread = new HandlerThread("RFAudioReceiverThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Poll the audio mode every 500 ms until stopped
                while (running) {
                    // Only MODE_IN_COMMUNICATION counts as a call. MODE_IN_CALL and the -2 error
                    // value both map to idle. For example, samples IN_COMMUNICATION,
                    // IN_COMMUNICATION, NORMAL give onModeChanged(1) once and then
                    // onModeChanged(0).
                    if (getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        if (audioMode != RfAudioUtils.STATE_IN_CALL) {
                            audioMode = RfAudioUtils.STATE_IN_CALL;
                            for (RfAudioListener listener : listeners) {
                                listener.onModeChanged(RfAudioUtils.STATE_IN_CALL);
                            }
                        }
                    } else if (audioMode != RfAudioUtils.STATE_IDLE) {
                        audioMode = RfAudioUtils.STATE_IDLE;
                        for (RfAudioListener listener : listeners) {
                            listener.onModeChanged(RfAudioUtils.STATE_IDLE);
                        }
                    }

                    try {
                        // An interrupt is swallowed and the loop continues. Only running=false
                        // ends it, up to 500 ms after release().
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {
                    }

                }

                // After the loop, pending messages are dropped and the thread quits. Nulling
                // handlerThread lets a later startPolling() build a fresh thread.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if (handlerThread != null) {
                    handlerThread.quitSafely();
                    handlerThread = null;
                }
            }
        };
        // The flag is set before the message is sent, so the loop does not exit on its first
        // check.
        running = true;
        handler.sendEmptyMessage(1);
    }


    /**
     * Null is rejected. Only the first matching occurrence is removed.
     */
    public void removeListener(RfAudioListener callback) {
        Objects.requireNonNull(callback, "callback must not be null");
        listeners.remove(callback);
    }

    /**
     * Null is rejected. The same listener can be added twice and would then be notified twice.
     */
    public void addListener(RfAudioListener callback) {
        Objects.requireNonNull(callback, "callback must not be null");
        listeners.add(callback);
    }

    /**
     * Built with no Handler, so onChange is not posted to any looper.
     */
    private class RfAudioSwitchObserver extends ContentObserver {

        public RfAudioSwitchObserver() {
            super(null);
        }

        protected List<Uri> getObservedUris() {
            List<Uri> uris = new ArrayList<>();

            uris.add(SettingsHelper.getSecureUriFor("is_allow_rdp_audio_output"));
            uris.add(SettingsHelper.getSecureUriFor("is_allow_rf_audio_input"));

            return uris;
        }

        public void registerObserver() {
            ContentResolver cr = context.getContentResolver();
            for(Uri uri : getObservedUris()) {
                // With notifyForDescendants false, only these exact setting URIs trigger onChange.
                cr.registerContentObserver(uri, false, this);
            }
        }

        public void unregisterObserver() {
            // A single unregister covers both URIs registered above.
            context.getContentResolver().unregisterContentObserver(this);
        }

        /**
         * Matches the setting by substring of the URI, then reads its current value. The defaults
         * differ: an unset output setting reads 0 and reports not allowed, while an unset input
         * setting reads 1 and reports allowed. Only a value of exactly 1 counts as allowed, so 2
         * reports false.
         */
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);

            AppLog.debug("RFAudioReceiver", "RFAudioSwitchObserver onChange " + selfChange + " rui = " + uri);

            if (uri != null && uri.toString() != null) {
                if (uri.toString().contains("is_allow_rdp_audio_output")) {
                    int value = SettingsHelper.getSecureInt(context.getContentResolver(), "is_allow_rdp_audio_output", 0);

                    for (RfAudioListener listener : listeners) {
                        listener.onRdpOutputChanged(value == 1);
                    }
                } else if (uri.toString().contains("is_allow_rf_audio_input")) {
                    int value = SettingsHelper.getSecureInt(context.getContentResolver(), "is_allow_rf_audio_input", 1);

                    for (RfAudioListener listener : listeners) {
                        listener.onRfInputChanged(value == 1);
                    }
                }
            }
        }
    }

}
