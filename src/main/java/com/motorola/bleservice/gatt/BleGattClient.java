/*
 * Runs one LE GATT client connection to a single remote device through staged setup on the main
 * looper: connect, optional consent pairing, service discovery, notification subscription, MTU
 * negotiation and then a pairing-state exchange. The GATT callbacks and the bond broadcast
 * receiver mostly update flags on serverRecord and post typed messages, and GattHandler runs each
 * next step. Every failure code leads to a teardown that finishes the queued request with an error
 * code. State shared across these paths is serverRecord, connectState and retryCount.
 * connectWithRequest must run first, since it creates the record that the callbacks and
 * sendGattRequest use without a null check.
 */
package com.motorola.bleservice.gatt;

import static ble.BleConstants.ConnectState.CONNECT_CONNECTED;
import static ble.BleConstants.ConnectState.CONNECT_CONNECTING;
import static ble.BleConstants.ConnectState.CONNECT_DISCONNECT;
import static ble.BleConstants.ConnectState.CONNECT_FAILURE;
import static ble.BleConstants.ConnectState.CONNECT_FINISH;
import static ble.BleConstants.ConnectState.CONNECT_IDLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ble.BleConstants;
import ble.BleLog;
import ble.ByteUtils;
import com.motorola.bleservice.IGattRequestCallback;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import util.GattRequest;
import util.IntValue;

public class BleGattClient extends BaseGattDevice {

    private static final String TAG = "MotoBleGattClient";

    /**
     * Message codes for GattHandler. Each stage posts the next code instead of calling it, so the
     * stages run one at a time on the main looper. CONNECT_TIMEOUT and the six codes that end in
     * FAIL, apart from CONNECT_FAIL, share one teardown branch.
     */
    private static final int MESSAGE_TYPE_CONNECT_FAIL = 1;
    private static final int MESSAGE_TYPE_DISCONNECT = 2;
    private static final int MESSAGE_TYPE_CONNECT = 3;
    private static final int MESSAGE_TYPE_CONNECT_TIMEOUT = 4;
    private static final int MESSAGE_TYPE_WAIT_PAIR_REQUEST = 5;
    private static final int MESSAGE_TYPE_WRITE_PAIR_STATE_FAIL = 6;
    private static final int MESSAGE_TYPE_PAIRING_FAIL = 7;
    private static final int MESSAGE_TYPE_DISCOVER_SERVICE = 8;
    private static final int MESSAGE_TYPE_DISCOVER_FAIL = 9;
    private static final int MESSAGE_TYPE_WRITE_CCCD = 10;
    private static final int MESSAGE_TYPE_SUBSCRIBE_FAIL = 11;
    private static final int MESSAGE_TYPE_CHECK_MTU = 12;
    private static final int MESSAGE_TYPE_MTU_FAIL = 13;
    private static final int MESSAGE_TYPE_CONNECT_FINISH = 14;

    /**
     * Used both as the MTU that CHECK_MTU requests and as a threshold. A record whose mtu is
     * already at least 516 skips the request and goes straight to CONNECT_FINISH.
     */
    private static final int ALL_DEFAULT_MTU = 516;
    /**
     * With a value of 1, a failed connect or a flagged disconnect gets exactly one reconnect.
     * retryCount returns to 0 only when connectGatt is called with tryCount 0 or when cleanUp
     * runs.
     */
    private static final int MAX_RETRY_COUNT = 1;
    /**
     * Delays in milliseconds: 150 before finishing setup, 5000 before a reconnect, 10000 before a
     * pending connect counts as timed out, and 2000 to wait for a consent pairing request.
     */
    private static final long CONNECT_INTERVAL = 150;
    private static final long CONNECT_RETRY_INTERVAL = 5000;
    private static final long CONNECT_TIMEOUT_INTERVAL = 10000;
    private static final long PAIR_REQUEST_INTERVAL = 2000;

    /**
     * Codes passed to finishRequest: 34 for a connect timeout, 36 when connectGatt returns no
     * handle, 37 for a final disconnect after setup, and 33 for the other failures.
     */
    private static final int GATT_CLIENT_ERROR = 33;
    private static final int GATT_OPERATION_TIME_OUT = 34;
    private static final int GATT_CONNECT_ERROR = 36;
    private static final int GATT_DISCONNECT_ERROR = 37;

    // Pairing state reported by the remote device.
    private static final int REMOTE_BOND_STATE_PAIRED = 0;
    private static final int REMOTE_BOND_STATE_UNPAIRED = 17;

    // Consent pairing variant of the pairing request.
    private static final int PAIRING_VARIANT_CONSENT = 3;

    /**
     * Per-connection record created by connectWithRequest. It holds the gatt handle, the queued
     * requests and the flags the stages read (paired, ready, mtu, disconnecting, subscribed). It
     * is null before the first connect and after cleanUp.
     */
    private BleServerRecord serverRecord = null;
    /**
     * onConnectionStateChange reads this to tell a disconnect during setup (CONNECTING or
     * CONNECTED) from a loss after setup (FINISH). sendGattRequest reads it to tell enqueue
     * whether setup has finished.
     */
    private BleConstants.ConnectState connectState;

