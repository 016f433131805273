/*
 * Proxy for a native download request with a long Port and five Strings: SavePath, Ip, CertPem,
 * PkPem and IssuingCa. The values live on the native side and are reached only through the native
 * getters and setters. Java holds just refnum, which comes either from __New in the public
 * constructor or from the package constructor's argument; both constructors register it with Seq.
 */
package api;

import go.Seq;

import java.util.Arrays;

public final class FilesDownloadRequest implements Seq.Proxy {
    static { Api.touch(); }

    private final int refnum;

    FilesDownloadRequest(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public FilesDownloadRequest() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * Checks Port first, then each String in declaration order with the same null-safe test, and
     * returns false at the first difference. A full match costs twelve native getter calls, two
     * per field.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FilesDownloadRequest)) {
            return false;
        }
        FilesDownloadRequest proxy = (FilesDownloadRequest)o;
        if (getPort() != proxy.getPort())
            return false;
        String pSavePath = getSavePath();
        String qSavePath = proxy.getSavePath();
        if (pSavePath == null) {
            if (qSavePath != null)
                return false;
        } else if (!pSavePath.equals(qSavePath)) {
            return false;
        }
        String pIp = getIp();
        String qIp = proxy.getIp();
        if (pIp == null) {
            if (qIp != null)
                return false;
        } else if (!pIp.equals(qIp)) {
            return false;
        }
        String pCertPem = getCertPem();
        String qCertPem = proxy.getCertPem();
        if (pCertPem == null) {
            if (qCertPem != null)
                return false;
        } else if (!pCertPem.equals(qCertPem)) {
            return false;
        }
        String pPkPem = getPkPem();
        String qPkPem = proxy.getPkPem();
        if (pPkPem == null) {
            if (qPkPem != null)
                return false;
        } else if (!pPkPem.equals(qPkPem)) {
            return false;
        }
        String pIssuingCa = getIssuingCa();
        String qIssuingCa = proxy.getIssuingCa();
        if (pIssuingCa == null) {
            if (qIssuingCa != null)
                return false;
        } else if (!pIssuingCa.equals(qIssuingCa)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Hashes all six fields that equals compares, so equal requests hash alike; Port is boxed
        // to Long.
        return Arrays.hashCode(new Object[] {getPort(), getSavePath(), getIp(), getCertPem(), getPkPem(), getIssuingCa()});
    }

    /**
     * Port 8080 with all Strings null gives
     * FilesDownloadRequest{Port:8080,SavePath:null,Ip:null,CertPem:null,PkPem:null,IssuingCa:null,},
     * since StringBuilder appends a null String as the text null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FilesDownloadRequest").append("{");
        b.append("Port:").append(getPort()).append(",");
        b.append("SavePath:").append(getSavePath()).append(",");
        b.append("Ip:").append(getIp()).append(",");
        b.append("CertPem:").append(getCertPem()).append(",");
        b.append("PkPem:").append(getPkPem()).append(",");
        b.append("IssuingCa:").append(getIssuingCa()).append(",");
        b.append("}");
        return b.toString();
    }

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public final native long getPort();
    public final native void setPort(long v);

    public final native String getSavePath();
    public final native void setSavePath(String v);

    public final native String getIp();
    public final native void setIp(String v);

    public final native String getCertPem();
    public final native void setCertPem(String v);

    public final native String getPkPem();
    public final native void setPkPem(String v);

    public final native String getIssuingCa();
    public final native void setIssuingCa(String v);

}
