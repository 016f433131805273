/*
 * Wraps a layout whose LinearLayout root has no child views to look up; bind only checks the root
 * for null and casts it.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RootOnlyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private RootOnlyBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RootOnlyBinding bind(@NonNull View rootView) {
        // The explicit check gives a clear message for a null root. A non-null root that is not a
        // LinearLayout fails at the cast with a ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new RootOnlyBinding((LinearLayout) rootView);
    }
}
