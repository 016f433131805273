/*
 * Serves one client socket as a remote file system: a receiver thread reads length-prefixed
 * packets, a thread pool runs each one through dispatchPacket, and the handlers call FileSystem
 * and queue replies that a sender thread writes back. Authentication packets are always handled;
 * until one is approved, any other packet stops the server. Handlers on pool threads share
 * pendingPackets and the packetSignal semaphore with the sender. Listener callbacks, deferred
 * stops and post-send runnables all go through a main-looper handler. start() must run before
 * traffic flows, and stop() shuts down the file system, the pool, both threads and the socket in
 * turn.
 */
package com.motorola.clouddrive.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.motorola.clouddrive.server.data.AuthenticationInfo;
import com.motorola.clouddrive.server.data.DiskInfo;
import com.motorola.clouddrive.server.data.FileNode;
import com.motorola.clouddrive.server.data.FileNodes;
import com.motorola.clouddrive.server.data.SocketPacket;
import com.motorola.clouddrive.server.filesystem.FileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Lombok;
import app.cloud.storage.FileSystemFactory;
import util.bytes.ByteConverter;

public class DriveServer {

    /**
     * Both callbacks are posted to the main looper, never called on a socket or pool thread.
     */
    public interface OnDriveClientListener {
        void onClientConnected(DriveServer server);

        void onClientDisconnected(DriveServer server);
    }

    private final Socket socket;
    private final FileSystem fileSystem;
    private ClientSocketReceiverThread receiverThread;
    private ClientSocketSenderThread senderThread;
    private final OnDriveClientListener clientListener;

    /**
     * Stop requests from worker threads are posted here, so they all run one after another on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used only by the sender to encode each packet's JSON part.
     */
    private Gson gson = new GsonBuilder().create();
    /**
     * Guards packetIdCounter only; pendingPackets uses its own monitor.
     */
    private Object lock = new Object();
    private int packetIdCounter = 0;
    /**
     * With an unbounded queue a ThreadPoolExecutor does not grow past its core size, so at most
     * five packets are handled at once and the rest wait in arrival order. Because they finish in
     * any order, each reply carries its request's id, so matching does not depend on order.
     */
    private final Executor executor = new ThreadPoolExecutor(5,
            Math.max(5, Runtime.getRuntime().availableProcessors()),
            60,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
    /**
     * Starts with no permits; each enqueued packet releases one to wake the sender.
     */
    private final Semaphore packetSignal = new Semaphore(0);
    private final List<SocketPacket> pendingPackets = new ArrayList<SocketPacket>();
    private final DriveAuthenticationProvider authProvider;

    public DriveServer(Context context, Socket socket, OnDriveClientListener listener,
            DriveAuthenticationProvider authProvider) {
        this.socket = socket;
        this.fileSystem = FileSystemFactory.createFileSystem(context);
        this.clientListener = listener;
        this.authProvider = authProvider;
    }

    /**
     * The file system is started before the threads so the first dispatched packet finds it
     * running; a second call returns false.
     */
    public boolean start() {
        if (receiverThread != null) {
            Log.d("DriveServer", "Already started");
            return false;
        }
        fileSystem.start();

        receiverThread = new ClientSocketReceiverThread();
        receiverThread.start();

        senderThread = new ClientSocketSenderThread();
        senderThread.start();

        return true;
    }

    /**
     * Returns false on a repeat call, which is what happens when the receiver's finally posts a
     * stop after an explicit stop already ran.
     */
    public boolean stop() {
        if (receiverThread == null) {
            Log.d("DriveServer", "Already stopped");
            return false;
        }
        fileSystem.stop();
        ((ThreadPoolExecutor) executor).shutdown();

        // Clearing the thread fields is what makes later start() or stop() calls see the server as
        // stopped.
        receiverThread.interrupt();
        receiverThread = null;

        senderThread.interrupt();
        senderThread = null;
        // a blocked read does not return on an interrupt: closing the socket ends the receiver
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("DriveServer", "stop", e);
        }

        // Posted even when no client was ever approved, so listeners see a disconnect for every
        // stop that does the teardown.
        notifyClientDisconnected();
        return true;
    }

