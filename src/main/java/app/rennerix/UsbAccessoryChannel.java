/*
 * Relays byte messages with a connected phone or tablet over USB, either as host that drives an
 * attached device into accessory mode and uses bulk transfers on its accessory interface
 * (AccessoryWorker), or through the descriptor of an opened UsbAccessory (InputWorker). The attach
 * and permission receivers pick qualifying devices and drive permission requests, which a
 * main-looper handler can delay, until enterAccessoryMode starts a worker. Each worker sends the
 * hello, then feeds reads into the handshake: the remote's hello fixes useVersion and is answered
 * with a version message, and a matching reply registers this object with UsbChannelManager. Later
 * reads go to the listeners; the shared running flag ends a worker, which closes its resources and
 * unregisters.
 */
package app.rennerix;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.motorola.mobiledesktop.connectivity.rennerix.UsbChannelProvider;
import com.motorola.mobiledesktop.connectivity.rennerix.UsbInputListener;

import app.util.AppLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Use the Android Accessory protocol to relay msgs.
 */
public class UsbAccessoryChannel implements UsbChannelProvider {
    /**
     * Built once by getInstance; volatile so the double-checked lock publishes a fully constructed
     * object.
     */
    private static volatile UsbAccessoryChannel instance;
    private static String logTag = 'c' + "";

    private Context context;

    /**
     * 0 until a hello arrives, then 0 or 1 from isHelloMsg, and -1 once the remote answers with a
     * different version.
     */
    private int useVersion;
    /**
     * Sent by both workers to open the handshake, repeated until a write succeeds.
     */
    private static final byte[] helloMsg = new byte[] {
            'M', 'O', 'T', 'O', 'R', '4', 0, 1
    };
    /**
     * Prefix the remote's hello must start with; the 2-byte version follows it, giving helloLength
     * 9.
     */
    private static final byte[] accessoryHeader = new byte[]{
            'M', 'O', 'T', 'O', 'R', 'F', 'A'
    };
    // header plus a 2-byte version
    private static final int helloLength = 9;

    // header of the use-version msg
    private static final byte[] useVersionHeader = new byte[]{'V', 'E', 'R'};

    /**
     * Cleared by resetHandshake before each worker starts; once useVersionReceived is true, reads
     * bypass the handshake and go to listeners.
     */
    private boolean helloReceived = false;
    private boolean useVersionReceived = false;

    /**
     *
     * @return the negotiated use-version, or -1 if the remote's version is not supported
     */
    @Override
    public int getUseVersion() {
        return useVersion;
    }



    /**
     * Stop flag read by the worker loops and retry loops; cleared on detach or version mismatch,
     * set again by resetHandshake.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Set by AccessoryWorker and nulled in its finally block; write uses them only while
     * outputStream is null.
     */
    private UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbManager usbManager;
    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private HashSet<UsbInputListener> listeners = new HashSet<>();
    /**
     * True from a qualifying attach until detach; requestUsbPermission does nothing while it is
     * false.
     */
    private boolean usbAttached = false;
    private boolean requestingPermission = false;
    /**
     * Prevents a second AccessoryWorker; only registerWithProvider(false) clears it, when a worker
     * ends.
     */
    private boolean accessoryModeEntered = false;

