/*
 * Connects the receiver's shared socket stream to a server address on a fixed TCP port, using the
 * given encryption object. It then raises a connected event, or on failure a disconnected event.
 * On failure, reconnect follows the current auto-reconnect setting rather than the receiver's own
 * flag.
 */
package ph.dorrorex.httpwww.dorrorex;

/**
 * Class that is responsible for connecting
 * to the server
 */
public class SATaskQueuedNetConnect implements PSTaskAsyncBase {
    private String m_IpAddress;

    private boolean m_bQosEnabled;
    private SATaskLoopedNetReceiver m_TaskLoopedNetReceiver;
    private SANetEncryption m_NetEncryption;

    public SATaskQueuedNetConnect(String ipAddress, SATaskLoopedNetReceiver taskLoopedNetReceiver, SANetEncryption netEncryption) {
        m_IpAddress = ipAddress;

        m_TaskLoopedNetReceiver = taskLoopedNetReceiver;
        m_NetEncryption = netEncryption;
    }

    @Override
    public boolean OnExecute() {
        int iSATCPPort = 28253;

        // Address, port and encryption are set on the stream before Connect uses them.
        m_TaskLoopedNetReceiver.ConnectionGet().Initialize(m_IpAddress, iSATCPPort, m_NetEncryption);

        if(false == m_TaskLoopedNetReceiver.ConnectionGet().Connect()) {
            m_TaskLoopedNetReceiver.ServerEventsGet().TriggerEventDisconnected(SASettings.getInstance().IsAutoReconnectEnabled());
            return false;
        }

        m_TaskLoopedNetReceiver.ServerEventsGet().TriggerEventConnected();
        return true;
    }
}
