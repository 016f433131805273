/*
 * Process-wide factory and registry for Session objects. Setter calls store the destination,
 * callback, video quality, audio bitrate and phone address. buildSession copies these into a new
 * Session with one stream, queues its configure, and files the session by port as pending.
 * notifySessionStarted moves a pending session into the started map keyed by session id, while
 * notifySessionError and releaseSession drop sessions from these maps. The instance monitor guards
 * the port map and lock guards the id map; where both are held, the instance monitor is taken
 * first.
 */
package com.motorola.mobiledesktop.srtp;

import android.content.Context;

import app.media.stream.H264SrtpStream;
import app.media.stream.VideoQuality;

import app.util.AppLog;

import com.motorola.mobiledesktop.audio.RfAudioStream;

import java.net.InetAddress;
import java.util.HashMap;

public class SessionBuilder
{
    /**
     * Bits per second given to each audio stream built afterwards.
     */
    private int audioBitrate = 128000;

    /** Used when building a Session from a SessionBuilder. */

    private Session.Callback callback = null;

    /** The destination IP address of the streams. */

    private String destHost = null;

    private int port;

    private Context context;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SessionBuilder instance = null;

    private H264SrtpStream videoStream;

    private RfAudioStream audioStream;

    private VideoQuality videoConfig = VideoQuality.DEFAULT;

    private InetAddress             phoneIp = null;

    // the session builder lock

    private Object                  lock = new Object();

    // the started sessions by session id

    private HashMap<Long, Session>   sessionsById = new HashMap<>();

    /**
     * Holds sessions that are built but not yet reported as started; a second build on the same
     * port replaces the earlier entry.
     */
    private HashMap<Integer, Session>   sessionsByPort = new HashMap<>();

    private SessionBuilder(Context context)
    {
        this.context = context;
    }

    public static final SessionBuilder getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (SessionBuilder.class)
            {
                // The recheck under the class lock ensures racing callers create only one
                // instance; the application context is stored so that a caller's short-lived
                // context isn't retained.
                if (instance == null)
                {
                    // 获取applicationContext
                    instance = new SessionBuilder(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public synchronized Session build()
    {
        return buildSession(true);
    }

    public synchronized Session buildSession(boolean video)
    {
        // Settings are copied at build time, so later setter calls affect only sessions built
        // afterwards.
        Session session = new Session(context);

        session.setHost(destHost);

        session.setCallback(callback);

        if (video)
        {
            videoStream = new H264SrtpStream(context, phoneIp);

            session.setVideoStream(videoStream);

            videoStream.setDestinationPorts(port);

            videoStream.setVideoQuality(videoConfig);

            // configure only posts to the session's thread and returns at once; the session then
            // waits in sessionsByPort until notifySessionStarted reports this port.
            session.configure();

            sessionsByPort.put(port, session);

            AppLog.debug("SRTP_SessionBuilder", "build: H264 ," + "session: " + session + " ,port: " + port);
        }
        else
        {
            audioStream = new RfAudioStream(phoneIp, context);

            audioStream.setDestinationPorts(port);

            audioStream.setBitrate(audioBitrate);

            session.setAudioStream(audioStream);

            session.configure();

            sessionsByPort.put(port, session);

            AppLog.debug("SRTP_SessionBuilder", "build: RFAudioStream ," + "session: " + session);
        }

        return session;
    }

    /**
     * Sets the callback interface that will be called on state update during the build process.
     */
    public SessionBuilder setCallback(Session.Callback callback)
    {
        this.callback = callback;

        return this;
    }

    /**
     * Sets the destination host & port of the Session.
     */
    public SessionBuilder setDestination(String host, int port)
    {
        this.destHost = host;

        this.port = port;

        return this;
    }

    /**
     * Sets the video configuration of H264 stream.
     *
     * @param width   The width
     * @param height  The height
     * @param framerate The framerate in frame per second
     * @param bitrate   The bitrate in bit per second
     */
    public SessionBuilder setVideoConfig(int width, int height, int framerate, int bitrate)
    {
        videoConfig = new VideoQuality(width, height, framerate, bitrate);

        return this;
    }

    public SessionBuilder setAudioBitrate(int bitrate)
    {
        this.audioBitrate = bitrate;

        return this;
    }

    public void setPhoneIp(InetAddress address)
    {
        AppLog.debug("SRTP_SessionBuilder", "setPhoneIp: " + address);

        this.phoneIp = address;
    }

    public void notifySessionError(int error, long sessionId, int port, String message)
    {
        // error 2 affects every started session
        if (error == 2)
        {
            // Pending sessions in sessionsByPort are left untouched. Iterating here is safe
            // because postError and stopAsync only post runnables and don't change the map.
            synchronized (lock)
            {
                for (Long key: sessionsById.keySet())
                {
                    AppLog.debug("SRTP_SessionBuilder", "notifySessionError key: " + key);

                    sessionsById.get(key).postError(error, key, message);
                    sessionsById.get(key).stopAsync();
                }

                sessionsById.clear();
            }
        }
        else
        {
            // For any other error, the pending session on port and the started session with
            // sessionId are each errored and stopped if present; the two locks are taken one after
            // the other, not nested.
            synchronized (this)
            {
                Session pending = sessionsByPort.remove(port);

                if (pending != null)
                {
                    AppLog.debug("SRTP_SessionBuilder", "notifySessionError port: " + port);

                    pending.postError(error, sessionId, message);
                    pending.stopAsync();
                }
            }

            synchronized (lock)
            {
                if (sessionsById.get(sessionId) != null)
                {
                    AppLog.debug("SRTP_SessionBuilder", "notifySessionError sessionID: " + sessionId);

                    sessionsById.get(sessionId).postError(error, sessionId, message);
                    sessionsById.get(sessionId).stopAsync();
                    // This re-enters lock, since releaseSession takes the same monitor already
                    // held here.
                    releaseSession(sessionId);
                }
            }
        }
    }

    public void notifySessionStarted(long sessionId, int port)
    {
        AppLog.debug("SRTP_SessionBuilder", "notifySessionStarted sessionID: " + sessionId + " ,port: " + port);

        // Example: after a build on port 5004, notifySessionStarted(77, 5004) posts
        // onSessionStarted, files the session under 77 and clears 5004; a second call for 5004
        // only logs a warning.
        synchronized (this)
        {
            if (sessionsByPort.get(port) != null)
            {
                sessionsByPort.get(port).postSessionStarted(sessionsByPort.get(port));

                // This is nested inside the instance monitor, and no method here takes the two
                // locks in the reverse order.
                synchronized (lock)
                {
                    sessionsById.put(sessionId, sessionsByPort.get(port));
                }
                sessionsByPort.remove(port);
            }
            else
            {
                AppLog.warn("SRTP_SessionBuilder", "notifySessionStarted failed");
            }
        }

    }

    public void releaseSession(long sessionVideoId)
    {
        synchronized (lock)
        {
            // An unknown id, including -1 from an audio-only session, leaves the map unchanged.
            if (sessionsById.get(sessionVideoId) != null)
            {
                AppLog.debug("SRTP_SessionBuilder", "releaseSession sessionID: " + sessionVideoId);
                sessionsById.remove(sessionVideoId);
            }
        }
    }
}
