/*
 * Shows a two-button confirm dialog for logging out and resetting. Only the confirm button calls
 * the supplied listener's doLogoutAndReset, and either button closes the dialog.
 */
package com.syteza.continuity.board.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import com.syteza.continuity.board.R;

public class ResetConfirmDialog extends Dialog {
    private FreeStyleInfoDialog.DialogEventListener mDialogEventListener;

    public ResetConfirmDialog(Context context, FreeStyleInfoDialog.DialogEventListener listener) {
        super(context, R.style.FSThemeDialog);
        this.mDialogEventListener = listener;
        // The overlay window type lets the dialog appear without an activity window behind it. On
        // current Android this type needs the draw-over-other-apps permission, or the window is
        // refused when shown.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_dialog_reset_confirm);
        Button cancel = (Button) findViewById(R.id.fs_dialog_reset_cancel_button);
        Button ok = (Button) findViewById(R.id.fs_dialog_reset_button);
        cancel.setOnClickListener(view -> {
            ResetConfirmDialog.this.dismiss();
        });
        ok.setOnClickListener(view -> {
            // The listener is called without a null check, so it must be non-null here. It runs
            // before dismiss.
            ResetConfirmDialog.this.mDialogEventListener.doLogoutAndReset();
            ResetConfirmDialog.this.dismiss();
        });
    }
}
