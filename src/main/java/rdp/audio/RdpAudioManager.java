/*
 * Captures device audio and streams raw PCM to the connected client via
 * RdpServerManager.updateAudioData, recording through one of two back ends chosen by FeatureGate.
 * Lifecycle order: init, then setClientConnectedState(true) to register listeners and allocate
 * buffers, then onAudioOutputActivated to start recording and the send loop, then disconnect or
 * release to stop. A send loop on its own HandlerThread forwards audio only while flags set by the
 * call, screen, RTT and setting listeners all allow it. During a call, samples are rescaled by the
 * voice-call volume. The public entry points that check RFAudioManager.isAudioAllowed return at
 * once when it is true.
 */
package rdp.audio;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import compat.SettingsHelper;
import app.core.FeatureGate;
import app.core.ScreenProjectionManager;
import app.util.AppLog;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.RdpServerManager;
import com.motorola.mobiledesktop.audio.RFAudioManager;
import com.motorola.mobiledesktop.core.ICallStateListener;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RdpAudioManager {
    /**
     * Symmetric clamp range of ±32767 for scaled samples, set in the constructor.
     */
    private short maxSample;
    private short minSample;
    /**
     * recordBuffer receives each read and resampleBuffer holds the volume-scaled copy. sendBuffer
     * is twice as long and is never written here.
     */
    private byte[] recordBuffer;
    private byte[] resampleBuffer;
    private byte[] sendBuffer;
    private AudioManager audioManager;
    private Context context;
    private int minBufferSize;
    /**
     * Gain for each voice-call volume step from 1 to 8, indexed by the step minus one.
     */
    private float[] volumeCurve;
    private boolean outputActivated;
    private boolean clientConnected;
    private AllowOutputObserver switchObserver;
    private boolean allowRdpAudioOutput;
    private boolean recordRunning;
    private boolean audioRecordCreated;
    private HandlerThread sendThread;
    private Handler sendHandler;
    /**
     * The call volume is clamped to [minVolume, maxVolume] before indexing volumeCurve, so both
     * bounds must stay within its eight entries.
     */
    private int minVolume = 1;
    private int maxVolume = 8;
    private final int maxVolumeSteps = 8;
    private final int dropThreshold = 3;
    private final int rttLimitFrames = 25;
    private final int sendDelayLimit = 1500;
    /**
     * Last accepted call state. A value of 2 selects capture source 3 and enables volume scaling
     * in the send loop.
     */
    private int callState = 0;
    /**
     * Counts frames sent since the last non-silent one; once it passes 25, silent frames are
     * dropped.
     */
    private int silentFrames = 0;
    /**
     * Written by the lifecycle calls and read by the send loop on its own thread. Setting it false
     * makes the loop exit and tear down its thread.
     */
    private volatile boolean sendLoopRunning = false;
    private float volumeScale = 1.0f;
    private final Object stateLock = new Object();
    private boolean hasRecordPermission = false;
    private boolean audioStartReported = false;
    /**
     * False while the latest RTT report is 1000 or more; frames read in that state are discarded.
     */
    private boolean rttAcceptable = true;
    /**
     * Number of upcoming frames to discard. It is set by setAudioDelay and decremented once per
     * read frame while RTT is acceptable.
     */
    private int audioDelayFrames = 0;
    private boolean screenOff = false;
    /**
     * Counts idle loop passes while the screen is off with no call, communication mode or music.
     * At 1500 passes of 40 ms sleeps, at least 60 s, recording is stopped.
     */
    private int screenOffCounter = 0;
    /**
     * Guards startAudio so receivers and listeners are registered once per connection cycle. It is
     * cleared by init and release.
     */
    private boolean started = false;
    private RdpNetworkManager.RdpRttListener rttListener = new RdpNetworkManager.RdpRttListener() {
        @Override
        public void onRttReport(long rrt) {
            if (rrt < 1000) {
                RdpAudioManager.this.rttAcceptable = true;
            } else {
                RdpAudioManager.this.rttAcceptable = false;
            }
        }
    };
    /**
     * On state 0, and on state 2 when a call audio mode is active, restarts capture so
     * startRdpAudioOutput picks the source for the new state. A state 2 that fails those
     * conditions keeps the previous callState.
     */
    private final ICallStateListener callStateListener = new ICallStateListener.CallStateListenerStub() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            int rdpCallState;
            int callMode;
            AppLog.debug("RdpAudioManager", "callStateListener state = " + state + " old callState = " + RdpAudioManager.this.callState);
            switch (state) {
                case 0:
                    // Restart only when capture would otherwise be running: client connected,
                    // output activated and output allowed.
                    if (RdpAudioManager.this.clientConnected && RdpAudioManager.this.outputActivated && RdpAudioManager.this.allowRdpAudioOutput) {
                        RdpAudioManager.this.stopRecord();
                        RdpAudioManager.this.startRdpAudioOutput();
                    }
                    rdpCallState = state;
                    break;
                case 1:
                default:
                    rdpCallState = state;
                    break;
                case 2:
                    callMode = RdpAudioManager.this.audioManager.getMode();
                    if (RdpAudioManager.this.clientConnected && RdpAudioManager.this.outputActivated && RdpAudioManager.this.allowRdpAudioOutput && (callMode == AudioManager.MODE_IN_CALL || callMode == AudioManager.MODE_CALL_REDIRECT)) {
                        RdpAudioManager.this.stopRecord();
                        RdpAudioManager.this.startRdpAudioOutput();
                        rdpCallState = state;
                    } else {
                        rdpCallState = RdpAudioManager.this.callState;
                    }
                    break;
            }
            RdpAudioManager.this.callState = rdpCallState;
            AppLog.debug("RdpAudioManager", "callStateListener callState = " + RdpAudioManager.this.callState);
        }
    };
    /**
     * Recomputes the call gain on each volume change broadcast for the voice call stream and
     * ignores other streams.
     */
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                // stream type 0 is the voice call stream
                if (stream == AudioManager.STREAM_VOICE_CALL) {
                    RdpAudioManager.this.updateVolumeScale();
                }
            }
        }
    };
    /**
     * Only sets screenOff; the send loop reads it to decide whether to keep recording.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                AppLog.debug("RdpAudioManager", "receive ACTION_SCREEN_OFF");
                RdpAudioManager.this.screenOff = true;
            } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                AppLog.debug("RdpAudioManager", "receive ACTION_SCREEN_ON");
                RdpAudioManager.this.screenOff = false;
            }
        }
    };

    /**
     * Watches the secure setting is_allow_rdp_audio_output and passes its value to
     * setIsAllowRdpAudioOutput as a boolean. Registration and unregistration do nothing while
     * SettingsHelper.featureEnabled is false.
     */
    private class AllowOutputObserver extends ContentObserver {
        public AllowOutputObserver() {
            // No Handler is given, so onChange runs on the thread that delivers the notification
            // rather than on a looper.
            super(null);
        }

        protected List<Uri> getObservedUris() {
            List<Uri> uris = new ArrayList<>();
            uris.add(SettingsHelper.getSecureUriFor("is_allow_rdp_audio_output"));
            return uris;
        }

        public void registerObserver() {
            if (!SettingsHelper.featureEnabled) {
                return;
            }
            ContentResolver resolver = RdpAudioManager.this.context.getContentResolver();
            List<Uri> uris = getObservedUris();
            for (Uri uri : uris) {
                resolver.registerContentObserver(uri, false, this);
            }
        }

        public void unregisterObserver() {
            if (!SettingsHelper.featureEnabled) {
                return;
            }
            ContentResolver resolver = RdpAudioManager.this.context.getContentResolver();
            // One unregister call removes this observer from every uri it was registered for.
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            int isAllowRdpAudioOutput;
            super.onChange(selfChange);
            AppLog.debug("RdpAudioManager", "RdpAudioSwitchObserver onChange " + selfChange + " rui = " + uri);
            // The setting is read fresh with a default of 0, so a missing value means output is
            // not allowed.
            if (uri != null && uri.toString() != null && uri.toString().contains("is_allow_rdp_audio_output")) {
                ContentResolver resolver = RdpAudioManager.this.context.getContentResolver();
                isAllowRdpAudioOutput = SettingsHelper.getSecureInt(resolver, "is_allow_rdp_audio_output", 0);
                RdpAudioManager.this.setIsAllowRdpAudioOutput(isAllowRdpAudioOutput == 1);
            }
        }
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        this.context.registerReceiver(this.screenReceiver, intentFilter);
    }

    /**
     * The single instance is created when getInstance first loads this holder class.
     */
    private static class InstanceHolder {
        private static final RdpAudioManager INSTANCE = new RdpAudioManager();
    }

    public void onAudioData(byte[] data, int dataSize) {
    }

    /**
     * Starts or resumes the send loop. If a thread already exists it only sets the running flag:
     * either the loop is still running, or its teardown block sees the flag and posts a new
     * message. Otherwise it creates a HandlerThread whose single message runs the whole loop until
     * sendLoopRunning turns false.
     */
    private void startSendThread() {
        synchronized (this) {
            if (this.sendThread != null) {
                this.sendLoopRunning = true;
                return;
            }
        }
        this.sendThread = new HandlerThread("SendAudioDataThread");
        this.sendThread.start();
        // The handler does not return between frames; one message occupies the thread for the
        // whole session.
        this.sendHandler = new Handler(this.sendThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int lastReadInMsg = 0;
                int state;
                // while set, a zero-filled buffer is sent ahead of the next recorded frame
                boolean isSkipSendAudioData = true;
                while (RdpAudioManager.this.sendLoopRunning) {
                    // Permission is polled on every pass, so granting it mid-session starts
                    // capture through updateAudioSource without another lifecycle call.
                    if (!RdpAudioManager.this.hasRecordPermission) {
                        RdpAudioManager.this.hasRecordPermission = RdpAudioManager.this.checkRecordPermission();
                        if (RdpAudioManager.this.hasRecordPermission) {
                            MotoDesktopCoreManager.getInstance(RdpAudioManager.this.context).setAudioCaptureEnabled(true);
                            RdpAudioManager.this.updateAudioSource();
                        }
                    }
                    // The back end must report state 1 before any read; any other state falls
                    // through to the one-second idle sleep.
                    if (FeatureGate.isEnabled()) {
                        state = ScreenProjectionManager.getInstance(RdpAudioManager.this.context).getAudioRecordState();
                    } else {
                        state = MotoDesktopCoreManager.getInstance(RdpAudioManager.this.context).getAudioRecordState();
                    }
                    // All gates must hold. A null recordBuffer here means startAudio could not
                    // size the buffers.
                    if (RdpAudioManager.this.audioRecordCreated && RdpAudioManager.this.recordRunning && RdpAudioManager.this.outputActivated && RdpAudioManager.this.clientConnected && RdpAudioManager.this.allowRdpAudioOutput && RdpAudioManager.this.recordBuffer != null && state == 1) {
                        // With the screen off, capture continues only during a call or
                        // communication mode, or while music plays.
                        if (!RdpAudioManager.this.screenOff || RdpAudioManager.this.audioManager.getMode() == AudioManager.MODE_IN_CALL || RdpAudioManager.this.audioManager.getMode() == AudioManager.MODE_CALL_REDIRECT || RdpAudioManager.this.audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION || RdpAudioManager.this.audioManager.getMode() == AudioManager.MODE_COMMUNICATION_REDIRECT || RdpAudioManager.this.audioManager.isMusicActive()) {
                            RdpAudioManager.this.screenOffCounter = 0;
                            // startAudioRecording is called on every pass, including the first
                            // pass after a screen-off stop.
                            if (FeatureGate.isEnabled()) {
                                ScreenProjectionManager.getInstance(RdpAudioManager.this.context).startAudioRecording();
                                lastReadInMsg = ScreenProjectionManager.getInstance(RdpAudioManager.this.context).readAudio(RdpAudioManager.this.recordBuffer, 0, RdpAudioManager.this.recordBuffer.length);
                            } else {
                                MotoDesktopCoreManager.getInstance(RdpAudioManager.this.context).startAudioRecording();
                                lastReadInMsg = MotoDesktopCoreManager.getInstance(RdpAudioManager.this.context).readAudio(RdpAudioManager.this.recordBuffer, 0, RdpAudioManager.this.recordBuffer.length);
                            }
                            // Reads of zero or fewer bytes are skipped, with no sleep on this
                            // path.
                            if (lastReadInMsg > 0) {
                                if (RdpAudioManager.this.rttAcceptable) {
                                    // A pending delay discards whole frames, one per read, before
                                    // anything is sent.
                                    if (RdpAudioManager.this.audioDelayFrames > 0) {
                                        RdpAudioManager.this.audioDelayFrames--;
                                        AppLog.debug("RdpAudioManager", "drop sound frame because audio delay");
                                    } else {
                                        // Only the bytes actually read are checked. Trace: a sound
                                        // frame resets silentFrames to 0 and the increment makes
                                        // it 1. The next 25 silent frames are still sent, counting
                                        // up to 26, and after that silent frames are dropped until
                                        // sound returns.
                                        boolean hasSound = RdpAudioManager.this.hasNonSilentSample(Arrays.copyOf(RdpAudioManager.this.recordBuffer, lastReadInMsg));
                                        if (hasSound || RdpAudioManager.this.silentFrames <= 25) {
                                            RdpAudioManager.this.silentFrames++;
                                            if (isSkipSendAudioData) {
                                                RdpServerManager.updateAudioData(RdpAudioManager.this.sendBuffer, RdpAudioManager.this.sendBuffer.length);
                                                isSkipSendAudioData = false;
                                            }
                                            // Scaling applies only in call state 2 with a gain
                                            // below full. Example: call volume 5 gives a gain of
                                            // 0.6, turning sample 1000 into 600.
                                            if (RdpAudioManager.this.callState != 2 || RdpAudioManager.this.volumeScale == 1.0f) {
                                                RdpServerManager.updateAudioData(RdpAudioManager.this.recordBuffer, lastReadInMsg);
                                            } else {
                                                // The whole buffer is scaled, but only lastReadInMsg
                                                // bytes of the result are sent.
                                                RdpAudioManager.this.scaleVolume(RdpAudioManager.this.recordBuffer, RdpAudioManager.this.recordBuffer.length, RdpAudioManager.this.resampleBuffer, RdpAudioManager.this.volumeScale);
                                                RdpServerManager.updateAudioData(RdpAudioManager.this.resampleBuffer, lastReadInMsg);
                                            }
                                        } else {
                                            // Dropping a frame re-arms the zero buffer for when
                                            // sending resumes.
                                            isSkipSendAudioData = true;
                                        }
                                        // Reported once per send session, on the first frame past
                                        // the RTT and delay checks, even if that frame was dropped
                                        // as silent. endSendLoop re-arms it.
                                        if (!RdpAudioManager.this.audioStartReported) {
                                            RdpAudioManager.this.audioStartReported = true;
                                            AppLog.debug("RdpAudioManager", "setRdpAudioStartRecord");
                                            MotoDesktopCoreManager.getInstance(RdpAudioManager.this.context).setRdpAudioStartRecord();
                                        }
                                    }
                                } else {
                                    AppLog.debug("RdpAudioManager", "drop sound frame because of rrt to large");
                                }
                            }
                        } else {
                            // The counter stops at 1500, so stopAudioRecording is then called on
                            // every further idle pass.
                            if (RdpAudioManager.this.screenOffCounter >= 1500) {
                                if (FeatureGate.isEnabled()) {
                                    ScreenProjectionManager.getInstance(RdpAudioManager.this.context).stopAudioRecording();
                                } else {
                                    MotoDesktopCoreManager.getInstance(RdpAudioManager.this.context).stopAudioRecording();
                                }
                            } else {
                                RdpAudioManager.this.screenOffCounter++;
                            }
                            try {
                                Thread.sleep(40L);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        try {
                            // Idle wait while any gate is closed, so flag changes can take about a
                            // second to take effect.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // The loop tears down its own thread. sendThread becomes null, so the next
                // startSendThread creates a new one. A start that came in while the loop was
                // leaving keeps this thread and runs the loop again.
                synchronized (RdpAudioManager.this) {
                    // Checked under the same monitor that startSendThread uses, so its flag check
                    // and this exit decision cannot interleave.
                    if (RdpAudioManager.this.sendLoopRunning) {
                        sendEmptyMessage(1);
                        return;
                    }
                    if (RdpAudioManager.this.sendHandler != null) {
                        RdpAudioManager.this.sendHandler.removeCallbacksAndMessages(null);
                    }
                    if (RdpAudioManager.this.sendThread != null) {
                        RdpAudioManager.this.sendThread.quitSafely();
                        RdpAudioManager.this.sendThread = null;
                    }
                }
            }
        };
        // The flag is set before posting, so the loop's first check sees it.
        this.sendLoopRunning = true;
        this.sendHandler.sendEmptyMessage(1);
    }

    /**
     * Only clears flags; the loop notices on its next pass and tears its thread down itself.
     * Clearing audioStartReported lets the next session report its start again.
     */
    private void endSendLoop() {
        AppLog.debug("RdpAudioManager", "releaseSendAudioDataThread");
        this.sendLoopRunning = false;
        this.audioStartReported = false;
    }

    /**
     * Stores the context that every later call uses; it must precede setClientConnectedState.
     */
    public void init(Context context) {
        AppLog.debug("RdpAudioManager", "init");
        this.context = context;
        this.started = false;
    }

    /**
     * Connecting runs startAudio once per cycle. Disconnecting stops capture and the loop but
     * leaves receivers, the observer and listeners registered, and started stays true, so a
     * reconnect does not register them again.
     */
    public void setClientConnectedState(boolean isClientConnected) {
        if (RFAudioManager.getInstance(this.context).isAudioAllowed()) {
            return;
        }
        this.clientConnected = isClientConnected;
        if (!isClientConnected) {
            unInit();
        } else if (!this.started) {
            startAudio();
        }
        AppLog.debug("RdpAudioManager", "setClientConnectedState");
    }

    /**
     * Registers the setting observer, the call-state listener and the volume, RTT and screen
     * receivers, and allocates buffers. It does not start recording.
     */
    private void startAudio() {
        AppLog.debug("RdpAudioManager", "start");
        this.started = true;
        // Replaces the constructor's true default with the stored setting, which defaults to off.
        readAllowOutputSetting();
        if (this.switchObserver == null) {
            this.switchObserver = new AllowOutputObserver();
        }
        this.switchObserver.registerObserver();
        this.audioManager = (AudioManager) this.context.getSystemService("audio");
        MotoDesktopCoreManager.getInstance(this.context).listenCallState(this.callStateListener, 32);
        registerVolumeReceiver();
        // Sizes buffers for 44100 Hz stereo 16-bit PCM (channel mask 12, encoding 2). A result of
        // zero or below is an error code, in which case no buffers are allocated here.
        this.minBufferSize = AudioRecord.getMinBufferSize(44100, 12, 2);
        if (this.minBufferSize > 0) {
            this.recordBuffer = new byte[this.minBufferSize];
            this.resampleBuffer = new byte[this.minBufferSize];
            this.sendBuffer = new byte[this.minBufferSize * 2];
        } else {
            AppLog.debug("RdpAudioManager", "modem error, getMinBufferSize = " + this.minBufferSize);
        }
        RdpNetworkManager.getInstance(this.context).addRttListener(this.rttListener);
        registerScreenReceiver();
    }

    /**
     * Repeats the size query if the one in startAudio failed. With FeatureGate on, the source is
     * not used and success simply reflects whether the back end is available.
     */
    private void createAudioRecord(int audioSource) {
        if (this.minBufferSize <= 0) {
            this.minBufferSize = AudioRecord.getMinBufferSize(44100, 12, 2);
        }
        if (this.minBufferSize > 0) {
            if (FeatureGate.isEnabled()) {
                this.audioRecordCreated = ScreenProjectionManager.getInstance(this.context).isAvailable();
            } else {
                this.audioRecordCreated = MotoDesktopCoreManager.getInstance(this.context).createAudioRecord(audioSource, 44100, 12, 2, this.minBufferSize);
            }
        } else {
            this.audioRecordCreated = false;
            AppLog.debug("RdpAudioManager", "createAudioRecord modem error, bufferSize = " + this.minBufferSize);
        }
    }

    /**
     * Releases only if creation succeeded, and clears the flag so a second call does nothing.
     */
    private void releaseRecordResources() {
        if (this.audioRecordCreated) {
            if (FeatureGate.isEnabled()) {
                ScreenProjectionManager.getInstance(this.context).releaseAudioRecord();
            } else {
                MotoDesktopCoreManager.getInstance(this.context).releaseAudioRecord();
            }
            this.audioRecordCreated = false;
        }
    }

    /**
     * Runs under stateLock so it cannot interleave with startRecord. It turns off call-audio
     * capture, nudges the call volume if call audio was being captured, releases the recorder and
     * always returns true.
     */
    private boolean stopRecord() {
        boolean result;
        synchronized (this.stateLock) {
            AppLog.debug("RdpAudioManager", "stopRecord");
            MotoDesktopCoreManager.getInstance(this.context).setCallAudioCapture(false);
            if (this.callState == 2) {
                adjustMuteForCall();
            }
            if (this.recordRunning || this.audioRecordCreated) {
                this.recordRunning = false;
                releaseRecordResources();
            }
            result = true;
        }
        return result;
    }

    /**
     * run() is called directly rather than scheduled, so the single volume step happens
     * synchronously on the caller's thread: up if the call volume is at or below minVolume,
     * otherwise down.
     */
    private void adjustMuteForCall() {
        new TimerTask() {
            @Override
            public void run() {
                int callVolume = RdpAudioManager.this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                AppLog.debug("RdpAudioManager", "update call stream mute state callVolume = " + callVolume);
                if (callVolume <= RdpAudioManager.this.minVolume) {
                    RdpAudioManager.this.audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                } else {
                    RdpAudioManager.this.audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                }
            }
        }.run();
    }

    /**
     * Clearing outputActivated first closes the send loop's gate at once, before the recorder is
     * released and the loop is told to stop.
     */
    private void unInit() {
        AppLog.debug("RdpAudioManager", "unInit");
        this.outputActivated = false;
        MotoDesktopCoreManager.getInstance(this.context).setAudioCaptureEnabled(false);
        stopRecord();
        endSendLoop();
    }

    /**
     * Marks output active and, if output is allowed, starts recording and then the send loop.
     * Source 3 is used during a call outside communication mode, and source 8 otherwise. When
     * output is not allowed, the loop is started only if permission is missing.
     */
    public void onAudioOutputActivated() {
        if (RFAudioManager.getInstance(this.context).isAudioAllowed()) {
            return;
        }
        AppLog.debug("RdpAudioManager", "onAudioOutputActivated");
        this.outputActivated = true;
        this.hasRecordPermission = checkRecordPermission();
        if (this.hasRecordPermission) {
            MotoDesktopCoreManager.getInstance(this.context).setAudioCaptureEnabled(true);
        }
        if (!this.allowRdpAudioOutput) {
            if (!this.hasRecordPermission) {
                startSendThread();
                return;
            }
            return;
        }
        // The call state reported by the back end, not the listener's callState, decides the
        // source here.
        int callMode = MotoDesktopCoreManager.getInstance(this.context).getCallState();
        if (callMode == 2 && this.audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            this.callState = 2;
            startRecord(3);
        } else {
            startRecord(8);
        }
        startSendThread();
    }

    /**
     * Full teardown: runs unInit, unregisters everything startAudio registered, and clears started
     * so the next connection registers again.
     */
    public void release() {
        if (RFAudioManager.getInstance(this.context).isAudioAllowed()) {
            return;
        }
        AppLog.debug("RdpAudioManager", "release");
        this.started = false;
        unInit();
        if (this.switchObserver != null) {
            this.switchObserver.unregisterObserver();
            this.switchObserver = null;
        }
        if (this.volumeReceiver != null) {
            this.context.unregisterReceiver(this.volumeReceiver);
        }
        RdpNetworkManager.getInstance(this.context).removeRttListener(this.rttListener);
        this.context.unregisterReceiver(this.screenReceiver);
        MotoDesktopCoreManager.getInstance(this.context).listenCallState(this.callStateListener, 0);
    }

    /**
     * allowRdpAudioOutput starts true here, but startAudio overwrites it from the stored setting.
     */
    public RdpAudioManager() {
        this.outputActivated = false;
        this.clientConnected = false;
        this.recordRunning = false;
        this.allowRdpAudioOutput = true;
        this.maxSample = Short.MAX_VALUE;
        this.minSample = -32767;
        this.volumeCurve = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.6f, 0.8f, 0.9f, 1.0f};
    }

    public static RdpAudioManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void readAllowOutputSetting() {
        this.allowRdpAudioOutput = SettingsHelper.getSecureInt(this.context.getContentResolver(), "is_allow_rdp_audio_output", 0) == 1;
    }

    /**
     * With FeatureGate on, checks RECORD_AUDIO for this app's own package; otherwise it checks a
     * fixed other package.
     */
    private boolean checkRecordPermission() {
        PackageManager pkgMg = this.context.getPackageManager();
        if (FeatureGate.isEnabled()) {
            if (pkgMg.checkPermission("android.permission.RECORD_AUDIO", this.context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } else if (pkgMg.checkPermission("android.permission.RECORD_AUDIO", "com.motorola.mobiledesktop.core") != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    private void registerVolumeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        this.context.registerReceiver(this.volumeReceiver, intentFilter);
    }

    /**
     * Example: call volume 0 clamps to 1 and gives 0.1, volume 5 gives 0.6, and 8 or more gives
     * 1.0, which skips scaling in the send loop. Nothing happens until startAudio has set
     * audioManager.
     */
    private void updateVolumeScale() {
        if (this.audioManager != null) {
            int callVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (callVolume < this.minVolume) {
                callVolume = this.minVolume;
            } else if (callVolume > this.maxVolume) {
                callVolume = this.maxVolume;
            }
            this.volumeScale = this.volumeCurve[callVolume - 1];
        }
    }

    /**
     * Little-endian signed 16-bit read: the high byte keeps its sign and the low byte is masked to
     * 0–255. Bytes 0x34, 0x12 give 0x1234 = 4660.
     */
    private short readShort(byte[] buffer, int offset) {
        return (short) ((buffer[offset + 1] << 8) | (buffer[offset] & 255));
    }

    /**
     * Scales each 16-bit little-endian sample and clamps it to ±32767; the length is stepped in
     * pairs of bytes. Example at 0.6: 1000 becomes 600, written as bytes 0x58, 0x02. Returns 0 in
     * every case.
     */
    private int scaleVolume(byte[] inBuffer, int length, byte[] outBuffer, float scale) {
        for (int i = 0; i < length; i += 2) {
            short sample = readShort(inBuffer, i);
            float result = sample * scale;
            if (result < this.maxSample && result > this.minSample) {
                sample = (short) result;
            } else if (result > this.maxSample) {
                sample = this.maxSample;
            } else if (result < this.minSample) {
                sample = this.minSample;
            }
            outBuffer[i] = (byte) (sample & 255);
            outBuffer[i + 1] = (byte) ((sample >> 8) & 255);
        }
        return 0;
    }

    /**
     * Returns false and does nothing unless the client is connected, output is active and allowed,
     * and permission is held. Source 3 also enables call capture and schedules the volume nudge,
     * even when a recorder is already running.
     */
    private boolean startRecord(int audioSource) {
        boolean result;
        synchronized (this.stateLock) {
            if (!this.clientConnected || !this.outputActivated || !this.allowRdpAudioOutput) {
                result = false;
            } else if (!this.hasRecordPermission) {
                result = false;
            } else {
                if (audioSource == 3) {
                    MotoDesktopCoreManager.getInstance(this.context).setCallAudioCapture(true);
                    scheduleMuteAdjust();
                }
                // recordRunning becomes true even if creation failed; the send loop's
                // audioRecordCreated gate still blocks reads in that case.
                if (this.recordRunning && this.audioRecordCreated) {
                    result = true;
                } else {
                    AppLog.debug("RdpAudioManager", "startRecord audioSource = " + audioSource);
                    createAudioRecord(audioSource);
                    this.recordRunning = true;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * After 300 ms on a one-shot Timer thread, steps the call volume one way and then back. The
     * task cancels its own timer so that thread ends.
     */
    private void scheduleMuteAdjust() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                int callVolume = RdpAudioManager.this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                AppLog.debug("RdpAudioManager", "update call stream mute state callVolume = " + callVolume);
                if (callVolume <= RdpAudioManager.this.minVolume) {
                    RdpAudioManager.this.audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                    RdpAudioManager.this.audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                    return;
                }
                RdpAudioManager.this.audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                RdpAudioManager.this.audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
            }
        };
        timer.schedule(task, 300);
    }

    /**
     * Acts only on a change, so repeated notifications with the same value do nothing.
     */
    private void setIsAllowRdpAudioOutput(boolean enabled) {
        AppLog.debug("RdpAudioManager", "setIsAllowRdpAudioOutPut: " + enabled);
        if (this.allowRdpAudioOutput != enabled) {
            this.allowRdpAudioOutput = enabled;
            if (this.allowRdpAudioOutput) {
                startRdpAudioOutput();
            } else {
                stopRdpAudioOutput();
            }
        }
    }

    /**
     * Called from the send loop once permission appears, and picks the source the same way
     * onAudioOutputActivated does.
     */
    private void updateAudioSource() {
        if (this.outputActivated && this.allowRdpAudioOutput) {
            if (MotoDesktopCoreManager.getInstance(this.context).getCallState() == 2 && this.audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                this.callState = 2;
                startRecord(3);
            } else {
                startRecord(8);
            }
        }
    }

    /**
     * Replaces, rather than adds to, any delay still pending.
     */
    public void setAudioDelay(int delayFrames) {
        if (RFAudioManager.getInstance(this.context).isAudioAllowed()) {
            return;
        }
        this.audioDelayFrames = delayFrames;
    }

    /**
     * Used by the call listener and the setting observer to start or restart capture. It has no
     * effect until onAudioOutputActivated has run.
     */
    private void startRdpAudioOutput() {
        AppLog.debug("RdpAudioManager", "startRdpAudioOutput");
        if (!this.outputActivated) {
            return;
        }
        if (this.allowRdpAudioOutput) {
            // Permission is checked only if not already held, and capture is enabled when the
            // check has just succeeded.
            if (!this.hasRecordPermission && (this.hasRecordPermission = checkRecordPermission())) {
                MotoDesktopCoreManager.getInstance(this.context).setAudioCaptureEnabled(true);
            }
            int callMode = MotoDesktopCoreManager.getInstance(this.context).getCallState();
            if (callMode == 2 && this.audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                this.callState = 2;
                startRecord(3);
            } else {
                startRecord(8);
            }
            startSendThread();
        }
    }

    /**
     * Stops the recorder and the loop but keeps outputActivated, so allowing output again restarts
     * through startRdpAudioOutput.
     */
    private void stopRdpAudioOutput() {
        AppLog.debug("RdpAudioManager", "stopRdpAudioOutput");
        stopRecord();
        endSendLoop();
    }

    /**
     * A frame counts as silent only when every byte is zero. Finding a nonzero byte also resets
     * silentFrames.
     */
    private boolean hasNonSilentSample(byte[] buffer) {
        for (byte value : buffer) {
            if (value != 0) {
                this.silentFrames = 0;
                return true;
            }
        }
        return false;
    }
}
