/*
 * Writes one queued packet to the shared socket stream, then parses its header to see whether it
 * was a disconnect request. If so, the stream is closed after sending. Initialize sets the packet
 * for a single OnExecute, and the packet is cleared afterwards. Running again without a new
 * Initialize therefore returns false.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.nio.ByteBuffer;

import ph.dorrorex.httpwww.dorrorex.CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE;

/**
 * Class that is responsible for transmitting (write) data to network stream.
 */
public class SATaskQueuedNetTransmit implements PSTaskAsyncBase {
    private SANetSocketStream m_NetSocketStream;
    private ByteBuffer m_Packet;

    public SATaskQueuedNetTransmit(SANetSocketStream netSocketStream) {
        m_NetSocketStream = netSocketStream;
    }

    public void Initialize(ByteBuffer packet) {
        m_Packet = packet;
    }

    @Override
    public boolean OnExecute() {
        if(null == m_Packet) { return false; }

        // The whole backing array is sent, regardless of the buffer's position or limit.
        boolean bRes = m_NetSocketStream.Send(m_Packet.array());
        if(false == bRes) {
            SAUtil.log(1, "SA_NETWORK_CONNECTION", "SATaskQueuedNetTransmit OnExecute() m_NetSocketStream.Send() false!", this);
        }

        PROTOCOL_SPCDSK_SMPL_HEADER dorrorexPacketHeader = new PROTOCOL_SPCDSK_SMPL_HEADER();
        dorrorexPacketHeader.setByteArrayData(m_Packet.array());

        // Checked even when the send failed, so a disconnect packet closes the stream either way.
        if(dorrorexPacketHeader.getHeaderType() == PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISCONNECT) {
            m_NetSocketStream.Disconnect();
        }

        m_Packet = null;

        return bRes;
    }
}
