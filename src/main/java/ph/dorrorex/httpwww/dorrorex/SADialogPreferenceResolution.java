/*
 * Shows a preference dialog for picking a custom screen resolution, either from a spinner of
 * preset sizes or by typing width and height. On binding, it reads the native resolution from the
 * shared SASettings singleton, builds the spinner list from the preset table, and fills the edit
 * boxes with the saved custom size. Picking a preset copies its two numbers into the boxes.
 * Pressing the positive button checks the typed values in order (empty, even, not above native,
 * not below 320 x 240) and only then writes them back to SASettings.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * This dialog lets the user choose custom resolution and aspect ratios.
 * The user can select from specific resolutions from the list first or input the resolution manually
 * from the editboxes.
 */

class SADialogPreferenceResolution extends DialogPreference{
    /**
     * SetupResolutionData replaces this list on every bind, so this initial list never reaches the
     * adapter; index 0 always holds the placeholder prompt.
     */
    private List<String> mSpinnerResList = new ArrayList<>();
    /**
     * The upper bounds equal the native screen size and the lower bounds are 320 x 240.
     * SetupResolutionData sets all four, so onClick relies on the dialog view having been bound
     * first.
     */
    private int mMaxResX;
    private int mMaxResY;
    private int mMinResX;
    private int mMinResY;
    private EditText mEtResX;
    private EditText mEtResY;
    private Spinner mSpinnerRes;
    /**
     * Native width divided by native height, e.g. 1920 / 1080 = 1.777...; presets with exactly
     * this ratio get a leading star.
     */
    private double mAspectRatio;
    private Context mContext;
    private SASettings mSettings;

    public SADialogPreferenceResolution(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        mContext = ctxt;
        mSettings = SASettings.getInstance();

        // The singleton may exist before its preferences are attached, so they are attached here
        // with the application context.
        if(mSettings.getSharedPreferences() == null)
        {
            mSettings.setSharedPreferences(mContext.getApplicationContext());
        }

        setDialogLayoutResource(R.layout.dialog_preference_custom_resolutions);
    }

