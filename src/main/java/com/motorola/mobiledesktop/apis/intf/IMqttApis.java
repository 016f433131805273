/*
 * Message hook; R4Apis passes each message to the active StartCallback.
 */
package com.motorola.mobiledesktop.apis.intf;

public interface IMqttApis {
    void sendMessage(String fsDeviceId, String msg);
}
