/*
 * Wraps one discovered host's protocol record together with a public flag, false at first, marking
 * whether to connect to it automatically.
 */
package ph.dorrorex.httpwww.dorrorex;

class SANetHostInfo
{
	private PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 m_DiscoveryProtocolHostInfo;

	public boolean bDoAutoConnect = false;

	public void Initialize( PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 DiscoveryProtocolHostInfo )
    {
        m_DiscoveryProtocolHostInfo = DiscoveryProtocolHostInfo;
	}

	public PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 getDiscoveryProtocolHostInfo( )
	{
		return ( m_DiscoveryProtocolHostInfo );
	}
}
