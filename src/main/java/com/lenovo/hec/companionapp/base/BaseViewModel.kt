/*
 * Holds a screen's state in a StateFlow, one-shot events in a SharedFlow and the last lifecycle
 * event in another StateFlow. Subclasses update them directly from suspend code, or through
 * helpers that launch in viewModelScope, which are cancelled when the model is cleared.
 */
package com.lenovo.hec.companionapp.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel<VS : ViewState>(initialState: VS) : ViewModel(),
    LifecycleEventObserver {

    private val _viewState = MutableStateFlow(initialState)
    val viewState: StateFlow<VS> get() = _viewState

    /**
     * There is no replay or buffer, so emit suspends until every current collector takes the
     * event. An event posted while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<Event>()
    val events: Flow<Event> get() = _events

    /**
     * Reads ON_CREATE until the first callback arrives from an owner this model observes.
     */
    private val _lifecycle = MutableStateFlow(Lifecycle.Event.ON_CREATE)
    val lifecycle: Flow<Lifecycle.Event> get() = _lifecycle

    suspend fun postEvent(event: Event) {
        _events.emit(event)
    }

    fun postEventInViewModelScope(event: Event): Job =
        viewModelScope.launch {
            postEvent(event)
        }

    fun <T> Flow<T>.collectInViewModelScope(collector: FlowCollector<T>): Job =
        viewModelScope.launch {
            collect(collector)
        }

    fun <T> collectInViewModelScope(flow: Flow<T>, onEach: suspend (T) -> Unit): Job =
        flow.collectInViewModelScope { onEach(it) }

    suspend fun postNewState(state: VS) {
        // A StateFlow skips a value equal to its current one, so collectors never see a repeated
        // state.
        _viewState.emit(state)
    }

    suspend fun updateState(updater: suspend (VS) -> VS) {
        postNewState(updater(_viewState.value))
    }

    fun updateStateInViewModelScope(updater: suspend (VS) -> VS) {
        viewModelScope.launch {
            postNewState(updater(_viewState.value))
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // tryEmit on a StateFlow always succeeds, which lets this non-suspending callback set the
        // value.
        _lifecycle.tryEmit(event)
    }
}
