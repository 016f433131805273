/*
 * Routes a login or logout request, chosen by the login_event extra, either to an in-app
 * BrowserActivity started for a result or to a Custom Tab, and turns the outcome into command
 * messages published through the AppSDKHelper singleton. Each message is built by
 * BoardUtils.formatMessage from parallel key and value arrays: type, command_type and, for a
 * session start, command_value. Custom Tab flows come back in one of two ways: a new intent
 * carrying the redirect URI, handled in onNewIntent, or the user simply leaving the browser, which
 * onResume detects through the isOnResume and isOnNewIntent flags. Once a flow reports back, the
 * activity finishes itself.
 */
package com.syteza

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.auth.presentation.BrowserActivity
import com.syteza.continuity.board.FSPanelForwardActivity
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.impl.IAppSDKHelper
import com.syteza.continuity.board.util.BoardUtils
import timber.log.Timber

class LoginAndLogoutHelperActivity : AppCompatActivity() {

    /**
     * Becomes true after the first onResume, so a later onResume means the user came back from the
     * screen this activity launched; onDestroy clears it.
     */
    private var isOnResume = false
    /**
     * Set in onNewIntent, which Android calls before onResume, so the following onResume skips the
     * return-from-browser handling.
     */
    private var isOnNewIntent = false

    /**
     * Assigned in onCreate; the result callbacks and onNewIntent read it, so they rely on onCreate
     * having run first.
     */
    lateinit var mAppSDKHelper: AppSDKHelper

    /**
     * Handles the BrowserActivity launched by the LOGIN event. On RESULT_OK, the returned intent's
     * data URI becomes the command_value of a start-session command. Any other code, including a
     * cancel, opens FSPanelForwardActivity instead. Both branches finish.
     */
    private val resultLauncherLogin =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val uri = data?.data
                Timber.d("launcher login ok, result uri: $uri")
                val message =
                    BoardUtils.formatMessage(
                        arrayOf("type", "command_type", "command_value"),
                        arrayOf(IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_START_SESSION, uri.toString())
                    )
                mAppSDKHelper.publishMessage(message)
                finish()
            } else {
                Timber.d("launcher login result not ok, resultCode ${result.resultCode}")
                startFSPanelActivity()
                finish()
            }
        }

    /**
     * Handles the BrowserActivity launched by OPEN_WEBVIEW_LOGOUT; only RESULT_OK opens
     * FSPanelForwardActivity in a new task, while any other code just finishes.
     */
    private val resultLauncherLogout =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                Timber.d("logout ok result uri: ${data?.data}")
                val intent = Intent(this, FSPanelForwardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                Timber.d("do logout ----> END")
                finish()
            } else {
                Timber.d("logout result not ok, resultCode ${result.resultCode}")
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAppSDKHelper = AppSDKHelper.getInstance()

        // A missing extra finishes the activity at once.
        val loginEvent = intent.getStringExtra(LOGIN_EVENT)

        Timber.d("onCreate loginEvent: $loginEvent")
        if (loginEvent != null) {
            when (loginEvent) {
                OPEN_BROWSER_LOGIN -> {
                    // The Custom Tab login does not return an activity result; it comes back
                    // through onNewIntent or onResume.
                    openUrlInCustomTabs(intent.getStringExtra("hec_login_url"))
                }

                OPEN_WEBVIEW_LOGOUT -> {
                    val url = intent.getStringExtra(LOGOUT_URL)
                    val i = Intent(this, BrowserActivity::class.java)
                    i.putExtra("key_url", url)
                    resultLauncherLogout.launch(i)
                }

                OPEN_BROWSER_LOGOUT -> {
                    openUrlInCustomTabs(intent.getStringExtra(LOGOUT_URL))
                }

                LOGOUT -> {
                    // Logout without any browser: publishes a stop-session command with no
                    // command_value and finishes immediately.
                    val message =
                        BoardUtils.formatMessage(
                            arrayOf("type", "command_type"),
                            arrayOf(IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_STOP_SESSION)
                        )
                    mAppSDKHelper.publishMessage(message)
                    finish()
                }

                LOGIN -> {
                    val url = intent.getStringExtra("hec_login_url")
                    val i = Intent(this, BrowserActivity::class.java)
                    i.putExtra("key_url", url)
                    resultLauncherLogin.launch(i)
                }

                else -> {
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Opens the URL in a Custom Tab with sharing off, no page title and a toolbar coloured from
     * R.color.arsenic; a null URL opens nothing.
     */
    private fun openUrlInCustomTabs(url: String?) {
        if (url != null) {
            val customTabsIntent = CustomTabsIntent.Builder()
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .setShowTitle(false)
                .setToolbarColor(resources.getColor(R.color.arsenic))
                .build()
            // Assigning flags replaces any flags already on the tab intent, and NO_HISTORY keeps
            // the browser page out of the back stack once the user leaves it.
            customTabsIntent.intent.apply {
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            }
            customTabsIntent.launchUrl(this, Uri.parse(url))

        }
    }

    override fun onResume() {
        super.onResume()
        // from new Intent, finish this
        if (!isOnNewIntent) {
            // return directly from browser, finish LoginAndLogoutHelperActivity
            if (isOnResume) {
                Timber.d("return directly from the browser, finish self")
                startFSPanelActivity()
                finish()
            }
        }
        // Set after the check, so the first resume, right after onCreate launched the browser, is
        // not counted as a return.
        isOnResume = true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        isOnNewIntent = true

        // The redirect URI is matched by substring, so a URI containing both markers publishes
        // both commands. For example, a URI containing freestyle_app_login is sent whole as the
        // command_value of a start-session command. A new intent with no data publishes nothing
        // but still finishes.
        intent?.data?.toString()?.let {
            if (it.contains("freestyle_app_login")) {
                Timber.d("onNewIntent login event, start user session")
                val message =
                    BoardUtils.formatMessage(
                        arrayOf("type", "command_type", "command_value"),
                        arrayOf(IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_START_SESSION, it)
                    )
                mAppSDKHelper.publishMessage(message)
            }
            // The logout redirect publishes a get-available-plugin command rather than a
            // stop-session one, then opens the panel.
            if (it.contains("freestyle_app_logout")) {
                Timber.d("onNewIntent logout event")
                val message = BoardUtils.formatMessage(
                    arrayOf(
                        "type",
                        "command_type"
                    ),
                    arrayOf(
                        IAppSDKHelper.TYPE_COMMAND,
                        IAppSDKHelper.TYPE_COMMAND_GET_AVAILABLE_PLUGIN
                    )
                )
                mAppSDKHelper.publishMessage(message)
                startFSPanelActivity()
            }
        }
        finish()
    }

    private fun startFSPanelActivity() {
        val intent = Intent(
            this,
            FSPanelForwardActivity::class.java
        )
        // Assigned rather than added, so NEW_TASK is the only flag on this intent.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        isOnResume = false
        isOnNewIntent = false
    }

    companion object {
        /**
         * Extra key read in onCreate; its value is matched against the five event constants below.
         */
        const val LOGIN_EVENT = "login_event"
        const val OPEN_BROWSER_LOGIN = "open_browser_login"
        const val OPEN_WEBVIEW_LOGOUT = "open_webview_logout"
        const val OPEN_BROWSER_LOGOUT = "open_browser_logout"
        const val LOGIN = "login"
        const val LOGOUT = "logout"

        /**
         * Extra key for the URL used by both the webview and the browser logout events.
         */
        const val LOGOUT_URL = "logout_url"
    }
}
