/*
 * Supplies the trusted-device ListView with one row per PairedDevice, each row showing only the
 * device name. The settings screen fills it through updateDataset after a background load and
 * removes rows through deleteItem after a confirmed removal; both methods tell the list to redraw.
 * Item ids are simply positions.
 */
package com.motorola.mobiledesktop.desktop.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.binding.ViewTrustedDeviceListItemBinding;

import app.device.entity.PairedDevice;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class TrustedDevicesAdapter extends BaseAdapter {

    private static final String TAG = "TrustedDevicesAdapter";

    /**
     * Backing list; the positions given to getItem and deleteItem index it directly, so an
     * out-of-range position throws.
     */
    private ArrayList<PairedDevice> mDeviceList = new ArrayList<>();

    public TrustedDevicesAdapter() {
        super();
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public PairedDevice getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTrustedDeviceListItemBinding viewTrustedDeviceListItemBinding = null;
        // Rows are recycled: a new row stores its binding as the view tag, and a reused row gets
        // it back from the tag instead of looking its views up again.
        if (convertView == null) {
            viewTrustedDeviceListItemBinding = ViewTrustedDeviceListItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            convertView = viewTrustedDeviceListItemBinding.getRoot();
            convertView.setTag(viewTrustedDeviceListItemBinding);
        } else {
            viewTrustedDeviceListItemBinding = (ViewTrustedDeviceListItemBinding) convertView.getTag();
        }

        PairedDevice item = getItem(position);
        viewTrustedDeviceListItemBinding.deviceName.setText(item.deviceName);

        return convertView;
    }

    public void deleteItem(int position) {
        AppLog.debug(TAG, "deleteItem");
        mDeviceList.remove(position);
        notifyDataSetChanged();
    }

    public void updateDataset(List<PairedDevice> pairedDevices) {
        AppLog.debug(TAG, "updateDataset:" + pairedDevices);
        // A null list clears all rows; a non-null list is added after the existing rows rather
        // than replacing them.
        if (null == pairedDevices) {
            mDeviceList.clear();
        } else {
            mDeviceList.addAll(pairedDevices);
        }
        notifyDataSetChanged();
    }

}
