/*
 * Static front end to a native remote-desktop server. The library is loaded during class
 * initialization. startServer builds the listen-address list, then initServer generates a
 * certificate and key, seeds a native setting and obtains the input-manager and RdpEfsManager
 * instances before control passes to the native runServer. The certificate is kept in static
 * fields and pushed to a single registered listener, and stopServer drops it and stops the native
 * side. Most other members are native entry points for frames, audio, client sizing and session
 * control.
 */
package com.motorola.mobiledesktop;

import android.content.Context;

import app.util.AppLog;
import util.CertificateGenerator;

import com.motorola.mobiledesktop.efs.RdpEfsManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RdpServerManager {
    private static String productName = "ReadForPc";
    private static final String[] resourceFiles = new String[]{"server.crt", "server.key", "test_icon.ppm", "p2p"};
    /**
     * Only one listener is held, so setting a new one replaces the previous one.
     */
    private static RdpServerManagerListener certificateListener;
    private static String certificate;
    public static String privateKey;

    static {
        // The library is loaded only if the application was initialized when this class first
        // loaded; otherwise the native methods have nothing bound and calling them throws
        // UnsatisfiedLinkError.
        if (MobileDesktopApplication.isInitialized()) {
            System.loadLibrary("android-server");
        }
    }

    public interface RdpServerManagerListener {
        void onRdpCertificateReady(String cert);
    }

    public static void setCertificateListener(RdpServerManagerListener listener) {
        certificateListener = listener;
    }

    public static void clearCertificateListener(RdpServerManagerListener listener) {
        // Compares by identity, so a listener that was already replaced cannot clear its
        // successor.
        if (certificateListener == listener) {
            certificateListener = null;
        }
    }

    public static void stopServer(Context ctx) {
        // Dropped before the native stop; the next startServer produces a fresh one through
        // initServer.
        certificate = null;
        nativeStopServer();
    }

    public static native void updateClientByByteViaH264(byte[] data);

    public static native void updateAudioData(byte[] data, int len);

    public static native String getClientIp();

    public static native void setServerResponse(IServerResponse iServerResponse);

    private static native void runServer(String[] strArr);

    public static native void initJniEnv(String str);

    public static native void resizeClientDesktop(int width, int height, float density, int densityDpi, int orientation);

    public static native void nativeSetDisplayId(int displayId);

    public static native void onAuthorized();

    public static native void disconnectClient();

    public static native void nativeSuspendClientDisplay();

    public static native void nativeStopServer();

    public static void generateCertificate(Context ctx, String appFilesDir) {
        try {
            AppLog.debug("RdpServerManager", "autoGenKeyAndCrt start");
            CertificateGenerator certificateGenerator = new CertificateGenerator(productName, appFilesDir);
            certificate = certificateGenerator.getCertificate();
            privateKey = certificateGenerator.getPrivateKey();

            AppLog.debug("RdpServerManager", "autoGenKeyAndCrt end");
            // Copied to a local, so a listener cleared between the null check and the call is
            // never invoked as null.
            RdpServerManagerListener listener = certificateListener;
            if (listener != null) {
                listener.onRdpCertificateReady(certificate);
            }
        } catch (Exception ex) {
            // On failure the error is only logged: no listener call is made, and startServer
            // carries on to runServer.
            AppLog.debug("RdpServerManager", "autoGenKeyAndCrt start" + ex.toString());
        }
    }

    private static void initServer(Context context) {
        String appFilesDir = context.getFilesDir().getAbsolutePath();
        generateCertificate(context, appFilesDir);
        // Seeds the native setting stored under displayKey with the default display id before the
        // server runs.
        RdpSettingsUtils.nativeSetInt(RdpSettingsUtils.displayKey, RdpSettingsUtils.defaultDisplayId);
        // The return values are discarded; these calls only make sure both instances exist before
        // the server starts.
        RdpInputManager.getInstance(context);
        RdpEfsManager.getInstance();
    }

    public static void startServer(Context context, String[] phoneIps) {
        // phoneIps must be non-null, because its length is read at once.
        AppLog.debug("RdpServerManager", "runServer - phoneIps:" + phoneIps.length);
        boolean bAddLoopBackIp = false;

        // Over a USB proxy the server also has to listen on the loopback address
        if (RdpNetworkManager.getInstance(context).isRenneRixConnected()) {
            bAddLoopBackIp = true;
            for (String ip : phoneIps) {
                if ("127.0.0.1".equals(ip)) {
                    bAddLoopBackIp = false;
                    break;
                }
            }

            if (bAddLoopBackIp) {
                AppLog.debug("RdpServerManager", "runServer - add loopback ip.");
                List<String> sList = new ArrayList<>(Arrays.asList(phoneIps));
                sList.add("127.0.0.1");
                phoneIps = sList.toArray(new String[0]);
            }
        }

        // The certificate, setting and instances must be ready before runServer, which receives
        // the final address list.
        RdpServerManager.initServer(context);
        runServer(phoneIps);
    }
}
