/*
 * Keeps the GATT client state for one remote server and sends its writes. After service discovery,
 * discoverCharacteristics picks a service by serviceType and caches the data characteristic and
 * the optional pair characteristic. It also enables notification on the data characteristic and
 * keeps that characteristic's client configuration descriptor for writeCccd. Queued data reaches
 * sendValue through the inherited request queue; sendValue writes the data characteristic and ends
 * the request itself when the write cannot start. sendPairingState writes the bond outcome to the
 * pair characteristic and records it for isPairingDone. Most GATT operations are skipped and
 * report false until a BluetoothGatt is supplied through setGatt or refreshDeviceCache.
 */
package com.motorola.bleservice.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import ble.BleConstants;
import ble.BleLog;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Relies on the inherited lock, pendingQueue, runningCount, tag and requestType, and on
 * runNextPending and finishRequest to move the queue along.
 */
public class BleServerRecord extends RequestQueue {
    private static final String TAG = "MotoBleServerRecord";
    boolean characteristicsReady = false;
    /**
     * Captured by setCharacteristicNotify and null until discoverCharacteristics finds the data
     * characteristic; writeCccd refuses to write while it is null.
     */
    private BluetoothGattDescriptor cccdDescriptor;
    /**
     * Filled by discoverCharacteristics with the data characteristic and, if the service has it,
     * the pair characteristic; sendValue and sendPairingState search it by UUID.
     */
    private ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
    boolean disconnecting = false;
    private BluetoothGatt gatt;
    boolean paired = false;
    boolean pairPending = false;
    /**
     * Last bond state that sendPairingState managed to stage; only BOND_BONDED makes isPairingDone
     * true.
     */
    int pairingState;
    boolean ready = false;
    /**
     * Read by discoverCharacteristics: 2 selects UUID_5247 and any other value selects UUID_5246.
     */
    int serviceType;
    boolean serviceFound = false;
    boolean subscribed = false;
    int mtu = 0;

    /**
     * A pending pairing is always cancelled first, even when the disconnect is then skipped. With
     * checkPendingRequest set, the link stays up while any request is queued or running; that
     * check is made under the lock shared with the request queue.
     */
    public void disconnect(Context context, boolean checkPendingRequest) {
        cancelPair(context);
        if (checkPendingRequest) {
            synchronized (this.lock) {
                if (this.pendingQueue.size() > 0 || this.runningCount > 0) {
                    BleLog.debug(TAG, "Ignore disconnect due to there is pending request.");
                    return;
                }
            }
        }
        disconnectGatt();
    }

