/*
 * Shared string constants: a plugin-response event name, three feature identifiers, file-transfer
 * event names and accept/reject results, intent action strings, and an MQTT-style topic template.
 */
package com.lenovo.hec.app.platform.impl;

public class PlatformContants {
    public static final String PLUGIN_COMMAND_RESPONSE_EVENT = "PluginCommandResponseEvent";

    /**
     * These feature identifiers are opaque UUID-form strings that are compared as they are, not
     * parsed.
     */
    public static final String SCREEN_SHARE_FEATURE = "eba5215d-2111-4ff1-8e60-d468e4a49c34";
    public static final String FILE_SHARE_FEATURE = "fb4ee58b-d0cb-4397-ab25-d00d3de2f670";
    public static final String APP_STREAM_FEATURE = "ace4372b-f813-41f5-b4d0-0ce35256ad46";

    public static final String FILE_TRANSFER_PROGRESS_EVENT = "FileTransferInProgressEvent";
    public static final String FILE_TRANSFER_COMPLETE_EVENT = "FileTransferCompleteEvent";
    public static final String FILE_TRANSFER_FAILED_EVENT = "FileTransferFailedEvent";
    public static final String FILE_TRANSFER_ACCEPT_EVENT = "FileTransferAcceptEvent";

    public static final String FILE_TRANSFER_ACCEPTED = "filetransferAccepted";
    public static final String FILE_TRANSFER_REJECTED = "filetransferRejected";

    public static final String DISMISS_DIALOG_ACTION = "com.lenovo.hec.companionapp.dismissDialogAction";
    public static final String ACCEPT_ACTION = "com.lenovo.hec.companionapp.acceptFile";
    public static final String REFUSE_ACTION = "com.lenovo.hec.companionapp.refuseFile";

    /**
     * Unlike the others this is not final, so any code can reassign it. With String.format, a
     * value of "abc" yields "loc/groupid/abc/application/notifications".
     */
    public static String LITE_NEGOTIATE_TOPIC_TEMPLATE = "loc/groupid/%s/application/notifications";
}
