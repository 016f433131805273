/*
 * Shows a display activity that, on a fresh start, posts a top banner popup for BANNER_DELAY_TIME
 * and writes the auto-connect timeout into SASettings. When it is rebuilt from saved state, it
 * skips both. onSaveInstanceState stores a flag that onCreate reads back to tell the two cases
 * apart. It also sets isRecreated when the inherited DisplayActivityDestructionType is
 * Forcefully_Destroyed. onDestroy cancels pending banner runnables and dismisses the popup before
 * clearing the shared isScreenCaptured flag. Back presses send a disconnect event and do not call
 * the default back handling.
 */
package com.lenovo.hec.companionapp

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lenovo.hec.companionapp.ui.components.ToastPopup
import com.lenovo.hec.companionapp.utils.extensions.addImage
import ph.dorrorex.httpwww.dorrorex.CONST
import ph.dorrorex.httpwww.dorrorex.SAActivityDisplay
import ph.dorrorex.httpwww.dorrorex.SAFstm
import ph.dorrorex.httpwww.dorrorex.SASettings

class DisplayActivity : SAActivityDisplay() {

    private lateinit var displayLayout: RelativeLayout
    private var isActivityDestroyed = false
    private var bannerPopup: ToastPopup? = null
    /**
     * Both runnables are kept in fields so onDestroy can remove the same instances. Each reads
     * bannerPopup only when it runs, so while it is null they do nothing.
     */
    private val showBanner = Runnable { bannerPopup?.show(Gravity.TOP, 0, BANNER_Y_AXIS) }
    private val dismissBanner = Runnable { bannerPopup?.dismiss() }

    companion object {
        /**
         * Companion vars are shared by all instances and outlive any one activity. onDestroy
         * resets isScreenCaptured to false every time.
         */
        var isScreenCaptured = false
        var isRecreated = false
        const val ACTIVITY_DESTROYED = "IsDisplayActivityDestroyed"


        const val BANNER_Y_AXIS = 200
        val BANNER_DELAY_TIME: Long = BuildConfig.screenCaptureBannerDuration
        val AUTO_CONNECT_TIMEOUT: Int = BuildConfig.screenCaptureAutoConnectTimeOut
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getBoolean returns false when the key is absent, so a bundle without the flag behaves
        // like a fresh start.
        savedInstanceState?.let {
            isActivityDestroyed = it.getBoolean(ACTIVITY_DESTROYED)
            if (isActivityDestroyed &&
                DisplayActivityDestructionType == CONST.ActivityDestructionType.Forcefully_Destroyed
            ) {
                isRecreated = true
            }
        }
        displayLayout = findViewById(R.id.rlDisplay)
        // Banner and timeout run only on a fresh launch, not on each recreation.
        if (!isActivityDestroyed) {
            showPopupDialog()
            setAutoConnectionTimeOut()
        }
    }

    private fun showPopupDialog() {
        val popup: ToastPopup = ToastPopup(
            this, displayLayout, R.layout.stop_extend_screen_layout,
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val pairingMessageTextView: TextView? = popup.popView.findViewById(R.id.tv_stop_extend_info)
        pairingMessageTextView?.addImage(
            atText = "[back-icon]",
            imgSrc = R.drawable.ic_back,
            imgWidth = resources.getDimensionPixelOffset(R.dimen.ic_finger_tap_icon_width),
            imgHeight = resources.getDimensionPixelOffset(R.dimen.ic_finger_tap_icon_height)
        )
        bannerPopup = popup
        // Showing is posted to the view's queue rather than called directly, so it runs after
        // onCreate returns.
        displayLayout.post(showBanner)

        // The dismiss is scheduled BANNER_DELAY_TIME ms after posting; for example, a value of
        // 3000 hides the banner about 3 s after it appears.
        displayLayout.postDelayed(dismissBanner, BANNER_DELAY_TIME)

    }

    private fun setAutoConnectionTimeOut() {
        val instance = SASettings.getInstance()
        // The settings singleton may not have preferences yet, so this activity is set as its
        // context before the timeout is written.
        if (instance.sharedPreferences == null) {
            instance.setSharedPreferences(this)
        }
        instance.setTimeoutAutoConnect(AUTO_CONNECT_TIMEOUT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Always true, so any later restore from this bundle counts as a recreation.
        outState.putBoolean(ACTIVITY_DESTROYED, true)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Pending callbacks are removed before dismissing, so a queued show cannot reopen the
        // banner afterward.
        displayLayout.removeCallbacks(showBanner)
        displayLayout.removeCallbacks(dismissBanner)
        bannerPopup?.dismiss()
        super.onDestroy()
        isScreenCaptured = false
    }

    override fun onBackPressed() {
        _sendMessage(
            SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_DISCONNECT_SERVER.ordinal,
            null
        )
    }
}
