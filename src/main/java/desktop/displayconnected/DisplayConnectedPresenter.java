/*
 * Keeps the connected-display fragment in step with connection and display changes, and carries
 * out disconnect and mode switching for it. attachView fetches the shared managers once, registers
 * as a connect-state and display listener, and starts a background load of the device cache;
 * detachView removes both listeners. refreshView repaints in a fixed order: client name,
 * resolution, orientation, display mode, then title. The UI display mode comes from ScreenManager
 * when the connect type is 1 and from ConnectStateManager otherwise. setServiceType must run
 * before refreshView or disconnect, because both branch on it.
 */
package desktop.displayconnected;

import android.content.Context;
import android.hardware.display.DisplayManager;

import base.BaseFragment;
import base.BasePresenter;
import app.util.AppLog;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.main.interfaces.IView;
import com.motorola.mobiledesktop.desktop.main.rdp.DisplayConnectedView;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;

public class DisplayConnectedPresenter extends BasePresenter
    implements ConnectStateManager.ConnectStateListener, DisplayManager.DisplayListener {
  private static final String TAG = "DisplayConnectedPresenter";

  private ScreenManager desktopManager;
  private ConnectStateManager connectStateManager;
  private DisplayManager displayManager;

  // Service types: 1 mobile desktop, 3 webcam, 11 wireless, 12 wired, 13 mobile data, 20 file explorer
  private int serviceType;

  @Override
  public void attachView(IView view) {
    super.attachView(view);
    AppLog.debug(TAG, "attachView");
    if (view != null) {
      // The view is assumed to be a BaseFragment; only its context is needed here.
      final Context context = ((BaseFragment<?>) view).getContext();
      if (desktopManager == null) {
        desktopManager = ScreenManager.getInstance(context.getApplicationContext());
      }

      if (connectStateManager == null) {
        connectStateManager = ConnectStateManager.getInstance(context.getApplicationContext());
      }
      connectStateManager.addConnectStateListener(this);
      if (displayManager == null) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
      }
      // With a null handler, display callbacks arrive on the looper of the thread that registers.
      displayManager.registerDisplayListener(this, null);

      // Runs the cache load on its own thread so attaching does not wait for it.
      new Thread(
              () ->
                  MotoDiscoveryManager.getInstance(context).loadConnectedAndTrustedDevicesToCache())
          .start();
    }
  }

  protected void refreshView() {
    AppLog.debug(TAG, "onViewVisible mServiceType=" + serviceType);
    // Does nothing once the view is detached.
    DisplayConnectedView view = (DisplayConnectedView) getView();
    if (view != null) {
      final Context context = ((BaseFragment<?>) view).getContext();
      // Webcam, mobile-data and file-explorer services take the name from their helper's current
      // client. Without a client, the previous text stays. Every other service uses the
      // connect-state name, with null shown as "".
      if (serviceType == 3) {
        RemoteClient client = WebcamServiceHelper.getInstance(context).currentClient();
        if (client != null) {
          view.showClientName(client.getDeviceName());
        }
      } else if (serviceType == 13) {
        RemoteClient client = HotspotServiceHelper.getInstance(context).currentClient();
        if (client != null) {
          view.showClientName(client.getDeviceName());
        }
      } else if (serviceType == 20) {
        RemoteClient client = FileExplorerServiceHelper.getInstance(context).currentClient();
        if (client != null) {
          view.showClientName(client.getDeviceName());
        }
      } else {
        String clientName = connectStateManager.getClientName();
        view.showClientName(clientName != null ? clientName : "");
      }
      updateResolution();
      updateOrientation();
      updateDisplayMode();
      view.showTitleAndDisConnect();
    }
  }

  @Override
  public void detachView() {
    super.detachView();
    AppLog.debug(TAG, "detachView");
    if (connectStateManager != null) {
      connectStateManager.removeConnectStateListener(this);
    }
    if (displayManager != null) {
      displayManager.unregisterDisplayListener(this);
    }
  }

  @Override
  public void onConnectStateChanged(int connectType, String dispName, String dispUniqueId) {
    // The listener arguments are ignored; the whole view is re-read through post instead of inside
    // the callback.
    post(
          () -> {
            AppLog.debug(TAG, "onConnectStateChanged");
              refreshView();
          });
  }

  protected void disconnect(Context context) {
    AppLog.debug(TAG, "disconnect mServiceType=" + serviceType);
    // Each service stops through its own helper. Mobile data and file explorer need a current
    // client's id and do nothing without one. The wired service (12) has no branch.
    if (serviceType == 3) {
      WebcamServiceHelper.getInstance(context.getApplicationContext()).stopHostService(null);
    } else if (serviceType == 1) {
      RdpServiceHelper.getInstance(context.getApplicationContext()).stopHostService(null);
    } else if (serviceType == 11) {
      MotoDesktopCoreManager.getInstance(context).disconnectDisplay();
    } else if (serviceType == 13) {
      HotspotServiceHelper hotspotService =
          HotspotServiceHelper.getInstance(context.getApplicationContext());
      RemoteClient currentClient = hotspotService.currentClient();
      if (currentClient != null) {
        hotspotService.stopHostService(currentClient.getDeviceId());
      }
    } else if (serviceType == 20) {
      RemoteClient currentClient =
          FileExplorerServiceHelper.getInstance(context).currentClient();
      if (currentClient != null) {
        FileExplorerServiceHelper.getInstance(context)
            .stopHostService(currentClient.getDeviceId());
      }
    }
  }

  protected void switchDisplayMode(int displayMode) {
    AppLog.debug(TAG, "switchDisplayMode type:" + displayMode);
    DisplayConnectedView view = (DisplayConnectedView) getView();
    if (view != null) {
      // Connect type 1 is the remote desktop connection
      if (connectStateManager.getConnectType() == 1) {
        if (desktopManager.isSurfaceReady()) {
          desktopManager.setExtraDisplayMode(displayMode);
        }
      } else {
        connectStateManager.switchDisplayMode(displayMode);
      }
    }
  }

  public void setServiceType(int type) {
    this.serviceType = type;
  }

  /**
   * Only display changes trigger a repaint; added and removed displays are ignored.
   */
  @Override
  public void onDisplayAdded(int displayId) {
  }

  @Override
  public void onDisplayChanged(final int displayId) {
    AppLog.debug(TAG, "onDisplayChanged");
    this.refreshView();
  }

  @Override
  public void onDisplayRemoved(final int displayId) {
  }

  @Override
  public void onRdpExceptionDisconnected(String client) {
  }

  @Override
  public void onRdpConnectTimeout() {
  }

  @Override
  public void onRdpServerListening() {
  }

  private void updateOrientation() {
    AppLog.debug(TAG, "showCurrentOrientation");
    DisplayConnectedView view = (DisplayConnectedView) getView();
    if (view == null) {
      return;
    }
    // Reads the UI display mode from the same source as updateResolution and updateDisplayMode, so
    // all three rows show one consistent mode.
    int displayMode = 0;
    if (connectStateManager.getConnectType() == 1) {
      displayMode = desktopManager.getUiDisplayMode();
    } else {
      displayMode = connectStateManager.getHdmiOrMiracastUiDisplayMode();
    }
    AppLog.debug(TAG, "showCurrentOrientation displayMode : " + displayMode);
    view.showCurrentOrientation(displayMode);
  }

  private void updateResolution() {
    DisplayConnectedView view = (DisplayConnectedView) getView();
    if (view == null) {
      return;
    }
    final int type =
        connectStateManager.getConnectType();
    int displayMode = type == 1
        ? desktopManager.getUiDisplayMode()
        : connectStateManager.getHdmiOrMiracastUiDisplayMode();
    // Passes the connect type along so the fragment reads the current mode from the matching
    // display.
    view.showCurrentResolution(type, displayMode);
  }

  private void updateDisplayMode() {
    DisplayConnectedView view = (DisplayConnectedView) getView();
    if (view == null) {
      return;
    }

    if (connectStateManager.getConnectType() == 1) {
      // Feeds the fragment's mode label and the mode it preselects in its popup.
      view.showCurrentType(desktopManager.getUiDisplayMode());
    } else {
      view.showCurrentType(connectStateManager.getHdmiOrMiracastUiDisplayMode());
    }
  }
}
