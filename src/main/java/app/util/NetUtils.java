/*
 * Collects Android networking helpers: TLS setup that trusts one supplied certificate and matches
 * the host name exactly, lookups of interface names and IPv4 addresses through NetworkInterface,
 * reads of the ARP table in /proc/net/arp, and rewriting of DHCP packets. The interface helpers
 * build on each other: name-pattern matches feed getInterfaceIp, and isUsbConnectedPc combines the
 * USB-tether interface, its address and the ARP entries on it. removeGateways calls
 * readDhcpServerAddress to pick the destination before stripping the router option, and both work
 * on one ByteBuffer whose position each sets absolutely. Many helpers log failures and return
 * null, false or an empty set instead of throwing.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetUtils {

    /**
     * Limited-broadcast address, the destination removeGateways falls back to when the broadcast
     * flag is set or no address field in the packet is filled in.
     */
    public final static byte[] BROADCAST_ADDRESS = {(byte) 255, (byte) 255, (byte) 255, (byte) 255};
    /**
     * readDhcpServerAddress treats an address field equal to this all-zero value as unset.
     */
    public final static byte[] ANY_ADDRESS = {0, 0, 0, 0};

    /**
     * Returns a socket factory whose TLS context trusts only what the given manager accepts. No
     * key managers are passed, so no client certificate is offered, and the default random source
     * is used. Returns null for a null manager, or when TLS or the AndroidOpenSSL provider is
     * unavailable or initialisation fails.
     */
    public static SSLSocketFactory createSslSocketFactory(final TrustManager trustManager) {
        if (trustManager == null) {
            return null;
        }

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports whether the active network carries the VPN transport; a null context or missing
     * capabilities give false.
     */
    public static boolean isVpnEnabled(Context context) {
        if (context == null) {
            AppLog.warn("NetUtils", "isVpnEnable context is null, return vpn is false, don`t show the toast.");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
        if (capabilities != null) {
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        }

        return false;
    }

    /**
     * Pattern.matches must match the whole name: wlan takes any number of digits, while softap,
     * ap, ap_br_ap and ap_br_wlan take exactly one, so softap0 is found but softap10 is not.
     */
    public static HashSet<String> getTetheringInterfaces() {
        ArrayList<String> patterns = new ArrayList<>();
        patterns.add("wlan[0-9]+");
        patterns.add("softap\\d");
        patterns.add("ap\\d");
        patterns.add("ap_br_ap\\d");
        patterns.add("ap_br_wlan\\d");
        return getInterfacesMatchingAny(patterns);
    }

    public static HashSet<String> getWlanInterfaces() {
        return getInterfacesMatching("wlan[0-9]+");
    }


    /**
     * Returns the first IPv4 address, as dotted text, of the interface whose display name equals
     * the argument exactly; IPv6 addresses are skipped. Null comes back for a null name, no such
     * interface, no IPv4 address, or an error, which the inner catch logs and the outer one
     * absorbs when enumeration itself fails.
     */
    public static String getInterfaceIp(String interfaceName) {
        if (interfaceName == null) {
            return null;
        }
        try {
            Enumeration localEnumeration = NetworkInterface.getNetworkInterfaces();
            try {
                while (localEnumeration.hasMoreElements()) {
                    NetworkInterface nf = (NetworkInterface) localEnumeration.nextElement();
                    String iface = nf.getDisplayName();
                    if (interfaceName.equals(iface)) {
                        Enumeration addresses = nf.getInetAddresses();
                        while (addresses.hasMoreElements()) {
                            InetAddress address = (InetAddress) addresses.nextElement();
                            if ((address instanceof Inet4Address)) {
                                return address.getHostAddress();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.warn("NetUtils", e.toString());
            }
        } catch (Throwable t) {
            return null;
        }

        return null;
    }

    /**
     * Returns the display name of the first interface, in enumeration order, that the regex
     * matches in full, or null if none does or enumeration fails.
     */
    public static String getMatchingInterfaceName(String pattern) {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                if (Pattern.matches(pattern, networkInterface.getDisplayName())) {
                    return networkInterface.getDisplayName();
                }
            }
        } catch (Exception e) {
            AppLog.warn("NetUtils", e.toString());
        }
        return null;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager localWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return localWifiManager.isWifiEnabled();
    }

    public static String getWlan1Ip() {
        return getInterfaceIp("wlan1");
    }

    /**
     * The verifier accepts only a host name exactly equal to the given name, case included; the
     * session and its certificate are not consulted. A null name gives no verifier.
     */
    public static HostnameVerifier createHostnameVerifier(final String commonName) {
        if (commonName == null) {
            return null;
        }

        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return commonName.equals(hostname);
            }
        };
    }


    /**
     * Parses one X.509 certificate from the stream and wraps it in an X509TrustManager. The stream
     * is closed once parsing ends, whether it succeeded or not. Returns null for a null stream, a
     * parse or key-store error, or when the factory does not yield exactly one X509TrustManager.
     */
    public static X509TrustManager createTrustManager(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        try {
            // Build a KeyStore holding only the given certificate, so the trust manager
            // created from it trusts only that certificate.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            Certificate ca;
            try {
                ca = certificateFactory.generateCertificate(inputStream);
                AppLog.debug("NetUtils", "getTrustManager ca=" + ((X509Certificate) ca).getSubjectDN());
                AppLog.debug("NetUtils", "getTrustManager key=" + ((X509Certificate) ca).getPublicKey());
            } finally {
                inputStream.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty store; a KeyStore must be
            // loaded before entries can be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Initialising from this store instead of null replaces the platform's default trusted
            // roots with the single certificate.
            tmf.init(keyStore);

            TrustManager[] trustManagers = tmf.getTrustManagers();
            if (trustManagers.length == 1) {
                TrustManager trustManager = trustManagers[0];
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            AppLog.debug("NetUtils", "getTrustManager Unexpected default trust managers:" + Arrays.toString(trustManagers));


        } catch (CertificateException
                | KeyStoreException
                | NoSuchAlgorithmException
                | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or null after logging; computeDigest
     * rethrows checked errors unchecked so this catch still receives them.
     */
    public static String getMd5Checksum(File file) {
        try {
            byte[] computed = computeDigest(file, "MD5");
            return toHex(computed);
        } catch (Exception e) {
            AppLog.error("NetUtils", "getMD5Checksum error:" + e.toString());
        }
        return null;
    }

    /**
     * Streams the file through the named digest in 1024-byte chunks, so memory use does not grow
     * with file size. Any failure, such as a missing file or unknown algorithm, is rethrown
     * unchanged through sneakyThrow, and try-with-resources closes the stream either way.
     */
    private static byte[] computeDigest(File file, String messageDigestAlgorithm) {
        try {
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[1024];
                MessageDigest digest = MessageDigest.getInstance(messageDigestAlgorithm);
                // numRead starts at 0 only to enter the loop, which ends when read returns -1; the
                // positive check keeps that -1 out of update.
                for (int numRead = 0; numRead != -1; ) {
                    numRead = in.read(buffer);
                    if (numRead > 0) {
                        digest.update(buffer, 0, numRead);
                    }
                }
                return digest.digest();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static String toHex(byte[] arr) {
        StringBuilder sb = new StringBuilder();
        for (byte b : arr) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, keeping
            // leading zeros: byte 0x0A gives 10 + 256 = 266, "10a", then "0a".
            sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    /**
     * Builds a copy of a DHCP packet with its first Router option (type 3) removed, addressed to
     * port 68 at the address readDhcpServerAddress picks. Data is read from index 0 up to
     * getLength. A new DatagramPacket is always returned; without a router option it shares the
     * input's byte array.
     */
    public static DatagramPacket removeGateways(DatagramPacket datagramPacket) {
        ByteBuffer buf = ByteBuffer.wrap(datagramPacket.getData(), 0, datagramPacket.getLength());
        // Must run before the option scan, since it moves the buffer position to the header
        // fields; the scan then resets it absolutely.
        InetAddress broadcast = readDhcpServerAddress(buf);
        // Options start after the 236-byte fixed header and the 4-byte magic cookie.
        buf.position(240); // option field
        // read dhcp options
        int optionOffset = 240;
        int optionSize = 0;
        boolean next = true;
        while (buf.position() < buf.limit() && next) {
            byte optionType = buf.get();
            if (optionType == (byte) 0XFF) {
                // This is the end of options
                next = false;
                continue;
            } else if (optionType == (byte) 0X00) {
                // A pad option is one byte with no length field.
                optionOffset += 1;
                continue;
            } else {
                // The length is read unsigned, so values above 127 skip forward instead of going
                // negative.
                int length = buf.get() & 0xff;
                if (optionType == (byte) 0X03) {
                    // The removed span covers the type byte, the length byte and the data.
                    optionSize = 2 + length;
                    break;
                } else {
                    buf.position(buf.position() + length);
                    optionOffset = optionOffset + length + 2;
                }
            }
        }

        // Example: option 53 with length 1 at 240 moves optionOffset to 243; a router option of
        // length 4 there gives optionSize 6. The new packet keeps bytes 0 to 242 and copies
        // everything from 249 onward to 243, so it is 6 bytes shorter.
        if (optionSize > 0) {
            int newLength = datagramPacket.getLength() - optionSize;
            byte[] newBuffer = new byte[newLength];
            System.arraycopy(datagramPacket.getData(), 0, newBuffer, 0, optionOffset);
            System.arraycopy(
                    datagramPacket.getData(),
                    optionOffset + optionSize,
                    newBuffer,
                    optionOffset,
                    (newLength - optionOffset));
            datagramPacket = new DatagramPacket(newBuffer, newLength, broadcast, 68);
        } else {
            // No router option was found before the end marker or end of data, so only the
            // destination changes.
            datagramPacket = new DatagramPacket(datagramPacket.getData(), datagramPacket.getLength(), broadcast, 68);
        }

        return datagramPacket;
    }

    /**
     * Gathers the IPv4 address of each wlan interface with a digit suffix; interfaces without one
     * are skipped and the set merges duplicates.
     */
    public static HashSet<String> getWlanIps() {
        HashSet<String> interfaces = new HashSet<String>();
        for (String ifc : NetUtils.getWlanInterfaces()) {
            String addr = NetUtils.getInterfaceIp(ifc);
            if (!TextUtils.isEmpty(addr)) {
                interfaces.add(addr);
            }
        }
        return interfaces;
    }

    /**
     * Chooses the destination from the DHCP header. With the broadcast bit set, the
     * limited-broadcast address is returned. Otherwise the first non-zero value among giaddr,
     * yiaddr and siaddr, in that order, is used, and broadcast stays the result if all three are
     * zero.
     */
    private static InetAddress readDhcpServerAddress(ByteBuffer buf) {
        try {
            InetAddress broadcast = InetAddress.getByAddress(BROADCAST_ADDRESS);
            InetAddress any = InetAddress.getByAddress(ANY_ADDRESS);
            buf.position(10); // flags field
            // getShort reads big-endian by default, so 0x8000 tests the top bit of byte 10.
            boolean broadcastFlag = (buf.getShort() & 0x8000) != 0;
            AppLog.debug("NetUtils", "removeGateways broadcast:" + broadcastFlag);
            if (!broadcastFlag) {
                // the four address fields that follow the flags
                byte[] addressBytes = new byte[4];
                // getShort left the position at offset 12, so yiaddr here comes from offset 12 and
                // siaddr from offset 16.
                buf.get(addressBytes);
                InetAddress yiaddr = InetAddress.getByAddress(addressBytes);
                buf.get(addressBytes);
                InetAddress siaddr = InetAddress.getByAddress(addressBytes);
                // The field at offset 20 is read only to skip it; the next read overwrites the
                // array with the field at offset 24.
                buf.get(addressBytes);
                buf.get(addressBytes);
                InetAddress giaddr = InetAddress.getByAddress(addressBytes);
                if (!any.equals(giaddr))
                    broadcast = giaddr;
                else if (!any.equals(yiaddr))
                    broadcast = yiaddr;
                else if (!any.equals(siaddr))
                    broadcast = siaddr;
            }
            return broadcast;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * True when any regex matches the whole name; an empty list matches nothing.
     */
    private static boolean matchesAny(List<String> patterns, CharSequence ifname) {
        for (String pattern : patterns) {
            if (Pattern.matches(pattern, ifname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the names of interfaces matching at least one pattern; on an enumeration error the
     * names found so far are still returned after the warning.
     */
    public static HashSet<String> getInterfacesMatchingAny(List<String> patterns) {
        HashSet<String> result = new HashSet<String>();
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                if (matchesAny(patterns, networkInterface.getDisplayName())) {
                    result.add(networkInterface.getDisplayName());
                }
            }
        } catch (Exception e) {
            AppLog.warn("NetUtils", e.toString());
        }
        return result;
    }

    /**
     * Single-pattern form of getInterfacesMatchingAny, with the same partial result on error.
     */
    public static HashSet<String> getInterfacesMatching(String pattern) {
        HashSet<String> result = new HashSet<String>();
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                if (Pattern.matches(pattern, networkInterface.getDisplayName())) {
                    result.add(networkInterface.getDisplayName());
                }
            }
        } catch (Exception e) {
            AppLog.warn("NetUtils", e.toString());
        }
        return result;
    }

    /**
     * Returns the IPv4 address of the first interface named ncm, rndis or usb plus one digit, or
     * null if none exists.
     */
    public static String getUsbTetherIp() {
        String iface = NetUtils.getMatchingInterfaceName("ncm\\d|rndis\\d|usb\\d");
        if (iface != null) {
            return NetUtils.getInterfaceIp(iface);
        }
        return null;
    }


    /**
     * Only the fully enabled state counts; enabling, disabling and failed states give false.
     */
    public static boolean isWifiApEnabled(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifimanager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) { //ap enabled now
            return true;
        }
        return false;
    }

    public static boolean isUsbConnectedPc(String sourceSerial, String ownSerial) {
        AppLog.debug("NetUtils", "isUsbConnectedPc - sourceSerial:" + sourceSerial + ", ownSerial:" + ownSerial);
        if (sourceSerial.equals(ownSerial)) return true;

        // First octet 1 to 255, the other three 0 to 255, with no leading zeros.
        String pattern = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(sourceSerial);
        if (m.find()) {
            String nic_pattern = "ncm\\d|rndis\\d|usb\\d";
            String iface = getMatchingInterfaceName(nic_pattern);
            // With no matching interface, iface is null and both lookups return null, which leads
            // to false below.
            String phoneUsbIp = getInterfaceIp(iface);
            List<String> pcUsbIps = getIpsByMac(iface);

            AppLog.debug("NetUtils", "isUsbConnectedPc - iface:" + iface
                    + ", phoneUsbIp:" + phoneUsbIp
                    + ", pcUsbIps:" + pcUsbIps);

            if (!TextUtils.isEmpty(phoneUsbIp)) {
                if (pcUsbIps != null && pcUsbIps.size() > 0) {
                    if (pcUsbIps.contains(sourceSerial)) {
                        AppLog.debug("NetUtils", "isUsbConnectedPc - pc ip matched");
                        return true;
                    } else {
                        AppLog.debug("NetUtils", "isUsbConnectedPc - pc ip not matched");
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the IP of the ARP entry whose hardware address matches peerMac in at least five
     * colon-separated octets, compared case-insensitively by position. A later five-octet match
     * replaces an earlier one, and a six-octet match ends the scan: for aa:bb:cc:dd:ee:ff, an
     * entry aa:bb:cc:dd:ee:fe is kept and scanning continues. Errors are printed and the last
     * candidate, or null, is returned.
     */
    public static String getPeerIpByMac(String peerMac) {
        AppLog.debug("NetUtils", "getPeerIP():  peerMac= " + peerMac);
        if (peerMac == null) {
            return null;
        }
        String ret = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {

                AppLog.debug("NetUtils", "line in /proc/net/arp is " + line);
                // Columns are split on runs of spaces, so the fourth field is the hardware
                // address; the header line yields words that match no octet.
                String[] values = line.split(" +");
                if (values == null || values.length < 4)
                    continue;
                String[] macs = peerMac.split(":");
                String[] targets = values[3].split(":");
                if (targets == null)
                    continue;
                int matchCount = 0;
                //check   the  mac  address
                for (int i = 0; i < targets.length; i++) {
                    if (macs[i].equalsIgnoreCase(targets[i])) {
                        matchCount++;
                    }
                }
                if (matchCount >= 5) {
                    //this is probably the peer ip
                    ret = values[0];
                    if (matchCount == 6) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    /**
     * Returns the IPs of ARP entries whose sixth column, Device in the list below, equals the
     * argument exactly; entries whose Flags column is 0x0 are skipped, as are lines with five or
     * fewer fields. Returns null rather than an empty list for a null argument or when nothing
     * matches.
     */
    public static List<String> getIpsByMac(String mac) {
        if (mac == null) {
            return null;
        }
        List<String> ret = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] values = line.split(" +");
                if (values == null || values.length <= 5)
                    continue;

                // columns: IP address, HW type, Flags, HW address, Mask, Device
                String hwa = values[5];
                String hwt = values[2];

                if (hwa != null && hwa.equals(mac)) {
                    if ("0x0".equalsIgnoreCase(hwt)) {
                        continue;
                    }
                    if (ret == null) {
                        ret = new ArrayList<>();
                    }
                    ret.add(values[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static boolean isIpFormat(String sourceSerial) {
        AppLog.debug("NetUtils", "isIpFormat - sourceSerial:" + sourceSerial);
        String pattern = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(sourceSerial);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Picks a random port from a 1000-wide block chosen by the type's position; nextInt's upper
     * bound is exclusive, so MDNS_WS gets 11000 to 11999 and DRIVE 12000 to 12999.
     */
    public static int getServicePort(ServiceType type) {
        int tid = type.ordinal() + 1;
        return ThreadLocalRandom.current().nextInt(tid*1000+10000, (tid+1)*1000+10000);
    }

    /**
     * Mutable box letting the accept thread hand the peer address back to the waiting caller.
     */
    private static class AddressHolder {
        public Object result;
    }

    /**
     * Waits up to timeoutMillis for one connection and returns the peer's address text; the
     * accepted socket is closed at once, so only the address is kept. Returns null when the wait
     * ends first or accept fails. A timeout of 0 waits without limit, as Object.wait(0) does.
     */
    public static String acceptClientIp(final ServerSocket serverSocket, final long timeoutMillis) {
        final Object lock = new Object();
        final AddressHolder holder = new AddressHolder();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    socket = serverSocket.accept();
                    holder.result = socket.getInetAddress().getHostAddress();
                } catch (IOException e) {
                } finally {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                        // Notifying in finally wakes the caller early on failure as well as on
                        // success.
                        synchronized (lock) {
                            lock.notify();
                        }
                    } catch (IOException e) {

                    }
                }
            }
        });
        // Starting the thread while holding the lock means its notify cannot run until wait
        // releases the monitor, so an immediate connection is not missed.
        synchronized (lock) {
            thread.start();
            try {
                lock.wait(timeoutMillis);
            } catch (InterruptedException e) {
            }
        }
        // Null unless the worker stored an address before the caller woke.
        return (String) holder.result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown unchanged and the declared
        // return value is never produced.
        throw (T) thrown;
    }

    /**
     * Constant order sets each service's port block in getServicePort, so inserting or reordering
     * constants moves the ports.
     */
    public enum ServiceType {
        MDNS_WS,
        DRIVE,
    }
}
