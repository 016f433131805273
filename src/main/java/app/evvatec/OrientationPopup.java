/*
 * A list popup of orientation values. It labels 0 as landscape and every other value as portrait,
 * and marks the item equal to the current selection.
 */
package app.evvatec;

import android.content.Context;
import android.view.View;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.desktop.view.BaseListViewPopupWindow;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.List;

public class OrientationPopup extends BaseListViewPopupWindow<Integer> {

    public OrientationPopup(Context context, View anchorView, List<Integer> list, Integer selectedItem, OnItemClickListener<Integer> listener) {
        super(context, anchorView, list, selectedItem, listener);
    }

    @Override
    protected boolean matchesItem(Integer selectedItem, Integer item) {
        // A null selection matches no item; list entries must be non-null for equals to be called.
        return item.equals(selectedItem);
    }

    @Override
    protected String getItemText(Integer orientation) {
        // 0 is landscape, anything else portrait
        if (orientation.intValue() == 0) {
            return MobileDesktopApplication.getAppContext().getString(R.string.pc_display_orientation_landscape);
        }

        return MobileDesktopApplication.getAppContext().getString(R.string.pc_display_orientation_portrait);
    }
}
