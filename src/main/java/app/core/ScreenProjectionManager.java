/*
 * A process-wide singleton that turns the user's screen-capture consent into a virtual display
 * and, when audio recording is permitted, into a playback-capture AudioRecord. requestProjection
 * stores the remote client and launches the consent screen. onProjectionResult keeps the granted
 * result code and intent, then hands the client to the RDP service helper. createVirtualDisplay
 * later rebuilds the MediaProjection from those stored values, so it must run after a granted
 * result. Audio is started, read and stopped through methods here, while stopProjection,
 * releaseVirtualDisplay and releaseAudioRecord each tear down their own part.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;
import android.view.Surface;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2;
import com.motorola.mobiledesktop.service.RdpServiceHelper;

import app.util.AppLog;

public class ScreenProjectionManager {
    private final String TAG = "ProjectionManager";
    /**
     * Request codes let onProjectionResult tell the two activity results apart.
     */
    private final int REQUEST_SCREEN_CAPTURE = 1000;
    private final int REQUEST_ACCESSIBILITY = 1001;

    private static volatile ScreenProjectionManager instance;

    private final Context appContext;
    private final MediaProjectionManager projectionManager;
    private RemoteClient requestClient;
    private boolean useRdp;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;

    /**
     * -1 means no virtual display exists; every release resets it to that value.
     */
    private int displayId = -1;

    /**
     * The granted result code and consent intent are saved by onProjectionResult and passed to
     * getMediaProjection in createVirtualDisplay.
     */
    private int resultCode = -1;
    private Intent projectionIntent;
    private AudioRecord audioRecord;

    private ScreenProjectionManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Double-checked locking on the volatile instance creates exactly one manager. The first
     * caller's context is reduced to its application context, and contexts passed on later calls
     * are ignored.
     */
    public static ScreenProjectionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenProjectionManager.class) {
                if (instance == null) {
                    instance = new ScreenProjectionManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isAvailable() {
        return true;
    }

    private boolean hasRecordAudioPermission() {
        return appContext.getPackageManager()
                .checkPermission(Manifest.permission.RECORD_AUDIO, appContext.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public int getAudioRecordState() {
        if (audioRecord != null) {
            return audioRecord.getState();
        }
        // With no recorder this reports uninitialized, so callers can treat the result like a
        // failed AudioRecord.
        return AudioRecord.STATE_UNINITIALIZED;
    }

    public void releaseAudioRecord() {
        if (audioRecord == null) {
            return;
        }
        AppLog.debug(TAG, "releaseAudioRecord");
        audioRecord.release();
        audioRecord = null;
    }

    public void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            displayId = -1;
        }
    }

    /**
     * Unlike releaseVirtualDisplay, this also stops the MediaProjection. The AudioRecord built on
     * that projection is left for releaseAudioRecord to free.
     */
    public void stopProjection() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            displayId = -1;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public void startAudioRecording() {
        // startRecording is skipped when the recorder is already recording, so repeated calls are
        // harmless.
        if (audioRecord != null && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.startRecording();
        }
    }

    public void stopAudioRecording() {
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    /**
     * The client and the RDP choice are kept in fields because the result arrives later in
     * onProjectionResult, which needs both.
     */
    public void requestProjection(Activity activity, RemoteClient client, boolean useRdp) {
        requestClient = client;
        this.useRdp = useRdp;
        // Because isSupported as shown returns true, the screen-capture consent screen is
        // launched. In the other branch, accessibility settings open first and the request is
        // repeated when that screen returns.
        if (!FeatureGate.isSupported(appContext)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_ACCESSIBILITY);
        } else {
            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }


    public void onProjectionResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A result that arrives with no pending client is dropped, whatever its request code.
        if (requestClient == null) {
            AppLog.warn(TAG, "mRequestClient is null");
            return;
        }

        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            // A declined capture leaves the previously stored result code and intent unchanged.
            if (resultCode != Activity.RESULT_OK) {
                AppLog.warn(TAG, "screen capture not granted, resultCode:" + resultCode);
                return;
            }
            this.resultCode = resultCode;
            this.projectionIntent = data;

            AppLog.debug(TAG, "resultCode:" + resultCode + " intent:" + data);
            // useRdp chooses between inviting the client to connect and starting the host service
            // for it.
            if (useRdp) {
                RdpServiceHelper.getInstance(appContext).inviteConnect(requestClient);
            } else {
                RdpServiceHelper.getInstance(appContext).startHostService(requestClient);
            }
        } else if (requestCode == REQUEST_ACCESSIBILITY) {
            // Returning from accessibility settings retries the whole request with the same client
            // and mode, whatever the result code.
            requestProjection(activity, requestClient, useRdp);
        }
    }

    public int createVirtualDisplay(String name, int width, int height, int dpi, Surface surface, int flags, IVirtualDisplayCallbackV2 callback) {
        // Each call fetches a fresh MediaProjection into the field. If it is null, nothing is
        // created and the current displayId is returned, which is -1 after a release.
        mediaProjection = projectionManager.getMediaProjection(resultCode, projectionIntent);
        if (mediaProjection != null) {
            virtualDisplay = mediaProjection.createVirtualDisplay(name, width, height, dpi, flags, surface, null, null);
            displayId = virtualDisplay.getDisplay().getDisplayId();
            AppLog.debug(TAG, "getVirtualDisplayID mDisplayId:" + displayId);
            // Audio capture is set up only when RECORD_AUDIO is granted. Otherwise audioRecord
            // keeps its previous value, and readAudio returns -1 if there is none.
            if (hasRecordAudioPermission()) {
                // Only playback tagged with media usage is captured through the projection.
                AudioPlaybackCaptureConfiguration audioPlaybackCaptureConfiguration = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .build();
                AudioFormat audioFormat = new AudioFormat.Builder()
                        .setSampleRate(44100)
                        .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build();
                // The buffer uses the platform minimum for 44100 Hz stereo 16-bit PCM. Each frame
                // is 2 channels × 2 bytes = 4 bytes, so one second of audio is 176400 bytes.
                int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                audioRecord = new AudioRecord.Builder()
                        .setAudioPlaybackCaptureConfig(audioPlaybackCaptureConfiguration)
                        .setAudioFormat(audioFormat)
                        .setBufferSizeInBytes(minBufferSize)
                        .build();
            }

        }
        return displayId;
    }

    /**
     * Returns the byte count or the negative status from AudioRecord.read, and -1 when no recorder
     * exists.
     */
    public int readAudio(byte[] bytes, int offset, int size) {
        if (audioRecord != null) {
            return audioRecord.read(bytes, offset, size);
        }

        return -1;
    }
}
