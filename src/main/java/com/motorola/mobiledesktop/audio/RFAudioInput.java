/*
 * RFAudioInput takes decoded PCM audio from the PC link and feeds it into whichever phone
 * recording path fits the current state: the dial-call path when the core reports mode 2, the PC
 * path during a communication-mode call, or the core microphone path otherwise. startAudioTrack
 * picks and opens a path, writeAudio sends each buffer to every open sink, and stopAudioTrack
 * closes them all. A CallStateListener registered on the RfAudioReceiver updates the call, mute
 * and permission flags, and restarts the path when a call starts or ends. After each change,
 * sendRecordingChangeToPC tells the PC to resume or pause input, depending on whether anything on
 * the phone is recording. The expected order is the constructor, then startAudioTrack, then
 * release.
 */
package com.motorola.mobiledesktop.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.telephony.TelephonyManager;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;

import app.util.AppLog;
import app.core.FeatureGate;
import app.core.ScreenProjectionManager;

/**
 *  RFAudioInput
 *  Routes the audio input received from ready for desktop to the phone's recording paths
 */
public class RFAudioInput {

    private static final String TAG = "RFAudioInput";

    /**
     * One listener instance, so release removes exactly the one that initState registered.
     */
    private final CallStateListener callStateListener = new CallStateListener();
    private AudioManager audioManager;

    /**
     * Taken from the SetParametersData in the constructor; channelConfig is derived from
     * channelCount.
     */
    private int sampleRate;
    private int audioFormat;
    private int channelConfig;
    private int channelCount;
    /**
     * rfAudioAllowed and inputAllowed are the two permission flags, and inputSupported is their
     * conjunction. microphoneMuted makes writeAudio drop data.
     */
    private boolean rfAudioAllowed = true;
    private boolean inputAllowed = true;
    private boolean inputSupported = true;
    private boolean microphoneMuted;

    private AudioTrack audioTrack;
    private RfAudioReceiver telephonyMonitor;
    private Context context;

    /**
     * Each core flag becomes true only when the core manager accepted the matching start call.
     * stopAudioTrack and writeAudio use these flags to know which sinks are open.
     */
    private boolean coreRecordingActive = false;
    private boolean pcCoreRecording = false;
    private boolean dialCallCoreRecording = false;
    private boolean recordingLibActive = false;

    /**
     * These flags describe what the phone side is recording; if any of them is true,
     * sendRecordingChangeToPC asks the PC to resume.
     */
    private boolean micRecording = false;
    private boolean ipCallRecording = false;
    private boolean dialCallRecording = false;

    private boolean recordingTrackStarted = false;

