/*
 * Opens and owns one secure WebSocket to a discovered device, pinning the server certificate to
 * the device's advertised SHA-256 fingerprint, and forwards open, text, close and failure events
 * to a single WsGattListener. setupWebSocket starts the connection into pendingWebSocket and sets
 * requesting; onOpen moves the socket into webSocket, while onClosed and onFailure clear the flag
 * and the open socket and report error 97. sendText, sendBytes and sendReadyForInfo only succeed
 * while webSocket is set.
 */
package com.motorola.mobiledesktop.mdns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;

import app.ble.BleDeviceUtils;
import app.util.AppLog;
import app.util.NetUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

class UsbWsGattManager {
  /**
   * Code passed to the listener on every close and failure.
   */
  private static final int ERROR_WS_DISCONNECT = 97;

  private final String tag = "UsbWsGattManager";
  /**
   * True from the start of setup until open, close or failure; while true, further setup calls
   * return at once.
   */
  private boolean requesting = false;

  /**
   * Set only after the handshake completes; isWebSocketOpen and the send methods rely on it.
   */
  private WebSocket webSocket;
  /**
   * Holds the socket while it connects so closeWebSocket can cancel it before it opens.
   */
  private WebSocket pendingWebSocket;
  private final Context context;

  private WsGattListener listener;

  UsbWsGattManager(Context context) {
    this.context = context;
  }

  public void setupWebSocket(NsdReadyForDevice device) {
    if (requesting || webSocket != null) {
      AppLog.warn(
          tag,
          "setupWS bRequesting:"
              + requesting
              + " mWebSocket "
              + (webSocket == null ? "is null" : "not null"));
      return;
    }

    String address = device.getHostAddress();
    try {
      // IPv6 addresses and unresolvable names end setup here without notifying the listener, and
      // requesting stays false.
      InetAddress iAddress = InetAddress.getByName(address);
      if (iAddress instanceof Inet6Address) {
        AppLog.warn(tag, "setupWS failed ipv6:" + address);
        return;
      }
    } catch (UnknownHostException e) {
      AppLog.warn(tag, "setupWS UnknownHostException:" + address);
      return;
    }
    // A mismatch is only logged; the connection still proceeds.
    if (!DesktopUtils.getCachedDeviceId().equals(address)) {
      AppLog.warn(tag, "setupWS only on usb:" + address);
    }

    requesting = true;

    final String url =
        String.format(
            Locale.ENGLISH,
            "wss://%s:%d/readyfor/rdp",
            DesktopUtils.getCachedDeviceId(),
            device.getPort());
    AppLog.debug(tag, "setupWebSocket , wsUrl:" + url);

    Request request = new Request.Builder().url(url).build();

    OkHttpClient httpClient = createHttpClient(device);
    pendingWebSocket = httpClient.newWebSocket(
            request,
            new WebSocketListener() {

              @Override
              public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                AppLog.debug(tag, "onClosed:" + reason);
                requesting = false;
                // Cleared so isWebSocketOpen reports false and a new setup is allowed.
                UsbWsGattManager.this.webSocket = null;
                if (listener != null) {
                  listener.onFailure(device, ERROR_WS_DISCONNECT, reason);
                }
              }

              @Override
              public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                AppLog.debug(tag, "onFailure:" + t.getMessage());
                if (response != null) {
                  AppLog.debug(tag, "onFailure: response" + response.toString());
                }
                // Failure can come before or after open; only an already open socket is cancelled
                // here, and requesting is released either way.
                if (UsbWsGattManager.this.webSocket != null) {
                  UsbWsGattManager.this.webSocket.cancel();
                  UsbWsGattManager.this.webSocket = null;
                }
                requesting = false;
                if (listener != null) {
                  listener.onFailure(device, ERROR_WS_DISCONNECT, t.getMessage());
                }
              }

              @Override
              public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                AppLog.debug(tag, "onMessage:" + text);
                if (listener != null) {
                  listener.onMessage(text);
                }
              }

