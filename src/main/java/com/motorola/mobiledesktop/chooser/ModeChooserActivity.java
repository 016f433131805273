/*
 * A full-screen chooser that lets the user pick how an external display is used: desktop, TV,
 * video chat, game or mirror. launchOnDisplayWithTracking starts it on the default display and
 * passes the target external display id as an extra. onCreate and onNewIntent finish the activity
 * when that id is the default display or no longer exists. Picking a non-mirror mode marks the
 * desktop session active and hands the mode and display to DesktopSplashScreenManager. Mirror
 * turns desktop mode off instead. The activity also finishes when HardwareDisplayManager reports
 * that its display was removed. While resumed, it suppresses the chooser bubble and keeps the
 * system bars hidden.
 */
package com.motorola.mobiledesktop.chooser;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import app.input.MotoCareTrigger;
import app.util.AppLog;

import com.motorola.readyfor.plugin.appstreaming.R;

public class ModeChooserActivity extends Activity {
    private static final String EXTRA_DISPLAY_ID = "display_id";
    /**
     * This is the external display being configured, not the display this activity appears on.
     */
    private int displayId = Display.DEFAULT_DISPLAY;
    private View rootLayout;
    private DesktopSplashScreenManager desktopController;
    private HardwareDisplayManager hardwareDisplayManager;
    private Handler handler = new Handler();
    private Configuration lastConfiguration = new Configuration();
    /**
     * Set in onResume. onDestroy clears it only if it still points at this activity, so a newer
     * instance that has already resumed is not cleared.
     */
    private static ModeChooserActivity currentInstance;

    /**
     * Any other display's removal is ignored. Setting the id to INVALID_DISPLAY first keeps later
     * log lines from showing the removed id.
     */
    private final HardwareDisplayManager.HardwareDisplayListener hardwareDisplayListener = new HardwareDisplayManager.HardwareDisplayListener() {
        @Override
        public void onHardwareDisplayRemoved(int displayId) {
            if (displayId == ModeChooserActivity.this.displayId) {
                ModeChooserActivity.this.displayId = Display.INVALID_DISPLAY;
                ModeChooserActivity.this.finish();
            }
        }
    };

    private static final int[] modeButtonIds = {
            R.id.mode_desktop,
            R.id.mode_tv,
            R.id.mode_video_chat,
            R.id.mode_game,
            R.id.mode_mirror
    };

    /**
     * Rounds the corners of each mode button from its measured height. The loop stops entirely at
     * the first button, background or state drawable that does not match the expected types, so
     * any buttons after it keep their current corners.
     */
    private final Runnable applyCornerRadius = () -> {
        for (int id : modeButtonIds) {
            View button = getWindow().getDecorView().findViewById(id);
            if (button == null) {
                return;
            }

            int heightPx = button.getHeight();
            Drawable normalDrawable = button.getBackground();
            if (!(normalDrawable instanceof StateListDrawable)) {
                return;
            }

            StateListDrawable stateListDrawable = (StateListDrawable) normalDrawable;
            int count = stateListDrawable.getStateCount();
            for (int i = 0; i < count; i++) {
                Drawable drawable = stateListDrawable.getStateDrawable(i);
                if (!(drawable instanceof GradientDrawable)) {
                    return;
                }

                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                // The mirror button becomes a pill and the others get softer corners. For example,
                // a 120 px tall button gets a radius of 60 for mirror and 30 for the others.
                gradientDrawable.setCornerRadius(id == R.id.mode_mirror ? heightPx * 0.5f : heightPx * 0.25f);
            }
        }
    };

