/*
 * Hands received packets from the producing thread to a consumer. Insert queues a packet, then
 * signals the subscribed handler with its event ID; the consumer drains with Remove until it
 * returns null.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.util.concurrent.ConcurrentLinkedQueue;

/** FIFO of received screen updates; each insert signals the subscribed event handler. */
class SAQueueScreenUpdates
{
    private final ConcurrentLinkedQueue<PROTOCOL_V3DDK_SMPL_BUFFER> m_Queue = new ConcurrentLinkedQueue<>();
    private SAEventHandler m_EventHandler;
    private int m_EventID;

    void EventSubscribe(SAEventHandler eventHandler, int eventID)
    {
        m_EventHandler = eventHandler;
        m_EventID = eventID;
    }

    void Insert(PROTOCOL_V3DDK_SMPL_BUFFER packet)
    {
        // Added before signalling, so a consumer woken by the event finds the packet.
        m_Queue.add(packet);
        SAEventHandler handler = m_EventHandler;
        if (null != handler) handler.SetEvent(m_EventID);
    }

    PROTOCOL_V3DDK_SMPL_BUFFER Remove() { return m_Queue.poll(); }

    boolean IsEmpty() { return m_Queue.isEmpty(); }
}
