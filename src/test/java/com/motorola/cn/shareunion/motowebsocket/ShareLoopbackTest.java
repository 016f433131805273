package com.motorola.cn.shareunion.motowebsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.transfer.model.TransferRequest;
import fileunion.util.DeviceInfo;

/**
 * Device-to-device sharing on loopback: the group owner's TLS server offers a file, the peer's
 * WebSocket client gets the request and downloads the tar archive; the file lands whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareLoopbackTest.ShadowFifoPipe.class)
public class ShareLoopbackTest {
    private volatile ShareFiles offered;
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch done = new CountDownLatch(1);

    @Subscribe
    public void onRequest(TransferRequest request) {
        offered = JSON.parseObject(request.getFileName(), ShareFiles.class);
        requested.countDown();
    }

    @Test
    public void peerDownloadsTheOfferedFile() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.txt");
        Files.write(source.toPath(), "twelve bytes".getBytes(StandardCharsets.UTF_8));
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        EventBus.getDefault().register(this);
        ShareTaskManager owner = ShareTaskManager.getInstance();
        owner.setSendMission(new ShareFiles(false, "task1", "photo.txt", "text/plain", 1, 12, 0, 0,
                new Uri[]{Uri.fromFile(source)},
                Collections.singletonList(new ShareFile("photo.txt", 12, "text/plain", source.getPath()))));
        owner.startServer("127.0.0.1", port);
        for (int i = 0; i < 500 && !owner.isServerRunning(); i++) {
            Thread.sleep(20);  // the server binds on its own thread
        }

        ShareClient peer = new ShareClient(new ConnectService());
        peer.connectOther("127.0.0.1", port, null);
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        assertEquals("task1", offered.taskId);

        final ArrayList<String> received = new ArrayList<>();
        peer.downloadFiles(offered, new ShareTaskManagerCallback() {
            @Override
            public void onShareCompleted(String taskId, ArrayList<String> paths, boolean allSuccess) {
                if (paths != null) received.addAll(paths);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        File landed = new File(DeviceInfo.getReceivePath(), "photo.txt");
        assertEquals("twelve bytes", new String(Files.readAllBytes(landed.toPath()), StandardCharsets.UTF_8));
        owner.closeClientAndServer();
        EventBus.getDefault().unregister(this);
    }

    /** Records only the completion of the download. */
    private abstract static class ShareTaskManagerCallback implements IShareProcessCallback {
        public void onShareStart(String taskId, int fileCount, long totalBytes) { }
        public void onShareProgress(String taskId, int fileIndex, long transferred, long totalBytes) { }
        public void onShareFinish(String taskId, int errorCode, long totalDuration) { }
        public void onShareConfirmed(String taskId, long taskSize) { }
        public void onShareCancelled(String taskId, Boolean isMeCancelled, Integer errorCode) { }
        public void onShareError(String taskId, int fileIndex, int errorCode) { }
    }

    /** The server streams the archive through createPipe: a real pipe (a FIFO), where Robolectric's is a plain file read to its end at once. */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowFifoPipe extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor[] createPipe() throws IOException {
            File fifo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pipe" + System.nanoTime());
            try {
                new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
            return new ParcelFileDescriptor[]{ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY), write};
        }
    }
}
