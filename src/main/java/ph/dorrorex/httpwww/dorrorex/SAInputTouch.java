/*
 * Builds touch packets from normalized SAMotionEvent objects, in one of two modes chosen by
 * SetInputType. Mode 0 sends the primary pointer with an action code, plus up to six extra
 * contacts. Mode 1 sends only the primary pointer with contact flags. Both modes share
 * _createTouchInputPacket, which writes the view resolution and a timestamp into the header.
 * Unsupported modes and actions produce null.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.util.Log;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the data packet for PROTOCOL_SPCDSK_SMPL_HEADER.
 */
class SAInputTouch
{
	private int m_ViewResX;
	private int m_ViewResY;
	/**
	 * 0 selects absolute packets and 1 selects relative packets. Any other value makes
	 * CreateTouchPacket return null.
	 */
	private int m_ActiveInputType;

	public SAInputTouch(int resX, int resY)
	{
		this.m_ViewResX = 0;
		this.m_ViewResY = 0;
		this.m_ActiveInputType = 0;

		SetViewResolution(resX, resY);
	}

	public void SetViewResolution(int width, int height)
	{
		this.m_ViewResX = width;
		this.m_ViewResY = height;
	}

	/**
	 * Callers must handle a null result, which comes from an unsupported mode or action.
	 */
	public ByteBuffer CreateTouchPacket(SAMotionEvent mEvt)
	{
		ByteBuffer ret = null;

		if (0 == m_ActiveInputType)
		{
			ret = _createTouchInputPacketAbsolute(mEvt);
		}
		else if(1 == m_ActiveInputType)
		{
			ret = _createTouchInputPacketRelative(mEvt);
		}

		return ret;
	}
	
	public void SetInputType(int InputType)
	{
		m_ActiveInputType = InputType;
	}


	private ByteBuffer _createTouchInputPacketRelative(SAMotionEvent motionEvent)
	{
		SAUtil.log(Log.INFO, "SA_NETWORK_INPUT", "_createTouchInputPacketRelative " + motionEvent.toString(), this);

		// getAction is compared unmasked, so pointer-down and pointer-up events that carry a
		// pointer index also fall into this rejection.
		if (MotionEvent.ACTION_DOWN != motionEvent.getAction() && MotionEvent.ACTION_CANCEL != motionEvent.getAction()
				&& MotionEvent.ACTION_UP != motionEvent.getAction() && MotionEvent.ACTION_MOVE != motionEvent.getAction())
		{
			// other touch actions are ignored, for example, ACTION_HOVER_ENTER
			return null;
		}

		// Get the X and Y position of the touch relative to the view
		int touchX = motionEvent.getX();
		int touchY = motionEvent.getY();

		int touchFlags = 0x0;

		if (MotionEvent.ACTION_DOWN == motionEvent.getAction())
		{
			// FIRST_CONTACT
			touchFlags = 0x2;
		}

		if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction())
		{
			// LAST_CONTACT
			touchFlags = 0x4;
		}

		// The cast keeps the low 32 bits of the wall-clock milliseconds, so the value wraps and
		// can be negative.
		int touchTimeStamp = (int)System.currentTimeMillis();

		SAUtil.log(Log.INFO, "SA_NETWORK_INPUT", "Time  " + touchTimeStamp, this);

		// An empty contact list means relative packets describe the primary pointer only. A move
		// gets flag 0.
		return _createTouchInputPacket(touchX, touchY, touchFlags, motionEvent.getMainPointerId(), touchTimeStamp, new ArrayList<PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA>());
	}

	private ByteBuffer _createTouchInputPacketAbsolute(SAMotionEvent motionEvent)
	{
		SAUtil.log(Log.INFO, "SA_NETWORK_INPUT", "_createTouchInputPacketAbsolute " + motionEvent.toString(), this);

		if (MotionEvent.ACTION_DOWN != motionEvent.getAction() && MotionEvent.ACTION_CANCEL != motionEvent.getAction()
				&& MotionEvent.ACTION_UP != motionEvent.getAction() && MotionEvent.ACTION_MOVE != motionEvent.getAction())
		{
			// other touch actions are ignored, for example, ACTION_HOVER_ENTER
			return null;
		}

		// Get the X and Y position of the touch relative to the view
		int touchX = motionEvent.getX();
		int touchY = motionEvent.getY();

		// Moved
		int touchAction = 1;

		if (MotionEvent.ACTION_DOWN == motionEvent.getAction())
		{
			// Down
			touchAction = 3;
		}

		if (MotionEvent.ACTION_MOVE == motionEvent.getAction())
		{
			touchAction = 1;
		}

		if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction())
		{
			// LAST_CONTACT
			touchAction = 5;
		}

		int touchTimeStamp = (int)System.currentTimeMillis();

		SAUtil.log(Log.INFO, "SA_NETWORK_INPUT", "Time  " + touchTimeStamp, this);

		// Additional contacts besides the primary pointer
		List<PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA> multiTouchList = new ArrayList<PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA>();
		List<SAMotionPointer> motionPointerList = motionEvent.getPointerList();
		// Index 0 is the primary pointer, which is already in the header, so counting starts at 1.
		// The bound of 7 caps the extra contacts at 6, so an event with 9 pointers sends indices 1
		// to 6. Every extra contact takes the event's action code.
		for (int i = 1; i < motionPointerList.size() && i < 7; i++)
		{
			multiTouchList.add(
					new PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA(motionPointerList.get(i).pointerId, motionPointerList.get(i).point.x, motionPointerList.get(i).point.y, touchAction)
			);
		}

		// In absolute mode the action code goes into the same flag field that relative mode fills
		// with contact flags.
		return _createTouchInputPacket(touchX, touchY, touchAction, motionEvent.getMainPointerId(), touchTimeStamp, multiTouchList);
	}

	private ByteBuffer _createTouchInputPacket(int touchX, int touchY, int touchFlags, int touchMainPointerId, int touchTimeStamp,
											   List<PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA> multiTouchList)
	{
		PROTOCOL_SPCDSK_SMPL_HEADER txHeader = new PROTOCOL_SPCDSK_SMPL_HEADER();

		txHeader.setHeaderType(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_TOUCH);
		txHeader.setCountbyteDataFollowingHeader(0);
		txHeader.setTouchX(touchX);
		txHeader.setTouchY(touchY);
		txHeader.setTouchResX(m_ViewResX);
		txHeader.setTouchResY(m_ViewResY);
		// The flag and the main pointer id are written together into one field.
		txHeader.setTouchFlag(touchFlags, touchMainPointerId);
		txHeader.setTimeStamp(touchTimeStamp);

		if (!multiTouchList.isEmpty())
		{
			// The extra-contact count is written only when there are extra contacts.
			txHeader.setTouchCountContactsAdditional(multiTouchList.size());

			for (int i = 0; i < multiTouchList.size(); i++)
			{
				txHeader.setTouchContactDataMultiTouch(i, multiTouchList.get(i));
			}
		}

		return ByteBuffer.wrap(txHeader.getByteArrayData());
	}
}
