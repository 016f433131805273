package util;

import java.io.IOException;
import java.security.GeneralSecurityException;

import cert.SelfSignedCert;

/**
 * The remote-desktop server's certificate, kept as {@code <name>.crt} / {@code <name>.key} in the
 * app's files folder where the server reads it. Its callers hand both values on as the
 * certificate's fingerprint: {@link #getCertificate()} gives it as hex (the QR-code flow's
 * "certfingerprint"), {@link #getPrivateKey()} as Base64 (the "fp" field of the R4 protocol).
 * The key itself never leaves the files folder.
 */
public class CertificateGenerator {
    private final SelfSignedCert cert;

    public CertificateGenerator(String name, String appFilesDir) throws GeneralSecurityException, IOException {
        cert = new SelfSignedCert(name, appFilesDir);
    }

    public String getCertificate() {
        return cert.getFingerprint();
    }

    public String getPrivateKey() {
        return cert.getFingerprintBase64();
    }
}
