/*
 * Handles UDP discovery traffic for one local network adapter. Initialize binds a socket to the
 * adapter address. The receiver thread then calls ReceiveFrom to parse replies and
 * OnHostDiscovered to hand each found host to the shared discovery lists, while SendBroadcast and
 * SendUnicast send requests from the same socket. ReceiverThreadRequestExitAndWait closes the
 * socket, which ends the receiving.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SANetInterface
  {
    private InetAddress m_IpAddressAdapter = null;
    private InetAddress m_BroadcastAddress = null;
    private SAThreadNetDiscoveryReceiver m_ThreadReceiver = null;
    private SANetDiscovery m_NetDiscovery;
    private DatagramSocket m_SocketUdp;

    public SANetInterface (
        SANetDiscovery NetDiscovery
        )
      {
        m_NetDiscovery = NetDiscovery;
      }

    public boolean Initialize (
        InetAddress IpAddressAdapter,
        InetAddress IpAddressBroadcast
        )
      {
        boolean bResult = true;

        m_BroadcastAddress = IpAddressBroadcast;
        m_IpAddressAdapter = IpAddressAdapter;

        try
          {
            // Port 0 lets the system pick any free port, and the socket sends and receives only
            // through this adapter's address.
            m_SocketUdp = new DatagramSocket( 0, m_IpAddressAdapter );
          }
        catch ( Exception e )
          {
            SAUtil.log( 1, "SA_NETWORK_DISCOVERY", "SANetInterface Initialize Exception: " + e, this );
            bResult = false;
          }

        if ( false == bResult && null != m_SocketUdp )
          {
            m_SocketUdp.close( );
          }

        // On failure the socket field is left null, so the other methods must not be used unless
        // Initialize returned true.
        if ( false == bResult )
          {
            m_SocketUdp = null;
          }

        return bResult;
      }

    public InetAddress getIpAddressAdapter()
    {
        return m_IpAddressAdapter;
    }

    public void ReceiverThreadStart ( )
      {
        m_ThreadReceiver = new SAThreadNetDiscoveryReceiver( );
        m_ThreadReceiver.Start( this );
      }

    public void ReceiverThreadRequestExitAndWait ( )
      {
        // Closing first makes a receive blocked in ReceiveFrom throw, so it returns null there;
        // only after that is waiting for the thread useful.
        m_SocketUdp.close( );
        m_ThreadReceiver.Wait( );
      }

    public PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 ReceiveFrom ( int nSize )
      {
        PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 Packet;

        try
          {
            // A datagram longer than nSize bytes is cut to nSize, and the parser gets the whole
            // buffer array.
            byte[] buffer = new byte[ nSize ];
            DatagramPacket dp = new DatagramPacket( buffer, nSize );
            m_SocketUdp.receive( dp );

            byte[] data = dp.getData( );
            Packet = new PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2( data );
            // The sender's address is taken from the datagram itself and recorded as text.
            Packet.setIpAddress( dp.getAddress( ).getHostAddress( ) );
          }
        catch ( Exception e )
          {
            // Any receive or parse failure, including a closed socket, gives null after logging.
            Packet = null;
            SAUtil.log( 1, "SA_NETWORK_DISCOVERY", "ReceiveFrom failed!  Adapter IP: " + m_IpAddressAdapter.toString( ), this );
          }

        return ( Packet );
      }

    public void SendBroadcast (
        final byte[] BufferSendData,
        int nAmount,
        final int CONST_Port
        )
      {
        try
          {
            final DatagramPacket PacketSend =
                new DatagramPacket( BufferSendData, nAmount, m_BroadcastAddress, CONST_Port );
            // Only the first nAmount bytes go to the broadcast address; send errors are logged and
            // swallowed.
            m_SocketUdp.send( PacketSend );
          }
        catch ( Exception e )
          {
            SAUtil.log( 1, "SA_NETWORK_DISCOVERY", "SendBroadcast failed! IP address already present! Adapter IP: " + m_IpAddressAdapter.toString( ), this );
          }
      }

    public void SendUnicast (
        final byte[] BufferSendData,
        int nAmount,
        final int CONST_Port,
        final InetAddress IpAddressUnicast
        )
      {
        try
          {
            final DatagramPacket PacketSend =
                new DatagramPacket( BufferSendData, nAmount, IpAddressUnicast, CONST_Port );
            m_SocketUdp.send( PacketSend );
          }
        catch ( Exception e )
          {
            // Errors are swallowed, and with a null target nothing is logged.
            if ( IpAddressUnicast != null )
              {
                SAUtil.log( 1, "SA_NETWORK_DISCOVERY", "SendUnicast failed! IP address already present! Adapter IP: " + m_IpAddressAdapter.toString( ) + " Unicast IP: " + IpAddressUnicast.toString( ), this );
              }
          }
      }

    public void OnHostDiscovered ( PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 DiscoverHostInfo )
      {
        // Forwarding inserts into the discovery list, which also notifies the handler.
        m_NetDiscovery.ListHostDiscoveredEntryInsert( DiscoverHostInfo );
      }
  }
