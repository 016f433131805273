/*
 * Builds a prefix by copying an address's bytes and clearing every bit past the prefix length, so
 * addresses in one network become equal once masked. The methods contains, equals and hashCode all
 * rest on that masked array plus the length.
 */
package com.motorola.mobiledesktop.tethering;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * A network prefix: the address with every bit after the prefix length cleared.
 */
public class IpPrefix {
    private final byte[] address;
    private final int prefixLength;

    public IpPrefix(InetAddress address, int prefixLength) {
        // Masks a private copy of the bytes.
        this.address = address.getAddress().clone();
        this.prefixLength = prefixLength;
        for (int bit = prefixLength; bit < this.address.length * 8; bit++) {
            this.address[bit / 8] &= (byte) ~(0x80 >> (bit % 8));
        }
    }

    public static IpPrefix fromLinkAddress(LinkAddress linkAddress) {
        return new IpPrefix(linkAddress.getAddress(), linkAddress.getPrefixLength());
    }

    public InetAddress getAddress() {
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    /** True when the address lies in this prefix. */
    public boolean contains(InetAddress other) {
        // Masks the other address with this length and compares. An address of the other family
        // has a different byte count, so Arrays.equals fails.
        return equals(new IpPrefix(other, prefixLength));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IpPrefix && Arrays.equals(address, ((IpPrefix) o).address)
                && prefixLength == ((IpPrefix) o).prefixLength;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(address) * 31 + prefixLength;
    }

    @Override
    public String toString() {
        return getAddress().getHostAddress() + "/" + prefixLength;
    }
}
