/*
 * Binds a LinearLayout root to three children, looked up by id in this order: a linear layout, an
 * included layout bound through RootOnlyBinding, and a NestedScrollView. Each view is stored
 * twice, under two field names that point at the same object, so callers can use either set. Only
 * bind is offered, so the caller supplies an inflated view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class PermissionScrollBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout mainItemRv;
    @NonNull
    public final RootOnlyBinding noCommonPermissionLayout;
    @NonNull
    public final NestedScrollView normalLl;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final LinearLayout cliContainer;

    @NonNull
    public final RootOnlyBinding cliEmptyView;

    @NonNull
    public final NestedScrollView cliList;

    private PermissionScrollBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout mainItemRv,
            @NonNull RootOnlyBinding noCommonPermissionLayout,
            @NonNull NestedScrollView normalLl) {
        this.rootView = rootView;
        // Each cli field gets the same reference as its counterpart. So mainItemRv and
        // cliContainer, noCommonPermissionLayout and cliEmptyView, and normalLl and cliList are
        // identical.
        this.cliContainer = mainItemRv;
        this.cliEmptyView = noCommonPermissionLayout;
        this.cliList = normalLl;
        this.mainItemRv = mainItemRv;
        this.noCommonPermissionLayout = noCommonPermissionLayout;
        this.normalLl = normalLl;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PermissionScrollBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The field mainItemRv is found under the id cliMainItemRv. If that view is missing,
            // the exception names this id.
            id = R.id.cliMainItemRv;
            LinearLayout mainItemRv = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (mainItemRv == null) {
                break missingId;
            }

            id = R.id.noCommonPermissionLayout;
            View noCommonPermissionLayout = ViewBindings.findChildViewById(rootView, id);
            if (noCommonPermissionLayout == null) {
                break missingId;
            }
            // Only the found view is passed on. Any check RootOnlyBinding.bind makes of it happens
            // before normalLl is looked up.
            RootOnlyBinding binding_noCommonPermissionLayout = RootOnlyBinding.bind(noCommonPermissionLayout);

            id = R.id.normalLl;
            NestedScrollView normalLl = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (normalLl == null) {
                break missingId;
            }

            return new PermissionScrollBinding((LinearLayout) rootView, mainItemRv, binding_noCommonPermissionLayout, normalLl);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
