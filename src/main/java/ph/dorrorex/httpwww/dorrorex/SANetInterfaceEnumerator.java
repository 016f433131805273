/*
 * Walks the device's network interfaces, which are captured once at construction. It turns an
 * interface address into a ready SANetInterface when that address has both a local and a broadcast
 * address. The public methods are synchronized, so several threads can share one enumerator.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

class SANetInterfaceEnumerator
  {
    private Enumeration<NetworkInterface> m_NetworkInterfaces = null;

    public SANetInterfaceEnumerator ( )
      {
        try
          {
            m_NetworkInterfaces = NetworkInterface.getNetworkInterfaces( );
          }
        catch ( IOException e )
          {
            // On failure the enumeration stays null, and hasMoreElements then reports false.
            SAUtil.log( 1, "SA_NETWORK_DISCOVERY", "SANetInterfaceEnumerator NetworkInterface.getNetworkInterfaces Exception: " + e, this );
          }
      }

    public synchronized List<InterfaceAddress> getNextInterface() {
        // Call only after hasMoreElements returned true; each call consumes one interface.
        return m_NetworkInterfaces.nextElement().getInterfaceAddresses();
    }

    public synchronized boolean hasMoreElements ( )
      {
        return ( null != m_NetworkInterfaces && true == m_NetworkInterfaces.hasMoreElements( ) );
      }

    public synchronized SANetInterface AdapterGet (
        SANetDiscovery NetDiscovery,
        InterfaceAddress AdapterInterfaceAddress
        )
      {
        InetAddress IpAddressAdapter = AdapterInterfaceAddress.getAddress( );
        // For IPv6 addresses getBroadcast returns null, so only IPv4 adapters pass the check
        // below.
        InetAddress IpAddressBroadcast = AdapterInterfaceAddress.getBroadcast( );

        // "IpAddressBroadcast" is null when the interface has no broadcast address

        if ( null == IpAddressAdapter || null == IpAddressBroadcast )
          {
            return null;
          }

        return ( PrivateInstanceAllocateAndInitialize( IpAddressAdapter, IpAddressBroadcast, NetDiscovery ) );
      }

    /*
     * private
     */

    private SANetInterface PrivateInstanceAllocateAndInitialize (
        InetAddress IpAddressAdapter,
        InetAddress IpAddressBroadcast,
        SANetDiscovery NetDiscovery
        )
      {
        SANetInterface TheSANetInterface = new SANetInterface( NetDiscovery );

        // A socket bind failure inside Initialize yields null here, just as a missing address
        // does.
        if ( TheSANetInterface.Initialize( IpAddressAdapter, IpAddressBroadcast ) )
          {
            return TheSANetInterface;
          }
        else
          {
            return null;
          }
      }
  }