    /**
     * Mirrors the last resume or pause sent to the PC, so the same message is not sent twice in a
     * row.
     */
    private boolean pcRecordingState = false;
    /**
     * Starts at idle, so the first OFFHOOK counts as a change and triggers a restart.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    // Legacy mode plays the input on an AudioTrack instead of the core recording
    private final static Boolean LEGACY_MODE = false;

    public RFAudioInput(Context context, AudioManager audioManager, RfAudioReceiver telephonyMonitor,
                        RFAudioData.SetParametersData parameters) {
        // With null parameters the constructor returns before storing anything, so no context is
        // kept and no listener is registered.
        if (null == parameters) return;
        this.context = context;
        this.audioManager = audioManager;
        this.telephonyMonitor = telephonyMonitor;

        sampleRate  = parameters.getFreq();
        channelCount = parameters.getChannels();
        // Example: 2 channels gives stereo; any other count, such as 1 or 6, gives mono.
        if (channelCount == 2) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        audioFormat = parameters.getFormat();

        // Must run after the fields above are set, because initState reads context and
        // audioManager.
        initState();
    }

    private void initState() {
        telephonyMonitor.addListener(callStateListener);

        // LEGACY_MODE is a false constant, so the permission checks in the else branch are the
        // ones that take effect.
        if (LEGACY_MODE) {
            rfAudioAllowed = true;
            inputAllowed = true;
            inputSupported = true;
        } else {
            rfAudioAllowed = RfAudioUtils.isRdpOutputAllowed(context);
            inputAllowed = RfAudioUtils.isRfInputAllowed(context);
            // Computed from the two flags read just before it, so these lines must stay in this
            // order.
            inputSupported = isInputAllowed();
        }
        // A snapshot of the mute state; onMicMuteChanged keeps it current afterwards.
        microphoneMuted = audioManager.isMicrophoneMute();
    }

    private boolean isInputAllowed() {
        return rfAudioAllowed && inputAllowed;
    }

    private void resetRecordingFlags() {
        micRecording = false;
        ipCallRecording = false;
        dialCallRecording = false;
        pcRecordingState = false;
    }

    /**
     * Compares the wanted state with pcRecordingState and sends only transitions. Example:
     * micRecording is true and pcRecordingState is false, so a resume is sent and the state
     * becomes true; a second call then sends nothing.
     */
    private void sendRecordingChangeToPC() {
        AppLog.debug(TAG, "sendAudioRecordingChangeToPC: mInMicRecording = " + micRecording
                + " mInIPCallRecording = " + ipCallRecording + " mInDialCallRecording = " + dialCallRecording
                + " mRFAudioInputSupport = " + inputSupported + " mPCRecordingState = " + pcRecordingState);
        // While input is unsupported only a pause can be sent, never a resume, whatever the
        // recording flags say.
        if (!inputSupported) {
            if (pcRecordingState) {
                RFAudioHelper.getInstance(context).sendInputPause();
                pcRecordingState = false;
            }
            return;
        }

        if (micRecording || ipCallRecording || dialCallRecording) {
            if (!pcRecordingState) {
                RFAudioHelper.getInstance(context).sendInputResume();
                pcRecordingState = true;
            }
        } else {
            if (pcRecordingState) {
                RFAudioHelper.getInstance(context).sendInputPause();
                pcRecordingState = false;
            }
        }
    }

    /**
     * Closes every sink that is open. Each flag is cleared before its stop call, and writeAudio
     * checks these same flags.
     */
    private void stopAudioTrack() {
        AppLog.debug(TAG, "stopAudioTrack");
        // Locks the class object, which startAudioTrack also uses, so every instance shares this
        // one lock.
        synchronized (RFAudioInput.class) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }

            if (coreRecordingActive) {
                coreRecordingActive = false;
                MotoDesktopCoreManager.getInstance(context).stopCoreRecording();
            }

            if (dialCallCoreRecording) {
                dialCallCoreRecording = false;
                MotoDesktopCoreManager.getInstance(context).stopDialCallCoreRecording();
            }

