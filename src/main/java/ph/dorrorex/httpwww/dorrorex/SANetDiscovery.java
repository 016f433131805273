/*
 * Shares discovery results between threads through two lists: hosts already found and hosts still
 * to probe. Each insert into the found list at once runs the given handler with a server-available
 * message, and NotifyProgress does the same with a progress message. The list methods are
 * synchronized, so compound steps such as take-first-and-remove happen as one unit.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.os.Handler;
import android.os.Message;

import java.net.InetAddress;
import java.util.concurrent.CopyOnWriteArrayList;

public class SANetDiscovery
  {
    private Handler m_MessageHandler;

    private final CopyOnWriteArrayList<PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2> m_ListHostsDiscovered; // contains discovered entries

    private final CopyOnWriteArrayList<PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2> m_ListHostsToDiscover; // contains the hosts to discover

    public SANetDiscovery( Handler MessageHandler )
      {
        m_MessageHandler = MessageHandler;
        m_ListHostsDiscovered = new CopyOnWriteArrayList<>( );
        m_ListHostsToDiscover = new CopyOnWriteArrayList<>( );
      }

    public synchronized void ListHostDiscoveredEntryInsert (
        PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 DiscoveryHostInfo
    )
      {
        m_ListHostsDiscovered.add( DiscoveryHostInfo );
        Message message = new Message( ); message.what = SAActivityConnect.APP_DISCOVERY_THREAD_SERVER_AVAILABLE; // host discovered
        // dispatchMessage runs the handler's message handling immediately on the calling thread,
        // inside this synchronized method, rather than queueing it.
        m_MessageHandler.dispatchMessage( message );
      }

    public synchronized PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 ListHostsDiscoveredEntryRemove ( )
      {
        if ( false == m_ListHostsDiscovered.isEmpty( ) )
          {
            // Entries come out in insertion order, so the list works as a first-in first-out
            // queue; an empty list yields null.
            PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 p = m_ListHostsDiscovered.iterator( ).next( );
            m_ListHostsDiscovered.remove( p );
            return p;
          }

        return null;
      }

    public synchronized void ListHostsToDiscoverEntryInsert ( PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 DiscoveryHostInfo )
      {
        m_ListHostsToDiscover.add( DiscoveryHostInfo );
      }

    public synchronized PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 ListHostsToDiscoverEntryGet ( int Index )
      {
        // Index must not be negative; an index at or past the size returns null instead of
        // throwing, which lets callers loop until null.
        if ( Index < m_ListHostsToDiscover.size( ) )
          {
            return m_ListHostsToDiscover.get( Index );
          }
        else
          {
            return null;
          }
      }

    public synchronized boolean ListHostsToDiscoverEntryRemove ( final InetAddress TheIpAddress )
      {
        if ( TheIpAddress == null )
          {
            return false;
          }

        boolean success = false;
        for ( PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 p : m_ListHostsToDiscover )
          {
            // Only the first entry whose address equals the given one is removed; a null address
            // or no match returns false.
            if ( p.getIpAddress( ).equals( TheIpAddress ) )
              {
                m_ListHostsToDiscover.remove( p );
                success = true;
                break;
              }
          }

        return success;
    }

    public void NotifyProgress( )
    {
        Message message = new Message( ); message.what = SAActivityConnect.APP_DISCOVERY_THREAD_PROGRESS; // discovery progress
        m_MessageHandler.dispatchMessage( message );
    }
  }
