/*
 * Binds one list item: a FrameLayout root holding a content LinearLayout, device name and brand
 * texts, an icon, status texts and images, and four CardViews named send, cancel, success and
 * failure. inflate reads item_phone2pc and hands the root to bind, which checks fourteen children
 * in a fixed order and throws on the first one missing. The constructor stores ten of the views a
 * second time under alias fields. brandNameTv, prepareTv, sendingTv and singleDeviceNameTv have
 * only their id-derived names.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class Phone2PcItemBinding implements ViewBinding {
    /**
     * This is the FrameLayout passed to bind, not rootLl; rootLl, also exposed as contentLayout,
     * is a LinearLayout child found under the id root_ll.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView brandNameTv;

    @NonNull
    public final CardView cancelCv;

    /**
     * This is the TextView with id device_name. deviceNameTv holds the same object, and it is a
     * different view from singleDeviceNameTv.
     */
    @NonNull
    public final TextView deviceName;

    @NonNull
    public final LinearLayout deviceNameAndBrandLl;

    @NonNull
    public final CardView failureCv;

    @NonNull
    public final ImageView iconIv;

    @NonNull
    public final TextView prepareTv;

    @NonNull
    public final LinearLayout rootLl;

    @NonNull
    public final CardView sendCv;

    @NonNull
    public final ImageView sendSendingIv;

    @NonNull
    public final ImageView sendWaitingIv;

    @NonNull
    public final TextView sendingTv;

    /**
     * A separate TextView from deviceName, with no alias field.
     */
    @NonNull
    public final TextView singleDeviceNameTv;

    @NonNull
    public final CardView successCv;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final CardView sendCard;

    @NonNull
    public final CardView cancelCard;

    @NonNull
    public final CardView successCard;

    @NonNull
    public final CardView failureCard;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageView sendSendingIcon;

    @NonNull
    public final ImageView sendWaitingIcon;

    @NonNull
    public final TextView deviceNameTv;

    @NonNull
    public final LinearLayout deviceNameBrandLayout;

    @NonNull
    public final LinearLayout contentLayout;

    private Phone2PcItemBinding(FrameLayout rootView, TextView brandNameTv, CardView cancelCv,
            TextView deviceName, LinearLayout deviceNameAndBrandLl, CardView failureCv,
            ImageView iconIv, TextView prepareTv, LinearLayout rootLl, CardView sendCv,
            ImageView sendSendingIv, ImageView sendWaitingIv, TextView sendingTv,
            TextView singleDeviceNameTv, CardView successCv) {
        this.rootView = rootView;
        // The four card aliases map onto send_cv, cancel_cv, success_cv and failure_cv, in that
        // order.
        this.sendCard = sendCv;
        this.cancelCard = cancelCv;
        this.successCard = successCv;
        this.failureCard = failureCv;
        this.iconImage = iconIv;
        this.sendSendingIcon = sendSendingIv;
        this.sendWaitingIcon = sendWaitingIv;
        // deviceNameTv takes the device_name view, so it and deviceName are two names for one
        // TextView.
        this.deviceNameTv = deviceName;
        this.deviceNameBrandLayout = deviceNameAndBrandLl;
        // contentLayout is the root_ll child, not the binding root that getRoot returns.
        this.contentLayout = rootLl;
        this.brandNameTv = brandNameTv;
        this.cancelCv = cancelCv;
        this.deviceName = deviceName;
        this.deviceNameAndBrandLl = deviceNameAndBrandLl;
        this.failureCv = failureCv;
        this.iconIv = iconIv;
        this.prepareTv = prepareTv;
        this.rootLl = rootLl;
        this.sendCv = sendCv;
        this.sendSendingIv = sendSendingIv;
        this.sendWaitingIv = sendWaitingIv;
        this.sendingTv = sendingTv;
        this.singleDeviceNameTv = singleDeviceNameTv;
        this.successCv = successCv;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static Phone2PcItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the item is not attached and gets no container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Phone2PcItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the inflater returns the item root that bind needs, then attaches
        // it only on request.
        View root = inflater.inflate(R.layout.item_phone2pc, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, because addView is called on
            // it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static Phone2PcItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required child view that is missing.
        int id;
        missingId: {
            id = R.id.brandNameTv;
            TextView brandNameTv = ViewBindings.findChildViewById(rootView, id);
            if (brandNameTv == null) {
                break missingId;
            }

            id = R.id.cancel_cv;
            CardView cancelCv = ViewBindings.findChildViewById(rootView, id);
            if (cancelCv == null) {
                break missingId;
            }

            id = R.id.device_name;
            TextView deviceName = ViewBindings.findChildViewById(rootView, id);
            if (deviceName == null) {
                break missingId;
            }

            id = R.id.deviceNameAndBrandLl;
            LinearLayout deviceNameAndBrandLl = ViewBindings.findChildViewById(rootView, id);
            if (deviceNameAndBrandLl == null) {
                break missingId;
            }

            id = R.id.failure_cv;
            CardView failureCv = ViewBindings.findChildViewById(rootView, id);
            if (failureCv == null) {
                break missingId;
            }

            id = R.id.icon_iv;
            ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
            if (iconIv == null) {
                break missingId;
            }

            id = R.id.prepare_tv;
            TextView prepareTv = ViewBindings.findChildViewById(rootView, id);
            if (prepareTv == null) {
                break missingId;
            }

            // findChildViewById does not match the root itself, so root_ll must be a descendant of
            // the FrameLayout and not the layout root.
            id = R.id.root_ll;
            LinearLayout rootLl = ViewBindings.findChildViewById(rootView, id);
            if (rootLl == null) {
                break missingId;
            }

            id = R.id.send_cv;
            CardView sendCv = ViewBindings.findChildViewById(rootView, id);
            if (sendCv == null) {
                break missingId;
            }

            id = R.id.send_sending_iv;
            ImageView sendSendingIv = ViewBindings.findChildViewById(rootView, id);
            if (sendSendingIv == null) {
                break missingId;
            }

            id = R.id.send_waiting_iv;
            ImageView sendWaitingIv = ViewBindings.findChildViewById(rootView, id);
            if (sendWaitingIv == null) {
                break missingId;
            }

            id = R.id.sending_tv;
            TextView sendingTv = ViewBindings.findChildViewById(rootView, id);
            if (sendingTv == null) {
                break missingId;
            }

            id = R.id.singleDeviceNameTv;
            TextView singleDeviceNameTv = ViewBindings.findChildViewById(rootView, id);
            if (singleDeviceNameTv == null) {
                break missingId;
            }

            id = R.id.success_cv;
            CardView successCv = ViewBindings.findChildViewById(rootView, id);
            if (successCv == null) {
                break missingId;
            }

            // Reached only after all fourteen lookups succeed; the FrameLayout cast happens here.
            return new Phone2PcItemBinding((FrameLayout) rootView, brandNameTv, cancelCv,
                    deviceName, deviceNameAndBrandLl, failureCv, iconIv, prepareTv, rootLl, sendCv,
                    sendSendingIv, sendWaitingIv, sendingTv, singleDeviceNameTv, successCv);
        }
        // For example, a missing success_cv gives a message ending in id/success_cv, the last id
        // checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
