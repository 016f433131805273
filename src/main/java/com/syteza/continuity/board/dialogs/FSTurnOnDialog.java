/*
 * Asks the user to turn the feature on. Yes opens a fixed activity in the system Settings package
 * and dismisses, while No only dismisses.
 */
package com.syteza.continuity.board.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import com.syteza.continuity.board.R;

public class FSTurnOnDialog extends Dialog {
    private static final String TAG = "FSTurnOnDialog";
    /**
     * An explicit component, so startActivity throws ActivityNotFoundException on a device that
     * has no such Settings activity.
     */
    private static final String PACKAGE_WORKMODE_SETTINGS = "com.android.settings";
    private static final String CLASS_WORKMODE_SETTINGS =
            "com.android.settings.Settings$LenovoOneSettingsActivity";
    public FSTurnOnDialog(Context context) {
        super(context, R.style.FSThemeDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_dialog_turn_on_fs);
        // The overlay type lets the dialog show above other apps, given the overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        Button mBtnNo = (Button) findViewById(R.id.fs_dialog_fs_button_no);
        Button mBtnYes = (Button) findViewById(R.id.fs_dialog_fs_button_yes);

        mBtnNo.setOnClickListener(v -> FSTurnOnDialog.this.dismiss());

        mBtnYes.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .setClassName(PACKAGE_WORKMODE_SETTINGS,
                     CLASS_WORKMODE_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);

            Log.d(TAG, "switch to FS Setting");
            FSTurnOnDialog.this.dismiss();
        });
    }
}
