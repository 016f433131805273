/*
 * Shows the about screen, with links to the privacy, privacy-policy and licence pages, an
 * open-source notice and the app version line. Each link starts an activity, asks the listener to
 * remove the view from its window, and then dismisses. Also declares DialogEventListener, the
 * callback interface that the disconnect, logout and device-not-found dialogs share.
 */
package com.syteza.continuity.board.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syteza.continuity.board.FSDeviceInfo;
import com.syteza.continuity.board.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class FreeStyleInfoDialog extends Dialog {
    private Context mContext;
    private DialogEventListener mDialogEventListener;

    public FreeStyleInfoDialog(Context context,
                               DialogEventListener Listener) {
        super(context, R.style.FSThemeDialog);
        mContext = context;
        mDialogEventListener = Listener;
        // The dialog window already exists after the super constructor, so the overlay type can be
        // set here, before onCreate.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_dialog_freestyle_info);

        TextView rowDevicePrivacy = (TextView) findViewById(R.id.fs_lenovo_privacy);
        TextView rowDevicePrivacyStatement =
                (TextView) findViewById(R.id.fs_lenovo_privacy_statement);
        TextView rowDeviceLicensingAgreement =
                (TextView)findViewById(R.id.fs_lenovo_licensing_agreement);
        TextView OpenSourceProtocol = (TextView) findViewById(R.id.fs_open_source_protocol);
        rowDevicePrivacy.setOnClickListener(v -> {
            // The page address comes from a string resource and opens in whatever handles
            // ACTION_VIEW for it; NEW_TASK is needed because the context may not be an Activity.
            Uri uri = Uri.parse(getContext().getString(R.string.fs_privacy_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            // The activity is launched first, then the overlay is removed, then this dialog is
            // dismissed; the other link handlers repeat this order.
            mDialogEventListener.removeViewFromWindow();
            FreeStyleInfoDialog.this.dismiss();
        });

        rowDevicePrivacyStatement.setOnClickListener(v -> {
            Uri uri = Uri.parse(getContext().getString(R.string.fs_privacy_policy_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            mDialogEventListener.removeViewFromWindow();
            FreeStyleInfoDialog.this.dismiss();
        });

        rowDeviceLicensingAgreement.setOnClickListener(v -> {
            Uri uri = Uri.parse(getContext().getString(R.string.fs_license_agreement_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            mDialogEventListener.removeViewFromWindow();
            FreeStyleInfoDialog.this.dismiss();
        });

        OpenSourceProtocol.setOnClickListener(v -> {
            // An implicit intent resolved only by action name, so some activity must declare this
            // action in an intent filter or startActivity throws.
            Intent intent = new Intent(".FSThirdPartyNoticeActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            mDialogEventListener.removeViewFromWindow();
            FreeStyleInfoDialog.this.dismiss();
        });

        Button mBtnConfirm = (Button) findViewById(R.id.fs_dialog_button_confirm);
        mBtnConfirm.setOnClickListener(v -> FreeStyleInfoDialog.this.dismiss());

        TextView mTxtVersionView = (TextView) findViewById(R.id.fs_lenovo_version_info);
        // Falls back to an empty string if the package lookup fails, so the line then reads "1.8 -
        // ".
        String versionName = null;
        PackageManager pm = getContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            e.printStackTrace();
        }

        // For example, a versionName of 2.0 gives "1.8 - 2.0", which is then used as the format
        // argument of fs_app_version_info.
        String appendVersionName = "1.8" + " - " + versionName;
        String fsAppVersionInformation =
                mContext.getResources().getString(R.string.fs_app_version_info,
                        appendVersionName);
        mTxtVersionView.setText(fsAppVersionInformation);
    }

    /**
     * The dialogs shown call different members: this one calls removeViewFromWindow,
     * DisConnectConfirmDialog calls doRealDisConnect, LogoutConnectConfirmDialog calls doLogout,
     * and FSDialogNotFindDevice reads the login state and device list and passes the listener on
     * to ResetConfirmDialog.
     */
    public interface DialogEventListener {
        void removeViewFromWindow();
        /**
         * FSDialogNotFindDevice unboxes this result, so implementations should not return null.
         */
        Boolean doGetLoginState();
        CopyOnWriteArrayList<FSDeviceInfo> doGetFsDeviceList();
        void doLogout();
        void doLogoutAndReset();
        void doRealDisConnect();
    }
}
