/*
 * Shows a RecyclerView list of MediaInfo rows and reports clicks by row position. Each row fills
 * two texts, a check state and an icon from the item's fields. The list and the click callback
 * come from setItems and setOnItemClickListener, and binding reads the list held by the adapter.
 */
package com.motorola.mobiledesktop.redkey.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.PcPanelSettingsItemBinding;

import app.media.model.MediaInfo;

import java.util.List;

public class PcPanelSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MediaInfo> items;
    private OnItemClickListener listener;

    @Override
    public int getItemCount() {
        // Zero rows while no list has been set.
        return items != null ? items.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PcPanelSettingsItemViewHolder.
        PcPanelSettingsItemViewHolder pcPanelItemViewHolder = (PcPanelSettingsItemViewHolder) holder;
        pcPanelItemViewHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PcPanelSettingsItemBinding binding = PcPanelSettingsItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        binding.getRoot().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PcPanelSettingsItemViewHolder(binding);
    }

    private class PcPanelSettingsItemViewHolder extends RecyclerView.ViewHolder {
        private PcPanelSettingsItemBinding binding;

        public PcPanelSettingsItemViewHolder(PcPanelSettingsItemBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }

        /**
         * Each MediaInfo field fills one view: width the title, fps the description, the key-frame
         * flag the check box and height the icon image.
         */
        public void bind(int position) {
            MediaInfo mi = items.get(position);
            binding.titleTv.setText(mi.getWidth());
            binding.descTv.setText(mi.getFps());
            binding.selectState.setChecked(mi.isKeyFrame());
            binding.icon.setImageResource(mi.getHeight());

            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    // Reports the position captured at bind time, so it matches the row as last
                    // bound rather than any later shift in the list.
                    listener.onItemClicked(position);
                }
            });

            // Marks the title selected, which a marquee-ellipsized TextView needs before it
            // scrolls.
            binding.titleTv.setSelected(true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClicked(int position);
    }

    /**
     * Stores the list by reference and rebinds all rows.
     */
    public void setItems(List<MediaInfo> l) {
        items = l;
        notifyDataSetChanged();
    }
}
