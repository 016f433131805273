/*
 * Runs one downstream network interface through a small state machine that assigns it an IPv4
 * address, tethers it and keeps its LinkProperties in step. Commands arrive as Messages.
 * InitialState moves to LocalHotspotState on a tether request. LocalHotspotState inherits
 * TetheredState's address setup on entry and its teardown on exit. UntetheringState and
 * AvailableState end or restart the session. Every state report goes through reportState, which
 * passes the shared status field as the error code and then sends the current link properties, so
 * status must be set before a report. Addresses come from the DeviceCapabilityManager and are
 * applied through InterfaceConfigurator and TetheringManagerWrapper.
 */
package tethering.server;

import android.os.Looper;
import android.os.Message;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.tethering.IpPrefix;
import com.motorola.mobiledesktop.tethering.LinkAddress;
import com.motorola.mobiledesktop.tethering.LinkProperties;
import com.motorola.mobiledesktop.tethering.RouteInfo;

import app.util.AppLog;
import app.util.NetState;
import app.util.NetUtils;
import app.util.StateMachine;

import java.net.Inet4Address;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * State machine that sets up IPv4 addressing and routes on a downstream interface
 * for tethering.
 */
public class IpServer extends StateMachine {
    private final String interfaceName;

    /**
     * Named message codes; stop() sends CMD_INTERFACE_DOWN. Other codes (104 to 112) are handled
     * by their raw numbers in the states below.
     */
    static final int CMD_TETHER_REQUESTED = 101;
    static final int CMD_TETHER_UNREQUESTED = 102;
    static final int CMD_INTERFACE_DOWN = 103;

    static final int CMD_RESTART_TETHERING = 113;

    /**
     * TetheredState has no instance of its own; its behaviour reaches the machine only through
     * LocalHotspotState.
     */
    private final NetState initialState;
    private final NetState localHotspotState;
    private final NetState untetheringState;
    private final NetState availableState;

    private final Callback callback;
    private final DeviceCapabilityManager addressAllocator;

    private final TetheringManagerWrapper tetheringManager;
    private final InterfaceConfigurator configurator;

    private int failureFlags;
    /**
     * Error code sent with every state report. TetheredState sets 2, 3, 4 or 5 on its failure
     * paths and 1 for codes 104 to 108; InitialState and AvailableState put it back to 0.
     */
    private int status;

    private final LinkProperties linkProperties;
    /**
     * Set by configureIpv4(true) and handlePrefixUpdate, and set to null by releaseAddress;
     * getDhcpRanges and the route helpers read it.
     */
    private LinkAddress downstreamAddress;

    /**
     * When non-null, selectAddress returns this value and the allocator is not consulted.
     */
    private LinkAddress clientAddress;

    /**
     * Receives state, link property and restart notifications from an IpServer.
     */
    public static class Callback {
        /**
         * Every default method throws, so each Callback given to an IpServer must override all
         * three.
         */
        public void onStateChanged(IpServer who, int state, int errorCode){
            throw new NullPointerException();
        }

        public void onLinkPropertiesChanged(IpServer who, LinkProperties lp){
            throw new NullPointerException();
        }

        public void onTetheringRestart(boolean intendLocalHotspot) {
            throw new NullPointerException();
        }
    }
    public IpServer(String ifName, Looper looper, TetheringManagerWrapper tetheringManager,
                             Callback callback, DeviceCapabilityManager deviceCapabilityManager){
        super(ifName, looper);
        this.tetheringManager = tetheringManager;
        this.callback = callback;
        this.configurator = new InterfaceConfigurator(ifName, tetheringManager);
        this.interfaceName = ifName;
        linkProperties = new LinkProperties();
        this.addressAllocator = deviceCapabilityManager;

        // linkProperties must exist before this call, because the reset clears it and writes the
        // interface name into it.
        resetLinkProperties();
        status = 0;
        failureFlags = 1;

        initialState = new InitialState();
        localHotspotState = new LocalHotspotState();
        availableState = new AvailableState();
        untetheringState = new UntetheringState();

        addState(initialState);
        addState(localHotspotState);
        // UntetheringState is registered as a child of localHotspotState.
        addState(untetheringState, localHotspotState);
        addState(availableState);
        setInitialState(initialState);
    }

    private void releaseAddress(){
        // The order matters: configureIpv4(false) still needs downstreamAddress to remove its link
        // address and route, so the field is set to null only at the end.
        configureIpv4(false);
        configurator.clearAddress();
        addressAllocator.release(this);

        downstreamAddress = null;
    }

    public void stop() {
        // The effect depends on the current state. From InitialState or LocalHotspotState it leads
        // to AvailableState; from UntetheringState it also triggers a restart callback.
        sendMessage(CMD_INTERFACE_DOWN);
    }

    private void reportState(int state) {
        failureFlags = state;
        // status is sent as the error code, so callers set it before reporting.
        callback.onStateChanged(this, state, status);
        notifyLinkProperties();
    }

