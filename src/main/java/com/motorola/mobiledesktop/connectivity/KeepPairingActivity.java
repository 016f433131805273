/*
 * Lets the user set BLE visibility, connection confirmation, instant sharing and keep-pairing
 * options. A TimeoutCalculator starts a 30-second countdown that finishes the screen, and most
 * pressed changes to a setting restart it. The visibility switch and the policy radio group write
 * through MotoDiscoveryManager and restart BLE advertising. A connectivity listener closes the
 * screen on any network failure. If the keep-pairing box starts checked and the intent marks the
 * device as not paired, onCreate sends the secret key right away.
 */
package com.motorola.mobiledesktop.connectivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import app.ble.BleDeviceUtils;
import app.binding.KeepPairingBinding;
import app.device.entity.PairedDevice;
import app.util.AppLog;
import app.util.BleBroadcastHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.service.R4Clipboard;
import com.motorola.mobiledesktop.utils.TimeoutCalculator;
import com.motorola.readyfor.plugin.appstreaming.R;

/** Bottom sheet with BLE visibility and connection settings, closed automatically on timeout. */
public class KeepPairingActivity extends BaseAppcompatActivity {

  private static final String TAG = "KeepPairingActivity";
  /**
   * pairDefault and paired come from intent extras; either one hides the keep-pairing box.
   */
  private boolean pairDefault = false;
  private boolean paired = false;
  /**
   * Cleared only by onFailure, which also finishes the screen.
   */
  private boolean networkAvailable = true;
  /**
   * Passed to TimeoutCalculator.start; 30000 ms is 30 seconds.
   */
  private static final int TIMEOUT_MS = 30000;

  private PairedDevice pairedDevice;
  private TimeoutCalculator timeoutCalculator;
  private TimeoutCalculator.TimeoutListener timeoutListener =
      new TimeoutCalculator.TimeoutListener() {
        @Override
        public void onTimeout() {
          AppLog.debug(TAG, "timeout");
          finish();
        }
      };

