/*
 * Relays network-client events to the UI handler as messages whose codes are SAFstm event
 * ordinals, and buffers received screen packets in a queue that the display side drains.
 * Connecting starts a fresh connection-watcher thread loop and stamps the last-packet time. Every
 * received header, data or ping packet refreshes that stamp so the watcher sees traffic.
 * Disconnecting asks the watcher loop to end, queues a clear marker for the renderer, then posts
 * the disconnect event. Initialize must run before any trigger, since each trigger uses the queue
 * or watcher it creates.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SAServerEvents {


    /**
     * Set through SetIsBackgroundMode; while true and a net client is set, data packets are
     * acknowledged from here.
     */
    private boolean                             m_IsBackgroundMode;
    private SANetClient                         m_NetClient;
    private SAQueueScreenUpdates                m_QueueScreenUpdates;
    private PSThreadTaskLoop                    m_ThreadTaskLoopNetConnectionWatcher;
    private SATaskLoopedNetConnectionWatcher    m_TaskLoopedNetConnectionWatcher;
    private Handler                             m_UiHandler;

    public void Initialize(Handler uiHandler)
    {
        this.m_UiHandler                = uiHandler;
        m_QueueScreenUpdates            = new SAQueueScreenUpdates();
        m_ThreadTaskLoopNetConnectionWatcher = new PSThreadTaskLoop();
        // The watcher task is built once with the settings' polling period and timeout and is
        // reused across connections; only the thread loop that runs it is recreated.
        m_TaskLoopedNetConnectionWatcher = new SATaskLoopedNetConnectionWatcher(SASettings.getInstance().getConWatcherPollingPeriod(), SASettings.getInstance().getConWatcherTimeoutDelta(), this);
    }

    /*-----------------------------------------------------------------------------------------------*/
    /* High Level Interface to the FSTM */
    /*-----------------------------------------------------------------------------------------------*/
    void TriggerEventConnected()
    {
        _sendMessage(SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_CONNECTED.ordinal(), null);

        // A new thread loop per connection; the previous one was asked to exit on disconnect.
        m_ThreadTaskLoopNetConnectionWatcher = new PSThreadTaskLoop();

        m_ThreadTaskLoopNetConnectionWatcher.Start(m_TaskLoopedNetConnectionWatcher);
        // A nonzero stamp is what arms the watcher's timeout check; until one is set the watcher
        // only sleeps.
        m_TaskLoopedNetConnectionWatcher.SetTimeStampLastPacket(SAUtil.UtilGetCurrentTimeStamp());
    }

    void TriggerEventDisconnected(boolean autoreconnect)
    {
        // This call can also come from the watcher's own thread, when it detects a timeout.
        m_ThreadTaskLoopNetConnectionWatcher.RequestExit();

        // The clear marker makes the frame processor reset its fragment count and acknowledge a
        // partly received set.
        _InsertQueueScreenUpdatesThreadRendererOptionClear();

        // A true autoreconnect posts the RECONNECT_ON event, false posts RECONNECT_OFF.
        _sendMessage(autoreconnect==true ? SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_DISCONNECTED_RECONNECT_ON.ordinal() : SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_DISCONNECTED_RECONNECT_OFF.ordinal(), null);
    }

    void TriggerEventPacketReceivedHeaderOnly(PROTOCOL_SPCDSK_SMPL_HEADER packetSimple)
    {
        m_TaskLoopedNetConnectionWatcher.SetTimeStampLastPacket(SAUtil.UtilGetCurrentTimeStamp());

        // Default code, the MAX ordinal of the header-type enum, is still posted when the header
        // is neither visibility nor suspend.
        int iMessageCode = CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_MAX.ordinal();

        if (CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_VISIBILITY == packetSimple.getHeaderType())
        {
            // Visibility 0 maps to OFF; any other value maps to ON.
            iMessageCode = (packetSimple.getVisibility()==0) ? SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_DISPLAY_VISIBILITY_OFF.ordinal() : SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_DISPLAY_VISIBILITY_ON.ordinal();
        }
        else
        if (CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_POWER_SUSPEND_HIBERNATE == packetSimple.getHeaderType())
        {
            iMessageCode = SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_SERVER_POWER_SUSPEND.ordinal();
        }

        _sendMessage(iMessageCode, null);
    }

    void TriggerEventPacketReceivedData(PROTOCOL_V3DDK_SMPL_BUFFER dorrorexPacket)
    {
        m_TaskLoopedNetConnectionWatcher.SetTimeStampLastPacket(SAUtil.UtilGetCurrentTimeStamp());

        // In background mode the packet is acknowledged here, after blocking the calling thread
        // for one second; it is still queued afterwards.
        if (true == m_IsBackgroundMode && null != m_NetClient)
        {
            SAUtil.log(Log.INFO, "SA_CONNECTION_SYNC", "SAServerEvents TriggerEventPacketReceivedData Sending FrameAcknowledgePacket!", this);

            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // An interruption only shortens the pause; the acknowledgement is still sent.
                SAUtil.log(1, "SA_THREAD_SYNC", "SAServerEvents TriggerEventPacketReceivedDate Interrupt Exception: " + e, this);
            }

            m_NetClient.Transmit(SANetProtocol.FrameAcknowledgePacketCreate());
        }

        m_QueueScreenUpdates.Insert(dorrorexPacket);
    }

    void TriggerEventPacketReceivedPing()
    {
        m_TaskLoopedNetConnectionWatcher.SetTimeStampLastPacket(SAUtil.UtilGetCurrentTimeStamp());

        // A ping carries no display data, so it only queues a clear marker for the renderer.
        _InsertQueueScreenUpdatesThreadRendererOptionClear();
    }

    void ScreenUpdateEventSubscribe(SAEventHandler eventHandler, int eventID)
    {
        // The frame processor subscribes here with its task-submit event so that inserts wake it.
        m_QueueScreenUpdates.EventSubscribe(eventHandler, eventID);
    }

    //Indicates whether the app is in foreground/background mode.
    void SetIsBackgroundMode(boolean val)
    {
        m_IsBackgroundMode = val;
    }

    void SetNetClient(SANetClient client){m_NetClient = client;};

    /*-----------------------------------------------------------------------------------------------*/
    /* Display Updates Processing Thread Interface  */
    /*-----------------------------------------------------------------------------------------------*/
    PROTOCOL_V3DDK_SMPL_BUFFER DisplayScreenUpdateGet()
    {
        // The frame processor treats a null result as the queue being drained.
        return this.m_QueueScreenUpdates.Remove();
    }

    boolean DisplayScreenUpdateIsEmpty()
    {
        return this.m_QueueScreenUpdates.IsEmpty();
    }

    /*-----------------------------------------------------------------------------------------------*/
    /* Private Command Processing Functionality */
    /*-----------------------------------------------------------------------------------------------*/
    private void _InsertQueueScreenUpdatesThreadRendererOptionClear()
    {
        // Marker packet that carries only a render option and no frame data.
        PROTOCOL_V3DDK_SMPL_BUFFER dorrorexPacket = new PROTOCOL_V3DDK_SMPL_BUFFER();
        dorrorexPacket.setThreadRenderOption(CONST.SA_THREAD_RENDER_OPTION.SA_THREAD_RENDERER_OPTION_CLEAR);

        this.m_QueueScreenUpdates.Insert(dorrorexPacket);
    }

    private void _sendMessage(int iMessageCode, Object objData)
    {
        Message msg = new Message();
        msg.what = iMessageCode;
        msg.obj = objData;

        // Without a UI handler, the message is dropped.
        if (null != m_UiHandler)
        {
            m_UiHandler.sendMessage(msg);
        }
    }
}