    /**
     * Opened in enterHostMode and closed by InputWorker; a non-null outputStream makes write take
     * the stream path.
     */
    private ParcelFileDescriptor accessoryDescriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public BroadcastReceiver attachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED: {
                    if (null == device) {
                        AppLog.debug(logTag, "ACTION_USB_DEVICE_ATTACHED, device is null.");
                        return;
                    }
                    // Only devices reporting class, subclass and protocol all 0 continue; others
                    // are ignored and usbAttached is left unchanged.
                    AppLog.debug(logTag, "device = " + device);
                    // 0, 0, 0 represents phone/pad
                    if (device.getDeviceClass() != 0 || device.getDeviceSubclass() != 0 || device.getDeviceProtocol() != 0) {
                        AppLog.debug(logTag, "not a pad/phone.");
                        return;
                    }
                    usbAttached = true;

                    // A device already in accessory mode is opened at once if permitted; otherwise
                    // permission is requested 8 seconds later. Any other device gets a request
                    // only if its configuration name marks it as Android; otherwise usbAttached is
                    // cleared.
                    if (AccessoryHelper.isInAccessoryMode(device)) {
                        AppLog.debug(logTag, "usb attached, in accessary mode.");
                        if (usbManager.hasPermission(device)) {
                            enterAccessoryMode(device);
                        } else {
                            // delay the permission request by 8 sec.
                            handler.removeMessages(1);
                            // Message what 1 carries the device to the constructor's handler,
                            // which calls requestUsbPermission; the removeMessages(1) above leaves
                            // only the newest pending request.
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = device;

                            final int HANDLER_TIMEOUT = 8 * 1000; // 8 seconds
                            handler.sendMessageDelayed(msg, HANDLER_TIMEOUT);
                        }
                    } else {
                        if (isAndroidDevice(device)) {
                            requestUsbPermission(device);
                        } else {
                            usbAttached = false;
                        }
                    }
                    break;
                }
                case UsbManager.ACTION_USB_DEVICE_DETACHED: {
                    // Don't know which device detached.
                    AppLog.debug(logTag, "usb detached!");
                    // The detached device is not checked, so any detach cancels a queued request
                    // and stops the current worker, which then releases its resources.
                    usbAttached = false;
                    handler.removeMessages(1);
                    stopRunning();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives the results of requests made by requestUsbPermission, which all use this action.
     */
    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDeviceConnection connection = null;
            String action = intent.getAction();

            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION_USBDEVICE.equals(action)) {
                AppLog.debug(logTag, "ACTION_USB_PERMISSION_USBDEVICE");
                if (null == device) {
                    AppLog.debug(logTag, "ACTION_USB_PERMISSION_USBDEVICE, device is null.");
                    return;
                }
                boolean usbPermitted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (usbPermitted) {
                    // 1. not in accessory mode yet
                    if (!AccessoryHelper.isInAccessoryMode(device)) {
                        // The device is opened only for AccessoryHelper.switchToAccessory; the
                        // finally block closes the connection even after the return inside the
                        // try.
                        AppLog.debug(logTag, "permission granted, make this device an accessory.");
                        try {
                            connection = usbManager.openDevice(device);
                            AccessoryHelper.switchToAccessory(connection);
                            return;
                        } catch (Exception e) {
                            AppLog.debug(logTag, "open usb device error: " + e);
                        } finally {
                            if (null != connection) {
                                connection.close();
                            }
                        }
                    // 2. already in accessory mode
                    } else {
                        // Starts the worker if permission is held, otherwise asks for it again.
                        AppLog.debug(logTag, "this device enter accessory mode!");
                        if (usbManager.hasPermission(device)) {
                            UsbAccessoryChannel.this.enterAccessoryMode(device);
                        } else {
                            UsbAccessoryChannel.this.requestUsbPermission(device);
                        }
                    }

                } else {
                    // A denied request is only logged; usbAttached keeps its value.
                    AppLog.debug("Permission to connect to " + device.getProductName() + " not granted", null);
                }
            }
        }
    };

    private static final String ACTION_USB_PERMISSION_USBDEVICE = "com.motorola.readyforassist.USB_PERMISSION_USB_DEVICE";
    private static final String ACTION_USB_PERMISSION_ACCESSARY = "com.motorola.readyforassist.USB_PERMISSION_ACCESSARY";

    /**
     * Private so getInstance controls creation; both receivers are registered as not exported, so
     * broadcasts from other apps are not delivered to them.
     */
    private UsbAccessoryChannel(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService( Context.USB_SERVICE);

        IntentFilter attachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        attachFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(attachReceiver, attachFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION_USBDEVICE);
        permissionFilter.addAction(ACTION_USB_PERMISSION_ACCESSARY);
        context.registerReceiver(permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);

        // Runs on the main thread the delayed permission requests posted by attachReceiver.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    requestUsbPermission((UsbDevice)msg.obj);
                }
            }
        };
    }
    private Handler handler;

    @Override
    public void observeInput(UsbInputListener listener) {
        listeners.add(listener);
    }

    /**
     * Makes up to three attempts and returns true on the first success, false if all fail.
     */
    @Override
    public boolean write(byte[] data, int len) {
        final int retryMax = 3;
        int retryCnt = 0;

        while (retryCnt < retryMax) {
            // The stream path, opened by enterHostMode, takes priority whenever it exists.
            if (outputStream != null) {
                try {
                    outputStream.write(data, 0, len);
                    outputStream.flush();
                    ByteUtils.logBytes(logTag, len, "usb >> remote: " + ByteUtils.toHexString(data, 0, len));
                    return true;
                } catch (IOException e) {
                    AppLog.warn(logTag, "usb >> remote error: " + e + ", retryCnt = " + retryCnt);
                }
            } else {
                // Copied to locals because AccessoryWorker nulls these fields from its own thread.
                // Each attempt waits at most 50 ms and counts as sent if any bytes moved, even
                // fewer than len.
                UsbDeviceConnection currentConnection = connection;
                UsbEndpoint currentOutEndpoint = outEndpoint;
                if (currentConnection != null && currentOutEndpoint != null) {
                    final int writeTimeout = 50;
                    int transferRet = currentConnection.bulkTransfer(currentOutEndpoint, data, len, writeTimeout);
                    ByteUtils.logBytes(logTag, len, "usb >> remote: " + ByteUtils.toHexString(data, 0, len));
                    if (transferRet > 0) {
                        return true;
                    }
                    AppLog.warn(logTag, "usb >> remote error, retryCnt = " + retryCnt);
                }
            }

            // There is no pause between attempts; with neither path open, all three pass without
            // sending and false is returned.
            retryCnt++;
        }
        return false;
    }

    /**
     * Skips the request when permission is already held, when setRequestingPermission(true) marked
     * one in progress, or when nothing is attached.
     */
    private void requestUsbPermission(UsbDevice device) {
        AppLog.debug(logTag, "requestPermission");
        if (usbManager.hasPermission(device)) {
            AppLog.debug(logTag, "already has permission.");
            return;
        }
        if (requestingPermission) {
            AppLog.debug(logTag,  "activity is requesting the permission!");
            return;
        }
        if (!usbAttached) {
            AppLog.debug(logTag, "usb is not attached.");
            return;
        }

        // Limited to this package so permissionReceiver gets the result.
        Intent requestIntent = new Intent(ACTION_USB_PERMISSION_USBDEVICE);
        requestIntent.setPackage(context.getPackageName());
        PendingIntent stubIntent = PendingIntent.getBroadcast(context, 0, requestIntent,
                PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(device, stubIntent);
    }

    private void stopRunning() {
        running.set(false);
    }

    /**
     * Sends 'V','E','R' then useVersion as two big-endian bytes; useVersion 1 gives V E R 00 01.
     */
    private void tellUseVersion() {
        byte[] verBytes = ByteUtils.shortToBytes(useVersion);
        byte[] data = new byte[]{
                useVersionHeader[0],
                useVersionHeader[1],
                useVersionHeader[2],
                verBytes[0],
                verBytes[1]
        };
        boolean transferred = write(data, data.length);
        // Retries every 50 ms by calling itself while running is set, so it returns only after a
        // successful write or a stop.
        if (!transferred) {
            AppLog.warn(logTag, "tellUseVersion fails");
            if (running.get()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                tellUseVersion();
            }
        }
    }

    /**
     * Called on a worker thread with that worker's reused buffer, which the next read overwrites;
     * listeners that keep data must copy the first len bytes.
     */
    private void dispatchRemoteInput(byte[] input, int len) {
        ByteUtils.logBytes(logTag, len, "remote >> usb: " + ByteUtils.toHexString(input, 0, len));
        for (UsbInputListener l : listeners) {
            l.onUsbInput(input, len);
        }
    }

    /**
     * Lets outside code mark a permission request in progress, so requestUsbPermission does not
     * issue its own.
     */
    public void setRequestingPermission(boolean isRequesting) {
        AppLog.debug(logTag, "setIsRequestingUsbDevicePermission = " + isRequesting);
        requestingPermission = isRequesting;
    }

    /**
     * Judging type of usb device using configuration name.
     */
    private boolean isAndroidDevice(UsbDevice device) {
        // Only configuration 0 is inspected. A name containing "adb", "ADB" or "Adb" counts as
        // Android; a missing or empty name does not.
        boolean isAndroid = false;

        UsbConfiguration configuration = device.getConfiguration(0);
        if (configuration != null) {
            String configName = configuration.getName();
            if (!TextUtils.isEmpty(configName)) {
                AppLog.info(logTag, "usb-name=" + configName);

                if (configName.contains("adb") || configName.contains("ADB") || configName.contains("Adb")) {
                    isAndroid = true;
                }
            }
        }
        if (!isAndroid) {
            AppLog.debug(logTag, "not an android device.");
        }
        return isAndroid;
    }

    /**
     * The first caller's context is kept; later contexts are ignored.
     */
    public static final UsbAccessoryChannel getInstance(Context context) {
        if (instance == null) {
            synchronized (UsbAccessoryChannel.class) {
                if (instance == null) {
                    instance = new UsbAccessoryChannel(context);
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the worker until the hello is written, retrying every 50 ms, or gives up without
     * sending once running is cleared.
     */
    private void sayHelloToRemote() {
        while (!write(helloMsg, helloMsg.length)) {
            AppLog.warn(logTag, "sayHelloToRemote fails");
            if (!running.get()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs at least helloLength bytes beginning with accessoryHeader; the two bytes after the
     * header hold the remote's version.
     */
    private boolean isHelloMsg(byte[] data, int len) {
        boolean isHello = false;
        AppLog.debug(logTag, "isHelloMsg, raw: " + ByteUtils.toHexString(data, 0, len));
        if (len < helloLength) {
            AppLog.warn(logTag, "the hello msg is less than expected!");
        } else {
            if (ByteUtils.regionEquals(accessoryHeader, 0, data, 0, accessoryHeader.length)) {
                // Versions of 1 or more are capped at 1 and 0 stays 0, so a remote offering 3 gets
                // use-version 1. The reply is sent at once from the worker thread.
                int ver = ByteUtils.readUnsignedShort(data, accessoryHeader.length);
                // never above version 1
                useVersion = 1 <= ver ? 1 : ver;
                isHello = true;

                // tell use-version
                tellUseVersion();
            } else {
                AppLog.warn(logTag, "No expected hello msg header!");
            }
        }

        return isHello;
    }

    /**
     * Needs at least 5 bytes beginning with the VER header; the version after it must equal the
     * one this side sent, or useVersion becomes -1.
     */
    private boolean isUseVersionMsg(byte[] data, int len) {
        boolean isUseVersion = false;

        AppLog.debug(logTag, "isUseVersionMsg, raw: " + ByteUtils.toHexString(data, 0, len));

        final int USEVER_LENGTH = 5;
        if (len < USEVER_LENGTH) {
            AppLog.warn(logTag, "the use-version msg is less than expected!");
        } else {
            if (ByteUtils.regionEquals(useVersionHeader, 0, data, 0, useVersionHeader.length)) {
                int useVersion = ByteUtils.readUnsignedShort(data, useVersionHeader.length);
                if (this.useVersion == useVersion) {
                    AppLog.warn(logTag, "use the version: " + useVersion);
                } else {
                    AppLog.warn(logTag, "The remote support version: " + useVersion + ", not support: " + this.useVersion);
                    this.useVersion = -1;
                }
                // Any well-formed version message ends the handshake, matched or not;
                // handleHandshake then stops or registers.
                isUseVersion = true;
            } else {
                AppLog.warn(logTag, "No expected use-version msg header!");
            }
        }

        return isUseVersion;
    }

    /**
     * Is the incoming msg a hand-shaking hello msg?
     *
     * If yes, tell phone the pad's use-version.
     *
     * @return true once the handshake has completed.
     */
    private boolean handleHandshake(byte[] data, int len) {
        // Until a valid hello arrives, every other message is dropped. The next valid version
        // message completes the handshake: a mismatch clears running so the worker exits,
        // otherwise this channel registers as provider. Returns true for that message and for any
        // later call.
        boolean isHandshakeMsg = false;

        if (!helloReceived) {
            // assumes hello msg followed by use-version msg
            boolean ret = isHelloMsg(data, len);
            if (ret) {
                helloReceived = true;
            }
        } else { // hello msg has been received.
            if (!useVersionReceived) {
                boolean ret = isUseVersionMsg(data, len);
                if (ret) {
                    useVersionReceived = true;
                }
                if (ret) {
                    if (useVersion < 0) {
                        // exit
                        running.set(false);
                    } else {
                        registerWithProvider(true /*register*/);
                    }
                    isHandshakeMsg = true;
                }
            } else {
                isHandshakeMsg = true;
            }
        }

        return isHandshakeMsg;
    }

    /**
     * Ignored while a worker is active; resetHandshake must run before the thread starts so its
     * loop sees running true and a fresh handshake.
     */
    public void enterAccessoryMode(UsbDevice device) {
        if (accessoryModeEntered) {
            return;
        }
        accessoryModeEntered = true;

        AppLog.debug(logTag, "enterAccessoryMode");

        resetHandshake();

        new Thread(new AccessoryWorker(device)).start();
    }

    private void resetHandshake() {
        helloReceived = false;
        useVersionReceived = false;
        running.set(true);
    }

    /**
     * Unregistering also clears accessoryModeEntered so a later attach can start a new
     * AccessoryWorker.
     */
    private void registerWithProvider(boolean register) {
        if (register) {
            UsbChannelManager.getInstance().setProvider(this);
        } else {
            UsbChannelManager.getInstance().setProvider((UsbChannelProvider)null);
            accessoryModeEntered = false;
        }
    }

    /**
     * Opens the accessory's descriptor and hands the handshake and reads to InputWorker; if
     * opening fails, nothing starts.
     */
    public void enterHostMode(UsbAccessory usbAccessory) {
        AppLog.debug(logTag, "enterHostMode");

        accessoryDescriptor = usbManager.openAccessory(usbAccessory);
        if (null != accessoryDescriptor) {
            FileDescriptor fileDescriptor = accessoryDescriptor.getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);
            outputStream = new FileOutputStream(fileDescriptor);

            resetHandshake();

            new InputWorker().start();

            AppLog.debug(logTag, "openAccessory succeeded");
        } else {
            AppLog.warn(logTag, "openAccessory failed");
        }
    }


    private class InputWorker extends Thread {

        @Override
        public void run() {
            AppLog.debug(logTag, "InWorker start");

            sayHelloToRemote();

            final int BUF_SIZE = 16 * 1024;
            byte[] data = new byte[BUF_SIZE];

            while (running.get()) {
                int n = 0;
                try {
                    // Blocking read into a 16 KiB buffer; running is only checked again after a
                    // read returns.
                    n = inputStream.read(data);
                } catch (IOException e) {
                    AppLog.warn(logTag, "InWorker read error: " + e);
                    break;
                }

                if (n > 0 ) {
                    if (!useVersionReceived) {
                        handleHandshake(data, n);
                    } else {
                        dispatchRemoteInput(data, n);
                    }
                }
            }
            // Nulling the streams makes write fall back to the bulk path; the provider is
            // unregistered even if a close throws.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (accessoryDescriptor != null) {
                    accessoryDescriptor.close();
                    accessoryDescriptor = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                registerWithProvider(false /*register*/);
            }
            AppLog.debug(logTag, "InWorker end");
        }



    }

    /**
     * Runs on its own thread for a device already in accessory mode: claims the accessory
     * interface, sends the hello, then polls the IN endpoint until running is cleared.
     */
    private class AccessoryWorker extends Thread {
        UsbDevice device;

        public AccessoryWorker(UsbDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            AppLog.debug(logTag, "InWorker start");

            try {
                connection = usbManager.openDevice(device);
            } catch (Exception e) {
                AppLog.debug(logTag, "open accessory device error: " + e);
            }

            // Opening failed, so nothing was claimed; the worker just unregisters and stops.
            if (null == connection) {
                AppLog.debug(logTag, "null connection!");
                registerWithProvider(false /*register*/);
                return;
            }

            UsbInterface usbInterface = null;
            try {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    list.add(device.getInterface(i).toString());
                    AppLog.debug(logTag, "interface name: " + device.getInterface(i).getName());
                    // The interface is chosen by its name; without a match, without both bulk
                    // directions, or if claiming fails, the worker returns and the finally block
                    // cleans up.
                    if (device.getInterface(i).getName().equals("Android Accessory Interface")) {
                        usbInterface = device.getInterface(i);
                        AppLog.debug(logTag, "[found]: Accessory");
                        break;
                    }
                }



                if (null == usbInterface) {
                    AppLog.warn(logTag, "found no accessory interface!");
                    return;
                }

                inEndpoint = AccessoryHelper.findEndpoint(usbInterface, UsbConstants.USB_DIR_IN);
                if (inEndpoint == null) {
                    AppLog.warn(logTag, "no in endpoint");
                    return;
                }
                outEndpoint = AccessoryHelper.findEndpoint(usbInterface, UsbConstants.USB_DIR_OUT);
                if (outEndpoint == null) {
                    AppLog.warn(logTag, "no out endpoint");
                    return;
                }
                final boolean FORCE = true;
                // Force lets the claim disconnect a kernel driver bound to the interface.
                if (!connection.claimInterface(usbInterface, FORCE /*force*/)) {
                    AppLog.warn(logTag, "Could not claim device");
                    return;
                }


                sayHelloToRemote();

                final int BUF_SIZE = 16 * 1024;
                byte[] buffer = new byte[BUF_SIZE];
                while (running.get()) {
                    // The 50 ms timeout bounds each wait, so clearing running ends the loop within
                    // about that time.
                    int n = connection.bulkTransfer(inEndpoint, buffer, buffer.length, 50);

                    if (n > 0) {
                        if (!useVersionReceived) {
                            handleHandshake(buffer, n);
                        } else {
                            dispatchRemoteInput(buffer, n);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the interface, closes the connection and clears the endpoints so write
                // stops using them, then unregisters; this runs after every return inside the try.
                if (connection != null) {
                    if (usbInterface != null)
                        connection.releaseInterface(usbInterface);
                    connection.close();
                    connection = null;
                    inEndpoint = null;
                    outEndpoint = null;

                    registerWithProvider(false /*register*/);
                }
                AppLog.debug(logTag, "InWorker end");
            }
        }
    }
}
