package com.motorola.mobiledesktop.desktop.tutorial;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * How-to screen. The extra "tutorial_type" picks the steps: "pc" for connecting to a PC, "hdmi"
 * (and any other value) for a TV or display.
 */
public class TutorialActivity extends BaseAppcompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        boolean pc = "pc".equals(getIntent().getStringExtra("tutorial_type"));
        setTitleText(getString(pc ? R.string.main_pc_or_tablet_title : R.string.main_tv_or_display_title));
        TextView steps = findViewById(R.id.tutorial_steps);
        steps.setText(pc ? R.string.tutorial_pc : R.string.tutorial_hdmi);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
