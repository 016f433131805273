/*
 * Asks for confirmation before logging out. Yes calls doLogout on the shared listener and then
 * dismisses, while No only dismisses.
 */
package com.syteza.continuity.board.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import com.syteza.continuity.board.R;

public class LogoutConnectConfirmDialog extends Dialog {
    private FreeStyleInfoDialog.DialogEventListener mDialogEventListener;

    public LogoutConnectConfirmDialog(Context context, FreeStyleInfoDialog.DialogEventListener Listener) {
        super(context, R.style.FSThemeDialog);
        mDialogEventListener = Listener;
        // The overlay type is set in the constructor, while the window already exists, so it
        // applies before the dialog is first shown.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_dialog_logout_confirm);
        Button mBtnNo = findViewById(R.id.fs_dialog_logout_button_no);
        Button mBtnYes = findViewById(R.id.fs_dialog_logout_button_yes);

        mBtnNo.setOnClickListener(v -> LogoutConnectConfirmDialog.this.dismiss());

        mBtnYes.setOnClickListener(v -> {
            // The listener must be non-null; logout is requested before the dialog dismisses
            // itself.
            mDialogEventListener.doLogout();
            LogoutConnectConfirmDialog.this.dismiss();
        });
    }
}
