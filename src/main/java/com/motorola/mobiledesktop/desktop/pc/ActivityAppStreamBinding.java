/*
 * Gives typed access to the activity_app_streaming screen: a CoordinatorLayout with a title, an
 * illustration, a device list section, an opened-apps list with a close-all control, and a panel
 * for when no apps are open. Both inflate forms end in bind. bind looks up eight children in a
 * fixed order and throws naming the first missing one; otherwise it returns a holder whose fields
 * are all non-null.
 */
package com.motorola.mobiledesktop.desktop.pc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.mobiledesktop.desktop.view.ListViewForScrollView;
import com.motorola.readyfor.plugin.appstreaming.R;

public final class ActivityAppStreamBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView closeAllTv;

    @NonNull
    public final ListViewForScrollView deviceListView;

    @NonNull
    public final LinearLayout devicesLyt;

    @NonNull
    public final ImageView illustrationImg;

    @NonNull
    public final LinearLayout noOpenAppsLyt;

    @NonNull
    public final ListViewForScrollView openedAppsListView;

    @NonNull
    public final LinearLayout openedAppsLyt;

    @NonNull
    public final TextView titleTv;

    /**
     * Only assigns references to views already inside the given hierarchy.
     */
    private ActivityAppStreamBinding(@NonNull CoordinatorLayout rootView,
                                        @NonNull TextView closeAllTv,
                                        @NonNull ListViewForScrollView deviceListView,
                                        @NonNull LinearLayout devicesLyt,
                                        @NonNull ImageView illustrationImg,
                                        @NonNull LinearLayout noOpenAppsLyt,
                                        @NonNull ListViewForScrollView openedAppsListView,
                                        @NonNull LinearLayout openedAppsLyt, @NonNull TextView titleTv) {
        this.rootView = rootView;
        this.closeAllTv = closeAllTv;
        this.deviceListView = deviceListView;
        this.devicesLyt = devicesLyt;
        this.illustrationImg = illustrationImg;
        this.noOpenAppsLyt = noOpenAppsLyt;
        this.openedAppsListView = openedAppsListView;
        this.openedAppsLyt = openedAppsLyt;
        this.titleTv = titleTv;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAppStreamBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes from XML are not applied to any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAppStreamBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the screen's own root for bind rather than the
        // parent. Attaching is done by hand, so parent must be non-null whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.activity_app_streaming, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAppStreamBinding bind(@NonNull View rootView) {
        // Breaking out of the block reports the last looked-up ID as missing.
        int id;
        // Order is closeAllTv, deviceListView, devicesLyt, illustrationImg, noOpenAppsLyt,
        // openedAppsListView, openedAppsLyt, title_tv. If both lists are absent, the message names
        // deviceListView, since it is checked second.
        missingId: {
            id = R.id.closeAllTv;
            TextView closeAllTv = ViewBindings.findChildViewById(rootView, id);
            if (closeAllTv == null) {
                break missingId;
            }

            id = R.id.deviceListView;
            // The ID matches the one FragmentWirelessBinding looks up, but the field here is typed
            // with the ListViewForScrollView from a different package. The lookup stays under this
            // root, and the two classes are not interchangeable.
            ListViewForScrollView deviceListView = ViewBindings.findChildViewById(rootView, id);
            if (deviceListView == null) {
                break missingId;
            }

            id = R.id.devicesLyt;
            LinearLayout devicesLyt = ViewBindings.findChildViewById(rootView, id);
            if (devicesLyt == null) {
                break missingId;
            }

            id = R.id.illustrationImg;
            ImageView illustrationImg = ViewBindings.findChildViewById(rootView, id);
            if (illustrationImg == null) {
                break missingId;
            }

            id = R.id.noOpenAppsLyt;
            LinearLayout noOpenAppsLyt = ViewBindings.findChildViewById(rootView, id);
            if (noOpenAppsLyt == null) {
                break missingId;
            }

            id = R.id.openedAppsListView;
            ListViewForScrollView openedAppsListView = ViewBindings.findChildViewById(rootView, id);
            if (openedAppsListView == null) {
                break missingId;
            }

            id = R.id.openedAppsLyt;
            LinearLayout openedAppsLyt = ViewBindings.findChildViewById(rootView, id);
            if (openedAppsLyt == null) {
                break missingId;
            }

            id = R.id.title_tv;
            TextView titleTv = ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // Argument order must match the constructor, because several arguments share a type:
            // three LinearLayouts, two lists and two TextViews. Swapping two of the same type
            // would compile but bind the wrong views. The root must be a CoordinatorLayout for the
            // cast.
            return new ActivityAppStreamBinding((CoordinatorLayout) rootView, closeAllTv,
                    deviceListView, devicesLyt, illustrationImg, noOpenAppsLyt, openedAppsListView,
                    openedAppsLyt, titleTv);
        }
        // getResourceName gives the full package:type/entry name for the message, and throws
        // Resources.NotFoundException if these resources do not know the ID.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers see a NullPointerException rather than a holder with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
