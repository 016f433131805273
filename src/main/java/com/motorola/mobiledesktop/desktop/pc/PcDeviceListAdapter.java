/*
 * Shows the devices for one service type as a list whose rows switch between a single-line layout
 * and a two-line layout with a status tip and a cancel button. updateDataset copies the given
 * devices, fetches each service's status map from its helper singleton, caches the id of a device
 * found connecting and calls notifyDataSetChanged. getView reads those cached maps and ids to pick
 * each row's layout and enabled state. Tapping a row runs clickItemToConnect, which invites a
 * connection unless that device is already connecting or connected. The cancel button asks the
 * matching helper to stop.
 */
package com.motorola.mobiledesktop.desktop.pc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import app.binding.PcDeviceListItemBinding;
import app.binding.ViewPcDeviceListItemTwoLinesBinding;
import app.core.FeatureGate;
import app.core.ScreenProjectionManager;
import app.util.AppLog;

import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.BaseServiceHelper;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * List Adapter for showing device list of pc(include rdp and webcam).
 */
public class PcDeviceListAdapter extends BaseAdapter {
    private static final String TAG = "PcDeviceListAdapter";
    private static final int TYPE_SINGLE_LINE = 0;
    private static final int TYPE_TWO_LINE = 1;
    /**
     * Must equal the number of distinct values getItemViewType can return (0 and 1), because the
     * list view keeps one recycle pool per type index.
     */
    private static final int TYPE_COUNT = 2;
    /**
     * Filled only by updateDataset, which clears it first; the positions passed to getItem and
     * captured by click listeners index into it.
     */
    private List<DeviceBean> mDeviceList = new ArrayList<>();
    /**
     * Application context, used for the helper singletons; the activity in mActivity is needed
     * only for the screen projection request.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Selects which status map, connecting id and connect path every method below uses; fixed at
     * construction.
     */
    private int mServiceType;
    /**
     * Sent only with an app streaming invite; setPkg and setUserId must be called before a row is
     * tapped, or null and 0 are sent.
     */
    private String mPkg;
    private int mUserId;
    /**
     * Status maps keyed by device id. They stay null until updateDataset first runs, which is also
     * what fills the list, so no row is drawn or tapped before they are set.
     */
    private ConcurrentHashMap<String, Integer> mRdpConnectStatusMap;
    private ConcurrentHashMap<String, Integer> mWebcamConnectStatusMap;
    private ConcurrentHashMap<String, Integer> mProxyConnectStatusMap;
    private ConcurrentHashMap<String, Integer> mFileExplorerConnectStatusMap;
    /**
     * Key the map reports as connecting (status 1), or null. Recomputed on each updateDataset and
     * used to grey out other rows while an attempt is under way.
     */
    private String mRdpConnectingDeviceId;
    private String mWebcamConnectingDeviceId;
    private String mProxyConnectingDeviceId;
    private String mFileExplorerConnectingDeviceId;
    /**
     * Used by startToConnect for rdp, webcam, proxy and file explorer; app streaming goes through
     * AppStreamHelper instead.
     */
    private BaseServiceHelper mServiceHelper;

    public PcDeviceListAdapter(Activity context, int serviceType, BaseServiceHelper helper) {
        mContext = context.getApplicationContext();
        mActivity = context;
        mServiceType = serviceType;
        mServiceHelper = helper;
    }

    /**
     * Builds a RemoteClient from the tapped row, stamps the service id matching mServiceType and
     * starts the connection. App streaming skips the status check in startToConnect and calls its
     * helper directly with mPkg and mUserId. Any other service type does nothing.
     */
    private void clickItemToConnect(int position) {
        DeviceBean selectedDevice = getItem(position);
        if (null == selectedDevice) {
            AppLog.debug(TAG, "clickItemToConnect selectedDevice is null");
            return;
        }

        // Service types: 1 rdp, 3 webcam, 13 proxy, 20 file explorer, 15 app streaming
        RemoteClient remote = selectedDevice.toRemoteClient();
        if (1 == mServiceType) {
            remote.setServiceId(1);
            startToConnect(position, remote, mRdpConnectStatusMap);
        } else if (3 == mServiceType) {
            remote.setServiceId(3);
            startToConnect(position, remote, mWebcamConnectStatusMap);
        } else if (13 == mServiceType) {
            remote.setServiceId(13);
            startToConnect(position, remote, mProxyConnectStatusMap);
        } else if (20 == mServiceType) {
            remote.setServiceId(20);
            startToConnect(position, remote, mFileExplorerConnectStatusMap);
        } else if (15 == mServiceType) {
            remote.setServiceId(15);
            AppStreamHelper.getInstance(mContext).inviteConnect(remote, mPkg, mUserId);
        }
    }

