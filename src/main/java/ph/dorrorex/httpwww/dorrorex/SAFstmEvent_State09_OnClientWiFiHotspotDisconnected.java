package ph.dorrorex.httpwww.dorrorex;

// Fullscreen state: handled as in the other connected states
public class SAFstmEvent_State09_OnClientWiFiHotspotDisconnected extends SAFstmEvent_State050609_OnClientWiFiHotspotDisconnected {

    // Constructors
    public SAFstmEvent_State09_OnClientWiFiHotspotDisconnected(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }
}
