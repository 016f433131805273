package ph.dorrorex.httpwww.dorrorex;

// Server disconnect event with reconnect enabled while the WiFi connection is lost
public class SAFstmEvent_State08_OnServerDisconnectedReconnectOn extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State08_OnServerDisconnectedReconnectOn(SAFstm.SA_FSTM_STATE FollowUpState) {
        // No connect here: the server is reached again once the WiFi is back.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Tear down client connection
        FstmEventParameters.m_NetClient.Disconnect(true); // Server was disconnected so we need to cleanup local resources

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
