/*
 * Runs the sign-in screen: clicks on the licence, privacy-policy and login controls are forwarded
 * to AuthViewModel, and a redirect URI that arrives as intent data is passed to loginSuccess
 * unless it equals the logout redirect URL. Each AuthViewState pushed by the base class toggles
 * the progress, getting-started and consent sections, and handleEvents routes one-off events to
 * custom tabs, the browser, the device list or an error display.
 */
package com.lenovo.hec.companionapp.auth.presentation

import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.auth.presentation.events.NavigateToDeviceList
import com.lenovo.hec.companionapp.auth.presentation.events.ShowAuthError
import com.lenovo.hec.companionapp.base.BaseActivity
import com.lenovo.hec.companionapp.base.Event
import com.lenovo.hec.companionapp.databinding.ActivityAuthBinding
import com.lenovo.hec.companionapp.utils.extensions.setUnderline
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint(BaseActivity::class)
class AuthActivity : Hilt_AuthActivity<ActivityAuthBinding, AuthViewState, AuthViewModel>() {
    /**
     * Resolved lazily on first access and exposed through the overriding viewModel property so the
     * base class can read it.
     */
    private val lazyViewModel: AuthViewModel by viewModels()
    override val viewModel: AuthViewModel
        get() = lazyViewModel

    override fun initBinding(): ActivityAuthBinding {
        return ActivityAuthBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        binding.apply {
            endUserLicense.setUnderline()
            endUserLicense.setOnClickListener { viewModel.showEUL() }
            cbxPrivacyPolicy.setOnCheckedChangeListener { _, isChecked ->
                login.isEnabled = isChecked
            }

            // Any touch that ends with ACTION_UP opens the privacy policy and is consumed, so link
            // spans in this text are not followed on release; other actions keep the default link
            // handling.
            tvReadPrivacyPolicy.movementMethod = object : android.text.method.LinkMovementMethod() {
                override fun onTouchEvent(widget: android.widget.TextView, buffer: android.text.Spannable, event: android.view.MotionEvent?): Boolean {
                    if (event?.action == android.view.MotionEvent.ACTION_UP) {
                        viewModel.showPrivacyPolicy()
                        return true
                    }
                    return super.onTouchEvent(widget, buffer, event)
                }
            }

            privacyPolicy.setUnderline()
            privacyPolicy.setOnClickListener {
                viewModel.showPrivacyPolicy()
            }
            login.setOnClickListener {
                viewModel.logIn()
                // Agreement is recorded on each login click; while the consent section is shown,
                // the button is only enabled once the checkbox is ticked.
                viewModel.setUserAgreeToPrivacyPolicy(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.e("### -> onresume " + this.intent)
        val data = intent?.data
        // The logout redirect URL is ignored here; any other URI is treated as the login callback,
        // and without one progress is hidden unless a user session is starting.
        if (data != null && data.toString() != getString(R.string.platform_client_logout_redirect_url)) {
            viewModel.loginSuccess(data)
        } else {
            if (!viewModel.viewState.value.startingUserSession) {
                viewModel.hideProgress()
            }
        }
        // Restores the button rule after resume, because handleViewState disables login whenever
        // the consent section is visible, even if the box is already ticked.
        if (binding.clPrivacyPolicy.isVisible) {
            binding.login.isEnabled = binding.cbxPrivacyPolicy.isChecked
        } else {
            binding.login.isEnabled = true
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.e("### -> onnewintent $intent")
        // Uses the same logout-URL filter as onResume but reads only the newly delivered intent.
        intent?.data?.let {
            if (it.toString() != getString(R.string.platform_client_logout_redirect_url)) {
                viewModel.loginSuccess(it)
            }
        }
    }

    override fun handleViewState(state: AuthViewState) {
        binding.progressLayout.visibility = if (state.showProgress) View.VISIBLE else View.GONE
        // INVISIBLE keeps the panel's space in the layout, unlike GONE for progress and consent.
        binding.gettingStartedPanel.visibility = if (state.showGettingStarted) View.VISIBLE else View.INVISIBLE

        binding.clPrivacyPolicy.visibility = if (state.showAgreeToPrivacyPolicy) View.VISIBLE else View.GONE
        binding.login.isEnabled = !state.showAgreeToPrivacyPolicy
    }

    override fun handleEvents(event: Event) {
        Timber.e("### -> auth event $event")
        when (event) {
            is NavigateToLoginFlow -> openUrlInTabs(event.url)
            is OpenUrl -> openUrlInBrowser(event.url)
            NavigateToDeviceList -> NavigateToDeviceList.handle(this)
            is ShowAuthError -> event.handle(this)
            else -> {
                super.handleEvents(event)
            }
        }
    }

    companion object {
        const val ForceLoginBtn = "ForceLoginBtn"
    }
}
