/*
 * Shows a connection-status dialog for the "error_code" extra from a blank view, and finishes the
 * activity when the dialog is dismissed. A missing extra defaults to 0, which maps to no message,
 * and any code without a known message finishes the activity at once without a dialog.
 */
package com.motorola.mobiledesktop.connectivity;

import android.os.Bundle;
import android.view.View;

import app.util.AppLog;

import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;

public class WSFailDialogActivity extends BaseAppcompatActivity {
  private static final String TAG = "WSFailDialogActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(new View(this));
    AppLog.debug(TAG, "onCreate()");
    int errorCode = getIntent().getIntExtra("error_code", 0);
    // The resource id serves only as a yes/no test; the dialog manager receives the raw error
    // code.
    boolean hasWsFailError = ConnErrorCodeHelper.getWsFailMessageId(this, errorCode) != 0;
    if (hasWsFailError) {
      new SwitchDialogManager()
          .showConnectStatusDialog(
              errorCode,
              this,
              new SwitchDialogManager.DialogCallback() {
                @Override
                public void onDismissed() {
                  finish();
                }
              });
    } else {
      finish();
    }
  }
}
