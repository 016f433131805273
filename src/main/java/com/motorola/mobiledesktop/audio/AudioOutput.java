/*
 * Captures audio for streaming. During a cellular call it reads the call downlink; otherwise it
 * reads the remote submix. The recorder comes from the core manager singleton or, when FeatureGate
 * is enabled, from ScreenProjectionManager. start() opens the recorder if record permission is
 * held and launches a HandlerThread worker. Once a second the worker retries the permission and
 * restarts recording whenever the backend reports it stopped. Listener callbacks switch the source
 * on call changes, enable or disable output, and track screen state and call gain. Callers pull
 * PCM through readAudio, which returns 0 after a run of silence; release() tears the pieces down.
 */
package com.motorola.mobiledesktop.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import app.core.FeatureGate;
import app.core.ScreenProjectionManager;
import app.util.AppLog;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;

public class AudioOutput {
    /**
     * Idle worker passes of 40 ms allowed before notifyAudioIdle: 1500 × 40 ms is about 60 s with
     * the screen off and nothing playing.
     */
    private final int sleepBudget = 1500;
    /**
     * Consecutive silent reads let through after sound before readAudio starts returning 0.
     */
    private final int silenceThreshold = 25;
    private Context context;
    private final Object lock = new Object();
    private final StateListener stateListener = new StateListener();
    /**
     * Mirrors isRdpOutputAllowed and onRdpOutputChanged; false blocks configureRecord and makes
     * readAudio return 0.
     */
    private boolean enabled = true;
    /**
     * Result of hasRecordPermission, rechecked by start, startOutput and the worker until it turns
     * true.
     */
    private boolean modemReady = false;
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private RfAudioReceiver stateSource;
    private AudioManager audioManager;
    /**
     * Applied to reads during a cellular call; at 1.0 applyGain is skipped.
     */
    private float gain = 1.0f;
    /**
     * Volatile because the worker loop reads it while listener and release code on other threads
     * change it.
     */
    private volatile boolean workerRunning = false;
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * True once hdlRecord has obtained a recorder; stopRecord clears it.
     */
    private boolean recording;
    private boolean screenOff = false;
    private int idleCount = 0;
    private int silentFrames = 0;
    private boolean silenced = true;
    /**
     * Makes setRdpAudioStartRecord report only once per worker run; releaseWorker resets it.
     */
    private boolean rdpStarted = false;

    public AudioOutput(Context context, AudioManager audioManager,
                       RfAudioReceiver stateSource) {
        this.context = context;
        this.audioManager = audioManager;
        this.stateSource = stateSource;
        initialize();
    }

    public void release() {
        // releaseWorker only clears flags, so the worker exits after its current sleep, up to
        // about 1 s later.
        MotoDesktopCoreManager.getInstance(context).setRfAudioActive(false);
        releaseWorker();
        stopRecord();
        this.stateSource.removeListener(this.stateListener);
    }

    private void initialize() {
        enabled = RfAudioUtils.isRdpOutputAllowed(context);
        if (FeatureGate.isEnabled()) {
            // With FeatureGate on, permission is checked for this app's own package, otherwise for
            // the fixed core package.
            modemReady = RfAudioUtils.hasRecordPermission(context, this.context.getPackageName());
        } else {
            modemReady = RfAudioUtils.hasRecordPermission(context, "com.motorola.mobiledesktop.core");
        }
        stateSource.addListener(stateListener);
    }

    public void start() {
        // Rechecked because permission may have been granted after construction.
        if (!modemReady) {
            modemReady = RfAudioUtils.hasRecordPermission(context, "com.motorola.mobiledesktop.core");
        }

        if (modemReady) {
            MotoDesktopCoreManager.getInstance(context).setRfAudioActive(true);
            startOutput();
        } else {
            // Without permission only the worker starts; it polls the permission each pass and
            // calls startIfEnabled once it is granted.
            startWorker();
        }
    }

