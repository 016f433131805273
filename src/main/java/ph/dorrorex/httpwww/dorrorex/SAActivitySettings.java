/*
 * Builds a header-based settings screen. Its headers come from an XML resource and open one of
 * five preference fragments: connection, resolution, rotation, compression and extended. The
 * extended section is removed from the headers and refused by isValidFragment unless
 * SASettings.EXTENDED_MENU_ENABLED is set. Headers and a fragment are shown side by side only on
 * extra-large screens. The connection fragment replaces the stock text entry for the auto-connect
 * address with four boxes that it reads, validates and writes to the default shared preferences
 * itself. On pause, it unchecks auto-connect when no address is stored.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.Iterator;
import java.util.List;

public class SAActivitySettings extends ActivityAppCompatPreference {

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value)
        {
            String stringValue = value.toString();
            // A list preference stores a value but should display its readable entry, so the value
            // is mapped to its position among the entry values and the entry at that position
            // becomes the summary.
            if (preference instanceof ListPreference) {

                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // findIndexOfValue gives -1 when the value is not among the entry values, and the
                // summary is then cleared instead of indexing out of range.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            } else {
                preference.setSummary(stringValue);
            }
            // Returning true lets the framework store the new value once the summary is updated.
            return true;
        }
    };

    /**
     * True when the masked screen size class is extra large or above; onIsMultiPane uses it, so
     * smaller screens show headers and fragments one at a time.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Attaches the shared summary listener and calls it once straight away with the stored value,
     * so the summary is right when the screen opens and not only after the first change. The value
     * is read with getString and an empty default, so each preference bound here must be stored as
     * a string.
     */
    private static void bindPreferenceSummaryToValue(Preference preference)
    {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Shows the Up arrow, which onOptionsItemSelected below answers by finishing this
        // activity.
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target)
    {
        // Headers are loaded first and then filtered in place, so the list the framework displays
        // is the filtered one.
        loadHeadersFromResource(R.xml.pref_headers_settings, target);

        // Remove extended software menu according to the setting
        if (!SASettings.EXTENDED_MENU_ENABLED) {
            // An explicit iterator is used because removing from the list inside a for-each loop
            // would throw ConcurrentModificationException.
            Iterator<PreferenceActivity.Header> iterator = target.iterator();
            while (iterator.hasNext()) {
                PreferenceActivity.Header header = iterator.next();
                // Headers are matched by the class name of the fragment they open, so this test
                // keeps working if ExtendedPreferenceFragment is renamed.
                if (header.fragment.equals(ExtendedPreferenceFragment.class.getName())) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        // Whitelist of fragment class names this activity may instantiate; && binds tighter than
        // ||, so the extended fragment passes only when the extended menu is enabled, in line with
        // its removal from the headers.
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                CompressionPreferenceFragment.class.getName().equals(fragmentName) ||
                ResolutionPreferenceFragment.class.getName().equals(fragmentName) ||
                RotationPreferenceFragment.class.getName().equals(fragmentName) ||
                ConnectionPreferenceFragment.class.getName().equals(fragmentName) ||
                SASettings.EXTENDED_MENU_ENABLED && ExtendedPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * This fragment shows connection preferences only.
     */
    public static class ConnectionPreferenceFragment extends PreferenceFragment
    {
        /**
         * The four octet boxes of the address dialog. They stay null until the preference is first
         * clicked and they are looked up in its dialog, which the change listener checks before
         * reading them.
         */
        private EditText EditTextIpBox1, EditTextIpBox2, EditTextIpBox3, EditTextIpBox4;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_connection);
            setHasOptionsMenu(true);

            // Add the listeners for the IP input edit boxes for IP input formatting
            EditTextPreference etPreference = (EditTextPreference)findPreference(getString(R.string.pref_key_auto_connect_ip));

            // Each click fetches the four boxes from the preference's dialog, adds auto-advance
            // watchers to them and fills them from the stored address.
            etPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    if(!(preference instanceof EditTextPreference)) return true;

                    EditTextPreference etPreference = (EditTextPreference)preference;

                    EditTextIpBox1 = (EditText)etPreference.getDialog().findViewById(R.id.edit1);
                    EditTextIpBox2 = (EditText)etPreference.getDialog().findViewById(R.id.edit2);
                    EditTextIpBox3 = (EditText)etPreference.getDialog().findViewById(R.id.edit3);
                    EditTextIpBox4 = (EditText)etPreference.getDialog().findViewById(R.id.edit4);

                    final EditText[] EditTextIpBoxesArray = {EditTextIpBox1, EditTextIpBox2, EditTextIpBox3, EditTextIpBox4};

                    for (int i = 0; i < 4; i++) {
                        final int boxIndex = i;
                        EditTextIpBoxesArray[i].addTextChangedListener(new TextWatcher() {

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                // Only a full three-character octet is checked. A non-number is
                                // left as typed, and a value above 255, such as 300, is cleared. A
                                // valid one, such as 192, moves focus on, and (boxIndex + 1) % 4
                                // wraps from the fourth box back to the first.
                                if(s.length() == 3)
                                {
                                    int ipNumber;
                                    try {
                                        ipNumber = Integer.parseInt(s.toString());
                                    } catch (NumberFormatException e) {
                                        return;
                                    }
                                    if(ipNumber > 255)
                                        s.clear();
                                    else
                                        EditTextIpBoxesArray[(boxIndex + 1) % 4].requestFocus();
                                }
                            }
                        });
                    }

                    SharedPreferences sharedPrefs =
                            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    String entry = sharedPrefs.getString(
                            getString(R.string.pref_key_auto_connect_ip),
                            "");
                    if (entry != null && !entry.equals("")) {
                        EditTextIpBox1.setText(entry.split("\\.")[0]);
                        EditTextIpBox2.setText(entry.split("\\.")[1]);
                        EditTextIpBox3.setText(entry.split("\\.")[2]);
                        EditTextIpBox4.setText(entry.split("\\.")[3]);
                    }

                    return true;
                }
            });

            // Runs when the dialog is confirmed; the saved value is built from the four boxes, and
            // newValue is ignored.
            etPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // The boxes are null if the dialog was never opened through the click
                    // listener, so there is nothing to read and the change is refused.
                    if(EditTextIpBox1 == null || EditTextIpBox2 == null ||
                            EditTextIpBox3 == null || EditTextIpBox4 == null) {
                        SAUtil.GuiMessageToastShow(getActivity(),
                                getResources().getString(R.string.toastTxtAutoConIpNotSaved), Toast.LENGTH_SHORT);
                        return false;
                    }

                    String autoConIpInput =  EditTextIpBox1.getText().toString() + "." +
                            EditTextIpBox2.getText().toString() + "." +
                            EditTextIpBox3.getText().toString() + "." +
                            EditTextIpBox4.getText().toString();
                    // Whitespace is stripped before validation, so a box holding " 1" still gives
                    // a valid octet; empty boxes leave adjacent dots that fail the pattern.
                    autoConIpInput = autoConIpInput.replaceAll("\\s+","");

                    // An invalid address shows a toast and is refused, leaving the stored address
                    // untouched.
                    if(!Patterns.IP_ADDRESS.matcher(autoConIpInput).matches()){

                        SAUtil.GuiMessageToastShow(getActivity(),
                                getResources().getString(R.string.toastTxtInvalidIp), Toast.LENGTH_SHORT);
                        return false;
                    }

                    SAUtil.GuiMessageToastShow(getActivity(),
                            getResources().getString(R.string.toastTxtAutoConIpSaved), Toast.LENGTH_SHORT);

                    SharedPreferences sharedPrefs =
                            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
                    sharedPrefsEditor.putString(
                            getString(R.string.pref_key_auto_connect_ip),
                            autoConIpInput);
                    sharedPrefsEditor.apply();
                    // Returning false stops the EditTextPreference from persisting its own
                    // newValue, so the address written above stays the stored value.
                    return false;
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up starts SAActivitySettings again instead of finishing, which is how every
                // fragment here handles it.
                startActivity(new Intent(getActivity(), SAActivitySettings.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onPause() {

            // The settings are initialized with the application context before the stored
            // auto-connect address is read from them.
            SASettings settings = SASettings.getInstance();
            settings.Initialize(getActivity().getApplicationContext());

            // Disable auto connect if it is checked while there is no IP in Shared Preferences
            CheckBoxPreference cbPreference = (CheckBoxPreference)findPreference(getString(R.string.pref_key_auto_connect));

            // If auto-connect is checked while the stored address is empty, it is unchecked and
            // the user is told, so leaving this screen does not keep auto-connect on without an
            // address.
            if (cbPreference.isChecked() && settings.getAutoConnectIP().isEmpty())
            {
                cbPreference.setChecked(false);

                SAUtil.GuiMessageToastShow(getActivity(),
                        getActivity().getApplicationContext().getString(R.string.toastTxtAutoConIpDisabled), Toast.LENGTH_LONG);
            }
            super.onPause();
        }
    }

    /**
     * This fragment shows resolution preferences only.
     */
    public static class ResolutionPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Before the checkboxes are looked up, the native resolution is stored in SASettings
            // from both parts of the pair that SAUtil.GetNativeResolution returns for this
            // activity.
            addPreferencesFromResource(R.xml.pref_resolutions);
            setHasOptionsMenu(true);

            // Set Native Resolution
            SASettings.getInstance().setNativeResolution(
                    SAUtil.GetNativeResolution(getActivity()).first,
                    SAUtil.GetNativeResolution(getActivity()).second);

            CheckBoxPreference checkBoxNativeRes = (CheckBoxPreference)
                    findPreference(getString(R.string.pref_key_native_resolution));

            CheckBoxPreference checkBoxCustomRes = (CheckBoxPreference)
                    findPreference(getString(R.string.pref_key_custom_resolution));

            // The two listeners keep at least one of native and custom resolution checked. A
            // change is accepted when the box is currently unchecked, so it is being checked, or
            // when the other box is checked. Example: with native checked and custom unchecked,
            // unchecking native gives !true || false, which is false, so it is refused.
            checkBoxNativeRes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Returning false rejects the change, so a preference that is not a checkbox
                    // is left as it is.
                    if(!(preference instanceof CheckBoxPreference)) return false;

                    return !((CheckBoxPreference) preference).isChecked() || checkBoxCustomRes.isChecked();
                }
            });

            checkBoxCustomRes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    if(!(preference instanceof CheckBoxPreference)) return false;

                    return !((CheckBoxPreference) preference).isChecked() || checkBoxNativeRes.isChecked();
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SAActivitySettings.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * This fragment shows rotation preferences only.
     */
    public static class RotationPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_rotation);
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SAActivitySettings.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment shows compression preferences only.
     */
    public static class CompressionPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences bound below must already be in the hierarchy for findPreference to
            // return them, so the resource is loaded first.
            addPreferencesFromResource(R.xml.pref_compression);
            setHasOptionsMenu(true);

            // Bind the summaries of these preferences to their values so the
            // summaries are updated when the values change.
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_color_depth)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_fps)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_bmp_cnf)));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SAActivitySettings.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment shows extended preferences only.
     */
    public static class ExtendedPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reachable only when isValidFragment admits it, which depends on
            // SASettings.EXTENDED_MENU_ENABLED.
            addPreferencesFromResource(R.xml.pref_extended);
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SAActivitySettings.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
