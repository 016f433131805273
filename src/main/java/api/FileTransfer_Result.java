/*
 * Proxy for a native result object that holds a long Type and a String Reason. Java keeps only
 * refnum, and every getter and setter is native. The public constructor allocates a fresh native
 * object through __New, while the package constructor wraps an existing refnum; both register with
 * Seq.
 */
package api;

import go.Seq;

import java.util.Arrays;

public final class FileTransfer_Result implements Seq.Proxy {
    static { Api.touch(); }

    private final int refnum;

    FileTransfer_Result(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public FileTransfer_Result() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * Compares field values, not refnum. Two proxies over different native objects are equal when
     * Type matches and both Reasons are null or equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FileTransfer_Result)) {
            return false;
        }
        FileTransfer_Result proxy = (FileTransfer_Result)o;
        if (getType() != proxy.getType())
            return false;
        String pReason = getReason();
        String qReason = proxy.getReason();
        if (pReason == null) {
            if (qReason != null)
                return false;
        } else if (!pReason.equals(qReason)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getType(), getReason()});
    }

    /**
     * Type 3 with Reason null gives FileTransfer_Result{Type:3,Reason:null,}, including the
     * trailing comma.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FileTransfer_Result").append("{");
        b.append("Type:").append(getType()).append(",");
        b.append("Reason:").append(getReason()).append(",");
        b.append("}");
        return b.toString();
    }

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public final native long getType();
    public final native void setType(long v);

    public final native String getReason();
    public final native void setReason(String v);

}
