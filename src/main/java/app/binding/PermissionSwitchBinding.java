/*
 * Binds a LinearLayout root holding a content FrameLayout and a PermissionAndSwitchView. The class
 * has no inflate method, so callers pass an inflated root to bind, which requires both children in
 * that order and throws on the first one missing. The fields have no aliases.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchView;
import com.motorola.readyfor.plugin.appstreaming.R;

public final class PermissionSwitchBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout flContent;

    @NonNull
    public final PermissionAndSwitchView viewDisplayPermissionAndSwitch;

    private PermissionSwitchBinding(LinearLayout rootView, FrameLayout flContent,
            PermissionAndSwitchView viewDisplayPermissionAndSwitch) {
        this.rootView = rootView;
        this.flContent = flContent;
        this.viewDisplayPermissionAndSwitch = viewDisplayPermissionAndSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PermissionSwitchBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required child view that is missing.
        int id;
        missingId: {
            id = R.id.fl_content;
            FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
            if (flContent == null) {
                break missingId;
            }

            id = R.id.view_display_permission_and_switch;
            // Typed as the custom view class, so the element with this id must be that class or a
            // subclass; otherwise the assignment fails with ClassCastException.
            PermissionAndSwitchView viewDisplayPermissionAndSwitch = ViewBindings.findChildViewById(rootView, id);
            if (viewDisplayPermissionAndSwitch == null) {
                break missingId;
            }

            // Reached only when both children exist; the LinearLayout cast happens here.
            return new PermissionSwitchBinding((LinearLayout) rootView, flContent, viewDisplayPermissionAndSwitch);
        }
        // For example, a missing fl_content gives a message ending in id/fl_content.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