    /**
     * Returns the first visited key only when its value is 1, else null. ConcurrentHashMap visits
     * entries in hash layout order, not insertion order. So with two devices where only the second
     * one visited is connecting, the result is null.
     */
    private String getConnectingDeviceId(ConcurrentHashMap<String, Integer> statusMap) {
        Iterator<Map.Entry<String, Integer>> iterator = statusMap.entrySet().iterator();
        // Only the first entry is inspected
        if (iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            int status = next.getValue();
            if (1 == status) {
                return next.getKey();
            }
        }

        return null;
    }

    /**
     * Falls back to -1 when the id is null or empty or the map has no entry; for example, with map
     * {A=2}, id "A" gives 2 and id "B" gives -1.
     */
    private int getStatus(ConcurrentHashMap<String, Integer> statusMap, String id) {
        int status = -1;
        if (!TextUtils.isEmpty(id)) {
            Integer integer = statusMap.get(id);
            if (null != integer) {
                status = integer;
            }
        }

        return status;
    }

    /**
     * A second tap on a row that is already connecting or connected is only logged, so no
     * duplicate invite is sent.
     */
    private void startToConnect(int position, RemoteClient client, ConcurrentHashMap<String, Integer> statusMap) {
        DeviceBean deviceBean = getItem(position);
        int status = getStatus(statusMap, deviceBean.getId());
        AppLog.info(TAG, "startToConnect status=" + status + ", deviceBean=" + deviceBean.toString());
        // 1: connecting, 2: connected
        if (1 != status && 2 != status) {
            // With the gate on, rdp asks ScreenProjectionManager for projection using the
            // activity, instead of inviting through the helper directly.
            if (FeatureGate.isEnabled() && 1 == mServiceType) {
                ScreenProjectionManager.getInstance(mContext).requestProjection(mActivity, client, true);
            } else {
                mServiceHelper.inviteConnect(client);
            }
        } else {
            AppLog.info(TAG, "startToConnect status is " + status + ", there is not need to connect");
        }
    }

    /**
     * Single-line rows have no status of their own, so they follow only whether some device is
     * connecting. A non-empty id disables the row, name and image, greying out every idle device
     * until that attempt ends.
     */
    private void updateSingleItem(PcDeviceListItemBinding viewHolder, String connectingDeviceId) {
        if (!TextUtils.isEmpty(connectingDeviceId)) {
            viewHolder.getRoot().setEnabled(false);
            viewHolder.deviceName.setEnabled(false);
            viewHolder.deviceImage.setEnabled(false);
        } else {
            viewHolder.getRoot().setEnabled(true);
            viewHolder.deviceName.setEnabled(true);
            viewHolder.deviceImage.setEnabled(true);
        }
    }

