/*
 * Tracks a connection's state as a table-driven finite state machine. m_States holds one
 * SAFstmState per SA_FSTM_STATE, each with a status text, an entry handler or null, and an array
 * of event handlers indexed by SA_FSTM_EVENT ordinal. A caller runs Initialize to enter the
 * disconnected state and then passes events to ProcessEvent, which asks the current state's row
 * for the next state. When the state changes, the new state's entry handler runs first and the
 * ISAFstmStateChangeInfo listener second. The ordinals of both enums are used as array indexes, so
 * their order must match the table.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.util.Log;

/**
 * Instance field initializers, including the m_States table, run before the constructor body, so
 * every row and handler object exists before Initialize or ProcessEvent can be called.
 */
public class SAFstm {
    /**
     * Starts at SA_FSTM_STATE_DISCONNECTED and is written only by Initialize and ProcessEvent; its
     * ordinal selects the row of m_States that receives the next event.
     */
    private SA_FSTM_STATE m_CurrentState = SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED;
    /**
     * Receives a callback from ProcessEvent each time the state actually changes; it must be
     * non-null by the first transition, because ProcessEvent calls it without a check.
     */
    private ISAFstmStateChangeInfo m_IFstmStateChangeInfo = null;

    /**
     * Callback for state changes, made after the new state's entry handler has run; Initialize
     * does not call it.
     */
    public interface ISAFstmStateChangeInfo {
        void onFstmStateChanged(SA_FSTM_STATE oldState, SA_FSTM_STATE newState, SA_FSTM_EVENT event);
    }

    /**
     * The listener passed here can be replaced later with SetFstChangeInfo.
     */
    public SAFstm(ISAFstmStateChangeInfo IFstmStateChangeInfo) {
        m_IFstmStateChangeInfo = IFstmStateChangeInfo;
    }

    /**
     * Resets the machine to SA_FSTM_STATE_DISCONNECTED from any state and runs that state's entry
     * handler. It passes DISCONNECTED as the old state and SA_FSTM_EVENT_MAX as the event, which
     * no real event uses, so the handler can tell this start-up call apart from a transition. The
     * listener is not notified.
     */
    void Initialize(SAFstmEventParameters fstmEventParameters){
        m_CurrentState = SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED;
        // call the on_state_entry event on the current state
        m_States[m_CurrentState.ordinal()].ProcessStateEntry(fstmEventParameters, m_CurrentState, SA_FSTM_EVENT.SA_FSTM_EVENT_MAX);
    }

    /**
     * Dispatches one event through the current row, then changes state. Example: in
     * CONNECTED_DISPLAY_ON (row 6), SERVER_DISPLAY_VISIBILITY_OFF (ordinal 9) picks a handler
     * built with CONNECTED_DISPLAY_OFF, so row 5's State05 entry handler runs with old state
     * DISPLAY_ON, and then the listener is told. In DISCONNECTED, SA_FSTM_EVENT_TIMER picks a
     * handler built with DISCONNECTED, so only the two log lines are written.
     */
    void ProcessEvent(SA_FSTM_EVENT event, SAFstmEventParameters fstmEventParameters){
        SA_FSTM_STATE oldState;
        SA_FSTM_STATE newState;

        SAUtil.log(Log.INFO,"SA_FSTM","Event:" + PrivateTraceEvent(event), this);
        // Captured before dispatch so the change test, the entry handler and the listener all get
        // the pre-event state after m_CurrentState is overwritten.
        oldState = m_CurrentState;
        // The row lookup goes by ordinal, so the result depends on the row's handler at the
        // event's ordinal and on the parameters passed through.
        newState = (m_States[m_CurrentState.ordinal()]).ProcessEvent(event, fstmEventParameters);
        // Logged before m_CurrentState is reassigned, so the line reads old state ==>> new state;
        // it is written even when the two are the same.
        SAUtil.log(Log.INFO,"SA_FSTM","State:" + PrivateTraceState(m_CurrentState)+"==>>"+PrivateTraceState(newState), this);

        // change state if needed
        m_CurrentState = newState;

        // if state is changed
        if(oldState!=newState){
            // call the on_state_entry event on the new state
            (m_States[newState.ordinal()]).ProcessStateEntry(fstmEventParameters, oldState, event);
            // Runs after m_CurrentState is updated and after the entry handler, so a call to
            // GetCurrentState from the listener returns newState. A handler that returns its own
            // state causes neither call, so entry actions do not repeat on self-transitions.
            m_IFstmStateChangeInfo.onFstmStateChanged(oldState, newState, event);
        }
    }

