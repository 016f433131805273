/*
 * JSON start request for an app stream with package, user and per-link IP policies; R4Apis keeps
 * only remote IPs with pref 1.
 */
package com.motorola.mobiledesktop.apis.data;

import java.util.List;

public class AppStreamStartData {
    public String pkg;
    public int userId;
    public class IpPolicy {
        public String localIP;
        public String remoteIP;
        public int pref;
        public int iptype;

        public static final int FS_NETWORK_TYPE_WIFI = 1;
        public static final int FS_NETWORK_TYPE_USB = 2;
        public static final int FS_NETWORK_TYPE_WD = 3;
    }
    public List<IpPolicy> ippolicy;
}
