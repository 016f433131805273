/*
 * Gson fills securityCode from an authentication packet's JSON; there is no setter.
 */
package com.motorola.clouddrive.server.data;

public class AuthenticationInfo {
    private String securityCode;

    public String getSecurityCode() {
        return this.securityCode;
    }
}