    private void resetLinkProperties() {
        linkProperties.clear();
        linkProperties.setInterfaceName(interfaceName);
    }

    private void notifyLinkProperties() {
        // The callback receives a new LinkProperties built from the current one rather than the
        // field itself.
        callback.onLinkPropertiesChanged(this, new LinkProperties(linkProperties));
    }

    private boolean enableIpv4 () {
        return configureIpv4(true);
    }

    public LinkAddress getDownstreamAddress() {
        return downstreamAddress;
    }

    // Returns the fixed client address if set, otherwise asks the allocator for one.
    private LinkAddress selectAddress(boolean isUseExistingAddress) {
        if (clientAddress != null){
            return clientAddress;
        }

        // configureIpv4 passes true and handlePrefixUpdate passes false for isUseExistingAddress.
        return addressAllocator.requestAddress(this, isUseExistingAddress);
    }

    // Return dhcp ip range from 128 to 254 or 2 to 128 in the subnet
    public String[] getDhcpRanges() {
        String[] dhcpRanges = new String[2];
        // With no address, both entries stay null.
        if (downstreamAddress == null) {
            return dhcpRanges;
        }

        byte[] ipBytes = downstreamAddress.getAddress().getAddress();

        int firstValue = ipBytes[2] & 0x000000FF;
        int lastValue = ipBytes[3] & 0x000000FF;

        if (lastValue > 128) {
            dhcpRanges[0] = "192.168." + firstValue + ".2";
            dhcpRanges[1] = "192.168." + firstValue + ".128";
        } else {
            dhcpRanges[0] = "192.168." + firstValue + ".128";
            dhcpRanges[1] = "192.168." + firstValue + ".254";
        }
        AppLog.debug("IpServer", "DhcpRanges:" + dhcpRanges[0] + "-" + dhcpRanges[1]);
        return dhcpRanges;
    }

    private void removeRoutes(List<RouteInfo> routes) {
        // The manager is updated first, then the local LinkProperties.
        tetheringManager.removeRoutes(routes);
        for (RouteInfo route : routes) {
            linkProperties.removeRoute(route);
        }
    }

    private RouteInfo createDefaultRoute(LinkAddress linkAddr) {
        Objects.requireNonNull(linkAddr);
        // The route covers the prefix of linkAddr, has a null gateway and sits on this interface.
        return new RouteInfo(
                IpPrefix.fromLinkAddress(linkAddr), null,
                interfaceName, 1);
    }

    private boolean configureIpv4(boolean enabled) {
        AppLog.debug("IpServer","configureIPv4(" + enabled + ")");

        // Only enabling picks a new address; disabling works on the address already held.
        if (enabled) {
            downstreamAddress = selectAddress(true);
        }

        if (downstreamAddress == null) {
            AppLog.error("IpServer", "No available ipv4 address");
            return false;
        }

        // enabled sets the up or down flag on the interface. A failure here returns before
        // linkProperties is touched.
        if (!configurator.configureAddress(downstreamAddress, enabled)) {
            AppLog.error("IpServer", "Error configuring interface");
            return false;
        }

        // The link address and its prefix route are added or removed together, so linkProperties
        // never holds one without the other.
        if (enabled) {
            linkProperties.addLinkAddress(downstreamAddress);
            linkProperties.addRoute(createDefaultRoute(downstreamAddress));
        } else {
            linkProperties.removeLinkAddress(downstreamAddress);
            linkProperties.removeRoute(createDefaultRoute(downstreamAddress));
        }

        return true;
    }

    private void addRoutes(List<RouteInfo> routes) {
        tetheringManager.addInterfaceRoutes(interfaceName, routes);
        for (RouteInfo route : routes) {
            linkProperties.addRoute(route);
        }
    }

    private void handlePrefixUpdate(IpPrefix prefix) {
        if (!prefix.contains(downstreamAddress.getAddress()) ||
                prefix.getPrefixLength() != downstreamAddress.getPrefixLength()) {
            AppLog.error("IpServer", "Invalid prefix: " + prefix);
            return;
        }

        final LinkAddress oldDownstreamLinkAddr = downstreamAddress;
        // false asks the allocator for an address rather than reusing the existing one.
        downstreamAddress = selectAddress(false);
        if (downstreamAddress == null) {
            AppLog.error("IpServer", "Fail to request a new downstream prefix");
            return;
        }
        final Inet4Address ipv4Addr = (Inet4Address) downstreamAddress.getAddress();

        // The new address is applied before the old routes are removed.
        if (!configurator.addAddress(ipv4Addr, prefix.getPrefixLength())) {
            AppLog.error("IpServer", "Failed to add new IP " + ipv4Addr);
            return;
        }

        // The old route and address are dropped before the new ones are added, and listeners are
        // told once at the end.
        removeRoutes(Collections.singletonList(createDefaultRoute(oldDownstreamLinkAddr)));
        linkProperties.removeLinkAddress(oldDownstreamLinkAddr);

        addRoutes(Collections.singletonList(createDefaultRoute(downstreamAddress)));
        linkProperties.addLinkAddress(downstreamAddress);
        notifyLinkProperties();
    }

