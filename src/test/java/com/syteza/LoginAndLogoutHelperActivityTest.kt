package com.syteza

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.auth.presentation.BrowserActivity
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.waitFor
import com.lenovo.hecplatform.sdk.app.types.UserInfo
import com.syteza.continuity.board.FSPanelForwardActivity
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.impl.AppSDKHelper_Factory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** From the board: sign-in in the in-app browser and sign-out, through LoginAndLogoutHelperActivity and AppSDKHelper. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginAndLogoutHelperActivityTest {
    /**
     * A getter, so each use reads the application that Robolectric set up for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun helper() {
        // The agent must be installed before AppSDKHelper is built over an SDK that binds to it.
        installAgent(app)
        AppSDKHelper.initialize(AppSDKHelper_Factory.newInstance(app, AppSDKApiImpl(HECAppSDKApiImpl(app))))
    }

    @After
    fun release() {
        AppSDKHelper.release()
        // signedInUser is static, so without this reset a sign-in would carry into the next test.
        IpcAgentService.signedInUser = null
    }

    @Test
    fun theSignInPagesRedirectInTheBrowserStartsTheSessionAndReopensTheBoard() {
        val url = "hec://freestyle_app_login?id_token=${IpcAgentService.LOCAL_ID_TOKEN}"
        val helper = Robolectric.buildActivity(LoginAndLogoutHelperActivity::class.java,
            Intent().putExtra("login_event", "login").putExtra("hec_login_url", url)).setup().get()
        // The helper starts the browser for a result; that pending request is replayed to the
        // helper further down.
        val page = shadowOf(helper).nextStartedActivityForResult
        // Clears the browser start from the app's queue, so the next start read there can only be
        // the board.
        shadowOf(app).clearNextStartedActivities()
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, Intent(page.intent)).setup().get()
        val wv = browser.findViewById<WebView>(R.id.wv)
        assertEquals(url, shadowOf(wv).lastLoadedUrl)

        // Hands the redirect URL to the page's WebViewClient, as if the sign-in page had navigated
        // there.
        shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, url)
        assertTrue(browser.isFinishing)
        // Delivers the finished browser's result code and data to the helper's onActivityResult.
        shadowOf(helper).receiveResult(page.intent, shadowOf(browser).resultCode, shadowOf(browser).resultIntent)
        // The board's start may come after the result is handled, so the test polls for it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val board = shadowOf(app).nextStartedActivity
        assertEquals(FSPanelForwardActivity::class.java.name, board.component?.className)
        assertTrue(board.getBooleanExtra("fs_do_login", false))
        assertEquals("user@localhost", IpcAgentService.signedInUser?.userEmail)
    }

    @Test
    fun signOutFromTheDeviceListEndsTheSessionAndItsPageReturnsToTheBoard() {
        // Starts signed in, so sign-out has a session to end.
        IpcAgentService.signedInUser = UserInfo("u-1", "user@localhost", "Local User", null)
        Robolectric.buildActivity(LoginAndLogoutHelperActivity::class.java, Intent().putExtra("login_event", "logout")).setup()

        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(LoginAndLogoutHelperActivity::class.java.name, page.component?.className)
        assertEquals("hec://freestyle_app_logout", page.getStringExtra("logout_url"))
        // The session is gone as soon as the logout page is started, before its redirect comes
        // back.
        assertEquals(null, IpcAgentService.signedInUser)

        // the sign-out page sends the browser to the app's hec:// redirect, which reopens the board
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("hec://freestyle_app_logout")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(LoginAndLogoutHelperActivity::class.java.name, app.packageManager.resolveActivity(back, 0)?.activityInfo?.name)
        // A helper started from the page intent gets the redirect as a new intent, as a
        // singleTop-style relaunch would.
        Robolectric.buildActivity(LoginAndLogoutHelperActivity::class.java, page).setup().newIntent(back)
        assertEquals(FSPanelForwardActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
