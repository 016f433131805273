package ph.dorrorex.httpwww.dorrorex;

// Mouse input event
public class SAFstmEvent_State050609_OnClientInputMouse extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State050609_OnClientInputMouse(SAFstm.SA_FSTM_STATE FollowUpState) {
        // This handler sends nothing to the server; the event only moves the machine to the
        // follow-up state.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
