/*
 * Panel with two choices, trackpad and remote. Tapping one tells every registered
 * OnModeChangedListener the mode number, 0 or 1, and the panel itself does not hide. Its
 * visibility is driven through the ITrackpadView callbacks: the mode button shows it, while help,
 * showing the current mode and back all hide it.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;

public class TrackpadModeSelectView extends ConstraintLayout implements ITrackpadView,
        View.OnClickListener {

    /**
     * Values passed to onModeChanged: MODE_TRACK_PAD for the trackpad option, MODE_REMOTE for the
     * remote option.
     */
    private static final int MODE_TRACK_PAD = 0;
    private static final int MODE_REMOTE = 1;

    private final List<OnModeChangedListener> modeListeners = new ArrayList<>();

    private View trackpadModeView;
    private View remoteModeView;

    public TrackpadModeSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void notifyRemoteModeSelected() {
        // Listeners are called in the order they were added.
        for (OnModeChangedListener listener : modeListeners) {
            listener.onModeChanged(MODE_REMOTE);
        }
    }

    private void notifyTrackpadModeSelected() {
        for (OnModeChangedListener listener : modeListeners) {
            listener.onModeChanged(MODE_TRACK_PAD);
        }
    }

    @Override
    public void onBackClick() {
        // Back only hides the panel when it is showing.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the two option views are wired to this listener in onFinishInflate.
        if (id == R.id.mode_remote) {
            notifyRemoteModeSelected();
        } else if (id == R.id.mode_trackpad) {
            notifyTrackpadModeSelected();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        trackpadModeView = findViewById(R.id.mode_trackpad);
        remoteModeView = findViewById(R.id.mode_remote);

        trackpadModeView.setOnClickListener(this);
        remoteModeView.setOnClickListener(this);
    }

    @Override
    public void onHelpClick() {
        setVisibility(View.GONE);
    }

    @Override
    public void onModeClick() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowCurrentMode(int mode) {
        // The mode argument is not used; the panel simply hides.
        setVisibility(View.GONE);
    }

    public void addModeListener(OnModeChangedListener modeChangedListener) {
        // No duplicate check, so a listener added twice is notified twice per tap.
        modeListeners.add(modeChangedListener);
    }

    public interface OnModeChangedListener {
        void onModeChanged(int mode);
    }

}
