/*
 * Gives typed access to the item_app_info row: an app icon inside a card, the app name and a state
 * checkbox under a RelativeLayout root. Both inflate overloads end in bind. bind requires all four
 * children and throws naming the first one it cannot find, so a returned holder never has a null
 * field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ItemAppInfoBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CardView appIconCv;

    @NonNull
    public final ImageView appIconIv;

    @NonNull
    public final TextView appNameTv;

    @NonNull
    public final CheckBox stateCb;

    private ItemAppInfoBinding(@NonNull RelativeLayout rootView, @NonNull CardView appIconCv,
                               @NonNull ImageView appIconIv, @NonNull TextView appNameTv,
                               @NonNull CheckBox stateCb) {
        this.rootView = rootView;
        this.appIconCv = appIconCv;
        this.appIconIv = appIconIv;
        this.appNameTv = appNameTv;
        this.stateCb = stateCb;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAppInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes from XML are not applied; use the
        // three-argument form with the target container when those attributes matter.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAppInfoBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the row's own root, which bind needs; with true
        // it would return the parent. Attaching is then done with addView, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.item_app_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAppInfoBinding bind(@NonNull View rootView) {
        // Breaking out of the block reports the last looked-up ID as missing.
        int id;
        // Lookups go icon card, icon image, name, checkbox. A row missing only the checkbox passes
        // the first three checks and reports R.id.state_cb; a row missing both the image and the
        // checkbox reports only R.id.app_icon_iv.
        missingId: {
            id = R.id.app_icon_cv;
            // The generic lookup casts on assignment, so a view of another class under this ID
            // throws a ClassCastException here rather than returning null.
            CardView appIconCv = ViewBindings.findChildViewById(rootView, id);
            if (appIconCv == null) {
                break missingId;
            }

            id = R.id.app_icon_iv;
            ImageView appIconIv = ViewBindings.findChildViewById(rootView, id);
            if (appIconIv == null) {
                break missingId;
            }

            id = R.id.app_name_tv;
            TextView appNameTv = ViewBindings.findChildViewById(rootView, id);
            if (appNameTv == null) {
                break missingId;
            }

            id = R.id.state_cb;
            CheckBox stateCb = ViewBindings.findChildViewById(rootView, id);
            if (stateCb == null) {
                break missingId;
            }

            // The root must be a RelativeLayout for this cast to succeed.
            return new ItemAppInfoBinding((RelativeLayout) rootView, appIconCv, appIconIv,
                    appNameTv, stateCb);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
