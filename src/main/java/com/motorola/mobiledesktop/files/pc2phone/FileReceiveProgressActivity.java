/*
 * Shows a bottom-sheet list of incoming file transfers, with per-row progress, cancel and open
 * actions. Device state flows from the shared DeviceCacheViewModel cache into
 * FileReceiveProgressViewModel.onDataChanged. The view model's device-list and transfer-active
 * LiveData then drive the adapter, the list height and the open-folder link. Row cancels are
 * routed by transfer type to ShareTransferManager or FileExServiceHelper. The activity closes
 * itself on the internal dialog-hide broadcast, which FileConnectionConfirmActivity sends when it
 * opens, and it hides the transfer foreground service once set up.
 */
package com.motorola.mobiledesktop.files.pc2phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.FileReceiveProgressBinding;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.service.FileExServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.transfer.viewmodel.FileReceiveProgressViewModel;

import app.util.AppLog;
import app.util.FileHelper;

import app.runtime.ShareTransferManager;

import devicecache.DeviceCacheViewModel;

import fileutil.MimeTypeUtils;

import transfer.FileTransferForegroundServiceManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileReceiveProgressActivity extends BaseAppcompatActivity {
   private Pc2PhoneFilesTransferProgressingAdapter adapter;
   /**
    * Finishes on the dialog-hide broadcast; it is registered in onCreate and removed in onDestroy.
    */
   private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         AppLog.debug("FileReceiveProgressActivity", "onReceive() finish FileReceiveProgressActivity");
         FileReceiveProgressActivity.this.finish();
      }
   };
   private FileReceiveProgressBinding binding;
   private BottomSheetBehavior<View> bottomSheetBehavior;
   private FileReceiveProgressViewModel viewModel;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppLog.debug("FileReceiveProgressActivity", "onCreate()  ");
      this.getWindow().addFlags(2621440);
      this.binding = FileReceiveProgressBinding.inflate(this.getLayoutInflater());
      this.setContentView(this.binding.getRoot());
      this.viewModel = this.getViewModel(FileReceiveProgressViewModel.class);
      this.bottomSheetBehavior = BottomSheetBehavior.from(this.findViewById(R.id.content_view));
      this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      this.adapter = new Pc2PhoneFilesTransferProgressingAdapter();
      this.binding.receiveProgressRv.setLayoutManager(new LinearLayoutManager(this));
      this.binding.receiveProgressRv.setAdapter(this.adapter);
      this.adapter.setItemClickListener(new Pc2PhoneFilesTransferProgressingAdapter.OnItemClickListener() {
         @Override
         public void onCancelClicked(DeviceBean bean) {
            // cancelReceiveFiles takes no identifier, while other transfers stop only the download
            // keyed by the bean's extra info.
            if (bean.isShareUnion()) {
               ShareTransferManager.getInstance(FileReceiveProgressActivity.this).cancelReceiveFiles();
            } else {
               FileExServiceHelper.getInstance(FileReceiveProgressActivity.this).stopDownloadFiles(bean.getExtraInfo());
            }
         }

         @Override
         public void onItemClicked(DeviceBean bean) {
            // Only completed rows reach here, since the adapter forwards row clicks in state 5.
            // With no recorded name the Downloads folder opens; otherwise the file is looked up
            // under the relative path sdcard/download.
            String fileName = FileExServiceHelper.getInstance(FileReceiveProgressActivity.this).getRequestFileName(bean.getExtraInfo());
            if (TextUtils.isEmpty(fileName)) {
               com.motorola.mobiledesktop.DesktopUtils.openDownloads(FileReceiveProgressActivity.this);
            } else {
               String path = "sdcard/download/" + fileName;
               String mimeType = MimeTypeUtils.getMimeType(new File(path));
               // Files whose MIME type cannot be resolved, and APKs, are not opened directly; the
               // Downloads folder is shown instead.
               if (!TextUtils.isEmpty(mimeType) && !"application/vnd.android.package-archive".equals(mimeType)) {
                  FileHelper.openFile(FileReceiveProgressActivity.this, path);
               } else {
                  com.motorola.mobiledesktop.DesktopUtils.openDownloads(FileReceiveProgressActivity.this);
               }
            }
         }
      });
      IntentFilter filter = new IntentFilter("com.motorola.mobiledesktop.action_file_receive_dialog_hide");
      this.registerReceiver(this.finishReceiver, filter, "com.motorola.mobiledesktop.permission.INTERNAL", null);
      // Each cache change hands the whole map to onDataChanged; the rows shown come from
      // getDeviceList, observed below.
      DeviceCacheViewModel.getInstance().getCache().observe(this, new Observer<ConcurrentHashMap<String, DeviceBean>>() {
         @Override
         public void onChanged(ConcurrentHashMap<String, DeviceBean> devices) {
            AppLog.debug("FileReceiveProgressActivity", "onChanged()");
            FileReceiveProgressActivity.this.viewModel.onDataChanged(devices);
         }
      });
      this.viewModel.getDeviceList().observe(this, new Observer<List<DeviceBean>>() {
         @Override
         public void onChanged(List<DeviceBean> devices) {
            FileReceiveProgressActivity.this.adapter.setDevices(devices);
            ViewGroup.LayoutParams layoutParams = FileReceiveProgressActivity.this.binding.receiveProgressRv.getLayoutParams();
            // Two or fewer rows wrap their content. With three or more, for example five, the list
            // is fixed at twice the dp_56 dimension in pixels and the remaining rows scroll.
            if (devices.size() > 2) {
               layoutParams.height = (int)(FileReceiveProgressActivity.this.getResources().getDimension(R.dimen.dp_56) * 2.0F);
            } else {
               layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            FileReceiveProgressActivity.this.binding.receiveProgressRv.setLayoutParams(layoutParams);
         }
      });
      this.viewModel.getTransferActive().observe(this, new Observer<Boolean>() {
         @Override
         public void onChanged(Boolean active) {
            // The open-folder link is visible only while getTransferActive holds true.
            FileReceiveProgressActivity.this.binding.openFolderTv.setVisibility(active ? View.VISIBLE : View.GONE);
         }
      });
      this.binding.closeFl.setOnClickListener((view) -> {
         this.finish();
      });
      this.binding.openFolderTv.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            com.motorola.mobiledesktop.DesktopUtils.openDownloads(FileReceiveProgressActivity.this);
            FileReceiveProgressActivity.this.finish();
         }
      });
      // Runs last in onCreate, after the views and observers are set up.
      FileTransferForegroundServiceManager.getInstance().hideForegroundService();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Collapses the sheet and removes finishReceiver, matching its registration in onCreate.
      this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      this.unregisterReceiver(this.finishReceiver);
   }
}
