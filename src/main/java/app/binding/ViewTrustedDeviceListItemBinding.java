/*
 * Gives typed access to the view_trusted_device_list_item row: a device image, a device name and a
 * delete image under a RelativeLayout root. inflate builds the row and passes it to bind. bind
 * finds the three children in a fixed order and throws naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ViewTrustedDeviceListItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView delImg;

    @NonNull
    public final ImageView deviceImg;

    @NonNull
    public final TextView deviceName;

    /**
     * Stores references only; no view is created here.
     */
    private ViewTrustedDeviceListItemBinding(@NonNull RelativeLayout rootView,
                                             @NonNull ImageView delImg,
                                             @NonNull ImageView deviceImg,
                                             @NonNull TextView deviceName) {
        this.rootView = rootView;
        this.delImg = delImg;
        this.deviceImg = deviceImg;
        this.deviceName = deviceName;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewTrustedDeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent,
                                                           boolean attachToParent) {
        // Passing false returns the row's own root rather than the parent, so bind receives the
        // RelativeLayout it casts to. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.view_trusted_device_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewTrustedDeviceListItemBinding bind(@NonNull View rootView) {
        // Breaking out of the block reports the last looked-up ID as missing.
        int id;
        // Order is del_img, device_img, device_name. device_img and device_name are the same IDs
        // that ViewPcDeviceListItemTwoLinesBinding uses, but each lookup searches only under the
        // given root, so rows of the two kinds do not mix.
        missingId: {
            id = R.id.del_img;
            ImageView delImg = ViewBindings.findChildViewById(rootView, id);
            if (delImg == null) {
                break missingId;
            }

            id = R.id.device_img;
            ImageView deviceImg = ViewBindings.findChildViewById(rootView, id);
            if (deviceImg == null) {
                break missingId;
            }

            id = R.id.device_name;
            TextView deviceName = ViewBindings.findChildViewById(rootView, id);
            if (deviceName == null) {
                break missingId;
            }

            // Reached only with all three views present; the root must be a RelativeLayout for the
            // cast.
            return new ViewTrustedDeviceListItemBinding((RelativeLayout) rootView, delImg, deviceImg,
                    deviceName);
        }
        // Converts the numeric ID to its full resource name for the message; an ID unknown to
        // these resources makes this call throw Resources.NotFoundException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
