package ph.dorrorex.httpwww.dorrorex;

// Server display visibility on event
public class SAFstmEvent_State05_OnServerDisplayVisibilityOn extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State05_OnServerDisplayVisibilityOn(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Show the remote display
        FstmEventParameters.m_ActivityDisplay.MvcViewDisplaySetActive();

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
