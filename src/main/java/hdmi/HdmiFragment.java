/*
 * Fragment acting as the passive view for HdmiPresenter: it inflates a layout holding a reason
 * text, and the presenter decides whether the whole layout is hidden, shown with that reason, or
 * shown enabled. It asks the presenter to refresh once the view is created and again on every
 * resume, so the state the presenter reads is rechecked each time the fragment returns. It can
 * also launch the tutorial screen.
 */
package hdmi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.mobiledesktop.desktop.display.hdmi.IHdmiView;
import com.motorola.mobiledesktop.desktop.tutorial.TutorialActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import base.BaseFragment;

public class HdmiFragment extends BaseFragment
        implements IHdmiView {

    private View rootView;
    private TextView reasonView;

    public static HdmiFragment newInstance() {
        return new HdmiFragment();
    }

    /**
     * Expects a string resource id, which is what HdmiPresenter passes; setText(int) resolves it.
     * Requires onCreateView to have run, since reasonView is assigned there.
     */
    @Override
    public void disableView(int reason) {
        AppLog.debug("HdmiFragment", "disableView");
        reasonView.setVisibility(View.VISIBLE);
        reasonView.setText(reason);
    }

    @Override
    public void enableView() {
        AppLog.debug("HdmiFragment", "enableView");
        reasonView.setVisibility(View.GONE);
    }

    @Override
    public void hideView(boolean hide) {
        AppLog.debug("HdmiFragment", "hideView - hide:" + hide);
        if (hide) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Caches the root and reason views that disableView, enableView and hideView act on; the
     * layout is inflated without attaching, because a fragment must return its view unattached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("HdmiFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_hdmi, container, false);
        reasonView = rootView.findViewById(R.id.tv_disable_or_actived_reason);
        return rootView;
    }

    /**
     * Refreshes on every resume; the call is skipped while no presenter is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            ((HdmiPresenter)presenter).refreshView();
        }
    }

    @Override
    public void onHdmiConnected(boolean isDesktopMode) {

    }

    @Override
    public void onHdmiDisconnected() {

    }

    /**
     * First refresh, made once the views from onCreateView exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            ((HdmiPresenter)presenter).refreshView();
        }
    }

    /**
     * Opens the tutorial screen and tells it which tutorial to show through the tutorial_type
     * extra.
     */
    @Override
    public void openTutorial() {
        Intent intent = new Intent(getContext(), TutorialActivity.class);
        intent.putExtra("tutorial_type", "hdmi");
        startActivity(intent);
    }
}