            if (pcCoreRecording) {
                pcCoreRecording = false;
                MotoDesktopCoreManager.getInstance(context).stopPcCoreRecording();
            }
        }

        // Handled after the lock is released; the projection record is released only if
        // startRecordingLib found it available.
        if (recordingLibActive) {
            recordingLibActive = false;
            ScreenProjectionManager.getInstance(context).releaseAudioRecord();
        }
    }

    /**
     * Stops the sinks first, then clears the flags, then unregisters from the monitor, so no later
     * callback acts on this object.
     */
    public void release() {
        stopAudioTrack();
        resetRecordingFlags();
        if (telephonyMonitor != null) {
            telephonyMonitor.removeListener(callStateListener);
        }
    }

    public void startAudioTrack() {
        // Returns at once when unsupported, so nothing is opened while permissions deny input.
        if (!inputSupported) return;

        AppLog.debug(TAG, "startAudioTrack");
        synchronized (RFAudioInput.class) {
            boolean isInCall = false;
            int mode = audioManager.getMode();

            // Mode 2 takes priority: the dial-call path is used whatever the audio mode is.
            boolean dualMicCore = MotoDesktopCoreManager.getInstance(context).getCoreMode() == 2;
            if (dualMicCore) {
                startDialCallRecording();
            } else {
                // A communication or redirected-communication audio mode counts as a call, so the
                // PC path is used.
                isInCall = mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_COMMUNICATION_REDIRECT;
                if (isInCall) {
                    startPcRecording();
                } else {
                    if (LEGACY_MODE) {
                        createAudioTrack();
                    } else {
                        startCoreMicRecording();
                    }
                }
            }

            // Reported after the path is chosen, because each start method sets the recording
            // flags that this report reads.
            sendRecordingChangeToPC();

            // The recording library is an extra sink, opened alongside whichever core path was
            // chosen.
            if (FeatureGate.isEnabled()) {
                startRecordingLib();
            }
        }
    }

    /**
     * Reachable only in legacy mode; plays the input on the music stream using the minimum buffer
     * size.
     */
    private void createAudioTrack() {
        int minBufferSize = computeMinBufferSize();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

        audioTrack.play();
    }

    private int computeMinBufferSize() {
        return AudioTrack.getMinBufferSize(sampleRate, channelConfig,AudioFormat.ENCODING_PCM_16BIT);
    }

    private void startPcRecording() {
        // ipCallRecording is set even if the core refuses the start; only pcCoreRecording tracks
        // whether the sink actually opened.
        ipCallRecording = true;
        pcCoreRecording = MotoDesktopCoreManager.getInstance(context).startPcCoreRecording(sampleRate,
                AudioFormat.ENCODING_PCM_16BIT, channelConfig);
    }

    private void startRecordingLib() {
        recordingTrackStarted = true;
        // True only if the projection manager reports that it is available, and this decides
        // whether writeAudio feeds it.
        recordingLibActive = ScreenProjectionManager.getInstance(context).isAvailable();
    }

    private void startCoreMicRecording() {
        // The PC is asked to resume only if some recording is already active on the phone.
        micRecording = RfAudioUtils.isRecordingActive(audioManager);
        coreRecordingActive = MotoDesktopCoreManager.getInstance(context).startCoreRecording(sampleRate,
                AudioFormat.ENCODING_PCM_16BIT, channelConfig);
    }

    private void startDialCallRecording() {
        dialCallRecording = true;
        dialCallCoreRecording = MotoDesktopCoreManager.getInstance(context).startDialCallCoreRecording(sampleRate,
                AudioFormat.ENCODING_PCM_16BIT, channelConfig);
    }

    public void writeAudio(byte[] data, int offset, int sizeInBytes) {
        // When input is unsupported or the mic is muted, the data is dropped, not buffered.
        // Otherwise the same byte range goes to every open sink; for example, the core mic path
        // and the recording library can both receive it.
        if (inputSupported && !microphoneMuted) {
            if (audioTrack != null) {
                audioTrack.write(data, offset, sizeInBytes);
            }

            if (coreRecordingActive) {
                MotoDesktopCoreManager.getInstance(context).writeCoreAudio(data, offset, sizeInBytes);
            }

            if (dialCallCoreRecording) {
                MotoDesktopCoreManager.getInstance(context).writeDialCallAudio(data, offset, sizeInBytes);
            }

            if (pcCoreRecording) {
                MotoDesktopCoreManager.getInstance(context).writePcAudio(data, offset, sizeInBytes);
            }

            if (recordingLibActive) {
                ScreenProjectionManager.getInstance(context).readAudio(data, offset, sizeInBytes);
            }
        }
    }

    /**
     * Applies a change of the input support: starts or stops the audio track and
     * reports the recording state to the PC.
     */
    private void setInputSupported(boolean supported) {
        // Sinks are started or stopped only on a real change, but the PC is told the state on
        // every call.
        if (inputSupported != supported) {
            inputSupported = supported;
            if (supported) {
                // startAudioTrack checks inputSupported again, and it has just been set to true.
                startAudioTrack();
            } else {
                stopAudioTrack();
            }
        }
        sendRecordingChangeToPC();
    }

    // recordingMode: 0 = microphone, 1 = dial call, 2 = IP call
    private void restartRecordingForState(int recordingMode) {
        // Maps the mode to the flag of its sink and restarts only if that sink is not open. An
        // unknown mode counts as open and is left alone. Example: OFFHOOK while the core mic path
        // is open finds dialCallCoreRecording false, so all sinks are stopped and startAudioTrack
        // picks the path again from the core mode and the audio mode, not from recordingMode.
        boolean isCurrentlyCoreRecording;
        switch (recordingMode) {
            case 0:
                isCurrentlyCoreRecording = coreRecordingActive;
                break;
            case 1:
                isCurrentlyCoreRecording = dialCallCoreRecording;
                break;
            case 2:
                isCurrentlyCoreRecording = pcCoreRecording;
                break;
            default:
                isCurrentlyCoreRecording = true;
                break;
        }

        if (!isCurrentlyCoreRecording) {
            stopAudioTrack();
            startAudioTrack();
        }
    }

    /**
     * Each callback updates the shared flags of the outer object; most then report the new state
     * to the PC.
     */
    class CallStateListener extends RfAudioReceiver.RfAudioListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AppLog.debug(TAG, "onCallStateChange state = " + state +
                    " incomingNumber = " + incomingNumber + " mCallState = " + callState);
            switch(state){
                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing changes nothing here except the stored callState below.
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    dialCallRecording = true;
                    // The path is restarted only on a transition, so a repeated OFFHOOK does not
                    // restart it.
                    if (callState != state) {
                        restartRecordingForState(1);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    dialCallRecording = false;
                    if (callState != state) {
                        restartRecordingForState(0);
                    }
                    break;
            }
            // Stored after the switch, so the comparisons above use the previous state.
            callState = state;

            sendRecordingChangeToPC();
        }

        @Override
        public void onMicMuteChanged() {
            // Reads the mute state again from AudioManager; the change takes effect on the next
            // writeAudio.
            microphoneMuted = audioManager.isMicrophoneMute();
            AppLog.debug(TAG, "onMicrophoneMuteChanged " + microphoneMuted);
        }

        @Override
        public void onRdpOutputChanged(boolean isRfAudioAllowed) {
            AppLog.debug(TAG, "onRFAudioAllowUpdate allow = " + isRfAudioAllowed);
            // In legacy mode these updates are ignored and input stays supported.
            if (!LEGACY_MODE) {
                rfAudioAllowed = isRfAudioAllowed;
                setInputSupported(isInputAllowed());
            }
        }

        @Override
        public void onRfInputChanged(boolean isRfInputAllowed) {
            AppLog.debug(TAG, "onRFAudioInputAllowUpdate allow = " + isRfInputAllowed);
            if (!LEGACY_MODE) {
                inputAllowed = isRfInputAllowed;
                setInputSupported(isInputAllowed());
            }
        }

        @Override
        public void onScreenChanged(boolean screenOn) {
            AppLog.debug(TAG, "onScreenStateChange screenOn = " + screenOn);
        }

        @Override
        public void onModeChanged(int state) {
            AppLog.debug(TAG, "onIpCallStateChange ipCallState = " + state);

            // Any state other than idle or in-call leaves the flags alone and only reports.
            if (state == RfAudioUtils.STATE_IDLE) {
                ipCallRecording = false;
                restartRecordingForState(0);
            } else if (state == RfAudioUtils.STATE_IN_CALL) {
                ipCallRecording = true;
                restartRecordingForState(2);
            }

            sendRecordingChangeToPC();
        }

        @Override
        public void onRecordingChanged(boolean isRecording) {
            AppLog.debug(TAG, "onAudioRecordingStateChange recording = " + isRecording);
            // A change in microphone recording never restarts the path; it only changes what is
            // reported to the PC.
            micRecording = isRecording;
            sendRecordingChangeToPC();
        }
    }
}
