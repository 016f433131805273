/*
 * Runs the sign-in screen from platform start-up to the device list. logIn checks the SDK: if it
 * is initialized it fetches a login URL right away; otherwise it initializes the platform, waits
 * for the IPC connection, and then fetches the URL, which is posted as NavigateToLoginFlow. The
 * redirect then comes back through loginSuccess, which checks the token's shape and starts a user
 * session. loginJob and the startingUserSession flag together block overlapping attempts, and
 * every failure goes through handleError, which clears the flag so logIn can run again.
 */
package com.lenovo.hec.companionapp.auth.presentation

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.auth.domain.GetLoginUrlUseCase
import com.lenovo.hec.companionapp.auth.domain.InitPlatformStatus
import com.lenovo.hec.companionapp.auth.domain.InitPlatformUseCase
import com.lenovo.hec.companionapp.auth.domain.StartUserSessionUseCase
import com.lenovo.hec.companionapp.auth.domain.WaitIPCConnectUseCase
import com.lenovo.hec.companionapp.auth.presentation.events.NavigateToDeviceList
import com.lenovo.hec.companionapp.auth.presentation.events.ShowAuthError
import com.lenovo.hec.companionapp.base.BaseViewModel
import com.lenovo.hec.companionapp.base.StringResolver
import com.lenovo.hec.companionapp.onboarding.DoesUserAgreeToPrivacyPolicyUseCase
import com.lenovo.hec.companionapp.onboarding.IsGettingStartedShownUseCase
import com.lenovo.hec.companionapp.onboarding.SetGettingStartedShownUseCase
import com.lenovo.hec.companionapp.onboarding.SetUserAgreeToPrivacyPolicyUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val hecAppSDKAPI: HECAppSDKAPI,
    private val waitIPCConnectUseCase: WaitIPCConnectUseCase,
    private val initPlatformUseCase: InitPlatformUseCase,
    private val getLoginUrlUseCase: GetLoginUrlUseCase,
    private val startUserSessionUseCase: StartUserSessionUseCase,
    private val stringResolver: StringResolver,
    private val isGettingStartedShownUseCase: IsGettingStartedShownUseCase,
    private val setGettingStartedShownUseCase: SetGettingStartedShownUseCase,
    private val doesUserAgreeToPrivacyPolicyUseCase: DoesUserAgreeToPrivacyPolicyUseCase,
    private val setUserAgreeToPrivacyPolicyUseCase: SetUserAgreeToPrivacyPolicyUseCase
) : BaseViewModel<AuthViewState>(AuthViewState()) {

    /**
     * Holds the URL fetch or the session start, whichever was launched last; an active job blocks
     * both logIn and loginSuccess.
     */
    private var loginJob: Job? = null

    /**
     * Milliseconds, so the platform-init watcher waits 20 seconds before reporting a timeout.
     */
    private val maxWaitTime: Long = 20_000

    /**
     * The stored flags are inverted: the getting-started and privacy prompts show only while their
     * flags are still unset.
     */
    init {
        updateStateInViewModelScope {
            it.copy(
                showGettingStarted = !isGettingStartedShownUseCase.invoke(Unit),
                showAgreeToPrivacyPolicy = !doesUserAgreeToPrivacyPolicyUseCase.invoke(Unit)
            )
        }
    }

    fun loginSuccess(url: Uri) {
        val urlString = url.toString()
        val jwtValid = verifyJWT(urlString)
        if (!jwtValid) {
            Timber.e("### -> Invalid JWT")
            return
        }
        // A redirect that arrives while the previous job is still collecting is dropped silently.
        if (loginJob?.isActive == true) {
            return
        }
        loginJob = viewModelScope.launch {
            updateState {
                it.copy(
                    showProgress = true,
                    startingUserSession = true
                )
            }

            // On failure, handleError clears startingUserSession, and showProgress is reset
            // separately afterwards.
            startUserSessionUseCase.invoke(urlString).collect {
                Timber.e("### -> startusersession")
                when (it) {
                    is APIResponse.Success -> {
                        // The getting-started screen is marked as shown only once a session has
                        // really started.
                        setGettingStartedShownUseCase.invoke(Unit)
                        postEvent(NavigateToDeviceList)
                    }

                    is APIResponse.Error -> {
                        Timber.e("trying to login with url error")
                        handleError("Platform can't start user session: \n ${it.cause.message}")
                        updateState { it.copy(showProgress = false) }
                    }
                }
            }
        }
    }

    /**
     * Checks only the form: three dot-separated parts of at least four letters, digits, hyphens or
     * underscores each; the signature is not verified.
     */
    private fun verifyJWT(input: String): Boolean {
        val token = extractJWT(input)
        val pattern = "(^[A-Za-z0-9-_]{4,}\\.[A-Za-z0-9-_]{4,}\\.[A-Za-z0-9-_]{4,}\$)"
        return token.matches(Regex(pattern))
    }

    private fun extractJWT(input: String): String {
        val prefix = "id_token="
        val startIndex = input.indexOf(prefix)
        val token = input.substring(startIndex + JWT_START_INDEX)
        return token
    }

    /**
     * Initializes the platform and waits for IPC on success; reports an error
     * if initialization is still running after [maxWaitTime].
     */
    private fun reinitializePlatform() {

        Timber.d("### -> reinit platform")
        val jobInitPlatform = collectInViewModelScope(
            initPlatformUseCase.invoke(Unit),
            onEach = {
                when (it) {
                    InitPlatformStatus.SUCCESS -> waitIpcInit()
                    else -> handleError("App SDK init error")
                }
            }
        )

        // The job is started explicitly so that it is running before the timeout watcher checks
        // it.
        jobInitPlatform.start()

        // If init finishes within the 20 seconds, the job is no longer active and the watcher does
        // nothing.
        viewModelScope.launch {
            delay(maxWaitTime)
            if (jobInitPlatform.isActive) {
                jobInitPlatform.cancel()
                handleError("App SDK init timeout")
            }
        }
    }

    /**
     * Each IPC-connected emission starts a new login process.
     */
    private fun waitIpcInit() {
        collectInViewModelScope(
            waitIPCConnectUseCase.invoke(Unit),
            onEach = {
                Timber.d("### -> IPC connected")
                startLoginProcess()
            }
        )
    }

    fun logIn() {
        // Both guards are needed: startingUserSession covers the init and IPC wait, when loginJob
        // has not been assigned yet.
        if (loginJob?.isActive != true && !viewState.value.startingUserSession) {
            updateStateInViewModelScope { it.copy(startingUserSession = true) }
            if (hecAppSDKAPI.isInitialized) {
                startLoginProcess()
            } else {
                reinitializePlatform()
            }
        }
    }

    private fun startLoginProcess() {
        Timber.d("### -> start login process")
        // Replaces loginJob, and every URL the flow emits posts its own navigation event.
        loginJob = viewModelScope.launch {
            getLoginUrlUseCase.invoke(Unit).collect {
                Timber.e("### -> url got")
                when (it) {
                    is APIResponse.Success -> {
                        postEvent(NavigateToLoginFlow(it.value))
                    }

                    is APIResponse.Error ->
                        handleError("Platform did not return URL for login: \n ${it.cause.message}")
                }
            }
        }
    }

    /**
     * Clears only startingUserSession; showProgress is left as it is.
     */
    fun hideProgress() {
        updateStateInViewModelScope { it.copy(startingUserSession = false) }
    }

    /**
     * Clears the flag before posting the error, so the user can retry at once.
     */
    private suspend fun handleError(cause: String) {
        hideProgress()
        postEvent(ShowAuthError(cause))
    }

    fun showEUL() {
        postEventInViewModelScope(
            OpenUrl(stringResolver.invoke(R.string.license_agreement_url))
        )
    }

    fun showPrivacyPolicy() {
        postEventInViewModelScope(
            OpenUrl(stringResolver.invoke(R.string.privacy_policy_url))
        )
    }

    /**
     * Only persists the choice; showAgreeToPrivacyPolicy in the current state is not updated.
     */
    fun setUserAgreeToPrivacyPolicy(doesAgree: Boolean) {
        setUserAgreeToPrivacyPolicyUseCase.invoke(doesAgree)
    }

    companion object {
        /**
         * Equals the length of "id_token=", so the substring starts just after the prefix.
         */
        private const val JWT_START_INDEX = 9
    }
}
