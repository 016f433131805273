/*
 * InputStream over an EfsFile's shared remote handle that reads in sequence from its own position,
 * so several streams on one file keep separate offsets. Only the first close tells the file to
 * drop one reference; available and skip always throw.
 */
package com.motorola.mobiledesktop.efs;

import com.motorola.mobiledesktop.RdpFileInputStream;

import app.util.AppLog;

import java.io.IOException;
import java.io.InputStream;

public class EfsFileInputStream extends InputStream implements RdpFileInputStream {
    private EfsFile file;
    /**
     * Offset of the next sequential read; only read(byte[], int, int) advances it.
     */
    private long position;
    private boolean closed;
    private Object lock = new Object();
    protected EfsFileInputStream(EfsFile openedFile) {
        file = openedFile;
    }

    @Override
    public int available() throws IOException {
        throw new IOException("unsupported operation");
    }

    @Override
    public void close() {
        // The flag is checked and set under the lock, so only one close call reaches file.close
        // and lowers its open count.
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
        }

        file.close();
    }

    @Override
    protected void finalize() {
        if (!closed) {
            AppLog.error("ClipboardFileInputStream", "ClipboardFileInputStream isn't closed!");
        }
        close();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        throw new IOException("unsupported operation");
    }

    /**
     * Masks the byte to 0..255 so that -1 stays distinct from a byte value of 0xFF.
     */
    @Override
    public int read() throws IOException {
        byte[] buffer = new byte[1];
        int bytesRead = read(buffer, 0, 1);
        return bytesRead != -1 ? (0xff & buffer[0]) : -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * A null from the file, such as when no handle is open, becomes an IOException, and an empty
     * array means end of data and returns -1. Asking for 100 bytes at position 200 and getting 40
     * copies 40, moves position to 240 and returns 40.
     */
    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }

        byte[] dataRead = file.read(position, byteCount);
        if (dataRead == null) {
            throw new IOException();
        }

        int numBytesRead = dataRead.length;
        if (numBytesRead == 0) {
            return -1;
        } else {
            if (dataRead.length > 0) System.arraycopy(dataRead, 0, buffer, byteOffset, numBytesRead);
            position += numBytesRead;
            return numBytesRead;
        }
    }

    /**
     * Reads at an absolute offset without using or changing position and without the closed check.
     */
    @Override
    public byte[] read(long offset, int numBytesToRead) {
        return file.read(offset, numBytesToRead);
    }

    @Override
    public InputStream getInputStream() {
        return this;
    }
}
