/*
 * Shows a modal dialog with a title, a message, an optional checkbox and up to two buttons, using
 * one of two layouts chosen by the branding type. Text and click handlers are kept in fields and
 * applied in onCreate, so the setters must be called before the dialog is created. A null button
 * text hides that button, and the checkbox is made visible only when checkbox text was given.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

class SADialog extends Dialog {

    //region Private Parameters

    private final CONST.GuiDialogBrandingType mGuiDialogBrandingType;

    private final String mTitle;                // Dialog title
    private final String mMessage;              // Dialog text
    /**
     * Starts empty instead of null; onCreate compares it with the empty string to decide whether
     * to show the checkbox.
     */
    private String mChkText;
    private final String mPosBtnText;           // Positive button text
    private final String mNegBtnText;           // Negative button text

    private View.OnClickListener mPositiveOnClick, mNegativeOnClick;

    /**
     * Kept so onCreate can apply the flag again once the layout is in place.
     */
    private boolean mCancelable = true;

    //endregion Private Parameters

    //region Constructor

    public SADialog(Context context, CONST.GuiDialogBrandingType mGuiDialogBrandingType,
             String dialogTitle, String dialogMessage, String posButtonText,
             String negButtonText) {
        super(context);
        this.mGuiDialogBrandingType = mGuiDialogBrandingType;
        this.mTitle = dialogTitle;
        this.mMessage = dialogMessage;
        this.mPosBtnText = posButtonText;
        this.mNegBtnText = negButtonText;
        this.mChkText = "";
    }
    //endregion Constructor

    //region Public Methods

    public void setPositiveButtonOnClick(android.view.View.OnClickListener positiveOnClick)
    {
        this.mPositiveOnClick = positiveOnClick;
    }

    public void setNegativeButtonOnClick(android.view.View.OnClickListener negativeOnClick)
    {
        this.mNegativeOnClick = negativeOnClick;
    }

    @Override
    public void setCancelable(boolean flag) {
        this.mCancelable = flag;
        super.setCancelable(flag);
    }

    public void setCheckBoxText(String checkBoxText) {

        // Null is ignored, so mChkText never becomes null and the equals check in onCreate stays
        // valid.
        if (checkBoxText == null)
            return;

        this.mChkText = checkBoxText;
    }


    public boolean getCheckBoxIsChecked() {

        // Valid only after onCreate has set the layout; a checkbox left GONE counts as unchecked.
        CheckBox checkBox = findViewById(R.id.chkDlgMain);

        if (checkBox.getVisibility() == View.GONE) return false;

        return checkBox.isChecked();
    }

    //endregion Public Methods

    //region Override Methods

    /**
     * Override to disable default show method
     */
    @Override
    public void show() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dorrorex branding uses its own layout without a window title. Every other branding
        // type uses the Android OS layout.
        if(mGuiDialogBrandingType == CONST.GuiDialogBrandingType.dorrorex) {
            InitializeBrandingDorrorex();
        }
        else {
            InitializeBrandingAndroidOS();
        }

        setCancelable(mCancelable);

        Button posBtn = findViewById(R.id.btnPositiveDlg);
        // A null label hides and disables the button, so it takes no space and cannot be clicked.
        // Otherwise the stored handler is attached here, which is why setPositiveButtonOnClick has
        // to run before creation.
        if (mPosBtnText == null) {
            posBtn.setVisibility(View.GONE);
            posBtn.setEnabled(false);
        } else {
            posBtn.setText(mPosBtnText);
            posBtn.setOnClickListener(mPositiveOnClick);
        }

        Button negBtn = findViewById(R.id.btnNegativeDlg);
        if (mNegBtnText == null) {
            negBtn.setVisibility(View.GONE);
            negBtn.setEnabled(false);
        } else {
            negBtn.setText(mNegBtnText);
            negBtn.setOnClickListener(mNegativeOnClick);
        }

        ((TextView)findViewById(R.id.tvTextDlg)).setText(mMessage);
        ((TextView)findViewById(R.id.tvTitleDlg)).setText(mTitle);

        // The checkbox is shown only when text was set, and it always starts unchecked.
        if(!mChkText.equals("")) {
            CheckBox chk = findViewById(R.id.chkDlgMain);
            chk.setText(mChkText);
            chk.setVisibility(View.VISIBLE);
            chk.setChecked(false);
        }
    }

    //endregion Override Methods

    //region Private Methods

    private void InitializeBrandingDorrorex()
    {
        // requestWindowFeature must come before setContentView, because the framework throws if
        // content has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main_branding_dorrorex);
    }

    private void InitializeBrandingAndroidOS()
    {
        setContentView(R.layout.dialog_main_branding_android_os);
    }

    //endregion Private Methods
}
