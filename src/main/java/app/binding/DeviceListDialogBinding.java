/*
 * Binds a device-list dialog whose root is a CardView holding a cancel text, a ListView and a
 * not-found text. It can inflate the dialog_device_list layout itself or bind a view inflated
 * elsewhere; both routes end in bind, which checks the three children in order and throws on the
 * first that is absent. contentLv is also exposed as contentList, which holds the same ListView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class DeviceListDialogBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView cancelTv;

    @NonNull
    public final ListView contentLv;

    @NonNull
    public final TextView deviceNotFoundTv;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final ListView contentList;

    private DeviceListDialogBinding(CardView rootView, TextView cancelTv, ListView contentLv,
            TextView deviceNotFoundTv) {
        this.rootView = rootView;
        this.contentList = contentLv;
        this.cancelTv = cancelTv;
        this.contentLv = contentLv;
        this.deviceNotFoundTv = deviceNotFoundTv;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceListDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceListDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent set to false and adds the root by hand afterwards, so
        // inflate returns the layout root itself rather than the parent, which is what bind needs.
        View root = inflater.inflate(R.layout.dialog_device_list, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, because addView is called
            // on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceListDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required child view that is missing.
        int id;
        missingId: {
            id = R.id.cancelTv;
            TextView cancelTv = ViewBindings.findChildViewById(rootView, id);
            if (cancelTv == null) {
                break missingId;
            }

            id = R.id.contentLv;
            ListView contentLv = ViewBindings.findChildViewById(rootView, id);
            if (contentLv == null) {
                break missingId;
            }

            id = R.id.deviceNotFoundTv;
            TextView deviceNotFoundTv = ViewBindings.findChildViewById(rootView, id);
            if (deviceNotFoundTv == null) {
                break missingId;
            }

            // The CardView cast is reached only after all three lookups succeed.
            return new DeviceListDialogBinding((CardView) rootView, cancelTv, contentLv,
                    deviceNotFoundTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
