package ph.dorrorex.httpwww.dorrorex;

// Server connected event
public class SAFstmEvent_State0204_OnServerConnected extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State0204_OnServerConnected(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent starts client operations with the auto-reconnect setting read from SASettings
        // when the event fires, not stored in this handler.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Start client operations only once connected fully to the server
        FstmEventParameters.m_NetClient.Start(SASettings.getInstance().IsAutoReconnectEnabled());

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
