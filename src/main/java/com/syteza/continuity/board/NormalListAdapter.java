/*
 * Shows a capped list of recent apps as icon-and-title tiles and turns touches, taps and long
 * presses on them into app-streaming requests sent through the AdapterEvent callback. Connection
 * state comes from the FSStateBean shared by PanelWindowService, and each bind and each gesture
 * reads its current flags. setData replaces the list and recounts the items marked working before
 * the view refreshes. A tap on a working tile ends that app's stream, or the whole connection when
 * it is the only one working. A tap on any other tile starts streaming it, and a long press before
 * connecting starts a drag carrying the package name.
 */
package com.syteza.continuity.board;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.continuity.board.util.BoardUtils;
import com.syteza.continuity.board.util.Constants;
import com.syteza.continuity.board.util.DataUtils;

import java.util.ArrayList;

public class NormalListAdapter extends RecyclerView.Adapter<NormalListAdapter.ViewHolder> {
    private static final String TAG = "NormalListAdapter";
    /**
     * Adapter-owned list; setData refills it with the caller's elements rather than keeping the
     * caller's list, and getData returns this same instance.
     */
    private final ArrayList<RecentItem> mRecentItemList = new ArrayList<>();
    private AdapterEvent mAdapterEvent;
    private Context mContext;
    private FSStateBean mFSStateBean;

    /**
     * 已启动APP数量
     */
    private int countWorking;

    public NormalListAdapter(Context context, AdapterEvent adapterEvent) {
        // The bean is read once from the static PanelWindowService field, so replacing that field
        // later is not seen here, while the gesture handlers still read this bean's flags at the
        // moment of each gesture.
        mFSStateBean = PanelWindowService.mFSStateBean;
        mAdapterEvent = adapterEvent;
        mContext = context;
    }

    public void release() {
        // Dropping the callback means no gesture after this reaches the host.
        mRecentItemList.clear();
        mAdapterEvent = null;
    }

    /**
     * @param newData 新数据列表
     */
    public void setData(ArrayList<RecentItem> newData) {
        // Copies the elements, so later changes to newData do not alter what the adapter shows,
        // and refreshes the countWorking field before rebinding.
        mRecentItemList.clear();
        mRecentItemList.addAll(newData);
        countWorking();
        notifyDataSetChanged();
    }

