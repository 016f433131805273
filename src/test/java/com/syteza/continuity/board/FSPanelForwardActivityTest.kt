/*
 * Starts FSPanelForwardActivity and follows it to the start of PanelWindowService. With overlay
 * and usage-stats access granted, the activity starts the service and finishes, and the service
 * then adds a PanelWindowView to the window manager. On a lite build without the overlay, the
 * activity asks the system settings screen for that permission and stays open; once the result
 * comes back with the overlay granted, it starts the service. The agent's own service start is
 * skipped when the started services are read.
 */
package com.syteza.continuity.board

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.WindowManager
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.impl.AppSDKHelper_Factory
import com.syteza.continuity.board.util.BoardUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/** The board opens from its forwarding activity as a floating panel once both permissions are granted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FSPanelForwardActivityTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun release() {
        AppSDKHelper.release()
        // BoardUtils caches whether the build is lite in this static; setting it to null makes the
        // next test compute it again from the system property.
        ReflectionHelpers.setStaticField(BoardUtils::class.java, "sIsLiteVersion", null)
    }

    @Test
    fun withOverlayAndUsageAccessTheBoardPanelIsShown() {
        installAgent(app)
        AppSDKHelper.initialize(AppSDKHelper_Factory.newInstance(app, AppSDKApiImpl(HECAppSDKApiImpl(app))))
        ShadowSettings.setCanDrawOverlays(true)
        // The usage-stats app-op is the second permission; it is set for this app's uid and
        // package only.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode("android:get_usage_stats", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // PanelWindowServiceTest's first-start case instead removes APP_FB_INIT_STATUS_KEY from
        // the app's preferences.
        BoardUtils.setAppInitStatus(app)
        // the system names the phone
        Settings.Global.putString(app.contentResolver, "device_name", "Test phone")
        // Cleared, so the services read below are only those started by the forward activity.
        shadowOf(app).clearStartedServices()

        val forward = Robolectric.buildActivity(FSPanelForwardActivity::class.java).setup().get()
        // the SDK's bind of the agent may be recorded among the started services too
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className != IpcAgentService::class.java.name }
        assertEquals(PanelWindowService::class.java.name, started.component!!.className)
        assertTrue(forward.isFinishing)

        // Built from the very intent the activity started, so the service sees the activity's
        // extras; the start flags are 0 and the start id is 1.
        val service = Robolectric.buildService(PanelWindowService::class.java, started).create().startCommand(0, 1)
        // Runs main-looper work posted within 100 ms, which is where the window is added.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
        assertTrue(windows.any { it is PanelWindowView })
        // Destroyed, so its window does not stay in the shared window manager.
        service.destroy()
    }

    @Test
    fun liteBuildOpensTheBoardOnceTheOverlayIsGranted() {
        // Version 14.0 makes a lite build, and the cache is cleared just after so the override
        // takes effect.
        ShadowSystemProperties.override("ro.com.zui.version", "14.0")
        ReflectionHelpers.setStaticField(BoardUtils::class.java, "sIsLiteVersion", null)
        installAgent(app)
        AppSDKHelper.initialize(AppSDKHelper_Factory.newInstance(app, AppSDKApiImpl(HECAppSDKApiImpl(app))))
        // Denying the overlay is what sends the activity to the settings screen.
        ShadowSettings.setCanDrawOverlays(false)
        BoardUtils.setAppInitStatus(app)
        Settings.Global.putString(app.contentResolver, "device_name", "Test phone")

        val forward = Robolectric.buildActivity(FSPanelForwardActivity::class.java).setup().get()
        val settings = shadowOf(forward).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)
        // It stays open, since it has to receive the settings result.
        assertTrue(!forward.isFinishing)

        // the user allows the overlay and comes back
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).clearStartedServices()
        // The result code alone is not the test: the overlay is granted first, and the activity
        // checks it again when the result arrives.
        shadowOf(forward).receiveResult(settings.intent, Activity.RESULT_OK, null)
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className != IpcAgentService::class.java.name }
        assertEquals(PanelWindowService::class.java.name, started.component!!.className)
        assertTrue(forward.isFinishing)
    }
}
