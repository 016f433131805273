package ph.dorrorex.httpwww.dorrorex;

// Reconnecting state entry
public class SAFstmEvent_State04_OnStateEntry extends SAFstmStateEntryHandler {

    // State handler
    @Override
    public void OnStateEntry(SAFstmEventParameters fstmEventParameters, SAFstm.SA_FSTM_STATE fstmStatePrevious, SAFstm.SA_FSTM_EVENT fstmEventPrevious) {
        // Local variables
        String strText;
        String strIpAddress;

        strIpAddress = fstmEventParameters.m_NetClient.IpAddressRemoteGet();

        // No GUI update when coming from WLAN reconnection
        if (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN != fstmStatePrevious) {
            // Set up proper GUI settings
            if (SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_POWER_SUSPEND == fstmEventPrevious) { // Power save mode event
                // Power suspend and a plain reconnect both show the remote address from
                // IpAddressRemoteGet.
                strText = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.mvcViewTextPowersave,strIpAddress);
            } else if (SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_AUTO_CONNECT_SERVER == fstmEventPrevious) { // Auto-connect event
                // On auto-connect the text uses the IP from the event payload, not
                // IpAddressRemoteGet, so the payload must still hold the String IP here.
                String strAutoIp = (String) fstmEventParameters.m_ParamEventSpecific;

                // Update GUI
                strText = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.mvcViewTextAutoConnectingTo,strAutoIp);
            } else { // Reconnect to server
                strText = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.mvcViewTextDisconnectedReconnectingTo,strIpAddress);
            }

            // GUI active
            fstmEventParameters.m_ActivityDisplay.MvcViewTextSetActive(strText);
        }
    }
}
