/*
 * Connects the inner adapter's abstract hooks to the window's matchesItem and getItemText, so
 * subclasses of the window implement only those two methods.
 */
package com.motorola.mobiledesktop.desktop.view;

// Forwards selection checks and item text to the owning popup window.
class DelegatingAdapter extends BaseListViewPopupWindow<Object>.BaseListViewPopupAdapter {
    final BaseListViewPopupWindow outer;

    DelegatingAdapter(BaseListViewPopupWindow window) {
        ((BaseListViewPopupWindow<Object>) window).super();
        this.outer = window;
    }

    @Override
    protected boolean isItemSelected(Object left, Object right) {
        return outer.matchesItem(left, right);
    }

    @Override
    protected String setItemContentString(Object item) {
        return outer.getItemText(item);
    }
}
