package com.motorola.mobiledesktop.mdns;

import android.content.Context;
import android.text.TextUtils;

import app.util.AppLog;
import app.util.NetUtils;

import com.motorola.mobiledesktop.DesktopUtils;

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
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

class WsGattClientManager {
    private final String tag =  "MdnsWsGattManager";
    /**
     * Callbacks for connect: onFailure reports a handshake failure with the host, an error number
     * and the exception message, and onOpen reports a completed handshake.
     */
    public interface WsGattClientListener{
        void onFailure(String host,int errNo,String msg);
        void onOpen(String host);
    }


    private final Context context;

    /**
     * True from the start of connect until onOpen, onFailure or onClosed runs; while true, further
     * connect calls return early.
     */
    private boolean requesting = false;
    private WebSocket webSocket;
    /**
     * Handle returned by newWebSocket, held even before the socket opens so closeWs can cancel an
     * unfinished handshake.
     */
    private WebSocket pendingWebSocket;
    private WsGattMsgListener msgListener;
    /**
     * Host of the last opened socket; it is not cleared on close, so isConnected also requires
     * webSocket.
     */
    private String connectedHost;


    WsGattClientManager(Context context){
        this.context = context;
    }

    /**
     * Returns false without queueing when no socket has opened; otherwise returns OkHttp's result,
     * which is false if the socket is closing or its outgoing buffer is full.
     */
    public boolean sendText(String text){
        if (webSocket != null){
            return webSocket.send(text);
        } else {
            AppLog.debug(tag,"sendData: mWebSocket is null");
        }
        return false;
    }

    public boolean isConnected(String host) {
        // True only for the exact host that opened the current socket; an empty connectedHost
        // always gives false.
        return !TextUtils.isEmpty(connectedHost) && connectedHost.equals(host) && webSocket != null;
    }

    private X509TrustManager createTrustManager(NsdReadyForDevice item) {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                AppLog.debug(tag,"checkClientTrusted: no need handle, so exception");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                String fp = "";
                try {
                    // Hashes the DER encoding of the first chain entry, the server's leaf
                    // certificate, and renders it as lowercase hex.
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    X509Certificate cert = x509Certificates[0];
                    messageDigest.update(cert.getEncoded());
                    fp = DesktopUtils.toHexString(messageDigest.digest()).toLowerCase();
                    AppLog.debug(tag,"checkServerTrusted, fingerPrint:" + fp);
                    // Passes only a non-empty digest equal, ignoring case, to item's fingerprint;
                    // a mismatch or a hashing error becomes a CertificateException, which fails
                    // the TLS handshake and ends in onFailure below.
                    if (!TextUtils.isEmpty(fp) && fp.equalsIgnoreCase(item.getFingerprint())) {
                        AppLog.debug(tag, "checkServerTrusted: pass");
                    } else {
                        AppLog.debug(tag, "checkServerTrusted: failed");
                        throw new CertificateException("WsGattCertException");
                    }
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
     * Ignored while a handshake is pending or a socket is held; closeWs must clear the current
     * socket before another host can be reached.
     */
    public void connect(NsdReadyForDevice device, WsGattClientListener clientListener){
        if (requesting || webSocket!= null){
            AppLog.warn(tag,"setupWS bRequesting:" + requesting + " mWebSocket" + (webSocket == null ? " is null": " not null"));
            return;
        }
        String host = device.getHostAddress();
        try {
            // Resolves the host only to reject IPv6 addresses, since an unbracketed IPv6 literal
            // would not form a valid URL in the format below; these rejections return without
            // calling clientListener.
            InetAddress address = InetAddress.getByName(host);
            if (address instanceof Inet6Address){
                AppLog.warn(tag,"setupWS failed ipv6:" + host);
                return;
            }
        } catch (UnknownHostException e) {
            AppLog.warn(tag,"setupWS UnknownHostException:" + host);
            return;
        }
        // Set before newWebSocket so a second connect during the asynchronous handshake returns
        // early.
        requesting = true;
        String wsUrl = String.format(Locale.ENGLISH,"wss://%s:%d/readyfor/mdns", device.getHostAddress(),device.getPort());
        AppLog.debug(tag,"setupWebSocket , wsUrl:" + wsUrl);
        final Request request = new Request.Builder()
                .url(wsUrl)
                .build();
        // newWebSocket returns at once; the callbacks below run later on OkHttp's threads.
        pendingWebSocket = createClient(device).newWebSocket(request, new WebSocketListener() {
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                AppLog.debug(tag,"onClosed:" + reason);
                requesting = false;
                // Drops the active socket so sends fail and connect may run again;
                // pendingWebSocket is left unchanged.
                WsGattClientManager.this.webSocket = null;
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t,Response response) {
                super.onFailure(webSocket, t, response);
                AppLog.debug(tag,"onFailure:" + t.getMessage());
                if (response != null){
                    AppLog.debug(tag,"onFailure: response" + response.toString());
                }
                // Cancels any socket that had opened, so a failure after open also leaves the
                // manager disconnected.
                if (WsGattClientManager.this.webSocket != null){
                    WsGattClientManager.this.webSocket.cancel();
                    WsGattClientManager.this.webSocket = null;
                }
                // clientListener hears only about failures during the handshake, because onOpen
                // has already cleared requesting; the number 97 is passed as is.
                if (requesting && clientListener != null){
                    clientListener.onFailure(host, 97, t.getMessage());
                }
                requesting = false;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                AppLog.debug(tag,"onMessage:" + text);
                // Frames are dropped when no msgListener is set; host is the one captured when
                // connect was called.
                if (msgListener != null){
                    msgListener.onMessage(host,text);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                AppLog.debug(tag,"onMessage:" + bytes);
                if (msgListener != null){
                    msgListener.onMessage(host,bytes.toByteArray());

                }
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                AppLog.debug(tag,"onOpen webSocket:" + webSocket.request().url() + " response:" +response.request().url());
                // The socket and host are stored before notifying, so clientListener.onOpen can
                // send right away.
                requesting = false;
                WsGattClientManager.this.webSocket = webSocket;
                connectedHost = host;
                if (clientListener != null){
                    clientListener.onOpen(host);
                }
            }
        });
    }

    /**
     * OkHttp's cancel releases the connection without a close handshake and discards queued
     * frames; both the open socket and any unfinished handshake are dropped.
     */
    public void closeWs() {
        AppLog.debug(tag,"closeWs");
        if (webSocket != null){
            webSocket.cancel();
            webSocket = null;
        }
        if (pendingWebSocket != null){
            pendingWebSocket.cancel();
            pendingWebSocket = null;
        }
    }

    public boolean sendBytes(byte[] datas) {
        if (webSocket != null){
            final ByteString bytes = ByteString.of(datas);
            return webSocket.send(bytes);
        } else {
            AppLog.debug(tag,"sendData: mWebSocket is null");
        }
        return false;
    }

    /**
     * A new client per connect, bound to this device's fingerprint, with 20-second connect, read
     * and write timeouts and no proxy, so the LAN address is dialled directly.
     */
    private OkHttpClient createClient(NsdReadyForDevice item) {
        final X509TrustManager trustManager = createTrustManager(item);
        final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return true;
            }
        };
        final SSLSocketFactory sslSocketFactory = NetUtils.createSslSocketFactory(trustManager);
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(hostnameVerifier)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .build();
    }

    /**
     * Only one listener is held; each call replaces the previous one, and null stops delivery.
     */
    public void setMsgListener(WsGattMsgListener msgListener){
        this.msgListener = msgListener;
    }
}
