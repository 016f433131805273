/*
 * Shows a RecyclerView list of FeatureStateItem rows, where each row displays a title, a picture
 * and an enabled look taken from its item. The owner passes in the list through setItems and a
 * click callback through setOnItemClickListener. onCreateViewHolder inflates a row, and
 * onBindViewHolder hands the position to the holder, which reads the shared items list. Clicks on
 * enabled rows report the item's service type to the listener, and clicks on disabled rows are
 * only logged.
 */
package com.motorola.mobiledesktop.redkey.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.PcPanelItemBinding;

import app.util.AppLog;

import app.feature.FeatureStateItem;

import java.util.List;

public class PcPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FeatureStateItem> items;
    private OnItemClickListener listener;

    @Override
    public int getItemCount() {
        // A null list, as before the first setItems call, yields zero rows instead of failing.
        return items != null ? items.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds PcPanelItemViewHolder,
        // whatever the view type.
        PcPanelItemViewHolder pcPanelItemViewHolder = (PcPanelItemViewHolder) holder;
        pcPanelItemViewHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PcPanelItemBinding binding = PcPanelItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        // Inflating without a parent leaves the root without layout params, so they are set here
        // to span the full width and wrap the height.
        binding.getRoot().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PcPanelItemViewHolder(binding);
    }

    private class PcPanelItemViewHolder extends RecyclerView.ViewHolder {
        private PcPanelItemBinding binding;

        public PcPanelItemViewHolder(PcPanelItemBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }

        /**
         * The lambda below captures the item read at bind time, so a click reports the row as it
         * was last bound.
         */
        public void bind(int position) {
            FeatureStateItem mi = items.get(position);
            binding.nameTv.setText(mi.getTitleRes());
            binding.picIv.setBackgroundResource(mi.getPicRes());

            binding.backgroundCv.setEnabled(mi.isEnable());
            binding.picIv.setEnabled(mi.isEnable());
            binding.nameTv.setEnabled(mi.isEnable());

            // The listener field is read at click time, so a listener set after binding still
            // works; with none set, a click does nothing.
            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    if (mi.isEnable()) {
                        listener.onItemClicked(mi.getServiceType());
                    } else {
                        AppLog.debug("PcPanelAdapter", "onClick serviceType " + mi.getServiceType() + " is disable");
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClicked(int serviceType);
    }

    /**
     * Stores the given list by reference and redraws every row; a later change to that list shows
     * only after another setItems or notify call.
     */
    public void setItems(List<FeatureStateItem> l) {
        items = l;
        notifyDataSetChanged();
    }
}
