/*
 * Checks whether a remote client carries enough connection data to be used, without moving any
 * bytes. sendString parses the JSON into GattData on a worker thread and reports the check result
 * to the send listener. On success it also hands the client, serialized back to JSON, to the
 * channel listener.
 */
package com.motorola.mobiledesktop.connectivity.channel;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.motorola.mobiledesktop.connectivity.bean.GattData;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

import app.util.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives data using QR Code.
 * 直接通过GattData解析
 */
public class QrCodeChannel extends R4BaseChannel {

  private static final String TAG = "R4QrCodeChannel";
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  @Override
  public void sendBytes(RemoteClient client, byte[] bytes, boolean closeChannel,
      OnSendListener sendListener) {
    // Delegates with an empty string, which Gson parses to null, so this path reports false and
    // never notifies the channel listener.
    sendString(client, "", closeChannel, sendListener);
  }

  @Override
  public void sendString(RemoteClient client, String jsonStr, boolean closeChannel,
      OnSendListener sendListener) {
    executor.execute(() -> {
      GattData gattData = new Gson().fromJson(jsonStr, GattData.class);
      boolean isConnected = false;
      if (gattData != null && client != null) {
        // cmd 0 with policies, token, fp and websocket port marks a usable client
        if (gattData.getCmd() == 0) {
          if (client.getPolicies() != null && client.getPolicies().size() > 0
              && !TextUtils.isEmpty(client.getToken())
              && !TextUtils.isEmpty(client.getFp())
              && client.getWsPort() > 0) {
            isConnected = true;
          }
        }
      }
      AppLog.debug(TAG, "Check ip policy ret:" + isConnected);
      if (sendListener != null) {
        // The send listener is told first, before any message reaches the channel listener.
        sendListener.onSend(0, isConnected);
      }
      if (isConnected && listener != null) {
        listener.onMessage(2, new Gson().toJson(client), null, true);
      }
    });
  }

}
