/*
 * Runs a thread that keeps receiving fixed-size discovery datagrams from a network interface. Each
 * parsed host record is handed to that interface's OnHostDiscovered. The thread ends when
 * ReceiveFrom returns null.
 */
package ph.dorrorex.httpwww.dorrorex;

class SAThreadNetDiscoveryReceiver extends PSThreadBase {
    private SANetInterface m_NetworkInterface = null;

    public void Start(SANetInterface netInterface) {
        // Stored before the thread starts, because run reads it as soon as it begins.
        m_NetworkInterface = netInterface;

        super.Start();
    }

    @Override
    public void run() {
        SAUtil.log(4, "SA_THREAD_SYNC", "SAThreadNetDiscoveryReceiver is Running!", this);

        while(true) {
            PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 protocolV3DDKDiscoveryHostInfo2 = m_NetworkInterface.ReceiveFrom(PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2.SIZE);
            // A null result is the only way out of the loop.
            if(null != protocolV3DDKDiscoveryHostInfo2) {
                SAUtil.log(4, "SA_NETWORK_DISCOVERY", "SAThreadNetDiscoveryReceiver.Run datagram received from: " + protocolV3DDKDiscoveryHostInfo2.getIpAddress().toString() + " " + protocolV3DDKDiscoveryHostInfo2.getHostname(), this);
                m_NetworkInterface.OnHostDiscovered(protocolV3DDKDiscoveryHostInfo2);
            } else {
                SAUtil.log(4, "SA_THREAD_SYNC", "SAThreadNetDiscoveryReceiver is exiting!", this);
                return;
            }
        }
    }
}
