/*
 * Shows a dialog listing nearby devices that can receive a Near Share link, and sends a link to
 * the device the user taps. Creating the dialog builds the list and starts discovery through the
 * shared manager. The manager then pushes each changed device list back through
 * onRemoteSystemChanged, and dismissing the dialog asks it to stop watching. The device list field
 * is shared by the fragment and its inner adapter, so the adapter's setDevices is what updates the
 * count used to show or hide the empty-state text.
 */
package com.motorola.mobiledesktop.nearshare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.device.compat.SystemPropertiesHelper;
import app.util.AppLog;

import com.microsoft.connecteddevices.remotesystems.RemoteSystem;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;

public class NearShareDeviceDialog extends DialogFragment
        implements NearShareManager.NearShareDiscoveryListener, AdapterView.OnItemClickListener {
    NearShareManager nearShareManager;
    DeviceAdapter deviceAdapter;
    private View contentView;
    /**
     * Backing list read by the adapter and by onRemoteSystemChanged. It is filled only through
     * DeviceAdapter.setDevices, which replaces its contents but keeps the same list object.
     */
    private List<RemoteSystem> devices = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The manager is a process-wide singleton, so this fragment shares its watcher and device
        // list. It must be set here, before onCreateDialog calls startDiscovery.
        nearShareManager = NearShareManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_nearshare_custom, null, false);
        builder.setView(contentView);
        ((TextView) contentView.findViewById(R.id.custom_content)).setVisibility(View.VISIBLE);
        deviceAdapter = new DeviceAdapter();
        ListView listView = contentView.findViewById(R.id.contentLv);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(this);
        contentView.findViewById(R.id.doneTv).setOnClickListener((v) -> dismiss());
        AlertDialog dialog = builder.create();
        // Called after the adapter and contentView exist, because startDiscovery can call
        // onRemoteSystemChanged straight away when it cancels a pending stop and replays the kept
        // list.
        nearShareManager.startDiscovery(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AppLog.debug("NearShareDeviceDialog", " onDismiss");
        // Does not stop at once: the manager clears its listener and schedules the watcher stop
        // after a delay, so reopening the dialog soon after reuses the running watcher.
        nearShareManager.stopRemoteSystemWatcher();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for an out-of-range position; sendUri then only logs and sends
        // nothing.
        RemoteSystem remoteSystem = deviceAdapter.getItem(position);
        String buildType = SystemPropertiesHelper.getProperty("ro.build.type", "");
        // Picks the link by build and region. userdebug builds get dialog_nearshare_uri_df. Other
        // builds get dialog_nearshare_uri_prc on a PRC device or in a China time zone, and
        // dialog_nearshare_uri_row otherwise. In every branch the success text names the target
        // device.
        if (!TextUtils.isEmpty(buildType) && "userdebug".equals(buildType)) {
            nearShareManager.sendUri(remoteSystem, getString(R.string.dialog_nearshare_uri_df),
                    getString(R.string.dialog_nearshare_tips, remoteSystem.getDisplayName()));
        } else {
            if (DesktopUtils.isPrcDevice() || DesktopUtils.isChinaTimeZone()) {
                nearShareManager.sendUri(remoteSystem, getString(R.string.dialog_nearshare_uri_prc),
                        getString(R.string.dialog_nearshare_tips, remoteSystem.getDisplayName()));
            } else {
                nearShareManager.sendUri(remoteSystem, getString(R.string.dialog_nearshare_uri_row),
                        getString(R.string.dialog_nearshare_tips, remoteSystem.getDisplayName()));
            }
        }
    }

    @Override
    public void onRemoteSystemChanged(List<RemoteSystem> remoteSystemList) {
        // deviceAdapter is null until onCreateDialog runs. In that case devices is not updated,
        // and the visibility below follows the old list.
        if (deviceAdapter != null) {
            deviceAdapter.setDevices(remoteSystemList);
        }
        // Reads the list the adapter just filled, so an empty update shows the empty-state text
        // again and any non-empty one hides it.
        if (devices.size() == 0) {
            contentView.findViewById(R.id.custom_content).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.custom_content).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static NearShareDeviceDialog newInstance() {
        return new NearShareDeviceDialog();
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public RemoteSystem getItem(int position) {
            if (position < devices.size() && position >= 0) {
                return devices.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public long getItemId(int position) {
            // Returns the position itself as the id; positions failing the check yield 0.
            if (position >= 0 && devices.size() >= position) {
                return position;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_nearshare_item, null);
                holder.nameText = convertView.findViewById(R.id.nearshare_device_name);
                holder.iconView = convertView.findViewById(R.id.nearshare_device_icon);
                // The holder is stored as the tag so that recycled rows take the else branch and
                // skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Unlike getItem, this indexes without a bounds check, relying on the ListView asking
            // only for positions below getCount.
            RemoteSystem remoteSystem = devices.get(position);
            if (remoteSystem != null) {
                holder.nameText.setText(remoteSystem.getDisplayName());
            }
            return convertView;
        }

        public void setDevices(List<RemoteSystem> list) {
            // Copies the given list into the fragment's own list, so later changes to the passed
            // list do not show until the next call. notifyDataSetChanged makes the ListView
            // re-query getCount and getView.
            devices.clear();
            devices.addAll(list);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView nameText;
            ImageView iconView;
        }
    }
}
