/*
 * Wraps a touch MotionEvent, capturing its X and Y once as ints truncated toward zero. The action
 * is read from the event on each call.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.view.MotionEvent;

/**
 * Processed OnTouch events placed in this class.
 */
class SATouchEvent {
	private int m_xCoord;
	private int m_yCoord;
	private MotionEvent m_event;
	
	public SATouchEvent(MotionEvent event) {
		m_event = event;
		m_xCoord = (int) event.getX();
		m_yCoord = (int) event.getY();
	}
	
	public int getAction() {
		return m_event.getAction();
	}
	
	public int getX() {
		return m_xCoord;
	}
	
	public int getY() {
		return m_yCoord;
	}
	
	public MotionEvent getEvent() {
		return m_event;
	}
}
