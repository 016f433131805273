/*
 * Presenter that keeps an HDMI fragment's visibility and enabled state in line with the connection
 * state manager and the display setting read by SettingsUtils. attachView obtains the shared
 * manager from the application context and registers for state changes, and detachView
 * unregisters, so the two calls must be paired. Each state change, and each refresh request from
 * the fragment, runs refreshView, which re-reads both sources and pushes the result into the view.
 */
package hdmi;

import android.content.Context;

import com.motorola.mobiledesktop.desktop.display.hdmi.IHdmiView;
import com.motorola.mobiledesktop.desktop.main.interfaces.IView;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import app.util.SettingsUtils;
import base.BaseFragment;
import base.BasePresenter;

public class HdmiPresenter extends BasePresenter
        implements ConnectStateManager.ConnectStateListener {

    private ConnectStateManager connectStateManager;
    private boolean viewEnabled = true;

    public HdmiPresenter() {

    }

    /**
     * The manager is created only once and kept across re-attaches, but the listener is registered
     * on every attach; nothing happens while there is no view.
     */
    @Override
    public void attachView(IView view) {
        super.attachView(view);
        AppLog.debug("HdmiPresenter", "attachView");
        IHdmiView hdmiView = (IHdmiView)getView();
        if (hdmiView != null) {
            Context context = ((BaseFragment)hdmiView).getContext();
            if (connectStateManager == null) {
                connectStateManager = ConnectStateManager.getInstance(context.getApplicationContext());
            }
            connectStateManager.addConnectStateListener(this);
        }
    }

    /**
     * Depends on attachView having set connectStateManager. For example, type 2 with the setting
     * on gives enableView, hideView(false), then onHdmiConnected with the desktop-mode flag.
     */
    protected void refreshView() {
        IHdmiView hdmiView = (IHdmiView)getView();
        if (hdmiView != null) {
            viewEnabled = SettingsUtils.isReadyForDisplay(((BaseFragment)hdmiView).getContext());
            int connType = connectStateManager.getConnectType();
            AppLog.debug("HdmiPresenter", "onViewVisible - connectType:" + connType + ", mViewEnabled:" + viewEnabled);
            // Type 3 overrides the setting: the view is hidden and marked not enabled, and no
            // enable, disable or connection call is made.
            if (connType == 3) {
                viewEnabled = false;
                hdmiView.hideView(true);
            } else {
                if (!viewEnabled) {
                    hdmiView.disableView(R.string.main_disable_reason_admin_disable_hdmi);
                    hdmiView.hideView(false);
                } else {
                    hdmiView.enableView();
                    hdmiView.hideView(false);
                    if (connType == 2) {
                        hdmiView.onHdmiConnected(connectStateManager.isHdmiOrMiracastDesktopMode());
                    } else {
                        hdmiView.onHdmiDisconnected();
                    }
                }
            }
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        AppLog.debug("HdmiPresenter", "detachView");
        if (connectStateManager != null) {
            connectStateManager.removeConnectStateListener(this);
        }
    }

    @Override
    public void onRdpExceptionDisconnected(String reason) {
    }

    @Override
    public void onRdpServerListening() {

    }

    /**
     * The callback's arguments are ignored because refreshView reads the current type from the
     * manager itself; the work is queued through post rather than run inside the listener call.
     */
    @Override
    public void onConnectStateChanged(int connectType, String clientName, String serverAddress) {
        post(() -> {
            AppLog.debug("HdmiPresenter", "onConnectStateChanged");
            refreshView();
        });
    }

    @Override
    public void onRdpConnectTimeout() {

    }
}
