package ph.dorrorex.httpwww.dorrorex;

// Menu connect WiFi Hotspot event
public class SAFstmEvent_State00_OnMenuConnectWifiHotspot extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State00_OnMenuConnectWifiHotspot(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // This event does no work of its own; it only switches to the follow-up state.
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
