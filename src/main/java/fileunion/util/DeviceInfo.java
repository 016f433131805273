package fileunion.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;

import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.io.File;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.ble.BleDeviceUtils;
import app.runtime.ShareTransferManager;
import cert.SelfSignedCert;

/**
 * State of this phone for the phone-to-phone file share (Wi-Fi Direct + WebSocket): radios,
 * folders, Wi-Fi Direct group credentials, TLS contexts and the transfer's reason codes
 * (0 timeout, 1 cancelled, 2 failed, 3 not enough space).
 */
public class DeviceInfo {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static SSLContext serverSslContext;

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = context.getSystemService(LocationManager.class);
        return lm != null && lm.isLocationEnabled();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = context.getApplicationContext().getSystemService(WifiManager.class);
        return wm != null && wm.isWifiEnabled();
    }

    public static boolean isHotspotEnabled(Context context) {
        WifiManager wm = context.getApplicationContext().getSystemService(WifiManager.class);
        try {
            return wm != null && wm.isWifiApEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bm = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Phone-to-phone sharing runs where the product supports it and its switch is on. */
    public static boolean isFileExUnionAllowed(Context context) {
        return BleDeviceUtils.isMobileDesktopSupported() && BleDeviceUtils.isFileUnionTransferEnabled(context);
    }

    /** Whether share devices (phones) may stand in the PC list: same rule as {@link #isFileExUnionAllowed}. */
    public static boolean getLocal(Context context) {
        return isFileExUnionAllowed(context);
    }

    /** The file-transfer devices found nearby, share devices filtered as the share switch says. */
    public static List<DeviceBean> getDeviceList(Context context) {
        return ShareTransferManager.filterDevices(getLocal(context),
                MotoDiscoveryManager.getInstance(context).getDeviceListByServiceId(2));
    }

    /** Folder (with a trailing separator) that received files are written to. */
    public static String getReceivePath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where an incoming mission is saved: every file of it goes to the receive folder. */
    public static String getSavePath(int fileCount, String mimeType, String senderName) {
        return getReceivePath();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** A Wi-Fi Direct group name; the platform requires the "DIRECT-xy" prefix. */
    public static String getWifiP2pSsid() {
        return "DIRECT-" + random(2) + "-" + Build.MODEL.replace(' ', '_');
    }

    public static String getWifiP2pPsk() {
        return random(12);
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String generateTaskId() {
        return UUID.randomUUID().toString();
    }

    /** Text for a failed send or receive with the given reason code. */
    public static String getErrorReason(Context context, int code, boolean receiving) {
        switch (code) {
            case 0:
                return context.getString(R.string.file_union_error_timeout);
            case 1:
                return context.getString(receiving ? R.string.file_union_error_receive_cancelled
                        : R.string.file_union_error_send_cancelled);
            case 3:
                return context.getString(R.string.file_union_error_no_space);
            default:
                return context.getString(receiving ? R.string.file_union_error_receive_failed
                        : R.string.file_union_error_send_failed);
        }
    }

    /** The reason code a peer sent in a status message; -1 when there is none. */
    public static int getReasonCode(String reason) {
        return parseIntOrDefault(reason, -1);
    }

    /** The status message's reason for a task this side ends: its code as text. */
    public static String getReasonContent(int code, String reason) {
        return String.valueOf(code);
    }

    /** Same as {@link #getReasonContent}: the peer reads the reason back as a number. */
    public static String reasonText(int code, String reason) {
        return getReasonContent(code, reason);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static KeyPairGenerator getKeyPairGenerator() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, RANDOM);
            return generator;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SSLContext createSslContext(KeyManager[] keyManagers, X509TrustManager trustManager) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, trustManager == null ? null : new TrustManager[]{trustManager}, RANDOM);
        return context;
    }

    /** TLS context of the share server, with a self-signed certificate made once per process. */
    public static synchronized SSLContext getServerSslContext() {
        if (serverSslContext == null) {
            try {
                SelfSignedCert cert = new SelfSignedCert("MotoShareServer", null);
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);
                ks.setKeyEntry("MotoShareServer", cert.getPrivateKey(), new char[0],
                        new Certificate[]{cert.getCertificate()});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, new char[0]);
                serverSslContext = createSslContext(kmf.getKeyManagers(), null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return serverSslContext;
    }

    /** Extension of a file name without the dot, or "" when it has none. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
