/*
 * RecyclerView adapter for incoming-transfer rows, one per DeviceBean supplied through setDevices.
 * Each bind resolves a display name, checking FileExServiceHelper first and then
 * ShareTransferManager, and picks an icon by file type. It then renders the bean's state as
 * progress, failed, complete or cancelled. Row and cancel clicks go to an OnItemClickListener,
 * which FileReceiveProgressActivity implements, filtered by the state captured at bind time.
 */
package com.motorola.mobiledesktop.files.pc2phone;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ItemFileReceiveProgressBinding;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.service.FileExServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import app.util.FileHelper;

import app.runtime.ShareTransferManager;

import java.text.NumberFormat;
import java.util.List;

public class Pc2PhoneFilesTransferProgressingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * The list is held by reference, not copied. It stays null until setDevices is called, and
    * getItemCount treats null as empty.
    */
   private List<DeviceBean> devices;
   /**
    * May be null; the click handlers then only log.
    */
   private OnItemClickListener itemClickListener;

   /**
    * Percent formatting multiplies by 100 and rounds to whole numbers in the default locale, so
    * 0.456 becomes 46% before it is inserted into the receiving_percent string.
    */
   private String formatPercent(double ratio) {
      NumberFormat percentFormat = NumberFormat.getPercentInstance();
      percentFormat.setMaximumFractionDigits(0);
      return MobileDesktopApplication.getAppContext().getString(R.string.receiving_percent, percentFormat.format(ratio));
   }

   @Override
   public int getItemCount() {
      List<DeviceBean> list = this.devices;
      int count;
      if (list != null) {
         count = list.size();
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * Positions come from getItemCount, so devices is non-null whenever this runs.
    */
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ((ProgressViewHolder)holder).bind(this.devices.get(position), position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToParent is false because the RecyclerView adds the row view itself.
      ItemFileReceiveProgressBinding itemBinding = ItemFileReceiveProgressBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      return new ProgressViewHolder(itemBinding);
   }

   public void setDevices(List<DeviceBean> devices) {
      // Every update replaces the whole list and redraws all rows through notifyDataSetChanged.
      this.devices = devices;
      this.notifyDataSetChanged();
   }

   public void setItemClickListener(OnItemClickListener listener) {
      this.itemClickListener = listener;
   }

   /**
    * An inner, non-static class, so bind can reach formatPercent and itemClickListener of the
    * enclosing adapter.
    */
   private class ProgressViewHolder extends RecyclerView.ViewHolder {
      private ItemFileReceiveProgressBinding binding;

      public ProgressViewHolder(ItemFileReceiveProgressBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public void bind(DeviceBean bean, int position) {
         // Both lookups are keyed by the bean's extra info. If both return empty, the row gets the
         // group_of_files label and the folder icon.
         String requestFileName = FileExServiceHelper.getInstance(MobileDesktopApplication.getAppContext()).getRequestFileName(bean.getExtraInfo());
         String fileName = requestFileName;
         if (TextUtils.isEmpty(requestFileName)) {
            fileName = ShareTransferManager.getInstance(MobileDesktopApplication.getAppContext()).getReceiveFileName(bean.getExtraInfo());
         }

         ItemFileReceiveProgressBinding itemBinding = this.binding;
         String displayName;
         if (TextUtils.isEmpty(fileName)) {
            displayName = MobileDesktopApplication.getAppContext().getString(R.string.group_of_files);
         } else {
            displayName = fileName;
         }

         itemBinding.fileNameTv.setText(displayName);
         if (TextUtils.isEmpty(fileName)) {
            this.binding.iconIv.setImageResource(R.drawable.icon_folder_file_receive);
         } else {
            switch (FileHelper.getFileType(fileName)) {
               case IMAGE:
                  this.binding.iconIv.setImageResource(R.drawable.icon_picture_file_receive);
                  break;
               case VIDEO:
                  this.binding.iconIv.setImageResource(R.drawable.icon_video_file_receiver);
                  break;
               case TEXT:
                  this.binding.iconIv.setImageResource(R.drawable.icon_text_file_receive);
                  break;
               default:
                  this.binding.iconIv.setImageResource(R.drawable.icon_file_file_receive);
            }
         }

         int state = bean.getState();
         // Views are reset before the switch because holders are recycled; without the reset, a
         // reused row could keep another row's percent, colour or cancel button. States other than
         // 3 to 6 leave the label hidden and empty.
         this.binding.stateTv.setVisibility(View.INVISIBLE);
         this.binding.stateTv.setTextColor(MobileDesktopApplication.getAppContext().getColor(R.color.main_title_text));
         this.binding.cancelRl.setVisibility(View.INVISIBLE);
         this.binding.stateTv.setText("");
         switch (state) {
            case 3:
               this.binding.stateTv.setVisibility(View.VISIBLE);
               this.binding.cancelRl.setVisibility(View.VISIBLE);
               this.binding.stateTv.setTextColor(MobileDesktopApplication.getAppContext().getColor(R.color.colorAccent));
               // Ratio of completed size to total size: 512 of 2048 gives 0.25, which shows as
               // 25%.
               String percent = Pc2PhoneFilesTransferProgressingAdapter.this.formatPercent(bean.getCompletedSize() * 1.0 / bean.getTotalSize());
               this.binding.stateTv.setText(percent);
               break;
            case 4:
               this.binding.stateTv.setVisibility(View.VISIBLE);
               this.binding.cancelRl.setVisibility(View.INVISIBLE);
               this.binding.stateTv.setTextColor(MobileDesktopApplication.getAppContext().getColor(R.color.sending_other_status_background));
               this.binding.stateTv.setText(MobileDesktopApplication.getAppContext().getString(R.string.failed));
               break;
            case 5:
               this.binding.stateTv.setVisibility(View.VISIBLE);
               this.binding.cancelRl.setVisibility(View.INVISIBLE);
               this.binding.stateTv.setTextColor(MobileDesktopApplication.getAppContext().getColor(R.color.sending_success_status_background));
               this.binding.stateTv.setText(MobileDesktopApplication.getAppContext().getString(R.string.complete));
               break;
            case 6:
               this.binding.stateTv.setVisibility(View.VISIBLE);
               this.binding.cancelRl.setVisibility(View.INVISIBLE);
               this.binding.stateTv.setTextColor(MobileDesktopApplication.getAppContext().getColor(R.color.sending_other_status_background));
               this.binding.stateTv.setText(MobileDesktopApplication.getAppContext().getString(R.string.cancelled));
         }

         // state is a local captured by both listeners, so clicks act on the state from the last
         // bind, not on the bean's current state.
         AppLog.debug("Pc2PhoneFilesTransferProgressingAdapter", "deviceName " + bean.getName() + ", state " + state);
         this.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               AppLog.debug("Pc2PhoneFilesTransferProgressingAdapter", "getRoot OnClick, state: " + state);
               if (Pc2PhoneFilesTransferProgressingAdapter.this.itemClickListener == null) {
                  AppLog.debug("Pc2PhoneFilesTransferProgressingAdapter", "getRoot mListener == null");
               } else {
                  // Only completed rows, in state 5, open their file.
                  if (state == 5) {
                     AppLog.debug("Pc2PhoneFilesTransferProgressingAdapter", "getRoot OnClick success");
                     Pc2PhoneFilesTransferProgressingAdapter.this.itemClickListener.onItemClicked(bean);
                  }

               }
            }
         });
         this.binding.cancelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               AppLog.debug("Pc2PhoneFilesTransferProgressingAdapter", "cancelRl Click, state: " + state);
               if (Pc2PhoneFilesTransferProgressingAdapter.this.itemClickListener == null) {
                  AppLog.debug("Pc2PhoneFilesTransferProgressingAdapter", "cancelRl mListener == null");
               } else {
                  // Cancel is forwarded for states 1, 2 and 3, though bind shows the cancel button
                  // only in state 3.
                  if (state == 3 || state == 1 || state == 2) {
                     Pc2PhoneFilesTransferProgressingAdapter.this.itemClickListener.onCancelClicked(bean);
                  }

               }
            }
         });
      }
   }

   /**
    * onItemClicked fires only for state 5, and onCancelClicked only for states 1 to 3.
    */
   public interface OnItemClickListener {
      void onCancelClicked(DeviceBean bean);

      void onItemClicked(DeviceBean bean);
   }
}
