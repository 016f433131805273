/*
 * Wraps a bound helper service as one process-wide instance. getInstance binds to a fixed package
 * and class on its first call. HelperServiceConnection stores the IHelperBinder once the service
 * connects and then notifies the registered OnServiceReady listener. Each command method checks
 * that binder first and returns false until it exists. It then forwards a payload, either to a
 * connected remote plugin or, through executeLocalPluginCommand, to the local file-transfer
 * plugin. release unregisters the event listener, unbinds and drops the instance, so the next
 * getInstance binds again.
 */
package com.lenovo.freedrop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.hecplatform.sdk.app.types.PluginCommandType;
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand;
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferUserCancelRequest;
import com.motorola.readyfor.plugin.filetransfer.types.SendFileToRequest;
import com.syteza.continuity.service.IHelperBinder;
import com.syteza.continuity.service.IHelperEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FreeDropAppSDKApi2 {
    public static final String FILE_DROP_REDIRECT_HOST = "free_drop_fs_login";
    private static final String SERVICE_INTENT_ACTION = "zui.fs.service.BIND_SDK_HELPER_SERVICE";
    private static final String SERVICE_PACKAGE_NAME = "com.lenovo.hec.lenovoextend";
    private static final String SERVICE_CLASS_NAME = "com.syteza.continuity.service.AppSDKHelperService";
    /**
     * Command names sent to the helper; executeReceiveFile's accept flag chooses between the
     * accepted and rejected pair.
     */
    private static final String COMMAND_SEND_FILE_TO = "sendFileTo";
    private static final String COMMAND_CANCEL_FILE_TRANSFER = "cancelFileTransfer";
    private static final String COMMAND_ACCEPTED_FILE_TRANSFER = "filetransferAccepted";
    private static final String COMMAND_REJECTED_FILE_TRANSFER = "filetransferRejected";

    private static final String TAG = "FreeDrop:" + FreeDropAppSDKApi2.class.getSimpleName();

    /**
     * Shared instance read and written by getInstance and release without synchronization.
     */
    private static FreeDropAppSDKApi2 mInstance;

    private Context mContext;
    private HelperServiceConnection mHelperServiceConnection;
    private IHelperBinder mHelperBinder;
    private IHelperEventListener mHelperEventListener;

    private OnServiceReady onServiceReadyListener;

    /**
     * Only the first call, or the first call after release, builds and binds; later calls ignore
     * ctx and return the existing instance.
     */
    public static FreeDropAppSDKApi2 getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new FreeDropAppSDKApi2(ctx);
        }
        return mInstance;
    }

    public static void release() {
        if (mInstance == null) {
            return;
        }
        mInstance.releaseInternal();
        mInstance = null;
    }

    /**
     * Only one listener is kept, and a new one replaces the old. If the binder is already
     * connected, the listener fires at once, so a caller that registers after connection still
     * gets its callback.
     */
    public void registerOnServiceReady(OnServiceReady r) {
        this.onServiceReadyListener = r;
        if (mHelperServiceConnection != null && mHelperBinder != null) {
            r.onServiceReady();
        }
    }

    public void unregisterOnServiceReady() {
        this.onServiceReadyListener = null;
    }

    /**
     * With a null context every field stays null, so nothing is bound and each command method
     * returns false.
     */
    private FreeDropAppSDKApi2(Context ctx) {
        if (ctx == null) {
            Log.e(TAG, "FreeDropAppSDKApi2: construct fun context is null!");
            return;
        }
        Log.d(TAG, "Initialize and bind HelperService");
        this.mContext = ctx;
        Intent intent = new Intent();
        // Binds by explicit package and class name; BIND_AUTO_CREATE starts the service if it is
        // not running.
        intent.setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
        mHelperServiceConnection = new HelperServiceConnection();
        mContext.bindService(intent, mHelperServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters the listener first, because that call needs the live binder. Failures from
     * unbindService are logged and swallowed so that the fields below are still cleared.
     */
    private void releaseInternal() {
        unregisterEventListener();
        try {
            if (mHelperServiceConnection != null && mContext != null) {
                mContext.unbindService(mHelperServiceConnection);
            }

        } catch (Throwable e) {
            Log.e(TAG, "UnbindService failed!", e);
        }
        mHelperServiceConnection = null;
        mHelperBinder = null;
        mContext = null;
    }

    /**
     * Returns false when not connected, for a null listener, or when the remote call fails. A
     * different listener that is already tracked is unregistered first. Passing the same listener
     * again skips that step and registers it again.
     */
    public boolean registerEventListener(IHelperEventListener listener) {

        if (mHelperBinder == null) {
            Log.e(TAG, "registerEventListener run in illegal state!");
            return false;
        }
        if (listener == null) {
            return false;
        }

        if (mHelperEventListener != null && listener != mHelperEventListener) {
            unregisterEventListener();
        }

        try {
            mHelperBinder.registerEventListener(listener);
            mHelperEventListener = listener;
            return true;
        } catch (RemoteException re) {
            Log.e(TAG, "Register event listener failed!", re);
        }
        return false;
    }

    /**
     * Returns true when nothing is registered. On a RemoteException the listener stays tracked and
     * false is returned.
     */
    public boolean unregisterEventListener() {
        if (mHelperBinder == null) {
            Log.e(TAG, "registerEventListener run in illegal state!");
            return false;
        }
        if (mHelperEventListener == null) {
            return true;
        }
        try {
            mHelperBinder.unRegisterEventListener(mHelperEventListener);
            mHelperEventListener = null;
            return true;
        } catch (RemoteException re) {
            Log.e(TAG, "Unregister event listener failed!", re);
        }
        return false;
    }

    /**
     * Publishes a raw message string. Unlike the other command methods, a RemoteException here
     * calls release, which tears down the shared instance so that the next getInstance binds
     * afresh.
     */
    public boolean executeCommand(String command) {
        if (mHelperBinder == null) {
            Log.e(TAG, "publishCommand run in illegal state!");
            return false;
        }
        try {
            mHelperBinder.publishMessage(command);
            return true;
        } catch (RemoteException re) {
            Log.e(TAG, re.getMessage(), re);
            release();
        }
        return false;
    }

    /**
     * Uses the global device_name setting and falls back to Build.MODEL when that value is null or
     * empty.
     */
    private String getSelfDeviceName() {
        String deviceName = Settings.Global.getString(mContext.getContentResolver(), "device_name");
        if (TextUtils.isEmpty(deviceName))
            return getDeviceNameFromModel();
        return deviceName;
    }

    private String getDeviceNameFromModel() {
        return Build.MODEL;
    }

    /**
     * Turns each Uri into its string form and pairs the list with this device's name in a
     * SendFileToRequest serialized by Gson. The JSON goes to the given remote plugin, addressed to
     * the listed device ids.
     */
    public boolean executeSendFileTo(String remotePluginId, List<String> remoteFSDeviceIds, List<Uri> sendFileList) {
        if (mHelperBinder == null) {
            Log.e(TAG, "executeSendFileTo run in illegal state!");
            return false;
        }
        List<String> transportUri = new ArrayList<>();
        for (Uri item : sendFileList) {
            transportUri.add(item.toString());
        }
        SendFileToRequest request = new SendFileToRequest(transportUri, getSelfDeviceName());
        Gson gson = new Gson();
        String payload = gson.toJson(request);
        Log.d(TAG, "executeSendFileTo:" + payload);
        try {
            mHelperBinder.executeConnectedPluginCommand(remotePluginId, COMMAND_SEND_FILE_TO, remoteFSDeviceIds, payload);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    public boolean executeCancelFileTransfer(String requestCorrelationId) {
        if (mHelperBinder == null) {
            Log.e(TAG, "executeCancelFileTransfer run in illegal state!");
            return false;
        }
        // The correlation id identifies which transfer the local file-transfer plugin should
        // cancel.
        FileTransferUserCancelRequest request = new FileTransferUserCancelRequest(requestCorrelationId);
        Gson gson = new Gson();
        String payload = gson.toJson(request);
        Log.d(TAG, "executeCancelFileTransfer:" + payload);
        return executeLocalPluginCommand(FreeDropConstants.FILE_TRANSFER_PLUGIN_ID, COMMAND_CANCEL_FILE_TRANSFER, payload);
    }

    public boolean executeReceiveFile(boolean accept, String fileDownloadPath) {
        if (mHelperBinder == null) {
            Log.e(TAG, "executeReceiveFile run in illegal state!");
            return false;
        }
        // Builds the JSON by hand. Backslashes are escaped before quotes, so the backslash added
        // for a quote is not doubled: a"b becomes {"fileDownloadPath":"a\"b"}. A null path becomes
        // the string "null" through String.valueOf.
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"fileDownloadPath\":");
        sb.append('\"');
        sb.append(String.valueOf(fileDownloadPath).replace("\\", "\\\\").replace("\"", "\\\""));
        sb.append('\"');
        sb.append('}');
        String payload = sb.toString();
        Log.d(TAG, "executeReceiveFile:" + payload);
        // The same path payload is sent whether accept picks the accepted or the rejected command.
        return executeLocalPluginCommand(FreeDropConstants.FILE_TRANSFER_PLUGIN_ID, accept ? COMMAND_ACCEPTED_FILE_TRANSFER : COMMAND_REJECTED_FILE_TRANSFER, payload);
    }

    private boolean executeLocalPluginCommand(String pluginId, String commandName, String payload) {
        if (mHelperBinder == null) {
            Log.e(TAG, "executeConnectedPluginCommand run in illegal state!");
            return false;
        }
        // A fresh random UUID serves as the request id for every local command.
        String requestId = UUID.randomUUID().toString();
        PluginCommand command = new PluginCommand(PluginCommandType.Local, commandName, requestId, payload, null, null);
        Log.d(TAG, "executeConnectedPluginCommand:" + command);
        try {
            mHelperBinder.executeLocalPluginCommand(pluginId, command);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Updates the outer instance's binder from framework callbacks, which Android delivers on the
     * main thread.
     */
    private class HelperServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Logs the component name only when it contains no carriage return or newline, so each
            // log entry stays on one line.
            if (!(name.toString().contains("\r") || name.toString().contains("\n"))) {
                Log.d(TAG, "HelperServiceConnection.onServiceConnected:" + name);
            }
            // asInterface turns the raw IBinder into the typed proxy. The ready listener fires
            // only after the binder is set, so commands it issues can succeed.
            mHelperBinder = IHelperBinder.Stub.asInterface(service);
            if (onServiceReadyListener != null) {
                onServiceReadyListener.onServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (!(name.toString().contains("\r") || name.toString().contains("\n"))) {
                Log.d(TAG, "HelperServiceConnection.onServiceDisconnected:" + name);
            }
            // Clears binder and listener, so later commands return false; the connection is kept
            // so releaseInternal can still unbind.
            mHelperEventListener = null;
            mHelperBinder = null;
        }

        /**
         * Only logs; nothing rebinds here, and the binder field is left as it is.
         */
        @Override
        public void onBindingDied(ComponentName name) {
            if (!(name.toString().contains("\r") || name.toString().contains("\n"))) {
                Log.d(TAG, "HelperServiceConnection.onBindingDied:" + name);
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            if (!(name.toString().contains("\r") || name.toString().contains("\n"))) {
                Log.d(TAG, "HelperServiceConnection.onNullBinding:" + name);
            }
        }
    }

    /**
     * Fired once the binder is available, either from onServiceConnected (again on every
     * reconnect) or at once from registerOnServiceReady.
     */
    public interface OnServiceReady {
        void onServiceReady();
    }
}
