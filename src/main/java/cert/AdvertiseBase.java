package cert;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The PC drive server's certificate: a {@link SelfSignedCert} whose fingerprint is handed to the PC.
 */
public class AdvertiseBase extends SelfSignedCert {

    public AdvertiseBase(String alias, String path) throws GeneralSecurityException, IOException {
        super(alias, path);
    }

    /** The certificate fingerprint sent to the PC as the drive server's "fp". */
    public String getCertificateInfo() {
        return getFingerprintBase64();
    }
}
