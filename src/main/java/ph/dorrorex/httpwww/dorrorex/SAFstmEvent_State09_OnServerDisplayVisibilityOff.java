package ph.dorrorex.httpwww.dorrorex;

// Server display visibility off event
public class SAFstmEvent_State09_OnServerDisplayVisibilityOff extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State09_OnServerDisplayVisibilityOff(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // The follow-up state's entry shows the display-off text
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
