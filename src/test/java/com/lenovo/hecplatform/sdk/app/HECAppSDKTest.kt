package com.lenovo.hecplatform.sdk.app

import android.app.Application
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.messages.GetLoginUrlRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** SDK side: sign-in through HECAppSDK and the agent app's IpcAgentService (stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HECAppSDKTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun sdk() = HECAppSDK.Builder().withApplicationId("com.lenovo.hec.lenovoextend").witClientId("HEC")
        .withRedirectUrl("hec://freestyle_app_login").withPreinstalledPlugin("PLUGIN_ID", "PLUGIN_LOCATION").build()

    @Before
    fun setUp() {
        IpcAgentService.signedInUser = null
    }

    @Test
    fun signsInAndOutThroughTheAgent() {
        installAgent(app)
        val sdk = sdk()
        await { sdk.initialize(app) }
        assertTrue(sdk.isInitialized)
        assertFalse(await { sdk.isUserLoggedIn() })

        val url = await { sdk.getLoginUrl("c1") }
        assertEquals("hec://freestyle_app_login?id_token=${IpcAgentService.LOCAL_ID_TOKEN}", url)
        await { sdk.startUserSession("c2", url) }
        assertTrue(await { sdk.isUserLoggedIn() })
        assertEquals("user@localhost", sdk.getUserInfo("c3")?.userEmail)

        await { sdk.stopUserSession("c4", "hec://freestyle_app_logout") }
        assertFalse(await { sdk.isUserLoggedIn() })
    }

    @Test
    fun initializeFailsWithoutTheAgentApp() {
        try {
            await { sdk().initialize(app) }
            fail()
        } catch (e: AppSDKDependencyException) {
            assertEquals(listOf("com.lenovo.hecplatform.hecagent"), e.packageNames)
        }
    }

    @Test
    fun requestFailsWhileTheAgentIsNotBound() {
        val call = CoroutineScope(Dispatchers.IO).async {
            IPCClient().getLoginUrl(GetLoginUrlRequest("com.lenovo.hec.lenovoextend", "HEC", "hec://freestyle_app_login", "c1"))
        }
        val end = System.currentTimeMillis() + 5_000
        while (!call.isCompleted && System.currentTimeMillis() < end) Thread.sleep(5)
        assertTrue(call.isCompleted) // not left waiting for ever
        try {
            runBlocking { call.await() }
            fail()
        } catch (e: AppSDKException) {
        }
    }

    companion object {
        /** Installs the agent package and routes binds of its IpcAgentService to the stand-in, which it returns. */
        fun installAgent(app: Application): IpcAgentService {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.lenovo.hecplatform.hecagent"
                versionName = "22.12.01.86"
                applicationInfo = ApplicationInfo().apply { packageName = "com.lenovo.hecplatform.hecagent" }
            })
            val agent = Robolectric.buildService(IpcAgentService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName("com.lenovo.hecplatform.hecagent", "com.lenovo.hecplatform.hecagent.IpcAgentService"), agent.onBind(null))
            return agent
        }

        /** Runs a suspend call off the main thread while the main looper delivers the binding. */
        fun <T> await(block: suspend () -> T): T {
            val result = CoroutineScope(Dispatchers.IO).async { block() }
            while (!result.isCompleted) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            return runBlocking { result.await() }
        }

        /** Idles the main looper, moving its clock on, until the condition holds (10 s at most). */
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5))
                Thread.sleep(5)
            }
            assertTrue(condition())
        }
    }
}
