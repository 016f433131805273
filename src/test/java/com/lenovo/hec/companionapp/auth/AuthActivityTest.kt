package com.lenovo.hec.companionapp.auth

import android.content.Intent
import android.view.View
import com.lenovo.hec.companionapp.LandingPageActivity2
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.auth.presentation.AuthActivity
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.waitFor
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.util.BoardUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** B2 in the companion app: the sign-in screen, its privacy checkbox, the agent's sign-in page and its hec:// redirect. */
@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun release() {
        AppSDKHelper.release()
        BoardUtils.isRowProduct = false
        IpcAgentService.signedInUser = null
    }

    @Test
    fun signsInAfterThePrivacyCheckboxThroughTheSignInPageAndItsRedirect() {
        installAgent(app)
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup()
        val login = auth.get().findViewById<View>(R.id.login)
        assertFalse(login.isEnabled)
        auth.get().findViewById<View>(R.id.cbx_privacy_policy).performClick()
        login.performClick()

        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // the sign-in page sends the browser to the app's redirect
        auth.newIntent(Intent(Intent.ACTION_VIEW, page.data))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LandingPageActivity2::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("user@localhost", IpcAgentService.signedInUser?.userEmail)
    }
}
