package com.motorola.mobiledesktop.webcam;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import app.util.AppLog;

import com.motorola.motcameradesktop.IWirelessWebcam;
import com.motorola.motcameradesktop.IWirelessWebcamCommand;

/**
 * Bound by the camera-desktop app (UVC mode): it takes the encoder's input surface, reports its
 * status through sendCommand and registers the commander that receives the PC's camera commands.
 */
public class WirelessWebCameraService extends Service {
    private static final String TAG = "WirelessWebCameraService";
    private static volatile IWirelessWebcamCommand commander;

    private final IWirelessWebcam.Stub binder = new IWirelessWebcam.Stub() {
        @Override
        public Surface getSurface() {
            return WebcamManager.getInstance(WirelessWebCameraService.this).getCodecInputSurface();
        }

        @Override
        public void onCameraClosed() {
            AppLog.debug(TAG, "onCameraClosed");
            WebcamManager.getInstance(WirelessWebCameraService.this).stopHostService();
        }

        @Override
        public void sendCommand(String command) {
            WebcamManager.getInstance(WirelessWebCameraService.this).setTag(command);
        }

        @Override
        public void registerCommand(IWirelessWebcamCommand c) {
            commander = c;
        }

        @Override
        public void unregisterCommand(IWirelessWebcamCommand c) {
            if (commander != null && c != null && commander.asBinder() == c.asBinder()) {
                commander = null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Passes a PC camera command to the camera app; null when none is registered or it fails. */
    public static String handleCommand(String value) {
        IWirelessWebcamCommand c = commander;
        if (c == null) {
            return null;
        }
        try {
            return c.onCommand(value);
        } catch (RemoteException e) {
            AppLog.warn(TAG, "handleCommand: " + e);
            return null;
        }
    }

    /** Tells the camera app that the PC connection is gone. */
    public static void stopWebcam() {
        IWirelessWebcamCommand c = commander;
        if (c != null) {
            try {
                c.onCancelConnect();
            } catch (RemoteException e) {
                AppLog.warn(TAG, "stopWebcam: " + e);
            }
        }
    }
}
