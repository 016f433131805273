/*
 * Callback contract for sending files: adds onReady, which reports a file id, a string device id,
 * the device IP and a last received version, alongside the request, start, progress, completion
 * and failure events keyed by an int device id.
 */
package api;

public interface SendFilesCallback extends FileTransferCallback {
    
  void onReady(String fileId, String deviceId, String deviceIp, long lastVerReceived);

    @Override
    boolean onRequest(String fileId, int deviceId, String deviceName);
    
    @Override
    void onStart(String fileId, int deviceId, long totalBytes);
    
    @Override
    void onComplete(String fileId, int deviceId, long totalBytes);
    
    @Override
    void onProgress(String fileId, int deviceId, long sent, long totalBytes);
    
    @Override
   void onFailure(String fileId, int deviceId, int errCode, String errMsg);
    
}
