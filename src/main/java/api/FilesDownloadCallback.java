/*
 * Adds onTlsValidate, which takes a message and returns a boolean, to the five
 * FileTransferCallback methods it redeclares unchanged.
 */
package api;

public interface FilesDownloadCallback extends FileTransferCallback {
    @Override
    void onStart(String ptoken, int ptype, long ptotal);
    @Override
    void onFailure(String ptoken, int ptype, int errCode, String errMsg);
    @Override
    void onComplete(String ptoken, int ptype, long size);
    @Override
    void onProgress(String ptoken, int ptype, long curr, long total);
    @Override
    boolean onRequest(String ptoken, int ptype, String msg);

    boolean onTlsValidate(String msg);
}
