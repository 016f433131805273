/*
 * Shows one row per SelectableAppInfo with its label, icon and a checkbox mirroring its selected
 * flag. Tapping a row flips that flag on the item object itself, so the caller's list sees the
 * change, then refreshes the checkbox and passes the item to the optional ChangeListener. setItems
 * keeps the caller's list by reference and redraws every row.
 */
package com.motorola.mobiledesktop.desktop.settings.managepcnotification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ItemAppInfoBinding;

import app.model.SelectableAppInfo;

import app.util.AppLog;

import java.util.List;

/**
 * the adapter for {@link com.motorola.mobiledesktop.desktop.settings.managepcnotification.SyncNotificationClipboardActivity}
 */
public class ManagePcNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ManagePcNotificationAdapter";

    /**
     * Stays null until setItems is called, and getItemCount then reports zero rows.
     */
    private List<SelectableAppInfo> items;

    private ChangeListener changeListener;

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        SelectableAppInfo item = items.get(position);
        itemViewHolder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemAppInfoBinding binding =
                ItemAppInfoBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new ItemViewHolder(binding);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setItems(List<SelectableAppInfo> items) {
        // The list is kept by reference, not copied, so later changes the caller makes to it
        // appear at the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ItemAppInfoBinding binding;

        public ItemViewHolder(ItemAppInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final SelectableAppInfo appInfo) {
            binding.appNameTv.setText(appInfo.getLabel());
            binding.appIconIv.setImageDrawable(appInfo.getIcon());
            binding.stateCb.setChecked(appInfo.isSelected());
            // The click listener is replaced on every bind, so a recycled row always toggles the
            // item it currently shows, not the one it showed before.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appInfo.setSelected(!appInfo.isSelected());
                    binding.stateCb.setChecked(appInfo.isSelected());
                    AppLog.debug(TAG, "mBinding.allCb.isChecked() " + binding.stateCb.isSelected());
                    // The listener is optional; with none set, the tap only updates the item and
                    // the checkbox.
                    if (changeListener == null) {
                        return;
                    }
                    changeListener.onChange(appInfo);
                }
            });
        }
    }

    public interface ChangeListener {
        void onChange(SelectableAppInfo selectableAppInfo);
    }
}
