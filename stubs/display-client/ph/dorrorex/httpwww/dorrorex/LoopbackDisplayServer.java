// Stand-in for the PC display server (the remote-display host on port 28253) that the extended
// display client connects to. It speaks the client's protocol as its message classes define it:
// answers UDP discovery, accepts one TCP client (plain, or TLS with a pre-shared key), shows its display and sends JPEG frames,
// and records what the client sends (display request, frame acknowledges, input events).
// It listens on this machine's loopback only.
package ph.dorrorex.httpwww.dorrorex;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.bouncycastle.tls.PSKTlsServer;
import org.bouncycastle.tls.TlsPSKIdentityManager;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.bouncycastle.util.encoders.Hex;

public class LoopbackDisplayServer implements AutoCloseable
{
    public static final int PORT = 28253;

    private final String m_Hostname;
    private final int m_FrameColor;
    private final String m_PskIdentity;
    private final byte[] m_PskKey;
    private final ServerSocket m_ServerSocket;
    private final DatagramSocket m_DiscoverySocket;
    private volatile OutputStream m_Out;
    private volatile Socket m_Client;

    /** Header types received from the client, in order. */
    public final List<CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE> received = new CopyOnWriteArrayList<>();
    /** Headers received from the client, in order. */
    public final List<PROTOCOL_SPCDSK_SMPL_HEADER> receivedHeaders = new CopyOnWriteArrayList<>();

    /** Serves a display named hostname whose screen is one colour (0xRRGGBB). */
    public LoopbackDisplayServer(String hostname, int frameColor) throws Exception
    {
        this(hostname, frameColor, null, null);
    }

    /** As above, the TCP stream protected by TLS with this PSK identity and hex key. */
    public LoopbackDisplayServer(String hostname, int frameColor, String pskIdentity, String pskHexKey) throws Exception
    {
        m_Hostname = hostname;
        m_FrameColor = frameColor;
        m_PskIdentity = pskIdentity;
        m_PskKey = null == pskHexKey ? null : Hex.decode(pskHexKey);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        m_ServerSocket = new ServerSocket(PORT, 1, loopback);
        m_DiscoverySocket = new DatagramSocket(PORT, loopback);
        _thread(this::_serveTcp);
        _thread(this::_serveDiscovery);
    }

    private static void _thread(Runnable r)
    {
        Thread t = new Thread(r, "LoopbackDisplayServer");
        t.setDaemon(true);
        t.start();
    }

    private void _serveDiscovery()
    {
        byte[] buffer = new byte[64];
        while (!m_DiscoverySocket.isClosed())
        {
            try
            {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                m_DiscoverySocket.receive(request);
                if (!new String(request.getData(), 0, request.getLength(), "UTF-8").startsWith("DORROREX-NET-CLIENT")) continue;
                PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 info = new PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2(m_Hostname, PORT, "");
                info.setDorrorexBitmapFeatures1(3L);
                info.setServerOsType(CONST.PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE.PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_11);
                byte[] reply = info.toByteArray();
                m_DiscoverySocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            }
            catch (Exception e)
            {
                return;
            }
        }
    }

    private void _serveTcp()
    {
        try (Socket client = m_ServerSocket.accept())
        {
            m_Client = client;
            m_Out = client.getOutputStream();
            InputStream in = client.getInputStream();
            if (null != m_PskKey)
            {
                TlsServerProtocol tls = new TlsServerProtocol(in, m_Out);
                tls.accept(new PSKTlsServer(new BcTlsCrypto(new java.security.SecureRandom()), new TlsPSKIdentityManager()
                {
                    @Override public byte[] getHint() { return null; }
                    @Override public byte[] getPSK(byte[] identity)
                    {
                        return m_PskIdentity.equals(new String(identity, java.nio.charset.StandardCharsets.UTF_8)) ? m_PskKey : null;
                    }
                }));
                in = tls.getInputStream();
                m_Out = tls.getOutputStream();
            }
            byte[] raw = new byte[PROTOCOL_SPCDSK_SMPL_HEADER.SIZE];
            while (_readFully(in, raw))
            {
                PROTOCOL_SPCDSK_SMPL_HEADER header = new PROTOCOL_SPCDSK_SMPL_HEADER();
                header.setByteArrayData(raw);
                received.add(header.getHeaderType());
                receivedHeaders.add(header);
                switch (header.getHeaderType())
                {
                    case PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISPLAY_CONNECT_REQUEST:
                        sendVisibility(true);
                        sendFrame(Math.max(16, Math.min(header.getDisplayRequestResX(), 64)), Math.max(16, Math.min(header.getDisplayRequestResY(), 48)));
                        break;
                    case PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISCONNECT:
                        _send(_header(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISCONNECT), null);
                        return;
                    default:
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // client gone or server closed
        }
    }

    private static boolean _readFully(InputStream in, byte[] buffer) throws Exception
    {
        int offset = 0;
        while (offset < buffer.length)
        {
            int n = in.read(buffer, offset, buffer.length - offset);
            if (n < 0) return false;
            offset += n;
        }
        return true;
    }

    private static PROTOCOL_SPCDSK_SMPL_HEADER _header(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE type)
    {
        PROTOCOL_SPCDSK_SMPL_HEADER header = new PROTOCOL_SPCDSK_SMPL_HEADER();
        header.setHeaderType(type);
        return header;
    }

    private synchronized void _send(PROTOCOL_SPCDSK_SMPL_HEADER header, byte[] data) throws Exception
    {
        header.setCountbyteDataFollowingHeader(null == data ? 0 : data.length);
        m_Out.write(header.getByteArrayData());
        if (null != data) m_Out.write(data);
        m_Out.flush();
    }

    public void sendVisibility(boolean visible) throws Exception
    {
        PROTOCOL_SPCDSK_SMPL_HEADER header = _header(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_VISIBILITY);
        header.setVisibility(visible ? 1 : 0);
        _send(header, null);
    }

    /** Sends the whole screen as one JPEG frame (fragment info 0). */
    public void sendFrame(int width, int height) throws Exception
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(m_FrameColor));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);

        PROTOCOL_SPCDSK_SMPL_HEADER header = _header(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_FRAMEBUFFER);
        header.setCompressionType(CONST.PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE.PROTOCOL_SPCDSK_SMPL_COMPRESSION_MJPEG_D1_00);
        header.setFrameBuffer(width, height, width * 4);
        header.setUpdateRect(0, 0, width, height);
        header.setJpeg(75, CONST.TJSAMP.TJSAMP_420);
        header.setFragmentInfo(0);
        _send(header, jpeg.toByteArray());
    }

    @Override
    public void close() throws Exception
    {
        m_DiscoverySocket.close();
        m_ServerSocket.close();
        Socket client = m_Client;
        if (null != client) client.close();
    }
}