    private void startOutput() {
        if (!enabled) {
            return;
        }

        AppLog.debug("RFAudioOutput", "startRFAudioOutput");

        if (!modemReady) {
            modemReady = RfAudioUtils.hasRecordPermission(context, "com.motorola.mobiledesktop.core");
        }

        if (modemReady) {
            MotoDesktopCoreManager.getInstance(context).setRfAudioActive(true);
            // Downlink capture is used only for an off-hook cellular call while the mode is not
            // MODE_IN_COMMUNICATION; every other case records the remote submix.
            if (MotoDesktopCoreManager.getInstance(context).getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                    && audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                callState = TelephonyManager.CALL_STATE_OFFHOOK;
                configureRecord(MediaRecorder.AudioSource.VOICE_DOWNLINK);
            } else {
                configureRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX);
            }
            // The worker starts in both branches so that a recorder which later stops gets
            // restarted.
            startWorker();
        } else {
            startWorker();
        }
    }

    /**
     * Same source choice as startOutput. The worker uses it once permission arrives, without
     * marking active again or starting another worker.
     */
    private void startIfEnabled() {
        if (!enabled) {
            return;
        }

        if (MotoDesktopCoreManager.getInstance(context).getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                && audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            callState = TelephonyManager.CALL_STATE_OFFHOOK;
            configureRecord(MediaRecorder.AudioSource.VOICE_DOWNLINK);
        } else {
            configureRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX);
        }
    }

    private void stopOutput() {
        AppLog.debug("RFAudioOutput", "stopRFAudioOutput");

        releaseWorker();
        stopRecord();
    }

    private void releaseWorker() {
        AppLog.debug("RFAudioOutput", "releaseRFAudioOutputThread");

        // Only clears flags: the loop sees workerRunning false after its current sleep and quits
        // its own thread.
        workerRunning = false;
        rdpStarted = false;
    }

    private boolean stopRecord() {
        synchronized (lock) {
            AppLog.debug("RFAudioOutput", "stopRecord");
            // The capture flag is cleared even when nothing was recording.
            MotoDesktopCoreManager.getInstance(context).setCallAudioCapture(false);

            if (recording) {
                if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // After call capture the call volume is nudged, the counterpart of
                    // scheduleVolumeNudge in configureRecord.
                    RfAudioUtils.nudgeCallVolume(audioManager);
                }
                recording = false;
                MotoDesktopCoreManager.getInstance(context).releaseAudioRecord();
            }
        }
        // Always returns true.
        return true;
    }

    public int getMinBufferSize() {
        // 44.1 kHz stereo 16-bit, the same format hdlRecord requests. AudioRecord.getMinBufferSize
        // returns a negative error code for an unsupported format, which hdlRecord treats as
        // failure.
        return AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    }

    private void configureRecord(int source) {
        synchronized (lock) {
            // Without permission or while disabled it does nothing, leaving the recording state as
            // it was.
            if (!modemReady || !enabled) {
                return;
            }

            if (source == MediaRecorder.AudioSource.VOICE_DOWNLINK) {
                // Downlink capture turns on the core manager's call capture flag, which stopRecord
                // turns off again.
                MotoDesktopCoreManager.getInstance(context).setCallAudioCapture(true);
                RfAudioUtils.scheduleVolumeNudge(audioManager);
            }
            hdlRecord(source);
        }
    }

    private void startWorker() {
        // If a worker thread still exists, setting workerRunning is enough: either the loop keeps
        // running, or its exit check, under this same lock, posts the message again.
        synchronized (this) {
            if (workerThread != null) {
                workerRunning = true;
                return;
            }
        }

        workerThread = new HandlerThread("RFAudioOutputThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // All supervision runs inside one message; the loop holds the thread until
                // workerRunning turns false.
                while (workerRunning) {
                    // Retry the permission check until it is granted
                    if (!modemReady) {
                        modemReady = RfAudioUtils.hasRecordPermission(context,
                                "com.motorola.mobiledesktop.core");
                        if (modemReady) {
                            // call if permission was finally granted to us
                            MotoDesktopCoreManager.getInstance(context).setRfAudioActive(true);
                            startIfEnabled();
                        }
                    }

                    // The record state comes from the same backend hdlRecord used, chosen by
                    // FeatureGate.
                    final int modemState = FeatureGate.isEnabled() ?
                            ScreenProjectionManager.getInstance(context).getAudioRecordState() :
                            MotoDesktopCoreManager.getInstance(context).getAudioRecordState();

                    // Restarts only when a recorder exists, output is enabled and the backend
                    // reports RECORDSTATE_STOPPED; a running recorder is left alone.
                    if (recording && enabled && modemState == AudioRecord.RECORDSTATE_STOPPED) {

                        // With the screen off and no call mode or music, recording is not
                        // restarted. The loop polls every 40 ms and, once sleepBudget passes are
                        // used up, calls notifyAudioIdle on every further pass.
                        if (screenOff) {
                            int mode = audioManager.getMode();
                            if (mode != AudioManager.MODE_IN_CALL
                                    && mode != AudioManager.MODE_CALL_REDIRECT
                                    && mode != AudioManager.MODE_IN_COMMUNICATION
                                    && mode != AudioManager.MODE_COMMUNICATION_REDIRECT
                                    && !audioManager.isMusicActive()) {
                                if (idleCount < sleepBudget) {
                                    idleCount++;
                                } else {
                                    MotoDesktopCoreManager.getInstance(context).notifyAudioIdle();
                                }

                                try {
                                    Thread.sleep(40L);
                                } catch (InterruptedException e) {
                                    // ignore
                                }
                                continue;
                            }
                        }

                        // A restart resets the count, so the roughly 60 s budget starts again the
                        // next time the screen-off idle case is hit.
                        idleCount = 0;
                        if (FeatureGate.isEnabled()) {
                            ScreenProjectionManager.getInstance(context).startAudioRecording();
                        } else {
                            MotoDesktopCoreManager.getInstance(context).startAudioRecording();
                        }

                        if (!rdpStarted) {
                            // Report the recording start to the RDP side only once
                            rdpStarted = true;
                            AppLog.debug("RFAudioOutput", "setRdpAudioStartRecord");
                            MotoDesktopCoreManager.getInstance(context).setRdpAudioStartRecord();
                        }
                    }
                    // One-second poll interval in normal operation.
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }

                // Same lock as startWorker: if a start came while the loop was ending, the message
                // is posted again and this thread keeps working instead of quitting.
                synchronized (AudioOutput.this) {
                    if (workerRunning) {
                        sendEmptyMessage(1);
                        return;
                    }

                    if (workerHandler != null) {
                        workerHandler.removeCallbacksAndMessages(null);
                    }

                    if (workerThread != null) {
                        // Clearing the field lets the next startWorker build a new thread.
                        workerThread.quitSafely();
                        workerThread = null;
                    }
                }
            }
        };

        // Set before posting so that the first loop pass runs.
        workerRunning = true;
        workerHandler.sendEmptyMessage(1);
    }

    private void hdlRecord(int source) {
        AppLog.debug("RFAudioOutput", "startRecord audioSource = " + source);
        int bufferSize = getMinBufferSize();
        // A non-positive size means the format is not supported; recording stays false, so the
        // worker will not try to restart it.
        if (bufferSize > 0) {
            if (FeatureGate.isEnabled()) {
                // With FeatureGate on, the projection manager holds the recorder and only its
                // availability is checked.
                recording = ScreenProjectionManager.getInstance(context).isAvailable();
            } else {
                recording = MotoDesktopCoreManager.getInstance(context).createAudioRecord(source,
                        44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
            }
        } else {
            recording = false;
            AppLog.debug("RFAudioOutput", "createAudioRecord modem error, bufferSize = "
                    + bufferSize);
        }
        // A fresh recorder starts with the silence counter at zero, so its audio passes.
        silentFrames = 0;
    }

    public int readAudio(byte[] buffer, int byteOffset, int byteCount) {
        int read = 0;
        if (enabled && recording) {
            if (FeatureGate.isEnabled()) {
                read = ScreenProjectionManager.getInstance(context).readAudio(buffer, byteOffset,
                        byteCount);
            } else {
                read = MotoDesktopCoreManager.getInstance(context).readAudio(buffer, byteOffset, byteCount);
            }

            // Silence gate: a read with sound resets silentFrames to 0, then it is incremented to
            // 1. Silent reads that follow pass while the count is 1 to 25, raising it each time.
            // The 26th silent read sees 26 > 25 and returns 0, and so does each later one until
            // sound comes back.
            if (read > 0) {
                boolean remote = RfAudioUtils.containsSound(buffer);
                if (remote) {
                    silentFrames = 0;
                }
                if (!remote && silentFrames > silenceThreshold) {
                    silenced = true;
                    return 0;
                }
                silentFrames++;
                if (silenced) {
                    silenced = false;
                }

                // Gain is applied only during a cellular call, using the volume tracked by
                // onVolumeChanged.
                if (callState == TelephonyManager.CALL_STATE_OFFHOOK && gain != 1.0f) {
                    RfAudioUtils.applyGain(buffer, buffer.length, buffer, gain);
                }
            }
        }
        return read;
    }

    class StateListener extends RfAudioReceiver.RfAudioListener {
        @Override
        public void onCallStateChanged(int state, String number) {
            AppLog.debug("RFAudioOutput", "onCallStateChange state = "
                    + state + " incomingNumber = " + number);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // At call end the recorder is closed and reopened, so startOutput chooses the
                    // source again.
                    if (callState != state) {
                        stopRecord();
                        startOutput();
                        callState = state;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook acts only once the mode shows a cellular call. Otherwise callState
                    // stays unchanged, so a later off-hook report can still switch the source.
                    // Each report that qualifies reopens the recorder.
                    int mode = audioManager.getMode();
                    if (mode == AudioManager.MODE_IN_CALL
                            || mode == AudioManager.MODE_CALL_REDIRECT) {
                        stopRecord();
                        startOutput();
                        callState = state;
                    }
                    break;
                default:
                    // Ringing and any other states are only recorded.
                    callState = state;
                    break;
            }
        }

        @Override
        public void onRdpOutputChanged(boolean allow) {
            setEnabled(allow);
        }

        @Override
        public void onScreenChanged(boolean on) {
            AppLog.debug("RFAudioOutput", "onScreenStateChange screenOn = " + on);
            // Read by the worker to choose between idle polling and restarting the recorder.
            screenOff = !on;
        }

        @Override
        public void onVolumeChanged() {
            gain = RfAudioUtils.getVolumeGain(audioManager);
        }
    }

    private void setEnabled(boolean enable) {
        // Only real changes act: enabling reopens capture through startOutput, while disabling
        // stops the worker and the recorder.
        if (enabled != enable) {
            enabled = enable;
            if (enabled) {
                startOutput();
            } else {
                stopOutput();
            }
        }
    }
}
