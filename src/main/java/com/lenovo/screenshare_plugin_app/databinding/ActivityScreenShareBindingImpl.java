/*
 * Concrete binding for activity_screen_share that finds the views by id, hands them to
 * ActivityScreenShareBinding and keeps a dirty flag that drives rebinding. The constructor maps
 * the view tree into a five-slot array, with index 0 the root ConstraintLayout and indices 1 to 4
 * the ids listed in sViewsWithIds, then requests a first rebind. No variables or observed fields
 * are declared, so executeBindings only clears the flag.
 */
package com.lenovo.screenshare_plugin_app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lenovo.screenshare_plugin_app.R;
import com.lenovo.screenshare_plugin_app.ui.MovableFloatingActionButton;

import org.webrtc.SurfaceViewRenderer;

public class ActivityScreenShareBindingImpl extends ActivityScreenShareBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array that mapBindings fills; these slot numbers
        // must match the indices read in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.surface_view2, 1);
        sViewsWithIds.put(R.id.fabMenuConnect, 2);
        sViewsWithIds.put(R.id.Notification, 3);
        sViewsWithIds.put(R.id.NotificationTextView, 4);
    }
    private final ConstraintLayout mboundView0;

    public ActivityScreenShareBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size 5 counts the root plus the four ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityScreenShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares zero observed local fields, which is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[3]
            , (TextView) bindings[4]
            , (MovableFloatingActionButton) bindings[2]
            , (SurfaceViewRenderer) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag, and setRootTag then marks the root as belonging to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and schedules a binding pass right after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // No variables are declared, yet every id is reported as set and the value is ignored.
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Starts with all bits set when fields are initialized; the constructor's call to
     * invalidateAll then replaces this with 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
