/*
 * Handles three broadcasts: boot completion, which is only logged; BLE GATT data, which is split
 * on a one-off background thread into a device id and a command; and the device-id rotation alarm.
 * GATT data either removes a paired device (command 3) or is decrypted and handed to
 * R4ConnectivityManager. When decryption fails on command 1, it answers with an un-pair request
 * and then disconnects GATT. The rotation action changes the BLE broadcast id and re-arms the
 * alarm while the BLE service switch is on, and cancels the alarm otherwise.
 */
package com.motorola.mobiledesktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.motorola.bleservice.IGattRequestCallback;
import com.motorola.mobiledesktop.connectivity.R4CipherUtils;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;

import app.util.AppLog;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RdpReceiver extends BroadcastReceiver {

    private static final String TAG = "RdpReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            AppLog.debug(TAG, "ACTION_BOOT_COMPLETED");
        } else if ("com.motorola.bleservice.action.GATT_DATA_RECEIVED".equals(action)) {
            // Each broadcast gets a new single-thread executor. Calling shutdown right after
            // submitting lets its thread finish the task and then end, so onReceive returns
            // without waiting.
            ExecutorService gattExecutor = Executors.newSingleThreadExecutor();
            gattExecutor.execute(() -> {
                byte[] data = intent.getByteArrayExtra("data");
                String address = intent.getStringExtra("address");
                AppLog.debug(TAG, "receive ble gatt data - address:" + address + ", data length:" + data.length +  ", data:" + DesktopUtils.toHexString(data));

                // check if it is a request
                final int rawDataLength = 17; // 16bytes deviceId + 1byte command
                if (data.length < rawDataLength) {
                    return; // do nothing if data length is wrong
                }

                // decode the deviceId in the request
                DeviceHelper deviceHelper = DeviceHelper.getInstance();
                // The first 16 bytes are encoded as Base64 and resolved to the stored device id.
                // An empty result skips the un-pair.
                byte[] rawData = Arrays.copyOf(data, 16);
                String deviceId = BleBroadcastHelper.encodeBase64(rawData);
                String comingRealDeviceId = deviceHelper.getRealDeviceId(context, deviceId);
                byte command = data[16];
                AppLog.debug(TAG, "receive ble cmdByte:" + command);
                if (command == 3) {
                    AppLog.debug(TAG, "receive - Un-pair comingRealDeviceId:" + comingRealDeviceId);
                    if (!TextUtils.isEmpty(comingRealDeviceId)) {
                        deviceHelper.deletePairedDevice(context, comingRealDeviceId);
                    }
                } else {
                    // Decryption gets the whole payload, including the id and command bytes.
                    // Whether the command is 1 is passed to handleReceivedGatt as the final flag.
                    String msg = R4CipherUtils.decryptData(context, data);
                    if (!TextUtils.isEmpty(msg)) {
                        R4ConnectivityManager.getInstance(context)
                                .handleReceivedGatt(
                                        1,
                                        msg,
                                        address,
                                        command == 1
                                );
                    } else if (command == 1) {
                        AppLog.debug(TAG, "receive - Cannot decrypt received data");
                        // The reply carries this device's current broadcast id followed by the
                        // un-pair command. GATT is disconnected once the send reports any result.
                        byte[] uuidBytes = BleBroadcastHelper.getCurrentNonceDeviceIdBytes(context);
                        ByteBuffer byteBuffer = ByteBuffer.allocate(uuidBytes.length + 1);  // device id + 1byte command
                        byteBuffer.put(uuidBytes);
                        byteBuffer.put((byte) 3); // un-pair command
                        MotoDiscoveryManager.getInstance(context.getApplicationContext()).sendBleRequest(address, byteBuffer.array(), new IGattRequestCallback.Stub() {
                            @Override
                            public void onGattRequestResult(int result) {
                                AppLog.debug(TAG, "Cannot decrypt data, send back ret:" + result);
                                MotoDiscoveryManager.getInstance(context.getApplicationContext()).disconnectGattService(address);
                            }
                        });
                    }
                }
            });
            gattExecutor.shutdown();
        } else if ("com.motorola.mobiledesktop.action_change_broadcast_device_id".equals(action)) {
            boolean bleServiceSwitchOn = MotoDiscoveryManager.getInstance(context).isBleServiceSwitchOn();
            AppLog.debug(TAG, "receive ACTION_CHANGE_BROADCAST_DEVICE_ID:" + bleServiceSwitchOn);
            if (bleServiceSwitchOn) {
                // Rotating the id and scheduling the alarm again keeps the change recurring while
                // the switch stays on.
                byte[] uuid = BleBroadcastHelper.rotateNonceDeviceIdBytes(context);
                MotoDiscoveryManager.getInstance(context).changeBleBroadcastDeviceId(uuid);
                BleBroadcastHelper.startChangeDeviceIdAlarm(context);
            } else {
                BleBroadcastHelper.cancelChangeDeviceIdAlarm(context);
            }
        }

    }
}
