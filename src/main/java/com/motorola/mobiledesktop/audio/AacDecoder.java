/*
 * Turns AAC frames carried in RTP packets into PCM for an RFAudioInput. The constructor sets up a
 * raw, non-ADTS AAC MediaCodec decoder from an AudioSpecificConfig built from the sample rate and
 * channel count. decodeAccessUnits splits a packet into frames by its AU headers, queues each
 * frame, and drains whatever PCM is ready to the sink right after it. If the decoder could not be
 * created, later calls do nothing; release frees the codec and has the same effect afterwards.
 */
package com.motorola.mobiledesktop.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.util.AppLog;

import java.nio.ByteBuffer;

/**
 * Decodes the AAC access units of one RTP packet (MPEG4-GENERIC AAC-hbr, RFC 3640) to PCM and
 * writes the PCM to the RF audio input.
 */
public class AacDecoder {

    private static final String TAG = "RFAudioAacDecoder";

    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Reused for every output buffer and grown only when a decoded buffer is larger than 8192
     * bytes, so steady decoding allocates nothing.
     */
    private byte[] pcm = new byte[8192];

    public AacDecoder(int sampleRate, int channelCount) {
        try {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_IS_ADTS, 0);
            // Without ADTS headers the decoder learns the object type, rate and channels only from
            // this csd-0 config.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(audioSpecificConfig(sampleRate, channelCount)));
            codec = MediaCodec.createDecoderByType("audio/mp4a-latm");
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (Exception e) {
            AppLog.error(TAG, "decoder init failed: " + e);
            codec = null;
        }
    }

    /** AAC LC AudioSpecificConfig: 5 bits object type, 4 bits frequency index, 4 bits channels. */
    static byte[] audioSpecificConfig(int sampleRate, int channelCount) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        // Index 4 is 44100 Hz, used when the rate is not in the table; the loop overwrites it on
        // an exact match.
        int freq = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) freq = i;
        }
        // Object type 2 (AAC LC) takes the top 5 bits. For 48000 Hz, stereo: freq index 3, so 4096
        // | 384 | 16 = 4496 = 0x1190, giving bytes 0x11 and 0x90.
        int config = (2 << 11) | (freq << 7) | (channelCount << 3);
        return new byte[]{(byte) (config >> 8), (byte) config};
    }

    /**
     * Takes an RTP packet: 12 header bytes, the AU-headers-length in bits, the AU headers, then
     * the frames back to back.
     */
    public void decodeAccessUnits(byte[] packet, int length, RFAudioInput sink) {
        // A packet shorter than 16 bytes cannot hold the 12-byte header, the 2-byte headers length
        // and one 2-byte AU header.
        if (codec == null || length < 16) return;
        // The AU-headers-length counts bits and each AU header is 16 bits. For example, 0x0020 =
        // 32 bits gives count 2, and the first frame starts at byte 14 + 2 * 2 = 18.
        int headersBits = ((packet[12] & 0xFF) << 8) | (packet[13] & 0xFF);
        int count = headersBits / 16;
        int pos = 14 + count * 2;
        for (int i = 0; i < count && pos < length; i++) {
            // The top 13 bits of each AU header are the frame size in bytes; the low 3 index bits
            // are dropped by the shift. A header of 0x0A08 gives 2568 >> 3 = 321 bytes.
            int size = (((packet[14 + i * 2] & 0xFF) << 8) | (packet[15 + i * 2] & 0xFF)) >> 3;
            // Clipping to the bytes left in the packet keeps a frame from reading past length; a
            // clipped frame is still queued.
            size = Math.min(size, length - pos);
            queue(packet, pos, size);
            pos += size;
            // Draining after every frame hands out PCM as soon as the codec produces it instead of
            // waiting for the whole packet.
            drain(sink);
        }
    }

    private void queue(byte[] data, int off, int size) {
        // Waits up to 10 ms (the timeout is in microseconds) for a free input slot; if none frees
        // up, only this frame is lost.
        int in = codec.dequeueInputBuffer(10000);
        if (in < 0) {
            AppLog.warn(TAG, "no input buffer, frame dropped");
            return;
        }
        ByteBuffer buf = codec.getInputBuffer(in);
        buf.clear();
        buf.put(data, off, size);
        // The timestamp is the current monotonic time in microseconds, not the RTP timestamp.
        codec.queueInputBuffer(in, 0, size, System.nanoTime() / 1000, 0);
    }

    private void drain(RFAudioInput sink) {
        int out;
        // A zero timeout polls without blocking; the loop ends at the first negative result, which
        // covers both no output ready and the codec's informational codes.
        while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer buf = codec.getOutputBuffer(out);
            // Grows the buffer to the largest output seen so far, so no later decoded buffer of
            // that size is cut short.
            if (info.size > pcm.length) pcm = new byte[info.size];
            buf.position(info.offset);
            buf.get(pcm, 0, info.size);
            codec.releaseOutputBuffer(out, false);
            // The output slot is released before the PCM is written to the sink, so the copy in
            // pcm is what the sink receives.
            if (info.size > 0) sink.writeAudio(pcm, 0, info.size);
        }
    }

    public void release() {
        if (codec != null) {
            try {
                // stop throws IllegalStateException in some codec states; release is still called
                // so the codec's resources are freed either way.
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
