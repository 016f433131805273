/*
 * Displays a remote screen stream full screen and relays local input back through
 * ScreenShareViewModel. onCreate initializes the video renderer with the injected EGL context,
 * then starts the peer connection with three callbacks: onStreamAdd attaches incoming tracks to
 * the renderer, onStreamInterruption shows a reconnecting banner and arms a timeout, and
 * onDisconnect finishes the task. Frame-size and configuration changes resize the renderer to fit
 * the display and report the new size to the view model. Touches, key events, floating-menu
 * actions and orientation changes are forwarded to the view model. The handler, menu helper and
 * orientation fields are state shared between these callbacks.
 */
package com.lenovo.screenshare_plugin_app

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.lenovo.screenshare_plugin_app.common.Constants
import com.lenovo.screenshare_plugin_app.common.MenuState
import com.lenovo.screenshare_plugin_app.databinding.ActivityScreenShareBinding
import com.lenovo.screenshare_plugin_app.domain.ScreenShareViewModel
import com.lenovo.screenshare_plugin_app.util.CustomLogger
import com.lenovo.screenshare_plugin_app.util.Util
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoTrack
import pub.devrel.easypermissions.EasyPermissions


/**
 * Reconnect timeout in milliseconds for onStreamInterruption's postDelayed. A later interruption
 * does not cancel it; only onStreamAdd or onDestroy do.
 */
private const val RECONNECTING_SCREEN_DURATION = 18000L

@AndroidEntryPoint(AppCompatActivity::class)
class ScreenShareActivity : Hilt_ScreenShareActivity() {
    private lateinit var screenShareViewModel: ScreenShareViewModel
    private lateinit var binding: ActivityScreenShareBinding
    private lateinit var viewScreenShare: View
    private var isMainMenuShown: Boolean = false
    private var menuHelper: MenuPopupHelper? = null
    /**
     * Orientation at creation; onConfigurationChanged compares against it, and onDisconnect and
     * onDestroy reset it to null.
     */
    private var initialOrientation: Int? = null
    /**
     * Decides which of the minimize and maximize menu items is visible; only minimizeMenu and
     * maximizeMenu change it.
     */
    private var menuDisplayState = MenuState.MAXIMIZED
    private var menuItemAudio: MenuItem? = null
    private var menuItemKeyboard: MenuItem? = null
    private lateinit var notificationLayout: RelativeLayout
    private lateinit var notificationTextView: TextView
    /**
     * Runs the reconnect timeout on the main thread; removeCallbacksAndMessages(null) in
     * onStreamAdd and onDestroy drops every pending timeout at once.
     */
    private val reconnectingScreenHandler = Handler(Looper.getMainLooper())

    /**
     * Filled by Hilt during super.onCreate, so it is ready when initializeSurfaceViews passes its
     * context to the renderer.
     */
    @Inject
    lateinit var rootEglBase: EglBase

    override fun onCreate(savedInstanceState: Bundle?) {
        CustomLogger.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setContentView(R.layout.activity_screen_share)

        screenShareViewModel = ViewModelProvider(this)[ScreenShareViewModel::class.java]

        binding = DataBindingUtil.setContentView(this, R.layout.activity_screen_share)

        // The renderer is initialized before the peer connection starts below, so a track
        // delivered to onStreamAdd finds an initialized sink.
        initializeSurfaceViews()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The three callbacks are method references bound to this activity instance. The
        // connecting banner is shown only when this call returns true.
        val isNewConnection = screenShareViewModel.initiatePeerConnection(
            ::onStreamAdd,
            ::onDisconnect,
            ::onStreamInterruption
        )
        // Reports the renderer's size from the inflated layout before any frame has arrived;
        // onFrameResolutionChanged replaces it once frames arrive.
        val surfaceViewWidth = binding.surfaceView2.layoutParams.width
        val surfaceViewHeight = binding.surfaceView2.layoutParams.height
        screenShareViewModel.setNativeResolution(surfaceViewWidth, surfaceViewHeight)

        viewScreenShare =
            LayoutInflater.from(this).inflate(R.layout.activity_screen_share, null)
        setOnClickListeners()
        initialOrientation = resources.configuration.orientation

        notificationLayout = findViewById(R.id.Notification)
        notificationTextView = findViewById(R.id.NotificationTextView)
        if (isNewConnection) {
            showNotification(R.string.connecting)
        }
    }

