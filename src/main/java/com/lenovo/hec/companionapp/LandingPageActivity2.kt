/*
 * Shows a device list from the view model and lets the user extend the screen to a picked device,
 * opening the display screen only when a StartScreenSharingEvent arrives. It also hosts an
 * end-side drawer with feedback, help and sign-out. User actions go to
 * LandingPageActivity2ViewModel, which answers with view states drawn by handleViewState and
 * one-off events handled by handleEvents. The survey card follows the fragment back stack and a
 * day-change receiver that is registered only between onResume and onPause. The drawer's width is
 * a share of screen width, widened after layout when menu titles wrap, and recomputed on each
 * configuration change.
 */
package com.lenovo.hec.companionapp

import com.lenovo.hec.companionapp.base.BaseActivity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Layout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.navigation.NavigationView
import com.lenovo.hec.companionapp.appstate.domain.AppStateStopSharingUseCase
import com.lenovo.hec.companionapp.appupdate.AppUpdateContract
import com.lenovo.hec.companionapp.auth.presentation.AuthActivity
import com.lenovo.hec.companionapp.base.Event
import com.lenovo.hec.companionapp.databinding.ActivityLandingPage2Binding
import com.lenovo.hec.companionapp.devicelist.presentation.DeviceListAdapter
import com.lenovo.hec.companionapp.devicelist.presentation.DeviceListRetrieveError
import com.lenovo.hec.companionapp.help.presentation.HelpFragment
import com.lenovo.hec.companionapp.messaging.domain.ScreenShareConnectionInfo
import com.lenovo.hec.companionapp.survey.domain.DayChangeBroadcastReceiver
import com.lenovo.hec.companionapp.utils.extensions.addHyperLink
import com.lenovo.hec.companionapp.utils.extensions.dp
import com.lenovo.hec.companionapp.utils.extensions.isLandscape
import com.lenovo.hec.companionapp.utils.extensions.setLayoutPercent
import com.syteza.LoginAndLogoutHelperActivity
import com.syteza.continuity.board.FSPanelForwardActivity
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable
import javax.inject.Inject
import kotlin.math.ceil
import ph.dorrorex.httpwww.dorrorex.CONST
import ph.dorrorex.httpwww.dorrorex.PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2
import timber.log.Timber

