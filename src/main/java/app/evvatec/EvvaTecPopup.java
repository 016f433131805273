/*
 * A list popup of integer mode values that shows each one as a localized UI-mode label and marks
 * the item equal to the selected value.
 */
package app.evvatec;

import android.content.Context;
import android.view.View;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.desktop.view.BaseListViewPopupWindow;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.List;

public class EvvaTecPopup extends BaseListViewPopupWindow<Integer> {
    public EvvaTecPopup(Context context, View anchorView, List<Integer> list, Integer selectedItem, OnItemClickListener<Integer> listener) {
        super(context, anchorView, list, selectedItem, listener);
    }

    @Override
    protected boolean matchesItem(Integer selectedItem, Integer item) {
        // A null selection makes equals return false, so no row is marked; list items themselves
        // must be non-null.
        return item.equals(selectedItem);
    }

    @Override
    protected String getItemText(Integer mode) {
        // Unboxing here requires a non-null value.
        int evvaTec = mode;
        // 0 maps to the mirror label and 2 to the mobile label; every other value, including 1,
        // maps to the desktop label.
        switch (evvaTec) {
            case 0:
                return MobileDesktopApplication.getAppContext().getString(R.string.pc_mode_mirror_ui);
            case 2:
                return MobileDesktopApplication.getAppContext().getString(R.string.pc_mode_mobile_ui);
            default:
                return MobileDesktopApplication.getAppContext().getString(R.string.pc_mode_desktop_ui);
        }
    }
}
