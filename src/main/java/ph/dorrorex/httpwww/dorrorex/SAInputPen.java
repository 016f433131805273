/*
 * Builds fixed-header packets for pen input. A pen packet carries position, pressure, a contact
 * flag and the current view resolution. A separate mouse-type packet reports pen button changes.
 * The resolution set in the constructor or in SetViewResolution is copied into every pen packet.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.view.MotionEvent;

import java.nio.ByteBuffer;

public class SAInputPen
{
	private int m_ViewResX;
	private int m_ViewResY;

	public SAInputPen(int resX, int resY)
	{
		this.m_ViewResX = 0;
		this.m_ViewResY = 0;

		SetViewResolution(resX, resY);
	}

	public void SetViewResolution(int width, int height)
	{
		this.m_ViewResX = width;
		this.m_ViewResY = height;
	}
	
	public ByteBuffer CreatePenPacket(SAMotionEvent mEvt)
	{
		// Get the X and Y position of the pen relative to the view
		float penX = mEvt.getX();
		float penY = mEvt.getY();
		float pressure = mEvt.getPressure();
		
		int contactFlag = 0x0;
		
		// Every action other than ACTION_UP counts as contact, including actions other than down
		// and move.
		if (MotionEvent.ACTION_UP != mEvt.getAction())
		{
			// Pen is in contact
			contactFlag = 0x1;
		}

	    PROTOCOL_SPCDSK_SMPL_HEADER txHeader = new PROTOCOL_SPCDSK_SMPL_HEADER();

		txHeader.setHeaderType(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_PEN);
		// Both packet kinds carry no payload after the header.
		txHeader.setCountbyteDataFollowingHeader(0);
		txHeader.setPenX(penX);
		txHeader.setPenY(penY);
		txHeader.setPenResX(m_ViewResX);
		txHeader.setPenResY(m_ViewResY);
		txHeader.setPenPressure(pressure);
		txHeader.setPenIsContact(contactFlag);

		return ByteBuffer.wrap(txHeader.getByteArrayData());
	}

	public ByteBuffer CreateSonarPenButtonPacket(boolean up)
	{
		// Create a packet of INPUT_MOUSE to send the pen button state change to the server.
		int mouseButtonId = up ? 0x10 : 0x8;
		int mouseButtonData = 0x0;
		int mouseX = 0;
		int mouseY = 0;
		int mouseFlags = 0x0;

		PROTOCOL_SPCDSK_SMPL_HEADER txHeader = new PROTOCOL_SPCDSK_SMPL_HEADER();
		txHeader.setHeaderType(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_MOUSE);
		txHeader.setCountbyteDataFollowingHeader(0);
		txHeader.setMouseButtonFlag(mouseButtonId);
		txHeader.setMouseButtonData(mouseButtonData);
		txHeader.setMouseX(mouseX);
		txHeader.setMouseY(mouseY);
		txHeader.setMouseFlag(mouseFlags);

		return ByteBuffer.wrap(txHeader.getByteArrayData());
	}
}
