/*
 * Runs on its own high-priority thread as a looped task. Each OnExecute call reads one packet from
 * a socket stream: a fixed-size header, then the number of data bytes the header declares. The
 * header is validated and the packet is dispatched to SAServerEvents by header type. The same
 * SANetSocketStream is handed to the connect task through ConnectionGet and wrapped by transmit
 * tasks from TaskNetTransmitCreate, so connecting, sending and receiving share one stream. Ping
 * echo requests are answered through SANetClient. When the loop ends, OnExit closes the stream and
 * reports a disconnect unless RequestExit asked for the stop.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.util.concurrent.atomic.AtomicBoolean;

import ph.dorrorex.httpwww.dorrorex.CONST.PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE;
import ph.dorrorex.httpwww.dorrorex.CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE;
import ph.dorrorex.httpwww.dorrorex.CONST.SPCDSK_NET_PROTOCOL_SMPL_PING_OPTION;

/**
 * Class that handles receiving of network packets in separate thread.
 */
public class SATaskLoopedNetReceiver implements PSTaskAsyncLooped {
    /**
     * Starts from the auto-reconnect setting read when the receiver is built. SetHasToReconnect
     * can override it, and the value is passed with every disconnect event this class raises.
     */
    private boolean m_HasToReconnect = SASettings.getInstance().IsAutoReconnectEnabled();

    private SAServerEvents m_ServerEvents;
    private SANetSocketStream m_NetSocketStream;
    private SANetClient m_NetClient;
    /**
     * Set by RequestExit and read by OnExit to tell a requested stop from any other end of the
     * loop. It is atomic so a write from another thread is seen by the receiving thread.
     */
    private AtomicBoolean m_IsExitRequested = new AtomicBoolean(false);

    public SATaskLoopedNetReceiver(SAServerEvents serverEvents, SANetClient netClient) {
        m_ServerEvents = serverEvents;
        m_NetSocketStream = new SANetSocketStream();
        m_NetClient = netClient;
    }

    /**
     * Exposes the stream so SATaskQueuedNetConnect can initialize and connect the same object this
     * receiver reads from.
     */
    SANetSocketStream ConnectionGet() {
        return m_NetSocketStream;
    }

    void ReceiveBufferSizeSet(int sizeInBytes) {
        m_NetSocketStream.ReceiveBufferSizeSet(sizeInBytes);
    }

    SAServerEvents ServerEventsGet() {
        return m_ServerEvents;
    }

    /**
     * Each transmit task writes to the same stream this receiver reads from.
     */
    SATaskQueuedNetTransmit TaskNetTransmitCreate() {
        return new SATaskQueuedNetTransmit(m_NetSocketStream);
    }

    @Override
    public boolean OnEntry() {
        // Resets the exit flag so that a receiver restarted after RequestExit again reports stops
        // it did not request.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        m_IsExitRequested.set(false);
        return true;
    }

    @Override
    public void OnExit() {
        m_NetSocketStream.Disconnect();

        // Only a stop that was not requested, such as a failed receive or an invalid header, is
        // reported as a disconnect.
        if(false == m_IsExitRequested.get()) {
            m_ServerEvents.TriggerEventDisconnected(m_HasToReconnect);
        }
    }

    @Override
    public void RequestExit() {
        // The flag is set before the stream is closed so that OnExit, whenever it follows this
        // call, already sees the request and skips the disconnect event.
        m_IsExitRequested.set(true);

        m_NetSocketStream.Disconnect();
    }

