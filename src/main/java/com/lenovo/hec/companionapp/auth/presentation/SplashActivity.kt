/*
 * Gates entry to the app behind a privacy/license acceptance that is saved in shared preferences,
 * then runs a chain of startup checks before handing off to SplashActivity2. onCreate shows the
 * acceptance dialog, or skips it if acceptance is already stored. After acceptance it starts the
 * logo animation and initAppUpdate, whose callback calls checkPermissions. That in turn runs
 * appUpdate.onStart, then the permission acceptance checker, then
 * viewModel.checkDependentPackages. The view model's results come back through handleEvents, which
 * shows an install dialog, offers a retry on error, or launches SplashActivity2, and along the way
 * it sets the BoardUtils flags isShowPrivacyDialog and isCheckedInstallPackage.
 */
package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.companionapp.base.BaseActivity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.appupdate.AppUpdateContract
import com.lenovo.hec.companionapp.auth.presentation.events.GetDependentPackagesEvent
import com.lenovo.hec.companionapp.auth.presentation.events.ShowGetDependencyPackagesError
import com.lenovo.hec.companionapp.auth.presentation.model.DependentPackagesData
import com.lenovo.hec.companionapp.base.Event
import com.lenovo.hec.companionapp.databinding.ActivitySplashBinding
import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceCheckerContract
import com.lenovo.hec.companionapp.utils.Keys
import com.syteza.continuity.board.util.BoardUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint(BaseActivity::class)
class SplashActivity :
    Hilt_SplashActivity<ActivitySplashBinding, SplashViewState, SplashViewModel>() {

    /**
     * The view model is created the first time the viewModel getter reads this lazy value.
     */
    private val viewModelLazy: Lazy<SplashViewModel> = viewModels()

    override val viewModel: SplashViewModel
        get() = viewModelLazy.value

    @Inject
    lateinit var splashLogo: ISplashLogo

    @Inject
    lateinit var appPermissionAcceptanceChecker: AppPermissionAcceptanceCheckerContract

    @Inject
    lateinit var appUpdate: AppUpdateContract

    private var isInAppUpdateActive: Boolean = true

    override fun initBinding(): ActivitySplashBinding =
        ActivitySplashBinding.inflate(layoutInflater)

    /**
     * Holds the most recent install dialog so onConfigurationChanged can resize it while it is
     * showing; it stays null until showInstallationDialog runs.
     */
    private var packagesInstallationDialog: AlertDialog? = null

    companion object {
        /**
         * installPackage replaces the placeholder token in this URI with the real package name.
         */
        private const val INSTALL_URI_PRC =
            "leapp://ptn/appinfo.do?packagename=freestyle_dependent_package&versioncode=-1"
        /**
         * For these products the package name is appended directly after the query key.
         */
        private const val INSTALL_URI_ROW = "market://details?id="
        private const val INSTALL_URI_PRAMS_TO_BE_REPLACED =
            "freestyle_dependent_package"
    }

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Written to preferences when Accept is pressed, so later launches skip the dialog through the
     * isAcceptBtnChecked check.
     */
    private var isAcceptButtonClicked = false

    /**
     * Set by the callback that onCreate passes to the dialog; once it is true, every onResume runs
     * the acceptance check again.
     */
    private var isClickedTextViewOnDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This preferences file holds the isAcceptBtnChecked flag that
        // showPrivacyPolicyUserLicenseDialog reads.
        sharedPreferences = getSharedPreferences("splash_preferences", Context.MODE_PRIVATE)
        // The logo view stays hidden until showLogoAnimation makes it visible.
        binding.lenovoSplashScreen.visibility = View.GONE
        showPrivacyPolicyUserLicenseDialog(afterShowPrivacyDialog = {
            Timber.i("next action after privacy dialog show")
            isClickedTextViewOnDialog = true
        })
    }

    private fun showPrivacyPolicyUserLicenseDialog(afterShowPrivacyDialog: () -> Unit)
    {
        val privacyPolicyUserLicenseDialog = PrivacyPolicyUserLicenseDialog(this, afterShowPrivacyDialog)

        if (privacyPolicyUserLicenseDialog.isShowing) privacyPolicyUserLicenseDialog.dismiss()
        // The default is false, so on first launch the dialog is shown; once true, the else branch
        // goes straight to the animation and the update.
        val isAcceptBtnChecked = sharedPreferences.getBoolean("isAcceptBtnChecked", false)
        Timber.i("isAcceptBtnChecked: $isAcceptBtnChecked")
        if (!isAcceptBtnChecked) {
            privacyPolicyUserLicenseDialog.show()
            // Taps outside the dialog do not dismiss it; Close and cancel both finish the
            // activity, so the app cannot go further without acceptance.
            privacyPolicyUserLicenseDialog.setCanceledOnTouchOutside(false)
            privacyPolicyUserLicenseDialog.setCloseClickListener {
                Timber.d("close button click")
                finish()
            }
            privacyPolicyUserLicenseDialog.setAcceptClickListener {
                Timber.d("accept button click")
                isAcceptButtonClicked = true
                showLogoAnimation() //show logo animation
                // The overlay check runs only on API 23+ and non-lite builds. The broadcast is
                // sent with a receiver permission, so it reaches only receivers that hold that
                // permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !BoardUtils.isLiteVersion()) {
                    if (!Settings.canDrawOverlays(this)) {
                        Timber.w("do not have overlay permission, send broadcast to settings")
                        val intent = Intent().apply {
                            action = "com.android.settings.SET_OPS_PERMISSION"
                            setPackage("com.android.settings")
                        }
                        this.sendBroadcast(intent, "com.android.settings.SET_OPS_PERMISSION")
                    }
                }
                // The update chain starts before the acceptance flag is saved; both happen inside
                // the same click.
                initAppUpdate()

                with(sharedPreferences.edit()) {
                    putBoolean("isAcceptBtnChecked", isAcceptButtonClicked)
                    apply()
                }
                // True only when the dialog was shown and accepted in this run; the else branch
                // sets it to false when the dialog was skipped.
                BoardUtils.isShowPrivacyDialog = true
            }
            privacyPolicyUserLicenseDialog.setOnCancelListener {
                Timber.d("dialog cancel")
                finish()
            }
        } else {
            BoardUtils.isShowPrivacyDialog = false
            showLogoAnimation()
            initAppUpdate()
        }
    }


    private fun initAppUpdate() {
        // The completion callback is the only path from the update step into checkPermissions,
        // apart from onActivityResult.
        appUpdate.initialize(this) {
            Timber.d("app update done,next action is check dependent packages")
            checkPermissions()
        }
    }

    private fun startSplashActivity2() {
        val intent = Intent(this, SplashActivity2::class.java)
        // SplashActivity2 receives checkInstallPackagePass=true, and the shared flag records that
        // the package check has passed.
        intent.putExtra("checkInstallPackagePass", true)
        BoardUtils.isCheckedInstallPackage = true
        binding.root.setBackgroundResource(android.R.color.transparent)
        startActivity(intent)
        // This activity finishes 500 ms after starting the next one, with its background already
        // made transparent.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
            Timber.d("startSplashActivity2, finish")
        }, 500)
    }


    private fun checkPermissions() {
        // This guard stops the chain if Close, cancel or a store launch has already finished the
        // activity.
        if (isFinishing) {
            Timber.e("activity isFinishing, return...")
            return
        }
        // Each stage runs the next one only from its callback: update start, then permission
        // acceptance, then the dependent-package check, whose outcome arrives as an event in
        // handleEvents.
        appUpdate.onStart(this) {
            appPermissionAcceptanceChecker.checkAppPermissionAcceptanceFirst(this) {
                viewModel.checkDependentPackages()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("###: splash onActivityResult")
        // result of the in-app update flow
        if (requestCode == Keys.IMMEDIATE_UPDATE_REQUEST_CODE) {
            isInAppUpdateActive = false
            checkPermissions()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("onResume isClickedTextViewOnDialog: $isClickedTextViewOnDialog")
        // The acceptance check runs again here; if acceptance is already stored, this restarts the
        // logo animation and calls initAppUpdate again.
        if (isClickedTextViewOnDialog)
        {
            showPrivacyPolicyUserLicenseDialog(afterShowPrivacyDialog = {
                Timber.i("###: onResume after show privacy dialog")
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.i("###: onDestroy")
        appUpdate.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        appPermissionAcceptanceChecker.onConfigurationChanged()
        // The dialog is resized only while it is visible, so a dismissed dialog kept in the field
        // is left alone.
        if (packagesInstallationDialog?.isShowing == true) {
            adjustPackagesInstallDialogSize()
        }
    }

    override fun handleEvents(event: Event) {
        Timber.e("### -> splash event $event")
        when (event) {
            is ShowGetDependencyPackagesError -> {
                // The error event is given a retry action that runs the dependent-package check
                // again; the install-check flag is cleared so it reads as not passed.
                event.handle(this) {
                    viewModel.checkDependentPackages()
                }
                BoardUtils.isCheckedInstallPackage = false
            }

            is GetDependentPackagesEvent -> {
                installDependentPackages(event.packagesData)
            }

            is StartFreeBoard -> {
                // The animation is stopped before the hand-off, and startSplashActivity2 then
                // finishes this activity after a delay.
                stopLogoAnimation()
                startSplashActivity2()
            }

            else -> {
                super.handleEvents(event)
            }
        }
    }

    private fun showLogoAnimation() {
        Timber.i("showLogoAnimation")
        binding.lenovoSplashScreen.visibility = View.VISIBLE
        splashLogo.start(this, binding.lenovoSplashScreen, binding.progress)
    }

    private fun stopLogoAnimation() {
        Timber.i("stopLogoAnimation")
        splashLogo.stop(binding.lenovoSplashScreen)
    }

    private fun installDependentPackages(packagesData: DependentPackagesData) {
        // The message shows the installed count and the total; for example, a total of 5 with 2
        // packages to install gives "3" and "5".
        val message3 = getString(
            R.string.dependent_packages_install_message3,
            (packagesData.totalPackagesCount - packagesData.packagesToInstall.size).toString(),
            packagesData.totalPackagesCount.toString()
        )
        showInstallationDialog(message3) {
            // Only the first pending package is opened; installPackage then finishes this activity
            // if the store intent starts.
            installPackage(packagesData.packagesToInstall[0])
        }
    }

    private fun showInstallationDialog(message3: String, continueClickHandler: () -> Unit) {
        val view = LayoutInflater
            .from(this)
            .inflate(
                R.layout.packages_installation_dialog_layout,
                null
            )
        // findViewById is treated as nullable, so a view missing from the layout is skipped and
        // does not cause a crash.
        view.findViewById<TextView?>(R.id.tv_packages_installation_dialog_message3)?.text =
            message3

        val buttonCancel =
            view.findViewById<AppCompatButton?>(R.id.btn_packages_installation_dialog_cancel)
        val buttonContinue =
            view.findViewById<AppCompatButton?>(R.id.btn_packages_installation_dialog_continue)
        val builder = AlertDialog.Builder(this)
            .apply {
                setView(view)
            }
        // The dialog replaces the logo animation, so the animation is stopped as soon as the
        // dialog is shown.
        val dialog = builder.show()

        //dismiss logo animation
        stopLogoAnimation()

        dialog.setCanceledOnTouchOutside(false)
        // Cancelling the dialog or pressing Cancel ends the whole process through finishApp
        // instead of only closing the activity.
        dialog.setOnCancelListener {
            finishApp()
        }
        buttonCancel?.setOnClickListener {
            BoardUtils.isCheckedInstallPackage = false
            finishApp()
        }
        buttonContinue?.setOnClickListener {
            dialog.dismiss()
            continueClickHandler()
        }
        // The dialog is stored before sizing because adjustPackagesInstallDialogSize reads the
        // field, not a parameter.
        packagesInstallationDialog = dialog
        adjustPackagesInstallDialogSize()
    }

    private fun adjustPackagesInstallDialogSize() {
        adjustStyledDialogSizes(packagesInstallationDialog)
    }

    private fun installPackage(pkgName: String) {
        var installUri = if (BoardUtils.isRowProduct) {
            INSTALL_URI_ROW + pkgName
        } else {
            INSTALL_URI_PRC.replace(INSTALL_URI_PRAMS_TO_BE_REPLACED, pkgName)
        }

        Timber.d("app store uri: $installUri")
        Intent(Intent.ACTION_VIEW, Uri.parse(installUri)).apply {
            // These flags open the store in its own new task and document, and keep it out of the
            // history stack.
            this.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            // With the component cleared, the system picks the handler from the URI scheme alone.
            this.component = null
        }.also {
            // If the store opens, the splash finishes; if startActivity throws, a dialog offers a
            // retry of the dependent-package check or an exit.
            try {
                startActivity(it)
                finish()
            } catch (exception: Exception) {
                val title = getString(R.string.error_title)
                val body = getString(R.string.dependent_packages_install_error_body)
                val okButton = getString(R.string.retry)
                this.showStyledDialog(
                    title, body, okButton,
                    okClickHandler = { viewModel.checkDependentPackages() },
                    cancelClickHandler = { finishApp() } // cancel everything
                )
            }
        }
    }

    private fun finishApp() {
        Timber.d("finishApp")
        // This ends the whole process with status 0, not just this activity.
        Runtime.getRuntime().exit(0)
    }
}
