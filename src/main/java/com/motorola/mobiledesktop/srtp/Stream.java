package com.motorola.mobiledesktop.srtp;

import java.net.InetAddress;

/**
 * Session calls setDestinationAddress before start. configure may run earlier, and stop may follow
 * at any point.
 */
public interface Stream
{
    /**
     * Just configure the stream without starting it.
     *
     * @throws IllegalStateException Thrown when the stream is already started.
     *
     */
    public void configure();

    /**
     * Starts the stream.
     *
     */
    public void start();

    /**
     * Stops the stream.
     *
     */
    public void stop();

    /**
     * Indicates whether or not the stream is streaming.
     *
     */
    public boolean isStreaming();

    /**
     * Sets the address the stream should send RTP packets to.
     *
     * @param dest  The IP of the destination
     *
     */
    public void setDestinationAddress(InetAddress dest);

    /**
     * Specifies the destination port that should be used.
     *
     * @param dport Specifies the destination port for the stream
     *
     */
    public void setDestinationPorts(int dport);

}
