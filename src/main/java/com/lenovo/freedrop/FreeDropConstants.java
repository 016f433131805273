/*
 * Collects shared constants: plugin ids passed to the helper service, event and command names,
 * notification action keys, resolver type codes, permission and broadcast strings, and the public
 * Downloads directory path.
 */
package com.lenovo.freedrop;

import android.os.Environment;

public class FreeDropConstants {
    public static final String SET_OPS_PERMISSION = "com.android.settings.SET_OPS_PERMISSION";
    public static final String PLATFORM_TABLET = "Tablet";
    public static final String PLATFORM_LAPTOP = "Laptop";
    /**
     * Local plugin id that FreeDropAppSDKApi2 passes with cancel, accept and reject commands.
     */
    public static final String FILE_TRANSFER_PLUGIN_ID = "db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22";
    public static final String LDPP_PLUGIN_ID = "519a7764-f075-4b66-b812-d09fadad48ea";
    public static final String FILE_TRANSFER_FAILED_EVENT = "FileTransferFailedEvent";
    public static final String FILE_TRANSFER_INPROGRESS_EVENT = "FileTransferInProgressEvent";
    public static final String FILE_TRANSFER_ACCEPT_EVENT = "FileTransferAcceptEvent";
    public static final String FILE_TRANSFER_COMPLETE_EVENT = "FileTransferCompleteEvent";
    /**
     * Same value as the private cancel command name in FreeDropAppSDKApi2, so both must change
     * together.
     */
    public static final String COMMAND_CANCEL_FILE_TRANSFER = "cancelFileTransfer";
    public static final String PACKAGE_NAME = "com.android.settings";
    public static final String NOTIFICATION_DECLINE = "notification_decline";
    public static final String NOTIFICATION_VIEW = "notification_view";
    public static final String NOTIFICATION_CANCEL = "notification_cancel";
    public static final String NOTIFICATION_RECEIVE = "notification_receive";
    /**
     * Resolver type codes, taking the values 0 to 2.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ROW_RESOLVER = 1;
    public static final int TYPE_PRC_RESOLVER = 2;
    public static final String ACTION_PERMISSION_ACTIVITY_FINISH = "action_permission_activity_finish";

    /**
     * Evaluated once at class initialization. Referencing the compile-time string and int
     * constants above does not trigger that initialization, because their values are inlined where
     * they are used.
     */
    public final static String FILE_DOWNLOAD_PATH = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

    public static final String LOGIN_URL = "login_url";

    public static final String SENDER_CANCEL_REASON = "Send failed Sender cancel";
}
