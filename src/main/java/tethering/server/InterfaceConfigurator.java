package tethering.server;

import com.motorola.mobiledesktop.core.tethering.InterfaceConfigurationParcel;
import com.motorola.mobiledesktop.tethering.LinkAddress;

import java.net.Inet4Address;
import java.net.InetAddress;

public class InterfaceConfigurator {
    private final String interfaceName;
    private final TetheringManagerWrapper tetheringManager;

    /**
     * These flag strings go into the parcel; configureAddress puts at most one of them in the
     * flags array.
     */
    private static String upState = "up";
    private static String downState = "down";
    public InterfaceConfigurator(String ifName, TetheringManagerWrapper tetheringManager){
        this.interfaceName = ifName;
        this.tetheringManager = tetheringManager;
    }

    /**
     * Configure the IP address on the local interface.
     *
     * @param linkAddr The provided IP address for the local interface
     * @param isEnable whether to mark the interface up or down; null sets no flags
     * @return whether the configuration was successful
     */
    public boolean configureAddress(LinkAddress linkAddr, Boolean isEnable) {
        // Anything other than an Inet4Address, such as an IPv6 address, is rejected with
        // IllegalArgumentException before a parcel is built.
        if (!(linkAddr.getAddress() instanceof Inet4Address)) {
            throw new IllegalArgumentException("Invalid or mismatched Inet4Address");
        }

        final InterfaceConfigurationParcel parcel = new InterfaceConfigurationParcel();
        parcel.ifName = interfaceName;
        parcel.ipv4Addr = linkAddr.getAddress().getHostAddress();
        parcel.prefixLength = linkAddr.getPrefixLength();
        parcel.hwAddr = "";

        if (isEnable == null) {
            parcel.flags = new String[0];
        } else if (isEnable){
            parcel.flags = new String[]{upState};
        } else {
            parcel.flags = new String[]{downState};
        }

        return tetheringManager.setInterfaceConfig(interfaceName, parcel);
    }

    public boolean configureAddress(LinkAddress linkAddr) {
        return configureAddress(linkAddr, null);
    }

    public boolean clearAddress() {
        return configureAddress(new LinkAddress("0.0.0.0/0"));
    }

    public boolean addAddress(InetAddress addr, int prefixLength) {
        // Only the address text and the int are forwarded; nothing from the interface
        // configuration is changed here.
        return tetheringManager.setDhcpRange(interfaceName, addr.getHostAddress(), prefixLength);
    }
}
