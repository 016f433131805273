/*
 * An edit text that hands the system its own SAInputOskConnection in place of the default one, so
 * keyboard input reaches that connection's diff logic. Only the one-argument constructor creates
 * the buffer and the connection. The other two constructors leave them null, which is why the
 * reset method checks for null.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class SAInputOskEditText extends AppCompatEditText {

    private SAInputOskConnection mInputConnection;
    private SAActivityDisplay mActivityDisplay;
    private SpannableStringBuilder mEditable;

    public SAInputOskEditText(Context context)
    {
        // The superclass is built first, and mEditable must be set before the connection is
        // created, because that constructor reads GetEditable.
        this(context, null, 0);
        this.mActivityDisplay = (SAActivityDisplay)context;
        this.mEditable = new SpannableStringBuilder();
        this.mInputConnection = new SAInputOskConnection(this, true, mActivityDisplay);
        this.setFocusableInTouchMode(true);
    }

    public SAInputOskEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAInputOskEditText(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // The view's input type and IME options are copied into EditorInfo so the keyboard matches
        // this view, and the action label is cleared.
        outAttrs.actionLabel = null;
        outAttrs.inputType = this.getInputType();
        outAttrs.imeOptions = this.getImeOptions();
        return this.mInputConnection;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        super.setText(text, type);
    }

    /**
     * The same buffer instance is used as the connection's editable.
     */
    public SpannableStringBuilder GetEditable()
    {
        return this.mEditable;
    }

    public void ResetOskProcessing()
    {
        ResetOskHistory();
    }

    public void ResetOskHistory()
    {
        if (mInputConnection != null)
        {
            mInputConnection.ResetOskHistory();
        }
    }
}
