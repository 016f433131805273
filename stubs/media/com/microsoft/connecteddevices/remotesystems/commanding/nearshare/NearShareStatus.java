// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems.commanding.nearshare;

public enum NearShareStatus { UNKNOWN, COMPLETED, IN_PROGRESS, TIMED_OUT, CANCELLED, DENIED_BY_REMOTE_SYSTEM }
