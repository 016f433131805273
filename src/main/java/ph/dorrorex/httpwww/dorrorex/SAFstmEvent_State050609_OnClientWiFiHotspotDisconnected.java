package ph.dorrorex.httpwww.dorrorex;

// WiFi client hotspot disconnected
public class SAFstmEvent_State050609_OnClientWiFiHotspotDisconnected extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State050609_OnClientWiFiHotspotDisconnected(SAFstm.SA_FSTM_STATE FollowUpState) {
        // No local teardown happens on this event; it only moves the machine to the follow-up
        // state.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
