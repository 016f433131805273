package ph.dorrorex.httpwww.dorrorex;

// Server disconnect event with reconnect disabled
public class SAFstmEvent_State050609_OnServerDisconnectedReconnectOff extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State050609_OnServerDisconnectedReconnectOff(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent always passes false to Disconnect, ignoring the auto-reconnect setting, and no
        // Connect follows.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Tear down client connection
        FstmEventParameters.m_NetClient.Disconnect(false); // Server was disconnected so we need to cleanup local resources

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
