/*
 * Fills a LinearLayout with one row per FeatureStateItem, without a RecyclerView. updateViews is
 * the entry point. It discards and re-inflates all rows only when the item count differs from the
 * child count, then rebinds every row's title, icon, enabled state, arrow and icon-card colour.
 * Each row's binding is stored as its root view's tag and read back on later calls, so the
 * container must hold only rows added here. Taps forward the row index to an optional listener.
 */
package com.motorola.mobiledesktop.desktop.cli;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.feature.FeatureStateItem;

import app.binding.CliItemBinding;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.util.List;

public class PcFeatureCliItemShowController {

    private List<FeatureStateItem> items;
    private OnItemClickListener itemClickListener;
    private LinearLayout container;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PcFeatureCliItemShowController(List<FeatureStateItem> items, LinearLayout container) {
        this.items = items;
        this.container = container;
    }

    /**
     * Types 1 and 3 show their connected icon only in connect state 2, while type 13 also shows it
     * in state 3. Other types keep the icon they already had.
     */
    private void bindItem(final int position, CliItemBinding binding) {
        FeatureStateItem item = items.get(position);
        switch (item.getServiceType()) {
            case 1 -> {
                if (item.getConnectState() == 2) {
                    binding.itemIconIv.setImageResource(R.drawable.ic_mobile_desktop_connected);
                } else {
                    binding.itemIconIv.setImageResource(R.drawable.ic_mobile_desktop);
                }
            }
            case 3 -> {
                if (item.getConnectState() == 2) {
                    binding.itemIconIv.setImageResource(R.drawable.ic_webcam_connected);
                } else {
                    binding.itemIconIv.setImageResource(R.drawable.ic_webcam);
                }
            }
            case 13 -> {
                if (item.getConnectState() == 2 || item.getConnectState() == 3) {
                    binding.itemIconIv.setImageResource(R.drawable.ic_data_connected);
                } else {
                    binding.itemIconIv.setImageResource(R.drawable.ic_data);
                }
            }
            default -> {
            }
        }
        binding.itemIconIv.setEnabled(item.isEnable());
        binding.itemNameTv.setEnabled(item.isEnable());
        binding.iconCv.setEnabled(item.isEnable());
        // INVISIBLE rather than GONE keeps the arrow's space, so enabled and disabled rows line
        // up.
        binding.arrowNext.setVisibility(item.isEnable() ? View.VISIBLE : View.INVISIBLE);

        // The connected colour needs both an enabled item and state 2 or 3. For example, an
        // enabled type 1 item in state 3 keeps the plain icon but gets the connected card colour.
        if (item.isEnable() && (item.getConnectState() == 2
                || item.getConnectState() == 3)) {
            binding.iconCv.setCardBackgroundColor(MobileDesktopApplication.getAppContext().getColor(R.color.main_corner_icon_bg_connected));
        } else {
            binding.iconCv.setCardBackgroundColor(MobileDesktopApplication.getAppContext().getColor(R.color.selector_main_cli_corner_icon_bg));
        }

        // Each update replaces the row's click listener. The listener captures the row index used
        // at that update.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug(PcFeatureCliItemShowController.class.getSimpleName(), "OnClick()");
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    // check update list item state
    public void updateViews() {
        // Children are rebuilt only when the count changes. Titles are rebound on every call, so
        // the same count with different service types still shows the right titles.
        if (items.size() != container.getChildCount()) {
            container.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                CliItemBinding viewBinding = CliItemBinding.inflate(LayoutInflater.from(container.getContext()));
                // The tag is what lets the second loop recover each row's binding without
                // inflating again.
                viewBinding.getRoot().setTag(viewBinding);
                container.addView(viewBinding.getRoot());
                bindTitle(i, viewBinding);
            }
        }

        // Rows are bound in list order, so child i always shows items.get(i).
        for (int i = 0; i < items.size(); i++) {
            bindTitle(i, (CliItemBinding)container.getChildAt(i).getTag());
            bindItem(i, (CliItemBinding)container.getChildAt(i).getTag());
        }
    }


    /**
     * Types 1, 3 and 13 each get their own service name, and other types keep the existing text.
     * Selecting the view lets a marquee-ellipsized title scroll.
     */
    private void bindTitle(final int position, CliItemBinding binding) {

        FeatureStateItem item = items.get(position);
        switch (item.getServiceType()) {
            case 1 -> {
                binding.itemNameTv.setText(R.string.main_service_mobile_desktop);
            }
            case 3 -> {
                binding.itemNameTv.setText(R.string.main_service_webcam);
            }
            case 13 -> {
                binding.itemNameTv.setText(R.string.main_service_share_mobile_data);
            }
            default -> {
            }
        }
        binding.itemNameTv.setSelected(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
