/*
 * Builds OkHttp calls to a desktop peer whose TLS identity is pinned to the certificate
 * fingerprint from a scanned code rather than a CA chain. Clients bypass any proxy and accept a
 * host only if it is in a per-call list or equals the cached device id. newCall stores the parser
 * and host list and builds a fresh manager whose client's trust manager and verifier read that
 * call's values. It links that client to the shared dispatcher and connection pool, so
 * cancelAllCalls reaches every call made this way.
 */
package app.rdp;

import android.text.TextUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.scan.qrcode.BarcodeParser;

import app.util.AppLog;
import app.util.NetUtils;

import java.net.Proxy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RdpHttpManager {

    /**
     * Shared client; its dispatcher and connection pool are handed to every per-call client built
     * in newCall.
     */
    private OkHttpClient httpClient;
    private BarcodeParser barcodeParser;
    private List<String> allowedHosts;
    private static volatile RdpHttpManager instance;

    private RdpHttpManager() {
        X509TrustManager trustManager = createTrustManager();
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Reads the allowed hosts passed to newCall for this call.
                if (allowedHosts != null && allowedHosts.contains(hostname)) {
                    return true;
                }

                // A host missing from the list passes only when it equals the cached device id.
                return DesktopUtils.getCachedDeviceId().equals(hostname);
            }
        };

        // The socket factory and the builder receive the same trust manager, so OkHttp checks
        // server chains with the fingerprint logic below.
        SSLSocketFactory sslSocketFactory = NetUtils.createSslSocketFactory(trustManager);
        // Only the write timeout is set; the other timeouts keep OkHttp's defaults.
        this.httpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(hostnameVerifier)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    private X509TrustManager createTrustManager() {
        return new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                AppLog.debug("RdpHttpManager", "checkClientTrusted: no need handle, so exception");
                // Client-side chains are always rejected.
                throw new CertificateException("ReadyForCertException");
            }

            // Accepts the server only if its certificate's SHA-256 fingerprint matches the scanned one.
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    // Only the DER bytes of the leaf certificate chain[0] are hashed; the rest of
                    // the chain is not examined.
                    String fingerprint = DesktopUtils.toHexString(messageDigest.digest(chain[0].getEncoded())).toLowerCase();
                    AppLog.debug("RdpHttpManager", "checkServerTrusted, fingerPrint:" + fingerprint);
                    // The comparison ignores case, so an upper-case fingerprint from the code
                    // still matches. A null parser throws here, and the generic catch turns that
                    // into the same rejection.
                    if (TextUtils.isEmpty(fingerprint) || !fingerprint.equalsIgnoreCase(barcodeParser.getFingerprint())) {
                        AppLog.debug("RdpHttpManager", "checkServerTrusted: failed");
                        throw new CertificateException("ReadyForCertException");
                    } else {
                        AppLog.debug("RdpHttpManager", "checkServerTrusted: pass");
                    }
                } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
                    AppLog.debug("RdpHttpManager", "checkServerTrusted: Exception");
                    throw new CertificateException("ReadyForCertException");
                } catch (Exception e) {
                    AppLog.debug("RdpHttpManager", "checkServerTrusted: Exception");
                    throw new CertificateException("ReadyForCertException");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // The empty array advertises no issuer CA, since trust rests only on the
                // fingerprint.
                return new X509Certificate[0];
            }
        };
    }

    public static RdpHttpManager getInstance() {
        if (instance == null) {
            synchronized (RdpHttpManager.class) {
                if (instance == null) {
                    instance = new RdpHttpManager();
                }
            }
        }

        return instance;
    }

    /**
     * Stores the parser and host list that the TLS checks read, then creates the call without
     * running it. Each call gets its own TLS checks bound to its own parser and host list, while
     * sharing the dispatcher and connection pool of the shared client.
     */
    public Call newCall(BarcodeParser barcodeParser, List<String> allowedHosts, Request request) {
        // The singleton's own fields are set too, so the shared client's checks see the most
        // recent call's parser and hosts.
        this.barcodeParser = barcodeParser;
        this.allowedHosts = allowedHosts;

        RdpHttpManager callScope = new RdpHttpManager();
        callScope.barcodeParser = barcodeParser;
        callScope.allowedHosts = allowedHosts;
        // newBuilder keeps callScope's TLS settings and timeout; only the dispatcher and
        // connection pool are swapped for the shared ones.
        return callScope.httpClient.newBuilder()
                .dispatcher(httpClient.dispatcher())
                .connectionPool(httpClient.connectionPool())
                .build()
                .newCall(request);
    }

    /**
     * Cancels queued and running calls on the shared dispatcher, which includes every call created
     * by newCall.
     */
    public void cancelAllCalls() {
        httpClient.dispatcher().cancelAll();
    }
}