    override fun onStart() {
        CustomLogger.d(TAG, "OnStart")
        super.onStart()
    }

    private fun setOnClickListeners() {
        binding.fabMenuConnect.setOnClickListener { view -> onFabMenuClick(view) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reAlignMenuButton()
        // When the activity started in portrait, the new orientation is passed through unchanged.
        // Otherwise landscape is reported as portrait and any other value as landscape; for
        // example, starting in landscape and rotating to portrait sends ORIENTATION_LANDSCAPE.
        if (initialOrientation == Configuration.ORIENTATION_PORTRAIT) {
            screenShareViewModel.handleOrientationChange(newConfig.orientation)
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                screenShareViewModel.handleOrientationChange(Configuration.ORIENTATION_PORTRAIT)
            else
                screenShareViewModel.handleOrientationChange(Configuration.ORIENTATION_LANDSCAPE)
        }

        // Scale the surface view to the display width, keeping its aspect ratio and not exceeding the display height
        val displaySize = Util.getNativeResolution(application.applicationContext)
        // The current layout params supply the aspect ratio. For example, a 1920x1080 view on a
        // 1080x2400 display gives 1080/1920*1080 = 607.5, under the 2400 cap, and the width below
        // becomes 1920/1080*607.5 = 1080.
        var result = binding.surfaceView2.layoutParams.height / binding.surfaceView2.layoutParams.width.toFloat() *
                displaySize.width

        if (result > displaySize.height) {
            result = displaySize.height.toFloat()
        }

        val width =
            binding.surfaceView2.layoutParams.width / binding.surfaceView2.layoutParams.height.toFloat() * result

        binding.surfaceView2.layoutParams.apply {
            run {
                // The tolerance shrinks both sides by 0.1% before truncation, so 607.5 becomes 606
                // and 1080 becomes 1078.
                height = (result * Constants.SURFACE_VIEW_TOLERANCE).toInt()
                this.width = (width * Constants.SURFACE_VIEW_TOLERANCE).toInt()
            }
        }

        // The view model gets the size after tolerance and truncation, not the raw display size.
        screenShareViewModel.setNativeResolution(
            binding.surfaceView2.layoutParams.width,
            binding.surfaceView2.layoutParams.height
        )
    }

    override fun onPause() {
        CustomLogger.d(TAG, "onPause")
        // Marks the view model as backgrounded while the activity is paused; onResume clears the
        // flag.
        screenShareViewModel.appInBackground = true
        super.onPause()
    }

    override fun onResume() {
        CustomLogger.d(TAG, "onResume")
        screenShareViewModel.appInBackground = false
        super.onResume()
    }

    /**
     * Builds a fresh menu on every click. PopupMenu only inflates floating_menu and routes clicks
     * to onOptionsItemSelected, while MenuPopupHelper displays the menu with its item icons forced
     * visible.
     */
    fun onFabMenuClick(view: View) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.setOnMenuItemClickListener(this::onOptionsItemSelected)
        val inflater: MenuInflater = popupMenu.menuInflater
        inflater.inflate(R.menu.floating_menu, popupMenu.menu)
        menuHelper = MenuPopupHelper(this, popupMenu.menu as MenuBuilder, view)

        menuHelper!!.setForceShowIcon(true)
        // The item references are kept so audioSessionToggle can update the checkbox while this
        // menu is open.
        menuItemAudio = popupMenu.menu.findItem(R.id.action_audio)
        menuItemAudio?.run {
            this.isChecked = screenShareViewModel.audioState
        }

        menuItemKeyboard = popupMenu.menu.findItem(R.id.action_osk)

        // Exactly one of minimize and maximize is shown, matching menuDisplayState.
        if (menuDisplayState == MenuState.MAXIMIZED) {
            popupMenu.menu.findItem(R.id.action_maximize).setVisible(false)
            popupMenu.menu.findItem(R.id.action_minimize).setVisible(true)
        } else if (menuDisplayState == MenuState.MINIMIZED) {
            popupMenu.menu.findItem(R.id.action_minimize).setVisible(false)
            popupMenu.menu.findItem(R.id.action_maximize).setVisible(true)
        }
        menuHelper!!.show()
        // Read by reAlignMenuButton and audioSessionToggle; it is set back to false only in
        // reAlignMenuButton.
        isMainMenuShown = true
    }

