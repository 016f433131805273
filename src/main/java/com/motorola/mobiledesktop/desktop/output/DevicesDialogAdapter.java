/*
 * List adapter that shows one row per remote client, displaying only its device name. It recycles
 * row views by keeping each row's binding in the view tag. DevicesDialogActivity fills it through
 * updateDevices and reads the chosen client back with getItem.
 */
package com.motorola.mobiledesktop.desktop.output;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.binding.DialogDeviceListItemBinding;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

import java.util.ArrayList;
import java.util.List;

public class DevicesDialogAdapter extends BaseAdapter {

    private static final String TAG = "DevicesDialogAdapter";

    /**
     * The adapter holds its own list, so updateDevices copies the entries in instead of keeping
     * the caller's list.
     */
    List<RemoteClient> mDevices = new ArrayList<>();

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public RemoteClient getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, since clients carry no stable numeric id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogDeviceListItemBinding listItemBinding;
        View rootView;

        // A new row stores its binding as the view tag, and a recycled convertView reads it back,
        // avoiding another inflate.
        if (null == convertView) {
            listItemBinding = DialogDeviceListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            rootView = listItemBinding.getRoot();
            rootView.setTag(listItemBinding);
        } else {
            rootView = convertView;
            listItemBinding = (DialogDeviceListItemBinding) rootView.getTag();
        }

        RemoteClient remoteClient = mDevices.get(position);
        if (null != remoteClient) {
            listItemBinding.deviceNameTv.setText(remoteClient.getDeviceName());
        }

        return rootView;
    }


    public void updateDevices(List<RemoteClient> devices) {
        // The list is cleared and then refilled before notifyDataSetChanged, so the rows always
        // match the latest list passed in.
        mDevices.clear();
        mDevices.addAll(devices);
        notifyDataSetChanged();
    }
}
