package app.rennerix;

import app.util.AppLog;

import com.motorola.mobiledesktop.connectivity.rennerix.UsbInputListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UsbSocketBridge implements UsbInputListener {
    /**
     * Extended in init with the local port, remote port and channel type so bridges can be told
     * apart in logs.
     */
    private String tag = "e";
    /**
     * The out thread's loop checks only this flag; the in thread checks it together with its own.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    private UsbChannel usbChannel;
    private int localPort;
    private int remotePort;
    private int connectionType;
    private SocketInThread inThread;
    /**
     * Read buffer for the TCP in thread, allocated in init.
     */
    private byte[] buffer;
    /**
     * Buffer left over from a failed out thread; the next out thread writes it before polling the
     * queue.
     */
    private InputBuffer pendingInput;
    /**
     * Unbounded queue, so put does not wait for space.
     */
    private LinkedBlockingQueue<InputBuffer> inputQueue = new LinkedBlockingQueue<>();

    private class InputBuffer {
        byte[] data;
        int length;

        public InputBuffer(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }
    }

    private class SocketInThread extends Thread {
        AtomicBoolean running = new AtomicBoolean(true);

        /**
         * Takes effect only after the current blocking read returns, since the socket has no read
         * timeout.
         */
        public void stopWork() {
            AppLog.debug(tag, "stopWork");
            running.set(false);
        }

        public void run() {
            AppLog.debug(tag, "SocketInThread start");
            InputStream in = null;
            Socket socket = null;
            try {
                AppLog.debug(tag, "SocketInThread create socket " + remotePort);
                // Connecting blocks this thread; if it fails, the thread ends before any out
                // thread is started.
                socket = new Socket("127.0.0.1", remotePort);
                in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                new SocketOutThread(out).start();
                byte[] buf = buffer;

                while (running.get() && UsbSocketBridge.this.running.get()) {
                    // Reads without a timeout; 0 bytes are skipped and -1 (peer closed) ends the
                    // loop.
                    int len = in.read(buf);

                    if (len > 0) {
                        usbChannel.write(buf, len);
                    } else if (len < 0) {
                        break;
                    }
                }
            } catch (IOException e) {
                AppLog.debug(tag, "SocketInThread error=" + e);
            } finally {
                AppLog.debug(tag, "SocketInThread end");

                try {
                    if (in != null) in.close();
                    if (socket != null) socket.close();
                } catch (IOException e) {
                    AppLog.debug(tag, "close socket error: " + e);
                }
            }
        }
    }

    private class SocketOutThread extends Thread {
        OutputStream output;
        DatagramPacket packet;
        DatagramSocket socket;

        /**
         * TCP mode: bytes go to the connected stream.
         */
        SocketOutThread(OutputStream out) {
            output = out;
        }

        SocketOutThread(DatagramSocket socket) {
            this.socket = socket;
        }

        /**
         * Stream mode is checked first; in datagram mode one DatagramPacket is reused, setData
         * swaps in each buffer and length, and the address and port are set on every send.
         */
        private void write(byte[] buffer, int len) throws IOException {
            if (output != null) {
                output.write(buffer, 0, len);
            } else if (socket != null) {
                if (packet == null) packet = new DatagramPacket(buffer, len);
                else packet.setData(buffer, 0, len);
                packet.setAddress(InetAddress.getByName("127.0.0.1"));
                packet.setPort(remotePort);
                socket.send(packet);
            }
        }

        public void run() {
            // Last polled buffer; handed to the next thread if this one fails while sending it
            InputBuffer lastBuffer = null;

            try {
                AppLog.debug(tag, "SocketOutThread start");

                // This is the bridge's running flag, so the loop keeps going until stop is called
                // or a write throws.
                while (running.get()) {
                    // Leftover data from a failed thread is written before new queue entries,
                    // keeping the byte order.
                    if (pendingInput != null) {
                        AppLog.debug(tag, "handle the last input data");
                        write(pendingInput.data, pendingInput.length);
                        pendingInput = null;
                    }

                    try {
                        // The 500 ms timeout lets the loop recheck the running flag when no USB
                        // data arrives; a timeout leaves lastBuffer null.
                        lastBuffer = inputQueue.poll(500, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        AppLog.debug(tag, "take input buffer error: " + e);
                    }

                    if (lastBuffer != null) {
                        write(lastBuffer.data, lastBuffer.length);
                    }
                }
            } catch (Exception e) {
                AppLog.debug(tag, "error=" + e);
            } finally {
                AppLog.debug(tag, "SocketOutThread end");

                // Closing a TCP socket's output stream closes the socket too, which also ends the
                // in thread's blocked read.
                try {
                    if (output != null) output.close();
                    if (socket != null) socket.close();
                } catch (Exception e) {
                    AppLog.debug(tag, "close socket error: " + e);
                }

                // Still running here means the loop ended on an exception, not on stop: the old in
                // thread is told to stop, the last polled buffer becomes pendingInput, and new
                // socket threads are started.
                if (running.get()) {
                    if (inThread != null) {
                        inThread.stopWork();
                        pendingInput = lastBuffer;
                        startSocketThread();
                    } else {
                        pendingInput = lastBuffer;
                        startSocketThread();
                    }
                }
            }
        }
    }

    /**
     * init starts the socket thread before the first buffer is queued; the out thread picks it up
     * on a later poll.
     */
    public UsbSocketBridge(UsbChannel channel, int localPort, int remotePort, byte[] firstInputBuffer, int bufferLenght) {
        usbChannel = channel;
        init(localPort, remotePort);

        try {
            inputQueue.put(new InputBuffer(firstInputBuffer, bufferLenght));
        } catch (InterruptedException e) {
            AppLog.debug(tag, "intputBuffers.put, error=" + e);
        }
    }

    /**
     * Only queues the incoming USB data, so the channel's callback does not wait on socket I/O.
     */
    @Override
    public void onUsbInput(byte[] buffer, int length) {
        try {
            inputQueue.put(new InputBuffer(buffer, length));
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppLog.debug(tag, "intputBuffers.put, error=" + e);
        }
    }

    /**
     * Threads see the cleared flag after their current poll or read, and the out thread's cleanup
     * then skips the restart.
     */
    public void stop() {
        AppLog.debug(tag, "stopProxy");
        running.set(false);
        inputQueue.clear();
    }

    private void init(int localPort, int remotePort) {
        this.localPort = localPort;
        this.remotePort = remotePort;
        // Type 0 selects TCP in startSocketThread; any other value selects UDP.
        this.connectionType = usbChannel.getChannelType();
        tag += localPort + "-" + remotePort + "-" + connectionType;
        buffer = new byte[16360];
        startSocketThread();
        usbChannel.setInputListener(this);
        usbChannel.setStateListener(connected -> {
            if(!connected) {
                stop();
            }
        });
    }

    /**
     * In UDP mode the datagram socket is bound to an ephemeral loopback port; if that fails, no
     * thread is started.
     */
    private void startSocketThread() {
        if (connectionType == 0) {
            inThread = new SocketInThread();
            inThread.start();
        } else {
            DatagramSocket dgram;

            try {
                dgram = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
            } catch (Exception e) {
                AppLog.warn(tag, "create DatagramSocket error: " + e);
                return;
            }

            SocketOutThread wk = new SocketOutThread(dgram);
            wk.start();
        }
    }
}
