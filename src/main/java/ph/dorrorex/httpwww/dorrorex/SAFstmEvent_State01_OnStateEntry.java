package ph.dorrorex.httpwww.dorrorex;

// Waiting for connection
public class SAFstmEvent_State01_OnStateEntry extends SAFstmStateEntryHandler {

    // State handler: nothing to do on entry
    @Override
    public void OnStateEntry(SAFstmEventParameters fstmEventParameters, SAFstm.SA_FSTM_STATE fstmStatePrevious, SAFstm.SA_FSTM_EVENT fstmEventPrevious) {
    }
}
