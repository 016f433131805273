/*
 * Asks for confirmation before disconnecting. Yes calls doRealDisConnect on the shared
 * FreeStyleInfoDialog.DialogEventListener and then dismisses, while No only dismisses.
 */
package com.syteza.continuity.board.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import com.syteza.continuity.board.R;

public class DisConnectConfirmDialog extends Dialog {
    private FreeStyleInfoDialog.DialogEventListener mDialogEventListener;

    public DisConnectConfirmDialog(Context context, FreeStyleInfoDialog.DialogEventListener Listener) {
        super(context, R.style.FSThemeDialog);
        mDialogEventListener = Listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_dialog_disconnect_confirm);
        // The overlay window type lets the dialog appear above other apps; it needs the overlay
        // permission and is set before the dialog is shown.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        Button mBtnNo = (Button) findViewById(R.id.fs_dialog_disconnect_button_no);
        Button mBtnYes = (Button) findViewById(R.id.fs_dialog_disconnect_button_yes);

        mBtnNo.setOnClickListener(v -> DisConnectConfirmDialog.this.dismiss());

        mBtnYes.setOnClickListener(v -> {
            // The listener is called before dismissing and must be non-null.
            mDialogEventListener.doRealDisConnect();
            DisConnectConfirmDialog.this.dismiss();
        });
    }
}
