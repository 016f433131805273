/*
 * Presents an EfsFile as an OutputStream whose plain writes go to consecutive positions starting
 * at 0. The RdpFileOutputStream positional write can target any offset without moving that cursor,
 * and closing the stream closes the file.
 */
package com.motorola.mobiledesktop.efs;

import com.motorola.mobiledesktop.RdpFileOutputStream;

import java.io.OutputStream;

public class EfsFileOutputStream extends OutputStream implements RdpFileOutputStream {
    private EfsFile file;
    /**
     * Next write position; only the sequential writes advance it.
     */
    private long offset;

    protected EfsFileOutputStream(EfsFile file) {
        this.file = file;
    }

    @Override
    public void close() {
        this.file.close();
    }

    @Override
    public void flush() {
        try {
            super.flush();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void write(byte[] buffer) {
        write(buffer, 0, buffer.length);
    }

    @Override
    public synchronized void write(byte[] buffer, int off, int len) {
        this.file.write(buffer, off, this.offset, len);
        this.offset += (long) len;
    }

    @Override
    public void write(int value) {
        write(new byte[]{(byte) value}, 0, 1);
    }

    @Override
    public int write(long position, int length, byte[] buffer) {
        // Leaves the offset unchanged, so later sequential writes are not shifted by this call.
        return this.file.write(buffer, 0, position, length);
    }

    @Override
    public OutputStream getOutputStream() {
        return this;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
