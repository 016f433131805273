/*
 * Builds and shows the non-cancelable welcome dialog as the view half of the welcome screen. The
 * host must call onCreated with a Context first. That call stores the context, creates a
 * WelcomePresenter bound to this view, and lets the presenter decide whether showWelcomeDialog
 * runs. Pressing continue dismisses the dialog and tells the presenter to save the shown flag.
 * onConfigurationChanged resizes the dialog for the current orientation and does nothing if no
 * dialog exists or it is not showing.
 */
package com.lenovo.hec.companionapp.onboarding.welcome.view

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton

import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.onboarding.IOnboardingRepository
import com.lenovo.hec.companionapp.onboarding.welcome.WelcomeContract
import com.lenovo.hec.companionapp.onboarding.welcome.presenter.WelcomePresenter
import com.lenovo.hec.companionapp.utils.extensions.addHyperLink
import com.lenovo.hec.companionapp.utils.extensions.setLayoutPercent

import javax.inject.Inject

class WelcomeView @Inject constructor(private val onboardingRepository: IOnboardingRepository) :
    WelcomeContract.View {

    /**
     * Set only by onCreated, so any use before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var dialog: AlertDialog
    private lateinit var presenter: WelcomePresenter // Reference to the presenter

    override fun showWelcomeDialog() {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.welcome_screen_dialog, null)

        AlertDialog.Builder(context).apply {
            setView(dialogView)
            // Back presses and outside taps do not close the dialog, so the continue button is the
            // path that records the shown flag.
            setCancelable(false)
        }.let { builder ->
            dialog = builder.create()

            val btnContinue: AppCompatButton? =
                dialogView.findViewById(R.id.btn_welcome_screen_continue)

            // If the layout has no continue button, no listener is attached and this dialog never
            // saves the flag.
            btnContinue?.setOnClickListener {
                dialog.dismiss()
                presenter.onContinueClicked()
            }

            // -------- Hyperlinks --------
            dialogView.findViewById<TextView>(R.id.lenovo_privacy_policy).apply {
                addHyperLink(this@WelcomeView.context.getString(R.string.privacy_policy_url))
            }

            dialogView.findViewById<TextView>(R.id.end_user_license).apply {
                addHyperLink(this@WelcomeView.context.getString(R.string.license_agreement_url))
            }

            dialog.window?.setBackgroundDrawableResource(R.drawable.welcome_screen_bg)
            dialog.show()

            // Sizing runs after show() because setLayoutParams acts only while the dialog is
            // showing.
            setLayoutParams()
        }
    }


    fun onCreated(context: Context) {
        this.context = context

        // The context must be set before the presenter may ask this view to show the dialog.
        presenter = WelcomePresenter(this, onboardingRepository)
        presenter.onCreated()
    }

    fun onConfigurationChanged() {
        setLayoutParams()
    }

    private fun setLayoutParams() {
        // Guards calls from onConfigurationChanged that arrive before any dialog was built or
        // after it was dismissed.
        if (::dialog.isInitialized && dialog.isShowing) {
            // Landscape passes 55 and any other orientation passes 80 as the first
            // setLayoutPercent argument. The second argument is 0 in both cases.
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                dialog.setLayoutPercent(55, 0)
            else
                dialog.setLayoutPercent(80, 0)
        }
    }
}
