/*
 * Shows up to Constants.MAX_APP_TO_SHOW_NUM recent apps as tiles and turns taps into app-streaming
 * requests through AdapterEvent. Each tile shows whether its RecentItem is working, and the mirror
 * entry's icon is swapped to match. A tap needs streaming support and a connected device in the
 * shared PanelWindowService state bean. It then starts streaming for an idle app, stops it for a
 * working one, or disconnects when the tapped app is the only working one. countWorking recounts
 * working items in mData whenever data is set and on each such tap.
 */
package com.syteza.continuity.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.continuity.board.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ConnectedRecentAppAdapter extends RecyclerView.Adapter<ConnectedRecentAppAdapter.ViewHolder> {

    private static final String TAG = "ConnectedRecentAppAdapter";

    private Context mContext;
    private AdapterEvent mAdapterEvent;
    private final List<RecentItem> mData = new ArrayList();

    private int countWorking;
    private FSStateBean mFSStateBean = PanelWindowService.mFSStateBean;

    /**
     * Copies the given items and recounts the working ones but does not notify the view, so the
     * caller triggers the refresh.
     */
    public void setData(ArrayList<RecentItem> list) {

        mData.clear();
        mData.addAll(list);

        countWorking();
    }

    public  ConnectedRecentAppAdapter(Context context, AdapterEvent adapterEvent) {
        this.mContext = context;
        this.mAdapterEvent = adapterEvent;

        // mData is empty at this point, so the count starts at zero.
        countWorking();
    }

    /**
     * Drops the callback, the items and the context.
     */
    public void release() {

        mAdapterEvent = null;

        mData.clear();

        mContext = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return new ViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.fs_panel_recent_app_item, group, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentItem recentItem = mData.get(position);

        holder.mAppName.setText(recentItem.getTitle());
        holder.mAppIcon.setImageDrawable(recentItem.getAppIcon());

        if (recentItem.isWorking()) {
            holder.mChoose.setVisibility(View.VISIBLE);
            // The mirror entry is recognised by its displayed title matching the mirror string
            // resource. Its on or off icon is also stored on the item, so later binds keep it.
            if (holder.mAppName.getText().equals(mContext.getString(R.string.fs_panel_btn_name_mirror))) {
                holder.mAppIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mirror_icon_on));
                recentItem.setAppIcon(ContextCompat.getDrawable(mContext, R.drawable.ic_mirror_icon_on));
            }
        } else {
            holder.mChoose.setVisibility(View.GONE);
            if (holder.mAppName.getText().equals(mContext.getString(R.string.fs_panel_btn_name_mirror))) {
                holder.mAppIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mirror_icon));
                recentItem.setAppIcon(ContextCompat.getDrawable(mContext, R.drawable.ic_mirror_icon));
            }
        }

        holder.itemView.setOnClickListener(v -> {

            // Taps are ignored with a toast when streaming is unsupported, and silently when the
            // state bean or its connected device is missing.
            if (!mAdapterEvent.doCheckSupportedAppStreaming()) {
                Toast.makeText(mContext, "Not Support AppStreaming", Toast.LENGTH_SHORT).show();
                return;
            }

            if (mFSStateBean != null) {
                FSDeviceInfo fsDeviceInfo = mFSStateBean.getFsDeviceInfo();
                if (fsDeviceInfo != null) {

                    String appName = holder.mAppName.getText().toString();
                    Toast.makeText(mContext, appName + " apply to : " + fsDeviceInfo.getDeviceName(), Toast.LENGTH_SHORT).show();
                } else {
                    return;
                }
            } else {
                return;
            }

            if (recentItem.isWorking()) {
                // The count is recomputed here from the current data. With two working apps a tap
                // stops this one, but when this is the only working app the whole connection is
                // dropped instead.
                if (this.countWorking() == 1) {
                    mAdapterEvent.doDisconnect();
                    return;
                }

                mAdapterEvent.stopAppStreaming(recentItem.getAppPackageName());
            } else {
                mAdapterEvent.startAppStreaming(recentItem.getAppPackageName());
            }
        });
    }

    public int getItemCount() {


        // Items past the cap stay in mData and are still counted by countWorking, but they are
        // never shown.
        return Math.min(mData.size(), Constants.MAX_APP_TO_SHOW_NUM);
    }

    /**
     * Stores the count in the field as well as returning it.
     */
    private int countWorking() {

        int count = 0;
        for (RecentItem recentItem : mData) {
            if (recentItem.isWorking()) {
                count++;
            }
        }
        this.countWorking = count;
        return count;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mAppName;
        private final ImageView mAppIcon;
        private final ImageView mChoose;

        public ViewHolder(View view) {
            super(view);
            this.mAppName = (TextView) view.findViewById(R.id.tv_app_name);
            this.mAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
            this.mChoose = (ImageView) view.findViewById(R.id.iv_func_be_choosed);
        }
    }

    public interface AdapterEvent {

        void startAppStreaming(String packageName);

        void stopAppStreaming(String packageName);

        void doDisconnect();

        boolean doCheckSupportedAppStreaming();
    }

}
