/*
 * Streams the bytes of one clipboard file by pulling chunks through the shared
 * RdpClipboardManager. Construction locks the remote file. Each bulk read asks the manager's
 * native reader for up to byteCount bytes at the running offset and then advances that offset.
 * Close hands the file back to the manager only once. The positional read(long, int) ignores the
 * running offset and delegates to the manager's readClipboardFile.
 */
package com.motorola.mobiledesktop.clipboard;

import com.motorola.mobiledesktop.RdpFileInputStream;

import app.util.AppLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ClipboardFileInputStream extends InputStream implements RdpFileInputStream {

    private ClipboardFile file;
    private RdpClipboardManager clipboardManager;
    private long offset;
    private Object lock = new Object();
    private boolean closed;

    protected ClipboardFileInputStream(ClipboardFile file) {
        this.file = file;
        clipboardManager = RdpClipboardManager.getInstance();
        // The lock taken here is paired with closeClipboardFile in close, so every opened stream
        // has to be closed.
        clipboardManager.lockRemoteFile(this.file);
    }

    @Override
    public int available() throws IOException {
        throw new IOException("unsupported operation");
    }

    @Override
    public void close() {
        // The lock-guarded flag lets close run only once; a second call, including the one from
        // finalize, returns before telling the manager again.
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
        }

        clipboardManager.closeClipboardFile(file);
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

    @Override
    public int read() throws IOException {
        // The single-byte read goes through the bulk read; masking with 0xff turns a signed byte
        // such as -1 into 255, so -1 is returned only at end of stream.
        byte[] buffer = new byte[1];
        if (read(buffer, 0, 1) != -1) {
            return buffer[0] & 0x000000ff;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }

        if (!clipboardManager.isInitialized()) {
            throw new FileNotFoundException("Clipboard closed");
        }

        // The offset field is the position in the remote file; byteOffset is only the index into
        // the caller's buffer.
        byte[] data = clipboardManager.nativeReadClipboardFile(file.getClipDataId(),
            file.getFileIndex(), offset, byteCount);
        if (data == null) {
            throw new IOException();
        }

        int count = data.length;

        // An empty chunk means end of file, while a null chunk is treated above as a read failure.
        if (count == 0) {
            return -1;
        }

        if (data.length > 0) {
            // The returned chunk is copied whole, so it has to fit in buffer starting at
            // byteOffset.
            System.arraycopy(data, 0, buffer, byteOffset, count);
        }

        // Example: after reads that return 4096 and then 100 bytes, the next request starts at
        // offset 4196.
        offset = offset + count;

        return count;
    }

    @Override
    public byte[] read(long offset, int size) {
        return clipboardManager.readClipboardFile(file, offset, size);
    }

    @Override
    public InputStream getInputStream() {
        return this;
    }
}
