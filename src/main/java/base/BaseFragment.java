/*
 * Base fragment that links a presenter to the fragment's view lifecycle. Subclasses can set
 * presenter by overriding initPresenter, which onCreate calls. The presenter gets this fragment as
 * its view in onViewCreated and loses it in onDestroyView.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.motorola.mobiledesktop.desktop.main.interfaces.IView;

import app.util.AppLog;

public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements IView {
    protected T presenter;

    @Deprecated
    public void setPresenter(T presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    protected void initPresenter() {}

    @Override
    public void onDestroyView() {
        AppLog.debug("BaseFragment", "onDestroyView");
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A presenter still null at this point is skipped and stays unattached for this view.
        if (presenter != null) {
            presenter.attachView(BaseFragment.this);
        }

    }
}
