/*
 * Base screen for the QR-code connect flows. It reads the scanned text from the BARCODE_RESULT
 * extra, parses it, and gives subclasses the parser, the connect state manager and a helper slot.
 * A subclass picks a helper, calls initViews to show the connecting layout and calls
 * createConnect, which registers this screen for status callbacks; onDestroy unregisters it.
 * Callbacks then drive the UI: onConnect marks the view model connected, onStop closes, and
 * onFailure swaps in an error panel whose buttons close the screen, some after a follow-up action.
 */
package com.motorola.mobiledesktop.scan;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScanConnectViewModel;
import com.motorola.mobiledesktop.connectivity.ConnErrorCodeHelper;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.pc.PcActivity;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.scan.qrcode.BarcodeParser;
import com.motorola.mobiledesktop.service.BaseServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Objects;

import app.util.AppLog;
import util.PermissionChecker;

public class BaseBarcodeConnectingActivity extends BaseAppcompatActivity implements IServiceStatusListener {
    protected static final String TAG = "BaseBarcodeConnectingActivity";
    private RelativeLayout connectingLayout;
    private RelativeLayout connectErrorLayout;
    protected TextView connectingText;
    private TextView connectErrorText;
    private TextView connectErrorOkButton;
    private TextView connectErrorCancelButton;
    protected ConnectStateManager connectStateManager;
    /**
     * Set by each subclass; when it stays null, no listener is added in createConnect or removed
     * in onDestroy.
     */
    protected BaseServiceHelper serviceHelper;
    private ScanConnectViewModel connectViewModel;
    protected BarcodeParser barcodeParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate " + toString());
        // Requested before any content is set; initViews calls setContentView later, and the
        // window feature is only accepted before that.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        connectViewModel = createViewModel(ScanConnectViewModel.class);
        connectStateManager = ConnectStateManager.getInstance(getApplicationContext());
        String scanResult = getIntent().getStringExtra("BARCODE_RESULT");
        // The parser is built even when the extra is absent, and each subclass decides from it
        // whether to go on.
        barcodeParser = new BarcodeParser(scanResult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy " + toString());
        if (Objects.nonNull(serviceHelper)) {
            serviceHelper.removeServiceStatusListener(this);
        }
    }

    @Override
    public void onConnect(RemoteClient server) {
        AppLog.debug(TAG, "onConnect");
        // Subclasses call this first and then navigate or finish.
        connectViewModel.setScanConnectStatus(2);
    }

