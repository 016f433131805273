package ph.dorrorex.httpwww.dorrorex;

// WiFi client hotspot connected event
public class SAFstmEvent_State01_OnClientWiFiHotspotConnected extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State01_OnClientWiFiHotspotConnected(SAFstm.SA_FSTM_STATE FollowUpState) {

        // This event does no work of its own; the machine only switches to the follow-up state
        // passed in here.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
