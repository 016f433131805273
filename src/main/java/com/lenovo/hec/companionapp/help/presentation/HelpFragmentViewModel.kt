/*
 * Backs the help screen: it holds the stats-collection setting in view state, writes changes
 * through a use case, and delivers the open-source agreement as a ShowOpenSourceAgreement event.
 * The text is preloaded into openSourceAgreementFlow. loadOpenSourceAgreement posts it at once if
 * it is cached; otherwise it waits up to five seconds and then posts an empty agreement.
 */
package com.lenovo.hec.companionapp.help.presentation

import androidx.lifecycle.viewModelScope
import com.lenovo.hec.companionapp.base.BaseViewModel
import com.lenovo.hec.companionapp.help.domain.GetOpenSourceAgreementUseCase
import com.lenovo.hec.companionapp.help.domain.IsAllowStatsCollectionUseCase
import com.lenovo.hec.companionapp.help.domain.SetAllowStatsCollectionUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

@HiltViewModel
class HelpFragmentViewModel @Inject constructor(
    private val isAllowStatsCollectionUseCase: IsAllowStatsCollectionUseCase,
    private val setAllowStatsCollectionUseCase: SetAllowStatsCollectionUseCase,
    private val getOpenSourceAgreementUseCase: GetOpenSourceAgreementUseCase
) : BaseViewModel<HelpFragmentViewState>(HelpFragmentViewState()) {

    companion object {
        private const val LOAD_OPEN_SOURCE_LICENSE_TIMEOUT = 5000L
    }

    /**
     * Null means the text has not loaded yet, and both loaders check it to choose between fetching
     * and waiting.
     */
    private val openSourceAgreementFlow: MutableStateFlow<String?> =
        MutableStateFlow(null)
    /**
     * This is the pending waiter; its isActive check stops a second waiter from starting and keeps
     * the timeout from firing after delivery.
     */
    private var openSourceAgreementJob: Job? = null

    init {
        // Fills the view state with the use case's current value when the view model is created.
        updateStateInViewModelScope {
            it.copy(isAllowStatsCollection = isAllowStatsCollectionUseCase(Unit))
        }
    }

    fun openSourceAgreementPreload() {
        if (openSourceAgreementFlow.value == null) {
            collectInViewModelScope(getOpenSourceAgreementUseCase(Unit)) {
                openSourceAgreementFlow.value = it
            }
        }
    }

    fun setAllowAnonymousStatsCollectionState(state: Boolean) {
        setAllowStatsCollectionUseCase(state)
    }

    fun loadOpenSourceAgreement() {
        if (openSourceAgreementFlow.value == null) {
            if (openSourceAgreementJob?.isActive != true) {
                openSourceAgreementJob = viewModelScope.launch {
                    // The filter skips the initial null, and the collector cancels its own job so
                    // only one event is posted.
                    openSourceAgreementFlow.filter { it != null }.collect {
                        openSourceAgreementJob?.cancel()
                        postEventInViewModelScope(ShowOpenSourceAgreement(it ?: ""))
                    }
                }
                openSourceAgreementJob?.start()
                // Falls back to an empty agreement if none arrives within the timeout
                viewModelScope.launch {
                    delay(LOAD_OPEN_SOURCE_LICENSE_TIMEOUT)
                    // If the collector has already posted, it has cancelled itself, so this check
                    // skips the fallback.
                    if (openSourceAgreementJob?.isActive == true) {
                        openSourceAgreementJob?.cancel()
                        postEventInViewModelScope(ShowOpenSourceAgreement())
                    }
                }
            }
        } else {
            postEventInViewModelScope(ShowOpenSourceAgreement(openSourceAgreementFlow.value ?: ""))
        }
    }
}
