/*
 * Serves a Bluetooth LE GATT service. Peers read a JSON status holding the device name and a busy
 * flag, and they write JSON commands that are posted as events on the default EventBus.
 * startGattService must run first, because it stores the context and server that every callback
 * uses. Each device that reads the status characteristic is recorded in connectedAddresses, and
 * the first read registers a high-priority pairing receiver. That receiver is unregistered when
 * the last recorded device disconnects or when reset is called. While it is registered, pairing
 * requests from recorded devices go to handlePairingRequest, and the broadcast is aborted when
 * that call accepts them.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.transfer.model.CharacteristicHolder;
import app.transfer.model.MarkerBean;
import app.transfer.model.PlaceholderBean;

import com.alibaba.fastjson.JSON;
import com.motorola.cn.shareunion.findble.data.BleCharacteristicBean;
import com.motorola.cn.shareunion.findble.data.BleGattReadValue;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;

import fileunion.util.DeviceInfo;
import fileunion.util.FileUnionLog;
import fileunion.util.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BleGattServerHelper extends BluetoothGattServerCallback {

    private static final String TAG = "b";

    private BluetoothGattServer gattServer;

    /**
     * Keeps the receiver registered at most once and unregistered only when it is registered,
     * since Context.unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean pairingReceiverRegistered = false;
    private Context context;

    /**
     * Holds addresses of devices that have read the status characteristic, with no duplicates. The
     * list itself is the lock for add, remove and clear.
     */
    private final ArrayList<String> connectedAddresses //
            = new ArrayList<>();
    /**
     * Read on every status read, so a change made through setBusyState shows on the next read
     * without rebuilding the service.
     */
    private boolean busy = false;
    private String deviceName = null;

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattCharacteristic characteristic) {
        // Location state only decides which event is posted. The response is built either way.
        boolean isLocationOpen = DeviceInfo.isLocationEnabled(context);
        if (!isLocationOpen) {
            FileUnionLog.debug(TAG, "Location is not open");
            EventBus.getDefault().post(new MarkerBean());
        }

        String strText;
        // When file exchange is not allowed, the peer gets the plain text "Unsupported" instead of
        // JSON, and no PlaceholderBean is posted.
        if (DeviceInfo.isFileExUnionAllowed(context)) {
            FileUnionLog.debug(TAG, "Device busy state = " + this.busy);
            boolean finalBusy = this.busy;
            // An enabled hotspot forces the reported flag to "1" even when busy is false. For
            // example, busy=false with the hotspot on yields "1", and busy=false with it off
            // yields "0".
            if (DeviceInfo.isHotspotEnabled(context)) {
                FileUnionLog.debug(TAG, "hotspot is enabled, reponse busy state to peer.");
                finalBusy = true;
            }
            strText = JSON.toJSONString(new BleGattReadValue(deviceName, finalBusy ? "1" : "0"));

            if (isLocationOpen) {
                EventBus.getDefault().post(new PlaceholderBean());
            }
        } else {
            FileUnionLog.debug(TAG, "Not allow fileExUnion, ignore!");
            strText = "Unsupported";
        }


        // The value is rebuilt and stored on every request, including follow-up reads of a long
        // value at higher offsets.
        characteristic.setValue(strText);

        FileUnionLog.debug(TAG, "onCharacteristicReadRequest value = " + strText);
        // Recording the address here is what lets the pairing receiver accept a later pairing
        // request from this device.
        addConnectedAddress(device.getAddress());
        registerPairingReceiver();
        byte[] fullValue = characteristic.getValue();
        // Offsets serve long values in chunks. For a 40-byte value, offset 22 returns bytes 22 to
        // 39, offset 40 returns an empty array with success, and offset 41 gets
        // GATT_INVALID_OFFSET.
        if (offset > fullValue.length) {
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
            return;
        }
        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                Arrays.copyOfRange(fullValue, offset, fullValue.length));
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded,
                                             int offset,
                                             byte[] value) {
        // The success response goes out before the value is decoded, so it does not depend on
        // whether the value parses.
        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
        String valueStr = "";
        try {
            // The bytes go to hex and back to a UTF-8 string. A RuntimeException here ends the
            // call without posting any event.
            valueStr = HexUtil.fromHexUtf8(HexUtil.toHex(value));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        // The string is parsed as BleCharacteristicBean JSON and posted wrapped in a
        // CharacteristicHolder.
        EventBus.getDefault().post(new CharacteristicHolder(JSON.parseObject(valueStr, BleCharacteristicBean.class)));

        FileUnionLog.debug(TAG, "onCharacteristicWriteRequest address=" + device.getAddress() + " value=" + valueStr);
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        FileUnionLog.debug(TAG, "onConnectionStateChange status=" + status + "->" + newState);
        // Only disconnects are handled, and the pairing receiver is dropped once no recorded
        // address remains. A device that never read the status was never added, so its disconnect
        // removes nothing.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            removeConnectedAddress(device.getAddress());
            if (connectedAddresses.isEmpty()) {
                unregisterPairingReceiver();
            }
        }
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
                                        int offset, BluetoothGattDescriptor descriptor) {
        // Only logs after the base callback. No response is sent from this method.
        super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        FileUnionLog.debug(TAG, "onDescriptorReadRequest");
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                         BluetoothGattDescriptor descriptor, boolean preparedWrite,
                                         boolean responseNeeded, int offset, byte[] value) {
        FileUnionLog.debug(TAG, "onDescriptorWriteRequest");
        // Every descriptor write is acknowledged with success, echoing the received bytes back.
        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        // Reports the asynchronous outcome of addService, and only logs it.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            FileUnionLog.debug(TAG, "onServiceAdded status=GATT_SUCCESS service=" + service.getUuid().toString());
        } else {
            FileUnionLog.debug(TAG, "onServiceAdded status!=GATT_SUCCESS");
        }
    }

    private void clearConnectedAddresses() {
        synchronized (connectedAddresses) {
            connectedAddresses.clear();
        }
    }

    /**
     * Called on every status read, but only the first call after an unregister actually registers
     * the receiver.
     */
    private void registerPairingReceiver() {
        if (!pairingReceiverRegistered) {
            FileUnionLog.debug(TAG, "registerPairingStateReceiver");
            pairingReceiverRegistered = true;

            IntentFilter filter = new IntentFilter();
            // SYSTEM_HIGH_PRIORITY puts this receiver ahead of lower-priority receivers of the
            // ordered pairing broadcast, which is what lets abortBroadcast keep the broadcast from
            // them.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(pairingReceiver, filter);
        } else {
            FileUnionLog.debug(TAG, "Has registered pairing receiver.");
        }
    }

    private void unregisterPairingReceiver() {
        if (pairingReceiverRegistered) {
            FileUnionLog.debug(TAG, "unregisterPairingStateReceiver");
            pairingReceiverRegistered = false;
            context.unregisterReceiver(pairingReceiver);
        }
    }

    private final BroadcastReceiver pairingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FileUnionLog.debug(TAG, "Pairing state onReceive: " + action);

            // Bond state changes are only logged.
            if (TextUtils.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED, action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String address = device != null ? device.getAddress() : null;
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                FileUnionLog.debug(TAG, "Device " + address + " bond state: " + state);

            } else if (TextUtils.equals(BluetoothDevice.ACTION_PAIRING_REQUEST, action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String address = device != null ? device.getAddress() : null;
                int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
                int key = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR);
                FileUnionLog.debug(TAG, "Pair request " + address + ", type = " + type + ", key = " + key);

                // Only devices recorded by a status read are handled. Pairing requests from any
                // other device pass through untouched.
                if (connectedAddresses.contains(address)) {
                    MotoDesktopCoreManager instance = MotoDesktopCoreManager.getInstance(BleGattServerHelper.this.context);
                    // handlePairingRequest is asked to accept the pairing. Only when it reports
                    // true is the broadcast aborted, so later receivers do not handle it as well.
                    boolean ret = instance.handlePairingRequest(device, true);
                    FileUnionLog.debug(TAG, "Handle pair request result = " + ret);
                    if (ret) {
                        abortBroadcast();
                    }
                }
            }
        }
    };

    /**
     * Forgets every recorded device and unregisters the pairing receiver. The GATT service itself
     * is left in place.
     */
    public void reset() {
        clearConnectedAddresses();
        unregisterPairingReceiver();
    }

    private void removeConnectedAddress(String address) {
        synchronized (connectedAddresses) {
            connectedAddresses.remove(address);
        }
    }

    /**
     * Takes effect on the next status read, which rebuilds the value from this field.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Stores the context, server and name, then builds one primary service with a read-and-notify
     * status characteristic and a write-and-notify command characteristic, both keyed by BleUuids.
     * Returns what addService returns, which only says whether the request was accepted; the final
     * outcome arrives in onServiceAdded. A null server throws IllegalArgumentException.
     */
    public boolean startGattService(Context context, BluetoothGattServer gattServer, String deviceName) {
        if (gattServer == null) {
            throw new IllegalArgumentException("gattServer is null");
        }

        this.context = context;
        this.gattServer = gattServer;
        this.deviceName = deviceName;

        boolean isInitSuccess = false;

        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleUuids.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic readCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(
                BleUuids.READ_CHARACTERISTIC_UUID),
                //Read and notify properties
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                //Readable
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic sendCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(
                BleUuids.WRITE_CHARACTERISTIC_UUID),
                //Write and notify properties
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                //Writable
                BluetoothGattCharacteristic.PERMISSION_WRITE
        );
        //Add value
        readCharacteristic.setValue(JSON.toJSONString(new BleGattReadValue(deviceName, busy ? "1" : "0")));
        // The status value set just above is only a starting value, because each read request
        // replaces it.
        sendCharacteristic.setValue("");
        //Add character values
        service.addCharacteristic(readCharacteristic);
        service.addCharacteristic(sendCharacteristic);

        if (null != this.gattServer) {
            isInitSuccess = this.gattServer.addService(service);
            if (isInitSuccess) {
                FileUnionLog.debug(TAG, "GATT onServiceAdded success");
            } else {
                FileUnionLog.debug(TAG, "GATT onServiceAdded failed");
            }
        }

        return isInitSuccess;
    }

    /**
     * An address already in the list is ignored, so repeated reads from one device keep a single
     * entry.
     */
    private void addConnectedAddress(String address) {
        synchronized (connectedAddresses) {
            if (!connectedAddresses.contains(address)) {
                connectedAddresses.add(address);
            }
        }
    }

    /**
     * Only updates the flag. Peers see the change on their next status read.
     */
    public void setBusyState(boolean busy) {
        this.busy = busy;
        FileUnionLog.debug(TAG, "setBusyState: " + this.busy);
    }
}
