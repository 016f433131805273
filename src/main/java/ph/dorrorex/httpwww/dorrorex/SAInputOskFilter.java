/*
 * An InputFilter that, while active, reads each chunk of text the keyboard inserts and turns it
 * into key or unicode events on the activity. mListOskHistory is a list of words, and its last
 * entry is the word being edited. mOskInputEditingState carries decisions from one call to the
 * next, so a single report can be held until the next report confirms it. filter returns null to
 * leave the text as it is, or "\n" once after a voice or clipboard commit on the keyboard matched
 * by PrivateUtilIsCurrentOskSogou. Nothing happens until SetActive(true) is called.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Processes inputs from the SoftKeyboard.
 * The last entered words are kept in a history so that completions, deletions and
 * replacements reported by the SoftKeyboard can be translated into unicode and key code events.
 *
 * Single character inputs are handled in OnSingleCharacterInput (space, "\n", deletion, single letters),
 * longer inputs in OnMultipleCharacterInput.
 *
 * Editing states:
 *  1. Deleting
 *      The SoftKeyboard is shortening the last word; each shorter report is sent as a deletion
 *      and stored as the new last word.
 *
 *  2. NeedConfirmationForReplacing
 *      The input is not a continuation of the last word. The next matching input confirms
 *      the replacement, which is then sent and committed.
 *
 *  3. Committed
 *      A replacement was sent; the history is updated and the state goes back to None.
 */
public class SAInputOskFilter implements InputFilter
{
    private final SAActivityDisplay mActivityHandle;
    private CONST.OskInputEditingState mOskInputEditingState = CONST.OskInputEditingState.None;
    /**
     * The list starts with one empty word. The removals in this class happen only while the list
     * holds more than one entry, so it never becomes empty.
     */
    private List<String> mListOskHistory = new ArrayList<>(Collections.singletonList(""));
    private boolean mFlagFilterActive = false;
    /**
     * A one-shot flag that is set by PrivateCommitVoiceOrClipboard and consumed by the next filter
     * call.
     */
    private boolean mFlagClearNextFilterOutput = false;


    public SAInputOskFilter(Context context)
    {
        this.mActivityHandle = (SAActivityDisplay)context;

    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart, int destinationEnd)
    {
        // When the filter is inactive, returning null keeps the inserted text unchanged.
        if (this.mFlagFilterActive)
        {
            String oskInputString = source.toString();
            // An empty source is how a deletion is reported, so it goes to the single-character
            // path.
            if (oskInputString.length() <= 1) {
                OnSingleCharacterInput(oskInputString);
            }
            else {
                OnMultipleCharacterInput(oskInputString);
            }

            // Returning a CharSequence from an InputFilter replaces the inserted text, so the
            // field receives "\n" in place of the input this one time.
            if (this.mFlagClearNextFilterOutput)
            {
                this.mFlagClearNextFilterOutput = false;
                return "\n";
            }
        }

        return null;
    }

