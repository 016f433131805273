/*
 * Feeds a RecyclerView from a list of DeviceInfo. setItems swaps the list and redraws every row;
 * each row is a ShareSwitchItemBinding, and binding it sets the name text and the icon image from
 * the item at that position.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.binding.ShareSwitchItemBinding;
import device.DeviceInfo;

/**
 * The brands that file-union sharing reaches, shown in UnionShareSwitchActivity as logo and name
 * (row item_share_switch).
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder> {
    /**
     * Starts empty so getItemCount works before setItems is called.
     */
    private List<DeviceInfo> items = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show only after a
     * new notify.
     */
    public void setItems(List<DeviceInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list passed to setItems counts as zero rows, so onBindViewHolder is never reached
        // with it.
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent with false, so the row takes its layout params from the RecyclerView,
        // which attaches the row itself.
        return new ItemViewHolder(ShareSwitchItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        DeviceInfo item = items.get(position);
        holder.binding.brandNameTv.setText(item.getName());
        // The value of getType() is used directly as a drawable resource id, so it must hold one,
        // or setImageResource cannot load an image.
        holder.binding.iconIv.setImageResource(item.getType());
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ShareSwitchItemBinding binding;

        ItemViewHolder(ShareSwitchItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
