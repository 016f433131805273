/*
 * H.264 video stream sent over SRTP. configure snapshots the requested quality into pendingQuality
 * and derives encoder parameters plus SPS/PPS from it. start then decodes those parameter sets
 * from Base64 and hands them to the SrtpPacketizer before starting the base stream, so configure
 * must come first.
 */
package app.media.stream;

import android.content.Context;
import android.util.Base64;

import app.util.Logger;

import media.convert.EncodeParams;

import rtp.SrtpPacketizer;

import srtp.SrtpMp4Config;

import java.net.InetAddress;

public class H264SrtpStream extends VideoStreamBase {
    private SrtpMp4Config spsPps;
    private Context context;

    public H264SrtpStream(Context context, InetAddress hostAddress) {
        super(context);
        this.context = context;
        packetizer = new SrtpPacketizer(context, hostAddress);
    }


    private SrtpMp4Config fetchSpsPps() {
        return createSpsPps();
    }

    private SrtpMp4Config createSpsPps() {
        Logger.debug("SRTP_H264Stream", "testMediaCodecAPI");
        // Assigning encodeParams here makes configureEncoder reuse these parameters instead of
        // building new ones.
        encodeParams = EncodeParams.create(context,
                pendingQuality.width, pendingQuality.height,
                pendingQuality.bitrate,
                pendingQuality.framerate);
        return new SrtpMp4Config(encodeParams.getSps(), encodeParams.getPps());
    }

    @Override
    public synchronized void configure() {
        super.configure();
        pendingQuality = quality.clone();
        spsPps = fetchSpsPps();
    }

    @Override
    public synchronized void start() {
        Logger.debug("SRTP_H264Stream", "start");
        if (!streaming) {
            // Without both parameter sets the stream does not start; only a warning is logged.
            if (spsPps != null && spsPps.getPps() != null && spsPps.getSps() != null) {
                // NO_WRAP decodes Base64 without line breaks. The decoded PPS is passed first and
                // the SPS second to setParameterSets.
                byte[] pps = Base64.decode(spsPps.getPps(), Base64.NO_WRAP);
                byte[] sps = Base64.decode(spsPps.getSps(), Base64.NO_WRAP);
                ((SrtpPacketizer) packetizer).setParameterSets(pps, sps);
                super.start();
            } else {
                Logger.warn("SRTP_H264Stream", "get sps pps failed!");
            }
        }
    }

}
