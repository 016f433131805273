/*
 * Each loop pass enumerates network interface addresses and adds an adapter for each new address,
 * starting its receiver thread. It then sends five UDP seek messages to port 28253 as broadcast on
 * each adapter, plus five unicasts to every host in the discovery list. Finally it notifies
 * progress and sleeps 300 ms. Adapters stay in a map keyed by adapter IP across passes, so each
 * receiver starts once. OnExit stops each receiver and waits before clearing the map. Initialize
 * must run first to create the SANetDiscovery that adapters and the host list come from.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.os.Handler;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class SATaskLoopedNetDiscoveryMain implements PSTaskAsyncLooped
{

    private boolean                         m_bIsExitRequested;
    private SANetDiscovery                  m_NetDiscovery;
    /**
     * Persists across passes, so interfaces found earlier keep receiving and keep getting seek
     * messages.
     */
    private Map<InetAddress, SANetInterface>  m_CollectionInterfaces = new HashMap<>();

    public SANetDiscovery getNetDiscovery()
    {
        return m_NetDiscovery;
    }

    void Initialize(Handler userInterfaceHandler)
    {
        this.m_bIsExitRequested = false;
        this.m_NetDiscovery 	= new SANetDiscovery(userInterfaceHandler);
    }

    @Override
    public boolean OnEntry()
    {
        return true;
    }

    @Override
    public void OnExit()
    {
        PrivateCollectionNetInterfaceClear(this.m_CollectionInterfaces);
    }

    @Override
    public void RequestExit()
    {
        m_bIsExitRequested = true;
    }

    @Override
    public boolean OnExecute()
    {
        if(true == m_bIsExitRequested)
        {
            return false;
        }
        // The trailing NUL is encoded by UTF-8 as a zero byte, so it is sent as part of each
        // packet.
        final String 	        msgSEEK		    = "DORROREX-NET-CLIENT" + '\0';
        final int               PacketCount		= 5;
        final int 		        UDPPort		    = 28253;

        // Run through all active All Interface(wifi, hotspot, ethernet... etc).
        SANetInterfaceEnumerator EnumeratorNetInterfaces = new SANetInterfaceEnumerator();
        while (EnumeratorNetInterfaces.hasMoreElements())
        {
            // 1st Pass Enumerating...
            for (InterfaceAddress InterfaceAddress : EnumeratorNetInterfaces.getNextInterface())
            {
                //Create Network Interface adapter.
                SANetInterface DiscoveryNetInterface = EnumeratorNetInterfaces.AdapterGet(this.m_NetDiscovery, InterfaceAddress);

                //Qualified acquiring of the Adapter?
                if (DiscoveryNetInterface == null)
                {
                    continue;
                }
                else
                {
                    // Addresses already in the map are ignored by the helper, so repeated passes
                    // don't start a second receiver.
                    PrivateCollectionNetInterfaceAdd(this.m_CollectionInterfaces, DiscoveryNetInterface);
                }
            }
        }

        // Send N times broadcast each interface.
        for (Map.Entry<InetAddress, SANetInterface> DiscoveryNetInterface : this.m_CollectionInterfaces.entrySet())
        {
            SANetInterface pNetInterface = DiscoveryNetInterface.getValue();

            if(null == pNetInterface)
            {
                continue;
            }

            for (int iPacket = 0; iPacket < PacketCount; iPacket++)
            {
                final byte[] msgBytes    = msgSEEK.getBytes(Charset.forName("UTF-8"));
                final int    PacketSize  = msgBytes.length;

                pNetInterface.SendBroadcast(msgBytes, PacketSize, UDPPort);
            }

            //Send to Discovered clients
            for (int iDiscovered = 0; this.m_NetDiscovery.ListHostsToDiscoverEntryGet(iDiscovered) != null; iDiscovered++)
            {
                PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 hostToDiscover = this.m_NetDiscovery.ListHostsToDiscoverEntryGet(iDiscovered);

                for (int iPacket = 0; iPacket < PacketCount; iPacket++)
                {
                    final byte[] msgBytes    = msgSEEK.getBytes(Charset.forName("UTF-8"));
                    final int    PacketSize  = msgBytes.length;

                    pNetInterface.SendUnicast(msgBytes, PacketSize, UDPPort, hostToDiscover.getIpAddress());
                }
            }
        }

        this.m_NetDiscovery.NotifyProgress();

        try
        {
            Thread.sleep(300);
        }
        catch (Exception e)
        {
            // Any exception during the pause is only logged; the pass still returns true and the
            // loop continues.
            SAUtil.log(1, "SA_THREAD_SYNC", "SAThreadNetDiscovery could not wait!", this);
        }

        return true;
    }


    private boolean PrivateCollectionNetInterfaceAdd(Map<InetAddress, SANetInterface> ThreadsDiscoveryReceiverMap, SANetInterface NetworkInterface)
    {
        // Keyed by the adapter IP; an existing entry returns false without starting another
        // receiver.
        if (null != ThreadsDiscoveryReceiverMap.get(NetworkInterface.getIpAddressAdapter()))
        {
            return false;
        }

        NetworkInterface.ReceiverThreadStart();

        ThreadsDiscoveryReceiverMap.put(NetworkInterface.getIpAddressAdapter(), NetworkInterface);

        return true;
    }

    private void PrivateCollectionNetInterfaceClear(Map<InetAddress, SANetInterface> ThreadsDiscoveryReceiverMap)
    {
        // Iterate Receiver Threads and await termination.
        for (Map.Entry<InetAddress, SANetInterface> DiscoveryNetInterface : ThreadsDiscoveryReceiverMap.entrySet())
        {
            SANetInterface           pNetInterface    = DiscoveryNetInterface.getValue();
            // Each receiver is stopped and waited for in turn before the next.
            pNetInterface.ReceiverThreadRequestExitAndWait();
        }

        // Emptying the map lets a later run add and start receivers again.
        ThreadsDiscoveryReceiverMap.clear();
    }
}
