/*
 * Creates the client's control packets. Each is a single PROTOCOL_SPCDSK_SMPL_HEADER with a type,
 * its fields and a zero payload length, wrapped in a ByteBuffer ready for sending.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.nio.ByteBuffer;

/** Builds the header-only packets the client sends on the display TCP stream. */
class SANetProtocol
{
    private static ByteBuffer _packet(PROTOCOL_SPCDSK_SMPL_HEADER header, CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE type)
    {
        // Every packet here is header only, so the count of bytes following the header is always
        // 0.
        header.setHeaderType(type);
        header.setCountbyteDataFollowingHeader(0);
        return ByteBuffer.wrap(header.getByteArrayData());
    }

    /** Asks the server for a display of the chosen resolution, frame rate and JPEG settings. */
    static ByteBuffer DisplayConnectRequestCreate()
    {
        SASettings settings = SASettings.getInstance();
        PROTOCOL_SPCDSK_SMPL_HEADER header = new PROTOCOL_SPCDSK_SMPL_HEADER();
        // One flag picks both axes, so custom and native values are never mixed. For example, with
        // custom enabled at 1280x720 the request is 1280x720 whatever the native size.
        int resX = settings.IsCustomResEnabled() ? settings.getCustomResX() : settings.getNativeResX();
        int resY = settings.IsCustomResEnabled() ? settings.getCustomResY() : settings.getNativeResY();
        header.setDisplayRequest(resX, resY, settings.getFpsRate(), settings.getImageQuality(), settings.getSubsampling());
        return _packet(header, CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISPLAY_CONNECT_REQUEST);
    }

    static ByteBuffer DisconnectPacketCreate()
    {
        return _packet(new PROTOCOL_SPCDSK_SMPL_HEADER(), CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISCONNECT);
    }

    static ByteBuffer FrameAcknowledgePacketCreate()
    {
        return _packet(new PROTOCOL_SPCDSK_SMPL_HEADER(), CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_FRAMEBUFFER_ACKNOWLEDGE);
    }

    static ByteBuffer PingEchoReplyPacketCreate()
    {
        PROTOCOL_SPCDSK_SMPL_HEADER header = new PROTOCOL_SPCDSK_SMPL_HEADER();
        // The option goes on the wire as the enum's ordinal, so reordering
        // SPCDSK_NET_PROTOCOL_SMPL_PING_OPTION changes the value sent.
        header.setPingOption(CONST.SPCDSK_NET_PROTOCOL_SMPL_PING_OPTION.SPCDSK_NET_PROTOCOL_SMPL_PING_OPTION_ECHO_REPLY.ordinal());
        return _packet(header, CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_PING);
    }

    /** Tells the server the client display orientation (1 to 4, 1 and 3 horizontal). */
    static ByteBuffer DisplayOrientationPacketCreate(int orientation)
    {
        PROTOCOL_SPCDSK_SMPL_HEADER header = new PROTOCOL_SPCDSK_SMPL_HEADER();
        // The value is passed through as given; the caller must keep it within 1 to 4.
        header.setOrientation(orientation);
        return _packet(header, CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISPLAY_ORIENTATION);
    }
}
