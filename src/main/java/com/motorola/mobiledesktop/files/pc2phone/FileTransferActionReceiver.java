/*
 * Handles two sender-side cancel broadcasts. A phone-to-PC cancel stops sending through
 * FileExServiceHelper, and a share-union cancel stops it through ShareTransferManager; each gets
 * the request and device ids from the intent's extras.
 */
package com.motorola.mobiledesktop.files.pc2phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.mobiledesktop.service.FileExServiceHelper;

import app.util.AppLog;

import app.runtime.ShareTransferManager;

public class FileTransferActionReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      // A null intent or any other action is ignored; missing extras reach stopSendFiles as null
      // ids.
      if (intent != null) {
         String action = intent.getAction();
         AppLog.debug("FileTransferActionReceiver", "action :" + action);
         if ("com.motorola.mobiledesktop.action_file_transfer_phone_2_pc_cancel".equals(action)) {
            String requestId = intent.getStringExtra("extra_request_file_transfer_request_id");
            String deviceId = intent.getStringExtra("extra_request_file_transfer_device_id");
            FileExServiceHelper.getInstance(context.getApplicationContext()).stopSendFiles(requestId, deviceId);
         } else if ("com.motorola.mobiledesktop.action_file_transfer_shareunion_sender_cancel".equals(action)) {
            String requestId = intent.getStringExtra("extra_request_file_transfer_request_id");
            String deviceId = intent.getStringExtra("extra_request_file_transfer_device_id");
            ShareTransferManager.getInstance(context).stopSendFiles(requestId, deviceId);
         }

      }
   }
}
