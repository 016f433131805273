/*
 * Owns one video or audio stream and drives it on a private handler thread, reporting state
 * changes to a Callback on the main thread. The constructor starts the thread and blocks until its
 * Handler exists, so configure and start can post work at once. configure and start post
 * syncConfigure and syncStart to that thread, while the stop paths run syncErrorStop on the main
 * thread. stopWithError also removes the session from the SessionBuilder singleton, and release
 * also quits the handler thread. Where a single stream is chosen, video takes priority over audio.
 */
package com.motorola.mobiledesktop.srtp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.media.stream.VideoStreamBase;

import app.util.AppLog;

import com.motorola.mobiledesktop.audio.RfAudioStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;

public class Session
{
    // the log tag

    private static final String LOG_TAG = "SRTP_Session";

    // the application context

    private Context              context;

    /**
     * The handler thread counts this down once, after handler is created, and the constructor
     * waits on it.
     */
    private CountDownLatch latch;

    private Handler handler;

    private Handler mainHandler;

    /**
     * It is invoked only from runnables on mainHandler, and a null callback turns each
     * notification into a no-op.
     */
    private Callback callback;

    private String host;

    private VideoStreamBase videoStream = null;

    private RfAudioStream audioStream = null;

    /**
     * It is only stored and returned here; nothing in this class acts on it.
     */
    private boolean restart;

    private Object userData;

    public boolean isRestart()
    {
        return restart;
    }

    public void setRestart(boolean restart)
    {
        AppLog.debug(LOG_TAG, "setRestart " + this);

        this.restart = restart;
    }

    /**
     * Stops the Session and quits its handler thread.
     */
    public void release()
    {
        AppLog.debug(LOG_TAG, "release " + this + ", sHandler=" + handler);

        stopWithError();

        // The stop work from stopWithError is queued on mainHandler, so quitting this looper
        // doesn't cancel it, but anything still queued on handler is dropped.
        handler.getLooper().quit();
    }

    /**
     * Releases the Session in the builder, notifies the callback that it stopped and stops its streams.
     */
    public void stopWithError()
    {
        // The builder release runs at once on the calling thread; the callback and the stream
        // teardown follow later on the main thread.
        postSessionStopped(this);
    }

    /**
     * Stops the streams on the main thread without notifying the callback.
     */
    public void stopAsync()
    {
        // Unlike stopWithError, this neither notifies the callback nor removes the session from
        // the SessionBuilder.
        mainHandler.post(new Runnable()
                         {
                             @Override
                             public void run()
                             {
                                 syncErrorStop();
                             }
                         });
    }

    /**
     * Starts the streams on the session's handler thread.
     */