    private class ClientSocketReceiverThread extends Thread {
        @Override
        public void run() {
            InputStream inputStream = null;
            try {
                inputStream = socket.getInputStream();
                while (!isInterrupted()) {
                    // Each frame is a 4-byte length and then that many bytes; the length covers
                    // the 16 header bytes after it plus the JSON and data, but not itself.
                    byte[] lenb = readFully(inputStream, 4);

                    if(null == lenb) {
                        break;
                    }

                    final int len = ByteConverter.fromBytes(lenb);
                    // A length below 16 cannot hold the fixed header, so framing is treated as
                    // lost and the connection is ended rather than resynchronised.
                    if( len < 16){
                        Log.w("DriveServer", "Socket need reconnect for get a wrong len:" + len);
                        break;
                    }
                    byte[] payload = readFully(inputStream, len);

                    final SocketPacket packet = new SocketPacket(payload);
                    Log.d("DriveServer", "Socket receiver packet:" +packet);

                    // Handing off to the pool keeps a slow file operation from blocking the
                    // reading of later frames.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            dispatchPacket(packet);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("DriveServer", "ClientSocketReceiverThread", e);
                e.printStackTrace();
            } finally {
                // Runs on every exit, whether from end of stream, a bad length, an exception or an
                // interrupt, so the server is always torn down from the main looper.
                handler.post(()->DriveServer.this.stop());
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("DriveServer", "ClientSocketReceiverThread", e);
                        e.printStackTrace();
                    }
                }
            }
        }

