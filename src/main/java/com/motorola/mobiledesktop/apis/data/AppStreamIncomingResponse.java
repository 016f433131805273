/*
 * Host's JSON reply to an incoming stream request; R4Apis reads only action.
 */
package com.motorola.mobiledesktop.apis.data;

public class AppStreamIncomingResponse {
    public String pkg;
    public int userId;
    public int action;
}
