/*
 * Binds a list of MotoWifiDisplay entries to two-line rows showing name, icon and status text.
 * Each row's look depends on the display held statically by WirelessPresenter. If one is selected,
 * the row with the matching address shows a connecting state with a cancel button and every other
 * row is disabled. With no selection, a row is enabled and clickable only when its display is
 * available. Row clicks, delete and cancel are passed to the presenter, and updateDataset replaces
 * the data and triggers a rebind.
 */
package com.motorola.mobiledesktop.desktop.display.wireless;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import app.binding.ViewDeviceListTwoLineItemBinding;

import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private static final String TAG = "DeviceListAdapter";

    // List item view types
    private static final int TYPE_SAVED_DEVICES_TITLE = 0;
    private static final int TYPE_FOUND_DEVICES_TITLE = 1;
    private static final int TYPE_SINGLE_LINE         = 2;
    private static final int TYPE_TWO_LINE            = 3;

    private static final int TYPE_COUNT  = 4;

    /**
     * Backing list. updateDataset stores the caller's list by reference rather than copying it, so
     * later changes the caller makes are read by the next getView.
     */
    private List<MotoWifiDisplay> mDevices = new ArrayList<>();

    /**
     * Receives connect, delete and cancel requests from rows; the delete and cancel listeners
     * check it for null before calling it.
     */
    private WirelessPresenter mPresenter;

    public DeviceListAdapter(WirelessPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Looks the display up by position when the click happens, so it reads whatever dataset is
     * current at that moment.
     */
    private void clickItemToConnect(int position) {
        MotoWifiDisplay motoWifiDisplay = getItem(position);
        AppLog.debug(TAG, "clickItemToConnect selectedMotoWifiDisplay=" + motoWifiDisplay);
        mPresenter.clickItem(motoWifiDisplay);
    }

    /**
     * Always hides cancel and shows delete only for saved displays. For unsaved rows the listener
     * is also cleared, because a recycled row keeps the listener from its previous binding.
     */
    private void updateDelView(ViewDeviceListTwoLineItemBinding b, MotoWifiDisplay motoWifiDisplay) {
        b.cancelButton.setVisibility(View.GONE);
        if (motoWifiDisplay.saved) {
            b.deleteButton.setVisibility(View.VISIBLE);
            b.deleteButton.setOnClickListener(v -> {
                if (mPresenter != null) {
                    mPresenter.removeDisplay(motoWifiDisplay);
                }
            });
        } else {
            b.deleteButton.setOnClickListener(null);
            b.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Renders a row while a connection is in progress. It first clears delete and row-click
     * listeners so a recycled row cannot start another connection. The selected row stays enabled
     * with the connecting text in the accent colour and a cancel button. Every other row is
     * disabled, and its status uses the unavailable colour.
     */
    private void updateViewByEnableWhenConnecting(int position, MotoWifiDisplay motoWifiDisplay,
                                                  ViewDeviceListTwoLineItemBinding b, boolean currentItemIsSelected) {
        Context context = b.getRoot().getContext();
        b.deleteButton.setVisibility(View.GONE);
        b.deleteButton.setOnClickListener(null);
        b.getRoot().setOnClickListener(null);

        if (currentItemIsSelected) {
            b.getRoot().setEnabled(true);
            b.deviceIcon.setBackgroundResource(motoWifiDisplay.recommended
                    ? R.drawable.ic_wireless_dongle : R.drawable.ic_device);
            b.deviceIcon.setEnabled(true);
            b.deviceNameTv.setEnabled(true);
            b.deviceStatusTv.setText(R.string.pc_device_connecting);
            b.deviceStatusTv.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            b.deviceStatusTv.setVisibility(View.VISIBLE);
            b.cancelButton.setVisibility(View.VISIBLE);
            b.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        mPresenter.cancelConnectWifiDisplay();
                    }
                }
            });
        } else {
            b.getRoot().setEnabled(false);
            b.deviceIcon.setEnabled(false);
            b.deviceNameTv.setEnabled(false);
            b.cancelButton.setVisibility(View.GONE);

            b.deviceStatusTv.setTextColor(ContextCompat.getColor(context, R.color.display_mc_device_status_unavailable));
            b.deviceStatusTv.setVisibility(View.VISIBLE);

            if (motoWifiDisplay.recommended) {
                b.deviceIcon.setBackgroundResource(R.drawable.ic_wireless_dongle);
                String text = context.getString(R.string.miracast_status_recommended);
                b.deviceStatusTv.setText(text);
                b.deviceStatusTv.setVisibility(View.VISIBLE);
            } else {
                b.deviceIcon.setBackgroundResource(R.drawable.ic_device);
            }

            // This runs after the recommended branch. A recommended but unavailable display
            // therefore ends with the unavailable text, and an available one keeps the recommended
            // text. Available, non-recommended rows hide the status line.
            if (motoWifiDisplay.available) {
                if (!motoWifiDisplay.recommended) {
                    b.deviceStatusTv.setVisibility(View.GONE);
                }
            } else {
                b.deviceStatusTv.setText(R.string.miracast_status_unavailable);
            }
        }
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public MotoWifiDisplay getItem(int position) {
        // Always return the device item.
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so after updateDataset the same id can refer to a
        // different display.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MotoWifiDisplay motoWifiDisplay = getItem(position);
        ViewDeviceListTwoLineItemBinding b = null;
        // View-holder reuse: the binding is kept in the row's tag. Each branch below must reset
        // every visibility, enabled flag and listener, because a recycled row still carries the
        // state of the display it showed before.
        if (convertView == null) {
            b = ViewDeviceListTwoLineItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = b.getRoot();
            convertView.setTag(b);
        } else {
            b = (ViewDeviceListTwoLineItemBinding) convertView.getTag();
        }
        b.deviceNameTv.setText(motoWifiDisplay.name);

        // The selection is read from a static on WirelessPresenter, not from mPresenter, and rows
        // are matched by address, not by object identity.
        MotoWifiDisplay selectedWifiDisplay = WirelessPresenter.getSelectedWifiDisplay();
        if (selectedWifiDisplay != null) {
            // The case of the current item == the selected item.
            if (selectedWifiDisplay.address.equals(motoWifiDisplay.address)) {
                updateViewByEnableWhenConnecting(position, motoWifiDisplay, b, true);
            } else {
                // The case of the current item != the selected item.
                updateViewByEnableWhenConnecting(position, motoWifiDisplay, b, false);
                updateDelView(b, motoWifiDisplay);
            }
        } else {
            // No connection in progress. Delete follows the saved flag, and the icon and
            // recommended label are set before availability decides whether the row is enabled.
            updateDelView(b, motoWifiDisplay);
            if (motoWifiDisplay.recommended) {
                b.deviceIcon.setBackgroundResource(R.drawable.ic_wireless_dongle);
                b.deviceIcon.setEnabled(true);
                String text = parent.getContext().getString(R.string.miracast_status_recommended);
                b.deviceNameTv.setEnabled(true);
                b.deviceStatusTv.setText(text);
                b.deviceStatusTv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.display_mc_device_recommended));
                b.deviceStatusTv.setVisibility(View.VISIBLE);
            } else {
                b.deviceIcon.setBackgroundResource(R.drawable.ic_device);
            }
            if (motoWifiDisplay.available) { // Wifi display available
                b.getRoot().setEnabled(true);
                b.deviceIcon.setEnabled(true);
                b.deviceNameTv.setEnabled(true);
                if (!motoWifiDisplay.recommended) {
                    b.deviceStatusTv.setVisibility(View.GONE);
                }
                // The final position is captured here and resolved through getItem only when the
                // click happens.
                b.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickItemToConnect(position);
                    }
                });
            } else { // Wifi display unavailable
                // Unavailable rows are disabled and lose their row listener, so a recycled
                // listener cannot connect. The unavailable text and colour replace any recommended
                // label set above.
                b.getRoot().setEnabled(false);
                b.deviceIcon.setEnabled(false);
                b.deviceNameTv.setEnabled(false);
                b.deviceStatusTv.setText(R.string.miracast_status_unavailable);
                b.deviceStatusTv.setTextColor(ContextCompat.getColor(parent.getContext(),
                        R.color.display_mc_device_status_unavailable));
                b.deviceStatusTv.setVisibility(View.VISIBLE);
                b.getRoot().setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * A null argument clears the current list in place, which also empties a list a caller passed
     * earlier; any other list becomes the backing list. In both cases notifyDataSetChanged makes
     * the list rebind its visible rows.
     */
    public void updateDataset(List<MotoWifiDisplay> motoWifiDisplays) {

        if (motoWifiDisplays == null) {
            mDevices.clear();
        } else {
            mDevices = motoWifiDisplays;
        }

        notifyDataSetChanged();
    }
}
