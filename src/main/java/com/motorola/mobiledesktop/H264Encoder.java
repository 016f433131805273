/*
 * Wraps an asynchronous MediaCodec AVC encoder fed from a persistent input surface. create builds
 * the codec, the surface and the format together. start registers the output callback and starts
 * the codec, stop returns it to a configured state on the same surface, and release frees both.
 * Encoded frames go to one listener, which may be swapped at any time.
 */
package com.motorola.mobiledesktop;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.util.AppLog;
import resolution.SupportedResolution;

import java.nio.ByteBuffer;

/**
 * H.264 surface encoder of the remote display. The input surface stays the same across
 * stop and start, so the virtual display keeps drawing into it.
 */
public class H264Encoder {
    private static final String TAG = "H264Encoder";

    public interface OnFrameAvailableListener {
        void onFrameAvailable(MediaCodec.BufferInfo info, ByteBuffer frameBuffer);
    }

    private final SupportedResolution mConfig;
    private int mBitRate;
    private MediaCodec mCodec;
    private Surface mInputSurface;
    private boolean mRunning = false;
    /**
     * Volatile because the codec callback reads it on the handler's thread while other threads may
     * replace it.
     */
    private volatile OnFrameAvailableListener mListener;

    private H264Encoder(SupportedResolution config, int bitRate) {
        mConfig = config;
        mBitRate = bitRate;
    }

    /** Returns an encoder with its input surface ready, or one without a surface if no codec is available. */
    public static H264Encoder create(SupportedResolution config, int bitRate) {
        H264Encoder encoder = new H264Encoder(config, bitRate);
        try {
            encoder.mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            encoder.mInputSurface = MediaCodec.createPersistentInputSurface();
            // On any failure, whatever was made is released; the caller still gets an encoder,
            // with a null codec and surface, on which start, stop and setBitRate do nothing.
            encoder.configure();
        } catch (Exception e) {
            AppLog.error(TAG, "create encoder failed: " + e);
            encoder.release();
        }
        return encoder;
    }

    private void configure() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mConfig.width, mConfig.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) mConfig.frameRate);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        // One key frame per second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Must follow configure; reattaching the persistent surface here is what lets it survive a
        // stop.
        mCodec.setInputSurface(mInputSurface);
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mListener = listener;
    }

    /** Starts encoding; frames are handed to the listener on the handler's thread. */
    public synchronized void start(Handler handler) {
        if (mCodec == null || mRunning) {
            return;
        }
        mCodec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            }

            @Override
            public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // Read once into a local, so a concurrent set to null cannot slip in between the
                // null check and the call.
                OnFrameAvailableListener listener = mListener;
                if (buffer != null && listener != null && info.size > 0) {
                    // Narrows the buffer to this frame's bytes, e.g. offset 0 and size 4096 give
                    // position 0 and limit 4096; the listener must copy what it needs, because the
                    // buffer is handed back right after.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    listener.onFrameAvailable(info, buffer);
                }
                // Released in every case, skipped buffers included, so the codec keeps getting its
                // output buffers back.
                codec.releaseOutputBuffer(index, false);
            }

            @Override
            public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                AppLog.error(TAG, "encoder error: " + e);
            }

            @Override
            public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
                AppLog.debug(TAG, "output format: " + format);
            }
        }, handler);
        mCodec.start();
        mRunning = true;
    }

    /** Stops encoding; a later start resumes on the same input surface. */
    public synchronized void stop() {
        if (mCodec == null || !mRunning) {
            return;
        }
        mRunning = false;
        try {
            mCodec.stop();
            // MediaCodec.stop leaves the codec unconfigured, so it is configured again at once
            // with the current bit rate, ready for the next start on the same surface.
            configure();
        } catch (Exception e) {
            AppLog.error(TAG, "stop encoder failed: " + e);
        }
    }

    public synchronized void setBitRate(int bitRate) {
        mBitRate = bitRate;
        // While running, the new rate is applied live; mBitRate is also what each later configure
        // uses.
        if (mCodec != null && mRunning) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate);
            mCodec.setParameters(params);
        }
    }

    public synchronized void release() {
        mRunning = false;
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
                // not started
            }
            mCodec.release();
            // Clearing the codec makes later start, stop and setBitRate calls no-ops.
            mCodec = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
