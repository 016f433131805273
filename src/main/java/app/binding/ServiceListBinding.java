/*
 * Binds the service-list view tree to typed fields, with no inflate of its own: bind() takes an
 * already-inflated view and the private constructor looks up every field by id. Each field is
 * required, and the lookup follows the order the fields are assigned, so the first id that cannot
 * be found ends binding with a NullPointerException naming that id. The root must be a
 * LinearLayout. Once built, the binding never changes; callers read its final fields and
 * getRoot().
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * The service list of the PC feature screen (mainView of ActivityPcFeatureBinding). Bind-only: the
 * view carrying the mainView id must be a LinearLayout holding every view below.
 */
public final class ServiceListBinding implements ViewBinding {
    /**
     * The view handed to bind(), kept as given; getRoot() returns this exact instance.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Title cards for the desktop, file explorer, mobile-data and webcam groups; like every field
     * below they are looked up by id in the constructor and can never be null once it returns.
     */
    @NonNull
    public final CardView cvDesktopTitle;
    @NonNull
    public final CardView cvFileExplorerTitle;
    @NonNull
    public final CardView cvShareMobileDataTitle;
    @NonNull
    public final CardView cvWebcamTitle;
    /**
     * Desktop group: icon and its background, a permission container, a quick-connect button and
     * two text views; the lookups for these ids follow the cards, in the order listed here.
     */
    @NonNull
    public final ImageView desktopConnectionIconBgIv;
    @NonNull
    public final ImageView desktopConnectionIconIv;
    @NonNull
    public final LinearLayout desktopPermissionLayout;
    @NonNull
    public final Button desktopQuickConnectBtn;
    @NonNull
    public final TextView desktopStatusTv;
    @NonNull
    public final TextView desktopTitleTv;
    /**
     * File-explorer group: same shape as the desktop group plus a hint text view, so the layout
     * must hold all seven ids or bind() fails on the first one missing.
     */
    @NonNull
    public final ImageView fileExplorerConnectionIconBgIv;
    @NonNull
    public final ImageView fileExplorerConnectionIconIv;
    @NonNull
    public final TextView fileExplorerHintView;
    @NonNull
    public final LinearLayout fileExplorerPermissionLayout;
    @NonNull
    public final Button fileExplorerQuickConnectBtn;
    @NonNull
    public final TextView fileExplorerStatusTv;
    @NonNull
    public final TextView fileExplorerTitleTv;
    /**
     * Proxy group: the desktop shape plus its own container and hint view.
     */
    @NonNull
    public final ImageView proxyConnectionIconBgIv;
    @NonNull
    public final ImageView proxyConnectionIconIv;
    @NonNull
    public final LinearLayout proxyContainer;
    @NonNull
    public final TextView proxyHintView;
    @NonNull
    public final LinearLayout proxyPermissionLayout;
    @NonNull
    public final Button proxyQuickConnectBtn;
    @NonNull
    public final TextView proxyStatusTv;
    @NonNull
    public final TextView proxyTitleTv;
    /**
     * Stream-app group: a card and a container, and unlike the other groups no permission layout
     * or hint view.
     */
    @NonNull
    public final CardView streamAppCardView;
    @NonNull
    public final ImageView streamAppConnectionIconBgIv;
    @NonNull
    public final ImageView streamAppConnectionIconIv;
    @NonNull
    public final LinearLayout streamAppContainer;
    @NonNull
    public final Button streamAppQuickConnectBtn;
    @NonNull
    public final TextView streamAppStatusTv;
    @NonNull
    public final TextView streamAppTitleTv;
    /**
     * Webcam group: container, hint and permission layout along with the usual icon, button and
     * text views.
     */
    @NonNull
    public final ImageView webcamConnectionIconBgIv;
    @NonNull
    public final ImageView webcamConnectionIconIv;
    @NonNull
    public final LinearLayout webcamContainer;
    @NonNull
    public final TextView webcamHintView;
    @NonNull
    public final LinearLayout webcamPermissionLayout;
    @NonNull
    public final Button webcamQuickConnectBtn;
    @NonNull
    public final TextView webcamStatusTv;
    @NonNull
    public final TextView webcamTitleTv;
    /**
     * Views outside the per-service groups: download and tablet tips, and several button plus
     * container pairs for storage, notification, audio recording, link sending and display
     * support.
     */
    @NonNull
    public final TextView mainPcDownload;
    @NonNull
    public final TextView mainPcTabletTip;
    @NonNull
    public final Button manageFilesButton;
    @NonNull
    public final LinearLayout manageStorageView;
    @NonNull
    public final Button notificationButton;
    @NonNull
    public final LinearLayout notificationView;
    @NonNull
    public final TextView rdpHintView;
    @NonNull
    public final Button recordAudioButton;
    @NonNull
    public final LinearLayout recordAudioView;
    @NonNull
    public final Button sendLinkToPcButton;
    @NonNull
    public final LinearLayout sendLinkToPcHint;
    @NonNull
    public final Button sendLinkToTabletButton;
    @NonNull
    public final LinearLayout sendLinkToTabletHint;
    @NonNull
    public final Button shareLinkButton;
    @NonNull
    public final LinearLayout supportDisplayView;

