/*
 * Runs three share scenarios on loopback in one process. offerPhoto writes a 12-byte source file,
 * resets ShareTaskManager, sets the send mission and returns what LoopbackShare's peer was
 * offered; the first two tests then download through the peer and wait on the done latch. The
 * third test runs a ClientFileDownloadRunnable directly, with its finish flag already set before
 * the thread starts. ShareTaskManagerCallback gives empty defaults, so each test overrides only
 * the step it waits on. ShadowFifoPipe replaces createPipe with a named FIFO, so the server's tar
 * stream blocks like a real pipe.
 */
package com.motorola.cn.shareunion.motowebsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.motorola.mobiledesktop.FreshCore;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import fileunion.util.DeviceInfo;

/**
 * Device-to-device sharing on loopback: the group owner's TLS server offers a file, the peer's
 * WebSocket client gets the request and downloads the tar archive; the file lands whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareLoopbackTest.ShadowFifoPipe.class)
public class ShareLoopbackTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own unopened latch,
     * and a callback opens it once.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    @Test
    public void peerDownloadsTheOfferedFile() throws Exception {
        LoopbackShare share = new LoopbackShare();
        // A fileCount of 1 makes the mission one file of 12 bytes, which matches the single file
        // really sent.
        ShareFiles offered = offerPhoto(share, "task1", 1);
        ShareTaskManager owner = ShareTaskManager.getInstance();
        // The task id survives the trip through the JSON request the peer received.
        assertEquals("task1", offered.taskId);

        final ArrayList<String> received = new ArrayList<>();
        share.peer.downloadFiles(offered, new ShareTaskManagerCallback() {
            @Override
            public void onShareCompleted(String taskId, ArrayList<String> paths, boolean allSuccess) {
                // The completion callback may deliver null paths, so they are only collected when
                // present.
                if (paths != null) received.addAll(paths);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The file is expected under the receive directory with the name it was offered under.
        File landed = new File(DeviceInfo.getReceivePath(), "photo.txt");
        // The received bytes must equal the 12 bytes written by offerPhoto, which proves the
        // archive was unpacked whole.
        assertEquals("twelve bytes", new String(Files.readAllBytes(landed.toPath()), StandardCharsets.UTF_8));
        // Closes the owner's server and client before the test ends.
        owner.closeClientAndServer();
    }

    @Test
    public void aFileMissingFromTheArchiveIsReportedAsFailed() throws Exception {
        LoopbackShare share = new LoopbackShare();
        // the offer names two files, but the sender has only one to send
        ShareFiles offered = offerPhoto(share, "task2", 2);
        final int[] code = {-1};
        share.peer.downloadFiles(offered, new ShareTaskManagerCallback() {
            @Override
            public void onShareError(String taskId, int fileIndex, int errorCode) {
                // Records the code from the first error callback; done opens at the same time, so
                // the later assert reads a settled value.
                code[0] = errorCode;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(2, code[0]);  // failed, not 0 (timeout) with "no enough space" sent to the sender
        ShareTaskManager.getInstance().closeClientAndServer();
    }

    @Test
    public void receiverReachingItsWaitAfterTheDownloadEndedStillReports() throws Exception {
        // Zero counts and an empty Uri array: the receiver needs only the task id and name here,
        // because no data arrives.
        ShareFiles files = new ShareFiles(false, "task3", "photo.txt", "text/plain", 0, 0, 0, 0, new Uri[0], null);
        // ClientReceiveFlag holds the cancel flag, finish flag, name collection and result reason
        // that the listener below hands to the receiver.
        final ClientReceiveFlag flag = new ClientReceiveFlag(files);
        flag.getFinishFlag().set(true);  // the download callback has ended and notified before the receiver waits
        ClientFileDownloadRunnable receiver = new ClientFileDownloadRunnable(files, new ShareTaskManagerCallback() {
            @Override
            public void onShareCompleted(String taskId, ArrayList<String> paths, boolean allSuccess) {
                done.countDown();
            }
        }, new ConnectService());
        // Each getter returns the flag object's own atomic value, so the receiver sees the finish
        // flag set at its first check; receiveCancel and sendToOtherMsg do nothing.
        receiver.setListener(new ClientFileDownloadRunnable.OnClientFileDownloadRunnableListener() {
            public AtomicBoolean getCancelFlag() { return flag.getCancelFlag(); }
            public AtomicBoolean getFinishFlag() { return flag.getFinishFlag(); }
            public HashMap<MotoShareFile, String> getFilesNameCollect() { return flag.getFileNameCollect(); }
            public AtomicReference<String> getResultReason() { return flag.getResultReason(); }
            public void receiveCancel() { }
            public void sendToOtherMsg(JSONObject json) { }
        });
        // The receiver runs on its own thread; if it waited for a notify that had already
        // happened, done would never open and the 10-second await would fail.
        new Thread(receiver).start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The owner offers photo.txt (12 bytes) as a mission of fileCount files; returns what the peer was offered. */
    private static ShareFiles offerPhoto(LoopbackShare share, String taskId, int fileCount) throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.txt");
        // "twelve bytes" is 12 UTF-8 bytes, the size given to the ShareFile and the base of 12L *
        // fileCount.
        Files.write(source.toPath(), "twelve bytes".getBytes(StandardCharsets.UTF_8));
        FreshCore.drop(ShareTaskManager.class);  // an earlier test's mission and cover
        // Whatever fileCount is, the mission lists exactly one Uri and one ShareFile; only the
        // announced count and total, 12 bytes times fileCount, change.
        ShareTaskManager.getInstance().setSendMission(new ShareFiles(false, taskId, "photo.txt", "text/plain", fileCount,
                12L * fileCount, 0, 0, new Uri[]{Uri.fromFile(source)},
                Collections.singletonList(new ShareFile("photo.txt", 12, "text/plain", source.getPath()))));
        return share.offer();
    }

    /** A download callback that records nothing unless a test overrides a step. */
    abstract static class ShareTaskManagerCallback implements IShareProcessCallback {
        public void onShareCompleted(String taskId, ArrayList<String> paths, boolean allSuccess) { }
        public void onShareStart(String taskId, int fileIndex, long totalBytes) { }
        public void onShareProgress(String taskId, int fileIndex, long transferred, long totalBytes) { }
        public void onShareFinish(String taskId, int fileIndex, long totalBytes) { }
        public void onShareConfirmed(String taskId, long taskSize) { }
        /**
         * The second parameter is named isMeCancelled here and otherCancel in ShareCancelTest's
         * override; both name the same Boolean argument.
         */
        public void onShareCancelled(String taskId, Boolean isMeCancelled, Integer errorCode) { }
        public void onShareError(String taskId, int fileIndex, int errorCode) { }
    }

    /** The server streams the archive through createPipe: a real pipe (a FIFO), where Robolectric's is a plain file read to its end at once. */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowFifoPipe extends ShadowParcelFileDescriptor {
        /**
         * Robolectric calls this static method in place of ParcelFileDescriptor.createPipe for
         * every test class that lists this shadow in its Config.
         */
        @Implementation
        protected static ParcelFileDescriptor[] createPipe() throws IOException {
            // System.nanoTime gives each pipe its own path, so a second pipe in the same run does
            // not reuse an existing FIFO.
            File fifo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pipe" + System.nanoTime());
            try {
                // Creates the named pipe with the mkfifo command and waits for that command to
                // exit.
                new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
            } catch (InterruptedException e) {
                // An interrupt is rethrown as IOException, the only checked exception createPipe
                // declares.
                throw new IOException(e);
            }
            // On Linux, opening a FIFO read-write returns at once, where a write-only open would
            // block until a reader opens it; this end is opened first, so the read-only open below
            // also finds a writer and does not block.
            ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
            // Same order as the platform's createPipe: index 0 is the read end, index 1 the write
            // end.
            return new ParcelFileDescriptor[]{ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY), write};
        }
    }
}
