/*
 * Mutable holder for two int fields, rtt and rttvar.
 */
package com.motorola.mobiledesktop.manager;

public class TcpInfo {
    public int rtt;
    public int rttvar;
}
