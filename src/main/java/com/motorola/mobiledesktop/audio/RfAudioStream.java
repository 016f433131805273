/*
 * Sends audio captured from an AudioOutput source to a remote destination as AAC over RTP,
 * building on MediaStream. configure() lazily creates an RtpAudioSender packetizer.
 * startEncoding() then starts capture, sets up an AAC-LC encoder at 44100 Hz stereo, runs a thread
 * that feeds PCM reads into encoder input buffers, and hands encoder output to the packetizer
 * through a CodecBufferSink. setInput() must be called before startEncoding(), or nothing starts.
 * stop() interrupts the feed thread before delegating to MediaStream.
 */
package com.motorola.mobiledesktop.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.util.AppLog;

import com.motorola.mobiledesktop.srtp.MediaStream;

import lombok.SneakyThrows;

import rtp.CodecBufferSink;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public class RfAudioStream extends MediaStream {
    private InetAddress localAddress;

    Context context;

    /**
     * Capture source read by the feed thread. If it is null, startEncoding() returns without
     * starting anything.
     */
    private AudioOutput audioInput;

    private Thread sendThread = null;

    /**
     * Read only when startEncoding() builds the encoder format. A later change does not affect a
     * running encoder, and the logged SDP always advertises 128.
     */
    private int bitrate = 128 * 1000; //  default bitrate 128kbps

    public RfAudioStream(InetAddress localAddress, Context context) {
        this.context = context;
        this.localAddress = localAddress;
    }

    @Override
    public synchronized void configure() {
        super.configure();
        // Kept across repeated configure calls, so the session id and key stay stable.
        if (packetizer == null) {
            packetizer = new RtpAudioSender(context, localAddress);
        }
    }

    @Override
    public synchronized void start() {
        // A no-op while already streaming.
        if (!streaming) {
            configure();
            super.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (streaming) {
            AppLog.debug("RFAudioStream", "Interrupting threads...");
            // Null when startEncoding() never ran.
            if (sendThread !=null) {
                sendThread.interrupt();
            }
            super.stop();
        }
    }

    public void setInput (AudioOutput input) {
        audioInput = input;
    }

    /**
     * Returns -1 before configure() has created the packetizer.
     */
    public long getSessionId() {
        if (packetizer != null) {
            return packetizer.getSessionId();
        }
        return -1;
    }

    public String getKey() {
        if (packetizer != null) {
            return packetizer.getKey();
        }
        return "";
    }

    public void setBitrate(int value) {
        bitrate = value;
    }

    /**
     * audio input: AudioRecord
     * audio encoding: MediaCodec (AAC)
     */
    @SneakyThrows
    public void startEncoding() {
        if (audioInput == null) {
            AppLog.debug("RFAudioStream", "RFAudio encodeWithMediaCodec error mRFAudioInput is null");
            return;
        }

        // Used as the read chunk size, the encoder's maximum input size and the scratch buffer
        // length.
        int minSize = audioInput.getMinBufferSize();

        audioInput.start();

        AppLog.debug("RFAudioStream", "encodeWithMediaCodec mDestination = " + destination + " mRtpPort" + port);
        ((RtpAudioSender)packetizer).setSampleRate(44100);
        packetizer.setDestination(destination, port);

        codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minSize);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        final CodecBufferSink sink = new CodecBufferSink(codec);
        // Input buffers come from this array, indexed by the index that dequeueInputBuffer
        // returns.
        final ByteBuffer[] inputBuffers = codec.getInputBuffers();
        final byte[] buffer = new byte[minSize];

        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        // Waits up to 10000 µs (10 ms). A negative result means no buffer was
                        // free; it is logged and the loop tries again.
                        final int bufferIndex = codec.dequeueInputBuffer(10000);
                        if (bufferIndex >= 0 && audioInput != null) {
                            inputBuffers[bufferIndex].clear();
                            int len = audioInput.readAudio(buffer, 0,
                                    minSize);
                            inputBuffers[bufferIndex].put(buffer);
                            inputBuffers[bufferIndex].flip();

                            if (len == AudioRecord.ERROR_INVALID_OPERATION || len == AudioRecord.ERROR_BAD_VALUE) {
                                AppLog.error("RFAudioStream", "An error occured with the AudioRecord API !");
                            }

                            // The queued size is len, with negative error codes clamped to 0. The
                            // timestamp is in microseconds, so a nanoTime of 2,000,000,000 gives
                            // 2,000,000.
                            codec.queueInputBuffer(bufferIndex, 0, (len < 0 ? 0 : len), (System.nanoTime() / 1000), 0);
                        } else {
                            AppLog.error("RFAudioStream", "bufferIndex = " + bufferIndex);
                        }
                    }
                } catch (RuntimeException e) {
                    AppLog.error("RFAudioStream", "Encoder feed loop failed: " + e);
                    e.printStackTrace();
                    RfAudioStream.this.stop();
                }
            }
        });

        sendThread.start();

        // The packetizer pulls encoded output from the codec through this sink.
        packetizer.setInputStream(sink);

        ((RtpAudioSender) packetizer).setAudioInput(audioInput);

        packetizer.start();

        // Set only after the packetizer is running, which makes start() and stop() treat the
        // stream as live.
        streaming = true;

        // Only builds and logs the description; nothing is returned.
        RfAudioUtils.buildSessionDescription(port, destination);
    }
}
