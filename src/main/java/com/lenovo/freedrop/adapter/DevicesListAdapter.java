/*
 * A RecyclerView adapter that shows discovered devices as rows, each with a logo, a type icon, a
 * name and a status line, and runs a per-row connect-and-send state machine. updateDataSet
 * rebuilds the rows from discovery results unless the device ids look unchanged.
 * updateDeviceItemStatus pushes status and progress from outside into the matching row and rebinds
 * it, and onBindViewHolder turns the status code into text, colors, a cover layer and
 * CircleProgressBar modes and animations. When a row reaches a result state, deviceStatusTimeMap
 * stamps the time, and updateState resets rows whose stamp is at least 60 seconds old back to
 * idle. Logo taps mark a row chosen and pending before telling the listener, and cover taps tell
 * the listener and reset the row to idle.
 */
package com.lenovo.freedrop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.freedrop.R;
import com.lenovo.freedrop.view.CircleProgressBar;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.RecyclerViewHolder> {


    /**
     * Null until updateDataSet or updateState creates it, so readers either test for null or run
     * inside a try block.
     */
    private List<DeviceResults> deviceInfos;

    /**
     * Status codes arrive from callers of updateDeviceItemStatus, so these numbers must match what
     * those callers send. The values 4 and 5 have no case in the bind switch and get only the
     * common non-idle setup. CircleProgressBar.updateStatus is given only -1, PENDING or
     * CONNECTING from this class.
     */
    private static final int free_drop_device_item_status_DEFAULT = -1; //dafult no status
    private static final int free_drop_device_item_status_PENDING = 0;  //ready to connect
    private static final int free_drop_device_item_status_CONNECTING = 1;  //eg: create group
    private static final int free_drop_device_item_status_P2P_CONNECTING = 2;   //p2p connecting
    private static final int free_drop_device_item_status_CONNECT_SUCCEED = 3;  //connect succeeded
    private static final int free_drop_device_item_status_CONNECT_FAILED = 6;  //p2p connect failed
    private static final int free_drop_device_item_status_CONNECT_REFUSED = 7;  //p2p connect refused
    private static final int free_drop_device_item_status_TRANSFERRING = 8;   //file is transferring
    private static final int free_drop_device_item_status_TRANSFER_FAILED = 9; //file is transferred failed
    private static final int free_drop_device_item_status_TRANSFER_SUCCEEDED = 10;  //file is transferred succeeded
    private static final int free_drop_device_item_status_TRANSFER_SELF_CANCEL = 11;
    private static final int free_drop_device_item_status_TRANSFER_OTHER_CANCEL = 12;

    /**
     * May stay null; both click handlers check it before use.
     */
    private OnClickListener mOnCLickListener;

    private final String TAG = "FreeDrop:" + "DevicesListAdapter";
    private final Context mContext;
    /**
     * Maps a device id to the wall-clock milliseconds at which its row entered a result state
     * (connect failed or refused, transfer done, failed or cancelled). updateState removes entries
     * that are 60 seconds old and resets their rows, and a logo tap removes the entry so a new
     * attempt gets a fresh clock.
     */
    private HashMap<String, Long> deviceStatusTimeMap = new HashMap<>();

    public DevicesListAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public DevicesListAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                    int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.freedrop_recyclerview_item_layout, parent, false);
        return new RecyclerViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull DevicesListAdapter.RecyclerViewHolder holder, int position) {
        // getItemCount is 0 in this case, so this only guards a bind that arrives for an empty or
        // null list.
        if (deviceInfos == null || deviceInfos.size() == 0) {
            return;
        }

        // Any exception, such as an out-of-range position, is logged and leaves the row partly
        // updated rather than crashing the list.
        try {
            DeviceResults info = deviceInfos.get(position);
            // Holders are recycled, so every bind resets the logo to the same fixed-color oval and
            // image.
            holder.mIvDeviceImage.setBackground(getCircleBg("#C12F2B"));
            holder.mIvDeviceImage.setImageResource(R.drawable.logo_lenovo);
            // With a null platform the type icon is not set, so a recycled holder keeps the icon
            // it showed before.
            if (info.platform != null) {
                // Desktop, Laptop and Notebook share the PC icon, and any platform without its own
                // case gets the phone icon.
                switch (info.platform) {
                    case Desktop:
                    case Laptop:
                        holder.mIvTypeImage.setImageResource(R.drawable.ic_device_pc);
                        break;
                    case Tablet:
                        holder.mIvTypeImage.setImageResource(R.drawable.ic_device_pad);
                        break;
                    case Mobile:
                        holder.mIvTypeImage.setImageResource(R.drawable.ic_device_phone);
                        break;
                    case Notebook:
                        holder.mIvTypeImage.setImageResource(R.drawable.ic_device_pc);
                        break;
                    default:
                        holder.mIvTypeImage.setImageResource(R.drawable.ic_device_phone);
                        break;
                }
            }


            String deviceName = info.deviceName;
            holder.mTvDeviceName.setText(deviceName);
            holder.mIvDeviceImage.setContentDescription(deviceName);


            int currentStatus = info.getDeviceStatus();
            Log.d(TAG, "onBindViewHolder start : currentStatus=" + currentStatus + ",isChosen=" + info.isChosen() + ",position=" + position);

            // For any non-idle status, the name may wrap to two lines without an ellipsis and the
            // status line appears in the default color. The cases below then override the text
            // and, for result states, the color.
            if (currentStatus != free_drop_device_item_status_DEFAULT) {
                holder.mTvDeviceName.setMaxLines(2);
                holder.mTvDeviceName.setEllipsize(null);

                holder.mTvDeviceStatus.setVisibility(View.VISIBLE);
                holder.mTvDeviceStatus.setTextColor(mContext.getColor(R.color.freedrop_status_default_color));
            }

            switch (currentStatus) {
                // The idle row shows the fixed status string, ellipsizes the name and hides the
                // bar and cover. Resetting oldProgress to -1 and chosen to false lets the next
                // transfer start fresh and lets the logo tap handler accept this row again.
                case free_drop_device_item_status_DEFAULT:
                    float nowNameTextValidLength = holder.mTvDeviceName.getPaint().measureText(deviceName);
                    float limitTvWedth = holder.mTvDeviceName.getLayoutParams().width;
                    holder.mTvDeviceName.setMaxLines(2);
                    holder.mTvDeviceStatus.setVisibility(View.VISIBLE);
                    holder.mTvDeviceStatus.setTextColor(mContext.getColor(R.color.freedrop_status_default_color));
                    holder.mTvDeviceStatus.setText(mContext.getString(R.string.free_drop_same_id));
                    holder.mTvDeviceName.setEllipsize(TextUtils.TruncateAt.END);

                    holder.mCircleProgressBar.stopDeviceLinkingAnim();
                    holder.mCircleProgressBar.updateStatus(-1);
                    holder.mCircleProgressBar.setVisibility(View.INVISIBLE);
                    holder.mLyCover.setVisibility(View.INVISIBLE);

                    info.setOldProgress(-1);
                    info.setIsChosen(false);
                    break;
                // PENDING, CONNECT_SUCCEED and CONNECTING share this setup: the bar in pending
                // mode with the linking animation, and a visible cover that the cover tap handler
                // needs. Only the text differs. updateDeviceItemStatus ignores PENDING, so this
                // case is reached through a logo tap.
                case free_drop_device_item_status_PENDING:
                    holder.mCircleProgressBar.updateStatus(free_drop_device_item_status_PENDING);
                    holder.mCircleProgressBar.setVisibility(View.VISIBLE);
                    holder.mCircleProgressBar.startDeviceLinkingAnim();
                    holder.mTvDeviceStatus.setText(R.string.free_drop_waiting);
                    holder.mLyCover.setVisibility(View.VISIBLE);
                    break;
                case free_drop_device_item_status_CONNECT_SUCCEED:
                    holder.mCircleProgressBar.updateStatus(free_drop_device_item_status_PENDING);
                    holder.mCircleProgressBar.setVisibility(View.VISIBLE);
                    holder.mCircleProgressBar.startDeviceLinkingAnim();
                    holder.mTvDeviceStatus.setText(R.string.free_drop_device_item_status_connecting_succeeded_tv);
                    holder.mLyCover.setVisibility(View.VISIBLE);
                    break;
                case free_drop_device_item_status_CONNECTING:
                case free_drop_device_item_status_P2P_CONNECTING:
                    holder.mCircleProgressBar.updateStatus(free_drop_device_item_status_PENDING);
                    holder.mCircleProgressBar.setVisibility(View.VISIBLE);
                    holder.mCircleProgressBar.startDeviceLinkingAnim();
                    holder.mTvDeviceStatus.setText(R.string.free_drop_device_item_status_connecting_tv);
                    holder.mLyCover.setVisibility(View.VISIBLE);
                    break;
                case free_drop_device_item_status_CONNECT_FAILED:
                    holder.mCircleProgressBar.stopDeviceLinkingAnim();
                    holder.mCircleProgressBar.updateStatus(-1);
                    holder.mCircleProgressBar.setVisibility(View.INVISIBLE);
                    holder.mTvDeviceStatus.setTextColor(mContext.getColor(R.color.freedrop_status_connect_fail_color));

                    // The time is stamped only when the device has no stamp yet (a logo click
                    // that starts a new attempt clears it). Repeated rebinds (for example from
                    // notifyDataSetChanged) then do not restart the 60 second clock.
                    if (!deviceStatusTimeMap.containsKey(info.deviceId)) {
                        deviceStatusTimeMap.put(info.deviceId, System.currentTimeMillis());
                    }

                    holder.mTvDeviceStatus.setText(R.string.free_drop_device_item_status_connect_failed_tv);
                    holder.mLyCover.setVisibility(View.INVISIBLE);

                    // Clearing chosen is what lets updateState expire this row later, and it lets
                    // the logo be tapped for a new attempt.
                    info.setIsChosen(false);
                    break;
                // The first bind into this state still shows another text, so the time is stamped
                // once. Later rebinds of the same view find the refused text already there and
                // keep the first stamp.
                case free_drop_device_item_status_CONNECT_REFUSED:
                    holder.mCircleProgressBar.stopDeviceLinkingAnim();
                    holder.mCircleProgressBar.updateStatus(-1);
                    holder.mCircleProgressBar.setVisibility(View.INVISIBLE);
                    holder.mTvDeviceStatus.setTextColor(mContext.getColor(R.color.freedrop_status_refused_accept_text_color));

                    String refusedAcceptStatus = holder.mTvDeviceStatus.getText().toString();
                    if (!refusedAcceptStatus.equals(mContext.getString(R.string.free_drop_device_item_status_connect_refused_tv))) {
                        deviceStatusTimeMap.put(info.deviceId, System.currentTimeMillis());
                    }

                    holder.mTvDeviceStatus.setText(R.string.free_drop_device_item_status_connect_refused_tv);
                    holder.mLyCover.setVisibility(View.INVISIBLE);
                    info.setIsChosen(false);
                    break;
                // A row that is not chosen returns before any view change. A chosen row switches
                // the bar into progress mode and animates from the stored old value to the new
                // one. For example, old 30 and new 45 animate 30 to 45 and show "45%", and 45
                // becomes the start point of the next update. A negative progress leaves the bar
                // and text untouched but is still stored as the old value.
                case free_drop_device_item_status_TRANSFERRING:
                    if (!info.isChosen()) {
                        return;
                    }

                    holder.mCircleProgressBar.updateStatus(free_drop_device_item_status_CONNECTING);
                    int oldProgress = info.getOldProgress();
                    int progress = info.getCurrentProgress();
                    if (progress >= 0) {
                        holder.mCircleProgressBar.setVisibility(View.VISIBLE);
                        holder.mCircleProgressBar.setProgress(oldProgress, progress);
                        String content = mContext.getString(R.string.free_drop_device_item_status_transferring_tv, progress + "%");
                        holder.mTvDeviceStatus.setText(content);
                        holder.mLyCover.setVisibility(View.VISIBLE);
                        info.setIsChosen(true);
                    }

                    info.setOldProgress(progress);
                    break;
                // This uses the same stamp-once check as the refused case: the time is recorded
                // only when the view is not already showing the failed text.
                case free_drop_device_item_status_TRANSFER_FAILED:
                    holder.mCircleProgressBar.updateStatus(-1);
                    holder.mCircleProgressBar.stopProgressAnim();
                    holder.mCircleProgressBar.setVisibility(View.INVISIBLE);
                    holder.mTvDeviceStatus.setTextColor(mContext.getColor(R.color.freedrop_status_send_fail_text_color));

                    String failedStatus = holder.mTvDeviceStatus.getText().toString();
                    if (!failedStatus.equals(mContext.getString(R.string.free_drop_device_item_status_transfer_failed_tv))) {
                        deviceStatusTimeMap.put(info.deviceId, System.currentTimeMillis());
                    }
                    holder.mTvDeviceStatus.setText(R.string.free_drop_device_item_status_transfer_failed_tv);
                    holder.mLyCover.setVisibility(View.INVISIBLE);

                    info.setOldProgress(-1);
                    info.setIsChosen(false);
                    break;
                // The final progress is handed to the hidden bar before oldProgress is reset to
                // -1, so the next transfer starts from no previous value.
                case free_drop_device_item_status_TRANSFER_SUCCEEDED:
                    holder.mCircleProgressBar.updateStatus(-1);
                    holder.mCircleProgressBar.stopProgressAnim();
                    holder.mCircleProgressBar.setVisibility(View.INVISIBLE);

                    int oldValue = info.getOldProgress();
                    int newValue = info.getCurrentProgress();

                    holder.mCircleProgressBar.setProgress(oldValue, newValue);
                    //change text color
                    holder.mTvDeviceStatus.setTextColor(mContext.getColor(R.color.freedrop_status_send_success_text_color));

                    String succeededStatus = holder.mTvDeviceStatus.getText().toString();
                    if (!succeededStatus.equals(mContext.getString(R.string.free_drop_device_item_status_transfer_succeeded_tv))) {
                        deviceStatusTimeMap.put(info.deviceId, System.currentTimeMillis());
                    }
                    holder.mTvDeviceStatus.setText(R.string.free_drop_device_item_status_transfer_succeeded_tv);
                    holder.mLyCover.setVisibility(View.INVISIBLE);

                    info.setOldProgress(-1);
                    info.setIsChosen(false);
                    break;
                // A self cancel is shown with the failed text and color. A cancel from the other
                // side keeps the default color set above and uses its own text. As with a connect
                // failure, the time is stamped only if the device has no stamp yet.
                case free_drop_device_item_status_TRANSFER_SELF_CANCEL:
                case free_drop_device_item_status_TRANSFER_OTHER_CANCEL:
                    holder.mCircleProgressBar.updateStatus(-1);
                    holder.mCircleProgressBar.stopProgressAnim();
                    holder.mCircleProgressBar.setVisibility(View.INVISIBLE);

                    //change text color
                    if (currentStatus == free_drop_device_item_status_TRANSFER_SELF_CANCEL) {
                        holder.mTvDeviceStatus.setTextColor(mContext.getColor(R.color.freedrop_status_send_fail_text_color));
                        holder.mTvDeviceStatus.setText(R.string.free_drop_device_item_status_transfer_failed_tv);
                    } else if (currentStatus == free_drop_device_item_status_TRANSFER_OTHER_CANCEL) {
                        holder.mTvDeviceStatus.setText(R.string.free_drop_device_item_status_transferring_other_cancel_tv);
                    }
                    if (!deviceStatusTimeMap.containsKey(info.deviceId)) {
                        deviceStatusTimeMap.put(info.deviceId, System.currentTimeMillis());
                    }
                    holder.mLyCover.setVisibility(View.INVISIBLE);

                    info.setOldProgress(-1);
                    info.setIsChosen(false);
                    break;
            }



        } catch (Exception e) {
            Log.e(TAG, "onBindViewHolder: exception occur", e);
        }
    }


    /**
     * Returning 0 while the list is null keeps RecyclerView from asking to bind rows that do not
     * exist.
     */
    @Override
    public int getItemCount() {
        //param defend value
        return deviceInfos == null ? 0 : deviceInfos.size();
    }


    /**
     * call updateDeviceItemStatus() when item has changed
     */
    public void updateDeviceItemStatus(String deviceId, int status, int progress) {
        // Only the first row whose id matches is changed; with no match, nothing happens. A
        // PENDING report is dropped. TRANSFERRING is always stored and rebound so each progress
        // tick redraws. Any other status is applied only when it differs from the stored one.
        try {
            if (deviceInfos != null && deviceInfos.size() > 0) {
                for (int index = 0; index < deviceInfos.size(); index++) {
                    DeviceResults value = deviceInfos.get(index);
                    // TextUtils.equals treats two null ids as equal.
                    if (TextUtils.equals(value.deviceId, deviceId)) {
                        if (status == free_drop_device_item_status_PENDING) {
                            return;
                        }

                        if (status == free_drop_device_item_status_TRANSFERRING) {
                            value.setDeviceStatus(status);
                            value.setCurrentProgress(progress);
                            notifyItemChanged(index);
                            return;
                        }

                        // A repeated status, such as a second CONNECT_FAILED, is ignored together
                        // with its progress, so the row is not rebound and its stamp is not
                        // disturbed.
                        if (value.getDeviceStatus() == status) {
                            return;
                        }
                        value.setDeviceStatus(status);
                        value.setCurrentProgress(progress);
                        notifyItemChanged(index);
                        return;
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "updateDeviceItemStatus: exception occur", e);
        }

    }

    /**
     * gey layout bg
     */
    private ShapeDrawable getCircleBg(String color) {
        // Color.parseColor throws IllegalArgumentException on a malformed string, which the
        // caller's try block catches.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(Color.parseColor(color));
        return shapeDrawable;
    }

    /**
     * Rows expire only when this runs. A row is reset when it is not chosen, has a stamp, is not
     * idle, and is at least 60000 ms past its stamp. For example, a stamp at 1,000,000 ms survives
     * at 1,059,999 and resets at 1,060,000. Chosen is cleared only while binding a result state,
     * so a row never bound in that state keeps chosen and is not expired.
     */
    public void updateState() {
        if (deviceInfos == null) {
            deviceInfos = new ArrayList<>();
        }

        for (int index = 0; index < deviceInfos.size(); index++) {
            DeviceResults info = deviceInfos.get(index);

            if (deviceStatusTimeMap.containsKey(info.deviceId)) {
                // The difference is computed only when the key is present; otherwise map.get would
                // return null and unboxing it would throw.
                Log.d(TAG, "updateState onBindViewHolder start : currentStatus=" + info.getDeviceStatus() + ",isChosen=" + info.isChosen() + ",position=" + index + "  conKey: " + deviceStatusTimeMap.containsKey(info.deviceId) + "time: " + Math.abs(System.currentTimeMillis() - deviceStatusTimeMap.get(info.deviceId)));
            } else {
                Log.e(TAG, "updateState: no need update");
            }

            if (!info.isChosen() && deviceStatusTimeMap.containsKey(info.deviceId)) {
                if (info.getDeviceStatus() != free_drop_device_item_status_DEFAULT) {
                    if (Math.abs(System.currentTimeMillis() - deviceStatusTimeMap.get(info.deviceId)) >= 60 * 1000) {
                        deviceStatusTimeMap.remove(info.deviceId);
                        info.setDeviceStatus(free_drop_device_item_status_DEFAULT);
                        // Fires once for each expired row in the same pass; the idle bind that
                        // follows clears the row's view.
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * A null or empty list clears every row and refreshes. synchronized guards concurrent calls to
     * this method only, since the other methods take no lock.
     */
    public synchronized void updateDataSet(List<DeviceDiscoveryResult> dataList) {
        if (dataList == null || dataList.size() == 0) {
            clearAllData(true);
            notifyDataSetChanged();
            return;
        }

        Log.d(TAG, "updateDataSet: start dataList.size=" + dataList.size());
        try {
            //Ensure that data does not refresh when device information does not change
            if (deviceInfos != null && deviceInfos.size() == dataList.size()) {
                int currentSize = dataList.size();
                int sameIdsNumbers = 0;
                for (int index1 = 0; index1 < currentSize; index1++) {
                    String newValueId = dataList.get(index1).getDeviceId();
                    for (int index2 = 0; index2 < currentSize; index2++) {
                        String oldValueId = deviceInfos.get(index2).deviceId;
                        if (newValueId.equals(oldValueId)) {
                            sameIdsNumbers++;
                        }
                    }
                }

                if (sameIdsNumbers == currentSize) {
                    Log.d(TAG, "same data will not refresh");

                    return;
                }
            }

            // A rebuild drops every row's status, chosen flag and progress, while stamps already
            // in deviceStatusTimeMap remain.
            clearAllData(true);
            if (deviceInfos == null) {
                deviceInfos = new ArrayList<>();
            }

            Log.d(TAG, "updateDataSet: mWifiP2pDeviceInfoList.size=" + deviceInfos.size());

            for (int index = 0; index < dataList.size(); index++) {
                DeviceDiscoveryResult result = dataList.get(index);

                DeviceResults info = new DeviceResults(result);

                // Without this, the new row would keep the int default 0, which is the pending
                // code.
                info.setDeviceStatus(free_drop_device_item_status_DEFAULT);
                deviceInfos.add(info);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "updateDataSet: exception occur,", e);
        }
    }

    /**
     * With false, only the log line runs. Callers must call notifyDataSetChanged themselves, since
     * this method does not.
     */
    public void clearAllData(boolean isClearCall) {
        Log.d(TAG, "clearAllData: isClearCall=" + isClearCall);
        if (isClearCall) {
            if (deviceInfos != null) {
                deviceInfos.clear();
            }
        }
    }

    /**
     * restore animation start
     */
    @Override
    public void onViewAttachedToWindow(@NonNull DevicesListAdapter.RecyclerViewHolder holder) {
        // Restarts the linking animation when a chosen row in a connecting or pending status
        // scrolls back into view. Positions outside the list are ignored, and a null list throws
        // inside the try and is logged.
        super.onViewAttachedToWindow(holder);

        try {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition < 0 || adapterPosition > deviceInfos.size() - 1) {
                return;
            }
            DeviceResults deviceInfo = deviceInfos.get(adapterPosition);
            if (deviceInfo != null) {
                if (deviceInfo.isChosen()) {
                    int status = deviceInfo.getDeviceStatus();

                    if (status == free_drop_device_item_status_P2P_CONNECTING ||
                            status == free_drop_device_item_status_CONNECTING ||
                            status == free_drop_device_item_status_CONNECT_SUCCEED ||
                            status == free_drop_device_item_status_PENDING) {
                        holder.mCircleProgressBar.startDeviceLinkingAnim();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onViewAttachedToWindow: exception occur,", e);
        }

    }

    /**
     * Passing null turns off both tap callbacks, since each handler checks for a listener first.
     */
    public void setItemOnClickListener(OnClickListener listener) {
        mOnCLickListener = listener;
    }

    /**
     * onDeviceImageClick receives the row after it is already set to pending and chosen.
     * onCoverLayoutClick receives the id before the row is reset to idle.
     */
    public interface OnClickListener {
        void onDeviceImageClick(DeviceResults device);

        void onCoverLayoutClick(String deviceId);
    }

    public interface onDisplayDateNullListener {
        void onDisplayDataIsNullCallback();
    }

    /**
     * An inner class, so its tap handlers reach the adapter's listener, rows and stamp map
     * directly.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private CircleProgressBar mCircleProgressBar;
        private ImageView mIvDeviceImage;
        private ImageView mIvTypeImage;
        private LinearLayout mLyCover;
        private TextView mTvDeviceName;
        private TextView mTvDeviceStatus;

        private RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            // The tap handlers below are attached only when their views exist in the inflated
            // layout.
            mCircleProgressBar = (CircleProgressBar) itemView.findViewById(R.id.circle_progress_bar);
            mIvDeviceImage = itemView.findViewById(R.id.iv_device_image);
            mIvTypeImage = itemView.findViewById(R.id.iv_device_type);
            mLyCover = itemView.findViewById(R.id.ly_cover);
            mTvDeviceName = itemView.findViewById(R.id.tv_device_name);
            mTvDeviceStatus = itemView.findViewById(R.id.tv_status);

            //logo click
            if (mIvDeviceImage != null) {
                mIvDeviceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnCLickListener != null && deviceInfos != null && deviceInfos.size() > 0) {
                            try {
                                // The position is negative while the row is not placed in the
                                // adapter, for example during a pending layout, and such taps are
                                // ignored.
                                int chosenPosition = getAdapterPosition();
                                Log.d(TAG, "device onClick: chosenPosition=" + chosenPosition);

                                if (chosenPosition < 0) {
                                    return;
                                }

                                DeviceResults chosenDevice = deviceInfos.get(chosenPosition);
                                if (chosenDevice != null) {
                                    // Taps on a chosen row are ignored, so repeated taps during an
                                    // attempt do not start another one. The stamp is removed and
                                    // the row is set to pending and chosen before the listener
                                    // runs, and the rebind then shows the waiting state.
                                    if (!chosenDevice.isChosen()) {
                                        deviceStatusTimeMap.remove(chosenDevice.deviceId);
                                        chosenDevice.setDeviceStatus(free_drop_device_item_status_PENDING);
                                        chosenDevice.setIsChosen(true);
                                        mOnCLickListener.onDeviceImageClick(chosenDevice);
                                        notifyItemChanged(chosenPosition);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "device onClick: exception occur", e);
                            }
                        }
                    }
                });
            }


            //cover layout click
            if (mLyCover != null) {
                mLyCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "cover layout onClick: ");
                        try {
                            if (mOnCLickListener != null) {
                                int chosenPosition = getAdapterPosition();
                                if (chosenPosition < 0) {
                                    return;
                                }
                                DeviceResults chosenDevice = deviceInfos.get(chosenPosition);
                                // Only a chosen row reacts, which in practice means one whose
                                // cover is visible. The listener is told first, then the row is
                                // set to idle, and the idle bind clears chosen and hides the
                                // cover.
                                if (chosenDevice != null && chosenDevice.isChosen()) {
                                    mOnCLickListener.onCoverLayoutClick(chosenDevice.deviceId);
                                    chosenDevice.setDeviceStatus(free_drop_device_item_status_DEFAULT);
                                    notifyItemChanged(chosenPosition);
                                }
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "cover layout onClick: ", e);
                        }

                    }
                });
            }


        }
    }

}
