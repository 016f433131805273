package ph.dorrorex.httpwww.dorrorex;

// Server disconnect event while reconnecting
public class SAFstmEvent_State04_OnServerDisconnected extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State04_OnServerDisconnected(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Tear down client connection and connect again to the same server
        FstmEventParameters.m_NetClient.Disconnect(SASettings.getInstance().IsAutoReconnectEnabled()); // Server was disconnected so we need to cleanup local resources
        // The remote address is read after Disconnect and reused, so Disconnect must keep it for
        // this reconnect to reach the same server.
        String strIpAddress = FstmEventParameters.m_NetClient.IpAddressRemoteGet();

        FstmEventParameters.m_NetClient.Connect(strIpAddress);

        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
