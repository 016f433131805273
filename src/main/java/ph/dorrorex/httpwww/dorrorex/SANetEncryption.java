/*
 * Holds a connection's encryption settings, namely an encryption type, a client identity and a
 * pre-shared key string, each readable and replaceable through plain getters and setters.
 */
package ph.dorrorex.httpwww.dorrorex;

public class SANetEncryption
{

    private CONST.EncryptionType mEncryptionType;
    private String  mClientIdentity;
    private String  mPskKey;

    /**
     * The constructor is package-private, so only classes in this package create instances.
     */
    SANetEncryption(CONST.EncryptionType encryptionType, String clientIdentity, String pskKey)
    {
        mEncryptionType = encryptionType;
        mClientIdentity = clientIdentity;
        mPskKey = pskKey;
    }

    public CONST.EncryptionType getEncryptionType() {
        return mEncryptionType;
    }

    public String getClientIdentity() {
        return mClientIdentity;
    }

    public String getPskKey() {
        return mPskKey;
    }

    public void setEncryptionType(CONST.EncryptionType encryptionType) {
        mEncryptionType = encryptionType;
    }

    public void setClientIdentity(String clientIdentity) {
        mClientIdentity = clientIdentity;
    }

    public void setPskKey(String pskKey) {
        mPskKey = pskKey;
    }

}
