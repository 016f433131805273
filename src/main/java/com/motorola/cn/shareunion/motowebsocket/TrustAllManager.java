/*
 * X509TrustManager whose two checks return without throwing and which lists no accepted issuers.
 * PipelineConfigurator passes it to the OkHttp client's SSL setup.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] xcert, String string) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] xcert, String string) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
