/*
 * A list popup of display modes. Each mode is labelled by its width and height, as in "1920 x
 * 1080", and the item whose dimensions equal the selected mode is marked as selected.
 */
package app.evvatec;

import android.content.Context;
import android.view.View;

import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.desktop.view.BaseListViewPopupWindow;

import java.util.List;

public class DisplayModePopup extends BaseListViewPopupWindow<MotoDisplayMode> {

    public DisplayModePopup(Context context, View anchorView, List<MotoDisplayMode> list, MotoDisplayMode selectedItem, OnItemClickListener<MotoDisplayMode> listener) {
        super(context, anchorView, list, selectedItem, listener);
    }

    @Override
    protected boolean matchesItem(MotoDisplayMode selectedItem, MotoDisplayMode item) {
        // Modes match on width and height alone; with a null selection no item matches.
        return selectedItem != null && selectedItem.height == item.height && selectedItem.width == item.width;
    }

    @Override
    protected String getItemText(MotoDisplayMode mode) {
        return mode.width + " x " + mode.height;
    }
}
