/*
 * Binds a ConstraintLayout root that holds one ImageButton, found by id and exposed under two
 * field names that refer to the same button. There is no inflate method here, so callers pass an
 * already inflated view to bind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class CloseButtonBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageButton imgClose;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final ImageButton closeButton;

    private CloseButtonBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton imgClose) {
        this.rootView = rootView;
        // closeButton and imgClose are given the same object, so code may use either name.
        this.closeButton = imgClose;
        this.imgClose = imgClose;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CloseButtonBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.imgClose;
            ImageButton imgClose = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (imgClose == null) {
                break missingId;
            }

            return new CloseButtonBinding((ConstraintLayout) rootView, imgClose);
        }
        // Reached only when the lookup above breaks out of the block. getResourceName turns the
        // numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
