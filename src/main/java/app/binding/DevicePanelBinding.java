/*
 * Binds an already-inflated device panel whose root is a RelativeLayout and resolves eight
 * required children: two device-list containers, an empty-state layout, a connected FrameLayout,
 * an image, title and description texts, and a not-connected ScrollView. The class has no inflate
 * method, so callers must inflate the layout themselves and pass its root to bind. bind checks the
 * children in a fixed order and throws on the first missing one. Otherwise it passes them to the
 * private constructor, which stores each one under its id-derived name and under an alias.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.mobiledesktop.desktop.view.ListViewForScrollView;
import com.motorola.readyfor.plugin.appstreaming.R;

public final class DevicePanelBinding implements ViewBinding {
    /**
     * bind casts its argument to this type, so a root that is not a RelativeLayout fails with
     * ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout availableDevices;

    /**
     * This list type is imported from a different package than the one DeviceConnectionBinding
     * uses, so the two deviceListView fields have distinct classes.
     */
    @NonNull
    public final ListViewForScrollView deviceListView;

    @NonNull
    public final FrameLayout flConnected;

    @NonNull
    public final LinearLayout noAvalableDevices;

    @NonNull
    public final ImageView pcImgView;

    @NonNull
    public final TextView serviceDescTv;

    @NonNull
    public final ScrollView svNoConnect;

    @NonNull
    public final TextView titleTv;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final FrameLayout connectedLayout;

    @NonNull
    public final ListViewForScrollView deviceList;

    @NonNull
    public final LinearLayout deviceListLayout;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final ImageView illustrationImage;

    @NonNull
    public final ScrollView notConnectedLayout;

    @NonNull
    public final TextView serviceDesc;

    @NonNull
    public final TextView serviceTitle;

    private DevicePanelBinding(RelativeLayout rootView, LinearLayout availableDevices,
            ListViewForScrollView deviceListView, FrameLayout flConnected,
            LinearLayout noAvalableDevices, ImageView pcImgView, TextView serviceDescTv,
            ScrollView svNoConnect, TextView titleTv) {
        this.rootView = rootView;
        // The alias names differ from the ids: flConnected becomes connectedLayout,
        // availableDevices becomes deviceListLayout and noAvalableDevices becomes emptyLayout.
        this.connectedLayout = flConnected;
        this.deviceList = deviceListView;
        this.deviceListLayout = availableDevices;
        this.emptyLayout = noAvalableDevices;
        // pcImgView becomes illustrationImage, svNoConnect becomes notConnectedLayout, and titleTv
        // is exposed as serviceTitle.
        this.illustrationImage = pcImgView;
        this.notConnectedLayout = svNoConnect;
        this.serviceDesc = serviceDescTv;
        this.serviceTitle = titleTv;
        this.availableDevices = availableDevices;
        this.deviceListView = deviceListView;
        this.flConnected = flConnected;
        this.noAvalableDevices = noAvalableDevices;
        this.pcImgView = pcImgView;
        this.serviceDescTv = serviceDescTv;
        this.svNoConnect = svNoConnect;
        this.titleTv = titleTv;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DevicePanelBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required child view that is missing.
        int id;
        missingId: {
            // The id looked up is avalable_devices, which is spelled differently from the field it
            // fills, so searching the layout by the field name will not find this id.
            id = R.id.avalable_devices;
            LinearLayout availableDevices = ViewBindings.findChildViewById(rootView, id);
            if (availableDevices == null) {
                break missingId;
            }

            id = R.id.device_list_view;
            ListViewForScrollView deviceListView = ViewBindings.findChildViewById(rootView, id);
            if (deviceListView == null) {
                break missingId;
            }

            id = R.id.fl_connected;
            FrameLayout flConnected = ViewBindings.findChildViewById(rootView, id);
            if (flConnected == null) {
                break missingId;
            }

            // DeviceConnectionBinding looks up the same id, so both layouts must contain a view
            // under it for their bind calls to succeed.
            id = R.id.no_avalable_devices;
            LinearLayout noAvalableDevices = ViewBindings.findChildViewById(rootView, id);
            if (noAvalableDevices == null) {
                break missingId;
            }

            id = R.id.pc_img_view;
            ImageView pcImgView = ViewBindings.findChildViewById(rootView, id);
            if (pcImgView == null) {
                break missingId;
            }

            id = R.id.service_desc_tv;
            TextView serviceDescTv = ViewBindings.findChildViewById(rootView, id);
            if (serviceDescTv == null) {
                break missingId;
            }

            id = R.id.svNoConnect;
            ScrollView svNoConnect = ViewBindings.findChildViewById(rootView, id);
            if (svNoConnect == null) {
                break missingId;
            }

            id = R.id.title_tv;
            TextView titleTv = ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // Reached only when all eight children exist; the RelativeLayout cast happens here.
            return new DevicePanelBinding((RelativeLayout) rootView, availableDevices,
                    deviceListView, flConnected, noAvalableDevices, pcImgView, serviceDescTv,
                    svNoConnect, titleTv);
        }
        // Reports the resource name of the first missing child; for example, a missing title_tv
        // gives a name ending in id/title_tv.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
