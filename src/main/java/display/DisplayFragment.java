/*
 * Hosts the external display screen: an HDMI child fragment and a wireless child fragment, each
 * present only when its feature is available, plus an intro text and a connection icon that hide
 * while a desktop connection is active. onCreate creates or restores the children and gives each a
 * new presenter. onCreateView attaches the children not yet added and starts listening to the
 * connection state manager, and onDestroyView stops listening. onSaveInstanceState stores attached
 * children under the keys onCreate reads, so a recreated fragment reuses them.
 */
package display;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import base.BaseFragment;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.desktop.display.wireless.WirelessFragment;
import com.motorola.mobiledesktop.desktop.display.wireless.WirelessPresenter;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import hdmi.HdmiFragment;
import hdmi.HdmiPresenter;

public class DisplayFragment extends BaseFragment {
    private TextView introText;
    private ImageView connectIcon;

    private HdmiFragment hdmiFragment;
    private HdmiPresenter hdmiListener;
    private WirelessFragment wirelessFragment;
    private WirelessPresenter wirelessListener;
    private View rootView;
    private ConnectStateManager connectStateManager;

    /**
     * Only connection state changes matter here; the other callbacks are left empty.
     */
    private ConnectStateManager.ConnectStateListener stateListener = new ConnectStateManager.ConnectStateListener(){
        @Override
        public void onRdpConnectTimeout() {

        }

        @Override
        public void onConnectStateChanged(int connectType, String clientName, String serverAddress) {
            // The visibility update is posted to the UI thread because views may only be changed
            // there.
            getActivity().runOnUiThread(() -> updateVisibility(connectType));

        }

        @Override
        public void onRdpExceptionDisconnected(String error) {

        }

        @Override
        public void onRdpServerListening() {

        }


    };

    public static DisplayFragment newInstance(){
        return new DisplayFragment();
    }

    /**
     * Every other state value shows the intro text and the icon.
     */
    public void updateVisibility(int state)
    {
        // states 2 and 3 mean a desktop connection is active
        if (state == 2 || state == 3)
        {
            introText.setVisibility(View.GONE);
            connectIcon.setVisibility(View.GONE);
        }
        else{
            introText.setVisibility(View.VISIBLE);
            connectIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("DisplayFragment", "onCreate - hashCode:" + this.hashCode() + ", saveIns is null:" + (savedInstanceState == null));
        // Restoring by key returns the instance the system recreated. A new instance is created
        // only when none was found, which avoids a second HDMI fragment.
        if (DesktopUtils.isDisplayPortEnabled()) {
            AppLog.debug("DisplayFragment", "onCreateView - support HDMI");
            if (savedInstanceState != null) {
                hdmiFragment = (HdmiFragment) getChildFragmentManager().getFragment(savedInstanceState, "hdmi_fragment");
            }
            if (hdmiFragment == null) {
                hdmiFragment = HdmiFragment.newInstance();
            }
            // Presenters are not saved, so each creation, including one after a restore, builds a
            // new presenter.
            hdmiListener = new HdmiPresenter();
            hdmiFragment.setPresenter(hdmiListener);
        }
        if (MotoDesktopCoreFeature.miracastSupported) {
            AppLog.debug("DisplayFragment", "onCreateView - support Miracast");
            if (savedInstanceState != null) {
                wirelessFragment = (WirelessFragment) getChildFragmentManager().getFragment(savedInstanceState, "wireless_fragment");
            }

            if (null == wirelessFragment) {
                wirelessFragment = WirelessFragment.newInstance();
            }
            wirelessListener = new WirelessPresenter();
            wirelessFragment.setPresenter(wirelessListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLog.debug("DisplayFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_external, container, false);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Restored children are already added, so adding them again is skipped.
        if (hdmiFragment != null) {
            if (!hdmiFragment.isAdded()) {
                transaction.add(R.id.hdmi_fragment, hdmiFragment);
            }
        }
        if (wirelessFragment != null) {
            if (!wirelessFragment.isAdded()) {
                transaction.add(R.id.wireless_fragment, wirelessFragment);
            }
        }
        transaction.commit();

        // The listener is registered on the application-wide manager here and removed in
        // onDestroyView, so each registration is paired with one removal.
        connectStateManager = ConnectStateManager.getInstance(getContext().getApplicationContext());
        connectStateManager.addConnectStateListener(stateListener);

        introText = rootView.findViewById(R.id.tv_external_display_introduce);
        connectIcon = rootView.findViewById(R.id.connect_status);

        // Sets the initial visibility from the current connection type, because the listener
        // reacts only when the state changes.
        updateVisibility(connectStateManager.getConnectType());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        connectStateManager.removeConnectStateListener(stateListener);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.debug("DisplayFragment", "onSaveInstanceState");
        // Only attached children are stored, and the keys must match the ones read in onCreate.
        if (hdmiFragment != null && hdmiFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, "hdmi_fragment", hdmiFragment);
        }

        if (wirelessFragment != null && wirelessFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, "wireless_fragment", wirelessFragment);
        }
    }

    @Override
    public void enableView() {

    }

    @Override
    public void disableView(int state) {

    }
}
