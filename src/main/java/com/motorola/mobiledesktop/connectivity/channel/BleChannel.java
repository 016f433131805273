/*
 * Carries messages over BLE GATT through the discovery manager. Incoming notifications and
 * outgoing sends both run on one single-thread executor, so they are handled one at a time, in the
 * order they were queued. Each incoming packet starts with 16 bytes of sender id and one header
 * byte. Header 3 is an un-pair request; other headers are decrypted and passed to the listener,
 * and a header-1 packet that fails to decrypt is answered with a header-3 packet. sendString
 * encrypts text and hands it to sendBytes, which finds a current BLE address for the client before
 * writing.
 */
package com.motorola.mobiledesktop.connectivity.channel;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.bleservice.IGattNotificationCallback;
import com.motorola.bleservice.IGattRequestCallback;
import com.motorola.mobiledesktop.connectivity.R4CipherUtils;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import app.util.AppLog;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleChannel extends R4BaseChannel {


    private Context context;

    private final MotoDiscoveryManager discoveryManager;
    /**
     * One worker thread handles both receiving and sending. A task that calls sendBytes queues the
     * actual write behind itself rather than running it inline.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Field initializers, including gattCallback and executor, run before this body, so the
     * callback already exists when the service listener registers it.
     */
    public BleChannel(Context ctx) {
        this.context = ctx;

        discoveryManager = MotoDiscoveryManager.getInstance(ctx.getApplicationContext());

        // The listener registers gattCallback when the BLE service connects and removes itself on
        // the first disconnect, so later reconnections no longer reach it.
        discoveryManager.addBleServiceListener(new MotoDiscoveryManager.OnBleServiceListener() {
            @Override
            public void onBleServiceConnected() {
                AppLog.debug("R4BleChannel", "onBleServiceConnected");
                discoveryManager.registerGattNotification(gattCallback);
            }

            @Override
            public void onBleServiceDisconnected() {
                AppLog.debug("R4BleChannel", "onBleServiceDisconnected");
                discoveryManager.removeBleServiceListener(this);
            }
        });
    }


    /**
     * Called for each GATT notification; the work is moved onto the executor so the calling thread
     * returns at once.
     */
    private final IGattNotificationCallback gattCallback = new IGattNotificationCallback.Stub() {
        @Override
        public void onGattNotificationResult(String address, byte[] data) {
            executor.execute(() -> {
                AppLog.debug("R4BleChannel", "receive ble gatt data - address:" + address + ", data length:" + data.length + ", data:" + DesktopUtils.toHexArrayString(data));
                // Packets shorter than 17 bytes have no header and are ignored. For a 40-byte
                // packet, bytes 0 to 15 become the base64 sender id, byte 16 is the header, and
                // the whole array goes to decryptData.
                if (data.length >= 17) {
                    final DeviceHelper deviceHelper = DeviceHelper.getInstance();
                    final String comingDeviceId = BleBroadcastHelper.encodeBase64(Arrays.copyOf(data, 16));
                    // The real id may be empty when the sender is not known locally; the un-pair
                    // branch then skips the delete but still notifies the listener.
                    final String comingRealDeviceId = deviceHelper.getRealDeviceId(context, comingDeviceId);
                    final byte dataHeader = data[16];
                    AppLog.debug("R4BleChannel", "receive ble cmdByte:" + (int) dataHeader);

                    // header 3: un-pair
                    if (dataHeader == 3) {
                        AppLog.debug("R4BleChannel", "receive - Un-pair comingRealDeviceId:" + comingRealDeviceId);
                        if (!TextUtils.isEmpty(comingRealDeviceId)) {
                            deviceHelper.deletePairedDevice(context, comingRealDeviceId);
                        }
                        if (listener != null) {
                            // This RemoteClient exists only to carry the sender's ids and source
                            // "1", the BLE key in ChannelManager, to the listener; error code 0x10
                            // marks the peer's un-pair request.
                            RemoteClient mockRemoteClient = new RemoteClient();
                            mockRemoteClient.setDeviceId(comingDeviceId);
                            mockRemoteClient.setRealDeviceId(comingRealDeviceId);
                            mockRemoteClient.setSource(String.valueOf(1));
                            listener.onSendResult(mockRemoteClient, "", false, 0x10, "Client cannot decrypt our sent data");
                        }
                        return;
                    }

                    // Decryption receives the full packet, header included; an empty or null
                    // result counts as failure.
                    final String dataStr = R4CipherUtils.decryptData(context, data);
                    if (!TextUtils.isEmpty(dataStr)) {
                        if (listener != null) {
                            // Only header 1 marks the delivered message as secure.
                            listener.onMessage(1, dataStr, address, dataHeader == 1);
                        }
                    } else {
                        if (dataHeader == 1) {
                            AppLog.debug("R4BleChannel", "receive - Cannot decrypt received data");
                            // Reply with the un-pair header when the received data cannot be decrypted.
                            final byte[] currentNonceDeviceIdBytes = BleBroadcastHelper.getCurrentNonceDeviceIdBytes(context);
                            final ByteBuffer buffer = ByteBuffer.allocate(currentNonceDeviceIdBytes.length + 1);
                            buffer.put(currentNonceDeviceIdBytes);
                            buffer.put((byte) 3);
                            AppLog.debug("R4BleChannel", "Send cannot decrypt data");
                            RemoteClient mockRemoteClient = new RemoteClient();
                            mockRemoteClient.setBleAddress(address);
                            // closeChannel is true so the GATT link is dropped after the reply,
                            // and with no listener no result is reported for it. The write runs
                            // after the current task on the same executor.
                            sendBytes(mockRemoteClient, buffer.array(), true, null);
                        }

                        // To notify listener of the decrypt error.
                        if (listener != null) {
                            // The listener learns of the failure with code 0x20, whatever the
                            // header was.
                            RemoteClient mockRemoteClient = new RemoteClient();
                            mockRemoteClient.setDeviceId(comingDeviceId);
                            mockRemoteClient.setRealDeviceId(comingRealDeviceId);
                            mockRemoteClient.setSource(String.valueOf(1));
                            listener.onSendResult(mockRemoteClient, "", false, 0x20, "Cannot decrypt received data or data is empty");
                        }
                    }
                }
            });
        }
    };


    /**
     * Reports to sendListener with channel id 1. The result is true only when the GATT request
     * callback returns operation 0. It is false when bytes are null or no address can be found.
     */
    @Override
    public void sendBytes(RemoteClient client, byte[] bytes, boolean closeChannel, OnSendListener sendListener) {
        executor.execute(() -> {
            boolean success = false;
            if (bytes != null) {
                AppLog.debug("R4BleChannel", "send - ble address:" + client.getBleAddress());
                // Check and find ble address
                if (TextUtils.isEmpty(client.getBleAddress()) || !discoveryManager.isBleConnected(client.getBleAddress())) {
                    AppLog.debug("R4BleChannel", "Ble addr is empty or disconnected, loop for latest ble address");
                    final DeviceHelper deviceHelper = DeviceHelper.getInstance();
                    List<DeviceBean> devices = discoveryManager.getScanDeviceList();
                    if (devices != null) {
                        for (DeviceBean device : devices) {
                            String id = device.getId();
                            if (!TextUtils.isEmpty(id) && deviceHelper.isSameDevice(context, id, client.getDeviceId())) {
                                AppLog.debug("R4BleChannel", "update ble address:" + device.getMacAddress());
                                client.setBleAddress(device.getMacAddress());
                                break;
                            }
                        }
                    }
                }

                final String bleAddress = client.getBleAddress();
                AppLog.debug("R4BleChannel", "send ble gatt data bleAddress:" + bleAddress);
                if (!TextUtils.isEmpty(bleAddress)) {
                    AppLog.debug("R4BleChannel", "send ble HEX data:" + DesktopUtils.toHexArrayString(bytes));
                    discoveryManager.sendBleRequest(bleAddress, bytes, new IGattRequestCallback.Stub() {
                        @Override
                        public void onGattRequestResult(int operation) {
                            AppLog.debug("R4BleChannel", "send gatt data ret:" + operation + ", closeChannel:" + closeChannel + "\n, client:" + client);
                            if (closeChannel) {
                                // The link is closed before the listener is told, so a listener
                                // that sends again finds the link already closed.
                                disconnect(client);
                            }

                            if (sendListener != null) {
                                sendListener.onSend(1, operation == 0);
                            }
                        }
                    });
                    // Returning here means the failure report below runs only when no write was
                    // attempted.
                    return;
                }
            }
            if (sendListener != null) {
                sendListener.onSend(1, success);
            }
        });
    }

    /**
     * The boolean given to encryptData is false for service ids 2 and 996 and true for all others.
     * A null buffer is reported as failure on channel 1; otherwise sendBytes queues the write as a
     * second executor task.
     */
    @Override
    public void sendString(RemoteClient client, String data, boolean closeChannel, OnSendListener sendListener) {
        executor.execute(() -> {
            final ByteBuffer byteBuffer = R4CipherUtils.encryptData(context, data, client.getServiceId() != 2 && client.getServiceId() != 996, client.getDeviceId(), client.getNoncePhoneId());
            AppLog.debug("R4BleChannel", "send gatt data:" + data + ", byteBuffer:" + byteBuffer);
            if (byteBuffer != null) {
                sendBytes(client, byteBuffer.array(), closeChannel, sendListener);
            } else if (sendListener != null) {
                sendListener.onSend(1, false);
            }
        });
    }

    /**
     * A GATT connection is closed only when the client has a BLE address; with none, the call just
     * logs.
     */
    @Override
    public void disconnect(RemoteClient client) {
        AppLog.debug("R4BleChannel", "disconnect:" + client.getBleAddress());
        if (!TextUtils.isEmpty(client.getBleAddress())) {
            discoveryManager.disconnectGattService(client.getBleAddress());
        }
    }
}
