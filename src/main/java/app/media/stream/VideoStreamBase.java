/*
 * Base for video streams that encode from a Surface with an H.264 MediaCodec and pass the output
 * to the stream's packetizer. setVideoQuality stores a copy in quality, but the encoder reads
 * pendingQuality, which subclasses refresh in configure. startSurfaceEncoding configures and
 * starts the encoder, registers its use with CodecCapabilityManager under a service type, and
 * starts the packetizer. stop and stopStreaming release that registration, and a service type of
 * -1 means none is registered.
 */
package app.media.stream;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import app.util.Logger;

import com.motorola.mobiledesktop.srtp.MediaStream;
import com.motorola.mobiledesktop.srtp.SessionBuilder;

import display.SupportedResolution;

import media.convert.EncodeParams;

import rdp.audio.CodecCapabilityManager;

import rtp.CodecBufferSink;

import java.io.IOException;

public abstract class VideoStreamBase extends MediaStream {

    protected EncodeParams encodeParams;
    protected VideoQuality quality = VideoQuality.DEFAULT;
    /**
     * Copied from DEFAULT at construction, and stays at DEFAULT until a subclass copies quality
     * into it.
     */
    protected VideoQuality pendingQuality = quality.clone();
    private String srtpKey;
    /**
     * Stays -1 until startSurfaceEncoding succeeds. stop uses it to decide whether capability
     * usage must be released.
     */
    private int serviceType = -1;
    private Context context;

    public VideoStreamBase(Context context) {
        this.context = context;
    }

    /**
     * Stores a copy, so later changes to the caller's object do not reach the stream. It does not
     * rebuild an encoder that is already running.
     */
    public void setVideoQuality(VideoQuality videoQuality) {
        this.quality = videoQuality.clone();
        Logger.debug("SRTP_VideoStream", "setVideoQuality: "
                + "FPS: " + quality.framerate + " ,Width: " + quality.width + " ,Height: " + quality.height
                + " ,Bitrate: " + quality.bitrate);
    }

    /**
     * Returns an empty string when there is no packetizer.
     */
    public String getSrtpKey() {
        if (packetizer != null) {
            return packetizer.getKey();
        } else {
            return "";
        }
    }

    /**
     * Acts only while streaming. It stops the packetizer and encoder and releases capability usage
     * using the size and frame rate in encodeParams, which must still be set at that point.
     */
    public void stopStreaming() {
        if (isStreaming()) {
            if (packetizer != null) {
                Logger.debug("SRTP_VideoStream", "mPacketizer stop");
                packetizer.stop();
            }
            if (codec != null) {
                Logger.debug("SRTP_VideoStream", "mMediaCodec stop");
                codec.stop();
                CodecCapabilityManager.removeVideoCapabilityUsage(serviceType, encodeParams.getWidth(),
                        encodeParams.getHeight(), encodeParams.getFrameRate());
            }
            streaming = false;
        }
    }

    @Override
    public synchronized void configure() {
        super.configure();
    }

    @Override
    public synchronized void start() {
        Logger.debug("SRTP_VideoStream", "start");
        super.start();
    }

    @Override
    public synchronized void stop() {
        Logger.debug("SRTP_VideoStream", "stop: " + serviceType);
        // Capability usage is released only when a service type was recorded.
        if (serviceType != -1) {
            CodecCapabilityManager.removeVideoCapabilityUsage(serviceType, encodeParams.getWidth(),
                    encodeParams.getHeight(), encodeParams.getFrameRate());
        }
        super.stop();
        // Clearing encodeParams makes the next configureEncoder derive fresh parameters from
        // pendingQuality.
        serviceType = -1;
        encodeParams = null;
    }

    @Override
    public String toString() {
        return "VideoStream{" + super.toString() + "}";
    }

    private void configureEncoder(boolean lessQP) {
        // Existing parameters, such as those a subclass built in configure, are reused.
        if (encodeParams == null) {
            encodeParams = EncodeParams.create(context,
                    pendingQuality.width, pendingQuality.height,
                    pendingQuality.bitrate,
                    pendingQuality.framerate);
            Logger.debug("SRTP_VideoStream", "new debugger");
        }

        try {
            codec = MediaCodec.createEncoderByType("video/avc");
            Logger.debug("SRTP_VideoStream", "new mediacodec");
        } catch (IOException e) {
            Logger.error("SRTP_VideoStream", e.toString());
            // A failure to create the encoder is reported as session error 1 with the packetizer's
            // session id and port, and then the stream is stopped.
            SessionBuilder.getInstance(context).notifySessionError(1,
                    packetizer.getSessionId(), port, e.toString());
            stop();
            return;
        }

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", encodeParams.getWidth(),
                encodeParams.getHeight());
        // Frame size and frame rate come from encodeParams, while bitrate comes from
        // pendingQuality.
        format.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, 60.0F);
        format.setInteger(MediaFormat.KEY_BIT_RATE, pendingQuality.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, encodeParams.getFrameRate());
        //COLOR_FormatSurface: input comes from a surface
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Input comes from a Surface, rate control uses a variable bitrate, and a key frame is
        // requested every second.
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // When set, vendor-specific keys raise the minimum quantizer for I, P and B frames to 15.
        if (lessQP) {
            Logger.debug("SRTP_VideoStream", "update qp to 15");
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-min", 15);
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-min", 15);
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-b-min", 15);
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Logger.debug("SRTP_VideoStream", " width: " + pendingQuality.width + " ,high: "
                + pendingQuality.height + " ,bitrate:" + pendingQuality.bitrate
                + " ,frame rate:" + pendingQuality.framerate);
    }

    /**
     * Returns the input Surface to render into. It returns null when there is no packetizer, when
     * the encoder cannot be created, or when capability registration fails.
     */
    public Surface startSurfaceEncoding(int serviceType) {
        if (packetizer == null) {
            Logger.error("SRTP_VideoStream", "mPacketizer null");
            return null;
        }
        Logger.debug("SRTP_VideoStream", "encodeWithMediaCodecSurface ,serviceType: " + serviceType);
        configureEncoder(SupportedResolution.lessQp);
        if (codec == null) {
            return null;
        }
        // MediaCodec allows createInputSurface only between configure and start, so this order is
        // fixed.
        surface = codec.createInputSurface();
        codec.start();
        // A refused registration reports session error 1, stops the stream and returns null.
        if (!CodecCapabilityManager.addVideoCapabilityUsage(serviceType, encodeParams.getWidth(),
                encodeParams.getHeight(), encodeParams.getFrameRate())) {
            SessionBuilder.getInstance(context).notifySessionError(1,
                    packetizer.getSessionId(), port, "addVideoCapabilityUsage failed");
            stop();
            return null;
        }

        packetizer.setDestination(destination, port);
        // The key is applied only when srtpKey is non-empty.
        if (!TextUtils.isEmpty(srtpKey)) {
            Logger.debug("SRTP_VideoStream", "mSrtpKey set");
            packetizer.setKey(srtpKey);
        }
        // The packetizer reads the encoded output from the codec through a CodecBufferSink.
        packetizer.setInputStream(new CodecBufferSink(codec));
        packetizer.start();
        streaming = true;
        // Recording the service type is what lets stop release this registration later.
        this.serviceType = serviceType;
        return surface;
    }


    /**
     * Returns the packetizer's session id, or -1 when there is no packetizer.
     */
    public long getTimestamp() {
        if (packetizer != null) {
            return packetizer.getSessionId();
        } else {
            return -1;
        }
    }
}
