/*
 * Holds typed references to the child views of a device-connection screen whose root is a
 * LinearLayout, so callers reach each view without repeated lookups. The static bind method looks
 * up fifteen required children of an already-inflated root in a fixed order, and either builds the
 * instance or throws on the first one that is absent. One of those children is wrapped by
 * RootOnlyBinding.bind instead of being kept as a raw view. Every child except deviceListView is
 * stored twice, under a field named after its id and under an alias, and both names hold the same
 * object.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.mobiledesktop.desktop.display.wireless.ListViewForScrollView;
import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * Instances come only from bind, because the constructor is private; every field is final, so the
 * references cannot change after binding.
 */
public final class DeviceConnectionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout connectedLl;

    @NonNull
    public final CardView deviceFoundCv;

    @NonNull
    public final ListViewForScrollView deviceListView;

    @NonNull
    public final TextView disconnect;

    @NonNull
    public final TextView disconnect2;

    @NonNull
    public final RelativeLayout disconnectopentrackpadRl;

    @NonNull
    public final LinearLayout noAvalableDevices;

    @NonNull
    public final RootOnlyBinding noCommonPermissionLayout;

    @NonNull
    public final ScrollView noConnectedSv;

    @NonNull
    public final TextView openTrackPad2Tv;

    @NonNull
    public final TextView openTrackPadTv;

    @NonNull
    public final LinearLayout resolutionLl;

    @NonNull
    public final TextView resolutionTv;

    @NonNull
    public final TextView serviceDescHDMITv;

    @NonNull
    public final TextView serviceDescWFDTv;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final RelativeLayout activeStateView;

    @NonNull
    public final TextView clientNameText;

    @NonNull
    public final TextView connectedHint;

    @NonNull
    public final LinearLayout connectedLayout;

    @NonNull
    public final CardView deviceListLayout;

    @NonNull
    public final TextView disconnectButton;

    @NonNull
    public final TextView disconnectEntry;

    @NonNull
    public final LinearLayout emptyView;

    @NonNull
    public final RootOnlyBinding guideLayout;

    @NonNull
    public final ScrollView noConnectLayout;

    @NonNull
    public final LinearLayout resolutionLayout;

    @NonNull
    public final TextView resolutionText;

    @NonNull
    public final TextView trackpadButton;

    @NonNull
    public final TextView trackpadEntry;

    /**
     * Takes the views in the same order bind finds them, then copies each into its id-named field
     * and, where one exists, its alias field.
     */
    private DeviceConnectionBinding(LinearLayout rootView, LinearLayout connectedLl,
            CardView deviceFoundCv, ListViewForScrollView deviceListView, TextView disconnect,
            TextView disconnect2, RelativeLayout disconnectopentrackpadRl,
            LinearLayout noAvalableDevices, RootOnlyBinding noCommonPermissionLayout,
            ScrollView noConnectedSv, TextView openTrackPad2Tv, TextView openTrackPadTv,
            LinearLayout resolutionLl, TextView resolutionTv, TextView serviceDescHDMITv,
            TextView serviceDescWFDTv) {
        this.rootView = rootView;
        // The aliases are assigned first, and some pairings do not follow the id names:
        // clientNameText is serviceDescWFDTv and connectedHint is serviceDescHDMITv.
        this.activeStateView = disconnectopentrackpadRl;
        this.clientNameText = serviceDescWFDTv;
        this.connectedHint = serviceDescHDMITv;
        this.connectedLayout = connectedLl;
        this.deviceListLayout = deviceFoundCv;
        // disconnectButton is the view with id disconnect2, and disconnectEntry is disconnect;
        // mixing these up would attach handlers to the other view.
        this.disconnectButton = disconnect2;
        this.disconnectEntry = disconnect;
        this.emptyView = noAvalableDevices;
        this.guideLayout = noCommonPermissionLayout;
        this.noConnectLayout = noConnectedSv;
        this.resolutionLayout = resolutionLl;
        this.resolutionText = resolutionTv;
        // This is the reverse of the disconnect pairing: trackpadButton is openTrackPadTv, while
        // trackpadEntry takes openTrackPad2Tv, the id ending in 2.
        this.trackpadButton = openTrackPadTv;
        this.trackpadEntry = openTrackPad2Tv;
        // The id-named fields receive the same objects as their aliases above, so a change made to
        // a view through either name shows through the other.
        this.connectedLl = connectedLl;
        this.deviceFoundCv = deviceFoundCv;
        this.deviceListView = deviceListView;
        this.disconnect = disconnect;
        this.disconnect2 = disconnect2;
        this.disconnectopentrackpadRl = disconnectopentrackpadRl;
        this.noAvalableDevices = noAvalableDevices;
        this.noCommonPermissionLayout = noCommonPermissionLayout;
        this.noConnectedSv = noConnectedSv;
        this.openTrackPad2Tv = openTrackPad2Tv;
        this.openTrackPadTv = openTrackPadTv;
        this.resolutionLl = resolutionLl;
        this.resolutionTv = resolutionTv;
        this.serviceDescHDMITv = serviceDescHDMITv;
        this.serviceDescWFDTv = serviceDescWFDTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceConnectionBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required child view that is missing.
        int id;
        missingId: {
            // Each step sets id before its lookup, so when the lookup returns null and the block
            // is left, id holds exactly that view's id for the message built after the block.
            id = R.id.connectedLl;
            // findChildViewById searches the descendants of rootView and skips rootView itself, so
            // a root carrying this id would not satisfy the check.
            LinearLayout connectedLl = ViewBindings.findChildViewById(rootView, id);
            if (connectedLl == null) {
                break missingId;
            }

            id = R.id.deviceFoundCv;
            CardView deviceFoundCv = ViewBindings.findChildViewById(rootView, id);
            if (deviceFoundCv == null) {
                break missingId;
            }

            id = R.id.deviceListView;
            ListViewForScrollView deviceListView = ViewBindings.findChildViewById(rootView, id);
            if (deviceListView == null) {
                break missingId;
            }

            id = R.id.disconnect;
            TextView disconnect = ViewBindings.findChildViewById(rootView, id);
            if (disconnect == null) {
                break missingId;
            }

            id = R.id.disconnect2;
            TextView disconnect2 = ViewBindings.findChildViewById(rootView, id);
            if (disconnect2 == null) {
                break missingId;
            }

            id = R.id.disconnectopentrackpadRl;
            RelativeLayout disconnectopentrackpadRl = ViewBindings.findChildViewById(rootView, id);
            if (disconnectopentrackpadRl == null) {
                break missingId;
            }

            id = R.id.no_avalable_devices;
            LinearLayout noAvalableDevices = ViewBindings.findChildViewById(rootView, id);
            if (noAvalableDevices == null) {
                break missingId;
            }

            id = R.id.noCommonPermissionLayout;
            // Looked up as a plain View because it is handed to RootOnlyBinding.bind; any
            // exception thrown inside that call propagates out of this method.
            View noCommonPermissionLayout = ViewBindings.findChildViewById(rootView, id);
            if (noCommonPermissionLayout == null) {
                break missingId;
            }
            RootOnlyBinding binding_noCommonPermissionLayout = RootOnlyBinding.bind(noCommonPermissionLayout);

            id = R.id.noConnectedSv;
            ScrollView noConnectedSv = ViewBindings.findChildViewById(rootView, id);
            if (noConnectedSv == null) {
                break missingId;
            }

            id = R.id.openTrackPad2Tv;
            TextView openTrackPad2Tv = ViewBindings.findChildViewById(rootView, id);
            if (openTrackPad2Tv == null) {
                break missingId;
            }

            id = R.id.openTrackPadTv;
            TextView openTrackPadTv = ViewBindings.findChildViewById(rootView, id);
            if (openTrackPadTv == null) {
                break missingId;
            }

            id = R.id.resolutionLl;
            LinearLayout resolutionLl = ViewBindings.findChildViewById(rootView, id);
            if (resolutionLl == null) {
                break missingId;
            }

            id = R.id.resolutionTv;
            TextView resolutionTv = ViewBindings.findChildViewById(rootView, id);
            if (resolutionTv == null) {
                break missingId;
            }

            id = R.id.serviceDescHDMITv;
            TextView serviceDescHDMITv = ViewBindings.findChildViewById(rootView, id);
            if (serviceDescHDMITv == null) {
                break missingId;
            }

            id = R.id.serviceDescWFDTv;
            TextView serviceDescWFDTv = ViewBindings.findChildViewById(rootView, id);
            if (serviceDescWFDTv == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeed. The root cast happens here, after the
            // children are checked, so a wrong root type shows up as ClassCastException rather
            // than as the missing-view message.
            return new DeviceConnectionBinding((LinearLayout) rootView, connectedLl, deviceFoundCv,
                    deviceListView, disconnect, disconnect2, disconnectopentrackpadRl,
                    noAvalableDevices, binding_noCommonPermissionLayout, noConnectedSv,
                    openTrackPad2Tv, openTrackPadTv, resolutionLl, resolutionTv, serviceDescHDMITv,
                    serviceDescWFDTv);
        }
        // Turns the int id into its resource name in the package:type/entry form, so a missing
        // resolutionTv, for example, is reported as a name ending in id/resolutionTv and not as a
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        // The prefix already ends in a space, so the resource name follows it directly.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
