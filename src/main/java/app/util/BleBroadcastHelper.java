/*
 * Produces the 16-byte payload broadcast over BLE and schedules the periodic change of that
 * payload. The payload is an 8-byte random nonce followed by the first 8 bytes of SHA-256 over the
 * decoded device id and that nonce, so the bytes differ for each nonce. The nonce lives in the
 * static sCurrentNonce: getCurrentNonceDeviceIdBytes reuses it and creates one on first use, while
 * rotateNonceDeviceIdBytes replaces it. startChangeDeviceIdAlarm and cancelChangeDeviceIdAlarm
 * manage the alarm whose broadcast asks for that change.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.motorola.mobiledesktop.DesktopUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

public class BleBroadcastHelper {
    /**
     * Shared by all callers in the process, and null until the first get or rotate call.
     */
    public static byte[] sCurrentNonce = null;

    public static void cancelChangeDeviceIdAlarm(Context context){
        AppLog.debug("BleBroadcastHelper", "cancelChangeDeviceIdAlarm");
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(buildChangeDeviceIdIntent(context));
    }

    public static String encodeBase64(byte[] data){
        return Base64.encodeToString(data,Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String base64Str){
        return Base64.decode(base64Str,Base64.NO_WRAP);
    }

    /**
     * Request code 0 with the same action and package yields a matching PendingIntent each time,
     * which lets cancel find the scheduled alarm.
     */
    public static PendingIntent buildChangeDeviceIdIntent(Context context){
        return PendingIntent.getBroadcast(context, 0,
                new Intent("com.motorola.mobiledesktop.action_change_broadcast_device_id")
                        .setPackage(context.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static byte[] getRandom16Bytes(){
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        AppLog.debug("BleBroadcastHelper","getRandom16Bytes len:"+bytes.length+", random16Bytes:"+bytes);
        return bytes;
    }

    public static byte[] generateNonce(){
        SecureRandom secureRandom = new SecureRandom();
        byte[] nonce = new byte[8];
        secureRandom.nextBytes(nonce);
        AppLog.debug("BleBroadcastHelper","getNonce len:"+nonce.length+", nonce:"+encodeBase64(nonce));
        return nonce;
    }

    /**
     * For example, a 16-byte device id with nonce N is hashed as 24 bytes, and the result is N
     * followed by hash bytes 0 to 7. The output buffer holds exactly 16 bytes, so a nonce longer
     * than 8 bytes overflows it; that exception is logged and null is returned.
     */
    public static byte[] buildBroadcastBytes(byte[] deviceId,byte[] nonce){
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(deviceId.length + nonce.length);
            byteBuffer.put(deviceId);
            byteBuffer.put(nonce);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] result = digest.digest(byteBuffer.array());
            ByteBuffer broadcastBuffer = ByteBuffer.allocate(16);
            broadcastBuffer.put(nonce);
            broadcastBuffer.put(Arrays.copyOfRange(result,0,8));
            return broadcastBuffer.array();
        }catch (Exception e){
            AppLog.debug("BleBroadcastHelper","getBroadcastBytes exception:"+e.toString());
            return null;
        }
    }

    public static byte[] getCurrentNonceDeviceIdBytes(Context context) {
        AppLog.debug("BleBroadcastHelper","getCurrentNonceDeviceIdBytes sCurrentNonce:"+sCurrentNonce);
        String deviceId = DesktopUtils.getDeviceId(context);
        // The stored device id is Base64 text, and its decoded bytes, not the text, are what gets
        // hashed.
        byte[] deviceIdBytes = decodeBase64(deviceId);
        if(sCurrentNonce == null){
            sCurrentNonce = generateNonce();
        }
        return buildBroadcastBytes(deviceIdBytes,sCurrentNonce);
    }

    public static byte[] rotateNonceDeviceIdBytes(Context context) {
        AppLog.debug("BleBroadcastHelper","newNonceDeviceIdBytes");
        String deviceId = DesktopUtils.getDeviceId(context);
        byte[] deviceIdBytes = decodeBase64(deviceId);
        sCurrentNonce = generateNonce();
        return buildBroadcastBytes(deviceIdBytes,sCurrentNonce);
    }

    public static void startChangeDeviceIdAlarm(Context context) {
        AppLog.debug("BleBroadcastHelper","startChangeDeviceIdAlarm");
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildChangeDeviceIdIntent(context);
        am.cancel(pendingIntent);
        // Fires once, 1800000 ms (30 minutes) from now, even in idle mode. Cancelling first keeps
        // a single pending alarm.
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 1800000L,pendingIntent);
    }
}
