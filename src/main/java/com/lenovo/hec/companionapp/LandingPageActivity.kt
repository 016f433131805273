/*
 * Hosts the landing screen that shows either a pairing code or the paired device with an unpair
 * action, and acts as the view for LandingPagePresenter. onCreate binds the views, builds one
 * DeviceDiscoveryInfo shared by the Broadcaster and the presenter, then starts the presenter, app
 * update, permission, welcome and screen capture flows. The presenter reports state through
 * onStateUpdated, which inflates one of two ViewStubs and hides the other. Lifecycle and
 * configuration events are passed on to the menu, welcome, permission, app update and screen
 * capture collaborators, and onDestroy tears them down.
 */
package com.lenovo.hec.companionapp

import androidx.appcompat.app.AppCompatActivity
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.lenovo.hec.companionapp.appupdate.AppUpdateContract
import com.lenovo.hec.companionapp.companiondevicedetail.CompanionDeviceDetailListener
import com.lenovo.hec.companionapp.discovery.Broadcaster
import com.lenovo.hec.companionapp.discovery.DeviceDiscoveryInfo
import com.lenovo.hec.companionapp.discovery.NAME_MAX_LIMIT
import com.lenovo.hec.companionapp.menu.view.LandingPageMenuView
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Sender
import com.lenovo.hec.companionapp.onboarding.welcome.view.WelcomeView
import com.lenovo.hec.companionapp.pairing.PairingContract
import com.lenovo.hec.companionapp.pairing.PairingService
import com.lenovo.hec.companionapp.pairing.view.PairingView
import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceCheckerContract
import com.lenovo.hec.companionapp.screencapture.ScreenCaptureContract
import com.lenovo.hec.companionapp.screencapture.view.ScreenCaptureView
import com.lenovo.hec.companionapp.ui.components.ConfirmationDialog
import com.lenovo.hec.companionapp.ui.components.PromptDialog
import com.lenovo.hec.companionapp.utils.DeviceInfoUtil
import com.lenovo.hec.companionapp.utils.extensions.truncate

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import timber.log.Timber

@Suppress("TooManyFunctions")
@AndroidEntryPoint(AppCompatActivity::class)
class LandingPageActivity : Hilt_LandingPageActivity(), LandingPageContract.View {
    private lateinit var stubPair: ViewStub
    private lateinit var stubUnpair: ViewStub
    private lateinit var tvDeviceName: TextView
    private lateinit var pairingCodeElement: TextView
    private lateinit var expiresInElement: TextView
    private lateinit var devicePairInfo: TextView
    private lateinit var layoutGettingStarted: ConstraintLayout
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var landingPageMenuView: LandingPageMenuView
    private lateinit var landingPagePresenter: LandingPagePresenter
    private lateinit var pairingView: PairingContract.PairingView
    lateinit var screenCaptureView: ScreenCaptureContract.View
    private lateinit var unPairConfirmationDialog: ConfirmationDialog
    private lateinit var displayActivityInterruptionDialog: PromptDialog
    /**
     * Built on first access, which is the Broadcaster construction in onCreate after injection, so
     * deviceId and pairingService are already set; later reads return the same instance.
     */
    private val deviceInfo by lazy { createDeviceDiscoveryInfo() }

    @Inject
    lateinit var welcomeView: WelcomeView

    @Inject
    lateinit var receiver: Receiver

    @Inject
    lateinit var pairingService: PairingService

    @Inject
    @get:JvmName("getPairingDeviceId")
    lateinit var deviceId: String

    @Inject
    lateinit var appPermissionAcceptanceChecker: AppPermissionAcceptanceCheckerContract

    @Inject
    lateinit var appUpdate: AppUpdateContract

    @Inject
    lateinit var deviceDetailListener: CompanionDeviceDetailListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("<<Activity Lifecycle>> Invoke onCreate")
        setContentView(R.layout.activity_landing_page)
        // Views are looked up before the presenter starts because onStateUpdated reads stubPair,
        // stubUnpair and layoutGettingStarted, and these lateinit fields would throw if still
        // unset.
        stubPair = findViewById(R.id.stub_pair)
        stubUnpair = findViewById(R.id.stub_un_pair)
        tvDeviceName = findViewById(R.id.tv_device_name)

