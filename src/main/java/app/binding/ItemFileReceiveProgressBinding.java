/*
 * Gives typed access to the item_file_receive_progress row: a LinearLayout holding an icon, a file
 * name, a state text and a cancel area. inflate creates the row and passes it to bind. bind checks
 * the four children in a fixed order and throws naming the first absent one, so a returned holder
 * never has a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ItemFileReceiveProgressBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout cancelRl;

    @NonNull
    public final TextView fileNameTv;

    @NonNull
    public final ImageView iconIv;

    @NonNull
    public final TextView stateTv;

    /**
     * Stores references to views inside the given hierarchy; the holder creates no views itself.
     */
    private ItemFileReceiveProgressBinding(@NonNull LinearLayout rootView,
                                           @NonNull RelativeLayout cancelRl,
                                           @NonNull TextView fileNameTv, @NonNull ImageView iconIv,
                                           @NonNull TextView stateTv) {
        this.rootView = rootView;
        this.cancelRl = cancelRl;
        this.fileNameTv = fileNameTv;
        this.iconIv = iconIv;
        this.stateTv = stateTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFileReceiveProgressBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // Passing false returns the row's own root for bind instead of the parent. Because
        // attaching is done by hand, parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.item_file_receive_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFileReceiveProgressBinding bind(@NonNull View rootView) {
        // Breaking out of the block reports the last looked-up ID as missing.
        int id;
        // Order is cancelRl, fileNameTv, iconIv, stateTv. If iconIv and stateTv are both absent,
        // the message names only iconIv, because the block is left at the first null.
        missingId: {
            id = R.id.cancelRl;
            // The generic lookup casts on assignment, so a view of another class under this ID
            // throws a ClassCastException instead of reaching the null check.
            RelativeLayout cancelRl = ViewBindings.findChildViewById(rootView, id);
            if (cancelRl == null) {
                break missingId;
            }

            id = R.id.fileNameTv;
            TextView fileNameTv = ViewBindings.findChildViewById(rootView, id);
            if (fileNameTv == null) {
                break missingId;
            }

            id = R.id.iconIv;
            ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
            if (iconIv == null) {
                break missingId;
            }

            id = R.id.stateTv;
            TextView stateTv = ViewBindings.findChildViewById(rootView, id);
            if (stateTv == null) {
                break missingId;
            }

            // Reached only with all four views present; the root must be a LinearLayout for the
            // cast.
            return new ItemFileReceiveProgressBinding((LinearLayout) rootView, cancelRl, fileNameTv,
                    iconIv, stateTv);
        }
        // Converts the numeric ID to its full resource name for the message; an ID unknown to
        // these resources makes this call throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