    private void logStateChange(NetState state, int msg) {
        if (msg == 110 || msg == 111) {
            // These messages are not logged.
            return;
        }

        AppLog.debug("IpServer", state.getName() + " got " + msg);
    }

    class InitialState extends NetState {

        @Override
        public void enter() {
            IpServer.this.log("InitialState enter");
            // This reports state 1 with the current status as the error code.
            reportState(1);
        }

        @Override
        public boolean processMessage(Message msg) {
            logStateChange(this, msg.what);

            switch (msg.what) {
                case CMD_TETHER_REQUESTED:
                    // The status is cleared so that the hotspot entry starts without an earlier
                    // error.
                    status = 0;
                    transitionTo(localHotspotState);
                    return true;
                case CMD_INTERFACE_DOWN:
                    transitionTo(availableState);
                    return true;
            }
            return false;
        }
    }

    class AvailableState extends NetState {

        @Override
        public void enter() {
            // The status is cleared first, so state 0 is reported with error code 0.
            // AvailableState handles no messages itself.
            status = 0;
            reportState(status);
        }
    }

    class TetheredState extends NetState {
        @Override
        public void enter() {
            // If the interface already has a local network IP, setup is skipped and status becomes
            // 5; LocalHotspotState treats 5 as success.
            if (DesktopUtils.isLocalNetworkIp(NetUtils.getInterfaceIp(interfaceName))) {
                status = 5;
                return;
            }

            // If no address is available or configuration fails, status becomes 4 and the
            // interface is not tethered.
            if (!enableIpv4()) {
                status = 4;
                return;
            }

            if (!tetheringManager.addInterface(interfaceName)){
                AppLog.error("IpServer", "Error Tethering");
                status = 2;
            }
        }

        @Override
        public void exit() {
            // This runs on every transition out, including into untetheringState. The address is
            // released and the link properties are reset whatever the untether reports.
            if (!tetheringManager.removeInterface(interfaceName)){
                status = 3;
                AppLog.error("IpServer", "Failed to untether interface");
            }

            // Release and reset run even when untethering fails.
            releaseAddress();
            resetLinkProperties();
        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case 112:
                    // Message 112 carries the new IpPrefix in obj.
                    IpPrefix ipv4Prefix = (IpPrefix) msg.obj;
                    handlePrefixUpdate(ipv4Prefix);
                    return true;
                case CMD_TETHER_UNREQUESTED:
                    transitionTo(initialState);
                    AppLog.debug("IpServer", "Untethered (unrequested)" + interfaceName);
                    return true;
                case CMD_INTERFACE_DOWN:
                    transitionTo(availableState);
                    AppLog.debug("IpServer", "Untethered (ifdown)" + interfaceName);
                    return true;
                case CMD_RESTART_TETHERING:
                    AppLog.info("IpServer", "restart tethering: ");
                    // The callback is given false here; UntetheringState later gives true when the
                    // interface is finally taken down.
                    callback.onTetheringRestart(false);
                    transitionTo(untetheringState);
                    return true;
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                    // Codes 104 to 108 all end the session with status 1 and a return to
                    // InitialState.
                    status = 1;
                    transitionTo(initialState);
                    return true;
            }
            return false;
        }
    }

    class UntetheringState extends NetState {
        @Override
        public boolean processMessage(Message msg) {
            logStateChange(this, msg.what);
            switch (msg.what) {
                // Both branches move on and then ask for a restart with true; any other code
                // returns false.
                case CMD_TETHER_UNREQUESTED:
                    transitionTo(initialState);
                    AppLog.info("IpServer", "Untethered (unrequested) and restarting " + interfaceName);
                    callback.onTetheringRestart(true);
                    break;
                case CMD_INTERFACE_DOWN:
                    transitionTo(availableState);
                    AppLog.info("IpServer", "Untethered (interface down) and restarting " + interfaceName);
                    callback.onTetheringRestart(true);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    class LocalHotspotState extends TetheredState {
        @Override
        public void enter() {
            super.enter();
            // Any status other than 0 or 5 means setup failed, so a move back to InitialState is
            // requested.
            if (status != 0 && status != 5) {
                transitionTo(initialState);
            }

            AppLog.debug("IpServer", "Local hotspot " + interfaceName);
            // State 2 is reported on every entry, with the current status as the error code. A
            // status of 5 is reported as such and only afterwards reset to 0.
            reportState(2);
            if (status == 5) {
                status = 0;
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // TetheredState's handling is tried first; only unhandled codes reach the switch
            // below.
            if (super.processMessage(msg)) {
                return true;
            }

            logStateChange(this, msg.what);
            switch (msg.what) {
                case CMD_TETHER_REQUESTED:
                    // A repeat tether request is logged and consumed, and code 109 is consumed
                    // silently.
                    AppLog.error("IpServer", "CMD_TETHER_REQUESTED while in local-only hotspot mode.");
                    // falls through
                case 109:
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
}
