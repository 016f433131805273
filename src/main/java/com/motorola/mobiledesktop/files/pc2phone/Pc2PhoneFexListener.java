/*
 * Callback notified when a PC offers files for the phone to download.
 */
package com.motorola.mobiledesktop.files.pc2phone;

public interface Pc2PhoneFexListener {
   void onDownloadFromPcAvailable(String deviceId, String requestId, int fileCount, String fileName, String deviceName);
}
