package ph.dorrorex.httpwww.dorrorex;

// Socket timer event
public class SAFstmEvent_State03_OnTimer extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State03_OnTimer(SAFstm.SA_FSTM_STATE FollowUpState) {
        // The timer event does no work of its own; it only switches to the follow-up state.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