    /**
     * Returns the last state set by Initialize or ProcessEvent; it is only read here, not changed.
     */
    SA_FSTM_STATE GetCurrentState(){
    return m_CurrentState;
    }

    /**
     * Replaces the listener; transitions after this call notify only the new one.
     */
    public void SetFstChangeInfo(ISAFstmStateChangeInfo IFstmStateChangeInfo){
        m_IFstmStateChangeInfo = IFstmStateChangeInfo;
    }

    /**
     * Returns the display text of the given state's row, not of the current state. For example,
     * SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER gives "Connecting Server... ". SA_FSTM_STATE_MAX
     * has no row among the ten, so indexing m_States with it throws
     * ArrayIndexOutOfBoundsException.
     */
    String GetStatusIndicatorText(SA_FSTM_STATE FstmState){
        return m_States[FstmState.ordinal()].GetStatusIndicatorText();
    }

//**************************************************************************************
//  Private Member Methods
//**************************************************************************************

    private String PrivateTraceState(SA_FSTM_STATE FstmState){
        // Gives the trace log a readable identifier for each of the ten real states. The ==
        // comparisons work because each enum constant is a single instance. SA_FSTM_STATE_MAX and
        // null match no branch and reach the fallback text below.
        if(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED == FstmState){
            return "SA_FSTM_STATE_DISCONNECTED";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN == FstmState){
            return "SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER == FstmState){
            return "SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN == FstmState){
            return "SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER == FstmState){
            return "SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF == FstmState){
            return "SA_FSTM_STATE_CONNECTED_DISPLAY_OFF";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON == FstmState){
            return "SA_FSTM_STATE_CONNECTED_DISPLAY_ON";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER == FstmState){
            return "SA_FSTM_STATE_DISCONNECTING_SERVER";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN == FstmState){
            return "SA_FSTM_STATE_CONNECTION_LOST_WLAN";
        }
        if(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN == FstmState){
            return "SA_FSTM_STATE_CONNECTED_FULLSCREEN";
        }
        // Reached for SA_FSTM_STATE_MAX, for null, and for any constant added to the enum without
        // a matching branch here.
        return "SA_FSTM_STATE_ invalid";
    }

