/*
 * Collects an interface name with lists of link addresses and routes. The add methods skip entries
 * already present by equals, and the remove methods drop one matching entry. The copy constructor
 * gives new lists holding the same entry objects, and getLinkAddresses hands out a snapshot.
 */
package com.motorola.mobiledesktop.tethering;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface name, addresses and routes of one link.
 */
public class LinkProperties {
    private String interfaceName;
    private final List<LinkAddress> linkAddresses = new ArrayList<>();
    private final List<RouteInfo> routes = new ArrayList<>();

    public LinkProperties() {
    }

    public LinkProperties(LinkProperties source) {
        // A null source yields an empty object instead of throwing.
        if (source != null) {
            interfaceName = source.interfaceName;
            linkAddresses.addAll(source.linkAddresses);
            routes.addAll(source.routes);
        }
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public boolean addLinkAddress(LinkAddress address) {
        // Short-circuits, so add runs only when no equal address is stored. A duplicate returns
        // false and changes nothing.
        return !linkAddresses.contains(address) && linkAddresses.add(address);
    }

    public boolean removeLinkAddress(LinkAddress address) {
        return linkAddresses.remove(address);
    }

    public List<LinkAddress> getLinkAddresses() {
        // The returned list is new, so changing it leaves the stored list alone, though the
        // LinkAddress objects are shared.
        return new ArrayList<>(linkAddresses);
    }

    public boolean addRoute(RouteInfo route) {
        // Routes get the same duplicate check as addresses, by RouteInfo.equals.
        return !routes.contains(route) && routes.add(route);
    }

    public boolean removeRoute(RouteInfo route) {
        return routes.remove(route);
    }

    public void clear() {
        interfaceName = null;
        linkAddresses.clear();
        routes.clear();
    }

    @Override
    public String toString() {
        return "LinkProperties{" + interfaceName + " " + linkAddresses + " " + routes + "}";
    }
}
