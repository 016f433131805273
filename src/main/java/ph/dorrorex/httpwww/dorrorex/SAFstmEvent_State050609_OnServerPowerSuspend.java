package ph.dorrorex.httpwww.dorrorex;

// Power save mode event
public class SAFstmEvent_State050609_OnServerPowerSuspend extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State050609_OnServerPowerSuspend(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent only releases local resources, passing the current auto-reconnect setting;
        // unlike the reconnect-on handler, it does not call Connect.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Tear down client connection
        FstmEventParameters.m_NetClient.Disconnect(SASettings.getInstance().IsAutoReconnectEnabled()); // Server was suspended so we need to cleanup local resources

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