    private void updateTwoLineIteam(int position, ViewPcDeviceListItemTwoLinesBinding viewHolder, DeviceBean deviceBean,
                                    String connectingDeviceId, ConcurrentHashMap<String, Integer> statusMap) {
        int status = getStatus(statusMap, deviceBean.getId());
        // Connecting and connected rows show the tip and a cancel button with a fresh listener
        // bound to this position. Any other status hides both and drops the listener, so a
        // recycled view cannot fire a stale cancel. Every branch re-enables the button that
        // CancelConnectListener disabled on an earlier tap.
        if (1 == status) {
            viewHolder.tipTv.setText(R.string.pc_device_connecting);
            viewHolder.tipTv.setVisibility(View.VISIBLE);
            viewHolder.tipTv.setTextColor(ContextCompat.getColor(viewHolder.getRoot().getContext(), R.color.colorAccent));
            viewHolder.cancelBtn.setEnabled(true);
            viewHolder.cancelBtn.setVisibility(View.VISIBLE);
            viewHolder.cancelBtn.setOnClickListener(new CancelConnectListener(mContext, mServiceType, position, viewHolder.cancelBtn));
        } else if (2 == status) {
            viewHolder.tipTv.setText(R.string.pc_device_connected);
            viewHolder.tipTv.setTextColor(ContextCompat.getColor(viewHolder.getRoot().getContext(), R.color.pc_item_connected));
            viewHolder.tipTv.setVisibility(View.VISIBLE);
            viewHolder.cancelBtn.setEnabled(true);
            viewHolder.cancelBtn.setVisibility(View.VISIBLE);
            viewHolder.cancelBtn.setOnClickListener(new CancelConnectListener(mContext, mServiceType, position, viewHolder.cancelBtn));
        } else {
            viewHolder.tipTv.setText("");
            viewHolder.tipTv.setVisibility(View.GONE);
            viewHolder.cancelBtn.setEnabled(true);
            viewHolder.cancelBtn.setVisibility(View.GONE);
            viewHolder.cancelBtn.setOnClickListener(null);
        }

        // While a device is connecting, only rows whose own status is 1 stay enabled; with A
        // connecting and B connected, A stays tappable and B is greyed out.
        if (!TextUtils.isEmpty(connectingDeviceId)) {
            if (1 == status) {
                viewHolder.getRoot().setEnabled(true);
                viewHolder.deviceName.setEnabled(true);
                viewHolder.deviceImg.setEnabled(true);
            } else {
                viewHolder.getRoot().setEnabled(false);
                viewHolder.deviceName.setEnabled(false);
                viewHolder.deviceImg.setEnabled(false);
            }
        } else {
            viewHolder.getRoot().setEnabled(true);
            viewHolder.deviceName.setEnabled(true);
            viewHolder.deviceImg.setEnabled(true);
        }
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public DeviceBean getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different device after updateDataset reorders
        // the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        ReadyForDevice deviceBean = getItem(position);
        int type = TYPE_SINGLE_LINE;
        // Stays -1 for app streaming and any unlisted type, since no map is read, so those rows
        // are always single-line.
        int status = -1;
        if (1 == mServiceType) {
            status = getStatus(mRdpConnectStatusMap, deviceBean.getId());
        } else if (3 == mServiceType) {
            status = getStatus(mWebcamConnectStatusMap, deviceBean.getId());
        } else if (13 == mServiceType && null != mProxyConnectStatusMap) {
            status = getStatus(mProxyConnectStatusMap, deviceBean.getId());
        } else if (20 == mServiceType) {
            status = getStatus(mFileExplorerConnectStatusMap, deviceBean.getId());
        }

        // Any status other than none (-1) or 0 shows the two-line item
        if (-1 != status && 0 != status) {
            type = TYPE_TWO_LINE;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout follows the current status, so the same position can switch between layouts
        // across updates.
        int viewType = getItemViewType(position);
        DeviceBean deviceBean = getItem(position);
        ViewPcDeviceListItemTwoLinesBinding viewHolder;
        PcDeviceListItemBinding binding;

        switch (viewType) {
            case TYPE_SINGLE_LINE:
                // A recycled view may carry the other layout's binding in its tag, so the tag type
                // is checked and a new binding inflated on mismatch. Otherwise the cast in the
                // else branch would throw ClassCastException.
                if (convertView == null || !(convertView.getTag() instanceof PcDeviceListItemBinding)) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    binding = PcDeviceListItemBinding.inflate(inflater, parent, false);
                    convertView = binding.getRoot();
                    convertView.setTag(binding);
                } else {
                    binding = (PcDeviceListItemBinding) convertView.getTag();
                }

                binding.deviceName.setText(deviceBean.getName());
                // Listeners are reset on every bind, because a recycled view would otherwise keep
                // the position of the row it last showed.
                binding.getRoot().setOnClickListener(view -> clickItemToConnect(position));
                if (1 == mServiceType) {
                    updateSingleItem(binding, mRdpConnectingDeviceId);
                } else if (3 == mServiceType) {
                    updateSingleItem(binding, mWebcamConnectingDeviceId);
                } else if (13 == mServiceType) {
                    updateSingleItem(binding, mProxyConnectingDeviceId);
                } else if (20 == mServiceType) {
                    updateSingleItem(binding, mFileExplorerConnectingDeviceId);
                }
                break;
            case TYPE_TWO_LINE:
                if (convertView == null || !(convertView.getTag() instanceof ViewPcDeviceListItemTwoLinesBinding)) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    viewHolder = ViewPcDeviceListItemTwoLinesBinding.inflate(inflater, parent, false);
                    convertView = viewHolder.getRoot();
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewPcDeviceListItemTwoLinesBinding) convertView.getTag();
                }

