/*
 * Holds one connection at a time. Initialize stores the address and encryption choice. Connect
 * opens the socket and, if encryption is set, runs a blocking PSK TLS handshake on top, then
 * publishes the input and output streams. Send and Receive use whichever streams are current, so
 * both report false before Connect succeeds and after Disconnect. Disconnect closes the TLS layer,
 * then the socket, and clears the streams; Connect calls it itself on any failure.
 */
package ph.dorrorex.httpwww.dorrorex;

import org.bouncycastle.tls.BasicTlsPSKIdentity;
import org.bouncycastle.tls.PSKTlsClient;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.bouncycastle.util.encoders.Hex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * The TCP stream to the display server, plain or TLS with a pre-shared key (identity and hex key
 * from SANetEncryption). Send and Receive move whole buffers and report failure as false.
 */
public class SANetSocketStream
{
    /**
     * Bounds only the TCP connect; no timeout is set here for reads or the TLS handshake.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private String m_IpAddress;
    private int m_Port;
    private SANetEncryption m_Encryption;
    private int m_ReceiveBufferSize;
    private volatile Socket m_Socket;
    private volatile TlsClientProtocol m_TlsProtocol;
    private InputStream m_InputStream;
    private OutputStream m_OutputStream;
    /**
     * Serializes whole writes so packets sent from different threads never interleave on the
     * stream.
     */
    private final Object m_SendLock = new Object();

    void Initialize(String ipAddress, int port, SANetEncryption encryption)
    {
        m_IpAddress = ipAddress;
        m_Port = port;
        m_Encryption = encryption;
    }

    void ReceiveBufferSizeSet(int sizeInBytes)
    {
        m_ReceiveBufferSize = sizeInBytes;
    }

    String IpAddressRemoteGet()
    {
        return m_IpAddress;
    }

    boolean Connect()
    {
        try
        {
            Socket socket = new Socket();
            // Set before connect so it can affect the window negotiated when the connection opens;
            // 0 or less keeps the system default.
            if (m_ReceiveBufferSize > 0) socket.setReceiveBufferSize(m_ReceiveBufferSize);
            // Disables Nagle's algorithm so small packets leave at once instead of waiting to be
            // batched.
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(m_IpAddress, m_Port), CONNECT_TIMEOUT_MS);
            // Stored before the handshake so that Disconnect in the catch closes the socket if TLS
            // setup fails.
            m_Socket = socket;

            if (null == m_Encryption || CONST.EncryptionType.NONE == m_Encryption.getEncryptionType())
            {
                m_InputStream = socket.getInputStream();
                m_OutputStream = socket.getOutputStream();
                return true;
            }

            // TLS1_3 allows versions 1.3 down to 1.2; any other encryption type gets 1.2 only.
            final boolean tls13 = CONST.EncryptionType.TLS1_3 == m_Encryption.getEncryptionType();
            TlsClientProtocol protocol = new TlsClientProtocol(socket.getInputStream(), socket.getOutputStream());
            // A key string that is not valid hex throws here and ends in the catch, so Connect
            // returns false.
            PSKTlsClient client = new PSKTlsClient(new BcTlsCrypto(new SecureRandom()),
                    new BasicTlsPSKIdentity(m_Encryption.getClientIdentity(), Hex.decode(m_Encryption.getPskKey())))
            {
                @Override
                protected ProtocolVersion[] getSupportedVersions()
                {
                    return tls13 ? ProtocolVersion.TLSv13.downTo(ProtocolVersion.TLSv12) : ProtocolVersion.TLSv12.only();
                }
            };
            // Blocks until the handshake completes or fails; the decrypted streams are taken only
            // afterwards.
            protocol.connect(client);
            m_TlsProtocol = protocol;
            m_InputStream = protocol.getInputStream();
            m_OutputStream = protocol.getOutputStream();
            return true;
        }
        catch (Exception e)
        {
            SAUtil.log(1, "SA_NETWORK_CONNECTION", "SANetSocketStream Connect failed: " + e, this);
            Disconnect();
            return false;
        }
    }

    boolean Send(byte[] data)
    {
        // A local copy lets a concurrent Disconnect clear the field without this call seeing null
        // partway through. Writing to a closed stream then throws, which is reported as false.
        OutputStream out = m_OutputStream;
        if (null == out) return false;
        try
        {
            synchronized (m_SendLock)
            {
                out.write(data);
                out.flush();
            }
            return true;
        }
        catch (Exception e)
        {
            SAUtil.log(1, "SA_NETWORK_CONNECTION", "SANetSocketStream Send failed: " + e, this);
            return false;
        }
    }

    /** Fills the whole buffer; false on end of stream or error. */
    boolean Receive(byte[] buffer)
    {
        InputStream in = m_InputStream;
        if (null == in) return false;
        try
        {
            int offset = 0;
            while (offset < buffer.length)
            {
                // read may return fewer bytes than asked, so the loop continues. For example, a
                // 16-byte header arriving as 10 and then 6 bytes takes two passes. A zero-length
                // buffer returns true without reading.
                int read = in.read(buffer, offset, buffer.length - offset);
                // End of stream before the buffer is full counts as failure; the bytes already
                // read stay in the buffer.
                if (read < 0) return false;
                offset += read;
            }
            return true;
        }
        catch (Exception e)
        {
            SAUtil.log(1, "SA_NETWORK_CONNECTION", "SANetSocketStream Receive failed: " + e, this);
            return false;
        }
    }

    void Disconnect()
    {
        try
        {
            TlsClientProtocol protocol = m_TlsProtocol;
            m_TlsProtocol = null;
            // The TLS layer is closed before the socket, in its own try, so a failure there still
            // lets the socket be closed.
            if (null != protocol) protocol.close();
        }
        catch (Exception e)
        {
            SAUtil.log(1, "SA_NETWORK_CONNECTION", "SANetSocketStream TLS close: " + e, this);
        }
        try
        {
            Socket socket = m_Socket;
            m_Socket = null;
            // Closing the socket also makes a read blocked in another thread end with an
            // exception, so Receive returns false.
            if (null != socket) socket.close();
        }
        catch (Exception e)
        {
            SAUtil.log(1, "SA_NETWORK_CONNECTION", "SANetSocketStream close: " + e, this);
        }
        // Clearing the streams makes later Send and Receive calls return false; calling Disconnect
        // a second time does nothing more.
        m_InputStream = null;
        m_OutputStream = null;
    }
}
