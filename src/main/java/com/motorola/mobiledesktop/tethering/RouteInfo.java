/*
 * Describes a route by destination prefix, optional gateway, interface name and type. The methods
 * equals and hashCode use all four fields, while toParcel and toString leave out the type.
 */
package com.motorola.mobiledesktop.tethering;

import com.motorola.mobiledesktop.core.tethering.RouteInfoParcel;

import java.net.InetAddress;
import java.util.Objects;

/**
 * A route to a prefix through an interface, with an optional gateway.
 */
public class RouteInfo {
    private final IpPrefix destination;
    private final InetAddress gateway;
    private final String iface;
    private final int type;

    public RouteInfo(IpPrefix destination, InetAddress gateway, String iface, int type) {
        this.destination = destination;
        this.gateway = gateway;
        this.iface = iface;
        this.type = type;
    }

    /** The parcel the core service takes; the next hop is "" when there is no gateway. */
    public RouteInfoParcel toParcel() {
        RouteInfoParcel parcel = new RouteInfoParcel();
        parcel.destination = destination.toString();
        parcel.ifName = iface;
        // A null gateway becomes the empty string, never null, in the parcel.
        parcel.nextHop = gateway == null ? "" : gateway.getHostAddress();
        return parcel;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RouteInfo)) return false;
        RouteInfo r = (RouteInfo) o;
        // Objects.equals lets gateway and iface be null, but destination is dereferenced directly
        // and must not be null.
        return destination.equals(r.destination) && Objects.equals(gateway, r.gateway)
                && Objects.equals(iface, r.iface) && type == r.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(destination, gateway, iface, type);
    }

    @Override
    public String toString() {
        return destination + " -> " + (gateway == null ? "" : gateway.getHostAddress()) + " " + iface;
    }
}
