/*
 * Wraps the display activity layout: it inflates or accepts the root view, looks up two included
 * child layouts by id, and binds each one through its own binding class. The results are exposed
 * as final fields alongside the CoordinatorLayout root. Both inflate overloads end in bind, so
 * every instance goes through the same lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ActivityDisplayBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final DeviceConnectionBinding cliView;
    @NonNull
    public final PermissionSwitchBinding mainView;

    private ActivityDisplayBinding(@NonNull CoordinatorLayout rootView,
            @NonNull DeviceConnectionBinding cliView, @NonNull PermissionSwitchBinding mainView) {
        this.rootView = rootView;
        this.cliView = cliView;
        this.mainView = mainView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDisplayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDisplayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for root, and
        // attaching is left to the next step. When attachToParent is true, parent must not be
        // null.
        View root = inflater.inflate(R.layout.activity_display, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDisplayBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id of the lookup in progress, so a break out of this block leaves it
        // naming the first view not found. For example, if cliView is found but mainView is not,
        // the message names the mainView resource.
        missingId: {
            id = R.id.cliView;
            View cliView = ViewBindings.findChildViewById(rootView, id);
            if (cliView == null) {
                break missingId;
            }
            DeviceConnectionBinding binding_cliView = DeviceConnectionBinding.bind(cliView);

            id = R.id.mainView;
            View mainView = ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }
            PermissionSwitchBinding binding_mainView = PermissionSwitchBinding.bind(mainView);

            // Throws ClassCastException if the given root is not a CoordinatorLayout.
            return new ActivityDisplayBinding((CoordinatorLayout) rootView, binding_cliView, binding_mainView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
