/*
 * Java handle for a request record whose seven fields live in native Go memory and are reached
 * through go.Seq reference numbers. Each instance holds one refnum. The public constructor
 * allocates a new native object via __New, while the package-private one wraps a refnum handed
 * over from native code, and both register the pair with Seq.trackGoRef. Every getter and setter
 * is a native call, so equals, hashCode and toString read live values through those calls rather
 * than from Java fields. incRefnum lets Seq take another native reference when the proxy is passed
 * back across.
 */
package api;

import go.Seq;

import java.util.Arrays;

public final class FilesSendRequest implements Seq.Proxy {
    /**
     * Identifies the native object; it is fixed for the life of this proxy and is the only state
     * kept on the Java side.
     */
    private final int refnum;
    
    static {
        // Runs once at class initialization, before any constructor or native method of this class
        // can be used.
        Api.touch();
    }
    
    /**
     * Wraps a native object that already exists, so no new native allocation happens here.
     */
    FilesSendRequest(int refnum) {
        this.refnum = refnum;
        // Registers this proxy with Seq under the refnum, tying the native reference to this Java
        // object.
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();
    
    /**
     * Creates a new native object and adopts its refnum.
     */
    public FilesSendRequest() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Each accessor crosses into native code on every call; no value is cached in Java.
     */
    public final native long getReceiverVer();
    public final native void setReceiverVer(long v);

    public final native String getCacheDir();
    public final native void setCacheDir(String v);

    public final native String getDeviceIp();
    public final native void setDeviceIp(String v);

    public final native String getNickName();
    public final native void setNickName(String v);

    public final native String getCertPem();
    public final native void setCertPem(String v);

    public final native String getPkPem();
    public final native void setPkPem(String v);

    public final native String getIssuingCa();
    public final native void setIssuingCa(String v);
    
    /**
     * Value equality: two proxies with different refnums are equal when all seven fields match,
     * and a null string equals only another null. Because fields are read live, the result can
     * change after any setter call.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FilesSendRequest)) {
            return false;
        }
        FilesSendRequest that = (FilesSendRequest)o;
        // ReceiverVer is a primitive long, so it is compared with != instead of the null-aware
        // string checks below.
        if (getReceiverVer() != that.getReceiverVer()) {
            return false;
        }
                String thisCacheDir = getCacheDir();
                String thatCacheDir = that.getCacheDir();
            if (thisCacheDir == null) {
                if (thatCacheDir != null) {
                return false;
              }
            } else if (!thisCacheDir.equals(thatCacheDir)) {
                return false;
            }
                    String thisDeviceIp = getDeviceIp();
                    String thatDeviceIp = that.getDeviceIp();
                    if (thisDeviceIp == null) {
                        if (thatDeviceIp != null) {
                            return false;
                        }
                    } else if (!thisDeviceIp.equals(thatDeviceIp)) {
                        return false;
                    }
                            String thisNickName = getNickName();
                            String thatNickName = that.getNickName();
                            if (thisNickName == null) {
                                if (thatNickName != null) {
                                    return false;
                                }
                            } else if (!thisNickName.equals(thatNickName)) {
                                return false;
                            }
                                    String thisCertPem = getCertPem();
                                    String thatCertPem = that.getCertPem();
                                    if (thisCertPem == null) {
                                        if (thatCertPem != null) {
                                            return false;
                                        }
                                    } else if (!thisCertPem.equals(thatCertPem)) {
                                        return false;
                                    }
                                            String thisPkPem = getPkPem();
                                            String thatPkPem = that.getPkPem();
                                            if (thisPkPem == null) {
                                                if (thatPkPem != null) {
                                                    return false;
                                                }
                                            } else if (!thisPkPem.equals(thatPkPem)) {
                                                return false;
                                            }
                                                    String thisIssuingCa = getIssuingCa();
                                                    String thatIssuingCa = that.getIssuingCa();
                                                    if (thisIssuingCa == null) {
                                                        if (thatIssuingCa != null) {
                                                            return false;
                                                        }
                                                    } else if (!thisIssuingCa.equals(thatIssuingCa)) {
                                                        return false;
                                                    }
            return true;
    }

    /**
     * Hashes the same seven values that equals compares, which keeps the two consistent. Since
     * setters change these values, changing one while the object sits in a hash-based collection
     * leaves it filed under its old hash.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getReceiverVer(), getCacheDir(), getDeviceIp(), getNickName(), getCertPem(), getPkPem(), getIssuingCa()});
    }

    /**
     * Takes an extra native reference through Seq before handing out the refnum, so the receiver
     * holds its own count.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Prints each field as Name:value in declaration order, for example ReceiverVer:3 then
     * CacheDir:null for an unset string.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FilesSendRequest").append("{");
        b.append("ReceiverVer:").append(getReceiverVer()).append(",");
        b.append("CacheDir:").append(getCacheDir()).append(",");
        b.append("DeviceIp:").append(getDeviceIp()).append(",");
        b.append("NickName:").append(getNickName()).append(",");
        b.append("CertPem:").append(getCertPem()).append(",");
        b.append("PkPem:").append(getPkPem()).append(",");
        b.append("IssuingCa:").append(getIssuingCa()).append(",");
        return b.append("}").toString();
    }

}