    @Override
    protected void onBindDialogView(View v) {
        // Must be computed before SetupResolutionData, which compares each preset's ratio against
        // it.
        mAspectRatio = (double) mSettings.getNativeResX() / (double) mSettings.getNativeResY();

        SetupResolutionData();

        mEtResX = (EditText) v.findViewById(R.id.etPrefResX);
        mEtResY = (EditText) v.findViewById(R.id.etPrefResY);
        SetupEditTextForResolution(mEtResX);
        SetupEditTextForResolution(mEtResY);

        mSpinnerRes = (Spinner) v.findViewById(R.id.spinnerPrefRes);
        // The prompt is inserted after the list is built, which shifts the presets to positions 1
        // and up.
        mSpinnerResList.add(0, this.mContext.getString(R.string.spResFirstElement)); //add default first item

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, mSpinnerResList);
        mSpinnerRes.setAdapter(spinnerArrayAdapter);
        mSpinnerRes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Position 0 is the prompt, which the spinner also reports when the adapter is
                // first set and after the reset below, so it must not change the edit boxes.
                if(pos != 0)
                {
                    String stringResX, stringResY;

                    // A preset such as "*1280 x 720" loses its star, splits on 'x' into "1280 "
                    // and " 720", and each side is trimmed.
                    stringResX = mSpinnerRes.getAdapter().getItem(pos).toString().replace("*", "").split("x")[0].trim();
                    stringResY = mSpinnerRes.getAdapter().getItem(pos).toString().replace("*", "").split("x")[1].trim();

                    mEtResX.setText(stringResX);
                    mEtResY.setText(stringResY);

                    // Returning to the prompt lets the same preset be picked again, because the
                    // spinner does not report a reselection of its current position.
                    mSpinnerRes.setSelection(0);//reset
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}

        });

        LoadResolutions(); // get custom resolution from shared prefs and display it

        super.onBindDialogView(v);
    }

    private void SetupResolutionData()
    {

        final int nativeScreenResX = mSettings.getNativeResX();
        final int nativeScreenResY = mSettings.getNativeResY();

        mSpinnerResList = new ArrayList<>();

        //display only list items less than the native screen resolution.
        for(int i = 0;i <= 28; i++)
        {
            // Presets 0 to 28 inclusive (29 in all) are checked, and only sizes no larger than
            // native on both axes are kept. On a 1920 x 1080 screen, 2560 x 1440 is dropped and
            // 1280 x 720 stays.
            if((mSettings.getCustomListResX(i) <= nativeScreenResX) && (mSettings.getCustomListResY(i) <= nativeScreenResY))
            {
                if((mSettings.getCustomListResX(i) == nativeScreenResX) && (mSettings.getCustomListResY(i) == nativeScreenResY))
                {
                    continue;//do not display the height and width same as the screen resolution.
                }
                String value = mSettings.getCustomListResX(i) + " x " + mSettings.getCustomListResY(i);

                // A zero height gives ratio 0 instead of dividing by zero, so such a preset is
                // never starred.
                double accDistanceRatio = mSettings.getCustomListResY(i) == 0 ? 0 : (double)mSettings.getCustomListResX(i) / (double) mSettings.getCustomListResY(i);

                // This is exact double equality. 1280 / 720 and 1920 / 1080 both round to the same
                // double for 16/9, so 1280 x 720 is starred on a 1920 x 1080 screen, while 1024 x
                // 768 (1.333...) is not.
                if(Double.compare(accDistanceRatio,mAspectRatio) == 0)
                {
                    value = "*" + value;
                }
                mSpinnerResList.add(value);
            }

        }

        mMinResX = 320;
        mMinResY = 240;
        mMaxResX = nativeScreenResX;
        mMaxResY = nativeScreenResY;
    }

    //Load resolution from shared preferences
    private void LoadResolutions()
    {
        mEtResX.setText(Integer.toString(mSettings.getCustomResX()));
        mEtResY.setText(Integer.toString(mSettings.getCustomResY()));
    }

    //Save the resolution to shared preferences
    private void SaveResolutions()
    {
        mSettings.setCustomResX(mEtResX.getText().toString().trim());
        mSettings.setCustomResY(mEtResY.getText().toString().trim());
    }

    private void SetupEditTextForResolution(EditText ET)
    {
        InputFilter[] FilterArray = new InputFilter[1];
        // Four digits cap the value at 9999, so the later parseInt calls cannot overflow.
        FilterArray[0] = new InputFilter.LengthFilter(4); // maximum of 4 digits allowed

        ET.setInputType(InputType.TYPE_CLASS_NUMBER);
        ET.setFilters(FilterArray);

        ET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start,int before, int count) {}

            public void afterTextChanged(Editable string_input)
            {
                // Clearing below fires this watcher again with empty text, and this early return
                // ends that second pass.
                if(string_input.toString().equals("")) return;//dont make it blank

                for(int i = 0; i < string_input.toString().length();i++)
                {
                    // Any non-digit, for example in pasted text, wipes the whole box rather than
                    // only the bad character.
                    if(!Character.isDigit(string_input.toString().charAt(i)))
                    {
                        string_input.clear(); //clear the input if a non digit has been inputted.
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Each failed check shows its own toast and returns before SaveResolutions, so nothing is
        // stored unless all four checks pass.
        if(which== DialogInterface.BUTTON_POSITIVE)//positive button is DialogInterface.BUTTON_POSITIVE or -1
        {
            //check for empty fields
            if(mEtResX.getText().toString().equals("") || mEtResY.getText().toString().equals(""))
            {
                Toast.makeText(this.mContext, R.string.prefDlgResValidationFailedTxtEmpty, Toast.LENGTH_SHORT).show();

                return;
            }

            try
            {
                //check for multiple of 2
                if (((Integer.parseInt(mEtResX.getText().toString())) % 2 != 0) || ((Integer.parseInt(mEtResY.getText().toString())) % 2 != 0))
                {
                    Toast.makeText(this.mContext, R.string.prefDlgResValidationFailedTxtMultiple, Toast.LENGTH_SHORT).show();

                    return;
                }
            }
            catch(Exception e)
            {
                Toast.makeText(this.mContext, R.string.prefDlgResValidationFailedTxtNumeric, Toast.LENGTH_SHORT).show();
                return;//non numeric
            }

            //check if it is bigger than the native supported resolution
            if((Integer.parseInt(mEtResX.getText().toString()) > mMaxResX)||(Integer.parseInt(mEtResY.getText().toString()) > mMaxResY))
            {
                Toast.makeText(this.mContext, this.mContext.getString(R.string.prefDlgResValidationFailedTxtBigger) + mMaxResX + " x " + mMaxResY + this.mContext.getString(R.string.prefDlgResValidationFailedTxtNative), Toast.LENGTH_SHORT).show();
                return;
            }

            //check if it is smaller than the minimum resolution allowed(320x240)
            if((Integer.parseInt(mEtResX.getText().toString()) < mMinResX) || (Integer.parseInt(mEtResY.getText().toString()) < mMinResY))
            {
                Toast.makeText(this.mContext, this.mContext.getString(R.string.prefDlgResValidationFailedTxtSmaller) + mMinResX + " x " + mMinResY, Toast.LENGTH_SHORT).show();
                return;
            }

            //change is valid. apply changes.
            SaveResolutions();
            Toast.makeText(this.mContext, R.string.prefDlgResValidationTxtChangesApplied, Toast.LENGTH_SHORT).show();

            // An exact 320 x 240 is accepted and saved; this long toast only adds a notice after
            // saving.
            if((Integer.parseInt(mEtResX.getText().toString()) == mMinResX) && (Integer.parseInt(mEtResY.getText().toString()) == mMinResY))
            {
                //reached minimum resolution. 320x240 is the smallest resolution allowed in win8.1+
                Toast.makeText(this.mContext,mMinResX+" x "+mMinResY+" - "+mContext.getString(R.string.prefDlgResValidationFailedTxtSmallestWin81), Toast.LENGTH_LONG).show();
            }

            dialog.dismiss();
        }
        else if(which == DialogInterface.BUTTON_NEGATIVE) // negative button is DialogInterface.BUTTON_NEGATIVE or -2
        {
            // display toast
            Toast.makeText(this.mContext, R.string.prefDlgResTxtAborted, Toast.LENGTH_SHORT).show();

            // hide dialog
            dialog.dismiss();
        }
    }
}
