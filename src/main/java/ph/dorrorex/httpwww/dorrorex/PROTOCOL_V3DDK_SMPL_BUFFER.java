package ph.dorrorex.httpwww.dorrorex;

/**
 * One received packet on its way through the screen update queue: header, the data that followed
 * it, and a render option (CLEAR and PRESENT packets are markers without header data).
 */
public class PROTOCOL_V3DDK_SMPL_BUFFER
{
    private PROTOCOL_SPCDSK_SMPL_HEADER m_Header = new PROTOCOL_SPCDSK_SMPL_HEADER();
    private byte[] m_Data;
    private CONST.SA_THREAD_RENDER_OPTION m_ThreadRenderOption = CONST.SA_THREAD_RENDER_OPTION.SA_THREAD_RENDERER_OPTION_NONE;

    public PROTOCOL_SPCDSK_SMPL_HEADER getHeader() { return m_Header; }
    public void setHeader(PROTOCOL_SPCDSK_SMPL_HEADER header) { m_Header = header; }

    public byte[] getData() { return m_Data; }
    public void setData(byte[] data) { m_Data = data; }

    public CONST.SA_THREAD_RENDER_OPTION getThreadRenderOption() { return m_ThreadRenderOption; }
    public void setThreadRenderOption(CONST.SA_THREAD_RENDER_OPTION option) { m_ThreadRenderOption = option; }
}
