/*
 * Backs the landing page by turning use-case results into copies of one view-state object and into
 * one-shot events for the screen. Covered areas: the device list, the welcome dialog, the survey
 * banner, sign-out and screen-sharing connect requests. From construction, it watches login state
 * while the screen is resumed and forwards incoming screen-sharing events. After each successful
 * device list load, a cached screen-sharing state is replayed as a connect request if its server
 * device is listed and online. Sign-out and manual extend clear that cached state first.
 */
package com.lenovo.hec.companionapp

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.telemetry.TelemetryEvent
import com.lenovo.hec.companionapp.auth.domain.StopUserSessionUseCase
import com.lenovo.hec.companionapp.base.BaseViewModel
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListItem
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListUseCase
import com.lenovo.hec.companionapp.devicelist.presentation.DeviceListRetrieveError
import com.lenovo.hec.companionapp.domain.CheckLoginStateUseCase
import com.lenovo.hec.companionapp.domain.GetUsernameUseCase
import com.lenovo.hec.companionapp.domain.RecordTelemetryUseCase
import com.lenovo.hec.companionapp.messaging.domain.GetCurrentDeviceIdUseCase
import com.lenovo.hec.companionapp.messaging.domain.ListenScreenSharingUseCase
import com.lenovo.hec.companionapp.onboarding.IOnboardingRepository
import com.lenovo.hec.companionapp.screenshare.domain.CheckAndGetScreenSharingStateUseCase
import com.lenovo.hec.companionapp.screenshare.domain.SendConnectRequestUseCase
import com.lenovo.hec.companionapp.screenshare.domain.SetScreenSharingStateUseCase
import com.lenovo.hec.companionapp.screenshare.domain.model.ConnectRequestPacket
import com.lenovo.hec.companionapp.screenshare.domain.model.ScreenSharingState
import com.lenovo.hec.companionapp.survey.domain.HasCurrentUserParticipatedInSurveyUseCase
import com.lenovo.hec.companionapp.survey.domain.IsNowSurveyPeriodUseCase
import com.lenovo.hec.companionapp.survey.domain.SetUserParticipationInSurveyUseCase
import com.lenovo.hec.companionapp.utils.Keys
import java.util.UUID
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class LandingPageActivity2ViewModel @Inject constructor(
    private val stopUserSessionUseCase: StopUserSessionUseCase,
    private val onboardingRepository: IOnboardingRepository,
    private val recordTelemetry: RecordTelemetryUseCase,
    private val getUsernameUseCase: GetUsernameUseCase,
    private val deviceListCase: DeviceListUseCase,
    private val listenScreenSharingUseCase: ListenScreenSharingUseCase,
    checkLoginStateUseCase : CheckLoginStateUseCase,
    private val isNowSurveyPeriodUseCase: IsNowSurveyPeriodUseCase,
    private val hasCurrentUserParticipatedInSurveyUseCase: HasCurrentUserParticipatedInSurveyUseCase,
    private val setUserParticipationInSurveyUseCase: SetUserParticipationInSurveyUseCase,
    private val getCurrentDeviceIdUseCase: GetCurrentDeviceIdUseCase,
    private val sendConnectRequestUseCase: SendConnectRequestUseCase,
    private val checkAndGetScreenSharingStateUseCase: CheckAndGetScreenSharingStateUseCase,
    private val setScreenSharingStateUseCase: SetScreenSharingStateUseCase,
) : BaseViewModel<LandingPageActivity2ViewState>(
    LandingPageActivity2ViewState()
) {
    /**
     * Holds the running device-list load so each new loadDeviceList call cancels the previous one.
     * It is null until the first load.
     */
    private var deviceListJob: Job? = null

    init {
        // flatMapLatest switches to the login-state flow on ON_RESUME and to an empty flow on any
        // other event, cancelling the previous inner flow. Login checks therefore run only between
        // a resume and the next lifecycle event.
        lifecycle.flatMapLatest { event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    checkLoginStateUseCase.invoke(Unit)
                }

                else -> emptyFlow()
            }

        }.collectInViewModelScope {
            Timber.e("###: get info that user is not logged, but on device screen")
            // The emitted value is ignored, so every emission of the login-state flow posts a
            // relogin event.
            postEvent(NeedReloginEvent)
        }

        listenScreenSharingUseCase.invoke(Unit).collectInViewModelScope {
            Timber.e("###: get event for screensharing")
            // Each incoming screen-sharing event is forwarded to the screen as its own one-shot
            // event.
            postEvent(StartScreenSharingEvent(it))
        }
    }

    fun signOut() {
        // Clear the cached screen sharing state
        setScreenSharingStateUseCase.invoke(null)

        // Hides the list behind a loading state, then handles each result of stopping the session.
        // A success value becomes the account deletion URL, and an error becomes null.
        viewModelScope.launch {
            updateState { it.copy(isDeviceListLoading = true, isDeviceListVisible = false) }
            stopUserSessionUseCase.invoke(Unit).collect { result ->
                val accountDeletionEventUrl = when (result) {
                    is APIResponse.Success -> result.value
                    is APIResponse.Error -> null
                }
                // This runs once per emission of the session-stop flow, so a flow that emits twice
                // posts two logout events and records two telemetry events.
                postEvent(LandingPageActivity2LogoutEvent(accountDeletionEventUrl))
                // Record logout telemetry regardless of the logout result
                recordTelemetry(TelemetryEvent.LogoutUser())
            }
        }
    }

    /**
     * Until the welcome screen has been shown, each call posts the welcome dialog event; its
     * continue button marks the screen as shown and records FirstRun. Every later call records
     * LaunchApp. The device list loads either way.
     */
    fun checkAndShowWelcomeDialog() {
        if (!onboardingRepository.isWelcomeScreenShown) {
            postEventInViewModelScope(LandingPageActivity2ShowWelcomeDialogEvent)
        } else {
            recordTelemetry(TelemetryEvent.LaunchApp())
        }
        // The load starts even while the welcome dialog is open. The continue click then starts a
        // second load, which cancels this one if it has not finished.
        loadDeviceList()
    }

    fun onWelcomeDialogContinueClicked() {
        onboardingRepository.isWelcomeScreenShown = true
        recordTelemetry(TelemetryEvent.FirstRun())
        loadDeviceList()
    }

    /**
     * Calling this twice in quick succession cancels the first job, so only the second job's
     * results reach the state.
     */
    fun loadDeviceList() {
        deviceListJob?.cancel()
        deviceListJob = viewModelScope.launch {
            updateState { it.copy(isDeviceListLoading = true, isDeviceListVisible = false) }
            deviceListCase.invoke(Unit).collect { result ->
                when (result) {
                    is APIResponse.Success -> {
                        // The auto-resume check runs before the list is shown, and again on every
                        // successful emission of the device-list flow.
                        checkAutoResume(result.value)
                        showDeviceList(result.value)
                    }
                    is APIResponse.Error -> {
                        // On error the list data is cleared rather than kept, so a failed reload
                        // leaves nothing from an earlier success on screen.
                        updateState {
                            it.copy(
                                isDeviceListLoading = false,
                                isDeviceListVisible = false,
                                deviceListData = null
                            )
                        }
                        Timber.e("Can't get device list: ${result.cause}")
                        val cause = "Can't get device list: \n ${result.cause.message}"
                        deviceListRetrieveError(cause)
                    }
                }
            }
        }
    }

    private suspend fun deviceListRetrieveError(cause: String) {
        postEvent(DeviceListRetrieveError(cause))
    }

    /**
     * The default of null ends loading and makes the list visible with no data.
     */
    fun showDeviceList(deviceList: List<DeviceListItem>? = null) {
        updateStateInViewModelScope {
            it.copy(
                isDeviceListLoading = false,
                isDeviceListVisible = true,
                deviceListData = deviceList
            )
        }
    }

    /**
     * Reads the username synchronously and stores it in the view state.
     */
    fun showUsername() {
        updateStateInViewModelScope { it.copy(username = getUsernameUseCase.invoke(Unit)) }
    }

    private fun checkAutoResume(deviceList: List<DeviceListItem>) {
        // Returns without acting in three cases: no sharing state is cached, no listed device has
        // the cached server id, or that device has no discovery result or is not online. For
        // example, if serverId "A" is cached and device A is listed online, the cache is cleared
        // and a request is sent with the cached correlation id, mode and audio. If A is offline,
        // nothing changes.
        val state = checkAndGetScreenSharingStateUseCase.invoke(Unit) ?: return
        val targetDevice = deviceList.find { it.deviceId == state.serverId } ?: return
        if (targetDevice.discoveryResult?.online == true) {
            setScreenSharingStateUseCase.invoke(null)
            sendAutoResumeConnectRequest(state)
        }
    }

    /**
     * The survey is shown only during the survey period when the user has not yet participated;
     * both other cases hide it.
     */
    fun checkIfUserNeedsToParticipateInSurvey() {
        val isSurveyPeriod = isNowSurveyPeriodUseCase.invoke(Unit)
        if (isSurveyPeriod) {
            val hasUserAlreadyParticipated = hasCurrentUserParticipatedInSurveyUseCase.invoke(Unit)
            if (!hasUserAlreadyParticipated) {
                showSurvey()
            } else {
                hideSurvey()
            }
        } else {
            hideSurvey()
        }
    }

    fun showSurvey() {
        // These three flags are always set together. Shown and visible are both true while
        // dismissed is false, and hideSurvey sets the exact opposite.
        updateStateInViewModelScope {
            it.copy(
                isSurveyShown = true,
                isSurveyDismissed = false,
                isSurveyViewVisible = true
            )
        }
    }

    fun hideSurvey() {
        updateStateInViewModelScope {
            it.copy(
                isSurveyShown = false,
                isSurveyDismissed = true,
                isSurveyViewVisible = false
            )
        }
    }

    /**
     * Only records participation. The view state is unchanged, so the banner stays until
     * hideSurvey or the next participation check.
     */
    fun setUserParticipationInSurvey() {
        setUserParticipationInSurveyUseCase.invoke(Unit)
    }

    fun extendScreen(serverDeviceId: String) {
        // Clear the cached screen sharing state
        setScreenSharingStateUseCase.invoke(null)
        
        // Each manual extend request gets a fresh random correlation id and always asks for extend
        // mode with audio on.
        val correlationId = UUID.randomUUID().toString()
        sendConnectRequest(
            correlationId = correlationId,
            serverId = serverDeviceId,
            mode = "extend",
            isAudioEnabled = true
        )
    }

    /**
     * Reuses every cached field, including the correlation id, so the resumed request carries the
     * same id as the cached state.
     */
    private fun sendAutoResumeConnectRequest(screenSharingState: ScreenSharingState) {
        sendConnectRequest(
            correlationId = screenSharingState.correlationId,
            serverId = screenSharingState.serverId,
            mode = screenSharingState.mode,
            isAudioEnabled = screenSharingState.isAudioEnabled
        )
    }

    /**
     * For every device id the flow emits, resets the screen-sharing connection and then sends a
     * packet. The Boolean audio flag maps to "on" or "off", and scale is always the default key.
     * Because the work is launched in viewModelScope, it is cancelled when the view model is
     * cleared.
     */
    private fun sendConnectRequest(correlationId: String, serverId: String, mode: String, isAudioEnabled: Boolean) {
        viewModelScope.launch {
            getCurrentDeviceIdUseCase.invoke(Unit).collect { currentDeviceId ->
                listenScreenSharingUseCase.resetConnection()
                
                val connectRequestPacket = ConnectRequestPacket(
                    correlationId = correlationId,
                    verb = "connect_request",
                    clientId = currentDeviceId,
                    serverId = serverId,
                    mode = mode,
                    audio = if (isAudioEnabled) "on" else "off",
                    scale = Keys.SCREEN_SHARE_SCALE_DEFAULT
                )
                // If the device id flow emits more than once, one connect request is sent per
                // emission, each after its own connection reset.
                sendConnectRequestUseCase.invoke(connectRequestPacket)
            }
        }
    }
}
