/*
 * Drives a client connection through a receiver task, which runs on its own looping thread, and a
 * transmit queue, which runs connect and send tasks. Connect starts the queue and submits the
 * connect task. Start launches the receiver thread and sends a display-connect request through
 * Transmit, and Disconnect stops both. Failures in Connect and Start are reported through the
 * server events' disconnected trigger instead of being thrown.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.nio.ByteBuffer;

public class SANetClient
  {
    /**
     * Set by SetNextDisconnectIsTimeout and consumed by the next Disconnect, which then suppresses
     * reconnecting.
     */
    private boolean m_NextDisconnectIsTimeout;

    private PSThreadTaskLoop m_ThreadTaskLoopNetReceiver = new PSThreadTaskLoop( );
    private final SATaskLoopedNetReceiver m_TaskLoopedNetReceiver;
    private final PSTaskQueue m_TaskQueueNetTransmitter;
    private final SANetEncryption m_NetEncryption;

    private final SAServerEvents m_ServerEvents;

    public SANetClient( SAServerEvents serverEvents, SANetEncryption netEncryption )
      {
        m_TaskLoopedNetReceiver = new SATaskLoopedNetReceiver( serverEvents, this );
        m_TaskQueueNetTransmitter = new PSTaskQueue( 1 );
        m_NetEncryption = netEncryption;
        m_ServerEvents = serverEvents;
        // Registers this client with the server events so they can call back into it.
        serverEvents.SetNetClient( this );
      }

    void Connect (String IpAddress)
      {
        // If the queue cannot start, the disconnect event fires without reconnect.
        if ( true == m_TaskQueueNetTransmitter.Start( ) )
          {
            SATaskQueuedNetConnect TaskQueuedNetConnect = new SATaskQueuedNetConnect( IpAddress, m_TaskLoopedNetReceiver, m_NetEncryption );
            m_TaskQueueNetTransmitter.TaskSubmit( TaskQueuedNetConnect );
          }
        else
          {
            m_TaskLoopedNetReceiver.ServerEventsGet( ).TriggerEventDisconnected( false );
          }
      }

    boolean Start (boolean bReconnect)
      {
        // A fresh thread object is created on every Start, so WaitForExit and Disconnect act on
        // the latest thread.
        m_ThreadTaskLoopNetReceiver = new PSThreadTaskLoop( );

        if ( true == m_ThreadTaskLoopNetReceiver.Start( m_TaskLoopedNetReceiver ) )
          {
            ByteBuffer PacketDisplayConnectRequest = SANetProtocol.DisplayConnectRequestCreate();

            if ( null != PacketDisplayConnectRequest )
              {
                boolean bTransmitSuccess = Transmit( PacketDisplayConnectRequest );

                // Transmit fails only when the receiver cannot supply a transmit task; the
                // caller's reconnect flag is passed on to the disconnect event.
                if ( false == bTransmitSuccess )
                  {
                    m_TaskLoopedNetReceiver.ServerEventsGet( ).TriggerEventDisconnected( bReconnect );
                  }

                return bTransmitSuccess;
              }
            else
              {
                m_TaskLoopedNetReceiver.ServerEventsGet( ).TriggerEventDisconnected( bReconnect );
                return false;
              }
          }
        else
          {
            m_TaskLoopedNetReceiver.ServerEventsGet( ).TriggerEventDisconnected( bReconnect );
            return false;
          }
      }

    void Disconnect (boolean bReconnect)
      {
        SAUtil.log( 1, "SA_NETWORK_CONNECTION", "Disconnect enter", this );

        // Reconnect is requested only when the caller asks for it and this disconnect was not
        // flagged as a timeout; bReconnect true with the timeout flag set yields false.
        m_TaskLoopedNetReceiver.SetHasToReconnect( !m_NextDisconnectIsTimeout && bReconnect );

        if ( m_NextDisconnectIsTimeout )
          {
            m_NextDisconnectIsTimeout = false;
          }

        // With no looped task attached to the thread, the receiver task is told to exit directly;
        // otherwise the exit goes through the thread.
        if ( null == m_ThreadTaskLoopNetReceiver.GetTaskLooped( ) )
          {
            m_TaskLoopedNetReceiver.RequestExit( );
          }
        else
          {
            m_ThreadTaskLoopNetReceiver.RequestExit( );
          }

        m_TaskQueueNetTransmitter.Stop( );
      }

    void WaitForExit ( )
      {
        m_ThreadTaskLoopNetReceiver.Wait( );
      }

    boolean Transmit (ByteBuffer buffer)
      {
        // The receiver supplies the transmit task, so sending depends on its state; a null task
        // means nothing is queued.
        final SATaskQueuedNetTransmit TaskQueuedNetTransmit = m_TaskLoopedNetReceiver.TaskNetTransmitCreate( );

        if ( null == TaskQueuedNetTransmit )
          {
            return false;
          }

        TaskQueuedNetTransmit.Initialize( buffer );
        m_TaskQueueNetTransmitter.TaskSubmit( TaskQueuedNetTransmit );
        return true;
      }

    void TransmitDisconnect ( )
      {
        final SATaskQueuedNetTransmit TaskQueuedNetTransmit = m_TaskLoopedNetReceiver.TaskNetTransmitCreate( );

        if ( null == TaskQueuedNetTransmit )
          {
            return;
          }

        TaskQueuedNetTransmit.Initialize( SANetProtocol.DisconnectPacketCreate( ) );
        // Unlike Transmit, the disconnect packet is submitted with the queue's extra flag set to
        // true.
        m_TaskQueueNetTransmitter.TaskSubmit( TaskQueuedNetTransmit, true);
      }

    String IpAddressRemoteGet ( )
      {
        return m_TaskLoopedNetReceiver.ConnectionGet( ).IpAddressRemoteGet( );
      }

    public void SetIsBackgroundMode(boolean isBackgroundMode)
    {
        m_ServerEvents.SetIsBackgroundMode(isBackgroundMode);
    }

    public void SetNextDisconnectIsTimeout(boolean forTimeout)
    {
       m_NextDisconnectIsTimeout = forTimeout;
    }
  }
