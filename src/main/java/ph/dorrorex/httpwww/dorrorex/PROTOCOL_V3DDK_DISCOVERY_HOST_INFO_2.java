package ph.dorrorex.httpwww.dorrorex;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A display host as the UDP discovery reply describes it (308 bytes, little endian): TCP port (4),
 * feature bitmap 1 (8), server os type (4), host name (zero-terminated UTF-8, up to 256 bytes),
 * reserved. The IP address is the sender's, set by the receiver; it travels in intents.
 */
public class PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 implements Serializable
{
    private static final long serialVersionUID = 2L;

    public static final int SIZE = 308;
    private static final int OFS_PORT = 0;
    private static final int OFS_FEATURES1 = 4;
    private static final int OFS_SERVER_OS = 12;
    private static final int OFS_HOSTNAME = 16;
    private static final int HOSTNAME_SIZE = 256;

    private String m_Hostname;
    private int m_Port;
    private String m_IpAddress;
    private long m_DorrorexBitmapFeatures1;
    private int m_ServerOsType;

    public PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2(String hostname, int port, String ipAddress)
    {
        m_Hostname = hostname;
        m_Port = port;
        m_IpAddress = ipAddress;
    }

    /** Parses a discovery reply. */
    public PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2(byte[] data)
    {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        m_Port = buffer.getInt(OFS_PORT);
        m_DorrorexBitmapFeatures1 = buffer.getLong(OFS_FEATURES1);
        m_ServerOsType = buffer.getInt(OFS_SERVER_OS);
        int end = OFS_HOSTNAME;
        while (end < OFS_HOSTNAME + HOSTNAME_SIZE && end < data.length && data[end] != 0) end++;
        m_Hostname = new String(data, OFS_HOSTNAME, end - OFS_HOSTNAME, StandardCharsets.UTF_8);
        m_IpAddress = "";
    }

    /** The reply a display host sends for this info. */
    public byte[] toByteArray()
    {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(OFS_PORT, m_Port);
        buffer.putLong(OFS_FEATURES1, m_DorrorexBitmapFeatures1);
        buffer.putInt(OFS_SERVER_OS, m_ServerOsType);
        byte[] name = m_Hostname.getBytes(StandardCharsets.UTF_8);
        buffer.position(OFS_HOSTNAME);
        buffer.put(name, 0, Math.min(name.length, HOSTNAME_SIZE - 1));
        return buffer.array();
    }

    public String getHostname() { return m_Hostname; }

    /** The list title of the host: its name and, when known, its operating system. */
    public String getUiListViewHostName()
    {
        String os = SAUtil.UtilGetStringHostOs(getServerOsType());
        return os.isEmpty() ? m_Hostname : m_Hostname + " (" + os + ")";
    }
    public int getPort() { return m_Port; }

    public InetAddress getIpAddress()
    {
        try
        {
            return InetAddress.getByName(m_IpAddress);
        }
        catch (UnknownHostException e)
        {
            return null;
        }
    }
    public String getIpAddressString() { return m_IpAddress; }
    public void setIpAddress(String ipAddress) { m_IpAddress = ipAddress; }

    public long getDorrorexBitmapFeatures1() { return m_DorrorexBitmapFeatures1; }
    public void setDorrorexBitmapFeatures1(long features) { m_DorrorexBitmapFeatures1 = features; }

    public CONST.PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE getServerOsType()
    {
        CONST.PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE[] values = CONST.PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE.values();
        return (m_ServerOsType >= 0 && m_ServerOsType < values.length) ? values[m_ServerOsType] : values[0];
    }
    public void setServerOsType(CONST.PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE type) { m_ServerOsType = type.ordinal(); }
}
