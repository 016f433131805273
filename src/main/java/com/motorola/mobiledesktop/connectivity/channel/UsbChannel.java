/*
 * Carries channel traffic over the USB link managed by UsbDiscoveryManager. The constructor
 * registers a listener that forwards non-empty incoming text to the channel listener. The send
 * methods pass bytes or text to the manager as given and report its boolean result with code 0.
 * Incoming messages and outgoing sends share one single-thread executor, so they are handled one
 * at a time in arrival order.
 */
package com.motorola.mobiledesktop.connectivity.channel;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.mdns.NsdReadyForDevice;
import com.motorola.mobiledesktop.mdns.UsbDiscoveryManager;

import app.util.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives and sends data using Usb.
 */
public class UsbChannel extends R4BaseChannel {

  private static final String TAG = "R4UsbChannel";

  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final MotoDiscoveryManager discoveryManager;
  private final UsbDiscoveryManager usbDiscoveryManager;

  /**
   * Initialized as a field, so it already exists when the constructor body registers it.
   */
  private final UsbDiscoveryManager.MotWsGattListener gattListener =
      new UsbDiscoveryManager.MotWsGattListener() {
        @Override
        public void onFailure(int code, String error) {
          AppLog.debug(TAG, "onFailure error:" + error);
        }

        @Override
        public void onMessage(String data) {
          // Moves delivery onto this channel's executor, so the channel listener runs on that
          // worker thread and in order with queued sends; empty text is dropped there.
          executor.execute(() -> {
            AppLog.debug(TAG, "receive mdns data:" + data);
            if (listener != null && !TextUtils.isEmpty(data)) {
              listener.onMessage(0, data, null, true);
            }
          });
        }

        @Override
        public void onOpen(NsdReadyForDevice nsdReadyForDevice) {
          AppLog.debug(TAG, "onOpen nsdReadyForDevice:" + nsdReadyForDevice);
        }
      };

  public UsbChannel(Context context) {
    this.discoveryManager = MotoDiscoveryManager.getInstance(context);
    this.usbDiscoveryManager = UsbDiscoveryManager.getInstance(context);
    // Registration happens on every construction, so each new UsbChannel adds another listener to
    // the manager it gets from getInstance.
    this.usbDiscoveryManager.addWsGattListener(gattListener);
  }

  @Override
  public void sendBytes(RemoteClient client, byte[] bytes, boolean closeChannel,
      OnSendListener sendListener) {
    executor.execute(() -> {
      // The manager's boolean is passed through unchanged as the send result.
      boolean ret = usbDiscoveryManager.sendBytes(bytes);
      AppLog.debug(TAG, "send usb mdns HEX data:" + DesktopUtils.toHexArrayString(bytes)
          + ", ret:" + ret);
      if (sendListener != null) {
        sendListener.onSend(0, ret);
      }
    });
  }

  @Override
  public void sendString(RemoteClient client, String jsonStr, boolean closeChannel,
      OnSendListener onSendListener) {
    executor.execute(() -> {
      boolean ret = usbDiscoveryManager.sendText(jsonStr);
      AppLog.debug(TAG, "send usb mdns data:" + jsonStr + ", ret:" + ret);
      if (onSendListener != null) {
        onSendListener.onSend(0, ret);
      }
    });
  }
}
