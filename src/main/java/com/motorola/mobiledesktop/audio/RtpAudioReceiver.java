/*
 * RtpAudioReceiver binds a UDP socket on a free port when it is constructed, so the port can be
 * advertised before any data arrives. setupSession stores the RFAudioInput sink, creates an SRtp
 * session from the base64-decoded key and records the rate and channels. initWorkers then starts
 * two threads: a listener that copies each datagram into a shared blocking queue, and a decoder
 * that takes packets, unprotects them and passes them with the sink to an AacDecoder. The queue is
 * the only handoff between the two threads. stop shuts down the listener, joins the decoder,
 * destroys the SRtp session and closes the socket.
 */
package com.motorola.mobiledesktop.audio;

import android.util.Base64;

import com.motorola.srtp.SRtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;

import app.util.AppLog;

/**
 * Receive audio data from ready for desktop over RTP
 */
public class RtpAudioReceiver {
    /**
     * Backlog size at which the decoder discards all queued packets.
     */
    private static final int MAX_QUEUE_SIZE = 25;
    /**
     * A datagram longer than this is truncated by receive, and the excess bytes are lost.
     */
    private static final int MAX_RECEIVE_BUFFER_SIZE = 1300;
    private static final String TAG = "RFAudioInputService";
    private SocketListenerThread listenerThread;
    private DecodeQueueThread decodeThread;
    /**
     * Unbounded, so put never blocks; the size limit is enforced only by the decoder clearing the
     * queue.
     */
    private LinkedBlockingQueue<byte[]> packetQueue;
    private RFAudioInput audioSink;
    private int sampleRate;
    private int audioFormat;
    private int channelCount;

    private SRtp srtp;
    /**
     * Stays 0 until setupSession creates the session.
     */
    private long sessionId = 0;
    /**
     * Stays 0 if no socket could be opened, and is set to -1 by stop.
     */
    private int localPort;
    private DatagramSocket socket;

    public RtpAudioReceiver() {
        packetQueue = new LinkedBlockingQueue<>();
        socket = openAvailableSocket();
        if (null != socket) {
            localPort = socket.getLocalPort();
        } else {
            AppLog.error(TAG, "RFAudioInputService create socket failed");
        }
    }

    /**
     * Nulling srtp makes unprotectPacket return null from then on.
     */
    private void destroySrtpSession() {
        if (srtp != null) {
            srtp.destroySession(sessionId);
            srtp = null;
        }
    }

    class SocketListenerThread extends Thread {
        public boolean listening;
        byte[] data;
        /**
         * One buffer is reused for every receive, so each packet is copied out before it is
         * queued.
         */
        byte[] receiveData = new byte[MAX_RECEIVE_BUFFER_SIZE];
        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

        public SocketListenerThread() {
            AppLog.debug(TAG, "SocketListener init");
            listening = true;
            // The thread starts from the constructor, so a new instance is already listening.
            start();
        }

        /**
         * Closing the socket makes the blocked receive throw a SocketException, which ends the
         * loop; the thread is not joined.
         */
        public void shutdown() {
            Thread.yield();
            listening = false;
            if (null != socket) {
                socket.close();
                socket = null;
            }
        }

