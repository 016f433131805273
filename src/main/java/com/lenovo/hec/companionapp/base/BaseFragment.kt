/*
 * Gives fragments a common skeleton that ties a view binding to a lifecycle-aware view model. In
 * onCreateView, the fragment registers the model as a lifecycle observer, builds the binding,
 * starts collecting the model's events and view state in the view lifecycle, and then lets the
 * subclass set up its views. Events reach handleEvents, which by default turns a snackbar event
 * into a snackbar call. URL, dialog and snackbar requests go to the host activity when it
 * implements the same handler interface, and do nothing otherwise.
 */
package com.lenovo.hec.companionapp.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
abstract class BaseFragment<D : ViewBinding, VS : ViewState, VM : BaseViewModel<VS>> :
    Fragment(),
    IBaseViewEventHandlers {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: D

    protected abstract val viewModel: VM

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        lifecycle.addObserver(viewModel)

        binding = initBinding()

        // Each flow gets its own coroutine because collect suspends for as long as the flow runs.
        // The view lifecycle scope cancels both when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect {
                handleEvents(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.viewState.collect {
                handleViewState(it)
            }
        }

        initViews()

        return binding.root
    }

    protected abstract fun initBinding(): D

    protected open fun initViews() {
    }

    protected open fun handleViewState(state: VS) {
    }

    /**
     * Overrides should call super, or snackbar events stop being shown.
     */
    protected open fun handleEvents(event: Event) {
        handleBaseEvents(event)
    }

    /**
     * Returns true only for a snackbar event, which it has handled; any other event yields false.
     */
    private fun handleBaseEvents(event: Event) =
        when (event) {
            is BaseEvents.ShowSnackBar -> {
                showSnackBar(
                    messageStr = event.messageStr,
                    messageId = event.messageId,
                    actionStr = event.actionStr,
                    actionId = event.actionId,
                    action = event.action
                )

                true
            }
            else -> false
        }

    protected fun <VS, VM> provideFactory(
        assistedFactory: BaseAssistedFactory<VS, VM>,
        initialState: VS,
    ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {

        // Ignores modelClass and casts whatever the assisted factory builds to T. Because the cast
        // is unchecked, a mismatched type only fails later, where the result is used.
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            assistedFactory.create(initialState) as T
    }

    protected fun sendBackEvent() {
        // Hands off to the activity's back handling; does nothing while the fragment is detached.
        activity?.onBackPressed()
    }

    override fun openUrlInBrowser(url: String) {
        (activity as? IBaseViewEventHandlers)?.openUrlInBrowser(url)
    }

    override fun openUrlInTabs(url: String) {
        (activity as? IBaseViewEventHandlers)?.openUrlInTabs(url)
    }

    override fun showPopupDialog(title: String, message: String): AlertDialog? {
        // Null when the fragment is detached or the activity does not implement
        // IBaseViewEventHandlers.
        return (activity as? IBaseViewEventHandlers)?.showPopupDialog(title, message)
    }

    override fun showLazyPopupDialog(title: String, message: String): AlertDialog? {
        return (activity as? IBaseViewEventHandlers)?.showLazyPopupDialog(title, message)
    }

    override fun showSnackBar(
        messageStr: String?,
        messageId: Int?,
        actionStr: String?,
        actionId: Int?,
        action: (() -> Unit)?
    ) {
        (activity as? IBaseViewEventHandlers)?.showSnackBar(
            messageStr,
            messageId,
            actionStr,
            actionId,
            action
        )
    }
}
