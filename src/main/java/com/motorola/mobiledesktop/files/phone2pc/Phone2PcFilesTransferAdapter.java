/*
 * Shows one card per device for sending files or text from this phone, and turns taps on a card
 * into start or stop requests for a listener. Each card's look comes from the send state cached
 * under the device id. The files cache or the text cache supplies it, chosen by the isText flag
 * given at construction. The constructor subscribes to the LiveData of both caches, so any cache
 * change redraws every row. Devices arrive through setDevices and clicks go to the listener set
 * through setOnItemClickListener.
 */
package com.motorola.mobiledesktop.files.phone2pc;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.Phone2PcItemBinding;

import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.DesktopUtils;
import app.ble.BleDeviceUtils;
import app.util.AppLog;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import desktop.cache.SendFilesStateCache;
import desktop.cache.SendTextStateCache;

public class Phone2PcFilesTransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and null until setDevices runs; getItemCount treats null as an empty list.
     */
    private List<DeviceBean> devices;
    /**
     * Fixed at construction; picks which cache bind reads and which click path runs.
     */
    private boolean isText;
    private OnItemClickListener listener;
    private SendFilesStateCache sendFilesCache;
    private SendTextStateCache sendTextCache;
    /**
     * Zero means not yet measured; the first bind fills it in and every later card reuses that
     * width.
     */
    private int cardWidth = 0;

    /**
     * Holds one card's views; instances are recycled across positions, so bind must reset every
     * view it touches.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private Phone2PcItemBinding binding;
        /**
         * Starts at zero, so the first click on a holder always passes the debounce check.
         */
        private long lastClickTime;

        public ItemViewHolder(Phone2PcItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Reads the cached state and extra info once and copies them into finals, so the click
         * handler acts on the state seen at bind time; fresh state reaches the card only through
         * the rebind that a cache change triggers.
         */
        public void bind(final DeviceBean device, final int oriPosition) {
            DeviceBean cachedDevice = null;
            if (isText) {
                cachedDevice = sendTextCache.getCache(device.getDeviceId());
            } else {
                cachedDevice = sendFilesCache.getCache(device.getDeviceId());
            }
            final int stateAtBind;
            final String fileExtraInfo;
            // A device with no cache entry is drawn as state 0 with empty extra info.
            if (cachedDevice != null) {
                stateAtBind = cachedDevice.getState();
                fileExtraInfo = cachedDevice.getExtraInfo();
            } else {
                stateAtBind = 0;
                fileExtraInfo = "";
            }

            // Device type 1 gets the phone icon, or a brand icon from its BLE brand on PRC
            // devices; any other type gets the PC icon.
            if (device.getDeviceType() == 1) {
                if (DesktopUtils.isPrcDevice() && device.isBleDevice())  {
                    binding.iconImage.setBackgroundResource(BleDeviceUtils.getDeviceTypeCode(device.getBrand()));
                } else {
                    binding.iconImage.setBackgroundResource(R.drawable.ic_file_transfer_phone);
                }

            } else {
                binding.iconImage.setBackgroundResource(R.drawable.ic_file_transfer_pc);
            }

            // The casts need both icons' backgrounds to be AnimationDrawables; any other drawable
            // throws ClassCastException here.
            AnimationDrawable waitingAnimationDrawable = (AnimationDrawable) binding.sendWaitingIcon.getBackground();
            AnimationDrawable sendingAnimationDrawable = (AnimationDrawable) binding.sendSendingIcon.getBackground();

            if (cardWidth == 0) {
                // Quarter of the screen width in pixels, e.g. a 1080 px wide display gives 270 px
                // cards.
                cardWidth = binding.contentLayout.getContext().getResources().getDisplayMetrics().widthPixels /4;
            }

            ViewGroup.LayoutParams layoutParams = binding.contentLayout.getLayoutParams();
            layoutParams.width = cardWidth;
            binding.contentLayout.setLayoutParams(layoutParams);

            // Both name views are hidden first so a recycled card shows only the one chosen below.
            binding.deviceNameBrandLayout.setVisibility(View.INVISIBLE);
            binding.singleDeviceNameTv.setVisibility(View.INVISIBLE);
            // PRC and phone
            if (DesktopUtils.isPrcDevice() && device.getDeviceType() == 1 && device.isBleDevice()) {
                binding.deviceNameBrandLayout.setVisibility(View.VISIBLE);
                binding.deviceNameTv.setText(device.getDeviceName());
                binding.brandNameTv.setText(BleDeviceUtils.getDeviceTypeName(device.getBrand()));
            } else {
                binding.singleDeviceNameTv.setVisibility(View.VISIBLE);
                binding.singleDeviceNameTv.setText(device.getDeviceName());
            }

            // Each case sets every overlay and animation explicitly because the holder may still
            // show another device's state. State 0 shows the plain icon; 1 and 2 the waiting
            // animation; 3 the sending animation; 6, 4 and 5 show the cancel, failure and success
            // cards.
            switch (stateAtBind) {
                case 0:
                    binding.iconImage.setVisibility(View.VISIBLE);
                    binding.sendCard.setVisibility(View.INVISIBLE);
                    waitingAnimationDrawable.stop();
                    sendingAnimationDrawable.stop();
                    binding.sendingTv.setVisibility(View.INVISIBLE);
                    binding.cancelCard.setVisibility(View.INVISIBLE);
                    binding.successCard.setVisibility(View.INVISIBLE);
                    binding.prepareTv.setVisibility(View.INVISIBLE);
                    binding.failureCard.setVisibility(View.INVISIBLE);
                    break;
                // States 1 and 2 share one look: waiting animation plus the prepare text.
                case 1:
                case 2:
                    binding.iconImage.setVisibility(View.INVISIBLE);
                    binding.sendCard.setVisibility(View.VISIBLE);
                    binding.sendWaitingIcon.setVisibility(View.VISIBLE);
                    waitingAnimationDrawable.start();
                    binding.sendSendingIcon.setVisibility(View.INVISIBLE);
                    sendingAnimationDrawable.stop();
                    binding.sendingTv.setVisibility(View.INVISIBLE);
                    binding.cancelCard.setVisibility(View.INVISIBLE);
                    binding.successCard.setVisibility(View.INVISIBLE);
                    binding.prepareTv.setVisibility(View.VISIBLE);
                    binding.failureCard.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    binding.iconImage.setVisibility(View.INVISIBLE);
                    binding.sendCard.setVisibility(View.VISIBLE);
                    binding.sendWaitingIcon.setVisibility(View.INVISIBLE);
                    waitingAnimationDrawable.stop();
                    binding.sendSendingIcon.setVisibility(View.VISIBLE);
                    sendingAnimationDrawable.start();
                    binding.sendingTv.setVisibility(View.VISIBLE);
                    if (isText) {
                        binding.sendingTv.setText(R.string.sending);
                    } else {
                        // Progress is completed over total, e.g. 512 of 2048 gives 0.25, shown as
                        // 25% with no decimals in the default locale; a zero total or missing
                        // cache entry shows 0%.
                        double percent = 0;
                        if (cachedDevice != null && cachedDevice.getTotalSize() != 0) {
                            percent = cachedDevice.getCompletedSize() * 1.0 / cachedDevice.getTotalSize();
                        }
                        NumberFormat nf = NumberFormat.getPercentInstance();
                        nf.setMaximumFractionDigits(0);
                        binding.sendingTv.setText(nf.format(percent));
                    }
                    binding.cancelCard.setVisibility(View.INVISIBLE);
                    binding.successCard.setVisibility(View.INVISIBLE);
                    binding.prepareTv.setVisibility(View.INVISIBLE);
                    binding.failureCard.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    binding.iconImage.setVisibility(View.VISIBLE);
                    binding.sendCard.setVisibility(View.INVISIBLE);
                    waitingAnimationDrawable.stop();
                    sendingAnimationDrawable.stop();
                    binding.sendingTv.setVisibility(View.INVISIBLE);
                    binding.cancelCard.setVisibility(View.VISIBLE);
                    binding.successCard.setVisibility(View.INVISIBLE);
                    binding.prepareTv.setVisibility(View.INVISIBLE);
                    binding.failureCard.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    binding.iconImage.setVisibility(View.VISIBLE);
                    binding.sendCard.setVisibility(View.INVISIBLE);
                    waitingAnimationDrawable.stop();
                    sendingAnimationDrawable.stop();
                    binding.sendingTv.setVisibility(View.INVISIBLE);
                    binding.cancelCard.setVisibility(View.INVISIBLE);
                    binding.successCard.setVisibility(View.INVISIBLE);
                    binding.prepareTv.setVisibility(View.INVISIBLE);
                    binding.failureCard.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    binding.iconImage.setVisibility(View.VISIBLE);
                    binding.sendCard.setVisibility(View.INVISIBLE);
                    waitingAnimationDrawable.stop();
                    sendingAnimationDrawable.stop();
                    binding.sendingTv.setVisibility(View.INVISIBLE);
                    binding.cancelCard.setVisibility(View.INVISIBLE);
                    binding.successCard.setVisibility(View.VISIBLE);
                    binding.prepareTv.setVisibility(View.INVISIBLE);
                    binding.failureCard.setVisibility(View.INVISIBLE);
                    break;
                // Any other state value changes nothing, so the card keeps whatever the recycled
                // views showed before.
                default:
                    break;
            }
            AppLog.debug(Phone2PcFilesTransferAdapter.class.getSimpleName(), "deviceName " + device.getDeviceName() + ", state " + stateAtBind);
            // Set on every bind, replacing the listener from the holder's previous device.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.debug(Phone2PcFilesTransferAdapter.class.getSimpleName(), "OnClick, state: " + stateAtBind);
                    if (listener == null) {
                        AppLog.debug(Phone2PcFilesTransferAdapter.class.getSimpleName(), "mListener == null");
                        return;
                    }
                    final long currentTimeMillis = System.currentTimeMillis();
                    // Clicks less than a second after the last accepted one are dropped, e.g.
                    // clicks at 10000 and 10600 ms keep only the first; one at 11000 ms passes
                    // since the gap is not under 1000.
                    if (currentTimeMillis - ItemViewHolder.this.lastClickTime < 1000L) {
                        AppLog.debug(Phone2PcFilesTransferAdapter.class.getSimpleName(), "click too quick");
                        return;
                    }
                    // Only accepted clicks move the timestamp, so rejected clicks do not extend
                    // the wait.
                    ItemViewHolder.this.lastClickTime = currentTimeMillis;

                    if (isText) {
                        // Text mode has no stop path: any state except 3 starts a text send, and
                        // state 3 only logs.
                        if (stateAtBind != 3) {
                            listener.onTextTransferDeviceClick(device);
                        } else{
                            AppLog.debug(Phone2PcFilesTransferAdapter.class.getSimpleName(), "text is sending");
                        }
                    } else {
                        // In file mode the idle and finished states start a transfer and the
                        // waiting or sending states stop it; other state values do nothing.
                        if (stateAtBind == 0 || stateAtBind == 6
                                 || stateAtBind == 4 || stateAtBind == 5) {
                            AppLog.debug(Phone2PcFilesTransferAdapter.class.getSimpleName(), "OnClick success");
                            listener.onFileTransferDeviceClick(device);
                        } else if (stateAtBind == 3 || stateAtBind == 1
                                 || stateAtBind == 2) {
                            AppLog.debug(Phone2PcFilesTransferAdapter.class.getSimpleName(), "stopSendFiles");
                            // The cached extra info captured at bind is what reaches the listener
                            // as the session id.
                            listener.stopSendFiles(device, fileExtraInfo);
                        }
                    }
                }
            });
        }

    }

    /**
     * Implemented by the screen hosting the list; at most one is held, and clicks are logged and
     * ignored while it is null.
     */
    public interface OnItemClickListener {
        void onFileTransferDeviceClick(DeviceBean device);

        void onTextTransferDeviceClick(DeviceBean device);

        /**
         * Receives the device and the extra info stored with it in the files cache, possibly
         * empty.
         */
        void stopSendFiles(DeviceBean device, String sessionId);
    }

    /**
     * Observes both caches whatever isText is, tied to the activity's lifecycle so the observers
     * stop when it is destroyed.
     */
    public Phone2PcFilesTransferAdapter(BaseAppcompatActivity baseAppcompatActivity, boolean isText) {
        this.isText = isText;
        sendFilesCache = SendFilesStateCache.getInstance();
        sendTextCache = SendTextStateCache.getInstance();
        sendTextCache.getCacheLiveData().observe(baseAppcompatActivity, new Observer<ConcurrentHashMap<String, DeviceBean>>() {
            @Override
            public void onChanged(ConcurrentHashMap<String, DeviceBean> concurrentHashMap) {
                // Redraws all rows, since a cache change does not say which device moved.
                Phone2PcFilesTransferAdapter.this.notifyDataSetChanged();
            }
        });
        sendFilesCache.getCacheLiveData().observe(baseAppcompatActivity, new Observer<ConcurrentHashMap<String, DeviceBean>>() {
            @Override
            public void onChanged(ConcurrentHashMap<String, DeviceBean> concurrentHashMap) {
                Phone2PcFilesTransferAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        List<DeviceBean> list = this.devices;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ItemViewHolder) viewHolder).bind(this.devices.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every card uses the same layout, so viewType is not consulted.
        return new ItemViewHolder(Phone2PcItemBinding.inflate(LayoutInflater.from(viewGroup.getContext())));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Replacing the listener takes effect on the next click without a rebind, since handlers
        // read the field when clicked.
        this.listener = onItemClickListener;
    }

    public void setDevices(List<DeviceBean> list) {
        // Keeps the caller's list itself, then redraws all rows.
        this.devices = list;
        notifyDataSetChanged();
    }
}
