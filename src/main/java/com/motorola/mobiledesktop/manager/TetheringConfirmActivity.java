/*
 * Shows a confirmation dialog with a message from the launching intent and reports the user's
 * answer for a RemoteClient to HotspotServiceHelper: OK triggers the start, Cancel reports a
 * failure, and both finish the activity. Leaving the activity while the dialog is still visible is
 * reported as a cancel.
 */
package com.motorola.mobiledesktop.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

public class TetheringConfirmActivity extends BaseAppcompatActivity {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_REMOTE_CLIENT = "client";

    private String message;
    private AlertDialog dialog;
    private int type;
    private String ssid;
    private String password;
    private int authType;
    private RemoteClient client;

    /**
     * The NEW_TASK flag lets callers without an activity context, such as a service, start this
     * screen; the client travels as a Serializable extra that onCreate reads back.
     */
    public static void start(Context context, String message, RemoteClient client) {
        Intent intent = new Intent(context, TetheringConfirmActivity.class);
        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_REMOTE_CLIENT, client);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Not cancelable, so back presses and outside touches cannot close it; only the two buttons or
     * onPause end it.
     */
    private void showConfirmDialog() {
        dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_cancel, (d, w) -> {
                    // Reports error code 0 with a fixed reason.
                    HotspotServiceHelper.getInstance(getApplicationContext()).notifyFailure(client, 0, "cancel tethering start confirm");
                    d.dismiss();
                    finish();
                })
                .setPositiveButton(R.string.dialog_ok, (d, w) -> {
                    HotspotServiceHelper.getInstance(getApplicationContext()).triggerStart(client);
                    d.dismiss();
                    finish();
                }).create();
        dialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        message = intent.getStringExtra(KEY_MESSAGE);
        type = intent.getIntExtra("type", 0);
        ssid = intent.getStringExtra("ssid");
        password = intent.getStringExtra("pwd");
        authType = intent.getIntExtra("auth_type", 0);
        client = (RemoteClient)intent.getSerializableExtra(KEY_REMOTE_CLIENT);
        showConfirmDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dismissed dialog no longer shows, so after a button press no second report is sent;
        // finish runs in every case.
        if (dialog.isShowing()) {
            HotspotServiceHelper.getInstance(getApplicationContext()).notifyFailure(client, 0, "cancel tethering start confirm");
            dialog.dismiss();
        }
        finish();
    }
}
