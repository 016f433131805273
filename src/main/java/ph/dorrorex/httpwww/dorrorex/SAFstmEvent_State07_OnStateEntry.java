package ph.dorrorex.httpwww.dorrorex;

// Disconnecting state entry
public class SAFstmEvent_State07_OnStateEntry extends SAFstmStateEntryHandler {

    // State handler: the disconnect request is on its way, the server's disconnect ends this state
    @Override
    public void OnStateEntry(SAFstmEventParameters fstmEventParameters, SAFstm.SA_FSTM_STATE fstmStatePrevious, SAFstm.SA_FSTM_EVENT fstmEventPrevious) {
        fstmEventParameters.m_ActivityDisplay.MvcViewTextSetActive(fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.mvcViewTextDisconnecting));
    }
}
