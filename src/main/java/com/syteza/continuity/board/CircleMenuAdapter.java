/*
 * Adapts a list of FSDeviceInfo entries to device tiles in a RecyclerView, where each visible tile
 * is also a drag-and-drop target. setDeviceInfoData copies new data, pads it with null
 * placeholders through normalizeData and redraws. onBindViewHolder sets the icon and state text
 * and installs a drag listener on each tile. Dropping a plain-text or octet-stream drag on an
 * allowed device passes the clip text and that device to AdapterEvent.doStartConnect. The
 * isHandlerDrag flag, shared by all tile listeners, makes setDeviceInfoData ignore updates while a
 * drag runs, and setDevicePanelLayout puts the not-supported indicator into the panel.
 */
package com.syteza.continuity.board;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CircleMenuAdapter extends RecyclerView.Adapter {
    private static final String TAG = "CircleMenuAdapter";
    /**
     * Number of null entries added at each end of the list when it holds more than three devices.
     */
    public static final int placeholderCount = 1;

    private AdapterEvent mAdapterEvent;
    private Context mContext;

    /**
     * Backing list for the tiles; after normalizeData it can hold null placeholder entries at both
     * ends.
     */
    private final List<FSDeviceInfo> mDeviceInfoList = new ArrayList();
    private DevicePanelLayout devicePanelLayout;
    /**
     * Indicator placed over the panel near the drag point when the hovered device cannot take a
     * drop; it is hidden again on exit and drop.
     */
    ImageView icNotSupport;
    /**
     * Filled with the panel's global visible rectangle when setDevicePanelLayout runs.
     */
    Rect anchorRect;
    /**
     * Global visible rectangle of the tile the drag last entered; location events add its left and
     * top to the drag coordinates to place the indicator.
     */
    Rect curRect;

    /**
     * Shared by every tile's drag listener: set when a drag starts, and cleared on drop, on drag
     * end, on a rejected start or on an error during location handling. While it is set, the list
     * positions cannot change under an active drag.
     */
    AtomicBoolean isHandlerDrag = new AtomicBoolean(false);

    public interface AdapterEvent {
        boolean doCheckSupportedLDPP();

        void doStartConnect(String packageName, FSDeviceInfo fsDeviceInfo);
    }

    public CircleMenuAdapter(Context context, AdapterEvent adapterEvent) {
        this.mContext = context;
        this.mAdapterEvent = adapterEvent;
        // The list is still empty here, so normalizeData adds nothing; the indicator gets a fixed
        // 50 by 50 pixel size.
        normalizeData();
        this.icNotSupport = new ImageView(this.mContext);
        this.icNotSupport.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.ic_function_not_support));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50, 50);
        this.icNotSupport.setLayoutParams(layoutParams);

        anchorRect = new Rect();
        curRect = new Rect();
    }

    /**
     * Taken once from the static PanelWindowService field when the adapter is built; bindings read
     * the connected device and its state from it.
     */
    private FSStateBean mFSStateBean = PanelWindowService.mFSStateBean;

    /**
     * Drops the callback, the device entries and the context, leaving an empty adapter.
     */
    public void release() {

        this.mAdapterEvent = null;

        this.mDeviceInfoList.clear();

        this.mContext = null;
    }

    /**
     * Adds the hidden indicator to the panel and records the panel's global bounds. Call this
     * once, since addView throws for a view that already has a parent.
     */
    public void setDevicePanelLayout(DevicePanelLayout layer) {
        this.devicePanelLayout = layer;
        devicePanelLayout.addView(icNotSupport);
        icNotSupport.setVisibility(View.GONE);

        this.devicePanelLayout.getGlobalVisibleRect(anchorRect);
    }

    /**
     * Replaces the data only when no drag is running, so an update arriving mid-drag is dropped,
     * not queued. Example: five devices become seven entries, with null at positions 0 and 6,
     * before notifyDataSetChanged redraws everything.
     */
    public void setDeviceInfoData(List<FSDeviceInfo> list) {

        if (isHandlerDrag.get()) {
            return;
        }
        this.mDeviceInfoList.clear();
        this.mDeviceInfoList.addAll(list);
        normalizeData();
        notifyDataSetChanged();
    }

    /**
     * Pads only lists longer than three, putting placeholderCount nulls in front and the same
     * number behind. For example, four devices a to d become null, a, b, c, d, null, while three
     * or fewer stay as they are. Run on an already padded list it would pad again, which is why
     * setDeviceInfoData clears first.
     */
    private void normalizeData() {
        if (this.mDeviceInfoList.size() > 3) {
            for (int i = 0; i < placeholderCount; i++) {
                this.mDeviceInfoList.add(0, null);
            }
            for (int i = 0; i < placeholderCount; i++) {
                this.mDeviceInfoList.add(null);
            }
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.fs_panel_device_item, viewGroup, false));
    }


    /**
     * Placeholder entries are drawn as invisible tiles that still take their slot, and the method
     * returns before any listener is set on them.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder deviceHolder = (ViewHolder) viewHolder;
        final FSDeviceInfo item = getItem(position);
        if (item == null) {
            deviceHolder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        deviceHolder.itemView.setVisibility(View.VISIBLE);

        if (mFSStateBean == null) {
            Log.w(TAG, "should fatal , stateBean is null");
            return;
        }

        // When this entry is the device held by the shared state bean, matched by unique id, and
        // its state differs, the bean's state is copied into the entry itself, so the list keeps
        // it for later binds.
        if (mFSStateBean.getFsDeviceInfo() != null) {
            if (item.getUniqueId().equals(mFSStateBean.getFsDeviceInfo().getUniqueId())
                    && mFSStateBean.getFsDeviceInfo().getDeviceState() != item.getDeviceState()) {
                item.setDeviceState(mFSStateBean.getFsDeviceInfo().getDeviceState());
            }
        }

        // The icon depends on whether the device is the user's own and on its type; a type outside
        // the three handled ones leaves whatever icon the recycled view already showed.
        if (item.isMyDevice()) {
            if (item.getDeviceType() == FSDeviceInfo.DEVICE_TYPE_ANDROID_PHONE) {
                deviceHolder.iv.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.mipmap.ic_device_sameid_phone));
            } else if (item.getDeviceType() == FSDeviceInfo.DEVICE_TYPE_WINDOWS) {
                deviceHolder.iv.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.mipmap.ic_device_sameid_pc));
            } else if (item.getDeviceType() == FSDeviceInfo.DEVICE_TYPE_ANDROID_TABLET) {
                deviceHolder.iv.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.mipmap.ic_device_sameid_pad));
            }
        } else {
            if (item.getDeviceType() == FSDeviceInfo.DEVICE_TYPE_ANDROID_PHONE) {
                deviceHolder.iv.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.mipmap.ic_device_bluetooth_phone));
            } else if (item.getDeviceType() == FSDeviceInfo.DEVICE_TYPE_WINDOWS) {
                deviceHolder.iv.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.mipmap.ic_device_bluetooth_pc));
            } else if (item.getDeviceType() == FSDeviceInfo.DEVICE_TYPE_ANDROID_TABLET) {
                deviceHolder.iv.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.mipmap.ic_device_bluetooth_pad));
            }
        }

        // a state of 0 is shown as not connected (96)
        int iDeviceState = item.getDeviceState() == 0 ? FSDeviceInfo.DEVICE_STATE_NORMAL : item.getDeviceState();
        // The loading animation is created on every bind but started only for the connecting and
        // waiting states; the other states clear any animation a recycled view is still running.
        Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.device_connecting_loading_anim);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        switch (iDeviceState) {
            case FSDeviceInfo.DEVICE_STATE_NORMAL: // not connected
                deviceHolder.tv.setText(item.getDeviceName());
                deviceHolder.loadingIv.clearAnimation();
                deviceHolder.loadingIv.setVisibility(View.INVISIBLE);
                break;
            case FSDeviceInfo.DEVICE_STATE_CONNECTED: // connected
                deviceHolder.tv.setText(this.mContext.getResources().getString(R.string.connection_connected));
                deviceHolder.loadingIv.clearAnimation();
                deviceHolder.loadingIv.setVisibility(View.INVISIBLE);
                break;
            case FSDeviceInfo.DEVICE_STATE_CONNECTING: // connecting
                deviceHolder.tv.setText(this.mContext.getResources().getString(R.string.device_info_connecting));
                animation.setInterpolator(linearInterpolator);
                deviceHolder.loadingIv.startAnimation(animation);
                deviceHolder.loadingIv.setVisibility(View.VISIBLE);
                break;
            case FSDeviceInfo.DEVICE_STATE_WAIT: // waiting for the remote side to agree
                deviceHolder.tv.setText(this.mContext.getResources().getString(R.string.device_info_wait_for_agree));
                animation.setInterpolator(linearInterpolator);
                deviceHolder.loadingIv.startAnimation(animation);
                deviceHolder.loadingIv.setVisibility(View.VISIBLE);
                break;
            // An unknown state is logged, reset to normal on the entry itself and shown like a
            // device that is not connected.
            default:
                Log.e(TAG, "device State init failed");
                item.setDeviceState(FSDeviceInfo.DEVICE_STATE_NORMAL);
                deviceHolder.tv.setText(item.getDeviceName());
                deviceHolder.loadingIv.clearAnimation();
                deviceHolder.loadingIv.setVisibility(View.INVISIBLE);
                break;
        }

        // drag and drop
        AtomicBoolean canDrop = new AtomicBoolean(true);
        // These flags belong to this binding and are captured by the listener below. canDrop holds
        // the result of the last location check and starts true; isFileDrag records whether the
        // drag carries octet-stream data.
        AtomicBoolean isFileDrag = new AtomicBoolean(false);

        ((LinearLayout) deviceHolder.itemView.findViewById(R.id.device_item_inner_frame)).setOnDragListener(
                (v, event) -> {
                    switch (event.getAction()) {
                        // Every tile gets the start event; returning true subscribes the tile to
                        // the later events of this drag, while an unsupported MIME type returns
                        // false and clears the shared flag.
                        case DragEvent.ACTION_DRAG_STARTED:

                            isHandlerDrag.set(true);

                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                                return true;

                            } else if (event.getClipDescription().hasMimeType("application/octet-stream")) {
                                isFileDrag.set(true);
                                return true;
                            } else {
                                isHandlerDrag.set(false);
                                return false;
                            }

                        // The drop check runs on every move, against the entry at the tile's
                        // current position. Example: for a 100 by 100 tile whose rectangle starts
                        // at left 200 and top 300, a pointer at 10, 20 puts the indicator at x
                        // 10+200+18 = 228 and y 20+300-120 = 200, above the pointer.
                        case DragEvent.ACTION_DRAG_LOCATION:

                            try {
                                canDrop.set(checkIfCanDrop(this.mDeviceInfoList.get(deviceHolder.getLayoutPosition()), isFileDrag.get()));
                                if (!canDrop.get()) {
                                    icNotSupport.setX(event.getX() + curRect.left + (v.getWidth() * 0.18f));
                                    icNotSupport.setY(event.getY() + curRect.top - (v.getHeight() * 1.2f));
                                    icNotSupport.setVisibility(View.VISIBLE);
                                }
                                return true;
                            } catch (Exception e) {

                                // Any exception from the lookup or the check, such as a null
                                // placeholder entry, ends handling for this tile and clears the
                                // shared flag.
                                e.printStackTrace();
                                isHandlerDrag.set(false);
                                return false;
                            }

                        // Highlights the tile and stores its bounds for the indicator placement
                        // done on location events.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.fs_device_be_selected_bg));
                            v.getGlobalVisibleRect(curRect);
                            return true;

                        // Leaving the tile removes the highlight and the indicator.
                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.TRANSPARENT);
                            icNotSupport.setVisibility(View.GONE);
                            return true;

                        // A drop starts a connection only when a callback is still set and the
                        // last location check allowed it. The first clip item's text is passed as
                        // the package name, together with the tile's device.
                        case DragEvent.ACTION_DROP:

                            isHandlerDrag.set(false);
                            icNotSupport.setVisibility(View.GONE);

                            if (this.mAdapterEvent != null && canDrop.get()) {
                                ClipData.Item clipItem = event.getClipData().getItemAt(0);
                                CharSequence text = clipItem.getText();

                                this.mAdapterEvent.doStartConnect(text.toString(), this.mDeviceInfoList.get(deviceHolder.getLayoutPosition()));
                            }

                            v.setBackgroundColor(Color.TRANSPARENT);
                            return true;

                        // Clearing the flag here lets setDeviceInfoData accept updates again, even
                        // when the drag ended without a drop on this tile.
                        case DragEvent.ACTION_DRAG_ENDED:
                            isHandlerDrag.set(false);
                            return true;

                        default:
                            Log.e(TAG, "DragDrop \uFF1A Unknown action type received by View.OnDragListener.");
                            break;
                    }
                    return false;
                });// end of drag & drop
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    private boolean checkIfCanDrop(FSDeviceInfo fsDeviceInfo, boolean isFileDrag) {
        boolean canDrop;

        // The support query goes to the callback on every location event, so the callback must
        // still be set during a drag.
        boolean isSupportLDPP = this.mAdapterEvent.doCheckSupportedLDPP();
        // devices found over Bluetooth (1) need LDPP support
        if (!isSupportLDPP && fsDeviceInfo.getDeviceFrom() == FSDeviceInfo.DEVICE_FROM_LDPP) {
            return false;
        }
        // only PCs (type 3) accept a drop
        if (fsDeviceInfo.getDeviceType() == FSDeviceInfo.DEVICE_TYPE_WINDOWS) {
            canDrop = true;
        } else canDrop = false;
        return canDrop;
    }

    /**
     * Returns null for placeholder positions and throws for a position outside the list.
     */
    public FSDeviceInfo getItem(int position) {
        return this.mDeviceInfoList.get(position);
    }

    public int getItemCount() {
        return this.mDeviceInfoList.size();
    }

    /**
     * Ids are only positions, so an entry's id changes when padding or new data shifts it.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Caches the icon, title and loading views of one tile so that binding does not look them up
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;
        public ImageView loadingIv;
        public TextView tv;

        public ViewHolder(View view) {
            super(view);
            this.iv = (ImageView) view.findViewById(R.id.function_icon);
            this.tv = (TextView) view.findViewById(R.id.function_title);
            this.loadingIv = (ImageView) view.findViewById(R.id.device_loading_iv);
        }
    }
}
