/*
 * Base activity that links a view binding and a view model to the screen, and gives subclasses
 * helpers for dialogs, snackbars, fragments and URLs. In onCreate the view model is registered as
 * a lifecycle observer, the binding is built by initBinding and set as content, then two
 * coroutines start collecting the view model's events and viewState before initViews runs. Events
 * reach handleEvents, which by default handles ShowSnackBar, and states reach handleViewState. The
 * last popup and styled dialog are kept in fields so onConfigurationChanged can resize them and
 * onDestroy can close them.
 */
package com.lenovo.hec.companionapp.base

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.utils.extensions.isLandscape
import com.lenovo.hec.companionapp.utils.extensions.setLayoutPercent
import kotlinx.coroutines.launch

abstract class BaseActivity<D : ViewBinding, VS : ViewState, VM : BaseViewModel<VS>> :
    AppCompatActivity(),
    IBaseViewEventHandlers {
    /**
     * Read in onCreate before the binding exists, so a subclass must be able to supply it without
     * touching binding.
     */
    protected abstract val viewModel: VM
    /**
     * Set once in onCreate from initBinding; reading it before then throws because it is lateinit.
     */
    protected lateinit var binding: D
    /**
     * Holds whichever popup was shown last by showPopupDialog or showLazyPopupDialog; each new
     * popup replaces the reference.
     */
    private var popupDialog: AlertDialog? = null
    private var styledDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the layout is placed in a fullscreen window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Removed again in onDestroy, so the observer is registered only for this activity's
        // lifetime.
        lifecycle.addObserver(viewModel)
        binding = initBinding()
        setContentView(binding.root)
        // Collectors start only after binding is assigned, because a ShowSnackBar event reads
        // binding.root; both collections end when lifecycleScope is cancelled on destroy.
        lifecycleScope.launch {
            viewModel.events.collect(::handleEvents)
        }
        lifecycleScope.launch {
            viewModel.viewState.collect(::handleViewState)
        }
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModel)
        popupDialog?.cancel()
        styledDialog?.dismiss()
    }

    /**
     * Overrides should call super to keep ShowSnackBar handling; the Boolean from handleBaseEvents
     * is not used here.
     */
    protected open fun handleEvents(event: Event) {
        handleBaseEvents(event)
    }

    /**
     * Returns true only for ShowSnackBar, after showing it; any other event returns false.
     */
    private fun handleBaseEvents(event: Event): Boolean {
        return if (event is BaseEvents.ShowSnackBar) {
            showSnackBar(
                event.messageStr,
                event.messageId,
                event.actionStr,
                event.actionId,
                event.action
            )
            return true
        } else false
    }

    /**
     * The returned factory ignores modelClass and casts whatever the assisted factory builds from
     * initialState to T, so the caller must request the type that factory actually creates.
     */
    protected fun <VS, VM> provideFactory(
        assistedFactory: BaseAssistedFactory<VS, VM>,
        initialState: VS
    ): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {

            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return assistedFactory.create(initialState) as T
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only dialogs still on screen are resized; dismissed ones stay referenced but are
        // skipped.
        if (popupDialog?.isShowing == true) {
            adjustPopupDialogSizes()
        }
        if (styledDialog?.isShowing == true) {
            adjustStyledDialogSizes()
        }
    }

    protected open fun initViews() {}

    protected fun addFragment(tag: String, containerId: Int, fragment: Fragment) {
        // Adds on top of the container instead of replacing, and the unnamed back stack entry lets
        // Back remove it; commit runs later, so isFragmentExists may not see the fragment straight
        // away.
        supportFragmentManager.beginTransaction()
            .add(containerId, fragment, tag)
            .addToBackStack(null)
            .commit()
    }

    protected fun isFragmentExists(tag: String): Boolean {
        return supportFragmentManager.findFragmentByTag(tag) != null
    }

    override fun openUrlInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Keeps the intent implicit so the system chooses the app that handles the URI.
        intent.component = null
        startActivity(intent)
    }

    override fun openUrlInTabs(url: String) {
        val customTabsIntent = CustomTabsIntent.Builder()
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .setShowTitle(false)
            .setToolbarColor(resources.getColor(R.color.arsenic))
            .build()
        customTabsIntent.launchUrl(this, Uri.parse(url))
    }

    override fun showPopupDialog(title: String, message: String): AlertDialog? {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.popup_dialog_layout, null)
        dialogView.findViewById<TextView>(R.id.tv_popup_dialog_title)?.let {
            it.text = title
        }
        dialogView.findViewById<TextView>(R.id.tv_popup_dialog_message)?.let {
            it.text = message
            it.movementMethod = ScrollingMovementMethod()
        }
        val closeButton = dialogView.findViewById<AppCompatImageView>(R.id.iv_popup_close)

        // No view parent is given at inflation, so the dialog's own window takes the layout.
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)

        val dialog = dialogBuilder.show()
        // The listener is set after show() because it needs the created dialog instance.
        closeButton.setOnClickListener { dialog.dismiss() }
        popupDialog = dialog
        // Sizing runs after show() so the dialog's window already exists.
        adjustPopupDialogSizes()
        return popupDialog
    }

    override fun showLazyPopupDialog(title: String, message: String): AlertDialog? {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.popup_dialog_lazy_layout, null)
        dialogView.findViewById<TextView>(R.id.tv_popup_dialog_title)?.let {
            it.text = title
        }
        dialogView.findViewById<RecyclerView>(R.id.tv_popup_list)?.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            // The message becomes list items of at most 1024 characters; a 2500-character message
            // gives items of 1024, 1024 and 452.
            it.adapter = TextAdapter(message.chunked(MESSAGE_BUFFER_SIZE))
        }
        val closeButton = dialogView.findViewById<AppCompatImageView>(R.id.iv_popup_close)

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)

        val dialog = dialogBuilder.show()
        closeButton.setOnClickListener { dialog.dismiss() }
        popupDialog = dialog
        adjustPopupDialogSizes()
        return popupDialog
    }

    private fun adjustPopupDialogSizes() {
        // 85 percent width and 80 percent height, in every orientation.
        popupDialog?.setLayoutPercent(
            POPUP_DIALOG_WIDTH_PERCENTAGE,
            POPUP_DIALOG_HEIGHT_PERCENTAGE
        )
    }

    // use adjustStyledDialogSizes() to dynamically change dialog sizes when screen orientation is changed
    fun showStyledDialog(
        title: String,
        message: String,
        okButtonTitle: String,
        okClickHandler: (() -> Unit)?,
        showCancelButton: Boolean = true,
        cancelButtonTitle: String? = null,
        cancelClickHandler: (() -> Unit)? = null,
    ) {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.styled_dialog_layout, null)
        dialogView.findViewById<TextView>(R.id.tv_styled_dialog_title)?.let {
            it.text = title
        }
        dialogView.findViewById<TextView>(R.id.tv_styled_dialog_message)?.let {
            it.text = message
        }

        val cancelButton = dialogView.findViewById<AppCompatButton>(R.id.styled_dialog_button_cancel)
        val okButton = dialogView.findViewById<AppCompatButton>(R.id.styled_dialog_button_ok)
        okButton?.let {
            it.text = okButtonTitle
        }
        // With a null title the cancel button keeps the text from the layout.
        cancelButtonTitle?.let { cancelButton.text = it }
        // GONE removes the button from the layout instead of just hiding it.
        cancelButton.setVisibility(if (showCancelButton) View.VISIBLE else View.GONE)

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)

        val dialog = dialogBuilder.show()
        cancelButton.setOnClickListener {
            // The dialog closes before the handler runs, so a handler can open a new dialog.
            dialog.dismiss()
            cancelClickHandler?.invoke()
        }

        okButton?.let {
            it.setOnClickListener {
                dialog.dismiss()
                okClickHandler?.invoke()
            }
        }
        // Kept so onConfigurationChanged and onDestroy can reach the latest styled dialog.
        styledDialog = dialog
        adjustStyledDialogSizes()
    }

    protected fun adjustStyledDialogSizes(
        dialog: AlertDialog? = styledDialog,
        landscapePercentage: Int? = STYLED_DIALOG_WIDTH_LANDSCAPE_PERCENTAGE,
        portraitPercentage: Int? = STYLED_DIALOG_WIDTH_PORTRAIT_PERCENTAGE,
    ) {
        // Orientation picks the width at call time, 85 in landscape or 95 in portrait, which is
        // why it is called again on configuration change.
        val widthPercent =
            if (isLandscape()) landscapePercentage else portraitPercentage
        // A null percentage becomes 0, and the height is always passed as 0.
        dialog?.setLayoutPercent(widthPercent ?: 0, 0)
    }

    override fun showSnackBar(
        messageStr: String?,
        messageId: Int?,
        actionStr: String?,
        actionId: Int?,
        action: (() -> Unit)?
    ) {
        // A literal string wins over a resource id; with both null the text is empty, e.g.
        // messageStr null and messageId set gives getString(messageId).
        val message = messageStr ?: (messageId?.let { getString(it) } ?: "")
        val actionText = actionStr ?: (actionId?.let { getString(it) } ?: "")
        // LENGTH_INDEFINITE keeps the snackbar until its action is tapped or it is dismissed.
        val snack = Snackbar.make(binding.root, message, Snackbar.LENGTH_INDEFINITE)
        snack.setAction(actionText) {
            action?.invoke()
        }
        snack.show()
    }

    /**
     * Called once in onCreate, before setContentView.
     */
    protected abstract fun initBinding(): D

    /**
     * Called for each viewState emission; the default ignores it.
     */
    protected open fun handleViewState(state: VS) {}

    companion object {
        /**
         * Public so the chunk size used by the lazy popup list stays the same wherever it is read.
         */
        const val MESSAGE_BUFFER_SIZE = 1024

        private const val POPUP_DIALOG_WIDTH_PERCENTAGE = 85
        private const val POPUP_DIALOG_HEIGHT_PERCENTAGE = 80

        private const val STYLED_DIALOG_WIDTH_LANDSCAPE_PERCENTAGE = 85
        private const val STYLED_DIALOG_WIDTH_PORTRAIT_PERCENTAGE = 95
    }
}
