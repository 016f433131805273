/*
 * Declares the static native entry points of the transfer library: sending files as JSON or as a
 * zip, downloading directly or by proxy, stopping sends and downloads, sender and receiver counts,
 * logging, version and certificate creation. Private proxy classes wrap callback objects held on
 * the native side, each known to Java only by an int refnum. The static initializer runs Seq.touch
 * and then _init, so the first use of any member loads the bridge before a native method runs.
 * Other classes call touch only to trigger that initializer.
 */
package api;

import go.Seq;

public abstract class Api {
    static {
        // Calling a static method of Seq forces its class initialization, so Seq is set up before
        // _init crosses into native code.
        Seq.touch();
        _init();
    }

    private Api() {} // uninstantiable

    // touch is called by other classes to initialize this package
    public static void touch() {}

    /**
     * Runs only from the static initializer, and a class is initialized once per class loader, so
     * it runs once.
     */
    private static native void _init();

    public static native long fileTransfer_GetReceiverNum();

    public static native long fileTransfer_GetSenderNum();

    public static native void fileTransfer_SendFilesJsonAsync(String p0, String p1, String p2, String p3, SendFilesCallback p4, long p5, String p6);

    /**
     * Takes the same parameters as fileTransfer_SendFilesJsonAsync, with one boolean inserted
     * before the long.
     */
    public static native void fileTransfer_SendFilesJsonAsync2(String p0, String p1, String p2, String p3, SendFilesCallback p4, boolean p5, long p6, String p7);

    public static native void fileTransfer_SendZipFileAsync(String p0, String p1, String p2, String p3, SendFilesCallback p4, long p5, String p6);

    /**
     * Mirrors fileTransfer_SendZipFileAsync, with the same extra boolean placed before the long.
     */
    public static native void fileTransfer_SendZipFileAsync2(String p0, String p1, String p2, String p3, SendFilesCallback p4, boolean p5, long p6, String p7);

    public static native String fileTransfer_DownloadEx(String p0, String p1, String p2, String p3, long p4, FileTransferCallback p5);

    public static native boolean fileTransfer_StopSendFiles(String p0);

    public static native boolean fileTransfer_StopDownloadEx(String p0);

    public static native void fileTransfer_OpenLog(long p0);

    public static native String fileTransfer_Version();

    /**
     * Takes the same parameters as fileTransfer_DownloadEx plus one trailing String.
     */
    public static native String fileTransfer_DownloadByProxy(String p0, String p1, String p2, String p3, long p4, FileTransferCallback p5, String p6);

    public static native void fileSharing_FilesSendRequest(String p0, FilesSendCallback p1);

    public static native String fileSharing_FilesDownloadRequest(String ptoken, FilesDownloadCallback pcall);

    public static native long fileSharing_GetReceiverNum();

    public static native long fileSharing_GetSenderNum();

    public static native boolean fileSharing_StopFilesDownload(String p0);

    public static native boolean fileSharing_StopFilesSend(String p0);

    public static native String utils_CreateCertificate();

    /**
     * Java face of a callback object held natively. The constructor registers this object with Seq
     * under refnum. Every callback method is native, so calls on it run outside Java.
     */
    private static final class proxySendFilesCallback implements Seq.Proxy, SendFilesCallback {
        private final int refnum;

        proxySendFilesCallback(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override
        public final int incRefnum() {
            // Raises the count that Seq keeps for refnum before handing back the same refnum, so
            // each call adds one reference.
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        @Override
        public native void onFailure(String p0, int p1, int p2, String p3);

        @Override
        public native void onComplete(String p0, int p1, long p2);

        @Override
        public native void onProgress(String p0, int p1, long p2, long p3);

        @Override
        public native boolean onRequest(String p0, int p1, String p2);

        @Override
        public native void onReady(String p0, String p1, String p2, long p3);

        @Override
        public native void onStart(String p0, int p1, long p2);
    }

    /**
     * Follows the same refnum pattern as proxySendFilesCallback. Here onReady takes a String and
     * two longs, and onTlsValidate is added.
     */
    private static final class proxyFilesSendCallback implements Seq.Proxy, FilesSendCallback {
        private final int refnum;

        proxyFilesSendCallback(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        @Override
        public native void onFailure(String p0, int p1, int p2, String p3);

        @Override
        public native void onComplete(String p0, int p1, long p2);

        @Override
        public native void onProgress(String p0, int p1, long p2, long p3);

        @Override
        public native boolean onRequest(String p0, int p1, String p2);

        @Override
        public native void onReady(String p0, long p1, long p2);

        @Override
        public native void onStart(String p0, int p1, long p2);

        @Override
        public native boolean onTlsValidate(String p0);
    }

    /**
     * Covers only the five FileTransferCallback methods, with no onReady or onTlsValidate.
     */
    private static final class proxyFileTransferCallback implements Seq.Proxy, FileTransferCallback {
        private final int refnum;

        proxyFileTransferCallback(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        @Override
        public native void onFailure(String p0, int p1, int p2, String p3);

        @Override
        public native void onComplete(String p0, int p1, long p2);

        @Override
        public native void onProgress(String p0, int p1, long p2, long p3);

        @Override
        public native boolean onRequest(String p0, int p1, String p2);

        @Override
        public native void onStart(String p0, int p1, long p2);
    }

    /**
     * Like proxyFileTransferCallback plus onTlsValidate, matching FilesDownloadCallback.
     */
    private static final class proxyFilesDownloadCallback implements Seq.Proxy, FilesDownloadCallback {
        private final int refnum;

        proxyFilesDownloadCallback(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        @Override
        public native void onFailure(String p0, int p1, int p2, String p3);

        @Override
        public native void onComplete(String p0, int p1, long p2);

        @Override
        public native void onProgress(String p0, int p1, long p2, long p3);

        @Override
        public native boolean onRequest(String p0, int p1, String p2);

        @Override
        public native void onStart(String p0, int p1, long p2);

        @Override
        public native boolean onTlsValidate(String p0);
    }
}