@AndroidEntryPoint(BaseActivity::class)
class LandingPageActivity2 :
    Hilt_LandingPageActivity2<ActivityLandingPage2Binding, LandingPageActivity2ViewState, LandingPageActivity2ViewModel>() {

    override val viewModel: LandingPageActivity2ViewModel by viewModels()
    /**
     * Kept as a field so adjustWelcomeDialogSizes and the Continue button can reach the dialog
     * after showWelcomeDialog returns.
     */
    private var welcomeDialog: AlertDialog? = null
    /**
     * Re-runs the survey check when the day changes, so the card can appear without leaving the
     * screen.
     */
    private val dayChangeBroadcastReceiver = object : DayChangeBroadcastReceiver() {
        override fun onDayChanged() {
            viewModel.checkIfUserNeedsToParticipateInSurvey()
        }
    }

    @Inject
    lateinit var appStateStopSharingUseCase: AppStateStopSharingUseCase

    @Inject
    lateinit var appUpdate: AppUpdateContract

    /**
     * Read from the LOGOUT_EXTRA intent extra in onCreate. It decides which branch
     * NeedReloginEvent takes and is cleared after the first sign-out dialog.
     */
    private var isLogoutFromFreeboard = false

    companion object {
        const val ENCRYPTION_TYPE = "TLS1_2"

        private const val LANDSCAPE_MODE_WELCOME_DIALOG_WIDTH = 55
        private const val PORTRAIT_MODE_WELCOME_DIALOG_WIDTH = 80
        private const val TOTAL_DISPLAY_WIDTH = 100
        private const val PORTRAIT_MODE_MENU_WIDTH = 50
        private const val LANDSCAPE_MODE_MENU_WIDTH = 35
        private const val HELP_FRAGMENT_TAG = "help_fragment_tag"
        private const val LOGOUT_EXTRA = "logout_extra"
    }

    override fun initBinding(): ActivityLandingPage2Binding {
        return ActivityLandingPage2Binding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false when the launching intent carries no such extra.
        isLogoutFromFreeboard = intent.getBooleanExtra(LOGOUT_EXTRA, false)
        Timber.d("isLogoutFromPanel: $isLogoutFromFreeboard")
        initDrawer()
        initNavigationView()
        viewModel.checkAndShowWelcomeDialog()
        handleSurveyVisibility(savedInstanceState)
    }

    override fun initViews() {
        with(binding) {
            appVersion.text = getString(R.string.app_version_info, "2.1.0.156")
            // Each list row hands its serverDeviceId to extendScreen, which forwards it to the
            // view model.
            deviceList.adapter = DeviceListAdapter(::extendScreen)
            tvDeviceListRefresh.setOnClickListener { viewModel.loadDeviceList() }
            setupSurveyView()
        }
        viewModel.showUsername()
        viewModel.checkIfUserNeedsToParticipateInSurvey()
    }

    private fun ActivityLandingPage2Binding.setupSurveyView() {
        // The card layout is inflated with no parent and added to cvSurvey by hand below.
        val satisfactionSurveyLayout = layoutInflater.inflate(R.layout.feedback, null)
        val btnSurvey = satisfactionSurveyLayout.findViewById<Button>(R.id.btn_share_feedback)
        // Opening the survey hides the card and records participation, so the later checks do not
        // bring it back.
        btnSurvey.setOnClickListener {
            openUrlInBrowser(getString(R.string.satisfaction_survey_link))
            viewModel.hideSurvey()
            viewModel.setUserParticipationInSurvey()
        }
        cvSurvey.addView(satisfactionSurveyLayout)
    }

    /**
     * Only in portrait, re-anchors the refresh text so its top sits under the banner. In landscape
     * the constraints are left as they are.
     */
    private fun attachToBanner() {
        if (isLandscape().not()) {
            with(binding) {
                // The params are changed and then set again, so the view picks up the new
                // constraint.
                val layoutParams = tvDeviceListRefresh.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToBottom = clBanner.id
                tvDeviceListRefresh.layoutParams = layoutParams
            }
        }
    }

    private fun attachToSurvey() {
        if (isLandscape().not()) {
            with(binding) {
                val layoutParams = tvDeviceListRefresh.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToBottom = cvSurvey.id
                tvDeviceListRefresh.layoutParams = layoutParams
            }
        }
    }

    private fun handleSurveyVisibility(savedInstanceState: Bundle?) {
        // run executes only on a restore. A help fragment still on the back stack then keeps the
        // card hidden.
        savedInstanceState?.run { hideSurveyOnFragmentLoad() }
        supportFragmentManager.addOnBackStackChangedListener { hideSurveyOnFragmentLoad() }
    }

    /**
     * With at least one back-stack entry, such as the help fragment, the card is hidden. With
     * none, the view model decides again whether it is due.
     */
    private fun hideSurveyOnFragmentLoad() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            viewModel.hideSurvey()
        } else {
            viewModel.checkIfUserNeedsToParticipateInSurvey()
        }
    }

    internal fun extendScreen(serverDeviceId: String) {
        viewModel.extendScreen(serverDeviceId)
    }

    override fun handleViewState(state: LandingPageActivity2ViewState) {
        with(binding) {
            landingProgress.isVisible = state.isDeviceListLoading
            // isInvisible keeps the group's layout space while hidden, so nearby constraints do
            // not jump.
            deviceListGroup.isInvisible = state.isDeviceListVisible.not()
            // The cast assumes the only adapter ever set is the DeviceListAdapter from initViews.
            if (deviceList.adapter != null) {
                (deviceList.adapter as DeviceListAdapter).setData(state.deviceListData)
            }

            landingNavigationView.menu.findItem(R.id.username).title = state.username
            cvSurvey.isVisible = state.isSurveyViewVisible
            // If both flags are set, attachToSurvey runs last and its anchor wins.
            if (state.attachToBanner) {
                attachToBanner()
            }
            if (state.attachToSurvey) {
                attachToSurvey()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Called with Unit each time the screen returns to the foreground.
        appStateStopSharingUseCase(Unit)
        // Registering here and unregistering in onPause keeps the pair balanced; unregistering a
        // receiver that was never registered would throw.
        registerReceiver(dayChangeBroadcastReceiver, DayChangeBroadcastReceiver.intentFilter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(dayChangeBroadcastReceiver)
    }

    override fun onDestroy() {
        // Releases the update helper before the base class tears the activity down.
        appUpdate.onDestroy()
        super.onDestroy()
    }

    override fun handleEvents(event: Event) {
        Timber.d("handleEvents $event")
        // Event types handled here are consumed; any other goes to the base class.
        when (event) {
            is LandingPageActivity2LogoutEvent -> handleLogoutEvent(event.url)
            is LandingPageActivity2ShowWelcomeDialogEvent -> showWelcomeDialog()
            // The failed and disconnect notices carry no PC address; only a completed handshake opens the display.
            is StartScreenSharingEvent -> if (event.info.ip.isNotEmpty() && !event.info.isDisconnect) startDisplayActivity(event.info)
            is DeviceListRetrieveError -> event.handle(
                activity = this,
                { viewModel.loadDeviceList() },
                { viewModel.showDeviceList() }
            )
            is NeedReloginEvent -> {
                // In the default case the screen closes and the login screen opens with
                // ForceLoginBtn set to true.
                if (!isLogoutFromFreeboard) {
                    finish()
                    gotoAuthActivity(true)
                } else {
                    // Closes the drawer if it is open before the sign-out dialog is shown.
                    toggleDrawer()
                    showStyledDialog(
                        getString(R.string.sign_out),
                        getString(R.string.sign_out_dialog_message),
                        getString(R.string.sign_out),
                        {
                            Timber.d("ok click, do logout")
                            // The confirm action passes login_event=logout to
                            // LoginAndLogoutHelperActivity and closes this screen.
                            val intent = Intent(this, LoginAndLogoutHelperActivity::class.java)
                            intent.putExtra("login_event", "logout")
                            startActivity(intent)
                            finish()
                        }
                    ) {
                        Timber.d("cancel click, bring up board and finish self")
                        // The cancel action brings up FSPanelForwardActivity in a new task and
                        // finishes this screen.
                        val intent = Intent(this, FSPanelForwardActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }
                    // Cleared right after the dialog is shown, not after a choice, so a later
                    // NeedReloginEvent takes the default branch.
                    isLogoutFromFreeboard = false
                }
            }
            else -> super.handleEvents(event)
        }
    }

    private fun initDrawer() = binding.apply {
        val ivMenu = toolbar.ivMenu
        ivMenu.setOnClickListener { toggleDrawer() }
        // Only open and close matter here: they swap the toolbar icon between close and menu.
        landingDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(
                drawerView: View,
                slideOffset: Float
            ) {
            }

            override fun onDrawerOpened(drawerView: View) {
                ivMenu.setImageResource(R.drawable.ic_close_remove)
            }

            override fun onDrawerClosed(drawerView: View) {
                ivMenu.setImageResource(R.drawable.ic_menu)
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    private fun initNavigationView() = binding.apply {
        setMenuNavigationWidth()
        // Feedback leaves the drawer open, while help and sign-out toggle it shut first.
        landingNavigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.feedback -> {
                    openUrlInBrowser(getString(R.string.feedback_url))
                }
                R.id.help -> {
                    toggleDrawer()
                    showHelpFragment()
                }
                R.id.sign_out -> {
                    toggleDrawer()
                    showStyledDialog(
                        getString(R.string.sign_out),
                        getString(R.string.sign_out_dialog_message),
                        getString(R.string.sign_out),
                        {
                            // Sign-out runs only on confirm. Whatever the view model does next
                            // comes back through handleEvents.
                            viewModel.signOut()
                        }
                    )
                }
            }
            // Returning true marks the tapped item as selected in the NavigationView.
            return@setNavigationItemSelectedListener true
        }
    }

    private fun showHelpFragment() {
        // The tag check keeps repeated taps from stacking several help fragments.
        if (!isFragmentExists(HELP_FRAGMENT_TAG)) {
            addFragment(HELP_FRAGMENT_TAG, R.id.help_fragment_container, HelpFragment())
        }
    }

    private fun setMenuNavigationWidth() =
        binding.landingNavigationView.apply {
            // The base width is set before any widening, so later calls, such as after a rotation,
            // start again from the percentage and margins do not pile up.
            val menuWidth = getMenuWidth()
            val layoutParams = this.layoutParams as DrawerLayout.LayoutParams
            layoutParams.width = menuWidth
            this.layoutParams = layoutParams

            // Deferred until after layout, because a TextView's lineCount stays 0 until it has
            // been laid out.
            post {
                adjustWidthForMultilineMenuItems(layoutParams)
            }
        }

    /**
     * Only items that return a value, meaning wrapped items, count. The largest extra width is
     * added to the base and capped at the screen width. Example: base 540, extra 79, screen 600
     * gives min(619, 600) = 600. If no item wraps, maxOrNull is null and nothing changes.
     */
    private fun NavigationView.adjustWidthForMultilineMenuItems(params: DrawerLayout.LayoutParams) =
        apply {
            (children.first() as ViewGroup)
                .children
                .filterIsInstance<NavigationMenuItemView>()
                .mapNotNull { navigationMenuItemView ->
                    navigationMenuItemView.calculateDiffWidth()
                }
                .maxOrNull()
                ?.let { margin ->
                    params.width = (margin + params.width).coerceAtMost(resources.displayMetrics.widthPixels)
                    // Setting the params again, then invalidate and requestLayout, makes the
                    // drawer redraw at its new width.
                    this.layoutParams = params
                    invalidate()
                    requestLayout()
                }
        }

    /**
     * Integer math truncates. Example: a 1080 px portrait screen gives 1080*50/100 = 540, and a
     * 2400 px landscape screen gives 2400*35/100 = 840.
     */
    private fun getMenuWidth(): Int {
        val screenWidth = resources.displayMetrics.widthPixels
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth * LANDSCAPE_MODE_MENU_WIDTH / TOTAL_DISPLAY_WIDTH
        } else {
            screenWidth * PORTRAIT_MODE_MENU_WIDTH / TOTAL_DISPLAY_WIDTH
        }
    }

    /**
     * For a wrapped title, returns how much wider than its current width the text needs to be on
     * one line, rounded up, plus 16.dp. Example: desired width 310.4 against 280 gives ceil(30.4)
     * = 31, plus 16.dp. A one-line title gives null.
     */
    private fun View.calculateDiffWidth(): Int? {
        val navigationTextView: TextView = this.findViewById(R.id.design_menu_item_text)
        return if (navigationTextView.lineCount > 1) {
            val diffWidth = ceil(
                Layout.getDesiredWidth(navigationTextView.text, navigationTextView.paint) -
                    navigationTextView.width
            ).toInt()
            diffWidth + 16.dp
        } else {
            null
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is closed does the default back
        // handling run.
        if (binding.landingDrawerLayout.isDrawerOpen(Gravity.END)) {
            toggleDrawer()
        } else {
            super.onBackPressed()
        }
    }

    private fun toggleDrawer() = binding.landingDrawerLayout.apply {
        if (this.isDrawerOpen(Gravity.END)) {
            closeDrawer(Gravity.END)
        } else {
            openDrawer(Gravity.END)
        }
    }

    private fun handleLogoutEvent(logoutUrl: String?) {
        // The screen closes in both cases. With no URL it goes to the login screen without
        // ForceLoginBtn, otherwise the URL opens in tabs.
        finish()
        if (logoutUrl == null) {
            gotoAuthActivity(false)
        } else {
            openUrlInTabs(logoutUrl)
        }
    }

    /** Opens the extended display on the PC that finished the handshake, with the TLS-PSK key it agreed. */
    private fun startDisplayActivity(info: ScreenShareConnectionInfo) {
        val intent = Intent(this, DisplayActivity::class.java)
        // The host info is built from an empty string, 28253 and the PC address from the
        // handshake, and sent as a Serializable under this key.
        intent.putExtra("com.example.myfirstapp.MESSAGE", PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2("", 28253, info.ip) as Serializable)
        // The auto-connect extra is only set when true, so the receiver sees it missing otherwise.
        if (info.autoConnect) intent.putExtra("com.example.myfirstapp.MESSAGE2", true)
        // The encryption type is passed as the ordinal of the enum constant named by
        // ENCRYPTION_TYPE. valueOf throws if no constant has that name.
        intent.putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_TYPE", CONST.EncryptionType.valueOf(ENCRYPTION_TYPE).ordinal)
        intent.putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_IDENTITY", info.encryptionIdentity)
        intent.putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_PSK", info.encryptionPairingKey)
        startActivity(intent)
    }

    /**
     * The flag is true after a forced relogin and false after a sign-out that returned no logout
     * URL.
     */
    private fun gotoAuthActivity(forceLogin: Boolean) {
        val intent = Intent(this, AuthActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("ForceLoginBtn", forceLogin)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setMenuNavigationWidth()
    }

    private fun showWelcomeDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.welcome_screen_dialog, null)

        val welcomeDialogBuilder = AlertDialog.Builder(this)

        welcomeDialogBuilder.setView(dialogView)
        // Back and outside taps cannot dismiss the dialog, so the Continue button is the only way
        // out, and it also informs the view model.
        welcomeDialogBuilder.setCancelable(false)
        welcomeDialog = welcomeDialogBuilder.create()

        dialogView
            .findViewById<AppCompatButton>(R.id.btn_welcome_screen_continue)
            ?.setOnClickListener {
                welcomeDialog?.dismiss()
                viewModel.onWelcomeDialogContinueClicked()
            }

        with(dialogView.findViewById<TextView>(R.id.lenovo_privacy_policy)) {
            addHyperLink(getString(R.string.privacy_policy_url))
        }
        with(dialogView.findViewById<TextView>(R.id.end_user_license)) {
            addHyperLink(getString(R.string.license_agreement_url))
        }

        welcomeDialog?.window?.setBackgroundDrawableResource(R.drawable.welcome_screen_bg)
        welcomeDialog?.show()
        // Called after show() because adjustWelcomeDialogSizes skips a dialog that is not showing.
        adjustWelcomeDialogSizes()
    }

    private fun adjustWelcomeDialogSizes() {
        welcomeDialog
            ?.takeIf { it.isShowing }
            ?.apply {
                // Orientation is read from the activity, not the dialog: 55 percent in landscape,
                // 80 in portrait.
                if (this@LandingPageActivity2.isLandscape()) {
                    setLayoutPercent(LANDSCAPE_MODE_WELCOME_DIALOG_WIDTH, 0)
                } else {
                    setLayoutPercent(PORTRAIT_MODE_WELCOME_DIALOG_WIDTH, 0)
                }
            }
    }
}