    /**
     * Private, so bind() is the only way in; every assignment calls find(), and the first missing
     * id aborts construction, so later fields are never looked up in that case.
     */
    private ServiceListBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // T in find() is inferred from the field's type, and the cast sits at this assignment, so
        // an id whose view has a different class fails here with ClassCastException.
        this.cvDesktopTitle = find(rootView, R.id.cvDesktopTitle);
        this.cvFileExplorerTitle = find(rootView, R.id.cvFileExplorerTitle);
        this.cvShareMobileDataTitle = find(rootView, R.id.cvShareMobileDataTitle);
        this.cvWebcamTitle = find(rootView, R.id.cvWebcamTitle);
        this.desktopConnectionIconBgIv = find(rootView, R.id.desktopConnectionIconBgIv);
        this.desktopConnectionIconIv = find(rootView, R.id.desktopConnectionIconIv);
        this.desktopPermissionLayout = find(rootView, R.id.desktopPermissionLayout);
        this.desktopQuickConnectBtn = find(rootView, R.id.desktopQuickConnectBtn);
        this.desktopStatusTv = find(rootView, R.id.desktopStatusTv);
        this.desktopTitleTv = find(rootView, R.id.desktopTitleTv);
        this.fileExplorerConnectionIconBgIv = find(rootView, R.id.fileExplorerConnectionIconBgIv);
        this.fileExplorerConnectionIconIv = find(rootView, R.id.fileExplorerConnectionIconIv);
        this.fileExplorerHintView = find(rootView, R.id.fileExplorerHintView);
        this.fileExplorerPermissionLayout = find(rootView, R.id.fileExplorerPermissionLayout);
        this.fileExplorerQuickConnectBtn = find(rootView, R.id.fileExplorerQuickConnectBtn);
        this.fileExplorerStatusTv = find(rootView, R.id.fileExplorerStatusTv);
        this.fileExplorerTitleTv = find(rootView, R.id.fileExplorerTitleTv);
        this.proxyConnectionIconBgIv = find(rootView, R.id.proxyConnectionIconBgIv);
        this.proxyConnectionIconIv = find(rootView, R.id.proxyConnectionIconIv);
        this.proxyContainer = find(rootView, R.id.proxyContainer);
        this.proxyHintView = find(rootView, R.id.proxyHintView);
        this.proxyPermissionLayout = find(rootView, R.id.proxyPermissionLayout);
        this.proxyQuickConnectBtn = find(rootView, R.id.proxyQuickConnectBtn);
        this.proxyStatusTv = find(rootView, R.id.proxyStatusTv);
        this.proxyTitleTv = find(rootView, R.id.proxyTitleTv);
        this.streamAppCardView = find(rootView, R.id.streamAppCardView);
        this.streamAppConnectionIconBgIv = find(rootView, R.id.streamAppConnectionIconBgIv);
        this.streamAppConnectionIconIv = find(rootView, R.id.streamAppConnectionIconIv);
        this.streamAppContainer = find(rootView, R.id.streamAppContainer);
        this.streamAppQuickConnectBtn = find(rootView, R.id.streamAppQuickConnectBtn);
        this.streamAppStatusTv = find(rootView, R.id.streamAppStatusTv);
        this.streamAppTitleTv = find(rootView, R.id.streamAppTitleTv);
        this.webcamConnectionIconBgIv = find(rootView, R.id.webcamConnectionIconBgIv);
        this.webcamConnectionIconIv = find(rootView, R.id.webcamConnectionIconIv);
        this.webcamContainer = find(rootView, R.id.webcamContainer);
        this.webcamHintView = find(rootView, R.id.webcamHintView);
        this.webcamPermissionLayout = find(rootView, R.id.webcamPermissionLayout);
        this.webcamQuickConnectBtn = find(rootView, R.id.webcamQuickConnectBtn);
        this.webcamStatusTv = find(rootView, R.id.webcamStatusTv);
        this.webcamTitleTv = find(rootView, R.id.webcamTitleTv);
        this.mainPcDownload = find(rootView, R.id.mainPcDownload);
        this.mainPcTabletTip = find(rootView, R.id.mainPcTabletTip);
        this.manageFilesButton = find(rootView, R.id.manageFilesButton);
        this.manageStorageView = find(rootView, R.id.manageStorageView);
        this.notificationButton = find(rootView, R.id.notificationButton);
        this.notificationView = find(rootView, R.id.notificationView);
        this.rdpHintView = find(rootView, R.id.rdpHintView);
        this.recordAudioButton = find(rootView, R.id.recordAudioButton);
        this.recordAudioView = find(rootView, R.id.recordAudioView);
        this.sendLinkToPcButton = find(rootView, R.id.sendLinkToPcButton);
        this.sendLinkToPcHint = find(rootView, R.id.sendLinkToPcHint);
        this.sendLinkToTabletButton = find(rootView, R.id.sendLinkToTabletButton);
        this.sendLinkToTabletHint = find(rootView, R.id.sendLinkToTabletHint);
        this.shareLinkButton = find(rootView, R.id.shareLinkButton);
        this.supportDisplayView = find(rootView, R.id.supportDisplayView);
    }

    /**
     * Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Takes an already-inflated view. A root that is not a LinearLayout fails the cast with
     * ClassCastException before any lookup runs.
     */
    @NonNull
    public static ServiceListBinding bind(@NonNull View rootView) {
        return new ServiceListBinding((LinearLayout) rootView);
    }

    /**
     * Shared lookup for all fields. ViewBindings.findChildViewById searches the root's descendants
     * rather than the root, so the root's own id cannot be bound this way.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // Turns the numeric id into its resource name, for example a package-qualified
            // id/cvDesktopTitle, so the exception names the view the layout lacks.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return view;
    }
}
