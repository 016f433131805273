/*
 * Forwards tethering, interface, route and DHCP calls from this package to a core manager object,
 * one method per call. Route lists are turned into RouteInfoParcel lists first, and a null list
 * becomes an empty one. Some methods reach differently named manager calls
 * (removeRoutesFromLocalNetwork, untetherInterface), and startTethering fixes the first two
 * arguments of the manager call.
 */
package tethering.server;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.tethering.InterfaceConfigurationParcel;
import com.motorola.mobiledesktop.core.tethering.RouteInfoParcel;
import com.motorola.mobiledesktop.tethering.RouteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards tethering calls to the MotoDesktopCoreManager.
 */

public class TetheringManagerWrapper {
    private MotoDesktopCoreManager manager;

    /**
     * The constructor is package-private, so only code in tethering.server can create the wrapper.
     */
    TetheringManagerWrapper(MotoDesktopCoreManager manager){
        this.manager = manager;
    }

    public boolean setIdleTimeout(long timeMs){
        return manager.setIdleTimeout(timeMs);
    }

    public String[] getTetheredInterfaces(){
        return manager.getTetheredInterfaces();
    }

    public boolean isTetheringStarted(){
        return manager.isTetheringStarted();
    }

    public long getIdleTimeout(){
        return manager.getIdleTimeout();
    }

    public boolean isTetheredInterface(String iface){
        return manager.isTetheredInterface(iface);
    }

    public boolean setTetheringEnabled(boolean enabled){
        return manager.setTetheringEnabled(enabled);
    }

    public void addRoutes(List<RouteInfo> routes){
        this.manager.addRoutes(toRouteInfoParcels(routes));
    }

    public void removeRoutes(List<RouteInfo> routes){
        // Removal goes to removeRoutesFromLocalNetwork, while IpServer adds routes through
        // addInterfaceRoutes.
        this.manager.removeRoutesFromLocalNetwork(toRouteInfoParcels(routes));
    }

    public boolean setInterfaceConfig(String ifName, InterfaceConfigurationParcel config) {
        return manager.setInterfaceConfig(ifName, config);
    }

    public boolean addInterface(String v4Addr){
        return manager.addInterface(v4Addr);
    }

    public boolean removeInterface(String iface){
        // Reports the result of the manager's untetherInterface call; IpServer uses false to set
        // status 3.
        return manager.untetherInterface(iface);
    }

    public void addInterfaceRoutes(String ifName, List<RouteInfo> routes) {
        this.manager.addInterfaceRoutes(ifName, toRouteInfoParcels(routes));
    }

    public boolean startTethering(String[] ifaces){
        // The two booleans are always true and false; only the interface list varies.
        return manager.startTethering(true, false, ifaces);
    }

    public boolean setDhcpRange(String iface, String dhcpRange, int leaseTimeSec){
        return manager.setDhcpRange(iface, dhcpRange, leaseTimeSec);
    }

    private List<RouteInfoParcel> toRouteInfoParcels(List<RouteInfo> routes) {
        final List<RouteInfoParcel> parcels = new ArrayList<>();

        // A null route list yields an empty parcel list rather than an exception.
        if (routes != null) {
            for (RouteInfo route : routes) {
                parcels.add(route.toParcel());
            }
        }
        return parcels;
    }
}
