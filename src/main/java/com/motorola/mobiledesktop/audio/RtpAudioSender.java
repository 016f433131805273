package com.motorola.mobiledesktop.audio;

import android.content.Context;

import app.util.AppLog;

import rtp.CodecBufferSink;
import rtp.RtpSession;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Sends the AAC frames read from the input stream as RTP packets in MPEG4-GENERIC AAC-hbr mode
 * (RFC 3640): one AU header (13-bit size, 3-bit index) before each frame, as the session
 * description of RfAudioUtils announces.
 */
public class RtpAudioSender extends RtpSession implements Runnable {

    private static final String TAG = "RFAudioSender";

    private Thread thread;
    private AudioOutput audioInput;

    public RtpAudioSender(Context ctx, InetAddress localAddr) {
        super(ctx, localAddr);
    }

    public void setSampleRate(int sampleRate) {
        sender.setClockRate(sampleRate);
    }

    public void setAudioInput(AudioOutput audioInput) {
        this.audioInput = audioInput;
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
        byte[] frame = new byte[8192];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                int len = fis.read(frame, 0, frame.length);
                if (len < 0) break;
                if (len == 0 || len > 1300 - 16) continue;
                long ts = fis instanceof CodecBufferSink ? ((CodecBufferSink) fis).getPresentationTimeUs() * 1000L : System.nanoTime();
                buffer = sender.acquireBuffer();
                buffer[12] = 0;
                buffer[13] = 0x10;
                buffer[14] = (byte) (len >> 5);
                buffer[15] = (byte) (len << 3);
                System.arraycopy(frame, 0, buffer, 16, len);
                sender.writeTimestamp(ts);
                sender.markPayload();
                sendData(16 + len);
            }
        } catch (Exception e) {
            // Also ends on the interrupt from stop() while waiting for a free packet slot.
            AppLog.debug(TAG, "sender stopped: " + e);
        }
    }
}
