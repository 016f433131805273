/*
 * A focusable view that takes key input and forwards it to the owning SAActivityDisplay. Enter,
 * space and delete go through as whole KeyEvents; other input is sent one UTF-16 char at a time.
 * Forwarding goes through mActivityHandle, which only the single-argument constructor assigns,
 * from the context.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class SAViewInput extends View {
	SAActivityDisplay mActivityHandle;
	SpannableStringBuilder mText;

	public SAViewInput(Context context) {
		this(context, null, 0);
		mActivityHandle = (SAActivityDisplay) context;
	}

	public SAViewInput(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SAViewInput(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		Initialize();
	}

	private void Initialize() {
		// Key events reach this listener only when the view can take focus.
		setFocusableInTouchMode(true);
		mText = new SpannableStringBuilder();
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//KeyCode Enter(66) Space(62) Backspace(67)
				if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SPACE || event.getKeyCode() == KeyEvent.KEYCODE_DEL){
					return mActivityHandle.KeyEventHandle(event);
				}
				
				//multiple characters in one event, e.g. language input, emoji and special characters
				if(event.getAction() == KeyEvent.ACTION_MULTIPLE){
					char[] chars = event.getCharacters().toCharArray();
					for (char c : chars) {
						mActivityHandle.KeyEventUnicodeSend(c);
					}
					return true;
				}else if (event.getAction() == KeyEvent.ACTION_UP){
					mActivityHandle.KeyEventUnicodeSend((char) event.getUnicodeChar());
				}
				// Down events for other keys are consumed without forwarding, so only one
				// character goes out per keystroke.
				return true;
			}
		});

	}
}
