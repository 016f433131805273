/*
 * Hosts a remote-display session. It builds the rendering surface and an invisible input field
 * once the first layout pass has measured the screen. Server events and local input all flow into
 * one main-thread Handler, and the SAFstm state machine drives connection and view changes back
 * through the state-change callback. Touch, stylus, keyboard, soft-keyboard text and
 * accelerometer-derived orientation are turned into packets or values and posted as SA_FSTM_EVENT
 * ordinals, so they reach the state machine in the order they are posted. A static destruction
 * marker, also kept in the saved instance state, decides whether a new instance connects or closes
 * at once. The session ends through MvcViewConnectSetActive, which tears down rendering and
 * sensors and returns a result to the calling activity.
 */
package ph.dorrorex.httpwww.dorrorex;

import static ph.dorrorex.httpwww.dorrorex.SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_DISPLAY_ORIENTATION_CHANGED;
import static ph.dorrorex.httpwww.dorrorex.SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD;
import static ph.dorrorex.httpwww.dorrorex.SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_INPUT_PEN;
import static ph.dorrorex.httpwww.dorrorex.SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_CLIENT_INPUT_TOUCH;
import static ph.dorrorex.httpwww.dorrorex.SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_AUTO_CONNECT_SERVER;
import static ph.dorrorex.httpwww.dorrorex.SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_CONNECT_SERVER;
import static ph.dorrorex.httpwww.dorrorex.SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_DISCONNECT_SERVER;
import static ph.dorrorex.httpwww.dorrorex.SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_TIMER;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/** Full-screen activity that shows the remote display and forwards the user input. */
public class SAActivityDisplay
        extends AppCompatActivity
        implements SAFstm.ISAFstmStateChangeInfo, SensorEventListener
{
    // static variables
    protected static CONST.ActivityDestructionType DisplayActivityDestructionType   = CONST.ActivityDestructionType.None;
    /**
     * Only one handler is live at a time: onCreate unregisters the previous one before creating
     * its own. _sendMessage posts here, so FSM events from this activity, the server event source
     * and the reconnect timer all run on the thread that created it, which is the main thread for
     * onCreate.
     */
    private static DisplayActivityMsgHandler MainDisplayActivityMsgHandler = null;

    // class variables
    private View m_ViewMain = null;
    /**
     * Status text view from the layout, shown white on black until the display view takes over.
     */
    private TextView m_TextViewMain = null;
    /**
     * Container holding the GL surface, with a touch override for third-party pen interception. It
     * is built in PrivateInitializeOskGui, so it is null until the first global layout.
     */
    private RelativeLayout m_RelativeLayoutContentDisplay = null;
    private Context m_contextForSettings = null;
    private SensorManager m_SensorManager = null;
    private SAGLSurfaceView m_ViewGlSurface = null;
    private SAInputOskEditText m_EditTextInputExtendedKeys = null;
    private SAMovableFloatingActionButton m_FabOskShow = null;
    /**
     * Carries only delayed SA_FSTM_EVENT_TIMER posts for auto connect and reconnect.
     * MvcViewConnectSetActive clears it before finishing.
     */
    private final Handler m_HandlerAutoReConnectTimeout = new Handler();
    private SAFstm m_FiniteStateMachine = null;
    private SANetClient m_NetClient = null;
    private SAServerEvents m_ServerEvents = null;
    private SAMvcModel m_MvcModel = null;
    private SADisplaySession m_DisplaySession = null;
    private SAInputTouch m_InputTouch = null;
    private SAInputPen m_InputPen = null;
    private SAInputKeyboard m_InputKeyboard = null;
    private SAPenThirdParty m_PenThirdParty = null;
    private final SASettings m_Settings = SASettings.getInstance();
    /**
     * Tracks whether the invisible input field is attached for the extended-key OSK. Only
     * OnButtonOskClick and PrivateDeactivateSoftKeyboardInput change it.
     */
    private CONST.GuiOskDisplayType m_CurrentOskDisplayType = CONST.GuiOskDisplayType.Hidden;

    // life cycle variables
    private boolean m_bWasConnected = false;
    private boolean m_FlagThirdPartyPenConnectedShown = false;
    /**
     * Set in onPause and cleared in onResume; while set, touch and key input is consumed without
     * being sent.
     */
    private boolean m_IsAppInBackground;
    /**
     * Mirrors soft keyboard visibility, recomputed from the view on every global layout and right
     * after each toggle.
     */
    private boolean m_IsOskShown = false;
    private boolean m_IsHardwareKeyboardShown = false;
    private boolean m_FirstResume = true;
    /**
     * Requests a one-time repositioning of the OSK button on the next global layout after an
     * orientation code has been applied.
     */
    private boolean m_RepositionUiOnOrientationChange = false;
    /**
     * These KTM flags are copied from settings only in onCreate, so later settings changes apply
     * only to a new activity instance.
     */
    private boolean m_IsKtmSoftKeyBoardEnabled;
    private boolean m_IsKtmStylusEnabled;
    private boolean m_IsKtmSonarPenEnabled;
    private boolean m_IsKtmMouseEnabled;

    // rotation variables
    private int m_Orientation = -1;
    /**
     * Last orientation code actually posted to the FSM, used to skip repeats.
     */
    private int m_LastSentOrientation = -1;
    /**
     * Last accepted tilt angle in degrees, kept in 0 to 359.
     */
    private int m_OrientationDeg = 0;
    /**
     * Read from settings; a value of 1 shifts which angle band maps to which orientation code in
     * onSensorChanged.
     */
    private int m_InitialDeviceOrientation = -1;

    // native resolution variables
    private int m_nativeResX = 0;
    /**
     * Native screen size in pixels, filled on the first global layout and zero before it. The
     * touch and pen mappers are created only afterwards with these values.
     */
    private int m_nativeResY = 0;
    /**
     * OSK button position captured on the first global layout where the button reports a nonzero
     * coordinate. A real position of exactly 0 is re-read on each layout.
     */
    private float m_nativeXFabOskShow = 0;
    private float m_nativeYFabOskShow = 0;

    /**
     * Sets up the window and static state synchronously, then defers everything that needs
     * measured sizes to a one-shot global layout listener. The connection itself is started from
     * that listener, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make screen always ON while App is in the foreground
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // enter fullscreen
        PrivateFullscreenEnter();
        // Settings must be bound to SharedPreferences before PrivateInitializeSettings and the
        // later getters read them.
        if(m_Settings.getSharedPreferences() == null)
            m_Settings.setSharedPreferences(this.getApplicationContext());
        PrivateInitializeSettings();

        // restore the destruction type from the saved state
        if(savedInstanceState != null
                && SAActivityDisplay.DisplayActivityDestructionType == CONST.ActivityDestructionType.None)
        {
            // Only a None marker is replaced, so the saved value applies when the static field has
            // been reset, as after the process was recreated. Within a living process the static
            // value wins. A missing key restores ordinal 0.
            SAActivityDisplay.DisplayActivityDestructionType =
                    CONST.ActivityDestructionType.values()[savedInstanceState.getInt("DisplayActivityDestructionType", 0)];
        }
        // unregister the previous message handler if it is not null
        if(MainDisplayActivityMsgHandler != null)
        {
            // Unregistering drops messages still queued for an earlier instance, so they are not
            // processed against a stale activity.
            MainDisplayActivityMsgHandler.Unregister();
            MainDisplayActivityMsgHandler = null;
        }
        MainDisplayActivityMsgHandler = new DisplayActivityMsgHandler(this);

        // initialize GUI elements
        m_ViewGlSurface = new SAGLSurfaceView(this, m_Settings.getBitmapConfig());

        // initialize finite state machine
        m_FiniteStateMachine = new SAFstm(this);

        // initialize view
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent so it can be passed to setContentView below.
        m_ViewMain = inflater.inflate(R.layout.activity_display, null);

        // context used for printing the settings log
        m_contextForSettings = this;

        // initial rotation
        m_InitialDeviceOrientation = m_Settings.getInitialDeviceOrientation();

        // finish the initialization once the layout is done
        final ViewTreeObserver observer = m_ViewMain.getViewTreeObserver();
        // Runs once, after the first layout pass, when native resolution and view sizes are known.
        // Order matters here. The resolution is read first. Next comes the OSK GUI, which creates
        // the display container the third-party pen needs. Then server events, network client and
        // model are set up. Only after that is the initial FSM event posted, which starts
        // connecting.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure we call this only once
                m_ViewMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // initialize hardwarekeyboard check
                m_IsHardwareKeyboardShown = (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
                PrivateInitializeNativeResolution();
                PrivateInitializeOskGui();
                m_Settings.setNativeResolution(m_nativeResX, m_nativeResY);
                m_Settings.printSettingsLog(m_contextForSettings);
                m_ServerEvents = new SAServerEvents();
                // Server events are delivered to the shared message handler, so they enter the FSM
                // through the same queue as local input.
                m_ServerEvents.Initialize(MainDisplayActivityMsgHandler);
                SANetEncryption netEncryption = PrivateGetNetEncryption();
                m_NetClient = new SANetClient(m_ServerEvents, netEncryption);
                m_MvcModel = new SAMvcModel(m_ServerEvents, m_NetClient, m_ViewGlSurface);
                m_MvcModel.Initialize();
                m_DisplaySession = new SADisplaySession(PrivateHostInfoCurrentGet(), m_Settings);
                m_InputTouch = new SAInputTouch(m_nativeResX, m_nativeResY);
                m_InputTouch.SetInputType(SASettings.getInstance().getKtmTouchType());
                m_InputPen = new SAInputPen(m_nativeResX, m_nativeResY);
                if(m_IsKtmSonarPenEnabled)
                {
                    m_PenThirdParty = new SAPenThirdParty(SAActivityDisplay.this, SAActivityDisplay.this);
                    // Needs m_RelativeLayoutContentDisplay, which PrivateInitializeOskGui has just
                    // created.
                    m_PenThirdParty.Initialize(m_RelativeLayoutContentDisplay, m_Settings.IsKtmSonarPenPalmRejectionEnabled());
                    m_PenThirdParty.Start();
                }
                m_InputKeyboard = new SAInputKeyboard();
                // Posts the connect or auto connect event, or finishes at once when the marker
                // says an earlier session did not end through onDestroy.
                PrivateOnInitialFSTMEvent();
                // With auto connection and a positive timeout, a TIMER event follows after that
                // many milliseconds. A zero or negative timeout posts nothing.
                if (PrivateIsAutoConnection() && m_Settings.getTimeOutAutoConnect() > 0)
                    _sendAutoReConnectTimeOut(m_Settings.getTimeOutAutoConnect());
            }
        });
        // Keeps the touch and pen mappers informed of the surface size in pixels, relying on both
        // already existing when the surface is laid out. Example: left 0, right 1920, top 0,
        // bottom 1080 gives a view resolution of 1920 by 1080.
        m_ViewGlSurface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                m_InputTouch.SetViewResolution(right-left ,bottom-top);
                m_InputPen.SetViewResolution(right-left ,bottom-top);
            }
        });

        // initialize rotation
        if(m_Settings.IsAutoRotationEnabled())
        {
            // register orientation sensor
            m_SensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Only the first accelerometer is used. Without one, no listener is registered and
            // m_Orientation stays -1 until PrivateOnOrientationChanged falls back to the
            // configuration.
            if (m_SensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0)
            {
                Sensor accelerometer = m_SensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                m_SensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        else
        {
            // Lock the screen orientation to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // With auto rotation off, the surface is fixed at orientation code 1, matching the
            // landscape lock.
            m_ViewGlSurface.onOrientationChanged(1);
        }

        // present the gui to the user
        setContentView(m_ViewMain);
        // The status text is shown first; the FSM later swaps in the display view through
        // MvcViewDisplaySetActive.
        m_TextViewMain = findViewById(R.id.txtDisplayDetached);
        m_TextViewMain.setTextColor(Color.WHITE);
        m_TextViewMain.setBackgroundColor(Color.BLACK);
        m_TextViewMain.setVisibility(TextView.VISIBLE);
    }

    /**
     * Turns accelerometer readings into a rotation angle and maps it to an orientation code. It
     * only stores m_Orientation; PrivateOnOrientationChanged later decides whether to apply and
     * send it.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // If AutoRotation is not enable, return immediately.
        if (!SAUtil.UtilIsOsOrientationEnabled(this)) return;

        float[] mActivitySensorValues = event.values;

        // only compute an angle when the device is not lying flat
        int orientationChanged = -1;
        // An angle is computed only when four times the squared horizontal gravity is at least the
        // squared vertical part. That means the device is tilted about 26.6 degrees or more from
        // flat; flatter readings are ignored.
        if (((-mActivitySensorValues[0] * -mActivitySensorValues[0] + -mActivitySensorValues[1] * -mActivitySensorValues[1]) * 4) >= (-mActivitySensorValues[2] * -mActivitySensorValues[2]))
        {
            // 57.29578 converts radians to degrees. Example: x = 0, y = 9.8 gives atan2 of 90, so
            // the angle is 0. Likewise x = 9.8, y = 0 gives 180, so 90 - 180 = -90, which is
            // normalised to 270 below.
            orientationChanged = 90 - Math.round((float) Math.atan2(mActivitySensorValues[1], -mActivitySensorValues[0]) * 57.29578F);
            // Normalises into 0 to 359 so the band checks below see a single range.
            while (orientationChanged >= 360) {
                orientationChanged -= 360;
            }
            while (orientationChanged < 0) {
                orientationChanged += 360;
            }
        }

        if (orientationChanged == -1) return;

        // Stays 0 when the angle equals the last one, which leaves m_Orientation untouched.
        int CurrentOrientation = 0;
        if (orientationChanged != m_OrientationDeg)
        {
            m_OrientationDeg = orientationChanged;
            // Bands are separated by 20-degree dead zones (35-55, 125-145, 215-235, 305-325), so
            // small wobbles near a boundary do not flip the code. With m_InitialDeviceOrientation
            // 1, angles 0, 90, 180 and 270 give codes 2, 3, 4 and 1. With any other initial value
            // they give 1, 2, 3 and 4.
            if ((m_OrientationDeg < 35) || (m_OrientationDeg > 325))
            {
                CurrentOrientation = (m_InitialDeviceOrientation != 1) ? 1 : 2;
            } else if ((m_OrientationDeg > 55) && (m_OrientationDeg <= 125))
            {
                CurrentOrientation = (m_InitialDeviceOrientation != 1) ? 2 : 3;
            } else if ((m_OrientationDeg > 145) && (m_OrientationDeg <= 215))
            {
                CurrentOrientation = (m_InitialDeviceOrientation == 1) ? 4 : 3;
            } else if ((m_OrientationDeg > 235) && (m_OrientationDeg <= 305))
            {
                CurrentOrientation = (m_InitialDeviceOrientation == 1) ? 1 : 4;
            } else
            {
                // angle between two orientation ranges
                return;
            }
        }

        if ((m_Orientation != CurrentOrientation) && (CurrentOrientation != 0) )
        {
            m_Orientation = CurrentOrientation;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Logs each key event, then lets KeyEventHandle claim it. Only events it returns false for
     * reach the default dispatch, so the platform still handles keys such as system modifiers.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        String mkeyAction = (event.getAction() == KeyEvent.ACTION_DOWN) ? "KEYDOWN" : "KEYUP " + event.getAction();
        SAUtil.log(Log.INFO, "SA_NETWORK_INPUT", "dispatchKeyEvent: FLAG " +  mkeyAction  +
                        " keyCode: " + event.getKeyCode() +
                        " action: " + event.getAction() +
                        " scancode: " + event.getScanCode() +
                        " repeat: " + event.getRepeatCount(),this
        );
        return KeyEventHandle(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Marks background mode first so no further input is sent, then stops the sensor, GL rendering
     * and, after the superclass call, the third-party pen. onResume reverses these steps.
     */
    @Override
    public void onPause()
    {
        m_IsAppInBackground = true;
        if (null != m_NetClient)
            m_NetClient.SetIsBackgroundMode(true);
        if(m_SensorManager != null)
            m_SensorManager.unregisterListener(this);
        if(m_ViewGlSurface != null)
            m_ViewGlSurface.onPause();
        super.onPause();
        if(m_IsKtmSonarPenEnabled)
            if(m_PenThirdParty != null)
                m_PenThirdParty.Stop();
    }

    @Override
    public void onResume()
    {
        m_IsAppInBackground = false;
        if (null != m_NetClient)
            m_NetClient.SetIsBackgroundMode(false);
        // The first resume follows onCreate, so only later resumes tell the model it is returning
        // from the background.
        if (m_FirstResume) {
            m_FirstResume = false;
        } else {
            if (null != m_MvcModel)
                m_MvcModel.SetComingFromBackground(true);
        }
        // Re-registers the listener that onPause removed. m_SensorManager is non-null only when
        // auto rotation was enabled in onCreate.
        if (m_SensorManager != null)
        {
            if (m_SensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0)
            {
                Sensor accelerometer = m_SensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                m_SensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        if(m_ViewGlSurface != null)
            m_ViewGlSurface.onResume();
        // Re-hides the system bars after returning to the activity.
        PrivateFullscreenEnter();
        super.onResume();
        if(m_IsKtmSonarPenEnabled)
            if(m_PenThirdParty != null)
                m_PenThirdParty.Start();
    }

    /**
     * Back never reaches the superclass, so it never closes the activity directly. In the
     * connected or reconnecting states it asks for confirmation; in any other state it is ignored.
     */
    @Override
    public void onBackPressed() {
        SAFstm.SA_FSTM_STATE fsmState = m_FiniteStateMachine.GetCurrentState();
        if((SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF == fsmState) ||
                (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON == fsmState) ||
                (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER == fsmState))
                PrivateDialogDisconnectShow();
    }

    /**
     * Also called from the display container's touch override, and always consumes the event. A
     * stylus goes to the pen path only with stylus support enabled. Any other tool, including a
     * stylus with stylus support off, is sent as touch only when the mouse option is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        SAUtil.log(Log.INFO, "SA_NETWORK_INPUT", "BEFORE onTouchEvent: Action: " + event.getAction() +
                " X: " + event.getX() +
                " Y: " + event.getY(),this);

        // ACTION_CANCEL still falls through and is forwarded while in background; every other
        // action is swallowed.
        if(m_IsAppInBackground)
        {
            // Do not send touch events when app is in
            // background. Don't even hide OS Navigation Bar
            if(MotionEvent.ACTION_CANCEL != event.getAction())
                return true;
        }
        // before KitKat, re-enter fullscreen after the finger was lifted
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
            if(MotionEvent.ACTION_UP == event.getAction())
                // Use delay of 1 second
                new Handler().postDelayed(this::PrivateFullscreenEnter, 1000);
        // get this event handled by the respective platform specific classes
        SAMotionEvent SAmotion = new SAMotionEvent(event, m_Orientation, m_nativeResX, m_nativeResY);
        // The raw event is wrapped together with the current orientation code and native
        // resolution, so the mappers receive all three.
        SAmotion.Initialize();
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && m_IsKtmStylusEnabled)
        {
            // Pen input requires the server to report the pen feature; otherwise a dialog is shown
            // and nothing is sent.
            if (m_DisplaySession.IsServerFeaturePenAvailable() == false)
                m_DisplaySession.ShowDialogServerFeaturePenNotAvailable(this);
            else
                PrivatePenEventSend(SAmotion);
        } else if (m_IsKtmMouseEnabled)
        {
            PrivateTouchEventSend(SAmotion);
        }
        return true;
    }

    /**
     * Re-evaluates orientation first, then the hardware keyboard state. An undefined keyboard
     * state changes nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        SAUtil.log(Log.INFO, "SA_NETWORK_INPUT", "onConfigurationChanged newConfig: " + newConfig.toString(),this);
        super.onConfigurationChanged(newConfig);
        PrivateOnOrientationChanged();
        // disconnected
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
            PrivateOnHardwareKeyboardUnPlugged();
        // connected
        else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
            PrivateOnHardwareKeyboardPlugged();
    }

    /**
     * Marks a graceful end, so an instance created later in the same process starts a new
     * connection instead of closing at once.
     */
    @Override
    protected void onDestroy()
    {
        SAActivityDisplay.DisplayActivityDestructionType = CONST.ActivityDestructionType.Gracefully_Destroyed;
        super.onDestroy();
    }

    /**
     * Persists the marker by ordinal, so onCreate can restore it when the static field has been
     * reset.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("DisplayActivityDestructionType", SAActivityDisplay.DisplayActivityDestructionType.ordinal());
        super.onSaveInstanceState(outState);
    }

    /** internal helper functions */
    public void MvcViewConnectSetActive(String msgBoxTitle, String msgBoxText)
    {
        // Ends the session by cancelling pending timers and stopping rendering, the model, the
        // sensor and the third-party pen. It then returns the two texts to the caller and
        // finishes. An empty title and text together mean a deliberate disconnect and yield
        // RESULT_CANCELED. Any other combination yields RESULT_OK, so the caller can show the
        // message.
        SAUtil.log(Log.INFO, "SA_THREAD_SYNC", "MvcViewConnectSetActive Entry" ,this);
        // cancel any pending auto reconnect timeout
        if(m_HandlerAutoReConnectTimeout != null)
            m_HandlerAutoReConnectTimeout.removeCallbacksAndMessages(null);
        // stop rendering and clean up before finishing
        if(m_ViewGlSurface != null)
            m_ViewGlSurface.stopRender();
        if (m_MvcModel != null)
            m_MvcModel.Uninitialize();
        if(m_SensorManager != null)
            m_SensorManager.unregisterListener(this);
        if(m_Settings.IsKtmSonarpenEnabled())
            if(m_PenThirdParty != null)
                m_PenThirdParty.Stop();
        // return the message box texts to the calling activity
        boolean deliberatelyDisconnected = (msgBoxText.equals("")) && (msgBoxTitle.equals(""));
        int resultCode = (deliberatelyDisconnected) ? RESULT_CANCELED : RESULT_OK;
        Intent intent = new Intent();
        // These result extras reuse the keys that carry host info and the auto flag in the
        // incoming intent; here they hold the title and text strings.
        intent.putExtra("com.example.myfirstapp.MESSAGE", msgBoxTitle);
        intent.putExtra("com.example.myfirstapp.MESSAGE2", msgBoxText);
        setResult(resultCode, intent);
        finish();
        SAUtil.log(Log.INFO, "SA_THREAD_SYNC", "MvcViewConnectSetActive Exit" ,this);
    }

    /**
     * Unless the content view is the text view itself, makes the status text the only child of
     * rlContentMain, centered, then updates its text. The swap removes every other child there,
     * including the display container and the OSK input field if attached.
     */
    public void MvcViewTextSetActive(String textDisplay)
    {
        RelativeLayout rlContentMain = findViewById(R.id.rlContentMain);
        if (findViewById(android.R.id.content).equals(m_TextViewMain))
        {
            // do nothing
        }
        else
        {
            RelativeLayout.LayoutParams layoutParamsContentGlSurface = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, // width
                    RelativeLayout.LayoutParams.WRAP_CONTENT); // height
            layoutParamsContentGlSurface.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlContentMain.removeAllViews();
            rlContentMain.addView(m_TextViewMain, layoutParamsContentGlSurface);
        }
        m_TextViewMain.setText(textDisplay);
    }

    /**
     * Replaces all children of rlContentMain with the display container, filling the parent.
     * m_RelativeLayoutContentDisplay exists only after the first global layout.
     */
    public void MvcViewDisplaySetActive()
    {
        RelativeLayout rlContentMain = findViewById(R.id.rlContentMain);
        if (findViewById(android.R.id.content).equals(m_RelativeLayoutContentDisplay))
        {
            // do nothing
        }
        else
        {
            RelativeLayout.LayoutParams layoutParamsContentGlSurface = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, // width
                    RelativeLayout.LayoutParams.MATCH_PARENT); // height
            rlContentMain.removeAllViews();
            rlContentMain.addView(m_RelativeLayoutContentDisplay, layoutParamsContentGlSurface);
        }
    }

    public SAMvcModel MvcModelGet()
    {
        return m_MvcModel;
    }

    /** implementation of ISAFstmStateChangeInfo */
    @Override
    public void onFstmStateChanged(SAFstm.SA_FSTM_STATE PreviousState, SAFstm.SA_FSTM_STATE FollowUpState, SAFstm.SA_FSTM_EVENT Event)
    {
        // Reacts to each FSM transition on the UI side. A rejected first connect shows a failure
        // toast, and entering CONNECTED_DISPLAY_OFF records the connection time once. Entering
        // CONNECTED_DISPLAY_ON pushes the orientation, and falling from a connected state into
        // reconnecting arms the reconnect timer.
        boolean bIsConnecting = (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER == PreviousState);
        boolean bRejectedConnect = (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_DISCONNECTED == FollowUpState);
        if(bIsConnecting && bRejectedConnect)
        {
            m_bWasConnected = false;
            SAUtil.GuiMessageToastShow(this, getString(R.string.toastTxtUnableToConnect), Toast.LENGTH_SHORT);
        }
        else if(SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF == FollowUpState)
        {
            if(!m_bWasConnected)
            {
                // Only the first entry while m_bWasConnected is false indicates the connection
                // time. Later DISPLAY_OFF entries after reconnects skip it because the flag stays
                // true.
                m_MvcModel.ConnectionTimeIndicateConnection();
            }
            m_bWasConnected = true;
            // toggle the soft input when the OSK is currently shown
            if(m_IsOskShown) PrivateSoftwareKeyBoardForSoftInputToggle();
        }
        if(SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON == FollowUpState)
        {
            // PrivateOnOrientationChanged posts only while in DISPLAY_ON, so entering that state
            // is when a pending orientation code gets sent.
            PrivateOnOrientationChanged();
        }

        // show message toast
        boolean bWasConnecting = (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_CONNECTING_SERVER == PreviousState) ||
                (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER == PreviousState);
        // bIsConnecting is reused to mean the transition did not end in DISCONNECTED. Example:
        // RECONNECTING to CONNECTED_DISPLAY_OFF shows the connected toast; CONNECTING to
        // DISCONNECTED does not.
        bIsConnecting = !bRejectedConnect;
        if(bWasConnecting && bIsConnecting)
        {
            SAUtil.GuiMessageToastShow(this, getString(R.string.toastTxtDisplayConnected), Toast.LENGTH_SHORT);
        }

        boolean bIsConnected =  (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON == PreviousState) ||
                                (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_OFF == PreviousState) ||
                                (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_FULLSCREEN == PreviousState);
        boolean bIsReConnecting =  (SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_UNCONNECTED_RECONNECTING_SERVER == FollowUpState);
        // The reconnect timer is armed only when leaving one of the three connected states, not
        // when reconnecting repeats from an unconnected state, and only for a positive timeout.
        if(bIsReConnecting && bIsConnected)
            if (m_Settings.getTimeOutReConnect() > 0)
                _sendAutoReConnectTimeOut(m_Settings.getTimeOutReConnect());

        // trace log fsm transition
        m_MvcModel.FstmStateTransitionTraceLog(FollowUpState, Event);
    }

    @Override
    protected void onUserLeaveHint(){
    super.onUserLeaveHint();
    }

    public void SetFlagPenThirdPartyConnectedShown(boolean _boolValue)
    {
        m_FlagThirdPartyPenConnectedShown = _boolValue;
    }

    public boolean GetFlagPenThirdPartyConnectedShown()
    {
        return m_FlagThirdPartyPenConnectedShown;
    }

    /**
     * Null until the first global layout creates the client. The message handler passes it with
     * every FSM event.
     */
    public SANetClient GetNetClient()
    {
        return m_NetClient;
    }

    public SAFstm GetFstm()
    {
        return m_FiniteStateMachine;
    }

    /**
     * Toggles the extended-key soft keyboard by attaching or detaching the invisible input field.
     * Does nothing while a hardware keyboard is reported.
     */
    public void OnButtonOskClick(View view)
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "OnButtonOskClick",this);
        if(m_IsHardwareKeyboardShown) return;

        // get main relative layout
        RelativeLayout rlContentMain = findViewById(R.id.rlContentMain);
        if(rlContentMain == null) return;

        switch(m_CurrentOskDisplayType)
        {
            case Hidden:
                // The field may already be attached, and adding a view that already has a parent
                // throws, hence the check.
                if(m_EditTextInputExtendedKeys.getParent() == null)
                    rlContentMain.addView(m_EditTextInputExtendedKeys);
                m_EditTextInputExtendedKeys.ResetOskProcessing();
                m_EditTextInputExtendedKeys.requestFocus();
                // The field gets focus before the toggle so the soft keyboard targets it.
                PrivateSoftwareKeyBoardForSoftInputToggle();
                m_CurrentOskDisplayType = CONST.GuiOskDisplayType.Shown_Extended_Keys;
                break;

            case Shown_Extended_Keys:
                // hide the soft input before its target is detached
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the field is removed, so it is not left open
                // without its target.
                inputMethodManager.hideSoftInputFromWindow(m_ViewMain.getWindowToken(), 0);
                if(m_EditTextInputExtendedKeys.getParent() != null)
                {
                    rlContentMain.removeView(m_EditTextInputExtendedKeys);
                    m_EditTextInputExtendedKeys.ResetOskProcessing();
                    m_EditTextInputExtendedKeys.setText("");
                }
                m_CurrentOskDisplayType = CONST.GuiOskDisplayType.Hidden;
                break;

            default:
                break;
        }
    }

    /**
     * Decides the path of each key and whether it is consumed, and the order matters. While the
     * OSK is shown, forced OSK keys are claimed first and sent on release only. Next, ordinary key
     * downs go to the down handler. Key ups go to the up handler, except key-up-only keys, which
     * are sent directly and still return false. Example: ACTION_DOWN of a key-up-only key matches
     * no branch and returns false.
     */
    public boolean KeyEventHandle(KeyEvent keyEvent)
    {
        // send all keystrokes involved in editing extended keyboard input
        if(m_IsOskShown && SAInputKeyboard.IsKeyStrokeOskForcedKeyStroke(keyEvent.getKeyCode()))
        {
            // The down half is consumed without sending, so each forced key is sent once.
            if(keyEvent.getAction() == KeyEvent.ACTION_UP)
                KeyEventOSKSend(keyEvent.getKeyCode());
            return true;
        }
        // key down
        else if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && !SAInputKeyboard.IsKeyStrokeOnlyKeyUp(keyEvent.getKeyCode()))
        {
            // handle keyboard shortcut combinations
            return PrivateOnKeyDownHandle(keyEvent);
        }
        // key up
        else if(keyEvent.getAction() == KeyEvent.ACTION_UP)
        {
            // handle Send System Key Combinations such as ctrl+c, alt +tab, ctrl + shift + esc, etc...
            if(!SAInputKeyboard.IsKeyStrokeOnlyKeyUp(keyEvent.getKeyCode()))
                return PrivateOnKeyUpHandle(keyEvent);
            KeyEventSend(keyEvent.getKeyCode());
        }
        return false;
    }

    public void KeyEventSend(int keyCode)
    {
        // Builds a hardware key packet with the value 32768 and posts it as a keyboard event.
        // Nothing is sent before the keyboard helper exists.
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "KeyEventSend keyCode: " + keyCode,this);
        ByteBuffer packet;
        if(m_InputKeyboard != null)
        {
            packet = m_InputKeyboard.CreatePacketKeyboardHardware(keyCode, 32768);
            _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD.ordinal(), packet);
        }
    }

    public void KeyEventOSKSend(int keyCode)
    {
        // Same as KeyEventSend but with 65536, the value this class uses for all keys from the
        // soft keyboard path, including the Backspace, Enter and Space sent for typed text.
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "KeyEventOSKSend keyCode: " + keyCode,this);
        ByteBuffer packet;
        if(m_InputKeyboard != null)
        {
            packet = m_InputKeyboard.CreatePacketKeyboardHardware(keyCode, 65536);
            _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD.ordinal(), packet);
        }
    }

    public void KeyEventUnicodeSend(char charUnicode)
    {
        // Converts one UTF-16 char to a code point and sends it as a software keyboard packet. A
        // code point of 0 or a null packet sends nothing.
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "KeyEventUnicodeSend charUnicode: " + charUnicode,this);
        int iUtf32CodePoint = SAUtil.UtilGetUnicodeFromStringInput(String.valueOf(charUnicode));
        ByteBuffer packet = m_InputKeyboard.CreatePacketKeyboardSoftware(iUtf32CodePoint);
        if(packet != null)
            if(iUtf32CodePoint != 0)
                _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD.ordinal(), packet);
    }

    public void KeyEventStringUnicodeReplacementSend(String strUnicode, int length)
    {
        // Replays an IME text replacement: length Backspaces erase the old characters, then the
        // new string is typed. Example: replacing 'teh' with 'the' gives length 3, so three
        // Backspace packets, then t, h and e. A length of 0 only types, and an empty string only
        // deletes.
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "KeyEventStringUnicodeReplacementSend str: " + strUnicode + " times: " + length,this);
        // delete the replaced characters with BackSpace
        for(int i = 0; i < length; i++)
        {
            ByteBuffer packet = m_InputKeyboard.CreatePacketKeyboardHardware(KeyEvent.KEYCODE_DEL, 65536);
            _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD.ordinal(), packet);
        }
        // type the replacement string
        if(!strUnicode.isEmpty())
            KeyEventStringUnicodeSend(strUnicode);
    }

    /**
     * Types a string one UTF-16 unit at a time, in order. Newline and space go out as OSK Enter
     * and Space key codes; every other unit is sent as a Unicode packet.
     */
    public void KeyEventStringUnicodeSend(String strUnicode)
    {
        // type each character in strText String
        for (char inputCharacter : strUnicode.toCharArray())
        {
            switch(inputCharacter)
            {
                // send newline as enter
                case '\n':
                    KeyEventOSKSend(KeyEvent.KEYCODE_ENTER);
                    break;
                case ' ':
                    KeyEventOSKSend(KeyEvent.KEYCODE_SPACE);
                    break;
                default:
                    KeyEventUnicodeSend(inputCharacter);
                    break;
            }
        }
    }

    /** internal implementation */
    protected class DisplayActivityMsgHandler extends Handler
    {
        /**
         * Cleared by Unregister; being atomic, a cleared value is seen by handleMessage on any
         * thread.
         */
        private AtomicBoolean mIsRegistered = new AtomicBoolean(true);
        private SAActivityDisplay mActivityDisplay;
        public DisplayActivityMsgHandler(SAActivityDisplay activityDisplay)
        {
            mActivityDisplay = activityDisplay;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Each message's what is an SA_FSTM_EVENT ordinal and obj its payload (packet, address
            // string, orientation code or null). The event is rebuilt through values() and
            // processed with the activity and network client.
            if(mIsRegistered.get())
            {
                // parameters from messenger
                SAFstmEventParameters fstmEventParameters = new SAFstmEventParameters(mActivityDisplay, mActivityDisplay.GetNetClient(), msg.obj);
                // process event in finite state machine
                mActivityDisplay.GetFstm().ProcessEvent(SAFstm.SA_FSTM_EVENT.values()[msg.what], fstmEventParameters);
            }
        }

        public void Unregister()
        {
            mIsRegistered.set(false);
            // Drops messages still queued on this handler, so none is processed after replacement.
            this.removeCallbacksAndMessages(null);
        }
    }

    /**
     * All FSM events from this class funnel through here; a message is dropped silently when no
     * handler exists.
     */
    protected void _sendMessage(int iMessageCode, Object messageData)
    {
        Message msg = new Message();
        msg.what = iMessageCode;
        msg.obj = messageData;
        if (MainDisplayActivityMsgHandler != null)
            MainDisplayActivityMsgHandler.sendMessage(msg);
    }

    protected void _sendAutoReConnectTimeOut(int iTimeOutMs)
    {
        // Posts a TIMER event after iTimeOutMs milliseconds. MvcViewConnectSetActive removes any
        // still pending.
        if(m_HandlerAutoReConnectTimeout != null)
            m_HandlerAutoReConnectTimeout.postDelayed(() -> _sendMessage(SA_FSTM_EVENT_TIMER.ordinal(), null), iTimeOutMs);
    }

    protected void PrivateOnInitialFSTMEvent()
    {
        // send the SA_FSTM_EVENT_MENU_CONNECT_SERVER Event
        if(DisplayActivityDestructionType == CONST.ActivityDestructionType.Forcefully_Destroyed)
        {
            // A Forcefully_Destroyed marker means an earlier session started without reaching
            // onDestroy. This instance then closes immediately with RESULT_CANCELED instead of
            // connecting again.
            MvcViewConnectSetActive("", "");
        }
        else
        {
            // Set it right away to prevent consecutive calls
            DisplayActivityDestructionType = CONST.ActivityDestructionType.Forcefully_Destroyed;
            // get the ip address from the intent and connect to server
            String strIpAddress = PrivateIpAddressCurrentGet();
            // The server address comes from the host info in the launching intent, and the
            // intent's auto flag picks which connect event is posted.
            if(PrivateIsAutoConnection())
                _sendMessage(SA_FSTM_EVENT_MENU_AUTO_CONNECT_SERVER.ordinal(), strIpAddress);
            else
                _sendMessage(SA_FSTM_EVENT_MENU_CONNECT_SERVER.ordinal(), strIpAddress);
        }
    }

    protected void PrivateFullscreenEnter()
    {
        // get the status bar and hide it
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From KitKat, immersive sticky lets swiped-in bars hide again by themselves. Earlier
        // versions lack it, which is why onTouchEvent re-enters fullscreen one second after each
        // finger lift there.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        else
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void PrivateDialogDisconnectShow()
    {
        // A non-cancelable confirmation. Confirming posts DISCONNECT_SERVER to the FSM; declining
        // re-enters fullscreen and keeps the session.
        SADialog dialog = new SADialog( this
                                      , CONST.GuiDialogBrandingType.AndroidOS
                                      , getString(R.string.dlgDisconnectTitle)
                                      , getString(R.string.dlgDisconnectText)
                                      , getString(R.string.dlgDisconnectPosBtn)
                                      , getString(R.string.dlgDisconnectNegBtn));
        dialog.setCancelable(false);
        dialog.setPositiveButtonOnClick(v -> {
            dialog.dismiss();
            // send disconnect message
            _sendMessage(SA_FSTM_EVENT_MENU_DISCONNECT_SERVER.ordinal(), null);
        });
        dialog.setNegativeButtonOnClick(v -> {
            dialog.dismiss();
            // CancelWork
            PrivateFullscreenEnter();
        });
        dialog.show();
    }

    protected String PrivateIpAddressCurrentGet()
    {
        return PrivateHostInfoCurrentGet().getIpAddressString();
    }

    protected PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 PrivateHostInfoCurrentGet()
    {
        // get the host info from the intent
        Intent intent = getIntent();
        // Host info arrives as a Serializable extra and is cast to the discovery host info type; a
        // missing extra yields null.
        return (PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2) intent.getSerializableExtra("com.example.myfirstapp.MESSAGE");
    }

    protected boolean PrivateIsAutoConnection()
    {
        Intent intent = getIntent();
        // An absent extra means a manual connect.
        return intent.getBooleanExtra("com.example.myfirstapp.MESSAGE2", false);
    }

    protected void PrivateInitializeNativeResolution()
    {
        // initialize view coordinates
        m_nativeResX = SAUtil.GetNativeResolution(this).first;
        m_nativeResY = SAUtil.GetNativeResolution(this).second;
    }

    protected void PrivateInitializeSettings()
    {
        // initialize KTM TYPES
        m_IsKtmSoftKeyBoardEnabled = m_Settings.IsKtmSoftKeyboardEnabled();
        m_IsKtmStylusEnabled = m_Settings.IsKtmStylusEnabled();
        m_IsKtmSonarPenEnabled = m_Settings.IsKtmSonarpenEnabled();
        m_IsKtmMouseEnabled = m_Settings.IsKtmMouseEnabled();
    }

    protected void PrivateInitializeOskGui()
    {
        // Builds the display container around the GL surface and creates the invisible OSK input
        // field. It also installs a global layout listener for OSK visibility that is never
        // removed. Called from the first global layout only.
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateInitializeOskGui",this);
        // get the fab
        m_FabOskShow = findViewById(R.id.fab);
        PrivateOskButtonVisibilityChange();
        // set on click listener
        m_FabOskShow.setOnClickListener(this::OnButtonOskClick);
        // layout params of the surface view
        RelativeLayout.LayoutParams layoutParamsContentGlSurface = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, // width
                RelativeLayout.LayoutParams.MATCH_PARENT); // height
        layoutParamsContentGlSurface.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_ViewGlSurface.setLayoutParams(layoutParamsContentGlSurface);
        // Here we prepare the Main SADisplay Relative Layout
        m_RelativeLayoutContentDisplay = new RelativeLayout(this)
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                // With third-party pen and stylus both enabled and the pen on screen, touches
                // become pen events; otherwise they go to the activity's onTouchEvent.
                if (m_IsKtmSonarPenEnabled && m_IsKtmStylusEnabled && m_PenThirdParty.IsThirdPartyPenOnScreen())
                    return PrivateSonarPenEventHandle(event);
                else
                    return SAActivityDisplay.this.onTouchEvent(event);
            }
        };
        // connect the SurfaceView for rendering as child of the Relative Layout Main SADisplay.
        if(m_ViewGlSurface.getParent() != null)
            ((ViewGroup)m_ViewGlSurface.getParent()).removeView(m_ViewGlSurface);
        // A view can have only one parent, so the surface is detached from any earlier parent
        // before being added.
        m_RelativeLayoutContentDisplay.addView(m_ViewGlSurface);
        // invisible edit text that receives the OSK input
        RelativeLayout.LayoutParams layoutParamsInputOskEditText = new RelativeLayout.LayoutParams(
                1, // width
                1); // height
        // A 1 by 1 field at the top with alpha 0 keeps the input target invisible while still able
        // to take focus for the soft keyboard.
        layoutParamsInputOskEditText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        m_EditTextInputExtendedKeys = new SAInputOskEditText(this);
        m_EditTextInputExtendedKeys.setLayoutParams(layoutParamsInputOskEditText);
        m_EditTextInputExtendedKeys.setSingleLine(true);
        m_EditTextInputExtendedKeys.setAlpha(0f);
        // No extract UI keeps the soft keyboard from showing a full-screen editor. No enter action
        // keeps Enter from triggering an editor action.
        m_EditTextInputExtendedKeys.setImeOptions(m_EditTextInputExtendedKeys.getImeOptions() | EditorInfo.IME_ACTION_NONE |
                EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        m_EditTextInputExtendedKeys.setInputType(InputType.TYPE_CLASS_TEXT);
        // add onscreen keyboard listener to m_ViewMain
        m_ViewMain.getViewTreeObserver().addOnGlobalLayoutListener(this::PrivateOnViewGlobalLayout);
    }

    protected void PrivateOnOrientationChanged()
    {
        // If AutoRotation is not enable, return immediately.
        if (!m_Settings.IsAutoRotationEnabled()) return;

        // Picks the orientation code to apply. With no sensor reading yet, a portrait
        // configuration gives 2 and anything else 1. Otherwise m_Orientation is used only if it
        // differs from the last code sent. Example: m_Orientation 3 with m_LastSentOrientation 1
        // applies 3; if both are 3 the method returns early.
        int _orientation = -1;
        if (m_Orientation == -1)
        {
            // m_Orientation was not set yet, fall back to the current configuration orientation
            int currentConfigOrientation = getResources().getConfiguration().orientation;
            m_Orientation = (currentConfigOrientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 1;
            _orientation = m_Orientation;
        }
        else
        {
            if (m_LastSentOrientation == m_Orientation)
            {
                // If the orientation has not changed no need to do the following calculations
                _orientation = -1;
            } else {
                _orientation = m_Orientation;
            }
        }

        // orientation changed
        if (_orientation == -1) return;

        // First notify the surface view about the new orientation
        m_ViewGlSurface.onOrientationChanged(_orientation);

        // Every applied code also asks for an OSK button repositioning on the next global layout.
        m_RepositionUiOnOrientationChange = true;
        // send it immediately if already on display on
        if(m_FiniteStateMachine.GetCurrentState() == SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON)
        {
            // Outside DISPLAY_ON the code reaches the surface but is not sent, and
            // m_LastSentOrientation is left unchanged. The call from onFstmStateChanged on
            // entering DISPLAY_ON then sends it.
            _sendMessage(SA_FSTM_EVENT_CLIENT_DISPLAY_ORIENTATION_CHANGED.ordinal(), _orientation);
            m_LastSentOrientation = _orientation;
        }
    }

    protected void PrivateOnViewGlobalLayout()
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateOnViewGlobalLayout",this);
        // detect OSK visibility changes from the view layout
        boolean m_IsOskShownPreviously = m_IsOskShown;
        // Runs on every global layout. Comparing with the previous flag calls the shown or hidden
        // handler once per change.
        m_IsOskShown = SAUtil.UtilGuiIsOskShownOnView(m_ViewMain);
        if(!m_IsOskShown && m_IsOskShownPreviously)
        {
            PrivateOnOskHidden();
        }
        else if(m_IsOskShown && !m_IsOskShownPreviously)
        {
            PrivateOnOskShown();
        }
        // move the fab above the OSK
        if(m_IsOskShown)
            PrivateOnOskResize();

        // initialize fab oskshow native x and y
        if(m_nativeXFabOskShow == 0)
            m_nativeXFabOskShow = m_FabOskShow.getX();
        if(m_nativeYFabOskShow == 0)
            m_nativeYFabOskShow = m_FabOskShow.getY();

        // reposition the fab after an orientation change
        if(m_RepositionUiOnOrientationChange)
        {
            // For a horizontal code the native X is the width; otherwise the axes swap. Example:
            // code 1 on a 1920 by 1080 screen with a 150 pixel button gives X = 1920 - 150 - 100 =
            // 1670 and Y = 540 - 75 = 465. The button width is used for both offsets.
            boolean bOrientationIsHorizontal = ((m_Orientation == 1)||
                    (m_Orientation == 3));
            final int gap = 100;
            int orientationResX = (bOrientationIsHorizontal) ? m_nativeResX : m_nativeResY;
            int orientationResY = (bOrientationIsHorizontal) ? m_nativeResY : m_nativeResX;
            // Set to the right edge
            m_FabOskShow.setX((float)(orientationResX - m_FabOskShow.getWidth() - gap));
            // Set to the middle of Y axis
            m_FabOskShow.setY(((float)orientationResY/ 2) - ((float) m_FabOskShow.getWidth() / 2));
            // Cleared so the button is placed once per applied orientation and later layouts do
            // not move it back.
            m_RepositionUiOnOrientationChange = false;
        }

        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateOnViewGlobalLayout m_IsOskShown: " + m_IsOskShown,this);
    }

    protected void PrivateOnOskShown()
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateOnOskShown",this);
    }

    protected void PrivateOnOskHidden()
    {
        // However the keyboard was hidden, the input field is detached and the OSK state reset,
        // then fullscreen is restored.
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateOnOskHidden",this);
        // cleanup here also
        PrivateDeactivateSoftKeyboardInput();
        // Make sure it's always in fullscreen when OSK is hidden
        PrivateFullscreenEnter();
    }

    protected void PrivateOnOskResize()
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateOnOskResize",this);
        // Lifts the button when the space below it is less than the keyboard height plus two
        // button heights. Example: Y range 1080, button at Y 900 and 150 high, keyboard 400. The
        // space of 180 is below 700, so Y becomes 900 - (400 - 180) - 300 = 380. A keyboard height
        // of 0 changes nothing.
        int m_OskHeight = SAUtil.UtilGuiGetOskHeight(m_ViewMain);
        if(m_OskHeight > 0)
        {
            // Check if native orientation is Landscape or Portrait, cause the Layout Views do not have any orientation variance
            boolean bOrientationIsHorizontal = ((m_Orientation == 1)||
                    (m_Orientation == 3));
            int orientationResY = (bOrientationIsHorizontal) ? m_nativeResY : m_nativeResX;
            float currentResY = orientationResY - m_FabOskShow.getY();
            float requiredFabSpace = m_OskHeight + (2*m_FabOskShow.getHeight());
            if(currentResY < requiredFabSpace)
            {
                m_FabOskShow.setY( (m_FabOskShow.getY() - (m_OskHeight - currentResY)) - (2*m_FabOskShow.getHeight()) );
            }
        }
    }

    protected void PrivateOskButtonVisibilityChange()
    {
        if(m_FabOskShow == null) return;
        // The button shows only when soft keyboard support is enabled and no hardware keyboard is
        // reported. The null check covers calls before the button is looked up.
        if(!m_IsKtmSoftKeyBoardEnabled)
            m_FabOskShow.setVisibility(View.GONE);
        else
            m_FabOskShow.setVisibility((!m_IsHardwareKeyboardShown) ? View.VISIBLE : View.GONE);
    }

    protected void PrivateSoftwareKeyBoardForSoftInputToggle()
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateSoftwareKeyBoardForSoftInputToggle",this);
        // toggle the soft input
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current visibility: hidden becomes shown and shown becomes
        // hidden. onFstmStateChanged calls this only while the OSK is shown, so there it hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0) ;
        // update the flag right away instead of waiting for the global layout listener
        m_IsOskShown = SAUtil.UtilGuiIsOskShownOnView(m_ViewMain);
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateSoftwareKeyBoardForSoftInputToggle m_IsOskShown: " + m_IsOskShown,this);
    }

    protected void PrivateDeactivateSoftKeyboardInput()
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateDeactivateSoftKeyboardInput",this);
        // Resets the OSK state, and detaches and clears the input field if attached; it does not
        // hide the keyboard itself.
        m_CurrentOskDisplayType = CONST.GuiOskDisplayType.Hidden;
        // get main layout
        RelativeLayout rlContentMain = findViewById(R.id.rlContentMain);
        if(rlContentMain != null)
        {
            if((m_EditTextInputExtendedKeys != null) && (m_EditTextInputExtendedKeys.getParent() != null))
            {
                rlContentMain.removeView(m_EditTextInputExtendedKeys);
                m_EditTextInputExtendedKeys.ResetOskProcessing();
                m_EditTextInputExtendedKeys.setText("");
            }
        }
    }

    protected void PrivateOnHardwareKeyboardUnPlugged()
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateOnHardwareKeyboardUnPlugged",this);
        // With the hardware keyboard gone, the OSK button may reappear, and fullscreen is
        // re-entered.
        m_IsHardwareKeyboardShown = false;
        PrivateOskButtonVisibilityChange();
        PrivateFullscreenEnter();
    }

    protected void PrivateOnHardwareKeyboardPlugged()
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "PrivateOnHardwareKeyboardPlugged",this);
        // Plugging in a keyboard hides the OSK button and drops any attached soft keyboard input
        // field.
        m_IsHardwareKeyboardShown = true;
        PrivateOskButtonVisibilityChange();
        PrivateDeactivateSoftKeyboardInput();
    }

    protected void PrivateTouchEventSend(SAMotionEvent motion)
    {
        // A null packet from the mapper means nothing is posted.
        ByteBuffer packet = m_InputTouch.CreateTouchPacket(motion);
        if(packet != null)
            _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_TOUCH.ordinal(), packet);
    }

    protected void PrivatePenEventSend (SAMotionEvent motion)
    {
        ByteBuffer packet = m_InputPen.CreatePenPacket(motion);
        if(packet != null)
            _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_PEN.ordinal(), packet);
    }

    protected boolean PrivateSonarPenEventHandle(MotionEvent event)
    {
        // check for server feature availability
        if(m_DisplaySession.IsServerFeaturePenAvailable() == false)
        {
            m_DisplaySession.ShowDialogServerFeaturePenNotAvailable(this);
        }
        else
        {
            // Third-party pen events get the same orientation and resolution wrapping as
            // onTouchEvent. The event is consumed whether or not the server supports pens.
            SAMotionEvent SAmotion = new SAMotionEvent(event, m_Orientation, m_nativeResX, m_nativeResY);
            SAmotion.Initialize();
            PrivatePenEventSend(SAmotion);
        }
        return true;
    }

    protected boolean PrivateOnKeyDownHandle(KeyEvent event)
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "OnKeyDownHandle",this);
        // In background the key is consumed without sending. A third-party pen button press
        // becomes a pen button down packet. With the mouse option enabled, other keys are sent
        // with the value 0, and system keys return false so the platform also handles them. With
        // neither option the key is left unhandled.
        if(m_IsAppInBackground) return true;
        if(m_IsKtmSonarPenEnabled && m_PenThirdParty.IsThirdPartyPenButton(event))
        {
            // check for server feature availability
            if(m_DisplaySession.IsServerFeaturePenAvailable() == false)
            {
                m_DisplaySession.ShowDialogServerFeaturePenNotAvailable(this);
            }
            else
            {
                PrivateSonarPenButtonEventSend(false);
            }
            return true;
        }
        else if(m_IsKtmMouseEnabled)
        {
            if(m_InputKeyboard != null)
            {
                ByteBuffer packet = m_InputKeyboard.CreatePacketKeyboardHardware(event.getKeyCode(), 0);
                _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD.ordinal(), packet);
            }
            SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "OnKeyUpHandle - " +
                    "keyEvent " +
                    "keyCode: " + event.getKeyCode() +
                    " action: " + event.getAction() +
                    " scancode: " + event.getScanCode() +
                    " repeat: " + event.getRepeatCount(), this
            );
            // system keys (ctrl / shift / alt) are not consumed
            return !SAInputKeyboard.IsKeySystemKey(event.getKeyCode());
        }
        return false;
    }

    protected boolean PrivateOnKeyUpHandle(KeyEvent event)
    {
        SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "OnKeyUpHandle",this);
        // Mirror of the key down handler, sending the value 2 for the release and the pen button
        // as up.
        if(m_IsAppInBackground) return true;
        if(m_IsKtmSonarPenEnabled && m_PenThirdParty.IsThirdPartyPenButton(event))
        {
            // check for server feature availability
            if(m_DisplaySession.IsServerFeaturePenAvailable() == false)
            {
                m_DisplaySession.ShowDialogServerFeaturePenNotAvailable(this);
            }
            else
            {
                PrivateSonarPenButtonEventSend(true);
            }
            return true;
        }
        else if(m_IsKtmMouseEnabled)
        {
            if(m_InputKeyboard != null)
            {
                ByteBuffer packet = m_InputKeyboard.CreatePacketKeyboardHardware(event.getKeyCode(), 2);
                _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD.ordinal(), packet);
            }
            SAUtil.log(Log.INFO, "SA_INPUT_KEYBOARD", "OnKeyUpHandle - " +
                    "keyEvent " +
                    "keyCode: " + event.getKeyCode() +
                    " action: " + event.getAction() +
                    " scancode: " + event.getScanCode() +
                    " repeat: " + event.getRepeatCount(), this
            );
            // system keys (ctrl / shift / alt) are not consumed
            return !SAInputKeyboard.IsKeySystemKey(event.getKeyCode());
        }
        return false;
    }

    protected void PrivateSonarPenButtonEventSend(boolean isUp)
    {
        // The button packet comes from the pen mapper but travels as a keyboard event.
        ByteBuffer packet = m_InputPen.CreateSonarPenButtonPacket(isUp);
        // the sonarpen button press and release is sent with the keyboard message
        _sendMessage(SA_FSTM_EVENT_CLIENT_INPUT_KEYBOARD.ordinal(), packet);
    }

    protected SANetEncryption PrivateGetNetEncryption()
    {
        // determine if intent / settings has to be used for encryption parameters
        Intent intent = getIntent();
        SANetEncryption newEncryption;
        // Intent values are used only when type, identity and key are all present; otherwise all
        // three come from settings. Identity and key are trimmed in both cases.
        if (    (intent.hasExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_TYPE")) &&
                (intent.hasExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_IDENTITY")) &&
                (intent.hasExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_PSK")))
        {
            // Types outside 0 to 2 fall back to 1 and are then used as an EncryptionType ordinal.
            // Example: 5 becomes 1, -1 becomes 1, and 2 stays 2.
            int iEncTypeDefault = 1;
            int iEncType = intent.getIntExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_TYPE", iEncTypeDefault);
            // out of range values fall back to the default type
            if ((iEncType < 0) ||
                    (iEncType > 2))
                iEncType = iEncTypeDefault;
            newEncryption = new SANetEncryption(
                CONST.EncryptionType.values()[iEncType],
                intent.getStringExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_IDENTITY").trim(),
                intent.getStringExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_PSK").trim());
        }
        else
        {
            newEncryption = new SANetEncryption(
                    m_Settings.getEncryptionType(),
                    m_Settings.getEncryptionPskIdentity().trim(),
                    m_Settings.getEncryptionPskKey().trim());
        }
        return newEncryption;
    }
}
