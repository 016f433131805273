package ph.dorrorex.httpwww.dorrorex;

// Connected, display off state entry
public class SAFstmEvent_State05_OnStateEntry extends SAFstmStateEntryHandler {

    // State handler: show that the server is connected but its display is not shown yet
    @Override
    public void OnStateEntry(SAFstmEventParameters fstmEventParameters, SAFstm.SA_FSTM_STATE fstmStatePrevious, SAFstm.SA_FSTM_EVENT fstmEventPrevious) {
        String strIpAddress = fstmEventParameters.m_NetClient.IpAddressRemoteGet();

        fstmEventParameters.m_ActivityDisplay.MvcViewTextSetActive(fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.mvcViewTextConnectedDisplayOff, strIpAddress));
    }
}
