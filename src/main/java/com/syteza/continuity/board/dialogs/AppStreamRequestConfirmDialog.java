/*
 * Asks the user whether to accept an app-stream request from a remote device and shows that
 * device's name. The answer goes to DialogEvent together with the request's device id, package
 * name and user id. Yes reports true, while No and cancelling by back or outside touch report
 * false. The buttons then dismiss the dialog.
 */
package com.syteza.continuity.board.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.syteza.continuity.board.FSDeviceInfo;
import com.syteza.continuity.board.R;

public class AppStreamRequestConfirmDialog extends Dialog implements DialogInterface.OnCancelListener {

    private DialogEvent mDialogEventListener;
    /**
     * Only its device name is read, in onCreate, so it must be non-null by the time the dialog is
     * shown.
     */
    FSDeviceInfo fsDeviceInfo;
    String      remoteDeviceId;
    String      packageName;
    int         userId;

    /**
     * Registered at the end of onCreate. Cancel tolerates a null listener, but both buttons need a
     * non-null one.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mDialogEventListener != null) {
            mDialogEventListener.onResponseToRemoteRequest(
                    remoteDeviceId,
                    packageName,
                    userId,
                    false);
        }
    }

    public interface DialogEvent {
        /**
         * agree is boxed, but this dialog only ever passes true or false.
         */
        void onResponseToRemoteRequest(String deviceId, String packageName, int userId,
                                       Boolean agree);
    }

    public AppStreamRequestConfirmDialog(Context context, DialogEvent Listener,
                                         FSDeviceInfo fsDeviceInfo, String deviceId, String packageName,
                                         int userId) {
        super(context, R.style.FSThemeDialog);
        mDialogEventListener = Listener;
        this.remoteDeviceId = deviceId;
        this.packageName = packageName;
        this.fsDeviceInfo = fsDeviceInfo;
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_dialog_receive_appstream_request);
        Button mBtnNo = (Button) findViewById(R.id.fs_dialog_button_no);
        Button mBtnYes = (Button) findViewById(R.id.fs_dialog_button_yes);
        TextView deviceName = (TextView) findViewById(R.id.device_name);
        TextView mDesc = (TextView) findViewById(R.id.desc);
        deviceName.setText(fsDeviceInfo.getDeviceName());
        mDesc.setText(getContext().getString(R.string.fs_invite_tips));

        // dismiss() does not fire the cancel listener, so each button click sends exactly one
        // answer.
        mBtnNo.setOnClickListener(v -> {
            mDialogEventListener.onResponseToRemoteRequest(
                remoteDeviceId,
                packageName,
                userId,
                false);
            AppStreamRequestConfirmDialog.this.dismiss();
        });

        mBtnYes.setOnClickListener(v -> {
            mDialogEventListener.onResponseToRemoteRequest(
                remoteDeviceId,
                packageName,
                userId,
                true);

            AppStreamRequestConfirmDialog.this.dismiss();
        });
        setOnCancelListener(this);
    }

}
