package ph.dorrorex.httpwww.dorrorex;

// WiFi client hotspot connected event
public class SAFstmEvent_State03_OnClientWiFiHotspotConnected extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State03_OnClientWiFiHotspotConnected(SAFstm.SA_FSTM_STATE FollowUpState) {
        // No network call happens on this event; it only moves the machine to the follow-up state.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
