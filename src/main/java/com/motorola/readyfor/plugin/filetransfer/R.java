package com.motorola.readyfor.plugin.filetransfer;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int cid_handshake_unavailable = 2131886211;
        public static final int cid_mismatch = 2131886212;
        public static final int command_not_supported = 2131886227;
        public static final int empty_command_request = 2131886328;
        public static final int empty_context = 2131886329;
        public static final int empty_download_path = 2131886334;
        public static final int empty_file_list = 2131886335;
        public static final int empty_remote_device = 2131886336;
        public static final int empty_remote_deviceId = 2131886337;
        public static final int empty_remote_pluginId = 2131886338;
        public static final int file_name_size_exceeded = 2131886414;
        public static final int file_not_present = 2131886415;
        public static final int internal_error = 2131886660;
        public static final int invalid_cancel_request = 2131886661;
        public static final int invalid_certificate = 2131886662;
        public static final int invalid_context = 2131886663;
        public static final int invalid_download_path = 2131886664;
        public static final int invalid_file_name = 2131886665;
        public static final int invalid_handshake_request = 2131886666;
        public static final int invalid_local_deviceId = 2131886667;
        public static final int invalid_state = 2131886668;
        public static final int no_connection_remote_plugin = 2131886904;
        public static final int no_file_permission = 2131886907;
        public static final int no_wifi = 2131886912;

        private string() {
        }
    }
}
