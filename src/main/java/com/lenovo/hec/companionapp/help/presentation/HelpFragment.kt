/*
 * Drives the help screen: link rows open fixed URLs, a switch mirrors and updates the anonymous
 * statistics setting, and the open source licence text is shown in a dialog. The licence text
 * comes indirectly: the view model is asked to load it, answers with a ShowOpenSourceAgreement
 * event, and handleEvents opens the dialog and keeps its reference. That reference lets the
 * dialog's visibility be saved, so the load can be requested again after recreation.
 */
package com.lenovo.hec.companionapp.help.presentation

import com.lenovo.hec.companionapp.base.BaseFragment
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.base.Event
import com.lenovo.hec.companionapp.databinding.FragmentHelpBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class HelpFragment : Hilt_HelpFragment<FragmentHelpBinding, HelpFragmentViewState, HelpFragmentViewModel>() {

    override val viewModel: HelpFragmentViewModel by viewModels()

    /**
     * Null until the first licence dialog is shown; afterwards it holds the latest one, so
     * onSaveInstanceState can check isShowing.
     */
    var openSourceAgreementDialog: AlertDialog? = null

    override fun initBinding(): FragmentHelpBinding = FragmentHelpBinding.inflate(layoutInflater)

    override fun initViews() {
        // Runs on every view setup, before the user can tap the licence row; what preloading does
        // is decided in the view model.
        viewModel.openSourceAgreementPreload()
        with(binding) {
            helpLlBack.setOnClickListener {
                sendBackEvent()
            }
            helpTvLearnMore.setOnClickListener {
                openUrlInBrowser(getString(R.string.support_url))
            }
            helpTvPrivacyPolicy.setOnClickListener {
                openUrlInBrowser(getString(R.string.privacy_policy_url))
            }
            helpTvEndUserAgreement.setOnClickListener {
                openUrlInBrowser(getString(R.string.license_agreement_url))
            }
            helpTvOpenSourceAgreement.setOnClickListener {
                viewModel.loadOpenSourceAgreement()
            }
            // Taps flow into the view model and handleViewState writes the state back; a
            // programmatic change to a different value also fires this listener.
            helpSwAllowStatsCollection.setOnCheckedChangeListener { _, isChecked ->
                viewModel.setAllowAnonymousStatsCollectionState(isChecked)
            }
        }
    }

    private fun showOpenSourceAgreementDialog(agreement: String) {
        val title = getString(R.string.open_source_licenses)
        openSourceAgreementDialog = showLazyPopupDialog(title, agreement)
    }

    override fun handleViewState(state: HelpFragmentViewState) {
        binding.helpSwAllowStatsCollection.isChecked = state.isAllowStatsCollection
    }

    override fun handleEvents(event: Event) {
        when (event) {
            is ShowOpenSourceAgreement -> showOpenSourceAgreementDialog(event.agreement)
            else -> super.handleEvents(event)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This key must match the one read in onViewStateRestored; a dialog that was never shown
        // counts as not visible.
        outState.putBoolean(
            "is_open_source_agreement_dialog_visible",
            openSourceAgreementDialog?.isShowing ?: false
        )
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Reload the agreement so the dialog is shown again after recreation
        if (savedInstanceState?.getBoolean("is_open_source_agreement_dialog_visible") == true) {
            viewModel.loadOpenSourceAgreement()
        }
    }

}
