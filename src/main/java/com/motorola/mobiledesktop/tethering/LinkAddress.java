/*
 * Pairs an address with a prefix length, given directly or parsed from "address/prefix" text, and
 * compares by both parts, which lets lists find and drop equal entries.
 */
package com.motorola.mobiledesktop.tethering;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

/**
 * An IP address with a prefix length, written "address/prefix".
 */
public class LinkAddress {
    private final InetAddress address;
    private final int prefixLength;

    public LinkAddress(InetAddress address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }

    public LinkAddress(String addressAndPrefix) {
        int slash = addressAndPrefix.indexOf('/');
        try {
            this.address = InetAddress.getByName(addressAndPrefix.substring(0, slash));
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Bad LinkAddress " + addressAndPrefix, e);
        }
        // A non-numeric prefix throws NumberFormatException, which is not wrapped like the address
        // failure.
        this.prefixLength = Integer.parseInt(addressAndPrefix.substring(slash + 1));
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LinkAddress && address.equals(((LinkAddress) o).address)
                && prefixLength == ((LinkAddress) o).prefixLength;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike.
        return Objects.hash(address, prefixLength);
    }

    @Override
    public String toString() {
        return address.getHostAddress() + "/" + prefixLength;
    }
}
