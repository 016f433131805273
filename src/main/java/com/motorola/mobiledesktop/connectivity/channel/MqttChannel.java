/*
 * Bridges an MQTT API to the channel interface. Incoming base64 payloads are decoded, decrypted
 * and passed to the channel listener along with the sender's device id. Outgoing strings are
 * encrypted and sent as base64 through the IMqttApis given to setMqttApi. One process-wide
 * instance is shared through getInstance, and sends run in order on a single worker thread. Until
 * an API is set, every send reports failure to its OnSendListener.
 */
package com.motorola.mobiledesktop.connectivity.channel;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.mobiledesktop.apis.intf.IMqttApis;
import com.motorola.mobiledesktop.connectivity.R4CipherUtils;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

import app.util.AppLog;
import app.util.BleBroadcastHelper;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives and sends data using MQTT.
 * 利用mqtt接收/发送数据
 */
public class MqttChannel extends R4BaseChannel {

  private static final String TAG = "R4MqttChannel";

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance to
   * other threads.
   */
  private static volatile MqttChannel instance = null;
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private Context context;
  private IMqttApis mqttApi;

  private MqttChannel(Context context) {
    this.context = context;
  }

  /**
   * Only the context from the first call is kept; later callers get the same instance whatever
   * context they pass.
   */
  public static MqttChannel getInstance(Context context) {
    if (instance == null) {
      synchronized (MqttChannel.class) {
        if (instance == null) {
          instance = new MqttChannel(context);
        }
      }
    }
    return instance;
  }

  public void receiveMqttData(String fsDeviceId, String remoteIp, String base64Data) {
    AppLog.debug(TAG, "receive MQTT data - fsDeviceId:" + fsDeviceId
        + ", remoteIp:" + remoteIp + ", msg:" + base64Data);
    if (!TextUtils.isEmpty(base64Data)) {
      byte[] data = BleBroadcastHelper.decodeBase64(base64Data);
      // Payloads shorter than 17 bytes are dropped without any callback, and the whole decoded
      // array, not a slice of it, goes to decryptData.
      if (data.length >= 17) {
        String jsonStr = R4CipherUtils.decryptData(context, data);
        AppLog.debug(TAG, "decryptByGCM2 jsonStr:" + jsonStr);
        if (listener != null && !TextUtils.isEmpty(jsonStr)) {
          listener.onMessage(6, jsonStr, fsDeviceId, true);
        }
      }
    }
  }

  public void setMqttApi(IMqttApis mqttApi) {
    this.mqttApi = mqttApi;
  }

  @Override
  public void sendBytes(RemoteClient client, byte[] bytes, boolean sendDisconnect,
      OnSendListener sendListener) {
    executor.execute(() -> {
      AppLog.debug(TAG, "MqttApi exist:" + (mqttApi != null));
      // Reads the field once so the null check and the call use the same reference even if
      // setMqttApi runs in the meantime.
      IMqttApis api = mqttApi;
      if (api != null && bytes != null) {
        api.sendMessage(client.getFsDeviceId(), BleBroadcastHelper.encodeBase64(bytes));
        if (sendListener != null) {
          sendListener.onSend(6, true);
        }
      } else if (sendListener != null) {
        sendListener.onSend(6, false);
      }
    });
  }

  @Override
  public void sendString(RemoteClient client, String data, boolean sendDisconnect,
      OnSendListener sendListener) {
    executor.execute(() -> {
      AppLog.debug(TAG, "MqttApi exist:" + (mqttApi != null));
      if (mqttApi != null) {
        ByteBuffer byteBuffer = R4CipherUtils.encryptData(context, data,
            R4CipherUtils.shouldEncrypt(client.getServiceId(), true),
            client.getDeviceId(), client.getNoncePhoneId());
        AppLog.debug(TAG, "send gatt data:" + data + ", byteBuffer:" + byteBuffer);
        // sendBytes queues a second task on the same single-thread executor, so the actual send
        // runs after this task returns and keeps its place behind earlier sends.
        if (byteBuffer != null) {
          // send data via MQTT
          sendBytes(client, byteBuffer.array(), sendDisconnect, sendListener);
        } else if (sendListener != null) {
          sendListener.onSend(6, false);
        }
      } else if (sendListener != null) {
        sendListener.onSend(6, false);
      }
    });
  }
}
