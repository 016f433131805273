package com.motorola.clouddrive.server;

/**
 * Decides whether a drive client that authenticates with the given token may use the drive.
 */
public interface DriveAuthenticationProvider {

    /**
     * @param token security code sent by the drive client
     * @return true to accept the client, false to reject it
     */
    boolean approve(String token);
}
