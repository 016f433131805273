/*
 * Exchanges encrypted channel data with devices found over mDNS, through MdnsManager, which sends
 * and closes by remote IP. Outgoing strings are encrypted and then sent as bytes, with the IP
 * looked up by device name when the client has none. Incoming byte frames are split into a 16-byte
 * device id and a command byte, decrypted, and passed to the channel listener. A decryption
 * failure starts an unpair exchange: the side that cannot decrypt answers with command 3, and the
 * side that receives 3 deletes the pairing and reports the failure. All sends are queued on one
 * single-thread executor.
 */
package com.motorola.mobiledesktop.connectivity.channel;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.connectivity.R4CipherUtils;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.mdns.MdnsManager;
import com.motorola.mobiledesktop.mdns.NsdReadyForDevice;
import com.motorola.mobiledesktop.mdns.WsGattMsgListener;

import app.util.AppLog;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives and sends data using WiFi.
 */
public class WifiChannel extends R4BaseChannel {

  private static final String TAG = "R4WifiChannel";

  private Context context;
  private MdnsManager mdnsManager;
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  private WsGattMsgListener gattListener = new WsGattMsgListener() {
    @Override
    public void onMessage(String remoteIp, String msg) {
      // Text frames are only logged; only byte frames are processed.
      AppLog.debug(TAG, "onMessage remoteIp:" + remoteIp + ", message:" + msg);
    }

    @Override
    public void onMessage(String remoteIp, byte[] data) {
      AppLog.debug(TAG, "receive wifi mdns data remoteIp:" + remoteIp
          + ", data len:" + data.length + ", data:" + DesktopUtils.toHexArrayString(data));
      // 16-byte device id followed by a command byte
      if (data.length >= 17) {
        DeviceHelper deviceHelper = DeviceHelper.getInstance();

        byte[] nonceBytes = Arrays.copyOf(data, 16);
        // The sender id is the base64 form of the first 16 bytes; getRealDeviceId maps it, and an
        // empty result skips the deletion below.
        String comingDeviceId = BleBroadcastHelper.encodeBase64(nonceBytes);
        String comingRealDeviceId = deviceHelper.getRealDeviceId(context, comingDeviceId);

        byte cmdByte = data[16];
        AppLog.debug(TAG, "receive ble cmdByte:" + cmdByte);
        // command 3: the remote side could not decrypt our data, so unpair
        if (cmdByte == 3) {
          AppLog.debug(TAG, "receive - Un-pair comingRealDeviceId:" + comingRealDeviceId);
          if (!TextUtils.isEmpty(comingRealDeviceId)) {
            deviceHelper.deletePairedDevice(context, comingRealDeviceId);
          }
          // The listener is told even when no pairing was found, with error code 16 and source 3.
          if (WifiChannel.this.listener != null) {
            RemoteClient remoteClient = new RemoteClient();
            remoteClient.setDeviceId(comingDeviceId);
            remoteClient.setRealDeviceId(comingRealDeviceId);
            remoteClient.setSource(String.valueOf(3));
            WifiChannel.this.listener
                .onSendResult(remoteClient, "", false, 16,
                    "Client cannot decrypt our sent data");
          }
        } else {
          // decrypt the received data into a json string
          String jsonStr = R4CipherUtils.decryptData(context, data);
          // The whole frame, id and command byte included, went to decryptData; the flag passed on
          // is true only for command 1.
          if (!TextUtils.isEmpty(jsonStr)) {
            if (WifiChannel.this.listener != null) {
              WifiChannel.this.listener.onMessage(3, jsonStr, remoteIp, cmdByte == 1);
            }
          } else {
            // Only command 1 triggers a reply, so a frame with another command that fails to
            // decrypt is reported locally without answering the sender.
            if (cmdByte == 1) {
              AppLog.debug(TAG, "receive - Cannot decrypt received data");
              byte[] bytes = BleBroadcastHelper.getCurrentNonceDeviceIdBytes(context);
              // The reply is our current nonce id bytes plus one byte 3; a 16-byte id gives a
              // 17-byte frame that passes the length check on the receiving side.
              ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length + 1);
              byteBuffer.put(bytes);
              byteBuffer.put((byte) 3);
              AppLog.debug(TAG, "Send cannot decrypt data");
              RemoteClient remoteClient = new RemoteClient();
              remoteClient.setIp(remoteIp);
              // The temporary client holds only the sender's IP, so sendBytes skips the name
              // lookup, and closeChannel true closes that IP's socket afterwards. No send listener
              // is given, so the outcome only reaches the log.
              sendBytes(remoteClient, byteBuffer.array(), true, null);
            }
            // Reported with code 32 whether or not a reply was sent.
            if (WifiChannel.this.listener != null) {
              RemoteClient remoteClient = new RemoteClient();
              remoteClient.setDeviceId(comingDeviceId);
              remoteClient.setRealDeviceId(comingRealDeviceId);
              remoteClient.setSource(String.valueOf(3));
              WifiChannel.this.listener
                  .onSendResult(remoteClient, "", false, 32,
                      "Cannot decrypt received data or data is empty");
            }
          }
        }
      }
    }
  };

  public WifiChannel(Context context) {
    this.context = context;
    this.mdnsManager = MdnsManager.getInstance(context);
    this.mdnsManager.addMessageListener(gattListener);
  }

  @Override
  public void sendBytes(RemoteClient client, byte[] bytes, boolean closeChannel,
      OnSendListener sendListener) {
    executor.execute(() -> {
      if (bytes != null) {
        // look up the remote IP among the discovered mdns devices by name
        if (TextUtils.isEmpty(client.getIp())) {
          AppLog.debug(TAG, "send ip is empty, update from WifiMdnsManager");
          // The lookup compares the client's device name with each service name, ignoring case,
          // and takes the first match; with none, the IP stays null and the send fails below.
          String remoteIp = null;
          for (NsdReadyForDevice device : mdnsManager.getDevices()) {
            if (client.getDeviceName().equalsIgnoreCase(device.getServiceName())) {
              remoteIp = device.getHostAddress();
              break;
            }
          }
          // The found IP is written into the caller's client, so later sends with the same client
          // skip this lookup.
          client.setIp(remoteIp);
        }
        AppLog.debug(TAG, "send wifi mdns remoteIp:" + client.getIp());
        if (!TextUtils.isEmpty(client.getIp())) {
          AppLog.debug(TAG, "send wifi mdns HEX data:"
              + DesktopUtils.toHexArrayString(bytes));
          mdnsManager.sendBytes(client.getIp(), bytes, new MdnsManager.WsGattSendListener() {
            @Override
            public void onFailure(String remoteIp, int errorCode, String message) {
              AppLog.debug(TAG,
                  "onFailure remoteIp:" + remoteIp + ", closeChannel:" + closeChannel);
              // On both outcomes disconnect runs before the listener, closing the socket for this
              // IP.
              if (closeChannel) {
                disconnect(client);
              }
              if (sendListener != null) {
                sendListener.onSend(3, false);
              }
            }

            @Override
            public void onSuccess(String remoteIp) {
              AppLog.debug(TAG,
                  "onSuccess remoteIp:" + remoteIp + ", closeChannel:" + closeChannel);
              if (closeChannel) {
                disconnect(client);
              }
              if (sendListener != null) {
                sendListener.onSend(3, true);
              }
            }
          });
          // Returning here leaves the result to the mdns callbacks; the failure report below runs
          // only when bytes are null or no IP was found.
          return;
        }
      }
      if (sendListener != null) {
        sendListener.onSend(3, false);
      }
    });
  }

  @Override
  public void sendString(RemoteClient client, String data, boolean closeChannel,
      OnSendListener sendListener) {
    executor.execute(() -> {
      AppLog.debug(TAG, "send wifi mdns data:" + data);
      // The third argument is false only when the client's service id is 2.
      ByteBuffer byteBuffer = R4CipherUtils.encryptData(context, data,
          client.getServiceId() != 2, client.getDeviceId(),
          client.getNoncePhoneId());
      AppLog.debug(TAG, "send wifi mdns byteBuffer:" + byteBuffer);
      if (byteBuffer != null) {
        // sendBytes queues another task on this executor, so the send starts after this task ends
        // and stays behind earlier queued sends.
        sendBytes(client, byteBuffer.array(), closeChannel, sendListener);
      } else if (sendListener != null) {
        sendListener.onSend(3, false);
      }
    });
  }

  @Override
  public void disconnect(RemoteClient client) {
    AppLog.debug(TAG, "disconnect ip:" + client.getIp());
    // Clients without an IP are ignored, so this does nothing until a lookup or caller has filled
    // one in.
    if (!TextUtils.isEmpty(client.getIp())) {
      mdnsManager.closeWebSocket(client.getIp());
    }
  }
}