                viewHolder.deviceName.setText(deviceBean.getName());
                viewHolder.getRoot().setOnClickListener(view -> clickItemToConnect(position));
                if (1 == mServiceType) {
                    updateTwoLineIteam(position, viewHolder, deviceBean, mRdpConnectingDeviceId, mRdpConnectStatusMap);
                } else if (3 == mServiceType) {
                    updateTwoLineIteam(position, viewHolder, deviceBean, mWebcamConnectingDeviceId, mWebcamConnectStatusMap);
                } else if (13 == mServiceType) {
                    updateTwoLineIteam(position, viewHolder, deviceBean, mProxyConnectingDeviceId, mProxyConnectStatusMap);
                } else if (20 == mServiceType) {
                    updateTwoLineIteam(position, viewHolder, deviceBean, mFileExplorerConnectingDeviceId, mFileExplorerConnectStatusMap);
                }
                break;
        }

        return convertView;
    }

    public void setPkg(String pkg) {
        mPkg = pkg;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    /**
     * Rebuilds the list, dropping null entries and the filtered proxy devices; a null argument
     * leaves the list empty. It then refreshes all four maps regardless of mServiceType,
     * recomputes the connecting ids and redraws. It must be called again whenever a status
     * changes, because getView uses the cached connecting ids.
     */
    public void updateDataset(List<DeviceBean> deviceBeans) {
        AppLog.debug(TAG, "updateDataset:" + deviceBeans);
        mDeviceList.clear();
        if (deviceBeans != null) {
            for (DeviceBean device : deviceBeans) {
                if (null == device) {
                    continue;
                }

                // The proxy service skips devices whose source is 2
                if (13 == mServiceType &&
                        String.valueOf(2).equals(device.getSource())) {
                    continue;
                }

                mDeviceList.add(device);
            }
        }

        // Maps are taken from the helper singletons on each update, not at construction, so each
        // refresh uses whatever map each helper returns now.
        mRdpConnectStatusMap = RdpServiceHelper.getInstance(mContext).getPendingSessions();
        mWebcamConnectStatusMap = WebcamServiceHelper.getInstance(mContext).getStatusMap();
        mProxyConnectStatusMap = HotspotServiceHelper.getInstance(mContext).getClientStates();
        mFileExplorerConnectStatusMap = FileExplorerServiceHelper.getInstance(mContext).getDeviceStatusMap();

        mRdpConnectingDeviceId = getConnectingDeviceId(mRdpConnectStatusMap);
        mWebcamConnectingDeviceId = getConnectingDeviceId(mWebcamConnectStatusMap);
        mProxyConnectingDeviceId = getConnectingDeviceId(mProxyConnectStatusMap);
        mFileExplorerConnectingDeviceId = getConnectingDeviceId(mFileExplorerConnectStatusMap);
        AppLog.debug(TAG, "updateDataset mRdpConnectingDeviceId=" + mRdpConnectingDeviceId +
                ", mWebcamConnectingDeviceId=" + mWebcamConnectingDeviceId + ", mProxyConnectingDeviceId=" +
                mProxyConnectingDeviceId + ", mFileExplorerConnectingDeviceId=" + mFileExplorerConnectingDeviceId);

        notifyDataSetChanged();
    }

    /**
     * Cancel handler for a two-line row's button. It captures the row position at bind time, so it
     * expects the list to be unchanged when the tap arrives.
     */
    public final class CancelConnectListener implements View.OnClickListener {
        private Context context;
        private int serviceType;
        private int position;
        private View view;

        public CancelConnectListener(Context context, int serviceType, int position, View view) {
            this.context = context;
            this.serviceType = serviceType;
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            AppLog.debug(TAG, "click cancel connect serviceType=" + serviceType);
            // Disabled at once so repeated taps send no more cancels; updateTwoLineIteam
            // re-enables it on the next bind.
            view.setEnabled(false);
            if (1 == serviceType) {
                // The (String) cast selects the String overload of cancelConnect for the null
                // argument.
                RdpServiceHelper.getInstance(context.getApplicationContext()).cancelConnect((String) null);
            } else if (3 == serviceType) {
                WebcamServiceHelper.getInstance(context.getApplicationContext()).cancelConnect((String) null);
            } else if (13 == serviceType) {
                // Only the proxy service cancels by device id, looked up from the captured
                // position at click time.
                ReadyForDevice device = getItem(position);
                if (null != device) {
                    HotspotServiceHelper.getInstance(context.getApplicationContext()).cancelConnect(device.getId());
                }
            } else if (20 == serviceType) {
                FileExplorerServiceHelper.getInstance(context.getApplicationContext()).cancelConnect((String) null);
            }
        }
    }
}
