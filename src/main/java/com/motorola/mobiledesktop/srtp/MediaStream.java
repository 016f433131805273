/*
 * Abstract base for streams that send RTP packets to one destination address and port. A subclass
 * supplies the packetizer, codec and surface. This class checks the destination in start, passes
 * the port to the packetizer, and tears everything down in stop. configure, start and stop are
 * synchronized on the instance, so they don't interleave across threads. The static block only
 * logs whether the MediaCodec class can be loaded, and nothing reads that result.
 */
package com.motorola.mobiledesktop.srtp;

import android.media.MediaCodec;
import android.view.Surface;

import app.util.AppLog;

import java.net.InetAddress;

public abstract class MediaStream implements Stream
{
    // checks through reflection whether the MediaCodec API is available

    static
    {
        try
        {
            // Loading by name turns an absent class into a caught ClassNotFoundException instead
            // of a failure to load this class.
            Class.forName("android.media.MediaCodec");

            AppLog.info("SRTP_MediaStream", "Phone supports the MediaCoded API");
        }
        catch (ClassNotFoundException e)
        {
            AppLog.info("SRTP_MediaStream","Phone does not support the MediaCodec API");
        }
    }

    // RTP packetizer

    protected rtp.RtpSession packetizer = null;

    // if true the MediaStream is streaming

    protected boolean streaming = false;

    // if true the MediaStream is configured

    protected boolean configured = false;

    protected int               port = 0;

    protected InetAddress destination = null;

    protected MediaCodec codec;

    protected Surface surface = null;

    @Override
    public synchronized void configure()
    {
        // This refuses while streaming; otherwise it only sets the configured flag, which stop
        // leaves as it is.
        if (streaming) throw new IllegalStateException("Can't be called while streaming.");

        configured = true;
    }

    @Override
    public boolean isStreaming()
    {
        return streaming;
    }

    @Override
    public void setDestinationAddress(InetAddress dest)
    {
        destination = dest;
    }

    @Override
    public void setDestinationPorts(int dport)
    {
        port = dport;
    }

    /**
     * Starts the stream.
     *
     */
    @Override
    public synchronized void start()
    {
        AppLog.debug("SRTP_MediaStream", "start  mDestination: " + destination + ", mRtpPort: " + port);

        // Both checks run before the packetizer is touched, so a stream with no address, or with a
        // port of 0 or below, fails with IllegalStateException and opens nothing.
        if (destination == null)
        {
            throw new IllegalStateException("No destination ip address set for the stream !");
        }

        if (port <= 0)
        {
            throw new IllegalStateException("No destination ports set for the stream !");
        }

        packetizer.initialize(port);
    }

    /**
     * Stops the stream.
     */
    @Override
    public synchronized void stop()
    {
        AppLog.debug("SRTP_MediaStream", "stop,mStreaming:  " + streaming);

        // The packetizer is stopped before it is closed, and the codec is stopped before it is
        // released; an exception in any of these is printed and the rest of the try block is
        // skipped.
        try
        {
            if (packetizer != null)
            {
                AppLog.debug("SRTP_MediaStream", "stop Packetizer:" + packetizer.getSessionId());
                packetizer.stop();
                packetizer.close();
                packetizer = null;
            }

            if (codec != null)
            {
                AppLog.debug("SRTP_MediaStream", "stop MediaCodec");
                codec.stop();
                codec.release();
                codec = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // This sits outside the try, so the surface is released and streaming is cleared even when
        // packetizer or codec teardown throws.
        if (surface != null) {
            AppLog.debug("SRTP_MediaStream", "release Surface");
            surface.release();
            surface = null;
        }
        streaming = false;
    }

    @Override
    public String toString()
    {
        return "MediaStream{" +
                "mStreaming=" + streaming +
                ", mConfigured=" + configured +
                ", mRtpPort=" + port +
                ", mDestination=" + destination +
                ", mMediaCodec=" + codec +
                ", mSurface=" + surface +
                '}';
    }
}
