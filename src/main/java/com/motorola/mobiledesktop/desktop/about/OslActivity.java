/*
 * Shows the open-source licence text from activity_osl under the licence title, and closes when
 * the toolbar's Up button is pressed.
 */
package com.motorola.mobiledesktop.desktop.about;

import android.os.Bundle;
import android.view.MenuItem;

import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * Open-source licences screen, opened from the home screens' menu through HelpUtils.
 */
public class OslActivity extends BaseAppcompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osl);
        setTitleText(getString(R.string.osl_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The super call runs for every item, including Up, so the base class still sees each
        // selection.
        return super.onOptionsItemSelected(item);
    }
}
