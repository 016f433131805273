package ph.dorrorex.httpwww.dorrorex;

// Server connected event
public class SAFstmEvent_State02_OnServerConnected extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State02_OnServerConnected(SAFstm.SA_FSTM_STATE FollowUpState) {
        // Same body as the State0204 handler; the auto-reconnect flag is read from SASettings when
        // the event fires, not at construction.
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
