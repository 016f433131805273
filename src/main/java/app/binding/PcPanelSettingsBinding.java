/*
 * Binds the panel settings screen, whose root is a CoordinatorLayout holding a RecyclerView of
 * items, a download tip text, an action text, a CardView and a FrameLayout. inflate reads
 * activity_pc_panel_settings and passes the root to bind, which checks five children in order and
 * throws on the first one absent. Three of the views, the RecyclerView, the card and the frame,
 * can also be reached under alias fields that hold the same objects. The two TextViews have only
 * their id-derived names.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class PcPanelSettingsBinding implements ViewBinding {
    /**
     * bind casts its argument to CoordinatorLayout after every child is found, so any other root
     * type fails with ClassCastException.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout hideSendLinkToPcFl;

    @NonNull
    public final RecyclerView itemRv;

    @NonNull
    public final TextView mainDownloadTip;

    @NonNull
    public final TextView nearShareAction;

    @NonNull
    public final CardView sendLinkToPcCv;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final RecyclerView itemRecycler;

    @NonNull
    public final CardView sendLinkToPcCard;

    @NonNull
    public final FrameLayout hideSendLinkToPcLayout;

    private PcPanelSettingsBinding(CoordinatorLayout rootView, FrameLayout hideSendLinkToPcFl,
            RecyclerView itemRv, TextView mainDownloadTip, TextView nearShareAction,
            CardView sendLinkToPcCv) {
        this.rootView = rootView;
        // The aliases are assigned first and share their objects with itemRv, sendLinkToPcCv and
        // hideSendLinkToPcFl; mainDownloadTip and nearShareAction get no alias.
        this.itemRecycler = itemRv;
        this.sendLinkToPcCard = sendLinkToPcCv;
        this.hideSendLinkToPcLayout = hideSendLinkToPcFl;
        this.hideSendLinkToPcFl = hideSendLinkToPcFl;
        this.itemRv = itemRv;
        this.mainDownloadTip = mainDownloadTip;
        this.nearShareAction = nearShareAction;
        this.sendLinkToPcCv = sendLinkToPcCv;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PcPanelSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is neither attached nor given a container's layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PcPanelSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater and attaches by hand, because inflating with true would
        // return the parent instead of the layout root that bind must receive.
        View root = inflater.inflate(R.layout.activity_pc_panel_settings, parent, false);
        if (attachToParent) {
            // parent must be non-null here, since addView is called on it whenever attachToParent
            // is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PcPanelSettingsBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required child view that is missing.
        int id;
        missingId: {
            id = R.id.hideSendLinkToPcFl;
            FrameLayout hideSendLinkToPcFl = ViewBindings.findChildViewById(rootView, id);
            if (hideSendLinkToPcFl == null) {
                break missingId;
            }

            id = R.id.itemRv;
            RecyclerView itemRv = ViewBindings.findChildViewById(rootView, id);
            if (itemRv == null) {
                break missingId;
            }

            // This id and near_share_action use underscores while the others are camel case; the
            // field names are the camel-case forms of both.
            id = R.id.main_download_tip;
            TextView mainDownloadTip = ViewBindings.findChildViewById(rootView, id);
            if (mainDownloadTip == null) {
                break missingId;
            }

            id = R.id.near_share_action;
            TextView nearShareAction = ViewBindings.findChildViewById(rootView, id);
            if (nearShareAction == null) {
                break missingId;
            }

            id = R.id.sendLinkToPcCv;
            CardView sendLinkToPcCv = ViewBindings.findChildViewById(rootView, id);
            if (sendLinkToPcCv == null) {
                break missingId;
            }

            // Reached only after all five lookups succeed.
            return new PcPanelSettingsBinding((CoordinatorLayout) rootView, hideSendLinkToPcFl,
                    itemRv, mainDownloadTip, nearShareAction, sendLinkToPcCv);
        }
        // For example, an absent itemRv produces a message ending in id/itemRv.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
