package com.motorola.cn.shareunion.motowebsocket;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.transfer.model.TransferRequest;

/**
 * Two phones on loopback: the group owner's TLS server offers ShareTaskManager's send mission, the peer's
 * WebSocket client connects and gets the request.
 */
public class LoopbackShare {
    public final ShareClient peer = new ShareClient(new ConnectService());
    private volatile ShareFiles offered;
    private final CountDownLatch requested = new CountDownLatch(1);

    @Subscribe
    public void onRequest(TransferRequest request) {
        offered = JSON.parseObject(request.getFileName(), ShareFiles.class);
        requested.countDown();
    }

    /** Starts the owner's server, connects the peer and returns the mission the peer was offered. */
    public ShareFiles offer() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ShareTaskManager owner = ShareTaskManager.getInstance();
        owner.startServer("127.0.0.1", port);
        for (int i = 0; i < 500 && !owner.isServerRunning(); i++) {
            Thread.sleep(20);  // the server binds on its own thread
        }
        EventBus.getDefault().register(this);
        peer.connectOther("127.0.0.1", port, null);
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(this);
        return offered;
    }
}
