/*
 * Shows the state of a live connection (title, client name, display mode, resolution and
 * orientation) and lets the user change the mode, resolution or orientation, or disconnect. The
 * constructor creates the presenter. The service type comes in through the arguments bundle, and
 * onCreate hands it to the presenter. onCreateView binds the views, installs the click handlers
 * and fetches two activity view models. After that, the presenter's refreshView (run from
 * onResume) calls the show* callbacks, which fill the views and copy texts into those view models.
 * Mode changes go through the presenter, while resolution and orientation choices are written as
 * MotoDesktopCoreManager settings.
 */
package desktop.displayconnected;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseFragment;
import app.binding.DisplayConnectedBinding;
import app.evvatec.DisplayModePopup;
import app.evvatec.OrientationPopup;
import app.evvatec.EvvaTecPopup;
import app.transfer.viewmodel.DisplayActivityPresentationViewModel;
import app.transfer.viewmodel.PcActivityPresentationViewModel;
import app.util.AppLog;
import app.util.DeviceFeatures;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.main.rdp.DisplayConnectedView;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import rdp.audio.CodecCapabilityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DisplayConnectedFragment extends BaseFragment<DisplayConnectedPresenter>
    implements DisplayConnectedView {
  private static final String TAG = "DisplayConnectedFragment";
  /**
   * Bundle key under which newInstance stores the service type and onCreate reads it back.
   */
  private static final String KEY_SERVICE_TYPE = "service_type";

  private View rootView;
  private TextView titleTv;
  private TextView serviceDescTv;
  private TextView serviceDescHdmiTv;
  private TextView disconnectTv;
  private TextView currentModeTv;
  private LinearLayout changeLayout;
  private LinearLayout resolutionLayout;
  private LinearLayout orientationLayout;
  private TextView currentResolutionTv;
  private TextView currentOrientationTv;

  /**
   * The same presenter passed to setPresenter, kept typed here so onCreate can hand it the service
   * type before any view exists.
   */
  private final DisplayConnectedPresenter createdPresenter;
  // Service types: 1 mobile desktop, 3 webcam, 11 wireless, 12 wired, 13 mobile data, 20 file explorer
  private int serviceType;
  private DisplayConnectedBinding binding;
  // Display modes: 0 mirror, 1 desktop, 2 mobile
  private int currentDisplayMode = 1;
  /**
   * Set at the end of onCreateView; showClientName and showCurrentResolution dereference it and
   * the field below, so those callbacks need the view to have been created first.
   */
  private PcActivityPresentationViewModel infoReporter;
  private DisplayActivityPresentationViewModel statusViewModel;

  public DisplayConnectedFragment() {
    createdPresenter = new DisplayConnectedPresenter();
    setPresenter(createdPresenter);
  }

  /**
   * Puts the type in the fragment arguments, which Android keeps when it recreates the fragment,
   * instead of passing it through a constructor.
   */
  public static DisplayConnectedFragment newInstance(int type) {
    final DisplayConnectedFragment fragment = new DisplayConnectedFragment();
    final Bundle data = new Bundle();
    data.putInt(KEY_SERVICE_TYPE, type);
    fragment.setArguments(data);
    return fragment;
  }

  /**
   * Builds the value stored in the resolution settings, e.g. 1920, 1080, 60.0f gives
   * "1920:1080:60.0", since a float concatenates with its decimal part.
   */
  private String formatModeKey(int width, int height, float refreshRate) {
    return width + ":" + height + ":" + refreshRate;
  }

  // Connect types: 1 remote desktop, 2 wired display, 3 wireless display
  private MotoDisplayMode getCurrentDisplayMode(final int type) {
    // Type 1 reads the platform Display mode (physical size and refresh rate) of ScreenManager's
    // current display. Types 2 and 3 locate the HDMI or wifi display and ask
    // MotoDesktopCoreManager, but only when aidlLevel27Supported is set. In every other case,
    // including a missing display or mode, it returns null, and each caller aborts or hides its
    // row on null.
    AppLog.debug(TAG, "getCurrentDisplayMode type = " + type);
    if (type == 1) {
      final DisplayManager manager =
          (DisplayManager) getActivity().getSystemService(Context.DISPLAY_SERVICE);
      int currentDisplayId = ScreenManager.getInstance(getActivity()).getCurrentDisplayId();
      Display display = manager.getDisplay(currentDisplayId);
      if (display != null) {
        Display.Mode mode = display.getMode();
        if (mode != null) {
          MotoDisplayMode displayMode =
              new MotoDisplayMode(
                  mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
          AppLog.debug(TAG, "getCurrentDisplayMode " + displayMode + " , type = " + type);
          return displayMode;
        }
      }
    } else if (type == 3 ||
        type == 2) {
      AppLog.debug(TAG, "getCurrentDisplayMode");
      // Passes true only for type 3 (wireless), so type 2 searches for the external display.
      int currentDisplayId = findDisplayIdByType(type == 3);
      if (MotoDesktopCoreFeature.aidlLevel27Supported) {
        MotoDisplayMode displayMode =
            MotoDesktopCoreManager.getInstance(getContext())
                .getDisplayMode(currentDisplayId);
        AppLog.debug(TAG, "getCurrentDisplayMode " + displayMode + " , type = " + type);

        return displayMode;
      }
    }
    return null;
  }

  /**
   * Walks every display and keeps the id of the last one of the wanted type, so with two matches
   * the later one wins. With no match it returns 0, the id of the default built-in display.
   */
  private int findDisplayIdByType(boolean isWifiDisplay) {
    DisplayManager manager = (DisplayManager) getActivity().getSystemService(Context.DISPLAY_SERVICE);
    Display[] allDisplays = manager.getDisplays();
    int displayId = 0;
    for (Display display : allDisplays) {
      // Display type 3 is a wifi display, 2 an external (HDMI) one
      if (isWifiDisplay) {
        if (display.getType() == 3) {
          displayId = display.getDisplayId();
        }
      } else {
        if (display.getType() == 2) {
          displayId = display.getDisplayId();
        }
      }
    }
    return displayId;
  }

  /**
   * Only logs; nothing in this fragment is disabled or enabled here.
   */
  @Override
  public void disableView(int target) {
    AppLog.debug(TAG, "disableView");
  }

  @Override
  public void enableView() {
    AppLog.debug(TAG, "enableView");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    AppLog.debug(TAG, "onActivityCreated");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLog.debug(TAG, "onCreate - hashCode:" + hashCode() + " toString:" + toString());
    // getArguments() is only non-null when the fragment was built through newInstance. A bundle
    // without the key yields 0, which matches none of the service-type branches.
    int accType = getArguments().getInt(KEY_SERVICE_TYPE);
    serviceType = accType;
    createdPresenter.setServiceType(accType);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppLog.debug(
        TAG,
        "onCreateView mPresenter is null: "
                + (presenter == null)
                + ", hashcode:"
                + hashCode());
    // Inflated with attachToParent false because the fragment manager attaches the returned root
    // itself.
    binding = DisplayConnectedBinding.inflate(getLayoutInflater(), container, false);
    rootView = binding.getRoot();
    changeLayout = (LinearLayout) rootView.findViewById(R.id.change_ll);
    titleTv = rootView.findViewById(R.id.title_tv);
    disconnectTv = rootView.findViewById(R.id.disconnect);
    serviceDescTv = rootView.findViewById(R.id.service_desc_tv);
    serviceDescHdmiTv = rootView.findViewById(R.id.service_desc_hdmi_tv);
    resolutionLayout = rootView.findViewById(R.id.ll_change_resolution);
    currentModeTv = rootView.findViewById(R.id.current_mode_tv);
    // Builds the mode choices: desktop (1) only when the device supports it, mirror (0) always,
    // mobile (2) only for the mobile-desktop service. For example, service 11 on a device with
    // desktop mode gives [1, 0].
    changeLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            AppLog.debug(TAG, "mChangeLl onClick");
            List<Integer> items = new ArrayList<>();
            if (!DeviceFeatures.isDesktopModeUnavailable()) {
              items.add(1);
            }
            items.add(0);
            if (serviceType == 1) {
              items.add(2);
            }
            (new EvvaTecPopup(
                    getActivity(),
                    binding.modeRl,
                    items,
                    currentDisplayMode,
                    option -> {
                      // The popup is not re-read on success: the field changes only when
                      // showCurrentType runs again on a later refresh.
                      if (option != currentDisplayMode) {
                        presenter.switchDisplayMode(option);
                        AppLog.debug(
                            TAG,
                            "ChooseDisplayModePopupWindow() mCurrentDisplayMode: "
                                + currentDisplayMode
                                + ",new DisplayMode: "
                                + option);
                      } else {
                        AppLog.debug(
                            TAG,
                            "ChooseDisplayModePopupWindow() should not choose same display mode. displayMode = "
                                + option);
                      }
                    }))
                .show();
          }
        });
    currentResolutionTv = rootView.findViewById(R.id.current_resolution_tv);
    currentOrientationTv = rootView.findViewById(R.id.current_orientation_tv);
    resolutionLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Gives up silently when the current mode cannot be read, e.g. for a wired or wireless
            // link when aidlLevel27Supported is false.
            final int type =
                ConnectStateManager.getInstance(getContext()).getConnectType();
            MotoDisplayMode currentMode = getCurrentDisplayMode(type);
            AppLog.debug(TAG, "getCurrentDisplayMode() == null :" + (currentMode == null));
            if (currentMode == null) {
              return;
            }

            // Resolves the display the same way getCurrentDisplayMode does, so the supported list
            // belongs to the display whose mode was just read.
            final int connectType =
                ConnectStateManager.getInstance(getContext()).getConnectType();
            int wifiDisplayId = 0;
            if (connectType == 1) {
              wifiDisplayId =
                  ScreenManager.getInstance(getActivity()).getCurrentDisplayId();
            } else if (connectType == 3 ||
                connectType == 2) {
              wifiDisplayId = findDisplayIdByType(connectType == 3);
            }
            final List<MotoDisplayMode> originalResolutionList =
                MotoDesktopCoreManager.getInstance(getContext())
                    .getSupportedDisplayModes(wifiDisplayId);
            // A null or empty supported list means nothing can be offered, so no popup opens.
            if (originalResolutionList == null || originalResolutionList.size() == 0) {
              AppLog.debug(TAG, "originalResolutionList is empty or size = 0 ");
              return;
            }
            AppLog.debug(TAG, "originalResolutionList :" + originalResolutionList.toString());

            // Rewrites each supported mode to the current orientation, larger side first when
            // landscape. For example, with the current mode 1080x1920 (portrait), a supported
            // 2560x1440 becomes 1440x2560. A square mode counts as landscape here, unlike the
            // strict > test the orientation code uses.
            final boolean isDisplayModeLandscape = currentMode.width >= currentMode.height;
            final List<MotoDisplayMode> resolutionList = new ArrayList<>();
            for (MotoDisplayMode mode : originalResolutionList) {
              if (isDisplayModeLandscape) {
                resolutionList.add(
                    new MotoDisplayMode(Math.max(mode.width, mode.height), Math.min(mode.width, mode.height),
                        mode.refreshRate));
              } else {
                resolutionList.add(
                    new MotoDisplayMode(Math.min(mode.width, mode.height), Math.max(mode.width, mode.height),
                        mode.refreshRate));
              }
            }
            // Sorts by width only. Collections.sort is stable, so modes of equal width keep their
            // supplied order, and duplicates are kept.
            Collections.sort(
                resolutionList,
                new Comparator<MotoDisplayMode>() {
                  @Override
                  public int compare(MotoDisplayMode o1, MotoDisplayMode o2) {
                    return Integer.compare(o1.width, o2.width);
                  }
                });
            final int currentType = connectType;
            // This local shadows the int field of the same name, so inside the callback below
            // currentDisplayMode is the MotoDisplayMode read above, not the popup's mode index.
            final MotoDisplayMode currentDisplayMode = currentMode;
            new DisplayModePopup(getActivity(),
                binding.resolutionRl,
                resolutionList,
                currentMode,
                resolutionMode -> {
                  AppLog.debug(TAG, "check codec type:" + currentType);
                  // Only the remote-desktop link checks the codec, from the current size to the
                  // chosen size. When the check fails, a dialog is shown and no setting is
                  // written.
                  if (currentType == 1) {
                    if (!CodecCapabilityManager.checkVideoCapability(currentDisplayMode.width,
                        currentDisplayMode.height, resolutionMode.width, resolutionMode.height, 30)) {
                      AppLog.warn(TAG, "Codec scarce capacity,deny changed.");
                      DesktopUtils.showDialogActivity(
                          String.format(getContext().getResources().getString(
                              R.string.ready_for_codec_lack), getContext().getResources()
                              .getString(R.string.main_service_mobile_desktop)));
                      return;
                    }
                  }

                  // Without aidlLevel19Supported the choice is dropped without feedback.
                  if (MotoDesktopCoreFeature.aidlLevel19Supported) {
                    AppLog.debug(TAG, "onClick - support change resolution");
                    String key = "";
                    String scaleKey = "";
                    if (currentType == 1) {
                      key = "desktop_resolution_remote";
                      scaleKey = "remote_desktop_display_size_scale";
                    } else if (currentType == 3) {
                      key = "desktop_resolution_wfd";
                      scaleKey = "mirror_cast_display_size_scale";
                    } else if (currentType == 2) {
                      key = "desktop_resolution_dp";
                      scaleKey = "desktop_display_size_scale";
                    }
                    // Resets the size scale of that connection to 1.0 before storing the new mode
                    // as "width:height:refresh".
                    MotoDesktopCoreManager.getInstance(getActivity())
                        .putFloatSetting(
                            2, scaleKey, 1.0f);
                    MotoDesktopCoreManager.getInstance(getActivity())
                        .putStringSetting(key, formatModeKey(resolutionMode.width, resolutionMode.height,
                            resolutionMode.refreshRate));
                  }
                })
                .show();
          }
        });
    orientationLayout = rootView.findViewById(R.id.ll_change_orientation);
    orientationLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final int type =
                ConnectStateManager.getInstance(getContext()).getConnectType();
            MotoDisplayMode currentMode = getCurrentDisplayMode(type);
            if (currentMode == null) {
              return;
            }
            // Uses a strict >, so a square mode reads as portrait (1).
            final boolean isDisplayModeLandscape =
                currentMode.width > currentMode.height;
            // 0: landscape, 1: portrait
            int orientation = isDisplayModeLandscape
                ? 0 : 1;

            List<Integer> items = new ArrayList<>();
            items.add(0);
            items.add(1);
            new OrientationPopup(getActivity(), binding.chooseOrientationRl,
                items, orientation, option -> {
                // Picking the orientation already shown does nothing.
                if (option == orientation) {
                  return;
                }
                if (MotoDesktopCoreFeature.aidlLevel19Supported) {
                  AppLog
                      .debug(TAG, "onClick - support change orientation");
                  // The connect type is read again when the option is chosen, so the keys follow
                  // the link active at that moment rather than at the click.
                  int connectType =
                      ConnectStateManager.getInstance(getContext()).getConnectType();
                  String key = "";
                  String scaleKey = "";
                  if (connectType == 1) {
                    key = "desktop_resolution_remote";
                    scaleKey = "remote_desktop_display_size_scale";
                  } else if (connectType == 3) {
                    key = "desktop_resolution_wfd";
                    scaleKey = "mirror_cast_display_size_scale";
                  } else if (connectType == 2) {
                    key = "desktop_resolution_dp";
                    scaleKey = "desktop_display_size_scale";
                  }
                  AppLog.debug(TAG, "change orientation : key : " +
                      key + " value " + currentMode.toString());
                  MotoDesktopCoreManager.getInstance(getActivity())
                      .putFloatSetting(2, scaleKey, 1.0f);
                  // Stores the current mode with width and height swapped and the refresh rate
                  // kept, e.g. 1920x1080 at 60 becomes "1080:1920:60.0".
                  MotoDesktopCoreManager.getInstance(getActivity())
                      .putStringSetting(key, formatModeKey(currentMode.height, currentMode.width,
                          currentMode.refreshRate));
                }
            }).show();
          }
        });
    // INVISIBLE hides the orientation chooser but keeps its space in the layout.
    if (!MotoDesktopCoreFeature.aidlLevel19Supported) {
      AppLog.debug(TAG, "onCreateView - support get resolution list");
      binding.chooseDisplayOrientationView.setVisibility(View.INVISIBLE);
    }

    disconnectTv.setOnClickListener(
        v -> {
          AppLog.debug(TAG, "mDisconnect onClick " + (presenter != null));
          if (presenter != null) {
            // Disabled before the call so repeated taps cannot start a second disconnect; this
            // class does not enable it again.
            disconnectTv.setEnabled(false);
            presenter.disconnect(getActivity());
          }
        });

    // Picks the illustration per service type; type 1 keeps the icon from the layout.
    if (serviceType == 13) {
      binding.connectedIcon.setImageResource(R.drawable.ic_illustration_data);
    } else if (serviceType == 3) {
      binding.connectedIcon.setImageResource(R.drawable.ic_illustration_webcam);
    } else if (serviceType == 11 ||
        serviceType == 12) {
      binding.connectedIcon.setImageResource(R.drawable.ic_illustration_display);
    } else if (serviceType == 20) {
      binding.connectedIcon.setImageResource(R.drawable.ic_illustration_data);
    }
    // The cast requires the host activity to be a BaseAppcompatActivity.
    infoReporter = ((BaseAppcompatActivity) getActivity()).
        getViewModel(PcActivityPresentationViewModel.class);

    statusViewModel = ((BaseAppcompatActivity) getActivity()).
        getViewModel(DisplayActivityPresentationViewModel.class);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppLog.debug(TAG, "onDestroy");
  }

  @Override
  public void onPause() {
    super.onPause();
    AppLog.debug(TAG, "onPause");
  }

  @Override
  public void onResume() {
    super.onResume();
    AppLog.debug(TAG, "onResume " + toString());
    if (presenter != null) {
      // Every resume repaints all fields from the current connection state instead of relying on
      // saved view state.
      presenter.refreshView();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    AppLog.debug(TAG, "onViewCreated");
  }

  @Override
  public void showClientName(String name) {
    // The same name feeds the text view, the primary text of one view model and the status text of
    // the other.
    serviceDescTv.setText(
        String.format(getResources().getString(R.string.pc_connected_name), name));
    infoReporter.setPrimaryText(name);
    statusViewModel.setStatusText(name);
    AppLog.debug(TAG, "showClientName " + name);
  }

  @Override
  public void showCurrentOrientation(int displayMode) {
    AppLog.debug(TAG, "showCurrentOrientation:" + displayMode + ", mServiceType=" + serviceType);
    // The orientation row appears only for the mobile-desktop service in desktop mode (1). It is
    // made INVISIBLE when the current mode cannot be read.
    if (serviceType == 1 &&
        displayMode == 1) {
      orientationLayout.setVisibility(View.VISIBLE);
      final int type = ConnectStateManager.getInstance(getContext()).getConnectType();
      MotoDisplayMode currentMode =
          getCurrentDisplayMode(type);
      AppLog.debug(TAG, "showCurrentOrientation currentMode:" + currentMode);
      if (currentMode == null) {
        orientationLayout.setVisibility(View.INVISIBLE);
        return;
      }
      final boolean isDisplayModeLandscape =
          currentMode.width > currentMode.height;
      currentOrientationTv.setText(
          isDisplayModeLandscape
              ? getString(R.string.pc_display_orientation_landscape)
              : getString(R.string.pc_display_orientation_portrait));
    } else {
      orientationLayout.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void showCurrentResolution(int type, int displayMode) {
    AppLog.debug(TAG, "showCurrentResolution connectType " + type + " displayMode : " + displayMode);
    // Webcam, mobile-data and file-explorer services never show a resolution, and return before
    // touching the view models.
    if (serviceType == 13 ||
        serviceType == 3 ||
        serviceType == 20) {
      resolutionLayout.setVisibility(View.GONE);
      return;
    }

    // In desktop mode, the size is shown as "W x H", e.g. "1920 x 1080", and copied to both view
    // models. In any other mode those texts are cleared and the row is removed.
    if (displayMode == 1) {
      MotoDisplayMode currentMode = getCurrentDisplayMode(type);
      if (currentMode != null) {
        StringBuilder sb = new StringBuilder();
        sb.append(currentMode.width).append(" x ")
            .append(currentMode.height);
        currentResolutionTv.setText(sb.toString());
        infoReporter.setSecondaryText(sb.toString());
        statusViewModel.setErrorText(sb.toString());
        resolutionLayout.setVisibility(View.VISIBLE);
      } else {
        resolutionLayout.setVisibility(View.GONE);
      }
    } else {
      infoReporter.setSecondaryText("");
      statusViewModel.setErrorText("");
      resolutionLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void showCurrentType(int displayMode) {
    AppLog.debug(TAG, "showCurrentType mServiceType " + serviceType
            + " displayMode : " + displayMode);
    // Remembered so the mode popup preselects it. The state is pushed to a freshly looked-up view
    // model rather than the statusViewModel field.
    currentDisplayMode = displayMode;

    ((BaseAppcompatActivity)getActivity())
            .getViewModel(DisplayActivityPresentationViewModel.class)
            .setState(displayMode);

    // The mode row for mobile desktop is hidden on an isR4Connection link. A mode outside 0–2
    // leaves the label as it was.
    if (serviceType == 1 &&
        !ScreenManager.getInstance(getContext()).isR4Connection()) {
      changeLayout.setVisibility(View.VISIBLE);
      if (displayMode == 0) {
        currentModeTv.setText(R.string.pc_mode_mirror_ui);
      } else if (displayMode == 1) {
        currentModeTv.setText(R.string.pc_mode_desktop_ui);
      } else if (displayMode == 2) {
        currentModeTv.setText(R.string.pc_mode_mobile_ui);
      }
    } else if (serviceType == 11 ||
        serviceType == 12) {
      changeLayout.setVisibility(View.VISIBLE);
      if (displayMode == 0) {
        currentModeTv.setText(R.string.pc_mode_mirror_ui);
      } else if (displayMode == 1) {
        currentModeTv.setText(R.string.pc_mode_desktop_ui);
      } else {
        currentModeTv.setText(R.string.pc_mode_desktop_ui);
        AppLog.debug(TAG, "showCurrentType force to desktop mode");
      }
    } else {
      changeLayout.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void showTitleAndDisConnect() {
    // Only services 1, 3 and 13 pass their title on as the hint text.
    if (serviceType == 1) {
      titleTv.setText(R.string.main_service_mobile_desktop);
      infoReporter.setHintText(titleTv.getText().toString());
    } else if (serviceType == 3) {
      titleTv.setText(R.string.main_service_webcam);
      infoReporter.setHintText(titleTv.getText().toString());
    } else if (serviceType == 13) {
      titleTv.setText(R.string.main_service_share_mobile_data);
      infoReporter.setHintText(titleTv.getText().toString());
    } else if (serviceType == 11) {
      titleTv.setText(R.string.main_service_wireless);
    } else if (serviceType == 12) {
      titleTv.setText(R.string.main_service_wired);
    } else if (serviceType == 20) {
      titleTv.setText(R.string.main_service_file_explorer);
    }
    // The wired service shows the HDMI description and no disconnect button, and it also has no
    // branch in the presenter's disconnect.
    if (serviceType == 12) {
      serviceDescHdmiTv.setVisibility(View.VISIBLE);
      serviceDescTv.setVisibility(View.GONE);
      disconnectTv.setVisibility(View.INVISIBLE);
    } else {
      serviceDescHdmiTv.setVisibility(View.GONE);
      serviceDescTv.setVisibility(View.VISIBLE);
      disconnectTv.setVisibility(View.VISIBLE);
    }
  }
}
