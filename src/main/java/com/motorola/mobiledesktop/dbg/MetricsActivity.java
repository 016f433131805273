/*
 * Debug screen that captures the default display into a virtual display drawn on a SurfaceView,
 * and shows a live TCP round-trip readout. When the window attaches, the screen's real size is
 * read and scaled down into a fixed client box to give the capture size. A SurfaceView of that
 * size is then built inside MirrorDisplayLayout. Start rebuilds the view and asks the system for
 * capture consent. onActivityResult turns the granted result into a MediaProjection and a virtual
 * display rendering into the chosen Surface, and Stop releases them in turn. A separate 60-second
 * timer polls RdpNetworkManager for TCP info on every tick.
 */
package com.motorola.mobiledesktop.dbg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.manager.TcpInfo;
import com.motorola.readyfor.plugin.appstreaming.R;

import mirror.SurfaceMirror;

public class MetricsActivity extends Activity {
    /**
     * Obtained in onCreate and used both to build the consent intent and to turn its result into a
     * MediaProjection.
     */
    private MediaProjectionManager projectionManager;

    /**
     * Set in startMirrorWithPermission together with virtualDisplay and cleared to null by
     * stopMirror; the null checks there make a repeated stop do nothing.
     */
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    /**
     * Real pixel size of the default display, refreshed by updateScreenSize.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Capture size derived from the screen size by updateDisplaySize and kept even in both
     * dimensions; it sizes both the SurfaceView and the virtual display.
     */
    private int displayWidth;
    private int displayHeight;
    private Button startButton;
    private Button stopButton;
    private Button timerButton;
    private TextView timerText;
    /**
     * Non-null exactly while a countdown is active; isTimerRunning relies on this.
     */
    private CountDownTimer countDownTimer;
    private RdpNetworkManager rdpNetworkManager;
    private static final String TAG = "MetricsActivity";
    private MirrorDisplayLayout mirrorLayout;
    private SurfaceView surfaceView;
    private SurfaceMirror surfaceMirror;
    /**
     * Bounding box that updateDisplaySize fits the screen into; portrait screens use it as width
     * by height, landscape screens with the sides swapped.
     */
    private int clientWidth = 1920;
    private int clientHeight = 1080;
    /**
     * When true, onCreate hides the start and stop buttons and does not start ProjectionService.
     */
    private boolean controlsHidden = false;
    /**
     * Selects whether capture renders through SurfaceMirror's surface or straight into the
     * SurfaceView's own surface.
     */
    private boolean mirrorEnabled = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Must match the request code passed to startActivityForResult in startMirror.
        final int REQUEST_MEDIA_PROJECTION = 1000;

        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            Surface surface = null;
            // Picks the same target startMirror prepared; a SurfaceMirror only exists when
            // mirrorEnabled was set at that time.
            if (mirrorEnabled) {
                surface = surfaceMirror.getSurface();
            } else {
                surface = surfaceView.getHolder().getSurface();
            }
            // The consent result code and data go straight to getMediaProjection; density is fixed
            // at 160 and the size is whatever the last updateDisplaySize produced.
            startMirrorWithPermission(resultCode, data,
                    "MetricsActivity", displayWidth, displayHeight, 160, surface);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Screen size is refreshed first because updateDisplaySize derives the capture size from
        // it, and the view is rebuilt last so it takes the new size.
        updateScreenSize();
        updateDisplaySize();
        updateMirrorView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metrics_activity);

        startButton = findViewById(R.id.button_start);

        if (controlsHidden) {
            startButton.setVisibility(View.GONE);
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMirror();
            }
        });
        stopButton = findViewById(R.id.button_stop);
        if (controlsHidden) {
            stopButton.setVisibility(View.GONE);
        }
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMirror();
            }
        });

        // Toggle: a tap cancels a running countdown, otherwise it starts a fresh one.
        timerButton = findViewById(R.id.button_timer);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTimerRunning()) {
                    cancelTimer();
                } else {
                    startTimer();
                }
            }
        });

        timerText = findViewById(R.id.text_timer);

        projectionManager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        mirrorLayout = findViewById(R.id.mirror_display_layout);

        // ProjectionService puts the app in the foreground with a notification before any capture
        // is started.
        if (!controlsHidden) {
            startService(new Intent(this, ProjectionService.class));
        }

        // Source of the TCP info the timer displays.
        rdpNetworkManager = RdpNetworkManager.getInstance(this);

    }

    private boolean isTimerRunning() {
        return countDownTimer != null;
    }

    // we start intent to request permission to record screen
    // any output is handled in onActivity result
    private void startMirror() {
        Log.d(TAG, "startMirror");
        // stopMirror removed the view; a start after it needs a new one to render into
        surfaceView = mirrorLayout.createSurfaceView(displayWidth, displayHeight);
        // SurfaceMirror must wrap the view created just above, because onActivityResult asks it
        // for the surface to render into.
        if (mirrorEnabled) {
            surfaceMirror = new SurfaceMirror(surfaceView);
        }
        // Request code 1000 routes the consent result back to onActivityResult.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1000);
    }

    private void startTimer() {
        cancelTimer();
        timerText.setText("");
        // Runs for 60 000 ms and requests a tick every 2 ms.
        countDownTimer = new CountDownTimer(60000, 2) {
            private boolean showNewline = false;
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 59 000 ms left gives an elapsed value of 1000.
                long elapsed = 60000 - millisUntilFinished;
                TcpInfo tcpInfo = rdpNetworkManager.getTcpInfo();
                // Integer division by 1000 drops the remainder; for example, an rtt of 12 345
                // shows as 12.
                int rttMs = tcpInfo.rtt / 1000; // ms
                int rttVarMs = tcpInfo.rttvar / 1000; // ms
                // Consecutive ticks alternate between a leading and a trailing newline, so the
                // text differs from the previous tick even when the numbers repeat.
                if (showNewline) {
                    timerText.setText("\n" + elapsed + " rtt: " + rttMs + "/" + rttVarMs);
                } else {
                    timerText.setText(elapsed + " rtt: " + rttMs + "/" + rttVarMs + "\n");
                }
                showNewline = !showNewline;
            }
            @Override
            public void onFinish() {
                // Clearing the field here lets the next tap start a new countdown instead of
                // cancelling one that has already finished.
                cancelTimer();
            }
        };
        countDownTimer.start();
    }

    private void stopMirror() {
        // The virtual display is released before its projection is stopped; each field is nulled
        // so a second stop skips it.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        if (surfaceMirror != null) {
            surfaceMirror.release();
            surfaceMirror = null;
        }

        // View removal is posted to the UI thread; afterwards MirrorDisplayLayout's
        // createSurfaceView builds a new view instead of returning this one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mirrorLayout.destroySurfaceView();
            }
        });
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Returns whether the capture size changed. The scale is the smaller of the two axis ratios,
     * so the whole screen fits the client box with its aspect ratio kept. Example: a 720x1600
     * portrait screen gives scaleW 1920/720≈2.67 and scaleH 1080/1600=0.675, so the size is
     * 486x1080; a 1600x720 landscape screen gives 1080x486.
     */
    private boolean updateDisplaySize() {
        int lastW = displayWidth;
        int lastH = displayHeight;
        float scaleW;
        float scaleH;
        if (screenWidth < screenHeight) {
            scaleW = ((float) clientWidth) / screenWidth;
            scaleH = ((float) clientHeight ) / screenHeight;

        } else {
            scaleW = ((float) clientHeight) / screenWidth;
            scaleH = ((float) clientWidth ) / screenHeight;
        }
        float scale = scaleW < scaleH ? scaleW : scaleH;
        displayWidth = (int) (screenWidth * scale);
        displayHeight = (int) (screenHeight * scale);
        if ((displayWidth & 1) != 0) {
            // Round an odd width up to an even value
            displayWidth += 1;
        }
        if ((displayHeight & 1) != 0) {
            // Round an odd height up to an even value
            displayHeight += 1;
        }
        // Compared against the values from before this call; on the first call those are 0.
        boolean changed = (displayHeight != lastH || displayWidth != lastW);

        Log.d(TAG, "mScreenWidth:" + screenWidth + ", mScreenHeight:" + screenHeight
                + "mClientWidth:" + clientWidth + ", mClientHeight:" + clientHeight
                + " mDisplayWidth:" + displayWidth + ", mDisplayHeight:" + displayHeight);

        return changed;
    }


    /**
     * Reads the full real size of the default display and stores it only when it differs,
     * returning whether it did; the orientation read here feeds only the log line.
     */
    private boolean updateScreenSize() {
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);

        Point size = new Point();
        display.getRealSize(size);
        int width  = size.x;
        int height = size.y;

        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);

        Configuration config = getResources().getConfiguration();
        boolean changed = false;
        if (screenWidth != width || screenHeight != height) {
            screenWidth = width;
            screenHeight = height;
            changed = true;
        }

        Log.i(TAG, "updateScreenSize screenWidth: " + width +
                            " screenHeight: " + height +
                            " orientation: " + config.orientation +
                            " changed: " + changed);

        return changed;
    }

    /**
     * The old view is destroyed first because createSurfaceView returns an existing view unchanged
     * and would ignore the new size.
     */
    private void updateMirrorView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mirrorLayout.destroySurfaceView();
                surfaceView = mirrorLayout.createSurfaceView(displayWidth, displayHeight);
            }
        });
    }

    /**
     * Returns true only when a virtual display was created and reported a display id. If
     * getMediaProjection returns null no display is made, but SurfaceMirror is still started when
     * mirrorEnabled is set.
     */
    private boolean startMirrorWithPermission(int resultCode,
                                           Intent data,
                                           String name,
                                           int width,
                                           int height,
                                           int density,
                                           Surface surface) {

        mediaProjection = projectionManager.getMediaProjection(resultCode, data);

        int displayId = -1;

        if (mediaProjection != null) {
            // Targeting Android 14, createVirtualDisplay throws unless a callback is registered.
            mediaProjection.registerCallback(new MediaProjection.Callback() { }, null);
            // PUBLIC with AUTO_MIRROR lets the virtual display show the default display's content
            // while it has none of its own, drawing it into the given Surface.
            virtualDisplay = mediaProjection.createVirtualDisplay(name,
                        width , height, density,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        surface, null, null);

            if (virtualDisplay != null) {
                displayId = virtualDisplay.getDisplay().getDisplayId();
            }
        }
        if (mirrorEnabled) {
            surfaceMirror.start();
        }
        Log.d(TAG, "startMirrorWithPermission <" + width + ", " + height + "> display Id" + displayId);
        return (displayId != -1);
    }
}
