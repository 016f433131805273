/*
 * Dialog-themed screen that asks the user whether to accept an incoming connection request and
 * passes the tap to the view model as a decision. A "client" JSON extra drives the full UI;
 * without it, the view model decides at once and no layout is inflated. LiveData observers react
 * to acceptance, service readiness, finishing and changes to the requesting client. A USER_PRESENT
 * receiver resumes an accepted request once the device is unlocked. A stop listener on
 * AppStreamHelper closes the screen when streaming stops, and onDestroy clears that listener and
 * unregisters the receiver.
 */
package com.motorola.mobiledesktop.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.LiveData;

import app.binding.TrustConfirmBinding;
import app.transfer.viewmodel.ConnectionConfirmViewModel;
import app.util.AppLog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

public class ConnectionConfirmActivity extends BaseAppcompatActivity {
  private static final String TAG = "ConnectionConfirmActivity";
  private TrustConfirmBinding binding;
  private ConnectionConfirmViewModel viewModel;
  private BottomSheetBehavior<View> bottomSheet;
  private String clientJson;

  @Override
  protected boolean isDialogTheme() {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These flags let the prompt turn the screen on and appear over the lock screen, so a request
    // can be seen on a locked device.
    getWindow()
        .addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    Intent intent = getIntent();
    clientJson = intent.getStringExtra("client");
    AppLog.info(TAG, "onCreate json:" + clientJson);
    // With no client JSON, acceptOrDeny runs right away, and none of the UI, observers or receiver
    // below are set up.
    if (TextUtils.isEmpty(clientJson)) {
      viewModel = getViewModel(ConnectionConfirmViewModel.class);
      viewModel.acceptOrDeny();
    } else {
      binding = TrustConfirmBinding.inflate(getLayoutInflater());
      setContentView(binding.getRoot());

      viewModel = getViewModel(ConnectionConfirmViewModel.class);
      viewModel.init(clientJson);

      // Accepting while the device is locked first asks to dismiss the keyguard; the decision is
      // then completed by the USER_PRESENT receiver after unlock, not here.
      viewModel.getAcceptedLiveData().observe( this,accepted -> {
        if(DesktopUtils.isDeviceLocked(this) && viewModel.isAccepted()){
          DesktopUtils.wakeAndDismissKeyguard(this);
        }else{
          viewModel.acceptOrDeny();
        }
      });

      // The trust text needs the device and service names, so it is bound only when the service
      // reports ready.
      viewModel.getServiceReadyLiveData().observe(this, ready -> bindTrustText());
      viewModel.getFinishedLiveData().observe(this, finished -> {
        AppLog.debug(TAG, "Observe quit:" + finished);
        if (finished) {
          finish();
        }
      });

      LiveData<RemoteClient> requestClient = viewModel.getServiceLiveData();
      if (requestClient != null) {
        requestClient.observe(
            this,
            client -> {
              AppLog.debug(TAG, "Request client changed:" + client);
              // A null client, or a client from another session, means the request shown here is
              // no longer current, so it is cancelled.
              if (client == null || !viewModel.isSameSession(client)) {
                AppLog.debug(TAG, "client is null or not same as request client");
                viewModel.cancel();
              }
            });
      }
      bottomSheet = BottomSheetBehavior.from(findViewById(R.id.content_view));
      bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
      binding.mainView.acceptBtn.setOnClickListener(
          v -> {
            AppLog.info(TAG, "yes Accept click");
            viewModel.accept(true);
          });
      binding.mainView.denyBtn.setOnClickListener(
          v -> {
            AppLog.info(TAG, "no Deny click");
            viewModel.accept(false);
          });
      bindClickListeners();

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_USER_PRESENT);
      // The receiver is registered only on the client-JSON path; onDestroy checks the same
      // condition before unregistering, so the two stay paired.
      registerReceiver(userPresentReceiver, intentFilter);
    }

    // The stop listener is set on both paths, so even the immediate-decision case finishes when
    // streaming stops.
    AppStreamHelper.getInstance(this).setStopListener(new AppStreamHelper.StopListener(){
      @Override
      public void onStop() {
        super.onStop();
        AppLog.debug(TAG,"onStop");
        ConnectionConfirmActivity.this.finish();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppLog.debug(TAG,"onDestroy");
    if (bottomSheet != null) {
      bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
    // Mirrors the registration condition in onCreate.
    if(!TextUtils.isEmpty(clientJson)){
      unregisterReceiver(userPresentReceiver);
    }
    // Clearing the listener keeps a later stop from finishing this destroyed activity.
    AppStreamHelper.getInstance(this).setStopListener(null);
  }

  private void bindClickListeners() {
    binding.cliView.cliNoTv.setOnClickListener(v -> {
      AppLog.info(TAG, "cliNoTv Deny click");
      viewModel.accept(false);
    });

    binding.cliView.cliYesTv.setOnClickListener(v -> {
      AppLog.info(TAG, "cliYesTv Accept click");
      viewModel.accept(true);
    });
  }

  private void bindTrustText() {
    String hint =
        MobileDesktopApplication.getAppContext()
            .getString(
                R.string.trust_view_connect_service,
                viewModel.getDeviceName(),
                viewModel.getServiceName());
    binding.mainView.trustText.setText(Html.fromHtml(hint));
    String cliHint =
        MobileDesktopApplication.getAppContext()
            .getString(
                R.string.trust_view_connect_service_CLI,
                viewModel.getDeviceName(),
                viewModel.getServiceName());
    binding.cliView.cliTrustText.setText(cliHint);
  }

  private final BroadcastReceiver userPresentReceiver =
          new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();
              if(Intent.ACTION_USER_PRESENT.equals(action)){
                AppLog.debug(TAG, "receive ACTION_USER_PRESENT, screen unlock success");
                // The unlock completes the decision only when both wasAccepted and isAccepted
                // hold; an unlock without a prior accept leaves the prompt open.
                if(viewModel.wasAccepted() && viewModel.isAccepted()){
                  viewModel.acceptOrDeny();
                }
              }
            }
          };

  /**
   * getDefaultView and getCustomView return the binding's two alternative layouts, the main view
   * and the CLI view, and both are wired to the same accept and deny actions.
   */
  @Override
  public View getDefaultView() {
    return binding.mainView.getRoot();
  }

  @Override
  public View getCustomView() {
    return binding.cliView.getRoot();
  }
}
