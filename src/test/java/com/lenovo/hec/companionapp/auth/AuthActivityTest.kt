/*
 * Walks the companion sign-in flow against the test agent. AuthActivity's login stays disabled
 * until the privacy checkbox is ticked, and login opens a VIEW intent for the sign-in page.
 * Handing that page's URI back as a new intent signs the user in and starts LandingPageActivity2,
 * whose device list and drawer are then checked. Other tests cover the first-run welcome dialog
 * and check that the browser redirect resolves to exactly one activity. IpcAgentService's static
 * user and device list and BoardUtils.isRowProduct are reset after each test so none carries over.
 */
package com.lenovo.hec.companionapp.auth

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.hec.companionapp.LandingPageActivity2
import com.lenovo.hec.companionapp.R
import com.motorola.mobiledesktop.ScreenCheck
import com.lenovo.hec.companionapp.auth.presentation.AuthActivity
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.waitFor
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import com.lenovo.hecplatform.sdk.app.types.Platform
import com.lenovo.hecplatform.sdk.app.types.UserInfo
import com.syteza.LoginAndLogoutHelperActivity
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.util.BoardUtils
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** In the companion app: the sign-in screen, its privacy checkbox, the agent's sign-in page and its hec:// redirect, then the device list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AuthActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun release() {
        AppSDKHelper.release()
        BoardUtils.isRowProduct = false
        IpcAgentService.signedInUser = null
        IpcAgentService.devices.clear()
    }

    @Test
    fun signsInAfterThePrivacyCheckboxThroughTheSignInPageAndItsRedirect() {
        installAgent(app)
        // Cleared before filling so only the two devices below are listed, whatever the static
        // list held before.
        IpcAgentService.devices.clear()
        IpcAgentService.devices.addAll(listOf(DeviceDiscoveryResultV2("pc-b", "Office PC", null, null, null, true, Platform.Laptop, "os", false),
            DeviceDiscoveryResultV2("phone", "Phone", null, null, null, true, Platform.Mobile, "os", true)))
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup()
        val login = auth.get().findViewById<View>(R.id.login)
        // Login starts disabled; the checkbox is clicked before login so the click reaches an
        // enabled button.
        assertFalse(login.isEnabled)
        ScreenCheck.usable(*listOf(R.id.cbx_privacy_policy, R.id.tv_read_privacy_policy, R.id.login, R.id.privacy_policy, R.id.end_user_license)
            .map { auth.get().findViewById<View>(it) }.toTypedArray())
        ScreenCheck.png(auth.get().window.decorView, "companion-sign-in")
        auth.get().findViewById<View>(R.id.cbx_privacy_policy).performClick()
        login.performClick()

        // peek leaves the started intent queued, so nextStartedActivity on the next line can take
        // it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // the sign-in page sends the browser to the app's redirect
        auth.newIntent(Intent(Intent.ACTION_VIEW, page.data))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val deviceList = shadowOf(app).nextStartedActivity
        assertEquals(LandingPageActivity2::class.java.name, deviceList.component?.className)
        assertEquals("user@localhost", IpcAgentService.signedInUser?.userEmail)

        // the device list shows this phone and the group's PC as rows, and its menu icon opens the drawer
        val landing = Robolectric.buildActivity(LandingPageActivity2::class.java, deviceList).setup().get()
        val list = landing.findViewById<RecyclerView>(R.id.device_list)
        // Four child views are awaited for two devices, so the list holds rows beyond the devices
        // themselves; the PC's row is expected last, at index 3.
        waitFor { list.childCount == 4 }
        val pc = list.getChildAt(3)
        ScreenCheck.usable(landing.findViewById(R.id.tv_device_list_refresh), pc.findViewById(R.id.device_list_layout1),
            pc.findViewById(R.id.tv_device_list_name1), pc.findViewById(R.id.iv_device_list_extend), pc.findViewById(R.id.iv_device_list_availability_info))
        ScreenCheck.png(landing.window.decorView, "companion-device-list")
        landing.findViewById<View>(R.id.iv_menu).performClick()
        // the drawer slides in frame by frame as the screen is drawn
        val frame = Canvas(Bitmap.createBitmap(landing.window.decorView.width, landing.window.decorView.height, Bitmap.Config.ARGB_8888))
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); landing.window.decorView.draw(frame) }
        assertTrue(landing.findViewById<DrawerLayout>(R.id.landing_drawer_layout).isDrawerOpen(Gravity.END))
    }

    @Test
    fun theFirstDeviceListShowsTheWelcomeDialogWhoseContinueMarksItShown() {
        installAgent(app)
        // A user is already signed in at the agent, so the landing page is built directly without
        // going through AuthActivity.
        IpcAgentService.signedInUser = UserInfo("local-user", "user@localhost", "Local User", null)
        Robolectric.buildActivity(LandingPageActivity2::class.java).setup()
        val welcome = ShadowDialog.getLatestDialog()
        assertTrue(welcome != null && welcome.isShowing)
        welcome.findViewById<View>(R.id.btn_welcome_screen_continue).performClick()
        assertFalse(welcome.isShowing)
        // Continue must dismiss the dialog and store welcome_screen_shown as true in
        // on_boarding_preferences; the false default makes a missing key fail.
        assertTrue(app.getSharedPreferences("on_boarding_preferences", Context.MODE_PRIVATE).getBoolean("welcome_screen_shown", false))
    }

    @Test
    fun theBrowsersSignInRedirectOpensOneActivity() {
        // The id_token value plays no part in resolution; action, category, scheme and host decide
        // the match, and any second matching activity would fail the list comparison.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("hec://freestyle_app_login?id_token=t")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(listOf(LoginAndLogoutHelperActivity::class.java.name),
            app.packageManager.queryIntentActivities(redirect, 0).map { it.activityInfo.name })
    }
}
