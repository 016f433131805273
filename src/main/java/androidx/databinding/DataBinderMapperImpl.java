package androidx.databinding;

import android.view.View;

import com.lenovo.screenshare_plugin_app.BR;
import com.lenovo.screenshare_plugin_app.R;
import com.lenovo.screenshare_plugin_app.databinding.ActivityScreenShareBindingImpl;

/**
 * What data binding generates for the app: maps each data-binding layout (here only
 * activity_screen_share, tagged "layout/activity_screen_share_0" at its root) to its binding class.
 * DataBindingUtil creates it by this name.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String SCREEN_SHARE_TAG = "layout/activity_screen_share_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.activity_screen_share) {
            return null;
        }
        Object tag = view.getTag();
        if (!SCREEN_SHARE_TAG.equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_screen_share is invalid. Received: " + tag);
        }
        return new ActivityScreenShareBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return SCREEN_SHARE_TAG.equals(tag) ? R.layout.activity_screen_share : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId == BR._all ? "_all" : null;
    }
}
