/*
 * Binds a list item layout with a ConstraintLayout root to its card background, name text and
 * picture image. Both inflate overloads inflate the item layout and pass the root to bind. bind
 * resolves the three children by id in order and throws NullPointerException naming the first id
 * it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class PcPanelItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final CardView backgroundCv;
    @NonNull
    public final TextView nameTv;
    @NonNull
    public final ImageView picIv;

    private PcPanelItemBinding(@NonNull ConstraintLayout rootView, @NonNull CardView backgroundCv,
            @NonNull TextView nameTv, @NonNull ImageView picIv) {
        this.rootView = rootView;
        this.backgroundCv = backgroundCv;
        this.nameTv = nameTv;
        this.picIv = picIv;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PcPanelItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PcPanelItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build the item's layout params
        // from the parent, while leaving the adding to the caller's choice. When attachToParent is
        // true, parent must not be null.
        View root = inflater.inflate(R.layout.item_pc_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PcPanelItemBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives all failures a single exit: any break skips the constructor and
        // falls through to the error path with id still set to the failed lookup. For example, it
        // names nameTv when backgroundCv exists but nameTv does not.
        missingId: {
            id = R.id.backgroundCv;
            CardView backgroundCv = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (backgroundCv == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.picIv;
            ImageView picIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (picIv == null) {
                break missingId;
            }

            return new PcPanelItemBinding((ConstraintLayout) rootView, backgroundCv, nameTv, picIv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
