/*
 * A RecyclerView adapter that turns a list of FeatureStateItem into tiles, each with an icon and
 * title chosen by service type. A tile is drawn disabled and with a faded icon when its item is
 * not enabled. A tap reports the bound position to at most one listener, set through
 * setOnItemClickListener. The constructor keeps the caller's list reference, and getItemCount
 * reads its size on each call, so callers change that list and notify the adapter themselves.
 */
package com.motorola.mobiledesktop.desktop.cli;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.CliMainItemBinding;
import app.feature.FeatureStateItem;

import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.util.List;

public class CLIMainItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FeatureStateItem> items;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public CLIMainItemAdapter(List<FeatureStateItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        var data = (ItemViewHolder) holder;
        data.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CliMainItemBinding viewBinding = CliMainItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new ItemViewHolder(viewBinding);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private CliMainItemBinding binding;

        public ItemViewHolder(CliMainItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Service type 10 gets the TV/display icon and title, and 99 gets the PC/tablet pair. Any
         * other type sets neither, so the view keeps the icon and text it already had.
         */
        public void bind(final int position) {
            FeatureStateItem item = items.get(position);
            switch (item.getServiceType()) {
                case 10 -> {
                    binding.itemIconIv.setImageResource(R.drawable.ic_tv_or_display);
                    binding.itemNameTv.setText(R.string.main_tv_or_display_title);
                }
                case 99 -> {
                    binding.itemIconIv.setImageResource(R.drawable.ic_pc_or_tablet);
                    binding.itemNameTv.setText(R.string.main_pc_or_tablet_title);
                }
                default -> {
                }
            }
            binding.itemIconIv.setEnabled(item.isEnable());
            binding.itemNameTv.setEnabled(item.isEnable());
            binding.bgCv.setEnabled(item.isEnable());
            // Selecting the title lets a TextView laid out with marquee ellipsizing scroll long
            // text.
            binding.itemNameTv.setSelected(true);
            if (item.isEnable()) {
                binding.itemIconIv.setAlpha(1.0f);
            } else {
                // 0.38 alpha fades the icon of a disabled item. An enabled item is reset to full
                // opacity, because views are reused across positions.
                binding.itemIconIv.setAlpha(0.38f);
            }
            // The position is captured when the view is bound. The listener field is read at tap
            // time, so a listener set after binding still receives clicks.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.debug(CLIMainItemAdapter.class.getSimpleName(), "OnClick()");
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
