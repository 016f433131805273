/*
 * ListView adapter for the apps being streamed. It shows each app's icon and name, with a close
 * button that asks AppStreamManager to stop that app by package, user id and task id. The owning
 * activity pushes new data through notifyDataSetChanged(list).
 */
package com.motorola.mobiledesktop.desktop.pc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.binding.OpenedAppListItemBinding;

import app.util.AppLog;

import com.motorola.mobiledesktop.appstream.AppStreamManager;

import java.util.ArrayList;

public class AppStreamAdapter extends BaseAdapter {

    private static final String TAG = "AppStreamingAdapter";
    private Context mContext;
    private AppStreamManager mAppStreamManager;
    /**
     * Starts empty, so getCount is 0 until the first update.
     */
    private ArrayList<AppStreamOpenedBean> mOpenedApps = new ArrayList<>();

    public AppStreamAdapter(Context context) {
        mContext = context;
        mAppStreamManager = AppStreamManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return mOpenedApps.size();
    }

    @Override
    public AppStreamOpenedBean getItem(int pos) {
        return mOpenedApps.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order and are not tied to an app.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AppStreamOpenedBean openedApp = getItem(position);
        OpenedAppListItemBinding binding;
        // Recycled rows keep their binding in the view tag, so inflation happens only for new
        // rows.
        if (view == null) {
            binding = OpenedAppListItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            view = binding.getRoot();
            view.setTag(binding);
        } else {
            binding = (OpenedAppListItemBinding) view.getTag();
        }
        binding.appIcon.setImageDrawable(openedApp.getIcon());
        binding.appName.setText(openedApp.getAppName());
        // The listener is replaced on each bind, so a recycled row closes the app now at its
        // position rather than the one it showed before.
        binding.closeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info(TAG, "close app");
                if (openedApp != null) {
                    mAppStreamManager.stopOpenedApp(openedApp.getPackageName(), openedApp.getUserId(), openedApp.getTaskId());
                } else {
                    AppLog.warn(TAG, "closeApp appStreamOpenedBean is null");
                }
            }
        });
        return view;
    }

    /**
     * A null argument empties the current list. Otherwise the adapter keeps the passed list
     * itself, not a copy, and then asks the ListView to redraw.
     */
    public void notifyDataSetChanged(ArrayList<AppStreamOpenedBean> openedApps) {
        if (openedApps == null) {
            mOpenedApps.clear();
        } else {
            mOpenedApps = openedApps;
        }
        AppLog.debug(TAG, "notifyDataSetChanged:" + mOpenedApps);
        super.notifyDataSetChanged();
    }

}
