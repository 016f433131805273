package com.motorola.mobiledesktop.core.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashSet;

import app.util.NetUtils;

/**
 * The system's tethering interfaces: this machine has no Wi-Fi interface, and the core stand-in's soft AP serves on
 * the loopback interface (lo), whose address Java's NetworkInterface reports as the AP's host address.
 */
@Implements(NetUtils.class)
public class ShadowSoftApInterface {
    @Implementation
    protected static HashSet<String> getTetheringInterfaces() {
        return new HashSet<>(Collections.singleton("lo"));
    }
}
