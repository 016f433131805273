package ph.dorrorex.httpwww.dorrorex;

// Client fullscreen off event
public class SAFstmEvent_State09_OnClientFullscreenOff extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State09_OnClientFullscreenOff(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // The display stays shown; only the state changes
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
