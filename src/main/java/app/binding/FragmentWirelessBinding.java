/*
 * Gives typed access to the fragment_wireless layout: a LinearLayout root holding two device
 * lists, a refresh progress bar, headings, an empty-list message and a location-permission panel.
 * inflate always goes through bind, which looks up all ten child views in a fixed order. It either
 * returns a holder with every field non-null or throws naming the first missing ID. Six public
 * fields are second names for views already held under their layout-derived names, so both fields
 * refer to the same object and a change made through one is seen through the other.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.mobiledesktop.desktop.display.wireless.ListViewForScrollView;
import com.motorola.readyfor.plugin.appstreaming.R;

public final class FragmentWirelessBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnDevicesIncomplete;

    @NonNull
    public final TextView btnPermissionAllowLocation;

    @NonNull
    public final ListViewForScrollView deviceListView;

    @NonNull
    public final LinearLayout layoutPermissionMissingLocation;

    @NonNull
    public final TextView nearbyDevicesTv;

    @NonNull
    public final TextView noDeviceFound;

    @NonNull
    public final ProgressBar pbRefresh;

    @NonNull
    public final TextView previousDevicesTv;

    @NonNull
    public final ListViewForScrollView savedDeviceListView;

    @NonNull
    public final RelativeLayout wirelessTitleLyt;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final ListViewForScrollView nearbyDevicesList;

    @NonNull
    public final ListViewForScrollView previousDevicesList;

    @NonNull
    public final TextView noDeviceFoundTv;

    @NonNull
    public final LinearLayout permissionHint;

    @NonNull
    public final TextView permissionHintToggle;

    @NonNull
    public final TextView openSettingsButton;

    /**
     * Only assigns references to views that already exist in the given hierarchy; nothing is
     * created here.
     */
    private FragmentWirelessBinding(@NonNull LinearLayout rootView,
                                    @NonNull TextView btnDevicesIncomplete,
                                    @NonNull TextView btnPermissionAllowLocation,
                                    @NonNull ListViewForScrollView deviceListView,
                                    @NonNull LinearLayout layoutPermissionMissingLocation,
                                    @NonNull TextView nearbyDevicesTv,
                                    @NonNull TextView noDeviceFound, @NonNull ProgressBar pbRefresh,
                                    @NonNull TextView previousDevicesTv,
                                    @NonNull ListViewForScrollView savedDeviceListView,
                                    @NonNull RelativeLayout wirelessTitleLyt) {
        this.rootView = rootView;
        // Alias pairs set here: nearbyDevicesList with deviceListView, previousDevicesList with
        // savedDeviceListView, noDeviceFoundTv with noDeviceFound, permissionHint with
        // layoutPermissionMissingLocation, permissionHintToggle with btnDevicesIncomplete, and
        // openSettingsButton with btnPermissionAllowLocation.
        this.nearbyDevicesList = deviceListView;
        this.previousDevicesList = savedDeviceListView;
        this.noDeviceFoundTv = noDeviceFound;
        this.permissionHint = layoutPermissionMissingLocation;
        this.permissionHintToggle = btnDevicesIncomplete;
        this.openSettingsButton = btnPermissionAllowLocation;
        this.btnDevicesIncomplete = btnDevicesIncomplete;
        this.btnPermissionAllowLocation = btnPermissionAllowLocation;
        this.deviceListView = deviceListView;
        this.layoutPermissionMissingLocation = layoutPermissionMissingLocation;
        this.nearbyDevicesTv = nearbyDevicesTv;
        this.noDeviceFound = noDeviceFound;
        this.pbRefresh = pbRefresh;
        this.previousDevicesTv = previousDevicesTv;
        this.savedDeviceListView = savedDeviceListView;
        this.wirelessTitleLyt = wirelessTitleLyt;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent must be non-null whenever attachToParent is true, because addView is called on it
     * directly; pass null and false to get a detached root.
     */
    @NonNull
    public static FragmentWirelessBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the fragment's own root rather than the parent,
        // so bind always receives the LinearLayout it expects.
        View root = inflater.inflate(R.layout.fragment_wireless, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWirelessBinding bind(@NonNull View rootView) {
        // Breaking out of the block reports the last looked-up ID as missing.
        int id;
        // Worked case: if btn_devices_incomplete and btn_permission_allow_location are found but
        // deviceListView is not, id is R.id.deviceListView when control leaves the block, and the
        // later IDs are never checked.
        missingId: {
            id = R.id.btn_devices_incomplete;
            TextView btnDevicesIncomplete = ViewBindings.findChildViewById(rootView, id);
            if (btnDevicesIncomplete == null) {
                break missingId;
            }

            id = R.id.btn_permission_allow_location;
            TextView btnPermissionAllowLocation = ViewBindings.findChildViewById(rootView, id);
            if (btnPermissionAllowLocation == null) {
                break missingId;
            }

            id = R.id.deviceListView;
            // findChildViewById is generic, so its result is assigned to the declared type without
            // a written cast; a view of another class under this ID fails with a
            // ClassCastException at this assignment.
            ListViewForScrollView deviceListView = ViewBindings.findChildViewById(rootView, id);
            if (deviceListView == null) {
                break missingId;
            }

            id = R.id.layout_permission_missing_location;
            LinearLayout layoutPermissionMissingLocation = ViewBindings.findChildViewById(rootView, id);
            if (layoutPermissionMissingLocation == null) {
                break missingId;
            }

            id = R.id.nearbyDevicesTv;
            TextView nearbyDevicesTv = ViewBindings.findChildViewById(rootView, id);
            if (nearbyDevicesTv == null) {
                break missingId;
            }

            id = R.id.no_device_found;
            TextView noDeviceFound = ViewBindings.findChildViewById(rootView, id);
            if (noDeviceFound == null) {
                break missingId;
            }

            id = R.id.pb_refresh;
            ProgressBar pbRefresh = ViewBindings.findChildViewById(rootView, id);
            if (pbRefresh == null) {
                break missingId;
            }

            id = R.id.previousDevicesTv;
            TextView previousDevicesTv = ViewBindings.findChildViewById(rootView, id);
            if (previousDevicesTv == null) {
                break missingId;
            }

            id = R.id.savedDeviceListView;
            ListViewForScrollView savedDeviceListView = ViewBindings.findChildViewById(rootView, id);
            if (savedDeviceListView == null) {
                break missingId;
            }

            id = R.id.wireless_title_lyt;
            RelativeLayout wirelessTitleLyt = ViewBindings.findChildViewById(rootView, id);
            if (wirelessTitleLyt == null) {
                break missingId;
            }

            // Reached only when all ten views were found; the root itself must be a LinearLayout
            // for the cast to succeed.
            return new FragmentWirelessBinding((LinearLayout) rootView, btnDevicesIncomplete,
                    btnPermissionAllowLocation, deviceListView, layoutPermissionMissingLocation,
                    nearbyDevicesTv, noDeviceFound, pbRefresh, previousDevicesTv,
                    savedDeviceListView, wirelessTitleLyt);
        }
        // getResourceName turns the numeric ID into its full package:type/entry name so the
        // message is readable, and throws Resources.NotFoundException if these resources do not
        // know the ID.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers therefore see a NullPointerException, not a null return, when the layout lacks
        // any required view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
