package ph.dorrorex.httpwww.dorrorex;

// Fullscreen state: handled as in the other connected states
public class SAFstmEvent_State09_OnServerDisconnectedReconnectOn extends SAFstmEvent_State050609_OnServerDisconnectedReconnectOn {

    // Constructors
    public SAFstmEvent_State09_OnServerDisconnectedReconnectOn(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }
}