        /** Reads actual data from PC.
         *
         */
        @Override
        public void run() {
            AppLog.debug(TAG, "SocketListener run");
            while (listening) {
                try {
                    // Blocks until a datagram arrives; getLength then gives this packet's real
                    // size.
                    socket.receive(receivePacket);
                    if(receivePacket.getData() != null) {
                        // Example: a 200-byte datagram yields a 200-byte array, not a 1300-byte
                        // one.
                        data = new byte[receivePacket.getLength()];
                        System.arraycopy(receivePacket.getData(), 0, data, 0, receivePacket.getLength());
                    }

                    if (data != null) {
                        try {
                            packetQueue.put(data);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }catch(SocketException e){
                    // A SocketException, including the close done by shutdown, ends the loop;
                    // other IOExceptions are logged and the loop goes on.
                    AppLog.error(TAG, "create Socket error:" + e.getMessage());
                    break;
                } catch (IOException e) {
                    AppLog.error(TAG, e.getMessage());
                }
            }

            // Closes the socket on exit unless shutdown has already closed and cleared it.
            if (socket != null) {
                socket.close();
                socket = null;
            }

            AppLog.debug(TAG, "SocketListener stopped");
        }
    }

    class DecodeQueueThread extends Thread {
        public boolean running;
        /**
         * Built from sampleRate and channelCount when the thread is constructed, so setupSession
         * must run before initWorkers.
         */
        private AacDecoder decoder;
        byte[] writeData;
        byte[] decodeData;

        public DecodeQueueThread() {
            AppLog.debug(TAG, "HandleQueueThread init");

            try {
                decoder = new AacDecoder(sampleRate, channelCount);
                running = true;
                start();
            } catch (IllegalThreadStateException e1) {
                e1.printStackTrace();
            }

            AppLog.debug(TAG, "HandleQueueThread start run");
        }

        public void shutdown() {
            Thread.yield();

            // Pending packets are discarded rather than decoded during shutdown.
            packetQueue.clear();

            running = false;
            // Wakes a take() that waits on the empty queue, so the loop sees running and ends.
            interrupt();
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            AppLog.debug(TAG, "HandleQueueThread release");

            // The decoder is released here, once run has ended, so no packet is decoded with it.
            if (null != decoder) {
                decoder.release();
                decoder = null;
            }
        }

        /** Handle actual data from PC
         * decodeAccessUnits will decode the packet passed to this method
         */
        @Override
        public void run() {
            AppLog.debug(TAG, "HandleQueueThread  run RFAudioInput started");

            // Decode packets
            while (running) {
                writeData = null;
                try {
                    // just get first data in queue
                    writeData = packetQueue.take();
                    // Drop queued data when it falls too far behind
                    if (packetQueue.size() >=  MAX_QUEUE_SIZE) {
                        // Example: if 30 packets remain after a take, all 30 are cleared, while
                        // the packet just taken is still decoded.
                        AppLog.debug(TAG, "drop audio input date, delay size = " + packetQueue.size());
                        packetQueue.clear();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // After an interrupt, writeData stays null and no unprotect is attempted.
                if(writeData != null) {
                    // decrypt the SRTP packet then store in decodeData
                    decodeData = unprotectPacket(writeData , writeData.length);
                }

                // Skip short packets and if audio sink is not set up
                if (decodeData != null && decoder != null && audioSink != null && decodeData.length > 16) {
                    // Packets of 16 bytes or fewer are skipped; the sink is passed along with the
                    // decrypted payload.
                    decoder.decodeAccessUnits(decodeData, decodeData.length, audioSink);
                }
            }
            AppLog.debug(TAG, "HandleQueueThread stopped");

        }

    }

    private byte[] unprotectPacket(byte[] data, int length) {
        // Without an SRtp session the result is null, and the decode step then skips the packet.
        if (srtp != null) {
            return srtp.unprotect(sessionId , data, length);
        }

        return null;
    }

    /**
     * Port 0 asks the system for any free port. Up to five attempts are made, and the method
     * returns null if every one fails.
     */
    private DatagramSocket openAvailableSocket() {
        for (int i = 0 ; i < 5 ; i ++) {
            try {
                DatagramSocket socket = new DatagramSocket(0);
                AppLog.debug(TAG, "DatagramSocket getAvailableSocket port: " + socket.getLocalPort());
                if (socket.getLocalPort() > 0) {
                    return socket;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getLocalPort() {
        return localPort;
    }

    /** Create listeners
     */
    public void initWorkers() {
        // Each thread is created only if its field is null, so repeated calls start nothing new. A
        // failed constructor leaves the field null.
        if (null == this.listenerThread) {
            try {
                this.listenerThread = new SocketListenerThread();
            } catch (Exception e) {
                this.listenerThread = null;
            }
        }
        if (null == this.decodeThread) {
            try {
                this.decodeThread = new DecodeQueueThread();
            } catch (Exception e) {
                this.decodeThread = null;
            }
        }
    }

    public void stop() {
        AppLog.debug(TAG, "Stop");

        /** Cleanup stop all threads */
        if (null != listenerThread) {
            try {
                listenerThread.shutdown();
            } catch (Exception e) {
                AppLog.error(TAG, "Stop mListenerThread error, e:" + e.getMessage());
            } finally {
                listenerThread = null;
            }
        }
        if (null != this.decodeThread) {
            try {
                decodeThread.shutdown();
            } catch (Exception e) {
                AppLog.error(TAG, "Stop mHandleQueueThread error, e:" + e.getMessage());
            } finally {
                this.decodeThread = null;
            }
        }
        // Destroyed once the decode thread has ended, so no queued packet is unprotected with it.
        destroySrtpSession();

        if (null != socket) {
            socket.close();
            socket = null;
        }
        // Marks the receiver as no longer bound.
        localPort = -1;
    }

    public void setupSession(RFAudioInput rfAudioInput, RFAudioData.SetParametersData param) {
        // A null param leaves the sink, session and audio settings unset.
        if (null == param) {
            return ;
        }

        this.audioSink = rfAudioInput;

        // The key is base64-decoded and handed to SRtp as characters, together with a random int.
        String key = new String(Base64.decode(param.getKey(), Base64.NO_WRAP));
        srtp = new SRtp();
        srtp.init();
        sessionId = srtp.createSession(new SecureRandom().nextInt(), key.toCharArray());
        AppLog.debug(TAG, "mSessionId = " + sessionId);

        sampleRate  = param.getFreq();
        channelCount = param.getChannels();
        audioFormat = param.getFormat();
    }

}
