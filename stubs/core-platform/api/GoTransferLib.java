package api;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import cert.SelfSignedCert;

/**
 * Stand-in for the Go file-transfer library behind {@link Api} (gomobile, with its go.Seq runtime):
 * the same calls done in Java. A sender opens a TLS server on a free port and reports it through
 * onReady; one receiver connects (to the address and port it was given, or to a proxy
 * "host:port"), checks the server certificate, sends the token, and gets the files into its save
 * folder. Wire format of this stand-in (both ends are this class): receiver writes the token
 * (UTF); sender answers with the request info JSON (UTF), the file count (int) and total size
 * (long); the receiver answers whether it takes them (boolean, from its onRequest); if it does, the
 * sender sends per file its name (UTF), size (long) and bytes, and the receiver confirms the end
 * (a byte). A declined offer ends both sides with code 2. Error codes: 1 I/O failure, 2 refused,
 * 3 stopped. {@link Api}'s natives reach this class through a Robolectric shadow.
 */
public final class GoTransferLib {
    public static final int TYPE_SEND = 0;
    public static final int TYPE_RECEIVE = 1;
    private static final Map<String, Task> SENDERS = new ConcurrentHashMap<>();
    private static final Map<String, Task> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile long logLevel;

    private GoTransferLib() {
    }

    /** How a sender announces its server: the two Go callbacks name it differently. */
    public interface Ready {
        void onReady(String requestId, String fingerprint, String token, int port);
    }

    private static final class Task {
        final String id;
        volatile java.io.Closeable socket;
        volatile boolean stopped;

        Task(String id) {
            this.id = id;
        }

        void stop() {
            stopped = true;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static void openLog(long level) {
        logLevel = level;
    }

    public static String version() {
        return "java-stand-in-1.0";
    }

    public static long senderNum() {
        return SENDERS.size();
    }

    public static long receiverNum() {
        return RECEIVERS.size();
    }

    public static boolean stop(String requestId, boolean sender) {
        Task t = (sender ? SENDERS : RECEIVERS).get(requestId);
        if (t == null) {
            return false;
        }
        t.stop();
        return true;
    }

    /** Paths from a JSON array of file paths. */
    public static List<File> files(String filesJson) {
        List<File> files = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(filesJson);
            for (int i = 0; i < array.length(); i++) {
                files.add(new File(array.getString(i)));
            }
        } catch (Exception ignored) {
        }
        return files;
    }

    /**
     * Offers {@code files} to one receiver. onRequest (with {"fileName","fileCount","totalSize","file":[{"name"}]})
     * is asked before the server opens; a false answer ends the request with code 2.
     */
    public static String send(List<File> files, FileTransferCallback cb, Ready ready, String certPem, String pkPem,
                              FilesDownloadCallback tlsCheck) {
        String requestId = UUID.randomUUID().toString();
        Task task = new Task(requestId);
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        String info;
        try {
            JSONArray names = new JSONArray();
            for (File f : files) {
                names.put(new JSONObject().put("name", f.getName()));
            }
            info = new JSONObject().put("fileName", files.isEmpty() ? "" : files.get(0).getName())
                    .put("fileCount", files.size()).put("totalSize", total).put("file", names).toString();
        } catch (Exception e) {
            info = "{}";
        }
        if (!cb.onRequest(requestId, TYPE_SEND, info)) {
            cb.onFailure(requestId, TYPE_SEND, 2, "refused");
            return requestId;
        }
        // the mutual-TLS flow (tlsCheck given) carries no token
        final String token = tlsCheck != null ? "" : UUID.randomUUID().toString();
        final long totalSize = total;
        final String requestInfo = info;
        try {
            Identity id = Identity.of(certPem, pkPem);
            SSLServerSocket server = (SSLServerSocket) id.context().getServerSocketFactory().createServerSocket(0);
            server.setWantClientAuth(tlsCheck != null);
            task.socket = server;
            SENDERS.put(requestId, task);
            new Thread(() -> {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    task.socket = s;
                    if (tlsCheck != null) {
                        Certificate[] peer = peerCertificates(s);
                        if (!tlsCheck.onTlsValidate(peer == null ? "" : pem(peer[0]))) {
                            throw new IOException("peer refused");
                        }
                    }
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    if (!token.equals(in.readUTF())) {
                        throw new IOException("bad token");
                    }
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeUTF(requestInfo);
                    out.writeInt(files.size());
                    out.writeLong(totalSize);
                    out.flush();
                    if (!in.readBoolean()) {
                        cb.onFailure(requestId, TYPE_SEND, 2, "refused");
                        return;
                    }
                    cb.onStart(requestId, TYPE_SEND, totalSize);
                    long done = 0;
                    byte[] buf = new byte[64 * 1024];
                    for (File f : files) {
                        out.writeUTF(f.getName());
                        out.writeLong(f.length());
                        try (InputStream fin = new FileInputStream(f)) {
                            for (int n; (n = fin.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                                done += n;
                                cb.onProgress(requestId, TYPE_SEND, done, totalSize);
                            }
                        }
                    }
                    out.flush();
                    if (in.read() != 0) {
                        throw new IOException("the receiver did not confirm");
                    }
                    cb.onComplete(requestId, TYPE_SEND, totalSize);
                } catch (IOException e) {
                    cb.onFailure(requestId, TYPE_SEND, task.stopped ? 3 : 1, e.toString());
                } finally {
                    SENDERS.remove(requestId);
                    try {
                        server.close();
                    } catch (IOException ignored) {
                    }
                }
            }, "GoTransferLib-send").start();
            ready.onReady(requestId, id.fingerprint(), token, server.getLocalPort());
        } catch (Exception e) {
            SENDERS.remove(requestId);
            cb.onFailure(requestId, TYPE_SEND, 1, e.toString());
        }
        return requestId;
    }

