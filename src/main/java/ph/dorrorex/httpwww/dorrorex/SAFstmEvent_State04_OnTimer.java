package ph.dorrorex.httpwww.dorrorex;

// Reconnection timer expiration handler
public class SAFstmEvent_State04_OnTimer extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State04_OnTimer(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent passes false to Disconnect whatever the auto-reconnect setting, so this handler
        // never starts another attempt.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Give up and disconnect without reconnect
        FstmEventParameters.m_NetClient.Disconnect(false);

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
