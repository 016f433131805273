/*
 * Binds the connecting dialog layout, whose root is a CardView, to four typed child views: two
 * text views, a relative layout and a progress bar. Both inflate overloads end in bind. bind looks
 * up each child by id in a fixed order, stops at the first one that is absent, and throws an
 * exception naming that missing resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class DeviceConnectingBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;
    @NonNull
    public final TextView connecting;
    @NonNull
    public final TextView connectingCancel;
    @NonNull
    public final RelativeLayout connectingLl;
    @NonNull
    public final ProgressBar connectingProgressBar;

    private DeviceConnectingBinding(@NonNull CardView rootView, @NonNull TextView connecting,
            @NonNull TextView connectingCancel, @NonNull RelativeLayout connectingLl,
            @NonNull ProgressBar connectingProgressBar) {
        this.rootView = rootView;
        this.connecting = connecting;
        this.connectingCancel = connectingCancel;
        this.connectingLl = connectingLl;
        this.connectingProgressBar = connectingProgressBar;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceConnectingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceConnectingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand below rather than by the inflater, so bind always receives the
        // inflated root itself rather than its parent. When attachToParent is true, parent must
        // not be null.
        View root = inflater.inflate(R.layout.dialog_device_connecting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceConnectingBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order connecting, connecting_canncel, connecting_ll, then
        // connecting_progress_bar. Each assigns id before searching, so if connecting_ll is
        // missing, the exception names connecting_ll even though the first two were found.
        missingId: {
            id = R.id.connecting;
            TextView connecting = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (connecting == null) {
                break missingId;
            }

            id = R.id.connecting_canncel;
            TextView connectingCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (connectingCancel == null) {
                break missingId;
            }

            id = R.id.connecting_ll;
            RelativeLayout connectingLl = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (connectingLl == null) {
                break missingId;
            }

            id = R.id.connecting_progress_bar;
            ProgressBar connectingProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (connectingProgressBar == null) {
                break missingId;
            }

            // The casts here and above throw ClassCastException if a view with the expected id has
            // a different type.
            return new DeviceConnectingBinding((CardView) rootView, connecting, connectingCancel, connectingLl, connectingProgressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