    public void start()
    {
        AppLog.debug(LOG_TAG, "start " + this + ", sHandler=" + handler);

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Exceptions here are only logged, because syncStart already reports its own
                // lookup and start failures through postError.
                try
                {
                    syncStart();
                }
                catch (Exception ex)
                {
                    AppLog.debug(LOG_TAG, ex.toString());
                }
            }
        });
    }

    public Session(Context context)
    {
        AppLog.debug(LOG_TAG, "Session");

        this.context = context;

        // The latch is created before the thread starts, so onLooperPrepared can never count down
        // a null latch.
        latch = new CountDownLatch(1);

        HandlerThread handlerThread = new HandlerThread("com.motorola.mobiledesktop.srtp.Session")
        {
            @Override
            protected void onLooperPrepared()
            {
                handler = new Handler(getLooper());

                AppLog.debug(LOG_TAG, "Session onLooperPrepared sHandler=" + handler);

                // handler is assigned on the new thread before this countdown, and await gives the
                // constructor a happens-before view of that assignment.
                latch.countDown();
            }
        };

        handlerThread.start();

        mainHandler = new Handler(Looper.getMainLooper());

        try
        {
            // An interrupt ends the wait early and is swallowed, so handler may still be null when
            // the constructor returns.
            latch.await();
        }
        catch (InterruptedException e)
        {
        }
    }

    public Object getUserData()
    {
        // 用于携带自定义数据

        return userData;
    }

    public void setUserData(Object userData)
    {
        // 用于携带自定义数据

        this.userData = userData;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void configure()
    {
        AppLog.debug(LOG_TAG, "configure");

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    syncConfigure();
                }
                catch (Exception ex)
                {
                    // Reason 1 with session id -1 is the code this class uses for its own
                    // failures, and syncStart uses it too.
                    postError(1, -1, ex.toString());

                    AppLog.debug(LOG_TAG, ex.toString());
                }
            }
        });
    }

    /**
     * Returns the {@link VideoStreamBase} managed by the session.
     *
     * @return The video stream managed by the session
     */
    public VideoStreamBase getVideoInfo()
    {
        return videoStream;
    }

    /**
     * Returns the audio stream managed by the session.
     */
    public RfAudioStream getAudioInfo()
    {
        return audioStream;
    }

    void setVideoStream(VideoStreamBase videoStream)
    {
        // clearVideo only drops the old reference without stopping the stream, whereas
        // setAudioStream stops the previous audio stream first.
        clearVideo();

        this.videoStream = videoStream;
    }

    void clearVideo()
    {
        if (videoStream != null)
        {
            videoStream = null;
        }
    }

    void setAudioStream(RfAudioStream audioStream)
    {
        stopAudio();

        this.audioStream = audioStream;
    }

    void stopAudio()
    {
        if (audioStream != null)
        {
            audioStream.stop();

            audioStream = null;
        }
    }

    public String getAudioName()
    {
        if (audioStream != null)
        {
            return audioStream.getKey();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the video stream's timestamp, which postSessionStopped passes to
     * SessionBuilder.releaseSession as the key; it returns -1 when there is no video stream, as in
     * an audio-only session.
     */
    public long getVideoSessionId()
    {
        if (videoStream != null)
        {
            return videoStream.getTimestamp();
        }
        else
        {
            return -1;
        }
    }

    public long getAudioSessionId()
    {
        if (audioStream != null)
        {
            return audioStream.getSessionId();
        }
        else
        {
            return -1;
        }
    }

    public String getVideoName()
    {
        if (videoStream != null)
        {
            return videoStream.getSrtpKey();
        }
        else
        {
            return "";
        }
    }

    /**
     * Example: getPort(true) on an audio-only session returns 0, not the audio port.
     */
    public int getPort(boolean video)
    {
        // if requesting a video stream and the video stream exists return that port

        if (video && videoStream != null)
        {
            return videoStream.port;
        }

        // if requesting an audio stream and the audio stream exists return that port

        if (!video && audioStream != null)
        {
            return audioStream.port;
        }

        // no port

        return 0;
    }

    public boolean isStreaming()
    {
        // Only video is checked, so an audio-only session always reports false.
        return (videoStream != null && videoStream.isStreaming());
    }


    public void syncConfigure()
    {
        AppLog.debug(LOG_TAG, "syncConfigure");

        // Only one stream is configured: the video stream, or the audio stream when there is no
        // video.
        Stream stream = videoStream;

        if (stream == null)
        {
            stream = audioStream;
        }

        // Skipped while streaming, because MediaStream.configure throws IllegalStateException in
        // that state.
        if (stream != null && !stream.isStreaming())
        {
            try
            {
                // The unreachable throw keeps the IOException catch below legal, since configure
                // declares no checked exception; runtime exceptions propagate to the runnable in
                // configure().
                if (false)
                {
                    throw (IOException) null;
                }

                stream.configure();

                // This is posted only after configure returns without throwing.
                postSessionConfigured(this);
            }
            catch (IOException ex)
            {
                AppLog.debug(LOG_TAG, "syncConfigure failed" + ex.toString());
            }
        }
    }

    public void syncErrorStop()
    {
        Stream stream = videoStream;

        AppLog.debug(LOG_TAG, "syncErrorStop");

        if (stream != null)
        {
            stream.stop();
        }

        // Audio is stopped but its reference is kept, so getAudioName and getAudioSessionId still
        // report it afterwards; only the video reference is cleared.
        if (audioStream != null)
        {
            audioStream.stop();
        }

        clearVideo();
    }

    public void syncStart()
    {
        InetAddress dstAddress = null;

        Stream stream = videoStream;

        if (stream != null)
        {
            AppLog.debug(LOG_TAG, "syncStart mVideoStream=" + videoStream);
        }
        else
        {
            stream = audioStream;

            if (stream != null)
            {
                AppLog.debug(LOG_TAG, "syncStart mAudioStream=" + audioStream);
            }
        }

        // A stream that is already streaming is left alone, so a repeated start does nothing.
        if (stream != null && !stream.isStreaming())
        {
            try
            {
                // The name is resolved on the handler thread, so the lookup doesn't block the
                // thread that called start.
                dstAddress = InetAddress.getByName(host);
            }
            catch (UnknownHostException e)
            {
                // The error is posted before stopWithError, so the main thread gets onSessionError
                // ahead of onSessionStopped.
                postError(1, -1, e.toString());

                stopWithError();

                AppLog.debug(LOG_TAG, e.toString());

                return;
            }

            // Runs only after a successful lookup.
            stream.setDestinationAddress(dstAddress);

            try
            {
                stream.start();
            }
            catch (Exception ex)
            {
                // Any start failure is caught here, for example the IllegalStateException
                // MediaStream.start throws for a missing address or a port of 0 or below.
                postError(1, -1, ex.toString());

                stopWithError();

                AppLog.debug(LOG_TAG, ex.toString());
            }
        }
    }

    private void postSessionConfigured(Session session)
    {
        mainHandler.post(new Runnable()
                         {
                             @Override
                             public void run()
                             {
                                 if (callback != null)
                                 {
                                     AppLog.debug(LOG_TAG, "postSessionConfigured " + session);

                                     callback.onSessionConfigured(session);
                                 }
                             }
                         });
    }

    public void postSessionStarted(Session session)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {

                    AppLog.debug(LOG_TAG, "onSessionStarted " + session);

                    callback.onSessionStarted(session);
                }
            }
        });
    }

    private void postSessionStopped(Session session)
    {
        // This runs before anything is posted, so the builder stops mapping this session even
        // while the main-thread work is still pending.
        SessionBuilder.getInstance(context).releaseSession(session.getVideoSessionId());

        AppLog.debug(LOG_TAG, "postSessionStopped" + session.getVideoSessionId());

        mainHandler.post(new Runnable()
                         {
                             @Override
                             public void run()
                             {
                                 if (callback != null)
                                 {
                                     AppLog.debug(LOG_TAG, "onSessionStopped " + session);

                                     callback.onSessionStopped(session);
                                 }

                                 // This runs even when no callback is set, and after
                                 // onSessionStopped has been delivered.
                                 syncErrorStop();
                             }
                         });
    }

    public void postError(final int reason, final long sessionId, final String message)
    {
        mainHandler.post(new Runnable()
                         {
                             @Override
                             public void run()
                             {
                                 if (callback != null)
                                 {
                                     // sessionId is either the builder's id for a started session
                                     // or -1 from this class's own failures.
                                     AppLog.debug(LOG_TAG, "onSessionError " + Session.this + ", mSessionId=" + sessionId);

                                     callback.onSessionError(reason, sessionId, message);
                                 }
                             }
                         });
    }

    /**
     * Session delivers these on the main looper through mainHandler.
     */
    public interface Callback {

        void onCameraPreviewStarted();

        void onSessionConfigured(Session session);

        void onSessionStarted(Session session);

        void onSessionStopped(Session session);

        void onSessionError(int reason, long sessionId, String description);
    }
}