        // returns null when the stream ends before len bytes were read
        public byte[] readFully(InputStream in, int len) {
            // the buffer grows with the bytes actually received, up to len
            byte[] data = new byte[Math.min(len, 8192)];
            int nRead;
            for (int offset = 0; offset < len; offset += nRead) {
                // Example: len 20000 starts with 8192 bytes, grows to 16384 once those are filled,
                // then to 20000; the long arithmetic keeps the doubling from overflowing int.
                if (offset == data.length) {
                    data = Arrays.copyOf(data, (int) Math.min((long) len, (long) data.length * 2));
                }
                try {
                    // Asking only for the space left in the buffer means a read never takes bytes
                    // from the next frame.
                    nRead = in.read(data, offset, data.length - offset);
                    if (nRead == -1) {
                        return null;
                    }
                } catch (Throwable e) {
                    // Rethrows a checked IOException without declaring it, so it reaches run()'s
                    // catch and ends the receiver.
                    throw Lombok.sneakyThrow(e);
                }
            }
            return data;
        }
    }

    /**
     * Runs on a pool thread, so several packets can be inside the handlers at the same time.
     */
    private void dispatchPacket(SocketPacket packet) {
        if (packet.getType() == SocketPacket.Type.CLOUD_DRIVE_PKG_AUTHENTICATION) {
            handleAuthentication(packet);
            return;
        }

        // Any non-authentication packet before approval posts a stop without sending a reply.
        if (!approved) {
            Log.w("DriveServer", "handleReceivedSocketPacket without approved, packet:" + packet);
            handler.post(()->stop());
            return;
        }

        switch (packet.getType()) {
        case CLOUD_DRIVE_PKG_DISK_INFORMATION:
            handleDiskInfo(packet);
            break;

        case CLOUD_DRIVE_PKG_CREATE_FILE:
            handleCreateFile(packet);
            break;

        case CLOUD_DRIVE_PKG_DELETE_FILE:
            handleDeleteFile(packet);
            break;

            case CLOUD_DRIVE_PKG_GET_FILE_INFO:
                handleGetFileInfo(packet);
                break;

            case CLOUD_DRIVE_PKG_FILE_NODES:
                handleFileNodes(packet);
                break;

        case CLOUD_DRIVE_PKG_MOVE_FILE:
            handleMoveFile(packet);
            break;

            case CLOUD_DRIVE_PKG_READ_FILE:
                handleReadFile(packet);
                break;

            case CLOUD_DRIVE_PKG_WRITE_FILE:
                handleWriteFile(packet);
                break;

            case CLOUD_DRIVE_PKG_RESIZE_FILE:
                handleResizeFile(packet);
                break;

        // Unlisted types are dropped with no reply.
        default:
            break;
        }
    }

    /**
     * Like most handlers: a missing node or empty file name gets an INVALID_PARAMS reply, and on
     * SUCCESS the request type is echoed with the node. Any other result code is sent back as the
     * reply's type.
     */
    private void handleResizeFile(SocketPacket packet) {
        FileNode node = packet.getJsonObject();
        if (node == null) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        String path = node.getFileName();
        if (TextUtils.isEmpty(path)) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }

        SocketPacket.Type rc = fileSystem.resizeFile(node, node.getLength());
        SocketPacket reply = rc == SocketPacket.Type.CLOUD_DRIVE_PKG_SUCCESS ? new SocketPacket(packet.getId(),
                SocketPacket.Type.CLOUD_DRIVE_PKG_RESIZE_FILE, node):new SocketPacket(packet.getId(), rc);
        enqueuePacket(reply);
    }
    
    private void handleWriteFile(SocketPacket packet) {
        FileNode node = packet.getJsonObject();
        if (node == null) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        String path = node.getFileName();
        if (TextUtils.isEmpty(path)) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        // The packet's raw data part is the content written at the node's offset.
        SocketPacket.Type rc = fileSystem.writeFile(node, node.getOffset(), packet.getData());
        SocketPacket reply = rc == SocketPacket.Type.CLOUD_DRIVE_PKG_SUCCESS ? new SocketPacket(packet.getId(),
                SocketPacket.Type.CLOUD_DRIVE_PKG_WRITE_FILE, node):new SocketPacket(packet.getId(), rc);
        enqueuePacket(reply);
        
        
    }

    private void handleReadFile(SocketPacket packet) {
        FileNode node = packet.getJsonObject();
        if (node == null) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        String path = node.getFileName();
        if (TextUtils.isEmpty(path)) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        // Unlike the others, this reply always has the READ_FILE type; the data part is attached
        // only when the file system returned a buffer.
        byte[] buffer = fileSystem.readFile(path, node.getOffset(), node.getLength(), node.getMaxPreReadLen(), node);
        SocketPacket reply = new SocketPacket(packet.getId(),
                SocketPacket.Type.CLOUD_DRIVE_PKG_READ_FILE, node);
        if (null != buffer) {
            reply.setData(buffer);
        }
        enqueuePacket(reply);
    }

    private void handleMoveFile(SocketPacket packet) {
        FileNode node = packet.getJsonObject();
        if (node == null) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        String path = node.getFileName();
        String to = node.getNewFileName();
        // Both the source and the destination name must be non-empty.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(to)) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }

        SocketPacket.Type rc = fileSystem.moveFile(path, to, node.isReplaceIfExisting(), node);
        SocketPacket reply = rc == SocketPacket.Type.CLOUD_DRIVE_PKG_SUCCESS ? new SocketPacket(packet.getId(),
                SocketPacket.Type.CLOUD_DRIVE_PKG_MOVE_FILE, node):new SocketPacket(packet.getId(), rc);
        enqueuePacket(reply);
    }

    private void handleFileNodes(SocketPacket packet) {
        FileNode node = packet.getJsonObject();
        if (node == null) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        String path = node.getFileName();
        if (TextUtils.isEmpty(path)) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }

        // There is no error reply here: the listing is wrapped with its path and always sent as
        // FILE_NODES.
        List<FileNode> nodes = fileSystem.getFileNodes(path);
        FileNodes reply = new FileNodes(path, nodes);

        enqueuePacket(new SocketPacket(packet.getId(),
                SocketPacket.Type.CLOUD_DRIVE_PKG_FILE_NODES, reply));
    }

    private void handleGetFileInfo(SocketPacket packet) {
        FileNode node = packet.getJsonObject();
        if (node == null) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        String path = node.getFileName();
        if (TextUtils.isEmpty(path)) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }

        SocketPacket.Type rc = fileSystem.getFileInfo(path, node);
        SocketPacket reply = rc == SocketPacket.Type.CLOUD_DRIVE_PKG_SUCCESS ? new SocketPacket(packet.getId(),
                SocketPacket.Type.CLOUD_DRIVE_PKG_GET_FILE_INFO, node):new SocketPacket(packet.getId(), rc);
        enqueuePacket(reply);
    }

    private void handleDeleteFile(SocketPacket packet) {
        FileNode node = packet.getJsonObject();
        if (node == null) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        String path = node.getFileName();
        if (TextUtils.isEmpty(path)) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }

        SocketPacket.Type rc = fileSystem.deletedFile(path);
        // A successful delete replies with the type alone and no JSON body.
        SocketPacket reply = rc == SocketPacket.Type.CLOUD_DRIVE_PKG_SUCCESS ? new SocketPacket(packet.getId(),
                SocketPacket.Type.CLOUD_DRIVE_PKG_DELETE_FILE):new SocketPacket(packet.getId(), rc);
        enqueuePacket(reply);
    }

    private void handleCreateFile(SocketPacket packet) {
        FileNode node = packet.getJsonObject();
        if (node == null) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }
        String path = node.getFileName();
        if (TextUtils.isEmpty(path)) {
            sendReply(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS);
            return;
        }

        SocketPacket.Type rc = fileSystem.createFile(node);
        SocketPacket reply = rc == SocketPacket.Type.CLOUD_DRIVE_PKG_SUCCESS ? new SocketPacket(packet.getId(),
                SocketPacket.Type.CLOUD_DRIVE_PKG_CREATE_FILE, node):new SocketPacket(packet.getId(), rc);
        enqueuePacket(reply);
    }

    /**
     * Needs no parameters, so there is no validation step.
     */
    private void handleDiskInfo(SocketPacket packet) {
        DiskInfo diskInfo = fileSystem.getDiskInfo();
        SocketPacket reply = new SocketPacket(packet.getId(), SocketPacket.Type.CLOUD_DRIVE_PKG_DISK_INFORMATION,
                diskInfo);
        enqueuePacket(reply);
    }

    /**
     * Owns all writes to the socket, so frames from different pool threads never interleave.
     */
    private class ClientSocketSenderThread extends Thread {
        @Override
        public void run() {
            final List<SocketPacket> packets = new ArrayList<SocketPacket>();
            try {
                while (!isInterrupted()) {
                    // Blocks until a packet is queued; an interrupt here throws
                    // InterruptedException and ends the thread through the catch.
                    packetSignal.acquire();

                    synchronized (pendingPackets) {
                        // Draining under the lock batches every queued packet into one pass. A
                        // permit released after a packet was already taken only causes one later
                        // pass over an empty batch.
                        packetSignal.drainPermits();
                        packets.addAll(pendingPackets);
                        pendingPackets.clear();
                    }

                    for (SocketPacket packet : packets) {
                        byte[] json = null;
                        int jsonLen = 0;
                        if (packet.getJsonObject() != null) {
                            json = gson.toJson((Object) packet.getJsonObject()).getBytes("UTF-8");
                            jsonLen = json.length;
                        }

                        int dataLen = packet.getDataLength();
                        // The 16 bytes are the four 4-byte fields after the length. Example: 20
                        // bytes of JSON and 100 of data give totalLen 136, and 140 bytes on the
                        // wire.
                        int totalLen = 16 + jsonLen + dataLen;

                        OutputStream outputStream = socket.getOutputStream();

                        // header: total length, id, reply id, type, json length
                        outputStream.write(ByteConverter.toBytes(totalLen, 4));
                        outputStream.write(ByteConverter.toBytes(packet.getId(), 4));
                        outputStream.write(ByteConverter.toBytes(packet.getReplyId(), 4));
                        // The type goes out as its enum ordinal, so reordering SocketPacket.Type
                        // changes the values on the wire.
                        outputStream.write(ByteConverter.toBytes(packet.getType().ordinal(), 4));
                        outputStream.write(ByteConverter.toBytes(jsonLen, 4));

                        if (jsonLen > 0) {
                            outputStream.write(json);
                        }

                        if (dataLen > 0) {
                            outputStream.write(packet.getData());
                        }

                        outputStream.flush();

                        // Posted only after the flush, so a stop attached to a failure reply runs
                        // after that reply has been written.
                        if (packet.getRunnable() != null) {
                            handler.post(packet.getRunnable());
                        }
                    }

                    packets.clear();
                }
            } catch (Exception e) {
                Log.e("DriveServer", "ClientSocketSenderThread", e);
                e.printStackTrace();
            }
        }
    }

    private void notifyClientConnected() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (clientListener != null) {
                    clientListener.onClientConnected(DriveServer.this);
                }
            }
        });
    }

    private void notifyClientDisconnected() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (clientListener != null) {
                    clientListener.onClientDisconnected(DriveServer.this);
                }
            }
        });
    }

    /**
     * Set only by handleAuthentication and read by dispatchPacket for every other packet type.
     */
    private boolean approved = false;

    private void handleAuthentication(SocketPacket packet) {
        AuthenticationInfo info = packet.getJsonObject();
        if (info == null) {
            // The error reply is sent first and the stop is posted after it, so the client
            // receives the rejection before the socket closes.
            sendReplyThen(packet.getId(),
                    SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS,
                    new Runnable() {

                        @Override
                        public void run() {
                            stop();
                        }
                    });
            return;
        }

        // On approval the reply echoes the AUTHENTICATION type and the connected callback is
        // posted.
        if (authProvider.approve(info.getSecurityCode())) {
            approved = true;
            sendReply(packet.getId(),
                    SocketPacket.Type.CLOUD_DRIVE_PKG_AUTHENTICATION);
            notifyClientConnected();
        }else {
            // Reset explicitly so that a later failed authentication revokes an earlier approval.
            approved = false;
            sendReplyThen(packet.getId(),
                    SocketPacket.Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS,
                    new Runnable() {

                        @Override
                        public void run() {
                            stop();
                        }
                    });
        }
    }

    /**
     * Starts at 0 and rises by one for each outgoing packet; the lock is needed because pool
     * threads enqueue at the same time.
     */
    private int nextPacketId() {
        synchronized (lock) {
            return packetIdCounter++;
        }
    }

    private void enqueuePacket(SocketPacket packet) {
        // Overwrites the packet's id with a fresh outgoing id; the request's id travels as the
        // reply id instead.
        packet.setId(nextPacketId());
        synchronized (pendingPackets) {
            pendingPackets.add(packet);
        }
        // Released after leaving the monitor, so the woken sender can take the lock at once.
        packetSignal.release();
    }

    private void sendReply(int replyId, SocketPacket.Type type) {
        // The request's id is passed as the first constructor argument, and the reply has no JSON
        // or data part.
        enqueuePacket(new SocketPacket(replyId, type));
    }

    private void sendReplyThen(int replyId, SocketPacket.Type type, Runnable runnable) {
        SocketPacket reply = new SocketPacket(replyId, type);
        // The runnable is posted to the main looper by the sender once this packet has been
        // flushed.
        reply.setRunnable(runnable);
        enqueuePacket(reply);
    }
}
