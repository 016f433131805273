/*
 * Five callbacks for transfer start, failure, completion, progress and request, each receiving a
 * token string and an int type first.
 */
package api;

public interface FileTransferCallback {
    void onStart(String ptoken, int ptype, long ptotal);
    void onFailure(String ptoken, int ptype, int errCode, String errMsg);
    void onComplete(String ptoken, int ptype, long size);
    void onProgress(String ptoken, int ptype, long curr, long total);
    boolean onRequest(String ptoken, int ptype, String msg);
}
