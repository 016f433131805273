/*
 * Gives typed access to a layout with three connection sections, each with a connected panel, a
 * client description text and a disconnect control. It also holds a device list inside a card, an
 * empty-list panel, a not-connected scroll view and a resolution row. The class offers only bind,
 * which checks fifteen IDs in order and throws naming the first missing one. Each of the fifteen
 * views is also exposed under a second name, and the proxy views appear under hotspot names.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.mobiledesktop.desktop.view.ListViewForScrollView;
import com.motorola.readyfor.plugin.appstreaming.R;

public final class ProxyRdpWebcamBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListViewForScrollView deviceListCliView;

    @NonNull
    public final CardView deviceListCv;

    @NonNull
    public final LinearLayout noAvailableCliDevices;

    @NonNull
    public final ScrollView noConnectedSv;

    @NonNull
    public final LinearLayout proxyConnectedLl;

    @NonNull
    public final TextView proxyDisconnect;

    @NonNull
    public final TextView proxyServiceDescTv;

    @NonNull
    public final LinearLayout rdpConnectedLl;

    @NonNull
    public final TextView rdpDisconnect;

    @NonNull
    public final TextView rdpResolutionTv;

    @NonNull
    public final TextView rdpServiceDescTv;

    @NonNull
    public final LinearLayout resolutionLl;

    @NonNull
    public final LinearLayout webcamConnectedLl;

    @NonNull
    public final TextView webcamDisconnect;

    @NonNull
    public final TextView webcamServiceDescTv;
    /**
     * The same views under the names the callers use.
     */
    @NonNull
    public final TextView rdpClientName;

    @NonNull
    public final TextView hotspotClientName;

    @NonNull
    public final TextView webcamClientName;

    @NonNull
    public final LinearLayout rdpConnectedLayout;

    @NonNull
    public final LinearLayout hotspotConnectedLayout;

    @NonNull
    public final LinearLayout webcamConnectedLayout;

    @NonNull
    public final TextView rdpDisconnectButton;

    @NonNull
    public final TextView hotspotDisconnectButton;

    @NonNull
    public final TextView webcamDisconnectButton;

    @NonNull
    public final ListViewForScrollView deviceList;

    @NonNull
    public final CardView deviceListLayout;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final ScrollView notConnectedLayout;

    @NonNull
    public final LinearLayout resolutionLayout;

    @NonNull
    public final TextView resolutionText;

    /**
     * Parameters follow the order of the lookups in bind; the constructor only assigns references
     * and creates nothing.
     */
    private ProxyRdpWebcamBinding(@NonNull LinearLayout rootView,
                                  @NonNull ListViewForScrollView deviceListCliView,
                                  @NonNull CardView deviceListCv,
                                  @NonNull LinearLayout noAvailableCliDevices,
                                  @NonNull ScrollView noConnectedSv,
                                  @NonNull LinearLayout proxyConnectedLl,
                                  @NonNull TextView proxyDisconnect,
                                  @NonNull TextView proxyServiceDescTv,
                                  @NonNull LinearLayout rdpConnectedLl,
                                  @NonNull TextView rdpDisconnect,
                                  @NonNull TextView rdpResolutionTv,
                                  @NonNull TextView rdpServiceDescTv,
                                  @NonNull LinearLayout resolutionLl,
                                  @NonNull LinearLayout webcamConnectedLl,
                                  @NonNull TextView webcamDisconnect,
                                  @NonNull TextView webcamServiceDescTv) {
        this.rootView = rootView;
        // Name mapping: each ServiceDescTv view becomes a ClientName, each ConnectedLl becomes a
        // ConnectedLayout, and each Disconnect becomes a DisconnectButton. The proxy prefix is
        // rendered as hotspot in all three.
        this.rdpClientName = rdpServiceDescTv;
        this.hotspotClientName = proxyServiceDescTv;
        this.webcamClientName = webcamServiceDescTv;
        this.rdpConnectedLayout = rdpConnectedLl;
        this.hotspotConnectedLayout = proxyConnectedLl;
        this.webcamConnectedLayout = webcamConnectedLl;
        this.rdpDisconnectButton = rdpDisconnect;
        this.hotspotDisconnectButton = proxyDisconnect;
        this.webcamDisconnectButton = webcamDisconnect;
        // Remaining aliases: deviceList and deviceListLayout are the list and its card.
        // emptyLayout is the no-devices panel, notConnectedLayout is the scroll view, and
        // resolutionLayout and resolutionText are the resolution row and its text.
        this.deviceList = deviceListCliView;
        this.deviceListLayout = deviceListCv;
        this.emptyLayout = noAvailableCliDevices;
        this.notConnectedLayout = noConnectedSv;
        this.resolutionLayout = resolutionLl;
        this.resolutionText = rdpResolutionTv;
        // These layout-derived fields are filled from the same parameters, so both names hold one
        // object for every view; for example, hotspotDisconnectButton == proxyDisconnect and
        // deviceList == deviceListCliView.
        this.deviceListCliView = deviceListCliView;
        this.deviceListCv = deviceListCv;
        this.noAvailableCliDevices = noAvailableCliDevices;
        this.noConnectedSv = noConnectedSv;
        this.proxyConnectedLl = proxyConnectedLl;
        this.proxyDisconnect = proxyDisconnect;
        this.proxyServiceDescTv = proxyServiceDescTv;
        this.rdpConnectedLl = rdpConnectedLl;
        this.rdpDisconnect = rdpDisconnect;
        this.rdpResolutionTv = rdpResolutionTv;
        this.rdpServiceDescTv = rdpServiceDescTv;
        this.resolutionLl = resolutionLl;
        this.webcamConnectedLl = webcamConnectedLl;
        this.webcamDisconnect = webcamDisconnect;
        this.webcamServiceDescTv = webcamServiceDescTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Does not inflate anything. rootView must already contain all fifteen children and must
     * itself be a LinearLayout, or this throws.
     */
    @NonNull
    public static ProxyRdpWebcamBinding bind(@NonNull View rootView) {
        // Breaking out of the block reports the last looked-up ID as missing.
        int id;
        // Checked order: the list and its card, the empty and not-connected panels, then the
        // proxy, rdp, resolution and webcam views. If both noConnectedSv and webcamDisconnect are
        // absent, the message names noConnectedSv, since it is checked fourth.
        missingId: {
            id = R.id.device_list_CLI_view;
            // The generic lookup casts on assignment, so a view of another class under this ID
            // throws a ClassCastException here instead of reaching the null check.
            ListViewForScrollView deviceListCliView = ViewBindings.findChildViewById(rootView, id);
            if (deviceListCliView == null) {
                break missingId;
            }

            id = R.id.deviceListCv;
            CardView deviceListCv = ViewBindings.findChildViewById(rootView, id);
            if (deviceListCv == null) {
                break missingId;
            }

            // The layout entry for this view is no_avalable_CLI_devices; its Java names are
            // noAvailableCliDevices and emptyLayout, so a search of the XML needs the ID as
            // written here.
            id = R.id.no_avalable_CLI_devices;
            LinearLayout noAvailableCliDevices = ViewBindings.findChildViewById(rootView, id);
            if (noAvailableCliDevices == null) {
                break missingId;
            }

            id = R.id.noConnectedSv;
            ScrollView noConnectedSv = ViewBindings.findChildViewById(rootView, id);
            if (noConnectedSv == null) {
                break missingId;
            }

            id = R.id.proxyConnectedLl;
            LinearLayout proxyConnectedLl = ViewBindings.findChildViewById(rootView, id);
            if (proxyConnectedLl == null) {
                break missingId;
            }

            id = R.id.proxyDisconnect;
            TextView proxyDisconnect = ViewBindings.findChildViewById(rootView, id);
            if (proxyDisconnect == null) {
                break missingId;
            }

            id = R.id.proxyServiceDescTv;
            TextView proxyServiceDescTv = ViewBindings.findChildViewById(rootView, id);
            if (proxyServiceDescTv == null) {
                break missingId;
            }

            id = R.id.rdpConnectedLl;
            LinearLayout rdpConnectedLl = ViewBindings.findChildViewById(rootView, id);
            if (rdpConnectedLl == null) {
                break missingId;
            }

            id = R.id.rdpDisconnect;
            TextView rdpDisconnect = ViewBindings.findChildViewById(rootView, id);
            if (rdpDisconnect == null) {
                break missingId;
            }

            id = R.id.rdpResolutionTv;
            // rdpResolutionTv is the text inside resolutionLl; both are required, even when the
            // resolution row is not shown.
            TextView rdpResolutionTv = ViewBindings.findChildViewById(rootView, id);
            if (rdpResolutionTv == null) {
                break missingId;
            }

            id = R.id.rdpServiceDescTv;
            TextView rdpServiceDescTv = ViewBindings.findChildViewById(rootView, id);
            if (rdpServiceDescTv == null) {
                break missingId;
            }

            id = R.id.resolutionLl;
            LinearLayout resolutionLl = ViewBindings.findChildViewById(rootView, id);
            if (resolutionLl == null) {
                break missingId;
            }

            id = R.id.webcamConnectedLl;
            LinearLayout webcamConnectedLl = ViewBindings.findChildViewById(rootView, id);
            if (webcamConnectedLl == null) {
                break missingId;
            }

            id = R.id.webcamDisconnect;
            TextView webcamDisconnect = ViewBindings.findChildViewById(rootView, id);
            if (webcamDisconnect == null) {
                break missingId;
            }

            id = R.id.webcamServiceDescTv;
            TextView webcamServiceDescTv = ViewBindings.findChildViewById(rootView, id);
            if (webcamServiceDescTv == null) {
                break missingId;
            }

            // Argument order must match the constructor, because many neighbouring arguments share
            // a type. Swapping two TextViews or two LinearLayouts would still compile, but would
            // bind the wrong views.
            return new ProxyRdpWebcamBinding((LinearLayout) rootView, deviceListCliView,
                    deviceListCv, noAvailableCliDevices, noConnectedSv, proxyConnectedLl,
                    proxyDisconnect, proxyServiceDescTv, rdpConnectedLl, rdpDisconnect,
                    rdpResolutionTv, rdpServiceDescTv, resolutionLl, webcamConnectedLl,
                    webcamDisconnect, webcamServiceDescTv);
        }
        // Converts the numeric ID to its full package:type/entry name for the message; an ID
        // unknown to these resources makes this call throw Resources.NotFoundException.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers see a NullPointerException rather than a partly filled holder.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
