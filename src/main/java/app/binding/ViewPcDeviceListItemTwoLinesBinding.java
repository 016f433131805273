/*
 * Gives typed access to the view_pc_device_list_item_two_lines row: a device image, a name, a tip
 * line and a cancel control under a RelativeLayout root. inflate builds the row and hands it to
 * bind. bind requires the four children in a fixed order and throws naming the first missing one,
 * so a returned holder never has a null field.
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

public final class ViewPcDeviceListItemTwoLinesBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout cancelBtn;

    @NonNull
    public final ImageView deviceImg;

    @NonNull
    public final TextView deviceName;

    @NonNull
    public final TextView tipTv;

    /**
     * Only assigns references to views already inside the given row.
     */
    private ViewPcDeviceListItemTwoLinesBinding(@NonNull RelativeLayout rootView,
                                                @NonNull LinearLayout cancelBtn,
                                                @NonNull ImageView deviceImg,
                                                @NonNull TextView deviceName, @NonNull TextView tipTv) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.deviceImg = deviceImg;
        this.deviceName = deviceName;
        this.tipTv = tipTv;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewPcDeviceListItemTwoLinesBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // Passing false makes the inflater return the row's own root for bind. Attaching is done
        // by hand, so parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.view_pc_device_list_item_two_lines, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPcDeviceListItemTwoLinesBinding bind(@NonNull View rootView) {
        // Breaking out of the block reports the last looked-up ID as missing.
        int id;
        // Order is cancel_btn, device_img, device_name, tip_tv. A row without the tip line fails
        // only at the last check, after the other three were found; its message names R.id.tip_tv.
        missingId: {
            id = R.id.cancel_btn;
            // The cancel control is declared as a LinearLayout, so only View-level calls such as
            // setOnClickListener are available on it, not Button methods.
            LinearLayout cancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelBtn == null) {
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

            id = R.id.tip_tv;
            TextView tipTv = ViewBindings.findChildViewById(rootView, id);
            if (tipTv == null) {
                break missingId;
            }

            // The root must be a RelativeLayout for this cast to succeed.
            return new ViewPcDeviceListItemTwoLinesBinding((RelativeLayout) rootView, cancelBtn,
                    deviceImg, deviceName, tipTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
