/*
 * Static helpers shared by the audio classes. They nudge the voice-call volume and map it to a
 * gain factor, apply gain to 16-bit PCM, check record permission and the two secure settings,
 * build the AAC config and a session description, and test whether recording or playback is
 * active. The class holds no instance state; its static fields serve as constants.
 */
package com.motorola.mobiledesktop.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecordingConfiguration;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;
import android.os.Process;

import settings.SettingsHelper;
import app.util.AppLog;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.ServiceIdMapper;

import java.net.InetAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RfAudioUtils {
    /**
     * Mode values reported through onModeChanged by RfAudioReceiver's poller.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_IN_CALL = 1;

    private static short MAX_SAMPLE = Short.MAX_VALUE;
    /**
     * A symmetric clamp to -32767 rather than Short.MIN_VALUE (-32768).
     */
    private static short MIN_SAMPLE = (short) -Short.MAX_VALUE;

    private static int MIN_VOLUME = 1;
    private static int MAX_VOLUME = 8;

    /**
     * Indexed by volume - 1 after the volume is clamped to 1..8.
     */
    private static float VOLUME_CURVE[] = {
            0.1f,
            0.2f,
            0.3f,
            0.4f,
            0.6f,
            0.8f,
            0.9f,
            1.0f
    };

    /**
     * Runs once on a Timer thread 300 ms later, then cancels the timer so its thread ends. It
     * makes two opposite steps so they normally cancel out. At volume 1 or below it raises first,
     * so the lowering step does not start from the floor.
     */
    public static void scheduleVolumeNudge(AudioManager audioManager) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                AppLog.debug("RFAudioUtils", "update call stream mute state callVolume = " + callVolume);
                if (callVolume <= MIN_VOLUME) {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                }
                timer.cancel();
            }
        };

        timer.schedule(task, 300L);
    }

    /**
     * Runs synchronously on the caller's thread; the TimerTask only wraps the body. It makes a
     * single step: raise at volume 1 or below, otherwise lower.
     */
    public static void nudgeCallVolume(AudioManager audioManager) { // set call stream state to mute or unmute
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                AppLog.debug("RFAudioUtils", "update call stream mute state callVolume = " + callVolume);
                if (callVolume <= MIN_VOLUME) {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                }
            }
        };
        task.run();
    }


    /**
     * Returns unity gain when there is no manager. For example, volume 0 is clamped to 1 and gives
     * 0.1, volume 5 gives 0.6, and volume 12 is clamped to 8 and gives 1.0.
     */
    public static float getVolumeGain(AudioManager audioManager) {
        if (audioManager == null) {
            return 1.0f;
        }

        int callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        if (callVolume < MIN_VOLUME) {
            callVolume = MIN_VOLUME;
        }

        if (callVolume > MAX_VOLUME) {
            callVolume = MAX_VOLUME;
        }

        return VOLUME_CURVE[callVolume - 1];
    }


    public static boolean hasRecordPermission(Context context, String pkg) {
        // A null context or a null or empty package name returns false without querying
        // PackageManager.
        if ((context == null) || (pkg == null) || pkg.isEmpty()) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        int res = pm.checkPermission(android.Manifest.permission.RECORD_AUDIO, pkg);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Walks little-endian 16-bit samples two bytes at a time and always returns 0. Each pair is
     * read before it is written, so dataOut may be the same array as data. Example: bytes
     * 0x00,0x40 are 16384; with gain 0.6 that is 9830.4, truncated to 9830 (0x2666) and written as
     * 0x66,0x26. With gain 2.5 the result, 40960, is clamped to 32767.
     */
    public static int applyGain(byte[] data, int size, byte[] dataOut, float gain) {
        for (int i = 0; i < size; i += 2) {
            short value = readSample(data, i);

            float gainValue = value * gain;

                if (gainValue < MAX_SAMPLE && gainValue > MIN_SAMPLE) {
                    value = (short) gainValue;
                } else if (gainValue > MAX_SAMPLE) {
                    value = MAX_SAMPLE;
                } else if (gainValue < MIN_SAMPLE) {
                    value = MIN_SAMPLE;
                }

                dataOut[i] = (byte) (value & 0xFF); // low
                dataOut[i + 1] = (byte) ((value >> 8) & 0xFF); // high

        }

        return 0;
    }

    public static boolean isRdpOutputAllowed(Context context) {
        int value = SettingsHelper.getSecureInt(context.getContentResolver(), "is_allow_rdp_audio_output", 0);
        return value == 1;
    }

    /**
     * Packs a two-byte MPEG-4 AudioSpecificConfig: object type in bits 11-15, sampling-frequency
     * index in bits 7-10, channel configuration in bits 3-6. 44100 sits at index 4, so 0x200, plus
     * AAC LC (2) at 0x1000 and 2 channels at 0x10, gives "1210".
     */
    public static String getAacConfigHex() {
        int samplingFreq = -1;
        int freqTable[] = new int[] { 96000,
                88200,
                64000,
                48000,
                44100,
                32000,
                24000,
                22050,
                16000,
                12000,
                11025,
                8000,
                7350,
                -1,
                -1,
                -1 };

        for (int i = 0; i < freqTable.length; i++) {
            if (freqTable[i] == 44100) {
                samplingFreq = i;
                break;
            }
        }

        int freqMask = 0xF << 7; // 1111000 0000
        int freqMasked = freqMask & (samplingFreq << 7);
        int objectTypeMask = 0x1F << 11; // 11111 000 0000 0000
        int objectType =  MediaCodecInfo.CodecProfileLevel.AACObjectLC << 11;
        int objectTypeMasked = objectType & objectTypeMask;
        int channelsMask = 0xF << 3; // 01111000
        int channels = 0x2 << 3;
        int channelsMasked = channels & channelsMask;

        return Integer.toHexString(freqMasked | objectTypeMasked | channelsMasked);
    }

    /**
     * The high byte keeps its sign, so the result sign-extends correctly. For example, 0xFF,0xFF
     * gives -1 and 0x00,0x80 gives -32768.
     */
    private static short readSample(byte[] data, int index) {
        int lo = data[index] & 0xFF;
        int hi = (data[index + 1]) << 8;
        return (short) (hi | lo);
    }

    public static boolean isRfInputAllowed(Context context) {
        // Unlike the output setting, an unset input setting defaults to 1, meaning allowed.
        int value = SettingsHelper.getSecureInt(context.getContentResolver(), "is_allow_rf_audio_input",1);
        return value == 1;
    }

    /**
     * True on the first nonzero byte. An empty or all-zero array gives false.
     */
    public static boolean containsSound(byte[] data) {
        for (byte element : data) {
            if (element != 0) {
                return true;
            }
        }

        return false;
    }

    // Builds the session description of the AAC stream and logs it
    public static void buildSessionDescription(int port, InetAddress destination) {
        String codecConfig = getAacConfigHex();
        // Payload type 97 with an rtpmap of 44100/2 matches the encoder configured in
        // RfAudioStream.
        String media = "m=audio " + String.valueOf(port) + " RTP/AVP 97\r\n" +
                "b=AS:128\r\n" + // 128kbps
                "a=rtpmap:97 MPEG4-GENERIC/44100/2\r\n" +
                "a=fmtp:97 profile-level-id=15; mode=AAC-hbr; config=" + codecConfig + "; SizeLength=13; IndexLength=3; IndexDeltaLength=3;\r\n";

        long now = System.currentTimeMillis();
        // Seconds go in the high 32 bits and the millisecond fraction, scaled to 2^32, goes in the
        // low 32 bits. For example, now = 1500 gives (1 << 32) | 2^31.
        long timestamp = (now/1000)<<32 | (((now-(now/1000)*1000)<<32)/1000);
        StringBuilder result = new StringBuilder();
        // Thrown only after the media section has been built; nothing is logged in that case.
        if (destination==null) throw new IllegalStateException("setDestination() has not been called !");
        result.append("v=0\r\n");
        result.append("o=- "+timestamp+" "+timestamp+" IN IP4 127.0.0.1\r\n");
        result.append("s=No Name\r\n");
        result.append("c=IN IP4 "+destination+"\r\n");
        result.append("t=0 0\r\n");
        result.append("a=tool:libavformat 59.16.100\r\n");
        result.append(media);

        AppLog.debug("RFAudioUtils", "getSessionDescription = " + result.toString());
    }

    /**
     * Looks up the client's version for service id 1. A version of 4 or higher counts as
     * supported.
     */
    public static boolean supportsRdpAudio(RemoteClient client) {
        int serviceVersion = ServiceIdMapper.getInstance().lookup(1,
                client.getRealDeviceId());
        AppLog.debug("RFAudioUtils", "client rdp version: " + serviceVersion);
        return (serviceVersion >= 4);
    }

    /**
     * Applies the same REMOTE_SUBMIX exclusion as RfAudioReceiver's recording callback, but
     * queries the current configurations on demand.
     */
    public static boolean isRecordingActive(AudioManager audioManager) {
        if (audioManager == null) {
            return false;
        }

        boolean active = false;
        List<AudioRecordingConfiguration> configs = audioManager.getActiveRecordingConfigurations();
        for (AudioRecordingConfiguration config : configs) {
            if (config.getAudioSource() != MediaRecorder.AudioSource.REMOTE_SUBMIX) {
                active = true;
                break;
            }
        }

        return active;
    }

    /**
     * A configuration counts only if it is active, not owned by the system UID, and has usage
     * MEDIA or GAME. So a system-owned stream or a notification sound alone gives false, and an
     * empty list gives false.
     */
    public static boolean isPlaybackActive(List<AudioPlaybackConfiguration> configs) {
        boolean active = false;
        for (AudioPlaybackConfiguration config : configs) {
            if (config.isActive() && config.getClientUid() != Process.SYSTEM_UID) {
                int usage = config.getAudioAttributes().getUsage();
                if (usage == AudioAttributes.USAGE_MEDIA ||  usage == AudioAttributes.USAGE_GAME) {
                    active = true;
                    break;
                }
            }
        }
        return active;
    }
}
