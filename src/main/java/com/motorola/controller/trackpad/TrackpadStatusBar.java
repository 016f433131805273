/*
 * Header bar for the trackpad screen that sends taps on its buttons to the registered
 * OnStatusBarClickListener objects and switches its own content between a header view and a helper
 * view. onFinishInflate looks up each child by id and makes this class the click handler. onClick
 * then dispatches by view id: the back, mode and chooser buttons are handled here, and the rest
 * are only forwarded. The mode last passed to onShowCurrentMode picks the title restored by the
 * back button. The last rotation-lock flag is kept so refreshRotationButton can recompute the
 * rotation button from a mode alone.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;

public class TrackpadStatusBar extends ConstraintLayout implements ITrackpadView, View.OnClickListener {
    protected ImageView mClose;
    protected ImageView mRotation;
    protected ImageView mHelper;
    protected ImageView mBack;
    protected ImageView mMode;
    protected ImageView mChooser;
    protected ImageView mPointerMode;
    private TextView mTitle;
    protected TextView mMsgText;
    private View mHelpers;
    private View mHeader;
    /**
     * Last mode from onShowCurrentMode; 0 selects the trackpad title and any other value the air
     * mouse title.
     */
    private int mCurrentMode;
    private boolean mShowRotationLocked = false;
    /**
     * Listeners are notified in the order added; addClickListener does not check for duplicates,
     * so a listener added twice is called twice.
     */
    protected final List<OnStatusBarClickListener> listeners = new ArrayList<>();

    public TrackpadStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Interface definition for status bar button click event.
     */
    public interface OnStatusBarClickListener {
        /**
         * Notify close button has been clicked.
         */
        void onCloseClick();
        /**
         * Notify screen rotation button has been clicked.
         */
        void onRotationClick();
        /**
         * Notify help button has been clicked.
         */
        void onHelpClick();
        /**
         * Notify mode panel button has been clicked.
         */
        void onModeClick();
        /**
         * Notify back button has been clicked.
         */
        void onBackClick();
        /**
         * Notify pointer mode button clicked.
         */
        default void onPointerModeClick() {}
    }

    private void notifyCloseClick() {
        for (OnStatusBarClickListener listener: listeners) {
            listener.onCloseClick();
        }
    }

    private void notifyRotationClick() {
        for (OnStatusBarClickListener listener: listeners) {
            listener.onRotationClick();
        }
    }

    private void notifyHelpClick() {
        for (OnStatusBarClickListener listener: listeners) {
            listener.onHelpClick();
        }
    }

    private void notifyPointerModeClick() {
        for (OnStatusBarClickListener listener: listeners) {
            listener.onPointerModeClick();
        }
    }

    /**
     * Restores the header and the current mode's title and hides the helper view before telling
     * listeners, so each listener sees the header state already restored.
     */
    private void goBack() {
        Resources rm = getResources();
        String title;
        if (mCurrentMode == 0) {
            title = rm.getString(R.string.trackpad_title);
        } else {
            title = rm.getString((R.string.air_mouse_title));
        }
        mTitle.setText(title);
        mHelpers.setVisibility(GONE);
        mHeader.setVisibility(VISIBLE);
        for (OnStatusBarClickListener listener: listeners) {
            listener.onBackClick();
        }
    }

    /**
     * Being public, this is also reachable outside onClick; either way listeners get onModeClick
     * after the title and views have changed.
     */
    public void showModePanel() {
        Resources rm = getResources();
        final String title = rm.getString(R.string.trackpad_mode_title);
        mTitle.setText(title);
        mHelpers.setVisibility(VISIBLE);
        mHeader.setVisibility(GONE);
        for (OnStatusBarClickListener listener: listeners) {
            listener.onModeClick();
        }
    }

    /**
     * Ids with no matching branch are ignored. The chooser button goes straight to the
     * TrackpadController instance rather than through the listeners.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            notifyCloseClick();
        } else if (id == R.id.iv_rotation) {
            notifyRotationClick();
        } else if (id == R.id.iv_helper) {
            notifyHelpClick();
        } else if (id == R.id.iv_back) {
            goBack();
        } else if (id == R.id.iv_mode) {
            showModePanel();
        } else if (id == R.id.iv_chooser) {
            TrackpadController.getInstance(mContext).requestDesktopSplashScreen();
        } else if (id == R.id.iv_pointer_mode) {
            notifyPointerModeClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A button missing from the layout just gets no click handler. mTitle, mHelpers, mHeader,
        // mRotation and mPointerMode are later used without null checks, so layouts used with
        // those methods must contain them.
        mClose = findViewById(R.id.iv_close);
        if (mClose != null) {
            mClose.setOnClickListener(this);
        }
        mRotation = findViewById(R.id.iv_rotation);
        if (mRotation != null) {
            mRotation.setOnClickListener(this);
        }
        mHelper = findViewById(R.id.iv_helper);
        if (mHelper != null) {
            mHelper.setOnClickListener(this);
        }
        mBack = findViewById(R.id.iv_back);
        if (mBack != null) {
            mBack.setOnClickListener(this);
        }
        mMode = findViewById(R.id.iv_mode);
        if (mMode != null) {
            mMode.setOnClickListener(this);
        }
        mPointerMode = findViewById(R.id.iv_pointer_mode);
        if (mPointerMode != null) {
            mPointerMode.setOnClickListener(this);
        }
        mTitle = findViewById(R.id.tv_title);
        mHelpers = findViewById(R.id.helper_header);
        mChooser = findViewById(R.id.iv_chooser);
        if (mChooser != null) {
            mChooser.setOnClickListener(this);
        }
        mMsgText = findViewById(R.id.title);
        mHeader = findViewById(R.id.track_pad_header);
        if (mHeader != null) {
            // Only the right padding is changed, set to the cutout's right safe inset; start, top
            // and bottom padding stay as they were.
            mHeader.setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (insets == null) {
                        return null;
                    }
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        int left = displayCutout.getSafeInsetLeft();
                        int right = displayCutout.getSafeInsetRight();
                        v.setPadding(v.getPaddingStart(), v.getPaddingTop(),
                                right, v.getPaddingBottom());
                    }
                    // Insets are returned unchanged rather than consumed.
                    return insets;
                }
            });
        }
    }

    /**
     * Overrides the ITrackpadView callback, not reached from onClick: it shows the help text with
     * the helper view and hides the header, without notifying listeners.
     */
    @Override
    public void onHelpClick() {
        Resources rm = getResources();
        final String title = rm.getString(R.string.helper_text);
        mTitle.setText(title);
        mHelpers.setVisibility(VISIBLE);
        mHeader.setVisibility(GONE);
    }

    /**
     * Stores the mode for the back button, restores the header and writes the mode title into
     * mMsgText rather than mTitle; the pointer-mode button is hidden on every call.
     */
    @Override
    public void onShowCurrentMode(int mode) {
        mCurrentMode = mode;
        mHelpers.setVisibility(GONE);
        mHeader.setVisibility(VISIBLE);
        Resources rm = getResources();
        String title;
        if (mode == 0) {
            title = rm.getString(R.string.trackpad_title);
        } else {
            title = rm.getString(R.string.air_mouse_title);
        }
        mMsgText.setText(title);
        mPointerMode.setVisibility(GONE);
    }


    @Override
    public void onPointerModeChanged(int pointerMode) {
        // 0 shows the mouse icon and 1 the laser icon; other values leave the current icon in
        // place.
        switch (pointerMode) {
            case 0:
                mPointerMode.setImageDrawable(
                        getContext().getDrawable(R.drawable.trackpad_actionbar_mouse));
                break;
            case 1:
                mPointerMode.setImageDrawable(
                        getContext().getDrawable(R.drawable.trackpad_actionbar_laser));
                break;
            default:
                break;
        }
    }

    public void addClickListener(OnStatusBarClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Set rotation button visibility.
     */
    public void setRotationButtonVisibility(int mode, boolean showRotationLocked) {
        // Stored so refreshRotationButton can reuse the same lock state with a new mode.
        mShowRotationLocked = showRotationLocked;
        int visibility;
        // Visible only when rotation is not locked and mode is neither 1 nor 2; for
        // example, 0 or 3 shows the button.
        if (!mShowRotationLocked
                && (mode != 1)
                && (mode != 2)) {
            visibility = VISIBLE;
        } else {
            visibility = GONE;
        }
        mRotation.setVisibility(visibility);
    }

    /**
     * Refresh the rotation button visibility, keeping the current rotation lock state.
     */
    public void refreshRotationButton(int mode) {
        setRotationButtonVisibility(mode, mShowRotationLocked);
    }
}