  private BottomSheetBehavior<View> bottomSheet;
  private KeepPairingBinding binding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLog.debug(TAG, "onCreate");
    timeoutCalculator = new TimeoutCalculator();
    timeoutCalculator.start(TIMEOUT_MS, timeoutListener);
    // Assigned here because the network listener registered near the end of onCreate needs it.
    connectivityManager = R4ConnectivityManager.getInstance(getApplicationContext());
    networkAvailable = true;
    binding = KeepPairingBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    bottomSheet = BottomSheetBehavior.from(binding.contentView);
    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    // Here the "client" extra is a serialized PairedDevice, not the JSON string that the
    // connection prompt uses.
    pairedDevice = (PairedDevice) getIntent().getSerializableExtra("client");
    pairDefault = getIntent().getBooleanExtra("pair_default", false);
    paired = getIntent().getBooleanExtra("paired", false);
    MotoDiscoveryManager motoDiscoveryManager = MotoDiscoveryManager.getInstance(this);
    int bleServiceStartPolicy = motoDiscoveryManager.getBleServiceStartPolicy();
    boolean bleServiceSwitch = motoDiscoveryManager.isBleServiceSwitchOn();
    AppLog.debug(TAG, "onCreate bleServiceStartPolicy:"+bleServiceStartPolicy+", bleServiceSwitch:"+bleServiceSwitch+", mIsPairDefault:"+pairDefault);
    // Policy 2 checks the always-visible button and 3 checks the unlocked one; for any other
    // value, no button is checked here.
    if(bleServiceStartPolicy == 2){
      binding.bleServiceStartPolicyRg.check(R.id.visibleAlwaysRb);
    }else if(bleServiceStartPolicy == 3){
      binding.bleServiceStartPolicyRg.check(R.id.unlocked_rb);
    }
    binding.bleServiceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      AppLog.debug(TAG, "bleServiceSwitch onCheckedChanged isCheck="+isChecked);
      // isPressed filters out changes made in code, such as the setChecked calls just below, so
      // only a user tap restarts advertising and saves the switch.
      if (!buttonView.isPressed()) {
        AppLog.debug(TAG, "bleServiceSwitch onCheckedChanged return");
        return;
      }
      if (isChecked) {
        // Turning the switch on advertises with the saved policy and the current nonce device id,
        // while turning it off calls restartAdvertise instead; in both cases the radio buttons are
        // enabled to match the switch.
        BleDeviceUtils.startAdvertiseWithId(getApplicationContext(),
                motoDiscoveryManager.getBleServiceStartPolicy(),
                BleBroadcastHelper.getCurrentNonceDeviceIdBytes(getApplicationContext()));
        motoDiscoveryManager.setBleServiceSwitch(true);

        binding.visibleAlwaysRb.setEnabled(true);
        binding.unlockedRb.setEnabled(true);
      } else {
        BleDeviceUtils.restartAdvertise(getApplicationContext());
        motoDiscoveryManager.setBleServiceSwitch(false);

        binding.visibleAlwaysRb.setEnabled(false);
        binding.unlockedRb.setEnabled(false);
      }
      AppLog.debug(TAG, "restart timeout");
      timeoutCalculator.restart();
    });
    // Restores the saved switch state; the listener above is already attached, but it ignores
    // these unpressed changes.
    if (bleServiceSwitch) {
      AppLog.debug(TAG, "onCreate() bleServiceSwitch setChecked true");
      binding.bleServiceSwitch.setChecked(true);
      binding.visibleAlwaysRb.setEnabled(true);
      binding.unlockedRb.setEnabled(true);
    } else {
      AppLog.debug(TAG, "onCreate() bleServiceSwitch setChecked false");
      binding.bleServiceSwitch.setChecked(false);
      binding.visibleAlwaysRb.setEnabled(false);
      binding.unlockedRb.setEnabled(false);
    }
    // This listener is attached after the initial check() above, so restoring the saved policy
    // does not restart advertising. Each later selection saves the policy and restarts advertising
    // with it at once, without waiting for OK.
    binding.bleServiceStartPolicyRg.setOnCheckedChangeListener((group, checkedId) -> {
      // Check which radio button was clicked
      if (checkedId == R.id.visibleAlwaysRb) {
        AppLog.debug(TAG, "bleServiceStartPolicyRg onCheckedChanged readyfor_on_rb");
        motoDiscoveryManager.setBleServiceStartPolicy(2);
        BleDeviceUtils.startAdvertiseWithId(getApplicationContext(), 2,
                BleBroadcastHelper.getCurrentNonceDeviceIdBytes(getApplicationContext()));
        AppLog.debug(TAG, "restart timeout");
        timeoutCalculator.restart();
      } else if (checkedId == R.id.unlocked_rb) {
        AppLog.debug(TAG, "bleServiceStartPolicyRg onCheckedChanged unlocked_rb");
        motoDiscoveryManager.setBleServiceStartPolicy(3);
        BleDeviceUtils.startAdvertiseWithId(getApplicationContext(), 3,
                BleBroadcastHelper.getCurrentNonceDeviceIdBytes(getApplicationContext()));
        AppLog.debug(TAG, "restart timeout");
        timeoutCalculator.restart();
      }
    });

    // The switch is set before its listener is attached, and the listener also checks isPressed,
    // so restoring the saved value does not write it back.
    binding.connectionConfirmSwitch.setChecked(DesktopUtils.isAskEveryTime(this));
    binding.connectionConfirmSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(TAG, "connectionConfirmSwitch onCheckedChanged isChecked:" + isChecked);
            if (!buttonView.isPressed()) {
              AppLog.debug(TAG, "connectionConfirmSwitch onCheckedChanged return");
              return;
            }
            DesktopUtils.setAskEveryTime(KeepPairingActivity.this, isChecked);

            AppLog.debug(TAG, "restart timeout");
            timeoutCalculator.restart();
          }
        });
    // Unlike the other switches, instant sharing has no isPressed check and does not restart the
    // timeout.
    binding.instantSharingSwitch.setChecked(R4Clipboard.isInstantSharingEnabled(this));
    binding.instantSharingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      R4Clipboard.setInstantSharingEnabled(KeepPairingActivity.this, isChecked);
    });

    if (pairDefault || paired) {
      binding.keepPairingCb.setVisibility(View.GONE);
    }

    // Toggling the box only restarts the countdown; its checked state is used only at the end of
    // onCreate.
    binding.keepPairingCb.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean isPressed = buttonView.isPressed();
            AppLog.debug(
                TAG, "keepPairingCb onCheckedChanged checked:" + isChecked + ", isPressed:" +
                        isPressed);
            if (isPressed) {
              AppLog.debug(TAG, "keepPairingCb onCheckedChanged - restart timeout");
              timeoutCalculator.restart();
            }
          }
        });
    binding.okBtn.setOnClickListener(
        v -> {
          // Disabling the button blocks a second tap while the activity finishes.
          binding.okBtn.setEnabled(false);
          AppLog.debug(TAG, "Ok clicked");
          finish();
        });
    // 999 is the key passed to both addListener and removeListener, and the two must match for
    // onDestroy to remove this listener.
    connectivityManager.addListener(999, connectivityListener);

    // Read right after setup, so this is the box's initial state and not a choice the user made on
    // this screen.
    boolean isChecked = binding.keepPairingCb.isChecked();
    AppLog.debug(TAG, "onCreate, isChecked:"+isChecked+", mIsPaired:"+paired+", mNetworkAvailable:"+networkAvailable);
    // The key is sent only when the box starts checked, no failure has been reported and the
    // intent marked the device as not paired.
    if (isChecked && networkAvailable && !paired) {
      AppLog.debug(TAG, "Send paired msg:" + pairedDevice);
      connectivityManager.sendSecretKey(pairedDevice);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The countdown is stopped so it cannot call finish after destruction, and the network
    // listener is removed with the same key it was added under.
    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    timeoutCalculator.stop();
    connectivityManager.removeListener(999, connectivityListener);
  }

  @Override
  public void onBackPressed() {
    // Disable backpress
  }

  private R4ConnectivityManager connectivityManager;
  private final R4ConnectivityManager.ConnectivityListener connectivityListener =
      new R4ConnectivityManager.ConnectivityListener() {
        @Override
        public void onWSAvailable(RemoteClient client) {}

        @Override
        public void onFailure(RemoteClient client, int code, String message) {
          // Any failure code marks the network as unavailable and closes the sheet; the other
          // callbacks do nothing.
          AppLog.debug(TAG, "Network onFailure code:" + code + ", reason:" + message);
          networkAvailable = false;
          finish();
        }

        @Override
        public void onMessage(RemoteClient client, String json) {}

        @Override
        public void onNotifyUnPair(RemoteClient client) {}
      };
}
