/*
 * Turns an input method's edits into key events for the display activity. The connection works on
 * the buffer held by the edit text, and after each batch edit it compares that buffer with the
 * last text it saw, then sends only the difference. mOskHistory holds the buffer text as of the
 * last send. beginBatchEdit clears both the history and the buffer when the system default input
 * method changes, so a difference is never taken across two keyboards.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class SAInputOskConnection extends BaseInputConnection
{

    private final SAActivityDisplay mActivityDisplay;
    private final SpannableStringBuilder mEditable;
    private String mOskHistory;
    private String mCurrentInputMethod;

    SAInputOskConnection(View targetView, boolean fullEditor, Context activityContext)
    {
        super(targetView, fullEditor);
        this.mOskHistory = "";
        this.mCurrentInputMethod = "";

        // The context must be the display activity, or this cast throws ClassCastException.
        this.mActivityDisplay = (SAActivityDisplay) activityContext;
        // The target view must be an SAInputOskEditText, and this connection edits the same buffer
        // instance that it returns from GetEditable.
        this.mEditable = ((SAInputOskEditText) targetView).GetEditable();
    }

    @Override
    public Editable getEditable() {
        return mEditable;
    }

    @Override
    public boolean endBatchEdit() {
        // The difference is sent before the batch is closed, so each batch yields at most one
        // send.
        PrivateProcessOskInput();
        return super.endBatchEdit();
    }

    @Override
    public boolean beginBatchEdit()
    {
        String currentOfficialInputMethod = Settings.Secure.getString(mActivityDisplay.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (!mCurrentInputMethod.equals(currentOfficialInputMethod))
        {
            ResetOskHistory();
            // This must follow ResetOskHistory, which also blanks mCurrentInputMethod.
            mCurrentInputMethod = currentOfficialInputMethod;
        }

        return super.beginBatchEdit();
    }


    public void ResetOskHistory()
    {
        mOskHistory = "";
        mCurrentInputMethod = "";
        // Emptying the buffer lets the next difference start from an empty history.
        mEditable.clear();
    }

    /**
     * Finds the edit as a common prefix plus a tail. History "hel" and buffer "help" sends "p".
     * History "help" and buffer "he" gives 2 backspaces. History "cat" and buffer "cut" differ at
     * index 1, which gives 2 backspaces plus "ut".
     */
    private void PrivateProcessOskInput()
    {
        String newMessage = mEditable.toString();
        if (newMessage.equals(mOskHistory)) {
            return;
        }

        String addedText = "";
        int n_backspace = 0;

        if (newMessage.startsWith(mOskHistory))
        {
            addedText = newMessage.substring(mOskHistory.length());
        }
        else if (mOskHistory.startsWith(newMessage))
        {
            n_backspace = mOskHistory.length() - newMessage.length();
        }
        else
        {
            // This branch runs only when neither string is a prefix of the other, so a mismatch is
            // found before the end of the shorter string and charAt never goes out of range.
            for (int i = 0; i < newMessage.length(); i++)
            {
                if (newMessage.charAt(i) != mOskHistory.charAt(i))
                {
                    n_backspace = mOskHistory.length() - i;
                    addedText = newMessage.substring(i);
                    break;
                }
            }
        }

        // A plain append is sent as text, and any removal is sent as a replacement that carries
        // the backspace count.
        if (n_backspace <= 0) {
            mActivityDisplay.KeyEventStringUnicodeSend(addedText);
        }
        else {
            mActivityDisplay.KeyEventStringUnicodeReplacementSend(addedText, n_backspace);
        }
        mOskHistory = newMessage;
    }
}