    private void initViews() {
        setContentView(R.layout.activity_mode_chooser);
        rootLayout = findViewById(R.id.root_layout);
        findViewById(R.id.close).setOnClickListener(v -> ModeChooserActivity.this.finish());

        /**
         * click mirror mode.
         */
        findViewById(R.id.mode_mirror).setOnClickListener(v -> {
            HardwareDisplayManager.getInstance(ModeChooserActivity.this).setDesktopEnabled(false);
            reportSelectedMode(ModeChooserActivity.this, "mirror");
            finish();
        });
        findViewById(R.id.mode_desktop).setOnClickListener(v -> selectMode("normal"));
        findViewById(R.id.mode_tv).setOnClickListener(v -> selectMode("video"));
        findViewById(R.id.mode_game).setOnClickListener(v -> selectMode("game"));
        findViewById(R.id.mode_video_chat).setOnClickListener(v -> selectMode("videochat"));

        // Posted instead of run directly so that it executes after layout, when getHeight returns
        // the real size rather than 0.
        rootLayout.post(applyCornerRadius);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The diff against the last seen configuration limits rebuilding to orientation or
        // screen-size changes. Storing the new configuration right away means the next change is
        // compared with this one.
        int diff = newConfig.diff(lastConfiguration);
        lastConfiguration.setTo(newConfig);

        if((diff & ( ActivityInfo.CONFIG_ORIENTATION |  ActivityInfo.CONFIG_SCREEN_SIZE)) != 0) {
            initViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams attrs =  getWindow().getAttributes() ;
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        getWindow().setAttributes(attrs);
        Intent intent = getIntent();
        displayId = intent.getIntExtra(EXTRA_DISPLAY_ID, Display.DEFAULT_DISPLAY);
        AppLog.debug("ModeChooserActivity", "onCreate: "+displayId);
        // Gives the first onConfigurationChanged call a baseline to diff against.
        lastConfiguration.setTo(getResources().getConfiguration());

        // The default display is also the fallback when the extra is missing, so an intent without
        // a display id ends here.
        if (displayId ==  Display.DEFAULT_DISPLAY) {
            AppLog.warn("ModeChooserActivity", "onCreate with defaut display");
            this.finish();
            return;
        }

        DisplayManager displayManager = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager.getDisplay(displayId) == null) {
            AppLog.warn("ModeChooserActivity", "onCreate with invalid display: "+displayId);
            this.finish();
            return;
        }

        initViews();

        // Registered only after both display checks pass. onDestroy tolerates a null manager when
        // an early finish skipped this step.
        hardwareDisplayManager = HardwareDisplayManager.getInstance(ModeChooserActivity.this);
        hardwareDisplayManager.addListener(hardwareDisplayListener);


        desktopController = DesktopSplashScreenManager.getInstance(ModeChooserActivity.this);

        setupSystemUiListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("ModeChooserActivity", "onDestroy: "+displayId);
        // Clears pending Handler work and the posted corner-radius task so that neither runs
        // against a destroyed window.
        handler.removeCallbacksAndMessages(null);
        if (rootLayout != null) {
            rootLayout.removeCallbacks(applyCornerRadius);
        }
        if (hardwareDisplayManager != null) {
            hardwareDisplayManager.removeListener(hardwareDisplayListener);
        }
        if (this == currentInstance) {
            currentInstance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance switches to the new display id. Unlike onCreate, the views are not
        // rebuilt here.
        displayId = intent.getIntExtra(EXTRA_DISPLAY_ID, Display.DEFAULT_DISPLAY);
        AppLog.debug("ModeChooserActivity", "onNewIntent: "+displayId);

        if (displayId ==  Display.DEFAULT_DISPLAY) {
            AppLog.warn("ModeChooserActivity", "onNewIntent with defaut display");
            this.finish();
            return;
        }

        DisplayManager displayManager = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager.getDisplay(displayId) == null) {
            AppLog.warn("ModeChooserActivity", "onNewIntent with invalid display: "+displayId);
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("ModeChooserActivity", "onPause: "+displayId);
        // The bubble is suppressed only while this chooser is in the foreground, and is released
        // again on pause.
        DesktopChooserBubbleManager.getInstance(ModeChooserActivity.this).setSuppressed(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("ModeChooserActivity", "onResume: "+displayId);
        hideSystemUi();
        lastConfiguration.setTo(getResources().getConfiguration());

        DesktopChooserBubbleManager.getInstance(ModeChooserActivity.this).setSuppressed(true);

        currentInstance = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void setupSystemUiListener(){
        View decorView  = getWindow().getDecorView();
        if (decorView == null)
            return;

        // Hides the bars again whenever any of the three layout flags is missing from the reported
        // visibility, for example after the user swipes the bars into view.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            int hideFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
             if ((visibility & hideFlags) != hideFlags) {
                  hideSystemUi();
             }
        });
    }

    private void selectMode(String mode) {
        // Marks the session active before the mode starts, so HardwareDisplayManager reports it
        // while the mode launches.
        hardwareDisplayManager.setDesktopSessionActive(true);
        desktopController.startMode(mode, displayId);

        finish();
    }

    private void hideSystemUi() {

        View decorView  = getWindow().getDecorView();
        if (decorView == null)
           return;

        // The immersive sticky flag makes swiped-in bars auto-hide again. The layout flags keep
        // the content laid out as if the bars were absent, so nothing jumps when they appear.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Maps each mode string to its analytics trigger. An unrecognised mode sends nothing.
     */
    public static void reportSelectedMode(Context context, String mode) {
          switch (mode){
              case "normal" :
                  MotoCareTrigger.sendTaskBarTrigger(context, "s_desktop");
                  break;
              case "video" :
                  MotoCareTrigger.sendTaskBarTrigger(context, "s_tv");
                  break;
              case "game" :
                  MotoCareTrigger.sendTaskBarTrigger(context, "s_game");
                  break;
              case "videochat" :
                  MotoCareTrigger.sendTaskBarTrigger(context, "s_video_chat");
                  break;
              case "mirror" :
                  MotoCareTrigger.sendTaskBarTrigger(context, "s_mirror");
                  break;
              default: break;
          }
    }

    public static boolean launchOnDisplay(Context context, int displayId) {
        return launchOnDisplayWithTracking(context, displayId, true);
    }

    /**
     * When track is true, a chooser-opened trigger is sent first. HardwareDisplayManager passes
     * false, so automatic launches are not counted. The method always returns true, because it
     * does not check whether the launch succeeded.
     */
    public static boolean launchOnDisplayWithTracking(Context context, int displayId, boolean track) {
        AppLog.debug("ModeChooserActivity", "start: "+displayId);
        if (track) {
            MotoCareTrigger.sendTaskBarTrigger(context, "b_chooser");
        }

        Intent intent = new Intent(context, ModeChooserActivity.class);
        intent.putExtra(EXTRA_DISPLAY_ID, displayId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions options = ActivityOptions.makeBasic();
        // The chooser opens on the phone's own screen, while the extra tells it which external
        // display the chosen mode applies to.
        options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
        context.startActivity(intent, options.toBundle());

        return true;
    }
}
