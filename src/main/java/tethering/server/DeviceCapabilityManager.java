package tethering.server;

import com.motorola.mobiledesktop.tethering.LinkAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the IPv4 downstream address of each IpServer: 192.168.N.161/24, starting at N = 201
 * (the address the PC expects over USB) and moving to the next free subnet when a new one is asked
 * for.
 */
public class DeviceCapabilityManager {
    private static final int FIRST_SUBNET = 201;

    private final Map<IpServer, Integer> subnets = new HashMap<>();

    public synchronized LinkAddress requestAddress(IpServer server, boolean useExisting) {
        Integer current = subnets.get(server);
        if (useExisting && current != null) {
            return toAddress(current);
        }
        for (int i = 0; i < 255; i++) {
            int subnet = (FIRST_SUBNET + i) % 255;
            if ((current == null || subnet != current) && !subnets.containsValue(subnet)) {
                subnets.put(server, subnet);
                return toAddress(subnet);
            }
        }
        return null;
    }

    public synchronized void release(IpServer server) {
        subnets.remove(server);
    }

    private static LinkAddress toAddress(int subnet) {
        try {
            return new LinkAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, (byte) subnet, (byte) 161}), 24);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
