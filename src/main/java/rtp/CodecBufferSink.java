package rtp;

import android.media.MediaCodec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the encoded output of a started MediaCodec as a stream. One read returns bytes of one
 * output buffer only, so a caller with a large enough array gets one whole buffer per read.
 */
public class CodecBufferSink extends InputStream {

    private final MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private ByteBuffer current;
    private int index = -1;
    private volatile boolean closed;

    public CodecBufferSink(MediaCodec codec) {
        this.codec = codec;
    }

    /** Presentation time in microseconds of the buffer last read from. */
    public long getPresentationTimeUs() {
        return info.presentationTimeUs;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        while (current == null || !current.hasRemaining()) {
            if (index >= 0) {
                codec.releaseOutputBuffer(index, false);
                index = -1;
            }
            if (closed) {
                return -1;
            }
            try {
                index = codec.dequeueOutputBuffer(info, 500000);
            } catch (IllegalStateException e) {
                throw new IOException(e);
            }
            if (index >= 0) {
                current = codec.getOutputBuffer(index);
                current.position(info.offset);
                current.limit(info.offset + info.size);
            } else if (Thread.interrupted()) {
                throw new IOException("interrupted");
            }
        }
        int n = Math.min(len, current.remaining());
        current.get(b, off, n);
        return n;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int available() {
        return current == null ? 0 : current.remaining();
    }

    @Override
    public void close() {
        closed = true;
    }
}