        layoutGettingStarted = findViewById(R.id.layout_getting_started)
        drawerLayout = findViewById(R.id.landing_drawer_layout)
        // The Broadcaster and the presenter receive the same deviceInfo and pairingService, so
        // both work from one discovery record.
        val broadcaster = Broadcaster(deviceInfo, pairingService = pairingService, sender = Sender())
        landingPagePresenter =
            LandingPagePresenter(broadcaster, pairingService, deviceInfo, this, receiver, deviceDetailListener)
        Timber.d("Invoke landing page presenters on create")
        landingPagePresenter.onCreated()
        landingPageMenuView = LandingPageMenuView(this)
        // The callbacks chain the startup steps: the permission check starts only when
        // appUpdate.onStart invokes its callback, and the welcome view only when the permission
        // check invokes its own.
        appUpdate.initialize(this) {}
        appUpdate.onStart(this) {
            appPermissionAcceptanceChecker.checkAppPermissionAcceptance(this) { welcomeView.onCreated(this) }
        }
        // The screen capture view receives the incoming packets and a callback that closes the
        // display interruption dialog.
        screenCaptureView =
            ScreenCaptureView(this, receiver.packets, pairingService, deviceId) { closeInterruptionDialog() }
        screenCaptureView.onCreated()
    }

    override fun onStart() {
        super.onStart()
        Timber.d("<<Activity Lifecycle>> Invoke onStart")
        screenCaptureView.onLandingActivityStarted()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("<<Activity Lifecycle>> Invoke onResume")
        showInterruptionDialogIfRequired()
        appUpdate.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.d("<<Activity Lifecycle>> Invoke onConfigurationChanged")
        landingPageMenuView.onConfigurationChanged()
        // The pairing icon exists only in the inflated pairing layout, so its size is recomputed
        // only while that stub is visible.
        if (stubPair.visibility == View.VISIBLE) {
            setPairingIconLayout()
        }
        welcomeView.onConfigurationChanged()
        appPermissionAcceptanceChecker.onConfigurationChanged()
        // The dialog is created only when an unpair is requested, so the isInitialized check is
        // needed; dismissing and showing again lays it out for the new configuration.
        if (::unPairConfirmationDialog.isInitialized && unPairConfirmationDialog.isShowing()) {
            unPairConfirmationDialog.dismiss()
            unPairConfirmationDialog.show()
        }
    }

    override fun onBackPressed() {
        // Back first closes the menu drawer at the end edge and only otherwise finishes as normal.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            landingPageMenuView.toggleDrawer()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        Timber.d("<<Activity Lifecycle>> Invoke onDestroy")
        landingPagePresenter.onDestroyed()
        appUpdate.onDestroy()
        screenCaptureView.onDestroyed()
        // pairingView exists only after the NotPaired state has been shown at least once.
        if (::pairingView.isInitialized) pairingView.onDestroy()
        super.onDestroy()
    }

    override fun onStateUpdated(state: LandingPageState) {
        when (state) {
            is Paired -> setPaired(state)
            is NotPaired -> setNotPaired()
        }
    }

    /**
     * Reads whatever code PairingView last wrote, and is valid only after setNotPaired has bound
     * pairingCodeElement.
     */
    override val pairingCode: String
        get() = pairingCodeElement.text.toString()

    override fun setDeviceName(deviceName: String) {
        tvDeviceName.text = deviceName
    }

    override fun showUnpairConfirmationDialog(deviceName: String) {
        val message = getString(R.string.unpair_confirmation_popup_message, deviceName)
        // Each call creates a new dialog and replaces the field, so onConfigurationChanged handles
        // only the latest one.
        unPairConfirmationDialog = ConfirmationDialog(this, message, R.string.cancel, R.string.unpair)

        unPairConfirmationDialog.show()
        unPairConfirmationDialog.setOkClickListener {
            landingPagePresenter.onUnpairConfirmed()
        }
    }

    private fun setPaired(state: Paired) {
        // A ViewStub inflates its layoutResource the first time it becomes VISIBLE, so the
        // resource is set before that; after inflation the views inside can be found by id.
        stubUnpair.layoutResource = R.layout.un_pair_layout
        stubPair.visibility = View.GONE
        stubUnpair.visibility = View.VISIBLE
        layoutGettingStarted.visibility = View.GONE
        devicePairInfo = findViewById(R.id.tv_device_pair_info)
        // The device name is shown wrapped in single quotes, for example 'Tab' for the name Tab.
        devicePairInfo.text = "\'${state.deviceName}\'"
        val unPairButton = findViewById<TextView>(R.id.tv_un_pair)
        // The listener captures this state's name, so a later Paired state sets a new listener
        // with the new name.
        unPairButton.setOnClickListener {
            landingPagePresenter.onUnpairClicked(state.deviceName)
        }
    }

    private fun setNotPaired() {
        stubPair.layoutResource = R.layout.pairing_code_layout
        stubUnpair.visibility = View.GONE
        stubPair.visibility = View.VISIBLE
        layoutGettingStarted.visibility = View.VISIBLE
        pairingCodeElement = findViewById(R.id.tv_pairing_code)
        expiresInElement = findViewById(R.id.tv_timer)
        // A repeated NotPaired state resets the existing PairingView instead of creating a second
        // one, so only one instance is created and later destroyed.
        if (::pairingView.isInitialized) {
            pairingView.reset()
        } else {
            pairingView =
                PairingView(pairingCodeElement, expiresInElement, getString(R.string.second)).also { it.onCreate() }
        }
        setPairingIconLayout()
    }

    private fun setPairingIconLayout() {
        val pairingCodeIcon: ImageView = findViewById(R.id.iv_pair_un_pair_device)
        val parentLayout: ConstraintLayout = findViewById(R.id.pairing_parent_layout)
        // Widths are read in a one-shot pre-draw listener because they are measured only after
        // layout; the listener removes itself first so it runs once per call, and returning true
        // lets the frame draw.
        pairingCodeIcon.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    pairingCodeIcon.viewTreeObserver.removeOnPreDrawListener(this)
                    changePairingIconDimension(parentLayout, pairingCodeIcon)
                    return true
                }
            }
        )
    }

    // In portrait, an icon wider than 35% of its parent is cropped to a taller ratio.
    private fun changePairingIconDimension(
        parentLayout: ConstraintLayout,
        pairingCodeIcon: ImageView
    ) {
        // With a parent 1000 px wide the limit is 1000 * 35 / 100 = 350 px, so in portrait a 400
        // px icon gets ratio "4:5" with centre crop, while a 300 px icon falls to the else branch.
        val paringIconMaxWidth = 35
        val percentageConverter = 100
        val mid = 2

        val parentWidth = parentLayout.measuredWidth
        val iconWidth = pairingCodeIcon.measuredWidth
        val params = pairingCodeIcon.layoutParams as ConstraintLayout.LayoutParams

        if (resources.configuration.orientation == ORIENTATION_PORTRAIT &&
            iconWidth > parentWidth * paringIconMaxWidth / percentageConverter
        ) {
            params.dimensionRatio = "${mid * mid}:${mid * mid + 1}"
            pairingCodeIcon.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            // Landscape and narrower icons use this fixed ratio with FIT_XY, which stretches the
            // image to fill its bounds.
            params.dimensionRatio = "140:119"
            pairingCodeIcon.scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    private fun showInterruptionDialogIfRequired() {
        // The flag on DisplayActivity is cleared as soon as it is read, so the dialog appears once
        // per recreation even if onResume runs again.
        if (DisplayActivity.isRecreated) {
            DisplayActivity.isRecreated = false
            val message = getString(R.string.display_setting_dialog_description)
            displayActivityInterruptionDialog =
                PromptDialog(
                    this,
                    R.string.display_setting_dialog_title,
                    message,
                    R.string.cancel,
                    R.string.display_setting_confirm_btn_txt,
                    false,
                ).also { dialog ->
                    dialog.show()
                    // OK only dismisses the dialog; no other action is attached to it here.
                    dialog.setOkClickListener { dialog.dismiss() }
                }
        }
    }

    /**
     * Called through the callback given to ScreenCaptureView, and does nothing if the dialog was
     * never created or is already closed.
     */
    private fun closeInterruptionDialog() {
        if (::displayActivityInterruptionDialog.isInitialized && displayActivityInterruptionDialog.isShowing()) {
            displayActivityInterruptionDialog.dismiss()
        }
    }

    private fun createDeviceDiscoveryInfo(): DeviceDiscoveryInfo {
        // The device name is cut to NAME_MAX_LIMIT using a "..." suffix before it is broadcast.
        val deviceName = DeviceInfoUtil.fetchDeviceName(this).truncate(NAME_MAX_LIMIT, "...")

        return DeviceDiscoveryInfo(
            id = deviceId,
            name = deviceName,
            type = DeviceInfoUtil.fetchDeviceType(this),
            appVersion = DeviceInfoUtil.fetchAppVersion(),
            osVersion = DeviceInfoUtil.fetchDeviceOS(),
            deviceModel = DeviceInfoUtil.fetchDeviceModel(),
            pairedDeviceId = pairingService.getPairedDevice()?.id ?: "",
            port = "1883"
        )
    }
}
