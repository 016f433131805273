/*
 * Hosts a WebView that loads the URL passed under KEY_URL and routes every link the page follows
 * through onUrlLoad. A URL containing one of the recognised custom-scheme markers ends the
 * activity with RESULT_OK and hands that URL back to the caller. Any other URL loads in the same
 * WebView, and the toolbar title changes to match it. The spinner is hidden, and the WebView
 * shown, once a page finishes at full progress.
 */
package com.lenovo.hec.companionapp.auth.presentation

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.base.BaseActivity
import com.lenovo.hec.companionapp.databinding.ActivityBrowserBinding

class BrowserActivity : BaseActivity<ActivityBrowserBinding, BrowserViewState, BrowserViewModel>() {
    companion object {
        const val KEY_URL = "key_url"
    }

    /**
     * The markers are matched with contains, so the shorter marker on the next line also matches
     * any URL holding either of the two longer markers checked in isHandleableUrl.
     */
    private val freeDropLoginRedirect = "hec://resolver"
    private val freeDropLoginRedirectEx = "hec://free"

    /**
     * shouldOverrideUrlLoading returns true, so the WebView never loads a followed link on its
     * own; onUrlLoad decides, and it calls loadUrl itself for ordinary links.
     */
    private val client = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            onUrlLoad(wv, url)
            return true
        }

        override fun onPageFinished(wv: WebView?, url: String?) {
            super.onPageFinished(wv, url)

            // Only a page that reports progress 100 reveals the WebView and hides the spinner.
            if (wv != null && wv.progress == 100) {
                hideProgress(wv)
            }
        }
    }

    override val viewModel: BrowserViewModel by viewModels()

    override fun initBinding(): ActivityBrowserBinding =
        ActivityBrowserBinding.inflate(layoutInflater)

    override fun initViews() {
        val url = intent.getStringExtra(KEY_URL) ?: ""

        binding.browserToolbar.let {
            it.title = url
            it.setNavigationContentDescription(getString(R.string.browser_toolbar_navigation_content_description))
            it.setNavigationOnClickListener { onBackPressed() }
        }

        binding.wv.apply {
            settings.javaScriptEnabled = true
            // The client is set before the first loadUrl, so links followed from the first page
            // already go through onUrlLoad.
            webViewClient = client
            loadUrl(url)
        }
    }

    private fun hideProgress(wv: WebView) {
        wv.isVisible = true
        binding.progress.isInvisible = true
    }

    private fun onUrlLoad(wv: WebView, url: String) {
        if (isHandleableUrl(url)) {
            // The result reuses the activity's own launch intent, so the caller gets its KEY_URL
            // extra back along with the matched URL as data.
            setResult(RESULT_OK, intent.apply { data = Uri.parse(url) })
            finish()
        } else {
            binding.browserToolbar.title = url
            wv.loadUrl(url)
        }
    }

    private fun isHandleableUrl(url: String): Boolean =
        url.contains("hec://freestyle_app_login") || url.contains("hec://freestyle_app_logout")
                || url.contains(freeDropLoginRedirect) || url.contains(freeDropLoginRedirectEx)
}