    /**
     * Gives the trace log a readable identifier for each event before dispatch. SA_FSTM_EVENT_MAX,
     * which Initialize uses, and null match no branch and return the fallback below.
     */
    private String PrivateTraceEvent(SA_FSTM_EVENT FstmEvent){
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_CONNECT_SERVER == FstmEvent){
            return "SA_FSTM_EVENT_MENU_CONNECT_SERVER";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_AUTO_CONNECT_SERVER == FstmEvent){
            return "SA_FSTM_EVENT_MENU_AUTO_CONNECT_SERVER";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_CONNECT_WIFI_HOTSPOT == FstmEvent){
            return "SA_FSTM_EVENT_MENU_CONNECT_WIFI_HOTSPOT";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_DISCONNECT_SERVER == FstmEvent){
            return "SA_FSTM_EVENT_MENU_DISCONNECT_SERVER";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_DISCONNECT_WIFI_HOTSPOT == FstmEvent){
            return "SA_FSTM_EVENT_MENU_DISCONNECT_WIFI_HOTSPOT";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_CONNECTED == FstmEvent){
            return "SA_FSTM_EVENT_SERVER_CONNECTED";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_DISCONNECTED_RECONNECT_ON == FstmEvent){
            return "SA_FSTM_EVENT_SERVER_DISCONNECTED_RECONNECT_ON";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_DISCONNECTED_RECONNECT_OFF == FstmEvent){
            return "SA_FSTM_EVENT_SERVER_DISCONNECTED_RECONNECT_OFF";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_DISPLAY_VISIBILITY_ON == FstmEvent){
            return "SA_FSTM_EVENT_SERVER_DISPLAY_VISIBILITY_ON";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_DISPLAY_VISIBILITY_OFF == FstmEvent){
            return "SA_FSTM_EVENT_SERVER_DISPLAY_VISIBILITY_OFF";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_POWER_SUSPEND == FstmEvent){
            return "SA_FSTM_EVENT_SERVER_POWER_SUSPEND";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTION_STARTED == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTION_STARTED";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTION_FAILED == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTION_FAILED";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTED == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTED";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_DISCONNECTED == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_DISCONNECTED";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_INPUT_MOUSE == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_INPUT_MOUSE";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_INPUT_TOUCH == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_INPUT_TOUCH";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_INPUT_PEN == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_INPUT_PEN";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_DISPLAY_ORIENTATION_CHANGED == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_DISPLAY_ORIENTATION_CHANGED";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_FULLSCREEN_ON == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_FULLSCREEN_ON";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_FULLSCREEN_OFF == FstmEvent){
            return "SA_FSTM_EVENT_CLIENT_FULLSCREEN_OFF";
        }
        if(SA_FSTM_EVENT.SA_FSTM_EVENT_TIMER == FstmEvent){
            return "SA_FSTM_EVENT_TIMER";
        }
        // Reached for SA_FSTM_EVENT_MAX, for null, and for any new constant without a branch
        // above.
        return "SA_FSTM_EVENT_ invalid";
    }

    // Do not change these enum arrangements
    public enum SA_FSTM_STATE
    {
        /**
         * Row 0, "Disconnected ", with entry handler State00. Menu connect leads to
         * CONNECTING_SERVER, auto connect and SERVER_DISCONNECTED_RECONNECT_ON lead to
         * RECONNECTING_SERVER, and a hotspot connection start leads to CONNECTING_WLAN. The other
         * hotspot events and the menu hotspot items have dedicated handlers built with
         * DISCONNECTED.
         */
        SA_FSTM_STATE_DISCONNECTED,
        /**
         * Row 1, "Connecting WiFi... ", with entry handler State01. Hotspot failed, hotspot
         * connected, hotspot disconnected and both server-disconnect events are built with
         * DISCONNECTED. All other events are built with this same state.
         */
        SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN,
        /**
         * Row 2, "Connecting Server... ", with a null entry handler. SERVER_CONNECTED leads to
         * CONNECTED_DISPLAY_OFF, both server-disconnect events lead to DISCONNECTED, and every
         * other handler is built with this same state.
         */
        SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER,
        /**
         * Row 3, "Reconnecting WiFi... ", with entry handler State03. Menu disconnect leads
         * straight to DISCONNECTED and hotspot connected leads to RECONNECTING_SERVER. The
         * dedicated hotspot-disconnected and timer handlers stay in this state, so its entry
         * handler does not run again.
         */
        SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN,
        /**
         * Row 4, "Reconnecting Server... ", with entry handler State04. SERVER_CONNECTED leads to
         * CONNECTED_DISPLAY_OFF, hotspot disconnected to RECONNECTING_WLAN, and menu disconnect
         * and the timer to DISCONNECTING_SERVER. Both server-disconnect events use a dedicated
         * handler that keeps this state.
         */
        SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER,
        /**
         * Row 5, "Connected - Display OFF", with entry handler State05. Visibility on leads to
         * DISPLAY_ON, reconnect-on and power suspend lead to RECONNECTING_SERVER, reconnect-off
         * leads to DISCONNECTED, and hotspot disconnected or the menu hotspot item lead to
         * CONNECTION_LOST_WLAN. The four input events are handled in place.
         */
        SA_FSTM_STATE_CONNECTED_DISPLAY_OFF,
        /**
         * Row 6, "Connected - Display ON", with a null entry handler. Exits match row 5 except
         * these: visibility off returns to DISPLAY_OFF, fullscreen on leads to
         * CONNECTED_FULLSCREEN, and the menu hotspot item keeps this state. Input and orientation
         * events are handled in place.
         */
        SA_FSTM_STATE_CONNECTED_DISPLAY_ON,
        /**
         * Row 7, "Disconnecting... ", with entry handler State07. Only the two server-disconnect
         * events are built with another state, DISCONNECTED. Every other event keeps the machine
         * waiting here.
         */
        SA_FSTM_STATE_DISCONNECTING_SERVER,
        /**
         * Row 8, "WiFi Connection Lost", with a null entry handler. Reconnect-on leads to
         * RECONNECTING_WLAN through a dedicated handler and reconnect-off to DISCONNECTED. Every
         * other handler keeps this state.
         */
        SA_FSTM_STATE_CONNECTION_LOST_WLAN,
        /**
         * Row 9, "Connected - Fullscreen", with entry handler State09. It uses its own State09
         * handlers for the exits row 6 shares with row 5, plus visibility off to DISPLAY_OFF and
         * fullscreen off back to DISPLAY_ON. Input and orientation events are handled in place.
         */
        SA_FSTM_STATE_CONNECTED_FULLSCREEN,
        /**
         * Has no row in m_States, which holds ten entries for ordinals 0 to 9, so it must never
         * become the current state.
         */
        SA_FSTM_STATE_MAX
    }

    /**
     * Each ordinal indexes every row's 23-entry handler array, in the groups menu 0–4, server
     * 5–10, client hotspot 11–14, client 15–21 and timer 22. Inserting or reordering a constant
     * shifts every later handler to the wrong event in all ten rows.
     */
    public enum SA_FSTM_EVENT
    {
        /**
         * Only row 0 builds this handler with another state, CONNECTING_SERVER; all other rows
         * keep their state.
         */
        SA_FSTM_EVENT_MENU_CONNECT_SERVER,
        /**
         * Only row 0 changes state here, to RECONNECTING_SERVER, which differs from plain connect
         * by entering the reconnect row.
         */
        SA_FSTM_EVENT_MENU_AUTO_CONNECT_SERVER,
        /**
         * Only row 0 has a dedicated handler, and it is built with DISCONNECTED, so the table
         * causes no transition for this event.
         */
        SA_FSTM_EVENT_MENU_CONNECT_WIFI_HOTSPOT,
        /**
         * Rows 3, 4, 5 and 6 share one handler class and row 9 has its own. Row 3 builds it with
         * DISCONNECTED, while rows 4, 5, 6 and 9 build it with DISCONNECTING_SERVER.
         */
        SA_FSTM_EVENT_MENU_DISCONNECT_SERVER,
        /**
         * Row 0 uses a dedicated handler that stays disconnected, row 5 leads to
         * CONNECTION_LOST_WLAN, and row 6 and the rest keep their state.
         */
        SA_FSTM_EVENT_MENU_DISCONNECT_WIFI_HOTSPOT,
        /**
         * Rows 2 and 4 share a handler built with CONNECTED_DISPLAY_OFF; no other row changes
         * state on this event.
         */
        SA_FSTM_EVENT_SERVER_CONNECTED,
        /**
         * Rows 0, 5, 6 and 9 lead to RECONNECTING_SERVER, row 8 to RECONNECTING_WLAN, rows 1, 2
         * and 7 to DISCONNECTED, and rows 3 and 4 keep their state.
         */
        SA_FSTM_EVENT_SERVER_DISCONNECTED_RECONNECT_ON,
        /**
         * Every row leads to DISCONNECTED except rows 3 and 4, which keep their reconnecting
         * state.
         */
        SA_FSTM_EVENT_SERVER_DISCONNECTED_RECONNECT_OFF,
        /**
         * Only row 5 changes state here, to CONNECTED_DISPLAY_ON, through its own handler.
         */
        SA_FSTM_EVENT_SERVER_DISPLAY_VISIBILITY_ON,
        /**
         * Rows 6 and 9 return to CONNECTED_DISPLAY_OFF; other rows keep their state.
         */
        SA_FSTM_EVENT_SERVER_DISPLAY_VISIBILITY_OFF,
        /**
         * Rows 5, 6 and 9 lead to RECONNECTING_SERVER; every other row keeps its state.
         */
        SA_FSTM_EVENT_SERVER_POWER_SUSPEND,
        /**
         * Only row 0 changes state here, to CONNECTING_WLAN, using a plain handler.
         */
        SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTION_STARTED,
        /**
         * Rows 0 and 1 share a handler class built with DISCONNECTED, which moves row 1 back to
         * row 0.
         */
        SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTION_FAILED,
        /**
         * Row 3 moves on to RECONNECTING_SERVER and row 1 falls back to DISCONNECTED; row 0's
         * dedicated handler stays disconnected.
         */
        SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_CONNECTED,
        /**
         * Row 4 drops back to RECONNECTING_WLAN, rows 5, 6 and 9 go to CONNECTION_LOST_WLAN, and
         * row 1 goes to DISCONNECTED.
         */
        SA_FSTM_EVENT_CLIENT_WIFI_HOTSPOT_DISCONNECTED,
        /**
         * For this event and the next three input events, only rows 5, 6 and 9 have dedicated
         * handlers, each built with its own row's state. All other rows use plain handlers that
         * keep their state.
         */
        SA_FSTM_EVENT_CLIENT_INPUT_MOUSE,
        SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD,
        SA_FSTM_EVENT_CLIENT_INPUT_TOUCH,
        SA_FSTM_EVENT_CLIENT_INPUT_PEN,
        /**
         * Rows 6 and 9 have a shared dedicated handler that keeps their state; row 5 and the rest
         * use plain handlers.
         */
        SA_FSTM_EVENT_CLIENT_DISPLAY_ORIENTATION_CHANGED,
        /**
         * Only row 6 changes state here, to CONNECTED_FULLSCREEN.
         */
        SA_FSTM_EVENT_CLIENT_FULLSCREEN_ON,
        /**
         * Only row 9 changes state here, returning to CONNECTED_DISPLAY_ON through its own
         * handler.
         */
        SA_FSTM_EVENT_CLIENT_FULLSCREEN_OFF,
        /**
         * Row 3's dedicated timer handler keeps RECONNECTING_WLAN, and row 4's leads to
         * DISCONNECTING_SERVER; the other rows ignore the timer.
         */
        SA_FSTM_EVENT_TIMER,
        /**
         * No handler array has an entry at this ordinal; Initialize uses it as the event passed to
         * the first entry handler.
         */
        SA_FSTM_EVENT_MAX
    }

    // One state per SA_FSTM_STATE; each handler array is indexed by SA_FSTM_EVENT ordinal
    private final SAFstmState[] m_States = new SAFstmState[]{
    new SAFstmState(
    "Disconnected ",
    new SAFstmEvent_State00_OnStateEntry(),//OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEvent_State00_OnMenuConnectServer(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEvent_State00_OnMenuAutoConnectServer(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEvent_State00_OnMenuConnectWifiHotspot(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEvent_State00_OnMenuDisconnectWifiHotspot(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),

        // Server
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEvent_State0001_OnClientWiFiHotspotConnectionFailed(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEvent_State00_OnClientWiFiHotspotConnected(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEvent_State00_OnClientWiFiHotspotDisconnected(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),

        // Client
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),

        //External Events
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
    }),

    new SAFstmState(
    "Connecting WiFi... ",
    new SAFstmEvent_State01_OnStateEntry(), //OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),

        // Server
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEvent_State0001_OnClientWiFiHotspotConnectionFailed(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEvent_State01_OnClientWiFiHotspotConnected(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),

        // Client
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),

        //External Events
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_WLAN),
    }),

    new SAFstmState(
    "Connecting Server... ",
    null,//OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),

        // Server
        new SAFstmEvent_State0204_OnServerConnected(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),

        // Client
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),

        //External Events
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER),
    }),

    new SAFstmState(
    "Reconnecting WiFi... ",
    new SAFstmEvent_State03_OnStateEntry(), //OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEvent_State0304050609_OnMenuDisconnect(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),

        // Server
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEvent_State03_OnClientWiFiHotspotConnected(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEvent_State0304_OnClientWiFiHotspotDisconnected(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),

        // Client
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),

        //External Events
        new SAFstmEvent_State03_OnTimer(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),

    }),

    new SAFstmState(
    "Reconnecting Server... ",
    new SAFstmEvent_State04_OnStateEntry(), //OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEvent_State0304050609_OnMenuDisconnect(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),

        // Server
        new SAFstmEvent_State0204_OnServerConnected(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State04_OnServerDisconnected(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEvent_State04_OnServerDisconnected(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEvent_State0304_OnClientWiFiHotspotDisconnected(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),

        // Client
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),

        //External Events
        new SAFstmEvent_State04_OnTimer(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
    }),

    new SAFstmState(
    "Connected - Display OFF",
    new SAFstmEvent_State05_OnStateEntry(), //OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State0304050609_OnMenuDisconnect(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),

        // Server
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State050609_OnServerDisconnectedReconnectOn(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEvent_State050609_OnServerDisconnectedReconnectOff(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEvent_State05_OnServerDisplayVisibilityOn(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State050609_OnServerPowerSuspend(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State050609_OnClientWiFiHotspotDisconnected(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),

        // Client
        new SAFstmEvent_State050609_OnClientInputMouse(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State050609_OnClientInputKeyboard(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State050609_OnClientInputTouch(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State050609_OnClientInputPen(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),

        //External Events
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
    }),

    new SAFstmState(
    "Connected - Display ON",
    null,//OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEvent_State0304050609_OnMenuDisconnect(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),

        // Server
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEvent_State050609_OnServerDisconnectedReconnectOn(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEvent_State050609_OnServerDisconnectedReconnectOff(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State050609_OnServerPowerSuspend(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEvent_State050609_OnClientWiFiHotspotDisconnected(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),

        // Client
        new SAFstmEvent_State050609_OnClientInputMouse(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEvent_State050609_OnClientInputKeyboard(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEvent_State050609_OnClientInputTouch(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEvent_State050609_OnClientInputPen(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEvent_State0609_OnClientDisplayOrientationChanged(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),

        //External Events.
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),
    }),

    new SAFstmState(
    "Disconnecting... ",
    new SAFstmEvent_State07_OnStateEntry(), //OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),

        // Server
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),

        //Client
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),

        //External Events
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
    }),

    new SAFstmState(
    "WiFi Connection Lost",
    null,//OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),

        // Server
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEvent_State08_OnServerDisconnectedReconnectOn(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),

        // Client
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),

        // External Events
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),
    }),

    new SAFstmState(
    "Connected - Fullscreen",
    new SAFstmEvent_State09_OnStateEntry(), //OnEntry
    new SAFstmEventHandler[]{
        // Menu Button
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State09_OnMenuDisconnect(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTING_SERVER),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),

        // Server
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State09_OnServerDisconnectedReconnectOn(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),
        new SAFstmEvent_State09_OnServerDisconnectedReconnectOff(SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State09_OnServerDisplayVisibilityOff(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF),
        new SAFstmEvent_State09_OnServerPowerSuspend(SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER),

        // Client WiFi Hotspot
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State09_OnClientWiFiHotspotDisconnected(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTION_LOST_WLAN),

        // Client
        new SAFstmEvent_State050609_OnClientInputMouse(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State050609_OnClientInputKeyboard(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State050609_OnClientInputTouch(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State050609_OnClientInputPen(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State0609_OnClientDisplayOrientationChanged(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
        new SAFstmEvent_State09_OnClientFullscreenOff(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON),

        //External Events.
        new SAFstmEventHandler(SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN),
    }),

    };

}
