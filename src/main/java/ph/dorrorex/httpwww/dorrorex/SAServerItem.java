/*
 * Holds one discovered server's IP, host name, interface type and discovery host-info record. The
 * fields are set only in the constructor, and the getters return them as passed.
 */
package ph.dorrorex.httpwww.dorrorex;

class SAServerItem
{
    private String m_IpAddress;
    private String m_HostName;
    private CONST.NetworkInterfaceType m_Type;
    private PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 m_HostInfo;

    public SAServerItem(String IpAddress, String hostname, CONST.NetworkInterfaceType type, PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 hostInfo)
    {
        super();
        this.m_IpAddress = IpAddress;
        this.m_HostName = hostname;
        this.m_Type = type;
        this.m_HostInfo = hostInfo;
    }

    public String getIP()
    {
        return m_IpAddress;
    }

    public String getName()
    {
        return m_HostName;
    }

    public CONST.NetworkInterfaceType getType(){return m_Type;};

    public PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 getHostInfo(){return m_HostInfo;};
}
