package ph.dorrorex.httpwww.dorrorex;

// Client initiated disconnect request from the menu
public class SAFstmEvent_State0304050609_OnMenuDisconnect extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State0304050609_OnMenuDisconnect(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent only transmits the disconnect request; it does not call Disconnect, so local
        // resources stay until another handler releases them.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Send disconnect to the server
        FstmEventParameters.m_NetClient.TransmitDisconnect();

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
