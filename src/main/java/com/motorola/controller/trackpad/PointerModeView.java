/*
 * Shows a vertical list of two pointer modes and reports the chosen mode id to registered
 * callbacks. initModes fills the list in the constructor; onFinishInflate then finds the
 * RecyclerView and attaches ModeAdapter, which reads that list. Tapping a row hides the whole view
 * first, then notifies callbacks in the order they were added.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;

public class PointerModeView extends FrameLayout {
    /**
     * List order is display order; modeId is the value callbacks receive, 0 for the first entry
     * and 1 for the second.
     */
    private List<PointerMode> modes;
    private RecyclerView recyclerView;
    /**
     * No removal method exists, so callbacks stay registered for the view's lifetime, and adding
     * the same one twice makes it notified twice per click.
     */
    private List<OnPointerModeChangedCallback> callbacks = new ArrayList<>();

    public static class PointerMode {
        public int iconRes;
        public int labelRes;
        public int modeId;

        public PointerMode(@DrawableRes int iconRes, @StringRes int labelRes, int modeId) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.modeId = modeId;
        }
    }

    public PointerModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initModes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain recycler_view, or the calls that follow fail on a null
        // view.
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new ModeAdapter());
    }

    private void initModes() {
        // Double-brace initialization builds an anonymous ArrayList subclass holding the two
        // entries in this order.
        modes = new ArrayList<PointerMode>() {{
            add(new PointerMode(R.drawable.trackpad_actionbar_mouse, R.string.air_mouse_mouse_pointer, 0));
            add(new PointerMode(R.drawable.trackpad_actionbar_laser, R.string.air_mouse_laser_pointer, 1));
        }};

    }

    public interface OnPointerModeChangedCallback {
        void onPointerModeClicked(int mode);
    }

    public void addCallback(final OnPointerModeChangedCallback callback) {
        callbacks.add(callback);
    }

    private void notifyModeClicked(int mode) {
        // Callbacks run synchronously on the clicking thread, one after another in registration
        // order.
        for (OnPointerModeChangedCallback callback : callbacks) {
            callback.onPointerModeClicked(mode);
        }
    }

    private class ModeViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ModeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }

    private class ModeAdapter extends RecyclerView.Adapter<ModeViewHolder> {

        @NonNull
        @Override
        public ModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pointer_item_view, parent, false);
            return new ModeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return modes.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ModeViewHolder holder, int position) {
            PointerMode mode = modes.get(position);
            holder.icon.setImageDrawable(getContext().getDrawable(mode.iconRes));
            holder.title.setText(getContext().getText(mode.labelRes));
            // The lambda captures this position's mode; rebinding a recycled row replaces the
            // listener, so a click always reports the entry the row now shows.
            holder.itemView.setOnClickListener(v -> {
                // The view is hidden before any callback runs, so a callback sees it already gone.
                setVisibility(GONE);
                notifyModeClicked(mode.modeId);
            });
        }
    }
}