    /**
     * Downloads from a sender into {@code savePath}. The server certificate must have the given
     * SHA-256 fingerprint (hex), or, with a {@code tlsCheck}, be accepted by its onTlsValidate.
     */
    public static String download(String savePath, String ip, long port, String fingerprint, String token,
                                  String proxy, FileTransferCallback cb, String certPem, String pkPem,
                                  FilesDownloadCallback tlsCheck) {
        String requestId = UUID.randomUUID().toString();
        Task task = new Task(requestId);
        RECEIVERS.put(requestId, task);
        new Thread(() -> {
            long total = 0;
            try {
                String host = ip;
                int p = (int) port;
                if (proxy != null && proxy.contains(":")) {
                    host = proxy.substring(0, proxy.lastIndexOf(':'));
                    p = Integer.parseInt(proxy.substring(proxy.lastIndexOf(':') + 1));
                }
                SSLSocket s = (SSLSocket) Identity.of(certPem, pkPem).context().getSocketFactory().createSocket();
                task.socket = s;
                s.connect(new InetSocketAddress(host, p), 10000);
                s.startHandshake();
                Certificate[] peer = peerCertificates(s);
                boolean trusted = peer != null && (tlsCheck != null ? tlsCheck.onTlsValidate(pem(peer[0]))
                        : fingerprint(peer[0]).equalsIgnoreCase(fingerprint == null ? "" : fingerprint));
                if (!trusted) {
                    s.close();
                    cb.onFailure(requestId, TYPE_RECEIVE, 2, "untrusted server");
                    return;
                }
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeUTF(token == null ? "" : token);
                out.flush();
                DataInputStream in = new DataInputStream(s.getInputStream());
                String info = in.readUTF();
                int count = in.readInt();
                total = in.readLong();
                boolean accepted = cb.onRequest(requestId, TYPE_RECEIVE, info);
                out.writeBoolean(accepted);
                out.flush();
                if (!accepted) {
                    s.close();
                    cb.onFailure(requestId, TYPE_RECEIVE, 2, "refused");
                    return;
                }
                cb.onStart(requestId, TYPE_RECEIVE, total);
                File dir = new File(savePath);
                dir.mkdirs();
                long done = 0;
                byte[] buf = new byte[64 * 1024];
                for (int i = 0; i < count; i++) {
                    File target = new File(dir, new File(in.readUTF()).getName());
                    long size = in.readLong();
                    try (OutputStream fout = new FileOutputStream(target)) {
                        while (size > 0) {
                            int n = in.read(buf, 0, (int) Math.min(buf.length, size));
                            if (n < 0) {
                                throw new IOException("truncated");
                            }
                            fout.write(buf, 0, n);
                            size -= n;
                            done += n;
                            cb.onProgress(requestId, TYPE_RECEIVE, done, total);
                        }
                    }
                }
                out.write(0);
                s.close();
                cb.onComplete(requestId, TYPE_RECEIVE, total);
            } catch (Exception e) {
                cb.onFailure(requestId, TYPE_RECEIVE, task.stopped ? 3 : 1, e.toString());
            } finally {
                RECEIVERS.remove(requestId);
            }
        }, "GoTransferLib-download").start();
        return requestId;
    }

    private static Certificate[] peerCertificates(SSLSocket s) {
        try {
            return s.getSession().getPeerCertificates();
        } catch (Exception e) {
            return null;
        }
    }

    static String pem(Certificate c) {
        try {
            return "-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(c.getEncoded(), Base64.DEFAULT)
                    + "-----END CERTIFICATE-----\n";
        } catch (Exception e) {
            return "";
        }
    }

    /** A certificate's SHA-256 fingerprint in hex. */
    static String fingerprint(Certificate cert) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())) {
            sb.append(String.format(java.util.Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }

    /** The TLS identity of one end: the given PEM certificate and PKCS#8 key, else a new self-signed pair. */
    private static final class Identity {
        final Certificate cert;
        final PrivateKey key;

        private Identity(Certificate cert, PrivateKey key) {
            this.cert = cert;
            this.key = key;
        }

        static Identity of(String certPem, String pkPem) throws Exception {
            if (certPem != null && pkPem != null && pkPem.contains("BEGIN PRIVATE KEY")) {
                try {
                    Certificate c = CertificateFactory.getInstance("X.509").generateCertificate(
                            new ByteArrayInputStream(certPem.getBytes()));
                    byte[] der = Base64.decode(pkPem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
                    String alg = c.getPublicKey().getAlgorithm();
                    return new Identity(c, KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der)));
                } catch (Exception ignored) {
                    // fall back to a self-signed pair
                }
            }
            SelfSignedCert own = new SelfSignedCert("GoTransferLib", null);
            return new Identity(own.getCertificate(), own.getPrivateKey());
        }

        String fingerprint() throws Exception {
            return GoTransferLib.fingerprint(cert);
        }

        SSLContext context() throws Exception {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            ks.setKeyEntry("id", key, new char[0], new Certificate[]{cert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, new char[0]);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    // checked by the caller's fingerprint or onTlsValidate
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    // checked by the caller's fingerprint or onTlsValidate
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());
            return ctx;
        }
    }
}