    private void disconnectGatt() {
        // The local copy makes the null check and the call see the same reference.
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Returns false without a GATT object; otherwise true only means discovery was started, and
     * the services arrive later through the GATT callback.
     */
    public boolean discoverServices() {
        boolean ret = false;
        if (this.gatt != null) {
            ret = this.gatt.discoverServices();
            BleLog.debug(TAG, "discoverServices: " + this.tag + " = " + ret);
        }
        return ret;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Holds the queue lock while the inherited queue advances to its next pending request.
     */
    public void reset() {
        synchronized (this.lock) {
            runNextPending(TAG);
        }
    }

    public void setPairPending(boolean pairPending) {
        this.pairPending = pairPending;
    }

    /**
     * As with discoverServices, true only means the MTU exchange was started, not that it
     * finished.
     */
    public boolean requestMtu(int mtu) {
        boolean result = false;
        if (this.gatt != null) {
            BleLog.debug(TAG, "address " + this.tag + " requestMtu: " + mtu);
            result = this.gatt.requestMtu(mtu);
        }
        return result;
    }

    /**
     * Needs discoverCharacteristics to have cached the descriptor. Subscribing writes the
     * indication value rather than the notification value; unsubscribing writes the disable value.
     * The result only says whether the descriptor write was started.
     */
    public boolean writeCccd(boolean subscribe) {
        boolean ret = false;
        if (this.gatt == null || this.cccdDescriptor == null) {
            BleLog.error(TAG, "Client characteristic configuration descriptor is null");
        } else {
            BleLog.debug(TAG, "cccd subscribe: " + subscribe);
            if (subscribe) {
                this.cccdDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                this.cccdDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            ret = this.gatt.writeDescriptor(this.cccdDescriptor);
            BleLog.debug(TAG, "cccd writeDescriptor: " + ret);
        }
        return ret;
    }

    public boolean isFullyReady() {
        // The non-short-circuit & on two booleans gives the same result as && here.
        return this.characteristicsReady & this.ready;
    }

    public boolean getReady() {
        return this.ready;
    }

    /**
     * Only type 1 is handled, and it looks up the data characteristic in the cached list; any
     * other type is logged and fails.
     */
    @Override
    protected void sendValue(int type, byte[] data) {
        boolean result = false;
        BluetoothGattCharacteristic characteristic = null;
        if (type == 1) {
            Iterator<BluetoothGattCharacteristic> it = this.characteristics.iterator();
            while (it.hasNext()) {
                BluetoothGattCharacteristic ch = it.next();
                if (BleConstants.CHARACTERISTIC_UUID_0722.equals(ch.getUuid())) {
                    characteristic = ch;
                    BleLog.debug(TAG, "ReadyFor characteristic found.");
                    break;
                }
            }
        } else {
            BleLog.error(TAG, "Unsupported type = " + type);
        }
        if (characteristic != null) {
            if (this.gatt != null) {
                if (characteristic.setValue(data)) {
                    result = this.gatt.writeCharacteristic(characteristic);
                    BleLog.debug(TAG, "sendGattRequest writeCharacteristic: type = " + type + ", result = " + result);
                } else {
                    BleLog.error(TAG, "The requested data could not be stored locally.");
                }
            } else {
                BleLog.error(TAG, "Exception: No available server device.");
            }
        }
        // Every failure path ends the request here with finishRequest and code 37, instead of
        // waiting for a write callback. Failure paths are an unsupported type, a missing
        // characteristic, no GATT object, setValue refusing the data, or a write that did not
        // start.
        if (!result) {
            finishRequest(TAG, 37);
        }
    }

    public boolean isConnected() {
        return this.requestType == 1;
    }

    /**
     * Passing null keeps the GATT object already held and just refreshes its cache.
     */
    public void clearGatt() {
        refreshDeviceCache(null);
    }

    /**
     * The pending flag is cleared before the bond state is checked, so repeated calls do nothing
     * until setPairPending(true) is called again. The core manager cancels pairing only while the
     * device is still bonding; in other states the bond state is only logged.
     */
    private void cancelPair(Context context) {
        if (this.pairPending) {
            boolean result = false;
            this.pairPending = false;
            BluetoothDevice device = this.gatt.getDevice();
            MotoDesktopCoreManager coreManager = MotoDesktopCoreManager.getInstance(context);
            if (device != null && coreManager != null) {
                // 11: bonding still in progress
                if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    result = coreManager.cancelPairing(device);
                } else {
                    BleLog.debug(TAG, this.tag + " bond state = " + device.getBondState());
                }
            }
            BleLog.debug(TAG, this.tag + " cancelPair: " + result);
        }
    }

    /**
     * Maps BOND_NONE to the single byte 17 and BOND_BONDED to 0, then writes it to the pair
     * characteristic; other states write nothing and return false. pairingState is updated before
     * the write starts, so it keeps the state even when writeCharacteristic returns false.
     */
    public boolean sendPairingState(int state) {
        BleLog.debug(TAG, "Exchange pairing state: " + state);
        boolean ret = false;
        BluetoothGattCharacteristic pairWriteCharacteristic = null;
        Iterator<BluetoothGattCharacteristic> it = this.characteristics.iterator();
        // Stops at the first cached entry whose UUID matches the pair characteristic.
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BluetoothGattCharacteristic characteristic = it.next();
            if (BleConstants.CHARACTERISTIC_UUID_0724.equals(characteristic.getUuid())) {
                pairWriteCharacteristic = characteristic;
                BleLog.debug(TAG, "ReadyFor pair write characteristic found.");
                break;
            }
        }
        if (pairWriteCharacteristic == null) {
            BleLog.error(TAG, "Can not find pair_write_characteristic.");
        } else if (this.gatt != null) {
            byte[] characteristicValue = null;
            if (state == BluetoothDevice.BOND_NONE) {
                characteristicValue = new byte[]{17};
            } else if (state == BluetoothDevice.BOND_BONDED) {
                characteristicValue = new byte[]{0};
            } else {
                BleLog.warn(TAG, "Invalid pairing state: " + state);
            }
            if (characteristicValue != null && pairWriteCharacteristic.setValue(characteristicValue)) {
                this.pairingState = state;
                ret = this.gatt.writeCharacteristic(pairWriteCharacteristic);
                BleLog.debug(TAG, "send pair write characteristic: " + ret);
            } else {
                BleLog.error(TAG, "The pairing state could not be stored locally.");
            }
        } else {
            BleLog.error(TAG, "Exception: No available server device.");
        }
        return ret;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public boolean getPaired() {
        return this.paired;
    }

    public void setCharacteristicsReady(boolean characteristicsReady) {
        this.characteristicsReady = characteristicsReady;
    }

    public boolean isPairingDone() {
        return this.pairingState == BluetoothDevice.BOND_BONDED;
    }

    public void close() {
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
    }

    /**
     * A non-null argument first replaces the held GATT object. BluetoothGatt.refresh is a hidden
     * method, so it is looked up by reflection. Any exception from the lookup or the call is
     * caught and logged, so callers never see it.
     */
    public void refreshDeviceCache(BluetoothGatt pGatt) {
        if (pGatt != null) {
            this.gatt = pGatt;
        }
        try {
            Method refreshMethod = BluetoothGatt.class.getMethod("refresh", new Class[0]);
            if (refreshMethod != null) {
                if (this.gatt != null) {
                    boolean success = ((Boolean) refreshMethod.invoke(this.gatt, new Object[0])).booleanValue();
                    BleLog.debug(TAG, "refreshDeviceCache, is success:  " + success);
                }
            }
        } catch (Exception e) {
            BleLog.debug(TAG, "exception occur while refreshing device: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Call after service discovery has finished, because services are read from the GATT cache.
     * Only type 1 is accepted. The data characteristic is required: without it the method returns
     * false and serviceFound is left unchanged. The pair characteristic is optional and only
     * produces a warning when absent.
     */
    public boolean discoverCharacteristics(int type) {
        boolean ret = false;
        BleLog.debug(TAG, "discoverCharacteristics on device type = " + type);
        if (this.gatt != null) {
            if (type == 1) {
                UUID gattServiceUUID = null;
                if (this.serviceType == 2) {
                    gattServiceUUID = BleConstants.UUID_5247;
                } else {
                    gattServiceUUID = BleConstants.UUID_5246;
                }
                if (gattServiceUUID != null) {
                    BleLog.debug(TAG, "discover service UUID: " + gattServiceUUID.toString());
                    BluetoothGattService gattService = this.gatt.getService(gattServiceUUID);
                    if (gattService != null) {
                        if (type == 1) {
                            BluetoothGattCharacteristic readyForCharacteristic = gattService.getCharacteristic(BleConstants.CHARACTERISTIC_UUID_0722);
                            if (readyForCharacteristic != null) {
                                BleLog.debug(TAG, "ReadyFor characteristic found.");
                                // Clearing drops characteristics left from an earlier discovery
                                // before the new ones are added.
                                this.characteristics.clear();
                                this.characteristics.add(readyForCharacteristic);
                                setCharacteristicNotify(readyForCharacteristic, true);
                                BluetoothGattCharacteristic readyForPairCharacteristic = gattService.getCharacteristic(BleConstants.CHARACTERISTIC_UUID_0724);
                                if (readyForPairCharacteristic != null) {
                                    BleLog.debug(TAG, "ReadyFor pair characteristic found.");
                                    this.characteristics.add(readyForPairCharacteristic);
                                } else {
                                    BleLog.warn(TAG, "ReadyFor pair characteristic NOT found.");
                                }
                            } else {
                                BleLog.error(TAG, "ReadyFor characteristic NOT found.");
                                return false;
                            }
                        }
                        this.serviceFound = true;
                        ret = true;
                    } else {
                        // When the expected service is missing, each service UUID the remote
                        // offers is logged so the mismatch can be diagnosed.
                        List<BluetoothGattService> supportedGattServices = this.gatt.getServices();
                        BleLog.error(TAG, "Can't find gatt service, remote device's services:");
                        for (BluetoothGattService service : supportedGattServices) {
                            BleLog.error(TAG, service.getUuid().toString());
                        }
                    }
                } else {
                    BleLog.error(TAG, "Remote gattServiceUuid is null.");
                }
            } else {
                BleLog.error(TAG, "Invalid device type: " + type);
            }
        }
        return ret;
    }

    /**
     * setCharacteristicNotification only changes local delivery; the remote side is told by a
     * separate descriptor write, which is why the descriptor is kept for writeCccd. getDescriptor
     * yields null when the characteristic has no such descriptor, and that null makes later
     * writeCccd calls fail.
     */
    private void setCharacteristicNotify(BluetoothGattCharacteristic characteristic, boolean isNotify) {
        if (this.gatt == null) {
            BleLog.error(TAG, "BluetoothGatt not initialized");
            return;
        }
        boolean isSetNotificationSuccess = this.gatt.setCharacteristicNotification(characteristic, isNotify);
        this.cccdDescriptor = characteristic.getDescriptor(BleConstants.CLIENT_CONFIG_DESCRIPTOR_UUID);
        BleLog.debug(TAG, "setCharacteristicNotification: " + isSetNotificationSuccess + ", uuid: " + characteristic.getUuid());
    }
}