    public ArrayList<RecentItem> getData() {
        return mRecentItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fs_panel_recent_app_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // item and position are captured by the listeners below, so each listener acts on the item
        // bound here.
        RecentItem item = mRecentItemList.get(position);
        String title = item.getTitle();
        Drawable appIcon = item.getAppIcon();
        viewHolder.mAppName.setText(title);
        viewHolder.mAppIcon.setImageDrawable(appIcon);

        // The marker is shown and the highlighted background used only when Wi-Fi is connected and
        // this app is working; otherwise the marker keeps its space invisibly while connected or
        // leaves the layout when not, and the background is reset because recycled holders keep
        // the old one.
        if (mFSStateBean.getIsWifiConnected() && item.isWorking()) {
            viewHolder.mChoose.setVisibility(View.VISIBLE);
            viewHolder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.fs_connected_recent_app_bg));
        } else {
            if (mFSStateBean.getIsConnected()) {
                viewHolder.mChoose.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mChoose.setVisibility(View.GONE);
            }
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Runs for every touch event, moves included, before any click; when logged in with known
        // devices but not yet connected it notifies the host, and returning false leaves the event
        // unconsumed so click and long-click handling still run.
        viewHolder.itemView.setOnTouchListener((v, event) -> {
            if (mFSStateBean != null && mFSStateBean.getIsLoggedIn() && (!mFSStateBean.getFsDeviceList().isEmpty()) && !mFSStateBean.getIsConnected()) {
                if (mAdapterEvent != null) {
                    mAdapterEvent.onClickBeforeConnect();
                }
            }
            return false;
        });
        viewHolder.itemView.setOnClickListener(v -> {
            if (mAdapterEvent != null) {
                // If the host reports streaming as unsupported the tap is ignored; with no
                // callback this check is skipped.
                if (!mAdapterEvent.doCheckSupportedAppStreaming()) {
                    Log.e(TAG, "Not Support AppStreaming");
                    return;
                }

            }
            if (mFSStateBean != null) {
                FSDeviceInfo fsDeviceInfo = mFSStateBean.getFsDeviceInfo();
                // Acts only while connected to a device with device info present and while
                // getIsAppStreamHolding is false; otherwise the tap does nothing.
                if (fsDeviceInfo != null && mFSStateBean.getIsConnected() && !mFSStateBean.getIsAppStreamHolding()) {
                    String appName = viewHolder.mAppName.getText().toString();
                    if (mAdapterEvent == null) return;
                    String appPackageName = item.getAppPackageName();
                    if (item.isWorking()) {// 由该 item 驱动或直接关闭连接
                        Log.d(TAG, "touch to shutdown appStream: " + appPackageName);
                        // countWorking rescans the list at tap time; with A working and B and C
                        // idle it returns 1, so tapping A disconnects, while with A and B both
                        // working tapping A stops only A.
                        if (countWorking() == 1) {
                            mAdapterEvent.doDisconnect();
                        } else {
                            mAdapterEvent.stopAppStreaming(appPackageName);
                        }

                        Log.d("uetest", "EVENT_ZFS110 - single app");
                        // Sends the same fixed key-value record through DataUtils whichever of the
                        // two branches above ran.
                        DataUtils.getInstance(mContext).sendAppData(null, "ZFS110", new DataUtils.KeyValue("type", "2"), new DataUtils.KeyValue("count", "1"));
                    } else {// 尝试 "启动其他 APP"
                        Log.d(TAG, "touch to start appStream: " + appPackageName);

                        // The item's working flag is not changed here; the tile shows as working
                        // only once new data arrives through setData.
                        mAdapterEvent.startAppStreaming(appPackageName);

                        Log.d("uetest", "EVENT_ZFS109");
                        // fsDeviceInfo was checked non-null above, so its device name can be read
                        // directly.
                        DataUtils.getInstance(mContext).sendAppData(null, "ZFS109", new DataUtils.KeyValue("type", "1"), new DataUtils.KeyValue("mode", "2"), new DataUtils.KeyValue("account", "1")
                                , new DataUtils.KeyValue("device", "1"), new DataUtils.KeyValue("device_model", fsDeviceInfo.getDeviceName()), new DataUtils.KeyValue("pkg", mRecentItemList.get(position).getAppPackageName()), new DataUtils.KeyValue("status", "-1"));
                    }
                }
            }
        });

        // Returns true in every case, even when no drag starts, so the long press is consumed and
        // the tap handler does not also run.
        viewHolder.itemView.setOnLongClickListener(v -> {
            if (mAdapterEvent != null) {
                if (!mAdapterEvent.doCheckSupportedAppStreaming()) {
                    return true;
                }
            }
            // A drag starts only when logged in, at least one device is known, no connection
            // exists and no stream is held; the package name travels as the clip item.
            if (mFSStateBean.getIsLoggedIn() && (!mFSStateBean.getFsDeviceList().isEmpty()) && !mFSStateBean.getIsConnected() && !mFSStateBean.getIsAppStreamHolding()) {
                ClipData clipData = new ClipData((CharSequence) v.getTag(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(mRecentItemList.get(position).getAppPackageName().toString()));
                // On non-tablet devices the first tile's clip uses the octet-stream MIME type
                // instead of plain text, letting a drop target tell it apart by type.
                if (!BoardUtils.isTabletDevice(mContext) && position == 0) {
                    clipData = new ClipData((CharSequence) v.getTag(), new String[]{"application/octet-stream"}, new ClipData.Item(mRecentItemList.get(position).getAppPackageName().toString()));
                }
                // Flags of 0 keep the drag inside this app's windows, and with null local state
                // the drop target learns the package only from the clip.
                v.startDragAndDrop(clipData, new FSDragShadowBuilder(viewHolder.mAppIcon), null, 0);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                Log.d("uetest", "EVENT_ZFS108 - drag and drop to start");
                FSDeviceInfo deviceInfo = mFSStateBean.getFsDeviceInfo();
                // deviceInfo can be null before a connection, so an empty model name is sent then.
                DataUtils.getInstance(mContext).sendAppData(null, "ZFS108", new DataUtils.KeyValue("starttime", System.currentTimeMillis() + ""), new DataUtils.KeyValue("act", "1"), new DataUtils.KeyValue("account", "1")
                        , new DataUtils.KeyValue("mode", "2"), new DataUtils.KeyValue("device", "1"), new DataUtils.KeyValue("device_model", deviceInfo != null ? deviceInfo.getDeviceName() : ""), new DataUtils.KeyValue("pkg", mRecentItemList.get(position).getAppPackageName()));
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // For example, with a cap of 8 and 12 items only the first 8 rows bind, though
        // countWorking still scans all 12.
        return Math.min(mRecentItemList.size(), Constants.MAX_APP_TO_SHOW_NUM);
    }

    /**
     * The shadow is drawn from the icon view, scaled by 1.4 on both axes.
     */
    class FSDragShadowBuilder extends View.DragShadowBuilder { // 平滑放大 tile icon

        private Point mScaleFactor;

        public FSDragShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // A 100x80 icon gives a 140x112 shadow held at (70, 89), centred across and 80% down,
            // so the finger sits near the bottom of the enlarged icon.
            int w = (int) (getView().getWidth() * 1.4);
            int h = (int) (getView().getHeight() * 1.4);
            outShadowSize.set(w, h);
            outShadowTouchPoint.set(w / 2, (int) (h * 0.8));
            // The framework calls this before onDrawShadow, so mScaleFactor is set before drawing
            // reads it; it keeps the very Point passed in.
            mScaleFactor = outShadowSize;
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales by shadow size over view size, 140/100 = 1.4 in the example, so the unscaled
            // view fills the larger shadow.
            canvas.scale((float) mScaleFactor.x / getView().getWidth(), (float) mScaleFactor.y / getView().getHeight());
            getView().draw(canvas);
        }
    }

    /**
     * Rescans the whole list, including items past the display cap, stores the result in the
     * countWorking field and returns it; an empty list gives 0.
     */
    public int countWorking() {
        int cnt = 0;
        for (RecentItem item : mRecentItemList) {
            if (item.isWorking()) {
                cnt++;
            }
        }
        countWorking = cnt;
        return cnt;
    }

    /**
     * Looks up the three child views once per inflated row so each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mAppName;
        private final ImageView mAppIcon;
        private final ImageView mChoose;

        public ViewHolder(View view) {
            super(view);
            mAppName = view.findViewById(R.id.tv_app_name);
            mAppIcon = view.findViewById(R.id.iv_app_icon);
            mChoose = view.findViewById(R.id.iv_func_be_choosed);
        }
    }

    public interface AdapterEvent {

        void stopAppStreaming(String appPkgName);

        void startAppStreaming(String appPkgName);

        /**
         * Returning false makes taps and long presses do nothing.
         */
        boolean doCheckSupportedAppStreaming();

        /**
         * Called from the touch listener, so it can fire several times during one gesture.
         */
        void onClickBeforeConnect();

        /**
         * Used instead of stopAppStreaming when the tapped app is the only working one.
         */
        void doDisconnect();

    }
}
