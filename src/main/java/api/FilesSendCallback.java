/*
 * Combines FileTransferCallback and FilesDownloadCallback, though the latter already extends the
 * former. It redeclares their six methods and adds onReady, which receives a token plus port and
 * num as longs.
 */
package api;

public interface FilesSendCallback extends FileTransferCallback, FilesDownloadCallback {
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

    @Override
    boolean onTlsValidate(String clientJsonParams);

    void onReady(String ptoken, long port, long num);
}
