/*
 * Binds one settings row: a RelativeLayout root with a title, a description, an ImageView, a
 * CardView and a selection CheckBox. inflate reads item_pc_panel_settings and hands the root to
 * bind, which checks five children in order and throws on the first one missing. desTv, iconIv and
 * selectStateCb are also exposed as descTv, icon and selectState, which hold the same objects.
 * titleTv and iconCv have one name each.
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

public final class PcPanelSettingsItemBinding implements ViewBinding {
    /**
     * bind casts its argument to RelativeLayout only after every child is found, so any other root
     * type fails with ClassCastException there.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView desTv;

    @NonNull
    public final CardView iconCv;

    @NonNull
    public final ImageView iconIv;

    @NonNull
    public final CheckBox selectStateCb;

    @NonNull
    public final TextView titleTv;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final TextView descTv;

    /**
     * Refers to the ImageView iconIv, not to the CardView iconCv, which has a similar name.
     */
    @NonNull
    public final ImageView icon;

    @NonNull
    public final CheckBox selectState;

    private PcPanelSettingsItemBinding(RelativeLayout rootView, TextView desTv, CardView iconCv,
            ImageView iconIv, CheckBox selectStateCb, TextView titleTv) {
        this.rootView = rootView;
        // descTv is spelled differently from desTv but is the same TextView.
        this.descTv = desTv;
        this.icon = iconIv;
        this.selectState = selectStateCb;
        this.desTv = desTv;
        this.iconCv = iconCv;
        this.iconIv = iconIv;
        this.selectStateCb = selectStateCb;
        this.titleTv = titleTv;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PcPanelSettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the row is not attached and gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PcPanelSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the inflater returns the row root for bind; the row is added to
        // parent afterwards only on request.
        View root = inflater.inflate(R.layout.item_pc_panel_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PcPanelSettingsItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required child view that is missing.
        int id;
        missingId: {
            id = R.id.desTv;
            TextView desTv = ViewBindings.findChildViewById(rootView, id);
            if (desTv == null) {
                break missingId;
            }

            id = R.id.iconCv;
            CardView iconCv = ViewBindings.findChildViewById(rootView, id);
            if (iconCv == null) {
                break missingId;
            }

            id = R.id.iconIv;
            ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
            if (iconIv == null) {
                break missingId;
            }

            // findChildViewById is generic, so a view with this id that is not a CheckBox fails
            // with ClassCastException at this assignment rather than producing the missing-view
            // message.
            id = R.id.selectStateCb;
            CheckBox selectStateCb = ViewBindings.findChildViewById(rootView, id);
            if (selectStateCb == null) {
                break missingId;
            }

            id = R.id.titleTv;
            TextView titleTv = ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // Reached only when all five children have been found.
            return new PcPanelSettingsItemBinding((RelativeLayout) rootView, desTv, iconCv, iconIv,
                    selectStateCb, titleTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
