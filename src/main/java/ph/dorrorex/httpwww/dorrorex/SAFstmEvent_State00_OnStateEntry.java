/*
 * On entry to the unconnected state, picks a dialog title and message and usually a toast from the
 * state the machine came from: a manual disconnect, a failed connect or reconnect, or a lost
 * connection. The connection time is read from the model before branching, and only the manual and
 * lost branches show it. After the branches, the network client is disconnected with the
 * auto-reconnect setting, and the connect view gets the title and message. Both steps run whatever
 * the previous state was.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.widget.Toast;

// Finite state machine states and event handlers

// Client disconnect event
public class SAFstmEvent_State00_OnStateEntry extends SAFstmStateEntryHandler {

    // State handler
    @Override
    public void OnStateEntry(SAFstmEventParameters fstmEventParameters, SAFstm.SA_FSTM_STATE fstmStatePrevious, SAFstm.SA_FSTM_EVENT fstmEventPrevious) {
        // Local variables
        long connectionTime;
        // Title and message stay empty when the previous state matches no branch, and the connect
        // view still receives them.
        String strTitle = "";
        String strMessage = "";

        // Calculate connection time
        connectionTime = fstmEventParameters.m_ActivityDisplay.MvcModelGet().ConnectionTimeGet(true);

        // Tear down client connection
        if (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER == fstmStatePrevious) { // Manual disconnect
            // Dialog message
            strTitle = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedTitleDisconnected);
            // The message is the manual-disconnect text, then a line break, then the
            // connected-time label and the connection time formatted by SAUtil.
            strMessage = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedManuallyTitleDisconnected)+"\n"+
                    fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedTextConnectedTime)+SAUtil.ConvertTimeLongToTimeString(connectionTime);

            // Send a toast message
            SAUtil.GuiMessageToastShow(fstmEventParameters.m_ActivityDisplay,fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.toastTextDisplayDisconnected),Toast.LENGTH_SHORT);
        } else if (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER == fstmStatePrevious || SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER == fstmStatePrevious) { // Connection failure
            // Toast message
            SAUtil.GuiMessageToastShow(fstmEventParameters.m_ActivityDisplay,fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedTextConnectionFailed),Toast.LENGTH_SHORT);

            // Dialog message
            strTitle = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedTextConFailure);
            // Here the toast comes before the dialog text, and no connection time is added to the
            // message.
            strMessage = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedTextUnableToConnect);
        } else if (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF == fstmStatePrevious || SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON == fstmStatePrevious || SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN == fstmStatePrevious || SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN == fstmStatePrevious) { // Connection lost
            // Dialog message
            strTitle = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedTitleDisconnected);
            // The text is joined from the main message, the traced state, the error-info label,
            // the traced event, and the formatted connected time. Only the resource strings
            // separate these parts.
            strMessage = fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedMainMessage)+fstmEventParameters.m_ActivityDisplay.MvcModelGet().FstmStateTransitionTraceStateGet()+fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedTextErrorInfo)+fstmEventParameters.m_ActivityDisplay.MvcModelGet().FstmStateTransitionTraceEventGet()+
            fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.msgBoxDisconnectedTextConnectedTime)+SAUtil.ConvertTimeLongToTimeString(connectionTime);

            // Uses the same disconnected toast as the manual branch, but after the message is
            // built.
            SAUtil.GuiMessageToastShow(fstmEventParameters.m_ActivityDisplay,fstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.toastTextDisplayDisconnected),Toast.LENGTH_SHORT);
        }

        // Perform client disconnect
        fstmEventParameters.m_NetClient.Disconnect(SASettings.getInstance().IsAutoReconnectEnabled());

        // Update view
        fstmEventParameters.m_ActivityDisplay.MvcViewConnectSetActive(strTitle,strMessage);
    }
}
