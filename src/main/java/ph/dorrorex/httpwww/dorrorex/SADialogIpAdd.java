/*
 * Asks for an IPv4 address in four octet boxes and offers recently used addresses in a spinner;
 * picking one fills the boxes. Callers install button handlers before the dialog is created. Those
 * handlers read the result through getIpAddressInput and isIpAddressInputValid, which join the
 * boxes and match the text against Patterns.IP_ADDRESS. The constructor attaches shared
 * preferences to the SASettings singleton when they are missing, because onCreate reads the
 * discovery flag and the recent-address list from it.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

class SADialogIpAdd extends Dialog {

    private Context mContext;

    /**
     * The entries are filled in onCreate, so getIpAddressInput and isIpAddressInputValid may only
     * be called after the dialog is created.
     */
    private EditText[] mEditTextIpInputs = new EditText[4];

    private View.OnClickListener mPositiveOnClick, mNegativeOnClick;

    private SASettings mSettings;

    public SADialogIpAdd(Context context)
    {
        super(context);
        this.mContext = context;
        mSettings = SASettings.getInstance();
        // Preferences are set only when missing, so an already initialized singleton keeps the
        // ones it has.
        if (mSettings.getSharedPreferences() == null) {
            mSettings.setSharedPreferences(this.mContext.getApplicationContext());
        }
    }

    public void setPositiveButtonOnClick(android.view.View.OnClickListener positiveOnClick)
    {
        this.mPositiveOnClick = positiveOnClick;
    }

    public void setNegativeButtonOnClick(android.view.View.OnClickListener negativeOnClick)
    {
        this.mNegativeOnClick = negativeOnClick;
    }

    /**
     * Validity is judged on the joined, whitespace-free text that getIpAddressInput returns.
     */
    public boolean isIpAddressInputValid() {
        return( Patterns.IP_ADDRESS.matcher(getIpAddressInput()).matches() );
    }

    /**
     * Joins the four boxes with dots and strips all whitespace, so boxes "10", " 0", "0" and "7"
     * give 10.0.0.7. Empty boxes leave dots with nothing between them, which isIpAddressInputValid
     * rejects.
     */
    public String getIpAddressInput() {
        String mIpAddressInput = mEditTextIpInputs[0].getText().toString() + "." +
                mEditTextIpInputs[1].getText().toString() + "." +
                mEditTextIpInputs[2].getText().toString() + "." +
                mEditTextIpInputs[3].getText().toString();
        return mIpAddressInput.replaceAll("\\s+","");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_ip);

        Button positiveBtn = findViewById(R.id.btnPositiveDlg);
        // The positive button's label depends on whether discovery is enabled in SASettings.
        positiveBtn.setText(mContext.getString(mSettings.IsDiscoveryEnabled() ?
                R.string.dlg_add_ip_btn_pos : R.string.dlg_add_ip_btn_pos_discovery_off));
        positiveBtn.setOnClickListener(mPositiveOnClick);

        Button negativeBtn = findViewById(R.id.btnNegativeDlg);
        // Handlers are attached here only, so setNegativeButtonOnClick and
        // setPositiveButtonOnClick must be called before the dialog is created.
        negativeBtn.setOnClickListener(mNegativeOnClick);

        mEditTextIpInputs[0] = findViewById(R.id.etIp1);
        mEditTextIpInputs[1] = findViewById(R.id.etIp2);
        mEditTextIpInputs[2] = findViewById(R.id.etIp3);
        mEditTextIpInputs[3] = findViewById(R.id.etIp4);

        for(int i = 0; i < 4; i++) {
            final int index = i;
            mEditTextIpInputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // isDigitsOnly guards parseInt. A full three-digit octet above 255, such as
                    // 256, is cleared; any other full octet moves focus to the next box, wrapping
                    // from the fourth to the first.
                    if (s.length() == 3 && TextUtils.isDigitsOnly(s)) {
                        int ipNumber = Integer.parseInt(s.toString());
                        if (ipNumber > 255)
                            s.clear();
                        else
                            mEditTextIpInputs[(index + 1) % 4].requestFocus();
                    }
                }
            });
        }
        initializeRecentIpSpinner();
    }

    private void initializeRecentIpSpinner() {

        // Get recent connection IP addresses from shared preferences
        final List<String> recentIpList = mSettings.getRecentIpAddressList();
        final Spinner spinner = findViewById(R.id.spinnerRecentIp);

        // With no recent addresses, an empty-list message is shown, and the spinner is made
        // invisible but still keeps its space in the layout.
        if(recentIpList.size() != 0) {

            // Initializing an ArrayAdapter
            ArrayAdapter<String> recentIpSpinnerAdapter = new ArrayAdapter<String>(
                    mContext.getApplicationContext(), android.R.layout.simple_spinner_item, recentIpList);
            recentIpSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Set the ArrayAdapter to spinner
            spinner.setAdapter(recentIpSpinnerAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Fill the IP input boxes with the selected address
                    String[] entry = recentIpList.get(position).split("\\.");

                    mEditTextIpInputs[0].setText(entry[0]);
                    mEditTextIpInputs[1].setText(entry[1]);
                    mEditTextIpInputs[2].setText(entry[2]);
                    mEditTextIpInputs[3].setText(entry[3]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        } else {
            findViewById(R.id.tvListEmpty).setVisibility(View.VISIBLE);

            spinner.setVisibility(View.INVISIBLE);
        }
    }
}
