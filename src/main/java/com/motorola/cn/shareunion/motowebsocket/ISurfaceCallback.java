/*
 * Receives cover image bytes, possibly null, for a share task.
 */
package com.motorola.cn.shareunion.motowebsocket;

public interface ISurfaceCallback {
    void onSurfaceCover(byte[] surfaceCoverData, String taskId, ShareFiles shareFiles);
}
