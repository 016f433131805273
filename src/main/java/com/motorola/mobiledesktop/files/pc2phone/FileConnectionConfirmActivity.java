/*
 * Shows a bottom-sheet dialog asking the user to accept or deny a file exchange from a named
 * device. It has two layouts, main and cli, and the yes and no buttons of both feed
 * FileConnectionConfirmViewModel.accept. The view model drives the screen through LiveData: the
 * init value fills the titles, the accepted value leads to acceptOrDeny, and the finished value
 * closes the activity. If an accept arrives while the phone is locked, the keyguard is dismissed
 * first and acceptOrDeny waits for the USER_PRESENT broadcast; a cancel-mission broadcast also
 * forces acceptOrDeny. On creation it broadcasts the dialog-hide action that closes
 * FileReceiveProgressActivity.
 */
package com.motorola.mobiledesktop.files.pc2phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.binding.TrustConfirmBinding;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.transfer.viewmodel.FileConnectionConfirmViewModel;

import app.util.AppLog;

public class FileConnectionConfirmActivity extends BaseAppcompatActivity {
   /**
    * One receiver handles both USER_PRESENT and the internal cancel-mission action. Its handler
    * dereferences viewModel, which onCreate assigns before registering it.
    */
   private BroadcastReceiver missionReceiver;
   private TrustConfirmBinding binding;
   private BottomSheetBehavior<View> bottomSheetBehavior;
   private FileConnectionConfirmViewModel viewModel;

   public FileConnectionConfirmActivity() {
      this.missionReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.USER_PRESENT".equals(action)) {
               AppLog.debug("FileConnectionConfirmActivity", "receive ACTION_USER_PRESENT, screen unlock success");
               // After unlock, the deferred decision is applied only when both accepted flags are
               // true; otherwise the unlock is ignored.
               if (FileConnectionConfirmActivity.this.viewModel.isAccepted() && FileConnectionConfirmActivity.this.viewModel.isAcceptedValue()) {
                  FileConnectionConfirmActivity.this.viewModel.acceptOrDeny();
                  return;
               }
            } else if ("com.motorola.mobiledesktop.files.pc2phone.FileConnectionConfirmActivity.ACTION_CANCEL_MISSION".equals(action)) {
               AppLog.debug("FileConnectionConfirmActivity", "receive ACTION_CANCEL_MISSION, cancel mission");
               // A cancel broadcast forces acceptOrDeny whatever the user chose.
               FileConnectionConfirmActivity.this.viewModel.acceptOrDeny();
            }

         }
      };
   }

   // Shortens long names to their first and last four characters.
   private String abbreviate(String name) {
      String result = name;
      // Example: the 16-character name "LivingRoomLaptop" becomes "Livi...ptop"; names of 8
      // characters or fewer, and empty or null names, pass through unchanged.
      if (!TextUtils.isEmpty(name) && name.length() > 8) {
         StringBuilder builder = new StringBuilder();
         builder.append(name.substring(0, 4));
         builder.append("...");
         builder.append(name.substring(name.length() - 4));
         result = builder.toString();
      }

      return result;
   }

   private void updateTitleText() {
      // Both layouts get the same title and description, each formatted from a string resource
      // with the abbreviated device name; this runs whenever the init LiveData emits.
      String text = String.format(this.getResources().getString(R.string.file_exchange_title), this.abbreviate(this.viewModel.getDeviceName()));
      this.binding.mainView.titleTv.setText(text);
      this.binding.cliView.cliTitleTv.setText(text);
      text = String.format(this.getResources().getString(R.string.file_exchange_des), this.abbreviate(this.viewModel.getDeviceName()));
      this.binding.mainView.desTv.setText(text);
      this.binding.cliView.cliDesTv.setText(text);
   }

   @Override
   public View getCustomView() {
      return this.binding.cliView.getRoot();
   }

   @Override
   public View getDefaultView() {
      return this.binding.mainView.getRoot();
   }

   @Override
   protected boolean isDialogTheme() {
      return true;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getWindow().addFlags(2621440);
      this.binding = TrustConfirmBinding.inflate(this.getLayoutInflater());
      this.setContentView(this.binding.getRoot());
      this.viewModel = this.getViewModel(FileConnectionConfirmViewModel.class);
      this.viewModel.init(this.getIntent());
      // When the device is locked and the value is accepted, the keyguard is dismissed instead of
      // deciding now, and the USER_PRESENT handler later calls acceptOrDeny. Denials, and accepts
      // on an unlocked device, are applied at once.
      this.viewModel.getAcceptedLiveData().observe(this, (value) -> {
         if (com.motorola.mobiledesktop.DesktopUtils.isDeviceLocked(this) && this.viewModel.isAcceptedValue()) {
            com.motorola.mobiledesktop.DesktopUtils.wakeAndDismissKeyguard(this);
         } else {
            this.viewModel.acceptOrDeny();
         }

      });
      this.viewModel.getInitLiveData().observe(this, (value) -> {
         this.updateTitleText();
      });
      this.viewModel.getFinishedLiveData().observe(this, (finished) -> {
         if (finished) {
            this.finish();
         }

      });
      // content_view must exist in the inflated layout; the sheet opens fully expanded.
      this.bottomSheetBehavior = BottomSheetBehavior.from(this.findViewById(R.id.content_view));
      this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      this.binding.mainView.yesTv.setOnClickListener((view) -> {
         AppLog.info("FileConnectionConfirmActivity", "yes Accept click");
         this.viewModel.accept(true);
      });
      this.binding.mainView.noTv.setOnClickListener((view) -> {
         AppLog.info("FileConnectionConfirmActivity", "no Deny click");
         this.viewModel.accept(false);
      });
      this.binding.cliView.cliNoTv.setOnClickListener((view) -> {
         AppLog.info("FileConnectionConfirmActivity", "cliNoTv Deny click");
         this.viewModel.accept(false);
      });
      this.binding.cliView.cliYesTv.setOnClickListener((view) -> {
         AppLog.info("FileConnectionConfirmActivity", "cliYesTv Accept click");
         this.viewModel.accept(true);
      });
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.USER_PRESENT");
      // USER_PRESENT is registered without a permission because the system sends it, while the
      // cancel action below requires senders to hold the internal permission.
      this.registerReceiver(this.missionReceiver, filter);
      IntentFilter cancelFilter = new IntentFilter("com.motorola.mobiledesktop.files.pc2phone.FileConnectionConfirmActivity.ACTION_CANCEL_MISSION");
      this.registerReceiver(this.missionReceiver, cancelFilter, "com.motorola.mobiledesktop.permission.INTERNAL", null);
      // Closes any open FileReceiveProgressActivity, whose finishReceiver listens for this action
      // under the same permission.
      this.sendBroadcast(new Intent("com.motorola.mobiledesktop.action_file_receive_dialog_hide"), "com.motorola.mobiledesktop.permission.INTERNAL");
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      // unregisterReceiver drops both filters that onCreate registered for missionReceiver.
      this.unregisterReceiver(this.missionReceiver);
   }
}
