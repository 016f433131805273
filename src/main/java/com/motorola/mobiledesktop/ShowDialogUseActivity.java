/*
 * Shows the string from the intent's "message" extra in a dialog-style screen and closes when the
 * OK view is tapped.
 */
package com.motorola.mobiledesktop;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.NotifyDialogBinding;
import app.util.AppLog;

public class ShowDialogUseActivity extends AppCompatActivity {
    private NotifyDialogBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = NotifyDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String title = getIntent().getStringExtra("message");
        AppLog.debug("ShowDialogUseActivity", "onCreate\uff1a "+title);
       binding.msgString.setText(title);
       binding.okTv.setOnClickListener(v -> finish());
    }
}