    @Override
    public boolean OnExecute() {
        // A fresh buffer is made for each call because data packets are handed on to
        // SAServerEvents, so the buffer is not reused.
        PROTOCOL_V3DDK_SMPL_BUFFER dorrorexPacket = new PROTOCOL_V3DDK_SMPL_BUFFER();

        // A false return means the stream or the header failed. The partly filled buffer drops its
        // data first.
        if(false == _recieveDorrorexPacket(dorrorexPacket)) {
            dorrorexPacket.setData(null);
            return false;
        }

        PROTOCOL_SPCDSK_SMPL_HEADER_TYPE headerType = dorrorexPacket.getHeader().getHeaderType();

        // Visibility and power-suspend packets carry all their information in the header, so only
        // the header is passed on.
        if(true == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_VISIBILITY) ||
            true == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_POWER_SUSPEND_HIBERNATE)) {
            m_ServerEvents.TriggerEventPacketReceivedHeaderOnly(dorrorexPacket.getHeader());
        } else if(true == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_FRAMEBUFFER) ||
                   true == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_CURSOR_POSITION) ||
                   true == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_CURSOR_BITMAP)) {
            // Only frame buffer and cursor bitmap packets may carry following data, as
            // _validatePacket enforces. Cursor position packets also arrive here, but with no data
            // read.
            m_ServerEvents.TriggerEventPacketReceivedData(dorrorexPacket);
        } else if(true == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_PING)) {
            m_ServerEvents.TriggerEventPacketReceivedPing();

            // The header's ping option is compared with the enum ordinal, so only an echo request
            // gets a reply. Other ping options are just reported.
            if(dorrorexPacket.getHeader().getPingOption() == SPCDSK_NET_PROTOCOL_SMPL_PING_OPTION.SPCDSK_NET_PROTOCOL_SMPL_PING_OPTION_ECHO_REQUEST.ordinal()) {
                m_NetClient.Transmit(SANetProtocol.PingEchoReplyPacketCreate());
            }
        } else if(true == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISCONNECT)) {
            // A server-sent disconnect is reported, but true is still returned below, so this call
            // does not report a failure.
            m_ServerEvents.TriggerEventDisconnected(m_HasToReconnect);
        }
        
        return true;
    }

    private boolean _recieveDorrorexPacket(PROTOCOL_V3DDK_SMPL_BUFFER dorrorexPacket) {

        // Every packet starts with a header of this fixed size.
        int headerByteCount = PROTOCOL_SPCDSK_SMPL_HEADER.SIZE;

        byte[] header = new byte[headerByteCount];

        if(false == m_NetSocketStream.Receive(header)) {
            return false;
        }

        dorrorexPacket.getHeader().setByteArrayData(header);

        // Validation runs before the declared byte count is used, so a nonzero count on a type not
        // allowed to carry data never sizes an allocation.
        if(false == _validatePacket(dorrorexPacket.getHeader())) {
            SAUtil.log(1, "SA_NETWORK_DISPLAY", "validatePacket failed!", this);
            return false; // stop receiving on an invalid header, the stream position is no longer reliable
        }

        // For header types other than frame buffer and cursor bitmap, validation has already
        // ensured this is zero or less.
        int packetDataByteCount = dorrorexPacket.getHeader().getCountbyteDataFollowingHeader();

        // When zero or fewer bytes are declared, nothing more is read and the buffer's data is
        // left unset.
        if(packetDataByteCount > 0) {
            byte[] data = new byte[packetDataByteCount];

            if(false == m_NetSocketStream.Receive(data))
                return false;

            dorrorexPacket.setData(data);
        }

        return true;
    }

    private boolean _validatePacket(PROTOCOL_SPCDSK_SMPL_HEADER packetHeader) {
        // Checks run in order, and the first one that fails logs and returns false. Header types
        // must lie from IDENTIFICATION up to, but not including, MAX in enum order.
        PROTOCOL_SPCDSK_SMPL_HEADER_TYPE headerType = packetHeader.getHeaderType();

        // validate header type
        if((headerType.compareTo(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_IDENTIFICATION) < 0) ||
            (headerType.compareTo(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_MAX) > 0) ||
            (headerType.compareTo(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_MAX) == 0)) {
            SAUtil.log(1, "SA_NETWORK_DISPLAY", "Invalid header type! " + headerType, this);
            return false;
        }

        // validate byte count
        if((packetHeader.getCountbyteDataFollowingHeader() > 0) &&
            ((false == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_FRAMEBUFFER)) &&
            (false == headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_CURSOR_BITMAP)))) {
            // Reached when a type other than frame buffer or cursor bitmap declares following
            // data, for example a ping header declaring 12 bytes.
            SAUtil.log(1, "SA_NETWORK_DISPLAY", "Header type:" + headerType + " invalid byte count:" + packetHeader.getCountbyteDataFollowingHeader(), this);
            return false;
        }

        // validate visibility info
        if(headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_VISIBILITY))
        {
            // Visibility must be 0 or 1.
            if((packetHeader.getVisibility() < 0) ||
                (1 < packetHeader.getVisibility()))
            {
                SAUtil.log(1, "SA_NETWORK_DISPLAY", "Invalid Visibility parameters IsVisible:" + packetHeader.getVisibility(), this);
                return false;
            }
        }

        // validate dimensions, pitch, compression info
        if(headerType.equals(PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_FRAMEBUFFER))
        {
            // The update rect fails here only when it is both taller than the frame buffer height
            // and wider than its width. For example, a 2000x10 rect on a 1920x1080 buffer passes
            // this check.
            if((packetHeader.getUpdateRectBottom() - packetHeader.getUpdateRectTop() > packetHeader.getFrameBufferHeight()) &&
                (packetHeader.getUpdateRectRight() - packetHeader.getUpdateRectLeft() > packetHeader.getFrameBufferWidth()))
            {
                SAUtil.log(1, "SA_NETWORK_DISPLAY", "Invalid PartialUpdateRect!", this);
                return false;
            }

            // Pitch must be in the range 1 to 16384 bytes.
            if((16384 < packetHeader.getFrameBufferPitch()) || (0 >= packetHeader.getFrameBufferPitch()))
            {
                SAUtil.log(1, "SA_NETWORK_DISPLAY", "Invalid PitchInBytes!" + packetHeader.getFrameBufferPitch(), this);
                return false;
            }

            // Rejects compression types ordered before OFF or after MAX in the enum.
            if((PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE.PROTOCOL_SPCDSK_SMPL_COMPRESSION_OFF.compareTo(packetHeader.getCompressionType()) > 0) ||
                (PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE.PROTOCOL_SPCDSK_SMPL_MAX.compareTo(packetHeader.getCompressionType()) < 0))
            {
                SAUtil.log(1, "SA_NETWORK_DISPLAY", "Invalid Compression Type:" + packetHeader.getCompressionType(), this);
                return false;
            }

            if((PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE.PROTOCOL_SPCDSK_SMPL_COMPRESSION_MJPEG_D1_00.equals(packetHeader.getCompressionType())) ||
                (PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE.PROTOCOL_SPCDSK_SMPL_COMPRESSION_MJPEG_D2_00.equals(packetHeader.getCompressionType())))
            {
                // For the two MJPEG types, quality must be 1 to 100, and subsampling must not be
                // ordered before TJSAMP_444.
                if((packetHeader.getJpegQuality() <= 0) || (100 < packetHeader.getJpegQuality()) ||
                    (CONST.TJSAMP.TJSAMP_444.compareTo(packetHeader.getJpegSubsampling()) > 0))
                {
                    SAUtil.log(1, "SA_NETWORK_DISPLAY", "Invalid Compression Info!", this);
                    return false;
                }

                // Fragment info must be 0 or 1.
                if((packetHeader.getFragmentInfo() < 0) || (1 < packetHeader.getFragmentInfo())) {
                    SAUtil.log(1, "SA_NETWORK_DISPLAY", "Invalid Fragment Info:" + packetHeader.getFragmentInfo(), this);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Changes the flag passed with later disconnect events from this receiver.
     */
    void SetHasToReconnect(boolean bHasToReconnect) {
        m_HasToReconnect = bHasToReconnect;
    }
}
