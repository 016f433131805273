/*
 * Shows a list of items in a full-width, focusable popup anchored to a view, and highlights the
 * entry that matches a given selected item. The constructor inflates the list layout, attaches a
 * DelegatingAdapter that calls back into the subclass's matchesItem and getItemText, and builds
 * the PopupWindow. show() then measures the content and places the popup. Tapping a row passes
 * that item to the listener and dismisses the popup. The inner adapter reads the outer instance's
 * items, selectedItem and context directly, so it only works when bound to a constructed window.
 */
package com.motorola.mobiledesktop.desktop.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppLog;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.List;

public abstract class BaseListViewPopupWindow<T> {
    private List<T> items;
    private T selectedItem;
    private OnItemClickListener itemClickListener;
    private View contentView;
    private ListView listView;
    private PopupWindow popupWindow;
    private View anchorView;
    private Context context;

    public BaseListViewPopupWindow(Context context, View anchorView, List<T> items, T selectedItem, OnItemClickListener<T> itemClickListener) {
        // With null items the constructor sets no fields, so popupWindow stays null and show()
        // does nothing.
        if (items == null) {
            return;
        }
        this.anchorView = anchorView;
        this.itemClickListener = itemClickListener;
        this.items = items;
        this.selectedItem = selectedItem;
        this.context = context;
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.popupwindow_listview_choose, null);

        // The adapter is an inner-class instance tied to this window; it draws rows from items and
        // asks matchesItem and getItemText for the highlighting and the text.
        DelegatingAdapter adapter = new DelegatingAdapter(this);
        listView = contentView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // The position is an index into items, the same index the adapter's getItem
                    // uses, so the listener receives the tapped element itself.
                    itemClickListener.OnItemClick(items.get(position));
                }
                // Dismisses after every tap, whether or not a listener was given.
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView);
        popupWindow.setAnimationStyle(-1);
        int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
        int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width spans the parent while height wraps the content; calculatePosition estimates the
        // height itself instead of reading it back from the popup.
        popupWindow.setWidth(matchParent);
        popupWindow.setHeight(wrapContent);
        // 允许点击外部消失
        popupWindow.setOutsideTouchable(true);
        // 获得焦点
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public void show() {
        // Places the popup at absolute screen coordinates from a top-start origin, so the offsets
        // from calculatePosition are screen pixels.
        if (popupWindow != null) {
            int[] location = calculatePosition(anchorView, contentView);
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, location[0], location[1]);
        }
    }

    /**
     * Returns {x, y} in screen pixels. The popup is right-aligned to the screen and opens below
     * the anchor, unless the space under the anchor is smaller than the estimated height, in which
     * case it opens above.
     */
    private int[] calculatePosition(View anchorView, View contentView) {
        int[] location = new int[2];
        int[] anchor = new int[2];
        anchorView.getLocationOnScreen(anchor);
        int boxHeadHeight = anchorView.getHeight();
        int windowWidth;
        int windowHeight;

        int screenHeight = getScreenHeight(context);
        int screenWidth = getScreenWidth(context);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Height is estimated as 56 dp per row plus 8 dp. If these convert to 112 and 16 px, three
        // rows give 3 × 112 + 16 = 352 px.
        windowHeight = listView.getCount() * DesktopUtils.dpToPx(context, 56.0F)
            + DesktopUtils.dpToPx(context, 8.0F);
        windowWidth = contentView.getMeasuredWidth();
        AppLog.error("BaseListViewPopupWindow", "screenHeight " + screenHeight + " , windowHeight " + windowHeight);
        // Example: on a screen 2000 px tall, an anchor whose top is at 1800 and which is 60 px
        // high leaves 140 px below it. That is less than 352, so y becomes 1800 - 352 = 1448.
        boolean isNeedShowUp = screenHeight - anchor[1] - boxHeadHeight < windowHeight;
        if (isNeedShowUp) {
            // x puts the popup's right edge at the screen's right edge, using the width measured
            // with an unspecified spec.
            location[0] = screenWidth - windowWidth;
            location[1] = anchor[1] - windowHeight;
        } else {
            location[0] = screenWidth - windowWidth;
            location[1] = anchor[1] + boxHeadHeight;
        }

        return location;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    protected abstract boolean matchesItem(T left, T right);
    protected abstract String getItemText(T item);

    public interface OnItemClickListener<T> {
        void OnItemClick(T item);
    }

    /**
     * Adapter over the outer window's items; subclasses supply the selection matching and the row
     * text.
     */
    public abstract class BaseListViewPopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, and stores its views in a
            // holder kept in the tag so they can be reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                    .inflate(R.layout.popupwindow_listview_choose_item, parent, false);
                viewHolder.textView = convertView.findViewById(R.id.itemTv);
                viewHolder.rootLayout = convertView.findViewById(R.id.rootLl);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches set a color, so a recycled row never keeps the highlight of the item
            // it showed before.
            if (isItemSelected(selectedItem, items.get(position))) {
                viewHolder.rootLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.color_pc_solution_orientation_list_selected_bg));
            } else {
                viewHolder.rootLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.selector_pc_list_item_background));
            }
            viewHolder.textView.setText(setItemContentString(items.get(position)));
            return convertView;
        }

        protected abstract boolean isItemSelected(T left, T right);

        protected abstract String setItemContentString(T item);

        private class ViewHolder {
            LinearLayout rootLayout;
            TextView textView;
        }
    }
}
