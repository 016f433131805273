/*
 * Builds and parses framed messages that carry a device id, a one-byte type and either a
 * ciphertext or a plaintext body. encryptData puts the base64-decoded nonce id first and then type
 * 1, and it uses those same leading bytes as AES-GCM associated data. decryptData reads the first
 * 16 bytes as the sender id and byte 16 as the type, then decrypts or returns the body. Both
 * methods get the shared secret key from DeviceHelper by real device id, so a key must already be
 * stored for a peer before ciphertext can be exchanged. shouldEncrypt picks which service ids need
 * encryption before pairing.
 */
package com.motorola.mobiledesktop.connectivity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.motorola.mobiledesktop.DesktopUtils;

import ble.AesGcmCipher;

import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;
import app.util.AppLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class R4CipherUtils {
    private static final String TAG = "R4CipherUtils";

    /**
     * Chooses the frame by key, not by the flag: a stored key always gives a ciphertext frame, no
     * key with encrypt false gives plaintext, and no key with encrypt true returns null.
     */
    public static ByteBuffer encryptData(Context context, String send, boolean encrypt,
                                         String realDeviceId, String noncePhoneId) {
        AppLog.debug(TAG, "encryptByGCM data:" + send + ", noncePhoneId:" + noncePhoneId + ", nonceClientId:" + realDeviceId);
        // With no nonce id given, the device's own nonce id from DesktopUtils is used, so the
        // frame always starts with some id.
        if (TextUtils.isEmpty(noncePhoneId)) {
            AppLog.debug(TAG, "noncePhoneId is null");
            noncePhoneId = DesktopUtils.getNonceDeviceId(context);
        }
        byte[] phoneIdBytes = BleBroadcastHelper.decodeBase64(noncePhoneId);
        DeviceHelper deviceHelper = DeviceHelper.getInstance();
        // The key lookup uses the resolved real id, not the id passed in.
        realDeviceId = deviceHelper.getRealDeviceId(context, realDeviceId);
        String secretKey = deviceHelper.getSecretKeyByRealDeviceId(realDeviceId);
        AppLog.debug(TAG, "encryptByGCM shouldEncrypt:" + encrypt + ", secretKey:" + (TextUtils.isEmpty(secretKey) ? "empty" : "***")
                          + ",  realClientId:" + realDeviceId + ",  data:" + send);
        ByteBuffer result = null;
        if (!TextUtils.isEmpty(secretKey)) {
            // The associated data is the id followed by type byte 1, which matches the first 17
            // bytes decryptData takes as associated data when the id is 16 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(phoneIdBytes.length + 1);
            buffer.put(phoneIdBytes);
            byte ciphertext = 1;
            buffer.put(ciphertext);
            byte[] iv = AesGcmCipher.generateNonce();
            byte[] encryptData = AesGcmCipher.encrypt(send, secretKey, iv, buffer);
            AppLog.debug(TAG, "encryptByGCM encryptData len:" + encryptData.length + ", iv len:" + iv.length + ", iv:" + BleBroadcastHelper.encodeBase64(
                    iv) + ", aad:" + BleBroadcastHelper.encodeBase64(buffer.array()));
            // With a 16-byte id and a 12-byte IV, the frame is 29 + N bytes for N encrypted bytes,
            // which is the layout decryptData slices.
            result = ByteBuffer.allocate(phoneIdBytes.length + 1 + iv.length + encryptData.length);
            result.put(phoneIdBytes);
            result.put(ciphertext);
            result.put(iv);
            result.put(encryptData);
        } else if (!encrypt) {
            // plaintext
            String msg = send.replace(new Gson().toJson(DesktopUtils.getDeviceId(context)), new Gson().toJson(noncePhoneId));
            AppLog.debug(TAG, "encryptByGCM final send plaintext data:" + msg);
            // Uses the platform default charset, as does new String in decryptData.
            byte[] msgBytes = msg.getBytes();
            result = ByteBuffer.allocate(phoneIdBytes.length + 1 + msgBytes.length);
            result.put(phoneIdBytes);
            result.put((byte) 2);
            result.put(msgBytes);
        }
        return result;
    }

    /**
     * True only for an unpaired peer on a service id other than 2, 255 or 996; for example,
     * service 5 unpaired gives true and the same service paired gives false.
     */
    public static boolean shouldEncrypt(int serviceId, boolean paired) {
        return !paired && serviceId != 2 && serviceId != 255 && serviceId != 996;
    }

    /**
     * Returns null on null or short input, on any type byte other than 1 or 2, or on ciphertext
     * with no stored key; otherwise it returns the body or whatever AesGcmCipher.decrypt gives.
     */
    public static String decryptData(Context context, byte[] data) {
        // +-----------------+--------------------+-------------------------------+
        // |   device id     |   cmd type         |     cipher text               |
        // +-----------------+--------------------+-------------------------------+
        // |    16 bytes     |     1 byte         |   variable length             |
        // +-----------------+--------------------+-------------------------------+
        //
        // byte 17 is ### 1 for ciphertext, 2 for plaintext###
        // byte 18-29 are iv of ciphertext ###if cmd type is ciphertext###
        if (data == null || data.length < 17) {
            AppLog.debug(TAG, "decryptByGCM data too short");
            return null;
        }
        DeviceHelper deviceHelper = DeviceHelper.getInstance();
        // The first 16 bytes map to the sender's real id, which selects the key.
        byte[] clientIdBytes = Arrays.copyOf(data, 16);
        String realDeviceId = deviceHelper.getRealDeviceIdByBytes(context, clientIdBytes);
        byte cmdType = data[16];
        String secretKey = deviceHelper.getSecretKeyByRealDeviceId(realDeviceId);
        AppLog.debug(TAG, "decryptByGCM secretKey:" + (TextUtils.isEmpty(secretKey) ? "empty" : "***") + ", realClientId:" + realDeviceId
                          + ", cmdByte:" + cmdType);
        String decryptData = null;
        if (cmdType == 2) {
            AppLog.debug(TAG, "decryptByGCM plaintext");
            // A stored key with a plaintext frame means the peer has dropped the pairing, so our
            // record is removed before the body is returned.
            if (!TextUtils.isEmpty(secretKey)) {
                AppLog.debug(TAG, "PC have deleted us from its paired devices, delete pc from our paired devices");
                if (!TextUtils.isEmpty(realDeviceId)) {
                    deviceHelper.deletePairedDevice(context, realDeviceId);
                }
            }
            byte[] dataBytes = Arrays.copyOfRange(data, 17, data.length);
            decryptData = new String(dataBytes);
        } else if (cmdType == 1) {
            AppLog.debug(TAG, "decryptByGCM ciphertext");
            byte[] aad = Arrays.copyOf(data, 17);
            // copyOfRange pads with zeros past the end, so a 20-byte frame still gives a 12-byte
            // IV, but the length check below then skips decryption.
            byte[] iv = Arrays.copyOfRange(data, 17, 29);
            AppLog.debug(TAG, "decryptByGCM ivBytes len:" + iv.length + ", iv:" + BleBroadcastHelper.encodeBase64(iv) + ", aad:" + BleBroadcastHelper.encodeBase64(
                    aad));
            // At exactly 29 bytes the cipher body is empty and is still passed to decrypt.
            if (!TextUtils.isEmpty(secretKey) && data.length >= 29) {
                byte[] cipherBytes = Arrays.copyOfRange(data, 29, data.length);
                decryptData = AesGcmCipher.decrypt(cipherBytes, secretKey, iv, aad);
            }
        }
        AppLog.debug(TAG, "decryptByGCM - jsonStr:" + decryptData);
        return decryptData;
    }
}
