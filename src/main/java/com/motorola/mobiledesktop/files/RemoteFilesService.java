/*
 * Bound service that exposes an IFileOperation binder to other processes. Through it a client can
 * query drag support and connection state, send files through DragDropFilesManager, and register
 * callbacks. On creation the service installs a send-status callback on the drag-drop manager and
 * a status listener on RdpServiceHelper. Events from both are turned into integer codes and pushed
 * to every registered IFileOperationCallback. The client for service id 1 is tracked in
 * connectedClient and passed along when files are sent, and both hooks are removed again in
 * onDestroy.
 */
package com.motorola.mobiledesktop.files;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.mobiledesktop.IFileOperation;
import com.motorola.mobiledesktop.IFileOperationCallback;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.DragDropFilesManager;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class RemoteFilesService extends Service {

    /**
     * Registration, removal and both notify loops synchronize on this list, because binder calls
     * arrive on binder threads.
     */
    private final List<IFileOperationCallback> callbacks = new ArrayList<>();
    private DragDropFilesManager dragDropManager;
    private RdpServiceHelper serviceHelper;
    /**
     * Seeded from RdpServiceHelper in onCreate and then updated by statusListener; null while no
     * service-id-1 client is held.
     */
    private RemoteClient connectedClient;

    private final IFileOperation binder = new IFileOperation.Stub() {
        @Override
        public Bundle getValue(String key) {
            Bundle result = new Bundle();
            // Any other key yields an empty Bundle.
            if ("rfa_support_drag".equals(key)) {
                result.putBoolean("rfa_support_drag", dragDropManager.isRfaSupportDrag());
            } else if ("ready_for_connected".equals(key)) {
                RemoteClient client = serviceHelper.currentClient();
                result.putBoolean("ready_for_connected", client != null);
            }
            return result;
        }

        @Override
        public boolean registerCallback(final IFileOperationCallback callback) {
            synchronized (callbacks) {
                // Duplicates are not filtered, so a callback registered twice receives each event
                // twice.
                callbacks.add(callback);
                return true;
            }
        }

        @Override
        public void sendFile(List<Uri> filePaths, Bundle params) {
            // A null or empty list is ignored without any reply.
            if (filePaths != null && !filePaths.isEmpty()) {
                StringBuilder paths = new StringBuilder("sendFile:");
                for (Uri path : filePaths) {
                    paths.append(path.toString()).append(";");
                }
                AppLog.debug("RemoteFilesService", paths.toString());
                // Status for this send arrives later through sendCallback; connectedClient may
                // still be null here if nothing is connected.
                dragDropManager.sendFilesFromRemote(filePaths, connectedClient);
            }
        }

        @Override
        public boolean unregisterCallback(final IFileOperationCallback callback) {
            synchronized (callbacks) {
                for (int i = 0; i < callbacks.size(); i++) {
                    IFileOperationCallback c = callbacks.get(i);
                    // Matches either the same object or the same underlying binder, since separate
                    // IPC calls can deliver different proxy objects for one remote callback.
                    if (c == callback || (c != null && callback != null
                            && c.asBinder().equals(callback.asBinder()))) {
                        // Only the first match is removed, and the method returns true whether or
                        // not anything was removed.
                        callbacks.remove(i);
                        break;
                    }
                }
                return true;
            }
        }
    };

    // Send status codes: 1 started, 2 complete, 3 failed, 4 drag canceled, 5 dropped.
    private final DragDropFilesManager.RemoteSendFilesCallback sendCallback = new DragDropFilesManager.RemoteSendFilesCallback() {
        @Override
        public void onCancelDrag() {
            notifySendFileStatus(4);
        }

        @Override
        public void onComplete(String transactionID, int channelID, long fileSize) {
            notifySendFileStatus(2);
        }

        @Override
        public void onDrop() {
            notifySendFileStatus(5);
        }

        @Override
        public void onFailure(String transactionID, int channelID, int errorCode, String errorMessage) {
            notifySendFileStatus(3);
        }

        @Override
        public void onProgress(String transactionID, int channelID, long processed, long size) {

        }

        @Override
        public void onReady(String URI, String transactionID, String fileName, long size) {

        }

        @Override
        public boolean onRequest(String transactionID, int channelID, String filePath) {
            // Accepts every incoming request.
            return true;
        }

        @Override
        public void onStart(String transactionID, int channelID, long fileSize) {
            notifySendFileStatus(1);
        }
    };

    private final IServiceStatusListener statusListener = new IServiceStatusListener() {
        @Override
        public void onConnect(RemoteClient client) {
            // Only service id 1 counts; the first such client is kept until a failure or a stop
            // clears it, and further connects are ignored meanwhile.
            if (client.getServiceId() == 1 && connectedClient == null) {
                connectedClient = client;
                notifyConnectionState();
            }
        }

        @Override
        public void onFailure(RemoteClient client, int failureCode, String failureReason) {
            // Clears and notifies only while a client is held; the failing client is not compared
            // with the held one.
            if (client.getServiceId() == 1 && connectedClient != null) {
                connectedClient = null;
                notifyConnectionState();
            }
        }

        @Override
        public void onStart(RemoteClient client) {

        }

        @Override
        public void onStop(RemoteClient client) {
            if (client.getServiceId() == 1 && connectedClient != null) {
                connectedClient = null;
                notifyConnectionState();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder instance.
        return binder.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dragDropManager = DragDropFilesManager.getInstance(this);
        dragDropManager.setSendFilesCallback(sendCallback);
        serviceHelper = RdpServiceHelper.getInstance(this);
        serviceHelper.addServiceStatusListener(statusListener);
        // Seeds connectedClient from whatever client is already current when the service is
        // created.
        connectedClient = serviceHelper.currentClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from both shared singletons so they stop calling into this destroyed service.
        dragDropManager.setSendFilesCallback((DragDropFilesManager.RemoteSendFilesCallback) null);
        serviceHelper.removeServiceStatusListener(statusListener);
    }

    private void notifySendFileStatus(int fileStatus) {
        synchronized (callbacks) {
            for (IFileOperationCallback callback : callbacks) {
                try {
                    // Each callback gets an empty Bundle; a RemoteException from one client is
                    // printed and the loop goes on to the rest.
                    callback.onSendFileStatus(fileStatus, new Bundle());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyConnectionState() {
        synchronized (callbacks) {
            for (IFileOperationCallback callback : callbacks) {
                // 1 connected, 2 disconnected
                int state = connectedClient != null ? 1 : 2;
                try {
                    // Callbacks run while the lock is held, so register and unregister calls wait
                    // until every client has been told.
                    callback.onConnectionStateChange(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
