/*
 * Consent dialog for the privacy policy and the license agreement, in which the accept button is
 * usable only while the radio toggle is checked. Each toggle saves the new state to the
 * "splash_preferences" file under "isRadioBtnChecked". Three text links each open a page in an
 * external viewer, then dismiss the dialog and run nextAction. The close and accept actions are
 * attached later through their setters. Those setters touch buttons that are assigned in onCreate,
 * so they must be called after the dialog has been created, for example after show().
 */
package com.lenovo.hec.companionapp.auth.presentation

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.lenovo.hec.companionapp.R
import timber.log.Timber

/**
 * nextAction runs after any of the three link clicks, separate from the close and accept
 * callbacks.
 */
class PrivacyPolicyUserLicenseDialog(context: Context, private val nextAction: () -> Unit) :
    Dialog(context) {
    private lateinit var acceptButton: Button
    private lateinit var closeButton: Button
    /**
     * isChecked starts false each time a dialog is built, and the saved preference is never read
     * back here, so the toggle always opens unchecked.
     */
    private var isChecked = false
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pricacy_policy_user_license)
        window?.setBackgroundDrawableResource(R.drawable.fs_dialog_radius_bg)

        sharedPreferences = context.getSharedPreferences("splash_preferences", Context.MODE_PRIVATE)

        val privacyPolicy = findViewById<LinearLayout>(R.id.radio_button_content)
        val radioButton = findViewById<RadioButton>(R.id.checkbox)
        val lenovoPrivacyContent = findViewById<TextView>(R.id.fs_lenovo_privacy_content)
        val lenovoLicensingAgreementContent =
            findViewById<TextView>(R.id.fs_lenovo_licensing_agreement_content)
        val lenovoPrivacy = findViewById<TextView>(R.id.fs_privacy)

        lenovoPrivacyContent.setOnClickListener {
            val webpage: Uri = Uri.parse(context.getString(R.string.fs_privacy_policy_url))
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            // This flag lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // Opening a link also closes the dialog and continues through nextAction, without
            // accepting.
            dismiss()
            nextAction.invoke()
        }

        lenovoLicensingAgreementContent.setOnClickListener {
            val webpage: Uri = Uri.parse(context.getString(R.string.fs_license_agreement_url))
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            dismiss()
            nextAction.invoke()
        }

        lenovoPrivacy.setOnClickListener {
            val webpage: Uri = Uri.parse(context.getString(R.string.fs_privacy_url))
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            dismiss()
            nextAction.invoke()
        }

        closeButton = findViewById(R.id.close_button)
        closeButton.setBackgroundResource(R.drawable.fs_button_close_radius_bg)

        acceptButton = findViewById(R.id.accept_button)
        acceptButton.setBackgroundResource(R.drawable.fs_button_radius_bg_disable)
        acceptButton.alpha = ACCEPT_BUTTON_DISABLED_ALPHA

        privacyPolicy.setOnClickListener {
            // The new state is the inverse of isChecked: from false, the radio becomes checked and
            // the accept button is enabled at full alpha.
            radioButton.isChecked = !isChecked

            if (radioButton.isChecked) {
                acceptButton.isEnabled = true
                acceptButton.setBackgroundResource(R.drawable.fs_button_radius_bg_enable)
                acceptButton.alpha = ACCEPT_BUTTON_ENABLED_ALPHA
            } else {
                acceptButton.isEnabled = false
                acceptButton.setBackgroundResource(R.drawable.fs_button_radius_bg_disable)
                acceptButton.alpha = ACCEPT_BUTTON_DISABLED_ALPHA
            }
            isChecked = radioButton.isChecked
            Timber.i("radio button isChecked: $isChecked")
            // apply() writes the preference in the background and does not block the click.
            sharedPreferences.edit().putBoolean("isRadioBtnChecked", isChecked).apply()
        }
    }

    /**
     * closeButton is lateinit, so calling this before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    fun setCloseClickListener(nextActionAfterClose: () -> Unit) {
        closeButton.setOnClickListener {
            dismiss()
            nextActionAfterClose.invoke()
        }
    }

    /**
     * The callback can only fire while the radio toggle has enabled the button; it shares the
     * lateinit rule of setCloseClickListener.
     */
    fun setAcceptClickListener(nextActionAfterAccept: () -> Unit) {
        acceptButton.setOnClickListener {
            dismiss()
            nextActionAfterAccept.invoke()
        }
    }

    companion object {
        /**
         * Alpha 0.4 dims the button while it is disabled, and 1.0 shows it fully once the toggle
         * is checked.
         */
        private const val ACCEPT_BUTTON_DISABLED_ALPHA = 0.4f
        private const val ACCEPT_BUTTON_ENABLED_ALPHA = 1.0f
    }
}
