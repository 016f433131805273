/*
 * Binds one row of the device-list dialog: a LinearLayout root holding an icon and a name text.
 * inflate builds the row from dialog_device_list_item and hands it to bind, which requires both
 * children and throws on the first one missing. Only the three-argument inflate exists, so callers
 * must pass a parent, or null, explicitly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class DialogDeviceListItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView deviceIcon;

    @NonNull
    public final TextView deviceNameTv;

    /**
     * The name text arrives as deviceName, after its id, and is stored in deviceNameTv; this class
     * has no alias fields.
     */
    private DialogDeviceListItemBinding(LinearLayout rootView, ImageView deviceIcon,
            TextView deviceName) {
        this.rootView = rootView;
        this.deviceIcon = deviceIcon;
        this.deviceNameTv = deviceName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogDeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the row by hand only when asked, so bind always
        // receives the row root rather than the parent; parent must be non-null in that case.
        View root = inflater.inflate(R.layout.dialog_device_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogDeviceListItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required child view that is missing.
        int id;
        missingId: {
            id = R.id.device_icon;
            ImageView deviceIcon = ViewBindings.findChildViewById(rootView, id);
            if (deviceIcon == null) {
                break missingId;
            }

            // Phone2PcItemBinding looks up the same device_name id; each lookup searches only its
            // own root's descendants.
            id = R.id.device_name;
            TextView deviceName = ViewBindings.findChildViewById(rootView, id);
            if (deviceName == null) {
                break missingId;
            }

            return new DialogDeviceListItemBinding((LinearLayout) rootView, deviceIcon, deviceName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
