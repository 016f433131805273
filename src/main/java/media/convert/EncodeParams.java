/*
 * Holds a video stream's size, bit rate and frame rate, and on creation runs a short AVC encoder
 * session to capture the SPS and PPS it produces for them. create builds the object and calls
 * probe, which feeds blank frames until the encoder reports its output format, then stores both
 * parameter sets as Base64 through encode. Any failure is logged and leaves sps and pps empty.
 */
package media.convert;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Base64;

import java.nio.ByteBuffer;

import app.util.AppLog;

/**
 * Encoder parameters of one video stream: size, bit rate and frame rate, and the H.264 SPS and PPS
 * (Base64, without start code) that an AVC encoder produces for them. The SPS and PPS are read
 * from a short test run of the encoder fed with blank NV21 frames; when no encoder runs they are
 * empty.
 */
public class EncodeParams {
    private static final String TAG = "EncodeParams";
    private static final long TIMEOUT_US = 10000L;
    private static final int MAX_FRAMES = 50;

    private final int width;
    private final int height;
    private final int bitRate;
    private final int frameRate;
    /**
     * Empty until probe reads the output format, and stays empty when no encoder could run.
     */
    private String sps = "";
    private String pps = "";

    private EncodeParams(int width, int height, int bitRate, int frameRate) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }

    public static EncodeParams create(Context context, int width, int height, int bitRate, int frameRate) {
        EncodeParams params = new EncodeParams(width, height, bitRate, frameRate);
        params.probe();
        return params;
    }

    private void probe() {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createEncoderByType("video/avc");
            int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            FrameConverter converter = new FrameConverter();
            converter.setSize(width, height);
            converter.setColorFormat(colorFormat);
            // One 4:2:0 semi-planar frame of width*height*3/2 bytes, e.g. 1382400 for 1280x720:
            // the luma plane first, then the interleaved chroma.
            byte[] frame = new byte[width * height * 3 / 2];
            java.util.Arrays.fill(frame, 0, width * height, (byte) 0x80);
            java.util.Arrays.fill(frame, width * height, frame.length, (byte) 0x80);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Runs at most MAX_FRAMES rounds and ends as soon as sps is set.
            for (int i = 0; i < MAX_FRAMES && sps.isEmpty(); i++) {
                int in = codec.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    byte[] data = converter.convert(frame.clone());
                    // The copy is capped to the input buffer's room so that a smaller buffer does
                    // not overflow.
                    int size = Math.min(buffer.remaining(), data.length);
                    buffer.put(data, 0, size);
                    // Timestamps are in microseconds and step by 1/frameRate second; for example,
                    // frame 3 at 30 fps is 100000, and Math.max avoids dividing by zero.
                    codec.queueInputBuffer(in, 0, size, i * 1000000L / Math.max(frameRate, 1), 0);
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The parameter sets arrive as the csd-0 and csd-1 buffers of the new output
                // format.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    sps = encode(outFormat.getByteBuffer("csd-0"));
                    pps = encode(outFormat.getByteBuffer("csd-1"));
                } else if (out >= 0) {
                    // Encoded frames are handed back unused so the encoder keeps its output
                    // buffers free.
                    codec.releaseOutputBuffer(out, false);
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "probe failed: " + e);
        } finally {
            if (codec != null) {
                try {
                    // stop throws when the codec never started, for example when configure failed,
                    // so the error is ignored and release still runs.
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
        }
    }

    /** Base64 of a parameter set with its 00 00 00 01 / 00 00 01 start code removed. */
    private static String encode(ByteBuffer csd) {
        if (csd == null) {
            return "";
        }
        byte[] bytes = new byte[csd.remaining()];
        // duplicate reads the bytes without moving the format buffer's position.
        csd.duplicate().get(bytes);
        int start = 0;
        // The 4-byte start code is checked first because it also begins with the 3-byte code's
        // zeros, and data no longer than the code itself is not stripped.
        if (bytes.length > 4 && bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 1) {
            start = 4;
        } else if (bytes.length > 3 && bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 1) {
            start = 3;
        }
        return Base64.encodeToString(bytes, start, bytes.length - start, Base64.NO_WRAP);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public String getSps() {
        return sps;
    }

    public String getPps() {
        return pps;
    }
}