    /**
     * Tracks registration so that register and unregister each run only once; calling
     * Context.unregisterReceiver for a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean pairingReceiverRegistered = false;
    private int retryCount = 0;

    private final BluetoothDevice device;

    /**
     * Passed to connectGatt. Most callbacks only refresh the record's gatt handle and flags and
     * then post a message, so the setup stages run on the handler.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            String deviceName = gatt.getDevice().getName();
            BleLog.debug(TAG, "onConnectionStateChange: device name = " + deviceName +
                    "; address = " + address + "; status = " + status + "; newState = " + newState);

            // Events from any address other than the record's tag are dropped. With no record,
            // every address counts as unknown.
            if (isKnownAddress(address)) {
                // Any state change for the known device cancels the 10 s connect timeout, and that
                // includes a disconnect.
                handler.removeMessages(MESSAGE_TYPE_CONNECT_TIMEOUT);
                serverRecord.setGatt(gatt);

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BleLog.debug(TAG, "Add new server: " + address);
                    connectState = CONNECT_CONNECTED;
                    // getPaired is true while a consent pairing request is awaited (connectGatt
                    // sets it when the device is locally unbonded). Discovery is then started by
                    // the bond receiver or by the WAIT_PAIR_REQUEST fallback.
                    if (serverRecord.getPaired()) {
                        BleLog.debug(TAG, "Connection changed, still waiting for consent request.");
                    } else {
                        // Discovery starts 500 ms after connecting. The same delay is used after a
                        // consent bond completes and after the pairing wait runs out.
                        final Message discoverServiceMessage = handler.obtainMessage();
                        discoverServiceMessage.what = MESSAGE_TYPE_DISCOVER_SERVICE;
                        handler.sendMessageDelayed(discoverServiceMessage, 500);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    BleLog.debug(TAG, "Delete server: " + address);
                    // A disconnect before setup finished counts as a connect failure and may be
                    // retried. After FINISH it takes the DISCONNECT path. In IDLE, FAILURE or
                    // DISCONNECT it is ignored.
                    if (connectState == CONNECT_CONNECTING ||
                            connectState == CONNECT_CONNECTED) {
                        final Message connectFailMessage = handler.obtainMessage();
                        connectFailMessage.what = MESSAGE_TYPE_CONNECT_FAIL;
                        connectFailMessage.obj = new IntValue(status);
                        handler.sendMessage(connectFailMessage);
                    } else if (connectState == CONNECT_FINISH) {
                        final Message disconnectMessage = handler.obtainMessage();
                        disconnectMessage.what = MESSAGE_TYPE_DISCONNECT;
                        disconnectMessage.obj = new IntValue(status);
                        handler.sendMessage(disconnectMessage);
                    }
                }
            } else {
                BleLog.warn(TAG, "Ignore unknown address = " + address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleLog.debug(TAG, "onServicesDiscovered: " + gatt.getDevice().getAddress() +
                    " status = " + status);
            // Once the record reports that services were found, later discovery callbacks are
            // ignored.
            if (serverRecord.serviceFound) {
                return;
            }
            serverRecord.setGatt(gatt);
            // Setup fails if discovery returned a non-success status or if discoverCharacteristics
            // returns false for the record's requestType.
            if (status == BluetoothGatt.GATT_SUCCESS &&
                    serverRecord.discoverCharacteristics(serverRecord.requestType)) {
                // When isConnected is true, notifications are subscribed first through WRITE_CCCD.
                // Otherwise the CCCD step is skipped and the flow goes straight to the
                // MTU-or-finish choice.
                if (serverRecord.isConnected()) {
                    final Message writCCCDMessage = handler.obtainMessage();
                    writCCCDMessage.what = MESSAGE_TYPE_WRITE_CCCD;
                    handler.sendMessage(writCCCDMessage);
                } else {
                    // Marks discovery and subscription as done. onMtuChanged posts CONNECT_FINISH
                    // only when this is set, so an MTU change that comes too early does not finish
                    // setup.
                    serverRecord.disconnecting = true;
                    // For example, an mtu of 0 (not yet negotiated) posts CHECK_MTU. After an
                    // earlier onMtuChanged stored 517, the request is skipped and the finish is
                    // posted after 150 ms.
                    if (serverRecord.mtu >= ALL_DEFAULT_MTU) {
                        final Message finishMessage = handler.obtainMessage();
                        finishMessage.what = MESSAGE_TYPE_CONNECT_FINISH;
                        finishMessage.obj = gatt.getDevice();
                        handler.sendMessageDelayed(finishMessage, CONNECT_INTERVAL);
                    } else {
                        final Message mtuMessage = handler.obtainMessage();
                        mtuMessage.what = MESSAGE_TYPE_CHECK_MTU;
                        handler.sendMessage(mtuMessage);
                    }
                }
            } else {
                final Message discoveryFailMessage = handler.obtainMessage();
                discoveryFailMessage.what = MESSAGE_TYPE_DISCOVER_FAIL;
                handler.sendMessage(discoveryFailMessage);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            BleLog.debug(TAG, "onCharacteristicRead: " + gatt.getDevice().getAddress() +
                    " status = " + status);
            serverRecord.setGatt(gatt);
            // Reads are only logged; no queued request is finished here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleLog.debug(TAG, "server->client send data = " +
                        ByteUtils.toHexString(characteristic.getValue(), " "));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            BleLog.info(TAG, "onCharacteristicWrite: " + gatt.getDevice().getAddress() +
                    " status = " + status);
            serverRecord.setGatt(gatt);
            // characteristicsReady is set only around the pairing-state write in
            // checkNoPairingNeeded. In that case the write status carries the remote bond state and
            // not an ordinary result. It is cleared first so later writes go to finishRequest.
            if (serverRecord.isFullyReady()) {
                // 0 -> remote paired; 17 -> remote unpaired.
                serverRecord.setCharacteristicsReady(false);
                if (status == REMOTE_BOND_STATE_PAIRED ||
                        status == REMOTE_BOND_STATE_UNPAIRED) {
                    BleLog.debug(TAG, "Remote device pairing state = " + status);
                    // Runs directly on the callback rather than through the handler, so createBond
                    // or removeBond may be called from here.
                    handleRemoteBondState(gatt.getDevice(), serverRecord, status);
                } else {
                    BleLog.warn(TAG, "Remote device pairing state is invalid, disconnect gatt.");
                    final Message pairStateFailMessage = handler.obtainMessage();
                    pairStateFailMessage.what = MESSAGE_TYPE_WRITE_PAIR_STATE_FAIL;
                    handler.sendMessage(pairStateFailMessage);
                }
            } else {
                // Ordinary writes complete the pending request with the raw GATT status.
                serverRecord.finishRequest(TAG, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic) {
            final String address = gatt.getDevice().getAddress();
            BleLog.info(TAG, "onCharacteristicChanged: " + address);
            serverRecord.setGatt(gatt);
            final byte[] data = characteristic.getValue();
            BleLog.debug(TAG, "server->client notify data = " +
                    ByteUtils.toHexString(data, " "));

            // Notifications go to the base class dispatch with the fixed first argument 1, the
            // sender's address and the raw bytes.
            dispatchCallback(1, address, data);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {
            BleLog.debug(TAG, "onDescriptorWrite: " + gatt.getDevice().getAddress() +
                    " status = " + status);
            serverRecord.setGatt(gatt);

            // A successful CCCD write takes the same MTU-or-finish branch as the path with no
            // subscription in onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                serverRecord.disconnecting = true;
                if (serverRecord.mtu >= ALL_DEFAULT_MTU) {
                    final Message finishMessage = handler.obtainMessage();
                    finishMessage.what = MESSAGE_TYPE_CONNECT_FINISH;
                    finishMessage.obj = gatt.getDevice();
                    handler.sendMessageDelayed(finishMessage, CONNECT_INTERVAL);
                } else {
                    final Message mtuMessage = handler.obtainMessage();
                    mtuMessage.what = MESSAGE_TYPE_CHECK_MTU;
                    handler.sendMessage(mtuMessage);
                }
            } else {
                final Message enableNotificationFailMessage = handler.obtainMessage();
                enableNotificationFailMessage.what = MESSAGE_TYPE_SUBSCRIBE_FAIL;
                handler.sendMessage(enableNotificationFailMessage);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            String address = gatt.getDevice().getAddress();
            BleLog.debug(TAG, "onMtuChanged: " + address + " mtu = " + mtu + ", status = " + status);
            serverRecord.setGatt(gatt);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only the first successful change to 516 or more is stored. With the record at 0,
                // a new value of 517 is kept. With the record at 0, a value of 247 is ignored and
                // mtu stays 0. With the record already at 517, any later value is ignored.
                if (serverRecord.mtu == 0 && mtu >= ALL_DEFAULT_MTU) {
                    BleLog.debug(TAG, "Device " + address + " mtu is changed to: " + mtu);
                    serverRecord.setMtu(mtu);
                    // Finishes only when no consent pairing is being awaited and discovery or
                    // subscription is already done. Otherwise the stored mtu lets that later step
                    // skip the request and finish on its own.
                    if (!serverRecord.getPaired() && serverRecord.disconnecting) {
                        final Message finishMessage = handler.obtainMessage();
                        finishMessage.what = MESSAGE_TYPE_CONNECT_FINISH;
                        finishMessage.obj = gatt.getDevice();
                        handler.sendMessageDelayed(finishMessage, CONNECT_INTERVAL);
                    } else {
                        BleLog.debug(TAG, "MTU is changed, still waiting for consent pair request " +
                                "or discover service");
                    }
                } else {
                    BleLog.warn(TAG, "Ignore this gatt mtu, current mMtu:" + serverRecord.mtu);
                }
            } else {
                // A failed MTU exchange tears down the whole setup.
                final Message mtuFailMessage = handler.obtainMessage();
                mtuFailMessage.what = MESSAGE_TYPE_MTU_FAIL;
                handler.sendMessage(mtuFailMessage);
            }
        }
    };

    /**
     * Registered while pairing is involved: waiting for consent after connecting, or after a
     * createBond. It answers consent requests and moves setup forward on bond changes.
     */
    private final BroadcastReceiver pairingStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            BleLog.debug(TAG, "GattClient pairing state onReceive: " + action);
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equalsIgnoreCase(action)) {

                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final String address = device == null ? null : device.getAddress();
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                BleLog.debug(TAG, "Device " + address + " bond state: " + bondState);
                if (isKnownAddress(address)) {
                    // Any state other than BONDING clears the pending flag, whether bonding
                    // succeeded or failed.
                    if (bondState != BluetoothDevice.BOND_BONDING) {
                        serverRecord.setPairPending(false);
                    }
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        // getPaired true means the bond came from the consent flow started on
                        // connect, so discovery still has to run. Otherwise the bond followed a
                        // createBond after setup and the record is reset, the same call used when
                        // both sides report paired.
                        if (serverRecord.getPaired()) {
                            BleLog.debug(TAG, "Handle consent pair request success.");
                            serverRecord.setPaired(false);
                            final Message discoverServiceMessage = handler.obtainMessage();
                            discoverServiceMessage.what = MESSAGE_TYPE_DISCOVER_SERVICE;
                            handler.sendMessageDelayed(discoverServiceMessage, 500);
                        } else {
                            serverRecord.reset();
                        }
                    } else if(bondState == BluetoothDevice.BOND_NONE) {
                        if (serverRecord.getPaired()) {
                            serverRecord.setPaired(false);
                        }
                        final Message pairingFailMessage = handler.obtainMessage();
                        pairingFailMessage.what = MESSAGE_TYPE_PAIRING_FAIL;
                        handler.sendMessage(pairingFailMessage);
                    }
                } else {
                    BleLog.error(TAG, "Ignore unknown device bond state: " + address);
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equalsIgnoreCase(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final String address = device == null ? null : device.getAddress();
                final int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
                        BluetoothDevice.ERROR);
                BleLog.debug(TAG, "Device " + address + ", type = " + variant);
                if (isKnownAddress(address)) {
                    // Only consent-variant requests that arrive while waiting are answered here.
                    // Other variants, and requests when getPaired is false, are left to the other
                    // receivers.
                    if (serverRecord.getPaired() && variant == PAIRING_VARIANT_CONSENT) {
                        //Remove the message which waits for pair request.
                        handler.removeMessages(MESSAGE_TYPE_WAIT_PAIR_REQUEST);
                        // Confirms the pairing through the manager singleton. A false result
                        // clears the paired flag and fails setup.
                        boolean consent = MotoDesktopCoreManager.getInstance(BleGattClient.this.context)
                                .setPairingConfirmation(device, true);
                        BleLog.debug(TAG, "Handle consent pair request " +
                                "setConfirmation, result = " + consent);
                        if (consent) {
                            serverRecord.setPairPending(true);
                            // The pairing request is an ordered broadcast, so aborting it stops
                            // lower-priority receivers from handling a request that was already
                            // confirmed.
                            abortBroadcast();
                        } else {
                            serverRecord.setPaired(false);
                            final Message pairingFailMessage = handler.obtainMessage();
                            pairingFailMessage.what = MESSAGE_TYPE_PAIRING_FAIL;
                            handler.sendMessage(pairingFailMessage);
                        }
                    }
                } else {
                    BleLog.error(TAG, "Ignore unknown device pair request: " + address);
                }
            }
        }
    };

    /**
     * Handles messages one at a time on the main looper. The stage code here therefore never
     * overlaps itself, though onCharacteristicWrite and the receiver can still call into the
     * record directly.
     */
    private final class GattHandler extends Handler {
        GattHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            final String address = serverRecord == null ? "Unknown" : serverRecord.tag;
            BleLog.debug(TAG, "[" + address + "] handle message: " + message.what);
            switch (message.what) {
                case MESSAGE_TYPE_CONNECT:
                    if (serverRecord != null) {
                        // Passes the current retryCount so that connectGatt keeps it instead of
                        // resetting it to 0.
                        connectGatt(serverRecord, retryCount);
                    } else {
                        BleLog.warn(TAG, "Unable to reconnect due to record is empty.");
                    }
                    break;
                // Teardown order: mark failure, disconnect, clear and close the gatt, stop bond
                // broadcasts, drop every pending message including delayed stages and timeouts,
                // leave the manager's temporary set, then finish the request.
                case MESSAGE_TYPE_CONNECT_TIMEOUT: // fall through
                case MESSAGE_TYPE_WRITE_PAIR_STATE_FAIL:
                case MESSAGE_TYPE_PAIRING_FAIL:
                case MESSAGE_TYPE_DISCOVER_FAIL:
                case MESSAGE_TYPE_SUBSCRIBE_FAIL:
                case MESSAGE_TYPE_MTU_FAIL:
                    connectState = CONNECT_FAILURE;
                    disconnectGatt(false);
                    refreshDeviceCache();
                    closeGatt();
                    unregisterPairingStateReceiver();
                    handler.removeCallbacksAndMessages(null);
                    BleGattManager.getInstance().getClientManager().removeFromTemp(BleGattClient.this);
                    if (serverRecord != null) {
                        // For example, CONNECT_TIMEOUT gives 34, while MTU_FAIL or PAIRING_FAIL
                        // gives 33.
                        int code = (message.what == MESSAGE_TYPE_CONNECT_TIMEOUT) ?
                                GATT_OPERATION_TIME_OUT : GATT_CLIENT_ERROR;
                        serverRecord.finishRequest(TAG, code);
                    }
                    break;
                case MESSAGE_TYPE_CONNECT_FAIL:
                    // Unlike the failure branch, connectState is not set to FAILURE before a
                    // retry; connectGatt sets CONNECTING again when the reconnect runs.
                    refreshDeviceCache();
                    closeGatt();
                    unregisterPairingStateReceiver();
                    // For example, the first failure has retryCount 0, so it becomes 1 and a
                    // reconnect runs after 5000 ms. A second failure sees 1 and gives up with code
                    // 33.
                    if (retryCount < MAX_RETRY_COUNT) {
                        BleLog.error(TAG, "Gatt connect fail, try reconnect 5000 millisecond later");
                        retryCount += 1;
                        // Clears pending messages such as the pairing wait, so that only the
                        // reconnect stays queued.
                        handler.removeCallbacksAndMessages(null);
                        final Message reconnectMessage = handler.obtainMessage();
                        reconnectMessage.what = MESSAGE_TYPE_CONNECT;
                        handler.sendMessageDelayed(reconnectMessage, CONNECT_RETRY_INTERVAL);
                    } else {
                        connectState = CONNECT_FAILURE;
                        BleGattManager.getInstance().getClientManager().removeFromTemp(BleGattClient.this);
                        ((IntValue) message.obj).getValue();
                        if(serverRecord != null) {
                            serverRecord.finishRequest(TAG, GATT_CLIENT_ERROR);
                        }
                    }
                    break;
                case MESSAGE_TYPE_WAIT_PAIR_REQUEST:
                    BleLog.debug(TAG, "No consent pairing request, start next step.");
                    // Runs when no consent request came within 2000 ms. Clearing the paired flag
                    // stops onConnectionStateChange and onMtuChanged from holding back.
                    unregisterPairingStateReceiver();
                    if (serverRecord != null) {
                        serverRecord.setPaired(false);
                    }
                    // If the link is still connecting, onConnectionStateChange starts discovery
                    // later, because getPaired is now false.
                    if (connectState == CONNECT_CONNECTED) {
                        final Message discoverServiceMessage = handler.obtainMessage();
                        discoverServiceMessage.what = MESSAGE_TYPE_DISCOVER_SERVICE;
                        handler.sendMessageDelayed(discoverServiceMessage, 500);
                    } else {
                        BleLog.debug(TAG, "GATT current lastState = " + connectState);
                    }
                    break;
                case MESSAGE_TYPE_DISCOVER_SERVICE:
                    if (serverRecord != null) {
                        // False means discovery could not be started. On success the result comes
                        // in onServicesDiscovered.
                        if (!serverRecord.discoverServices()) {
                            final Message discoveryFailMessage = handler.obtainMessage();
                            discoveryFailMessage.what = MESSAGE_TYPE_DISCOVER_FAIL;
                            handler.sendMessage(discoveryFailMessage);
                        }
                    } else {
                        final Message discoveryFailMessage = handler.obtainMessage();
                        discoveryFailMessage.what = MESSAGE_TYPE_DISCOVER_FAIL;
                        handler.sendMessage(discoveryFailMessage);
                    }
                    break;
                case MESSAGE_TYPE_WRITE_CCCD:
                    if (serverRecord != null) {
                        // Same pattern as discovery: the result comes in onDescriptorWrite.
                        if (!serverRecord.writeCccd(true)) {
                            final Message enableNotificationFailMessage = handler.obtainMessage();
                            enableNotificationFailMessage.what = MESSAGE_TYPE_SUBSCRIBE_FAIL;
                            handler.sendMessage(enableNotificationFailMessage);
                        }
                    } else {
                        final Message enableNotificationFailMessage = handler.obtainMessage();
                        enableNotificationFailMessage.what = MESSAGE_TYPE_SUBSCRIBE_FAIL;
                        handler.sendMessage(enableNotificationFailMessage);
                    }
                    break;
                case MESSAGE_TYPE_CHECK_MTU:
                    if (serverRecord != null) {
                        // The result comes in onMtuChanged, which stores the mtu and may post the
                        // finish.
                        if (!serverRecord.requestMtu(ALL_DEFAULT_MTU)) {
                            final Message mtuFailMessage = handler.obtainMessage();
                            mtuFailMessage.what = MESSAGE_TYPE_MTU_FAIL;
                            handler.sendMessage(mtuFailMessage);
                        }
                    } else {
                        final Message mtuFailMessage = handler.obtainMessage();
                        mtuFailMessage.what = MESSAGE_TYPE_MTU_FAIL;
                        handler.sendMessage(mtuFailMessage);
                    }
                    break;
                case MESSAGE_TYPE_CONNECT_FINISH:
                    // Setup is done, so the client moves from the manager's temporary set into its
                    // LRU set before any pairing-state exchange.
                    connectState = CONNECT_FINISH;
                    BleGattManager.getInstance().getClientManager().removeFromTemp(BleGattClient.this);
                    BleGattManager.getInstance().getClientManager().addToLru(BleGattClient.this);
                    BluetoothDevice device = (BluetoothDevice) message.obj;
                    // checkNoPairingNeeded returns true only with no record or a record that is
                    // not ready. For a ready record it returns false, and the flow continues in
                    // onCharacteristicWrite or the bond receiver.
                    if (checkNoPairingNeeded(device, serverRecord)) {
                        if (serverRecord != null) {
                            serverRecord.reset();
                        }
                    }
                    break;
                case MESSAGE_TYPE_DISCONNECT:
                    refreshDeviceCache();
                    closeGatt();
                    unregisterPairingStateReceiver();
                    handler.removeCallbacksAndMessages(null);
                    // subscribed is set by handleRemoteBondState when local and remote bond states
                    // differ. That disconnect gets one reconnect and puts the client back in the
                    // temporary map in IDLE. Any other disconnect after setup is final, with code
                    // 37.
                    if (serverRecord != null && serverRecord.subscribed &&
                            retryCount < MAX_RETRY_COUNT) {
                        BleLog.debug(TAG, "Local device remove bond done, " +
                                "try to reconnect 5000 millisecond later");
                        connectState = CONNECT_IDLE;
                        BleGattManager.getInstance().getClientManager().moveToTempMap(BleGattClient.this);
                        retryCount += 1;
                        serverRecord.setSubscribed(false);
                        final Message reconnectMessage = handler.obtainMessage();
                        reconnectMessage.what = MESSAGE_TYPE_CONNECT;
                        handler.sendMessageDelayed(reconnectMessage, CONNECT_RETRY_INTERVAL);
                    } else {
                        connectState = CONNECT_DISCONNECT;
                        BleGattManager.getInstance().getClientManager().removeFromLru(BleGattClient.this);
                        ((IntValue) message.obj).getValue();
                        if (serverRecord != null) {
                            serverRecord.finishRequest(TAG, GATT_DISCONNECT_ERROR);
                        }
                    }
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * The handler is created on the main looper and stored in the inherited field, so the
     * callbacks and the receiver post their steps onto that thread.
     */
    public BleGattClient(final Context context, final BluetoothManager bluetoothManager,
                         GattNotificationCallbackInterface callback,
                         BluetoothDevice device) {
        super(context, bluetoothManager, callback);
        this.device = device;
        handler = new GattHandler(Looper.getMainLooper());
    }

    public String getDeviceAddress() {
        return device.getAddress();
    }

    public void release() {
        cleanUp();
    }

    /**
     * Returns the client to its initial state. serverRecord is nulled last because the disconnect,
     * refresh and close helpers each act through it.
     */
    public void cleanUp() {
        BleLog.debug(TAG, "Clean up the gatt connection.");
        connectState = CONNECT_IDLE;
        disconnectGatt(false);
        refreshDeviceCache();
        closeGatt();
        retryCount = 0;
        unregisterPairingStateReceiver();
        handler.removeCallbacksAndMessages(null);
        serverRecord = null;
    }

    /**
     * Replaces any previous record with a new one and queues the request with false, since setup
     * is not finished. Connecting with tryCount 0 resets retryCount.
     */
    public synchronized void connectWithRequest(int requestType, String address, boolean ready,
                                                int role, byte[] data,
                                                IGattRequestCallback callback) {
        serverRecord = createServerRecord(requestType, address, ready, role);
        serverRecord.enqueue(TAG, new GattRequest(data, callback), false);
        connectGatt(serverRecord, 0);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Connect to the remote device.
     */
    public synchronized void connectGatt(BleServerRecord serverRecord, int tryCount) {
        BleLog.debug(TAG, "Connect to: " + serverRecord.tag + ", attempt = " + (tryCount + 1));
        // tryCount 0 marks a fresh connect, as from connectWithRequest; the handler's reconnect
        // passes the current count instead.
        if (tryCount == 0) {
            retryCount = 0;
        }
        // A ready record on a locally unbonded device expects a consent pairing request. It sets
        // the paired flag, registers the receiver and arms the 2000 ms fallback. Both shown
        // callers pass the field itself as the parameter, so the parameter and this.serverRecord
        // are the same object.
        if (serverRecord.ready) {
            int localBondState = device.getBondState();
            if (localBondState == BluetoothDevice.BOND_NONE) {
                BleLog.debug(TAG, "Local unpair, start waiting for consent pair request in 2000ms.");
                final Message waitPairRequest = handler.obtainMessage();
                waitPairRequest.what = MESSAGE_TYPE_WAIT_PAIR_REQUEST;
                handler.sendMessageDelayed(waitPairRequest, PAIR_REQUEST_INTERVAL);
                this.serverRecord.setPaired(true);
                registerPairingStateReceiver();
            }
        }
        connectState = CONNECT_CONNECTING;
        // autoConnect is false and the transport is LE; every event for this connection reaches
        // gattCallback.
        final BluetoothGatt gatt = device.connectGatt(context, false,
                gattCallback, BluetoothDevice.TRANSPORT_LE);
        // The 10 s timeout is armed only when a handle came back. Any later state change for this
        // address cancels it.
        if (gatt != null) {
            this.serverRecord.setGatt(gatt);
            final Message timeoutMessage = handler.obtainMessage();
            timeoutMessage.what = MESSAGE_TYPE_CONNECT_TIMEOUT;
            handler.sendMessageDelayed(timeoutMessage, CONNECT_TIMEOUT_INTERVAL);
        } else {
            // With no handle, this runs the same teardown as the handler's failure branch, but
            // with code 36 and no retry.
            BleLog.error(TAG, "Unable to connect to the remote device.");
            connectState = CONNECT_FAILURE;
            disconnectGatt(false);
            refreshDeviceCache();
            closeGatt();
            unregisterPairingStateReceiver();
            handler.removeCallbacksAndMessages(null);
            this.serverRecord.finishRequest(TAG, GATT_CONNECT_ERROR);
            BleGattManager.getInstance().getClientManager().removeFromTemp(BleGattClient.this);
        }
    }

    /**
     * serverRecord must be non-null here, so this is valid only after connectWithRequest and
     * before cleanUp. enqueue gets true only once connectState is FINISH.
     */
    public void sendGattRequest(int requestType, String address, byte[] data,
                                IGattRequestCallback callback) {
        BleLog.debug(TAG, "sendGattRequest type = " + requestType + "; address = " + address
                + "; data = " + ByteUtils.toHexString(data, " "));
        GattRequest request = new GattRequest(data, callback);
        serverRecord.enqueue(TAG, request, connectState == CONNECT_FINISH);
    }

    public synchronized void disconnect(boolean packageRemoved) {
        disconnectGatt(packageRemoved);
    }

    /**
     * Passes packageRemoved through to the record's disconnect; with no record it only logs.
     */
    private void disconnectGatt(boolean packageRemoved) {
        BleLog.debug(TAG, "disconnectGatt, isActive = " + packageRemoved);
        if (serverRecord != null) {
            serverRecord.disconnect(context, packageRemoved);
        } else {
            BleLog.warn(TAG, "Server doesn't exist.");
        }
    }

    /**
     * Delegates to clearGatt on the record; with no record it only logs.
     */
    private void refreshDeviceCache() {
        BleLog.debug(TAG, "refreshDeviceCache");
        if (serverRecord != null) {
            serverRecord.clearGatt();
        } else {
            BleLog.warn(TAG, "Server doesn't exist.");
        }
    }

    /**
     * Delegates to close on the record; with no record it only logs.
     */
    private void closeGatt() {
        BleLog.debug(TAG, "closeGatt");
        if (serverRecord != null) {
            serverRecord.close();
        } else {
            BleLog.warn(TAG, "Server doesn't exist.");
        }
    }

    /**
     * Copies the connect arguments into a new record, with role stored as serviceType and the
     * address as tag.
     */
    private BleServerRecord createServerRecord(int requestType, String address,
                                               boolean ready, int role) {
        BleLog.debug(TAG, "addServerRecord: " + address);
        BleServerRecord serverRecord = new BleServerRecord();
        serverRecord.requestType = requestType;
        serverRecord.tag = address;
        serverRecord.ready = ready;
        serverRecord.serviceType = role;
        return serverRecord;
    }

    /**
     * Case-insensitive match against the record's tag. It is false with no record, no tag, or a
     * null address, because equalsIgnoreCase(null) returns false.
     */
    private boolean isKnownAddress(String address) {
        return (serverRecord != null
                && serverRecord.tag != null
                && serverRecord.tag.equalsIgnoreCase(address));
    }

    /**
     * For a ready record, this sets the characteristics flag and writes the local bond state; the
     * remote's answer comes back as the write status in onCharacteristicWrite. If the write cannot
     * be sent, the flag is cleared. Bonding then starts here if the device is locally unbonded; if
     * it is bonded, nothing more happens.
     */
    private boolean checkNoPairingNeeded(BluetoothDevice device, BleServerRecord serverRecord) {
        if (serverRecord == null || !serverRecord.getReady()) {
            BleLog.debug(TAG, "Gatt request no need to pair.");
            return true;
        } else {
            final String address = device.getAddress();
            int localBondState = device.getBondState();
            BleLog.debug(TAG, "Need to pair, exchanging pairing state with " + address +
                    ", local pair state = " + localBondState);
            serverRecord.setCharacteristicsReady(true);
            if (!serverRecord.sendPairingState(localBondState)) {
                BleLog.debug(TAG, "Exchange pair state failed, check if need to create bond.");
                serverRecord.setCharacteristicsReady(false);
                if (localBondState == BluetoothDevice.BOND_NONE) {
                    BleLog.debug(TAG, "Local unpair, start bonding to: " + device.getAddress());
                    registerPairingStateReceiver();
                    // If createBond returns true, the pending flag is set and the outcome arrives
                    // as ACTION_BOND_STATE_CHANGED. If it returns false, WRITE_PAIR_STATE_FAIL is
                    // posted and setup is torn down.
                    boolean result = device.createBond();
                    BleLog.debug(TAG, "createBond result = " + result);
                    if (result) {
                        serverRecord.setPairPending(true);
                    } else {
                        final Message pairingFailMessage = handler.obtainMessage();
                        pairingFailMessage.what = MESSAGE_TYPE_WRITE_PAIR_STATE_FAIL;
                        handler.sendMessage(pairingFailMessage);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Four cases, by local pairing done and remote state 0 or 17. Both paired: reset the record.
     * Local paired, remote unpaired: set subscribed and remove the local bond. Local unpaired,
     * remote paired: set subscribed and disconnect. Both unpaired: createBond, and a refusal posts
     * PAIRING_FAIL. In the two mismatch cases, a later disconnect after setup sees subscribed and
     * reconnects once.
     */
    private void handleRemoteBondState(BluetoothDevice device, BleServerRecord serverRecord,
                                       int remoteBondState) {
        BleLog.debug(TAG, "handleRemoteBondState: local = " +
                serverRecord.isPairingDone() + ", remote = " + remoteBondState);
        if (serverRecord.isPairingDone()) {
            if (remoteBondState == REMOTE_BOND_STATE_PAIRED) {
                BleLog.debug(TAG, "Both paired, send gatt request immediately.");
                serverRecord.reset();
            } else if (remoteBondState == REMOTE_BOND_STATE_UNPAIRED) {
                // When local pair, remote unpair, try to remove bond and reconnect.
                BleLog.debug(TAG, "Local paired, remote unpaired, " +
                        "try to unpair local then connect again.");
                serverRecord.setSubscribed(true);
                boolean result = MotoDesktopCoreManager.getInstance(context).removeBond(device);
                BleLog.debug(TAG, "remove bond: " + device.getAddress() + " ret = " + result);
            }
        } else {
            if (remoteBondState == REMOTE_BOND_STATE_PAIRED) {
                BleLog.warn(TAG, "Local unpaired, remote paired, " +
                        "disconnect and retry connect again.");
                serverRecord.setSubscribed(true);
                disconnectGatt(false);
            } else if (remoteBondState == REMOTE_BOND_STATE_UNPAIRED) {
                BleLog.debug(TAG, "Both unpaired, start pairing to: " + device.getAddress());
                registerPairingStateReceiver();
                boolean result = device.createBond();
                BleLog.debug(TAG, "Both unpaired, createBond result = " + result);
                if (result) {
                    serverRecord.setPairPending(true);
                } else {
                    final Message pairingFailMessage = handler.obtainMessage();
                    pairingFailMessage.what = MESSAGE_TYPE_PAIRING_FAIL;
                    handler.sendMessage(pairingFailMessage);
                }
            }
        }
    }

    /**
     * SYSTEM_HIGH_PRIORITY makes this receiver see the ordered pairing request before
     * lower-priority receivers, so abortBroadcast can take effect.
     */
    private void registerPairingStateReceiver() {
        if (!pairingReceiverRegistered) {
            BleLog.debug(TAG, "registerPairingStateReceiver");
            pairingReceiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(pairingStateReceiver, filter);
        } else {
            BleLog.debug(TAG, "Has registered pairing receiver.");
        }
    }

    /**
     * The flag is cleared before unregistering, and a second call does nothing; the teardown paths
     * call this repeatedly.
     */
    private void unregisterPairingStateReceiver() {
        if (pairingReceiverRegistered) {
            BleLog.debug(TAG, "unregisterPairingStateReceiver");
            pairingReceiverRegistered = false;
            context.unregisterReceiver(pairingStateReceiver);
        }
    }
}