    public void OnSingleCharacterInput(String oskInputString)
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "OnSingleCharacterInput enter", this);

        String previousOskInputString = "";
        if (this.mListOskHistory.size() > 0) {
            previousOskInputString = this.mListOskHistory.get(this.mListOskHistory.size() - 1);
        }

        switch (oskInputString)
        {
            // A space closes the current word by starting a new empty one.
            case " ":
            {
                this.mListOskHistory.add("");
                this.mActivityHandle.KeyEventOSKSend(KeyEvent.KEYCODE_SPACE);
                break;
            }
            case "":
            {
                // Given history ["hi", ""], the empty word is dropped, which gives ["hi"], and DEL
                // is sent. If the current word is not empty, it stays as it is and only the state
                // records that a deletion happened.
                if (previousOskInputString.isEmpty() && this.mListOskHistory.size() > 1)
                {
                    this.mListOskHistory.remove(this.mListOskHistory.size() - 1);
                }
                else if (this.mListOskHistory.size() == 0)
                {
                    break;
                }
                else {
                    this.mOskInputEditingState = CONST.OskInputEditingState.NeedToSetLastWordAfterDelete;
                }

                this.mActivityHandle.KeyEventOSKSend(KeyEvent.KEYCODE_DEL);
                break;
            }
            case "\n":
            {
                this.mListOskHistory.add("");
                this.mActivityHandle.KeyEventOSKSend(KeyEvent.KEYCODE_ENTER);
                break;
            }
            default:
            {
                // While Deleting, a character that is a prefix of the last word is a shortening.
                // For example, last word "ab" and input "a" stores "a", sends DEL and returns to
                // None.
                if (this.mOskInputEditingState == CONST.OskInputEditingState.Deleting) {
                    if (previousOskInputString.startsWith(oskInputString)) {
                        this.mListOskHistory.set(this.mListOskHistory.size() - 1, oskInputString);
                        this.mActivityHandle.KeyEventOSKSend(KeyEvent.KEYCODE_DEL);
                        this.mOskInputEditingState = CONST.OskInputEditingState.None;
                        return;
                    }
                    this.mOskInputEditingState = CONST.OskInputEditingState.None;
                }

                // A single character is sent only when the current word is empty. For example,
                // [""] plus "h" sends 'h' and gives ["h"]. With a non-empty word the character is
                // held as a pending replacement and nothing is sent.
                if (previousOskInputString.length() >= 1) {
                    this.mOskInputEditingState = CONST.OskInputEditingState.NeedConfirmationForReplacing;
                }
                else {
                    // The source is exactly one character here, because the empty string was
                    // handled above.
                    this.mActivityHandle.KeyEventUnicodeSend(oskInputString.toCharArray()[0]);

                    String newOskInputs = previousOskInputString + oskInputString;
                    this.mListOskHistory.set(this.mListOskHistory.size() - 1, newOskInputs);
                }
                break;
            }
        }
    }

    public void OnMultipleCharacterInput(String oskInputString)
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "OnMultipleCharacterInput enter", this);

        String previousOskInputString = "";
        if (this.mListOskHistory.size() > 0) {
            previousOskInputString = this.mListOskHistory.get(this.mListOskHistory.size() - 1);
        }

        // Auto Appending after Auto Deleting
        if (previousOskInputString.startsWith(oskInputString) && !previousOskInputString.equals(oskInputString) && this.mOskInputEditingState != CONST.OskInputEditingState.Deleting)
        {
            // A strict prefix arriving outside Deleting is only marked on the first report. A
            // second report in a row switches to Deleting and falls through. For example, last
            // word "hello" and input "hell" twice gives DEL on the second call, with "hell"
            // stored.
            if (this.mOskInputEditingState != CONST.OskInputEditingState.NeedConfirmationForReplacing)
            {
                this.mOskInputEditingState = CONST.OskInputEditingState.NeedConfirmationForReplacing;
                return;
            }
            else
            {
                this.mOskInputEditingState = CONST.OskInputEditingState.Deleting;
            }
        }

        // Confirm Auto Deleting
        if (this.mOskInputEditingState == CONST.OskInputEditingState.Deleting)
        {
            // Each shorter prefix in Deleting sends one DEL per call and stores the prefix as the
            // current word.
            if (previousOskInputString.startsWith(oskInputString) && !previousOskInputString.equals(oskInputString))
            {
                this.mListOskHistory.set(this.mListOskHistory.size() - 1, oskInputString);
                this.mActivityHandle.KeyEventOSKSend(KeyEvent.KEYCODE_DEL);
                return;
            }
            else
            {
                this.mOskInputEditingState = CONST.OskInputEditingState.None;
            }
        }

        // Input that starts with a space sends every character, including the space, and is
        // committed below as a new word.
        if (oskInputString.startsWith(" "))
        {
            for (char character: oskInputString.toCharArray())
            {
                this.mActivityHandle.KeyEventUnicodeSend(character);
            }
            this.mOskInputEditingState = CONST.OskInputEditingState.Committed;
        }
        else if (oskInputString.startsWith(previousOskInputString))
        {
            // An exact repeat of the current word sends nothing and only toggles between None and
            // NeedConfirmationForReplacing.
            if (oskInputString.equals(previousOskInputString))
            {
                if (this.mOskInputEditingState == CONST.OskInputEditingState.NeedConfirmationForReplacing)
                {
                    this.mOskInputEditingState = CONST.OskInputEditingState.None;
                }
                else
                {
                    this.mOskInputEditingState = CONST.OskInputEditingState.NeedConfirmationForReplacing;
                }
                return;
            }
            else
            {
                if (this.mOskInputEditingState == CONST.OskInputEditingState.NeedConfirmationForReplacing)
                {
                    this.mOskInputEditingState = CONST.OskInputEditingState.None;
                }
                // Only the part past the current word is sent. For example, "hel" then "hello"
                // sends 'l' and 'o'.
                for (char oneCharInputString : oskInputString.substring(previousOskInputString.length()).toCharArray())
                {
                    this.mActivityHandle.KeyEventUnicodeSend(oneCharInputString);
                }
            }
        }
        else if (PrivateIsInputVoiceOrClipboard(oskInputString))
        {
            PrivateWriteVoiceOrClipboard(oskInputString, previousOskInputString);
        }
        else if (this.mOskInputEditingState == CONST.OskInputEditingState.NeedConfirmationForReplacing)
        {
            this.mActivityHandle.KeyEventStringUnicodeReplacementSend(oskInputString, previousOskInputString.length());
            this.mOskInputEditingState = CONST.OskInputEditingState.Committed;
        }
        else
        {
            this.mOskInputEditingState = CONST.OskInputEditingState.NeedConfirmationForReplacing;
            return;
        }

        // Committed is reached only through a replacement or space-led send. The history is updated here and
        // the state returns to None.
        if (this.mOskInputEditingState == CONST.OskInputEditingState.Committed) {
            if (oskInputString.startsWith(" ")) {
                // Only the single leading space is removed. For example, " world" adds "world" as
                // a new word.
                oskInputString = oskInputString.substring(1);
                this.mListOskHistory.add(oskInputString);
            }
            else if (PrivateIsInputVoiceOrClipboard(oskInputString)) {
                // This path is reached when PrivateWriteVoiceOrClipboard has set Committed.
                PrivateCommitVoiceOrClipboard(oskInputString);
                this.mOskInputEditingState = CONST.OskInputEditingState.None;
                return;
            }
            else if (oskInputString.endsWith(" ") || oskInputString.endsWith("\n"))
            {
                // A trailing space or newline is dropped from the stored word, and a new empty
                // word is started.
                this.mListOskHistory.set(this.mListOskHistory.size() - 1, oskInputString.substring(0, oskInputString.length() - 1));
                this.mListOskHistory.add("");
            }
            else {
                this.mListOskHistory.set(this.mListOskHistory.size() - 1, oskInputString);
            }
            this.mOskInputEditingState = CONST.OskInputEditingState.None;
        }
        else if (PrivateIsInputVoiceOrClipboard(oskInputString)) {
            // When PrivateWriteVoiceOrClipboard sent nothing, the history is still updated here.
            PrivateCommitVoiceOrClipboard(oskInputString);
        }
        else {
            this.mListOskHistory.set(this.mListOskHistory.size() - 1, oskInputString);
        }
    }

    /**
     * An empty word removes the current entry only if another entry remains; otherwise the last
     * entry is overwritten.
     */
    public void SetLastWord(String newWord)
    {
        if (newWord.isEmpty() && this.mListOskHistory.size() > 1)
        {
            this.mListOskHistory.remove(this.mListOskHistory.size() - 1);
        }
        else if (this.mListOskHistory.size() != 0)
        {
            this.mListOskHistory.set(this.mListOskHistory.size() - 1, newWord);
        }
    }

    public void SetActive(boolean value)
    {
        this.mFlagFilterActive = value;
    }

    public void SetOskInputEditingState(CONST.OskInputEditingState oskInputEditingState)
    {
        this.mOskInputEditingState = oskInputEditingState;
    }

    public CONST.OskInputEditingState GetOskInputEditingState()
    {
        return this.mOskInputEditingState;
    }

    public void ResetOskHistory()
    {
        // A new list replaces the old one, so the filter is back to its starting state of one
        // empty word with state None.
        this.mListOskHistory = new ArrayList<>(Collections.singletonList(""));
        this.mOskInputEditingState = CONST.OskInputEditingState.None;
    }


    private boolean PrivateIsInputVoiceOrClipboard(String oskInputString)
    {
        // String.split drops trailing empty strings, so "hello world" gives 2 parts and counts,
        // while "hello " gives 1 part and does not. A leading space is excluded because the
        // space-led path handles it.
        return oskInputString.split(" ").length > 1 && !oskInputString.startsWith(" ");
    }

    private void PrivateWriteVoiceOrClipboard(String oskInputString, String previousOskInputString)
    {
        // Only with Sogou the text is written immediately
        if (PrivateUtilIsCurrentOskSogou())
        {
            this.mActivityHandle.KeyEventStringUnicodeReplacementSend(oskInputString, previousOskInputString.length());
            this.mOskInputEditingState = CONST.OskInputEditingState.Committed;
        }
    }

    private void PrivateCommitVoiceOrClipboard(String oskInputString)
    {
        // On the matched keyboard, a new empty word is started and the next filter result becomes
        // "\n". On any other keyboard, each space-separated piece is appended as a word, including
        // the empty pieces that consecutive spaces produce.
        if (PrivateUtilIsCurrentOskSogou())
        {
            this.mFlagClearNextFilterOutput = true;
            this.mListOskHistory.add("");
        }
        else
        {
            this.mFlagClearNextFilterOutput = false;
            String[] oskInputStringList = oskInputString.split(" ");
            this.mListOskHistory.addAll(Arrays.asList(oskInputStringList));
        }
    }

    public boolean PrivateUtilIsCurrentOskSogou()
    {
        // The system default input method id is checked with a case-sensitive substring match.
        String currentOfficialInputMethod = Settings.Secure.getString(this.mActivityHandle.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return currentOfficialInputMethod.contains("sogou");
    }
}
