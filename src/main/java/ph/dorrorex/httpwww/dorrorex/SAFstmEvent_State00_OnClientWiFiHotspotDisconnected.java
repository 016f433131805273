package ph.dorrorex.httpwww.dorrorex;

// WiFi Hotspot client disconnected
public class SAFstmEvent_State00_OnClientWiFiHotspotDisconnected extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State00_OnClientWiFiHotspotDisconnected(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // This event does no work of its own; it only moves the machine to the follow-up state
        // given to the constructor.
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
