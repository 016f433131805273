/*
 * Gives typed access to the activity_pc_feature layout: a CoordinatorLayout root holding two
 * included sub-layouts, each wrapped in its own binding. Callers either inflate the layout or pass
 * an already inflated root. Both paths end in bind, which finds each required child by ID, wraps
 * it, and throws a NullPointerException naming the first ID it cannot find.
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

public final class ActivityPcFeatureBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final PermissionScrollBinding cliView;

    @NonNull
    public final ServiceListBinding mainView;

    private ActivityPcFeatureBinding(@NonNull CoordinatorLayout rootView,
                                     @NonNull PermissionScrollBinding cliView,
                                     @NonNull ServiceListBinding mainView) {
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
    public static ActivityPcFeatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPcFeatureBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout's own root, which bind needs; with
        // true it would return the parent. Attaching is done by hand below, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_pc_feature, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPcFeatureBinding bind(@NonNull View rootView) {
        // Breaking out of the block reports the last looked-up ID as missing.
        int id;
        missingId: {
            id = R.id.cliView;
            View cliView = ViewBindings.findChildViewById(rootView, id);
            if (cliView == null) {
                break missingId;
            }
            // Each sub-binding is built as soon as its view is found, so anything it throws
            // surfaces before mainView is even looked up.
            PermissionScrollBinding binding_cliView = PermissionScrollBinding.bind(cliView);

            id = R.id.mainView;
            View mainView = ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }
            ServiceListBinding binding_mainView = ServiceListBinding.bind(mainView);

            // The cast requires the layout's root to be a CoordinatorLayout; any other root type
            // fails here with a ClassCastException.
            return new ActivityPcFeatureBinding((CoordinatorLayout) rootView, binding_cliView,
                    binding_mainView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