    @Override
    public void onFailure(RemoteClient server, int causereason, String msg) {
        AppLog.debug(TAG, "onFailure code=" + causereason);
        if (ConnErrorCodeHelper.isPcInUseError(causereason)) {
            showError(R.string.pc_already_in_use, v -> {
                finish();
            });
        } else if (ConnErrorCodeHelper.isRdpConnectTimeoutError(causereason)) {
            showError(R.string.connect_fail_default, v -> {
                finish();
            });
        } else if (ConnErrorCodeHelper.isMultiUserNotSupportedError(causereason)) {
            showError(R.string.connect_fail_not_support_for_multi_user, v -> {
                finish();
            });
        } else if (ConnErrorCodeHelper.isHotspotOnError(causereason)) {
            showOkCancelError();
        } else {
            int failReasonCodeRes = ConnErrorCodeHelper.getWsFailMessageId(getApplicationContext(), causereason);
            if (failReasonCodeRes != 0) {
                // When location is off for this link, the OK button turns the link on through the
                // core manager and then closes.
                if (failReasonCodeRes == R.string.connect_fail_wifi_direct_location_off) {
                    showTwoButtonError(failReasonCodeRes, R.string.miracast_turn_on, (v) -> {
                        finish();
                    }, v -> {
                        MotoDesktopCoreManager.getInstance(getApplicationContext()).turnOnMiracast();
                        finish();
                    });
                } else if (failReasonCodeRes == R.string.main_core_location_permission_grant) {
                    showTwoButtonError(failReasonCodeRes, R.string.allow_access,
                            v -> {
                                finish();
                            }, v -> {
                                // The allow button requests fine location through
                                // PermissionChecker and then closes the screen.
                                PermissionChecker.requestCorePermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                                finish();
                            });
                } else {
                    showError(failReasonCodeRes, v -> {
                        finish();
                    });
                }
            } else {
                showError(R.string.connect_fail_default, v -> {
                    finish();
                });
            }
        }

        // Runs once the panel has been posted to the UI thread, without waiting for the user's
        // answer.
        CheckinManager.getInstance(this).verifyPairing(server.getDeviceId());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart(RemoteClient server) {
        AppLog.debug(TAG, "onStart");
    }

    @Override
    public void onStop(RemoteClient server) {
        // A stop from the helper always closes the screen.
        AppLog.debug(TAG, "onStop");
        finish();
    }

    private void showOkCancelError() {
        AppLog.debug(TAG, "showCancelOkError");
        // Like the other error panels, this relies on initViews having looked up the views, and
        // runOnUiThread lets it be called from any thread.
        runOnUiThread(() -> {
            connectingLayout.setVisibility(View.GONE);
            connectErrorLayout.setVisibility(View.VISIBLE);

            connectErrorText.setText(R.string.miracast_hotspot_on);

            connectErrorOkButton.setText(R.string.miracast_turn_off);
            connectErrorOkButton.setOnClickListener(v -> {
                // finish only schedules the close, so the turn-off call still runs in this click.
                finish();
                MotoDesktopCoreManager.getInstance(getApplicationContext()).turnOffMiracast();
            });

            connectErrorCancelButton.setVisibility(View.VISIBLE);
            connectErrorCancelButton.setText(R.string.dialog_cancel);
            connectErrorCancelButton.setOnClickListener(v -> {
                finish();
            });

        });
    }

    private void showError(int resid, View.OnClickListener listener) {
        AppLog.debug(TAG, "showError");
        runOnUiThread(() -> {
            connectingLayout.setVisibility(View.GONE);
            connectErrorLayout.setVisibility(View.VISIBLE);
            connectErrorText.setText(resid);
            // Only the OK button is set here; the cancel button keeps whatever visibility it
            // already had.
            connectErrorOkButton.setText(R.string.dialog_ok);
            connectErrorOkButton.setOnClickListener(listener);
        });
    }

    private void showTwoButtonError(int resid, int okresId, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        AppLog.debug(TAG, "showTwoBtnError");
        runOnUiThread(() -> {
            connectingLayout.setVisibility(View.GONE);
            connectErrorLayout.setVisibility(View.VISIBLE);
            connectErrorText.setText(resid);
            connectErrorOkButton.setText(okresId);
            connectErrorOkButton.setOnClickListener(okListener);
            connectErrorCancelButton.setVisibility(View.VISIBLE);
            connectErrorCancelButton.setText(R.string.dialog_cancel);
            connectErrorCancelButton.setOnClickListener(cancelListener);
        });
    }

    protected void createConnect() {
        // Subclasses call this before inviting so the listener is in place when callbacks begin.
        if (Objects.nonNull(serviceHelper)) {
            serviceHelper.addServiceStatusListener(this);
        }
    }

    protected void goToPcActivity(int serviceType) {
        AppLog.debug(TAG, "goToPcActivity");
        Intent intent = new Intent(this, PcActivity.class);
        // The service type travels in the service_type extra for PcActivity.
        intent.putExtra("service_type", serviceType);
        startActivity(intent);
    }

    protected void initViews() {
        setContentView(R.layout.activity_barcode_result);
        connectingLayout = findViewById(R.id.connecting_ll);
        connectErrorLayout = findViewById(R.id.connect_error_ll);
        connectingText = findViewById(R.id.connecting);
        connectErrorText = findViewById(R.id.connect_error_tv);
        connectErrorOkButton = findViewById(R.id.connect_error_ok);
        connectErrorCancelButton = findViewById(R.id.connect_error_cancel);
        String defaultConnect = getString(R.string.connecting);
        String connectText = defaultConnect;
        ScanBean scanBean = barcodeParser.getScanBean();
        // Names the device only when the code carried a non-empty device name, which fills the
        // formatted connecting string; otherwise the plain connecting text is shown.
        if (Objects.nonNull(scanBean) && Objects.nonNull(scanBean.getWsData()) && !TextUtils.isEmpty(scanBean.getWsData().getDeviceName())) {
            connectText = String.format(getString(R.string.dialog_miracast_connecting), scanBean.getWsData().getDeviceName());
        }
        connectingText.setText(connectText);
        // Starts on the connecting panel; the error helpers swap the two panels later.
        connectErrorLayout.setVisibility(View.GONE);

        // Cancel runs the subclass hook first and then closes the screen.
        findViewById(R.id.connecting_canncel).setOnClickListener(v -> {
            AppLog.debug(TAG, "handleCancelBtn");
            cancelConnect();
            finish();
        });
    }

    /**
     * Does nothing here; subclasses override it to withdraw or log their pending connect.
     */
    protected void cancelConnect() {
    }
}
