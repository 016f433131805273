package ph.dorrorex.httpwww.dorrorex;

// Server disconnect event with reconnect enabled
public class SAFstmEvent_State050609_OnServerDisconnectedReconnectOn extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State050609_OnServerDisconnectedReconnectOn(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Tear down client connection and connect again to the same server
        FstmEventParameters.m_NetClient.Disconnect(true); // Server was disconnected so we need to cleanup local resources
        // Read after Disconnect(true); the same address is then passed to Connect to reach the
        // same server again.
        String strIpAddress = FstmEventParameters.m_NetClient.IpAddressRemoteGet();

        FstmEventParameters.m_NetClient.Connect(strIpAddress);

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
