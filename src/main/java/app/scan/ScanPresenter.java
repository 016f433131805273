/*
 * Turns a scanned QR value into navigation. The value is handed to EmptyBardcodeConnectingActivity
 * under "BARCODE_RESULT", and the RDP CD-ROM manager is first reset to none when it is enabled.
 * attachView fetches that manager once from the application context, and a result that arrives
 * with no view attached is ignored.
 */
package app.scan;

import android.content.Context;
import android.content.Intent;

import base.BaseFragment;
import base.BasePresenter;

import com.motorola.mobiledesktop.desktop.main.interfaces.IView;
import com.motorola.mobiledesktop.scan.EmptyBardcodeConnectingActivity;

import app.rdp.RdpCdromManager;
import app.util.AppLog;

/**
 * 持有ScanFragment的presenter，主要用于扫码后的跳转
 */

public class ScanPresenter extends BasePresenter {
    private static final String TAG = "ScanPresenter";
    /**
     * Fetched in the first attachView and kept for later detach and attach cycles.
     */
    private RdpCdromManager cdromManager;

    protected void handleQrResult(String value) {
        AppLog.debug(TAG, "onQrScanSuccess");
        IView iView = getView();
        if (iView != null) {
            // When the manager was never fetched, the reset step is skipped and navigation still
            // happens.
            if(cdromManager != null && cdromManager.isEnabled()) {
                cdromManager.resetCdromToNone();
            }
            //跳转到空的页面
            Context context = ((BaseFragment) iView).getContext();
            Intent intent = new Intent(context, EmptyBardcodeConnectingActivity.class);
            intent.putExtra("BARCODE_RESULT", value);
            context.startActivity(intent);
        }
    }

    protected void onScanFailed() {
        //此时什么都不需要做
    }

    @Override
    public void attachView(IView iView) {
        super.attachView(iView);
        AppLog.debug(TAG, "attachView");
        if(iView != null) {
            Context context = ((BaseFragment) iView).getContext();
            if(cdromManager == null) {
                cdromManager = RdpCdromManager.getInstance(context.getApplicationContext());
            }
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        AppLog.debug(TAG, "detachView");
    }
}
