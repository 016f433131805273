/*
 * Owns this device's single ShareClient and at most one ServerConnection, and switches between
 * acting as server and acting as client. startServer, startClient and stop run on one
 * single-thread executor, so they take effect in call order and never overlap. Starting either
 * role first closes any existing server. The other methods act at once on the caller's thread,
 * which reads server, a volatile field.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.content.Intent;

import com.motorola.mobiledesktop.MobileDesktopApplication;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ShareConnectionManager {

    private final Executor executor = Executors.newSingleThreadExecutor();

    private volatile ServerConnection server;
    private ShareClient client;
    private ConnectService connectService;

    public ShareConnectionManager(ConnectService connectService) {
        this.connectService = connectService;
        client = new ShareClient(connectService);

		// Starts ConnectService through the application context as soon as the manager is built.
		Intent stubService = new Intent(MobileDesktopApplication.getAppContext(), ConnectService.class);
        MobileDesktopApplication.getAppContext().startService(stubService);
    }

    public void startServer(String hostname, int port) {
        executor.execute(() -> {
            if (server != null) {
                server.closeConnection();
                server = null;
            }
            try {
                // On an IOException, failure goes to ShareTaskManager, whose retry calls
                // startServer again and so queues another attempt behind this one.
                server = new ServerConnection(connectService, hostname, port);
                ShareTaskManager.getInstance().resetRetry();
                ShareTaskManager.getInstance().onServerStarted(true, hostname, port);
            } catch (IOException e) {
                e.printStackTrace();
                ShareTaskManager.getInstance().onServerStarted(false, hostname, port);
            }
        });
    }

    public boolean isClientConnected() {
        return client.isConnected();
    }

    public void startClient(String ip, int port, String localIp) {
        executor.execute(() -> {
            if (server != null) {
                server.closeConnection();
                server = null;
            }
            client.connectOther(ip, port, localIp);
        });
    }

    public ServerConnection getServer() {
        return server;
    }

    public void sendFileChunk(ShareFiles files, byte[] bytes, int chunk) {
        // Needs a running server, because with server null this throws NullPointerException.
        server.startSendFile(files, bytes, chunk);
    }

    public void sendFiles(ShareFiles files) {
        client.downloadFiles(files, connectService.getShareProcessCallback());
    }

    /**
     * A running server takes precedence. Otherwise the cancel goes to the client only while it is
     * connected, and with neither the call does nothing.
     */
    public void cancelTask(String taskId) {
        if (server != null) {
            server.handleTimeout(taskId, false);
        } else if (client != null && client.isConnected()) {
            client.reportFailure(taskId, false, null);
        }
    }

    public void stop() {
        executor.execute(() -> {
            if (server != null) {
                server.closeConnection();
                server = null;
            } else if (client.isConnected()) {
                client.disconnect();
            }
        });
    }

    public void requestSurfaceCover(String taskId, ISurfaceCallback callback, String clientInfo, ShareFiles files) {
        // When the client is not connected the request is dropped and callback is never called.
        if(client.isConnected()) {
            client.requestSurfaceCover(taskId, callback, clientInfo, files);
        }
    }
}