              @SuppressLint("ByteBufferBackingArray")
              @Override
              public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are only logged and never forwarded.
                super.onMessage(webSocket, bytes);
                AppLog.debug(tag, "onMessage:" + bytes);
              }

              @Override
              public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                AppLog.debug(
                    tag,
                    "onOpen webSocket:"
                        + webSocket.request().url()
                        + " response:"
                        + response.request().url());
                requesting = false;
                // From here on the send methods and isWebSocketOpen see an open socket.
                UsbWsGattManager.this.webSocket = webSocket;
                if (listener != null) {
                  listener.onOpen(device);
                }
              }
            });
  }

  public boolean isWebSocketOpen() {
    return webSocket != null;
  }

  /**
   * Trust is decided only by checkServerTrusted's fingerprint match against this device.
   */
  private X509TrustManager createTrustManager(NsdReadyForDevice readyForDevice) {
    return new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) {
        AppLog.debug(tag, "checkClientTrusted: no need handle, so exception");
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType)
          throws CertificateException {
        try {
          MessageDigest digest = MessageDigest.getInstance("SHA-256");
          // chain[0] is the leaf certificate; its DER bytes are hashed and rendered as lowercase
          // hex, and the check below ignores case anyway. An empty string or a different value
          // throws, which fails the handshake and reaches onFailure.
          byte[] bytes = digest.digest(chain[0].getEncoded());
          String fingerPrint = DesktopUtils.toHexString(bytes).toLowerCase();
          AppLog.debug(tag, "checkServerTrusted, fingerPrint:" + fingerPrint);
          // The server certificate must match the advertised fingerprint.
          if (TextUtils.isEmpty(fingerPrint)
              || !fingerPrint.equalsIgnoreCase(readyForDevice.getFingerprint())) {
            AppLog.debug(tag, "checkServerTrusted: failed");
            throw new CertificateException("WsGattCertException");
          }
          AppLog.debug(tag, "checkServerTrusted: pass");
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
          AppLog.debug(tag, "checkServerTrusted: Exception");
          throw new CertificateException("WsGattCertException");
        }
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
  }

  /**
   * Cancels the open and the connecting socket and clears both; with neither set it only logs.
   */
  public void closeWebSocket() {
    AppLog.debug(tag, "closeWs");
    if (webSocket != null) {
      webSocket.cancel();
      webSocket = null;
    }
    if (pendingWebSocket != null) {
      pendingWebSocket.cancel();
      pendingWebSocket = null;
    }
  }

  /**
   * False when no socket is open, or when OkHttp refuses the frame, such as while the socket is
   * closing.
   */
  public boolean sendText(String text) {
    if (webSocket != null) {
      return webSocket.send(text);
    } else {
      AppLog.debug(tag, "sendData: mWebSocket is null");
    }
    return false;
  }

  public boolean sendBytes(byte[] data) {
    if (webSocket != null) {
      ByteString byteString = ByteString.of(data);
      return webSocket.send(byteString);
    } else {
      AppLog.debug(tag, "sendData: mWebSocket is null");
    }
    return false;
  }

  /**
   * A new client per setup, bound to that device's fingerprint. The hostname verifier accepts any
   * name, so the handshake succeeds or fails on the fingerprint check alone; all timeouts are 10 s
   * and no proxy is used.
   */
  private OkHttpClient createHttpClient(NsdReadyForDevice readyForDevice) {
    X509TrustManager trustManager = createTrustManager(readyForDevice);
    HostnameVerifier hostnameVerifier =
        new HostnameVerifier() {
          @Override
          public boolean verify(String s, SSLSession sslSession) {
            return true;
          }
        };
    return new OkHttpClient.Builder()
        .sslSocketFactory(NetUtils.createSslSocketFactory(trustManager), trustManager)
        .hostnameVerifier(hostnameVerifier)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .connectTimeout(10, TimeUnit.SECONDS)
        .proxy(Proxy.NO_PROXY)
        .build();
  }

  public interface WsGattListener {
    void onOpen(NsdReadyForDevice service);

    void onMessage(String text);

    void onFailure(NsdReadyForDevice device, int errorCode, String msg);
  }

  public void setListener(WsGattListener listener) {
    this.listener = listener;
  }

  /**
   * Builds the info message and returns the send result, which is false with no open socket or on
   * JSONException. "Timestamp" is in seconds, and cap is also logged in binary, e.g. cap 5 logs as
   * "101".
   */
  public boolean sendReadyForInfo() {
    try {
      JSONObject json = new JSONObject();
      json.put("action", 1);
      json.put("deviceId", DesktopUtils.getNonceDeviceId(context));
      json.put("serviceId", 1);
      json.put("status", 1);
      json.put("ver", 1);

      JSONObject deviceJson = new JSONObject();
      deviceJson.put("deviceId", DesktopUtils.getNonceDeviceId(context));
      deviceJson.put("deviceName", BleDeviceUtils.getDeviceName(context));
      deviceJson.put("type", 1);
      deviceJson.put("os", 1);

      int cap = ReadyForCapabilityManager.getInstance(context).getFullCapability();
      deviceJson.put("cap", cap);
      deviceJson.put("Timestamp", System.currentTimeMillis() / 1000);

      json.put("device", deviceJson);
      boolean sendRet = sendText(json.toString());
      AppLog.debug(tag, "sendReadyForInfo:" + json.toString()
              + " binary cap:" + Integer.toBinaryString(cap)
              + " ret:" + sendRet);
      return sendRet;
    } catch (JSONException e) {
      AppLog.warn(tag, "sendReadyForInfo:" + e.getMessage());
    }
    return false;
  }
}