    /**
     * Returns true for the five handled ids and false for any other id.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_disconnect -> {
                // Sharing is stopped through the view model before onDisconnect finishes the task.
                stopScreenShare()
                onDisconnect()
                true
            }
            R.id.action_audio -> {
                audioSessionToggle()
                true
            }
            R.id.action_osk -> {
                showKeyboard()
                true
            }
            R.id.action_minimize -> {
                minimizeMenu()
                true
            }
            R.id.action_maximize -> {
                maximizeMenu()
                true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Dismisses the open menu, if any, and moves the menu button to the
     * top-left corner of the surface view.
     */
    private fun reAlignMenuButton() {
        // A shown menu is dismissed first, because the menu button moves to the renderer's corner
        // below.
        if (isMainMenuShown && menuHelper != null) {
            isMainMenuShown = false
            menuHelper!!.dismiss()
        }
        binding.fabMenuConnect.y = binding.surfaceView2.y
        binding.fabMenuConnect.x = binding.surfaceView2.x
    }

    private fun minimizeMenu() {
        menuDisplayState = MenuState.MINIMIZED
        var layoutParam = binding.fabMenuConnect.layoutParams
        // Quarters the measured height with integer division, and maximizeMenu multiplies by 4, so
        // 150 px becomes 37 and then 148.
        layoutParam.height = binding.fabMenuConnect.height / 4
        binding.fabMenuConnect.setLockYAxis(true)
        binding.fabMenuConnect.layoutParams = layoutParam
        binding.fabMenuConnect.setImageResource(R.drawable.ic_menu_display_min)
        binding.fabMenuConnect.requestLayout()
        // Slides the button to y = 5 px over 1000 ms and leaves X unchanged, whereas maximizeMenu
        // animates both axes back to 0.
        binding.fabMenuConnect.animate()
            .y(5.0f)
            .setDuration(1000).start()
        binding.fabMenuConnect.scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    private fun maximizeMenu() {
        menuDisplayState = MenuState.MAXIMIZED
        val layoutParam = binding.fabMenuConnect.layoutParams
        layoutParam.height = binding.fabMenuConnect.height * 4
        binding.fabMenuConnect.setLockYAxis(false)
        binding.fabMenuConnect.layoutParams = layoutParam
        binding.fabMenuConnect.setImageResource(R.drawable.ic_menu_display_max)
        binding.fabMenuConnect.requestLayout()
        binding.fabMenuConnect.animate()
            .y(0f)
            .x(0f)
            .setDuration(1000).start()
    }

    private fun stopScreenShare() {
        screenShareViewModel.stopScreenShare()
    }

    private fun audioSessionToggle() {
        // Requests the opposite of the current state, then re-reads audioState so the checkbox
        // shows what the view model holds after the call.
        screenShareViewModel.audioSessionToggle(!screenShareViewModel.audioState)
        if (isMainMenuShown && menuItemAudio != null)
            menuItemAudio!!.isChecked = screenShareViewModel.audioState
    }

    private fun showKeyboard() {
        screenShareViewModel.showKeyboard()
    }

    /**
     * Hides the system bars whenever the window focus changes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        CustomLogger.d(TAG, "onWindowFocusChanged")
        if (hasFocus) {
            hideSystemUI(window.decorView)
        } else {
            hideSystemUI(binding.fabMenuConnect)
        }
    }

    private fun hideSystemUI(view: View) {
        supportActionBar?.hide()

        // View.windowInsetsController exists from API 30 and can be null, in which case the ?.
        // calls do nothing. Bars hidden this way reappear temporarily on a swipe.
        view.windowInsetsController?.
        setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
        view.windowInsetsController
            ?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to EasyPermissions, with this activity as the receiver of its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /* Key events whose key code is in Constants.UNCHECKED_KEYCODE get the default handling;
       all others are forwarded to the view model and consumed.
    */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        CustomLogger.d(TAG_INPUT_EVENT, "dispatchKeyEvent: FLAG " + (if (event!!.action == KeyEvent.ACTION_DOWN) "KEY DOWN" else "KEY UP") + " keyCode: " + event.keyCode + " scancode: " + event.scanCode + " repeat: " + event.repeatCount)
        if (!Constants.UNCHECKED_KEYCODE.contains(event.keyCode)) {
            // Returning true below consumes the event, so it never reaches super.dispatchKeyEvent
            // or the focused view.
            screenShareViewModel.keyEventHandle(event)
        } else {
            return super.dispatchKeyEvent(event)
        }
        return true
    }

