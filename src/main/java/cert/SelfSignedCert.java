package cert;

import android.util.Base64;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Calendar;
import java.util.Locale;

/**
 * A self-signed RSA certificate and its key for one of the phone's TLS servers, kept as PEM files
 * {@code <alias>.crt} and {@code <alias>.key} in a folder: loaded from there when present, else
 * generated (valid from one day ago for ten years) and written there. With a null folder the pair
 * is generated and kept in memory only.
 */
public class SelfSignedCert {
    private final X509Certificate certificate;
    private final PrivateKey privateKey;

    public SelfSignedCert(String alias, String path) throws GeneralSecurityException, IOException {
        File crtFile = path == null ? null : new File(path, alias + ".crt");
        File keyFile = path == null ? null : new File(path, alias + ".key");
        if (path != null && crtFile.isFile() && keyFile.isFile()) {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(fromPem(crtFile)));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(fromPem(keyFile)));
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, new SecureRandom());
        KeyPair keyPair = generator.generateKeyPair();
        certificate = selfSign(alias, keyPair);
        privateKey = keyPair.getPrivate();
        if (path == null) {
            return;
        }
        new File(path).mkdirs();
        toPem(crtFile, "CERTIFICATE", certificate.getEncoded());
        toPem(keyFile, "PRIVATE KEY", privateKey.getEncoded());
    }

    @SuppressWarnings("deprecation")
    private static X509Certificate selfSign(String alias, KeyPair keyPair) throws GeneralSecurityException {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        X509Principal name = new X509Principal("CN=" + alias);
        gen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        gen.setIssuerDN(name);
        gen.setSubjectDN(name);
        gen.setNotBefore(c.getTime());
        c.add(Calendar.YEAR, 10);
        gen.setNotAfter(c.getTime());
        gen.setPublicKey(keyPair.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        return gen.generate(keyPair.getPrivate());
    }

    private static byte[] fromPem(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        return Base64.decode(text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
    }

    private static void toPem(File file, String type, byte[] der) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(("-----BEGIN " + type + "-----\n" + Base64.encodeToString(der, Base64.DEFAULT)
                    + "-----END " + type + "-----\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /** SHA-256 of the certificate's DER encoding. */
    byte[] digest() {
        try {
            return MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The certificate's SHA-256 fingerprint as lowercase hex, as peers compare it. */
    public String getFingerprint() {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest()) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }

    /** The certificate's SHA-256 fingerprint in Base64, the form the "fp" fields of the protocol carry. */
    public String getFingerprintBase64() {
        return Base64.encodeToString(digest(), Base64.NO_WRAP);
    }
}
