package rtp;

import android.content.Context;

import app.util.AppLog;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Sends the H.264 access units read from the input stream as RTP packets (RFC 6184): a NAL unit
 * that fits goes in one packet, a larger one is cut into FU-A fragments. SPS and PPS are sent
 * before each IDR picture.
 */
public class SrtpPacketizer extends RtpSession implements Runnable {

    private static final String TAG = "SRTP_H264Packetizer";
    private static final int MAX_PAYLOAD = 1300 - 12 - 2;

    private byte[] pps;
    private byte[] sps;
    private Thread thread;

    public SrtpPacketizer(Context ctx, InetAddress localAddr) {
        super(ctx, localAddr);
        sender.setClockRate(90000);
    }

    public void setParameterSets(byte[] pps, byte[] sps) {
        this.pps = pps;
        this.sps = sps;
    }

    @Override
    public void start() {
        if (thread == null) {
            sender.start();
            thread = new Thread(this, TAG);
            thread.start();
        }
    }

    @Override
    public void stop() {
        if (thread != null) {
            thread.interrupt();
            try {
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        byte[] frame = new byte[1024 * 1024];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                int len = fis.read(frame, 0, frame.length);
                if (len < 0) break;
                long ts = fis instanceof CodecBufferSink ? ((CodecBufferSink) fis).getPresentationTimeUs() * 1000L : System.nanoTime();
                sendAccessUnit(frame, len, ts);
            }
        } catch (Exception e) {
            // Also ends on the interrupt from stop() while waiting for a free packet slot.
            AppLog.debug(TAG, "packetizer stopped: " + e);
        }
    }

    /** Splits an Annex B buffer on its start codes and sends each NAL unit. */
    void sendAccessUnit(byte[] data, int len, long ts) {
        int start = nextNal(data, 0, len);
        if (start < 0) start = 0;
        while (start < len) {
            int next = nextNal(data, start, len);
            int end = next < 0 ? len : next - 3;
            while (end > start && data[end - 1] == 0) end--;
            if ((data[start] & 0x1F) == 5 && sps != null && pps != null) {
                sendNal(sps, 0, sps.length, ts, false);
                sendNal(pps, 0, pps.length, ts, false);
            }
            sendNal(data, start, end - start, ts, next < 0);
            if (next < 0) break;
            start = next;
        }
    }

    /** Index just after the next 00 00 01 start code at or after from, or -1. */
    private static int nextNal(byte[] d, int from, int len) {
        for (int i = from; i + 2 < len; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) return i + 3;
        }
        return -1;
    }

    private void sendNal(byte[] d, int off, int n, long ts, boolean last) {
        if (n <= 0) return;
        if (n <= MAX_PAYLOAD + 1) {
            buffer = sender.acquireBuffer();
            System.arraycopy(d, off, buffer, 12, n);
            sender.writeTimestamp(ts);
            if (last) sender.markPayload();
            sendData(12 + n);
            return;
        }
        byte header = d[off];
        int pos = off + 1;
        int remain = n - 1;
        boolean first = true;
        while (remain > 0) {
            int chunk = Math.min(remain, MAX_PAYLOAD);
            buffer = sender.acquireBuffer();
            buffer[12] = (byte) ((header & 0x60) | 28);
            buffer[13] = (byte) ((header & 0x1F) | (first ? 0x80 : 0) | (chunk == remain ? 0x40 : 0));
            System.arraycopy(d, pos, buffer, 14, chunk);
            sender.writeTimestamp(ts);
            if (last && chunk == remain) sender.markPayload();
            sendData(14 + chunk);
            pos += chunk;
            remain -= chunk;
            first = false;
        }
    }
}