    override fun onDestroy() {
        CustomLogger.d(TAG, "onDestroy")
        initialOrientation = null
        // Drops any pending reconnect timeout so it cannot call finishAndRemoveTask after the
        // activity is destroyed.
        reconnectingScreenHandler.removeCallbacksAndMessages(null)
        // Releases the renderer set up with the EGL context in initializeSurfaceViews.
        binding.surfaceView2.release()
        CustomLogger.d(TAGLIFECYCLE, "OnDestroy")
        super.onDestroy()
    }

    private fun showNotification(stringResource: Int) {
        // runOnUiThread lets callers on any thread use this; on the UI thread it runs at once.
        runOnUiThread {
            notificationTextView.setText(stringResource)
            notificationLayout.visibility = View.VISIBLE
        }
    }

    private fun hideNotification() {
        runOnUiThread {
            notificationLayout.visibility = View.GONE
        }
    }

    private fun initializeSurfaceViews() {
        binding.surfaceView2.init(rootEglBase.eglBaseContext, object : RendererCommon.RendererEvents {
            override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
                CustomLogger.d(TAG, "SurfaceView: onFrameResolutionChanged")
                // Scale the surface view to the display width, keeping the frame's aspect ratio and not exceeding the display height
                val displaySize = Util.getNativeResolution(application.applicationContext)
                // For a 1920x1080 frame on a 2400x1080 display, result is 1080/1920*2400 = 1350,
                // which is capped at 1080. The width then becomes 1920/1080*1080 = 1920, and after
                // the tolerance the view is 1918 by 1078.
                var result = videoHeight / videoWidth.toFloat() * displaySize.width

                if (result > displaySize.height) {
                    result = displaySize.height.toFloat()
                }

                val width =
                    videoWidth / videoHeight.toFloat() * result

                binding.surfaceView2.layoutParams.apply {
                    run {
                        height = (result * Constants.SURFACE_VIEW_TOLERANCE).toInt()
                        this.width = (width * Constants.SURFACE_VIEW_TOLERANCE).toInt()
                    }
                }
                screenShareViewModel.setNativeResolution(
                    binding.surfaceView2.layoutParams.width,
                    binding.surfaceView2.layoutParams.height
                )
            }

            override fun onFirstFrameRendered() {
                CustomLogger.d(TAG, "SurfaceView: onFirstFrameRendered")
                // The first rendered frame clears whichever banner is up, connecting or
                // reconnecting.
                hideNotification()
            }
        })
        binding.surfaceView2.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                CustomLogger.d(TAG, "SurfaceView: surfaceCreated")
                // Passes onStreamAdd so the view model can attach a track to the recreated
                // surface.
                screenShareViewModel.reattachSink(::onStreamAdd)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                CustomLogger.d(TAG, "SurfaceView: surfaceChanged")
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                CustomLogger.d(TAG, "SurfaceView: surfaceDestroyed")
            }
        })
        binding.surfaceView2.setMirror(false)
        // The listener returns the view model's result, which decides whether the touch is
        // consumed.
        binding.surfaceView2.setOnTouchListener { _, event ->
            screenShareViewModel.shareScreenCoordinates(
                event
            )
        }
    }

    internal fun onStreamInterruption(){
        showNotification(R.string.reconnecting)
        // If no new stream arrives within RECONNECTING_SCREEN_DURATION (18 s), sharing is stopped and the
        // activity finishes. Each interruption posts another callback.
        reconnectingScreenHandler.postDelayed({
            stopScreenShare()
            onDisconnect()
        }, RECONNECTING_SCREEN_DURATION)
    }

    /*
    Cancels the pending reconnect timeout and renders the new track on the surface view.
     */
    internal fun onStreamAdd(videoTrack: VideoTrack) {
        // This clears every queued timeout, including several posted by repeated interruptions.
        reconnectingScreenHandler.removeCallbacksAndMessages(null)
        videoTrack.addSink(binding.surfaceView2)
    }

    internal fun onDisconnect() {
        CustomLogger.d(TAG, "onDisconnect")
        initialOrientation = null
        // finishAndRemoveTask also removes the task from the recent-apps list.
        finishAndRemoveTask()
    }

    private companion object {
        private const val TAG = "ScreenShareActivity"
        private const val TAGLIFECYCLE = "LifeCycle"
        private const val TAG_INPUT_EVENT = "InputEvent"
    }
}
