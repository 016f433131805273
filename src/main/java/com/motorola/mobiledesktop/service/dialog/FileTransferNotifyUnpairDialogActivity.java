/*
 * Shows a dialog layout with no title bar whose OK view closes the activity; it carries no data
 * and returns no result.
 */
package com.motorola.mobiledesktop.service.dialog;

import android.os.Bundle;
import android.view.Window;

import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

public class FileTransferNotifyUnpairDialogActivity extends BaseAppcompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_file_transfer_notify_unpair_dialog);
        findViewById(R.id.okTv).setOnClickListener(v -> finish());
    }
}
