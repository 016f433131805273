/*
 * Drives AppSDKApiImpl and WorkaroundMessageApiImpl over HECAppSDKApiImpl after installAgent has
 * prepared the agent for each test. Results arrive asynchronously. They are read either through
 * recordingCallback, which stores each PluginEventCallback call's arguments under the method's
 * name, or through IpcAgentService.published, a list of topic and message pairs. waitFor pumps the
 * main looper between checks so that posted work can run.
 */
package com.lenovo.hec.app.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.PluginEventCallback
import com.lenovo.hec.app.platform.api.TopicListener
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hec.app.platform.impl.WorkaroundMessageApiImpl
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.await
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The platform facade (AppSDKApiImpl over HECAppSDKApiImpl) and the bound MessageAPI. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppSDKApiImplTest {
    /**
     * A getter, so each use reads the application Robolectric made for the running test rather
     * than one captured earlier.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun facadeInitializesAndReportsTheLoginUrlToItsCallback() {
        installAgent(app)
        val calls = ConcurrentHashMap<String, List<Any?>>()
        val api = AppSDKApiImpl(HECAppSDKApiImpl(app))
        api.registerPluginEventListener(recordingCallback(calls))

        api.initialize("")
        waitFor { calls.containsKey("onAppSDKInitialized") }
        assertTrue(api.isInitialized)
        api.getLoginUrl("HEC", "freestyle_app_login")
        waitFor { calls.containsKey("getLoginUrlCallBack") }
        assertEquals(listOf("hec://freestyle_app_login?id_token=${IpcAgentService.LOCAL_ID_TOKEN}", "freestyle_app_login"), calls["getLoginUrlCallBack"])
        // Without this removal the first call's recorded arguments would already satisfy the next
        // waitFor, so it would not wait for the second callback.
        calls.remove("getLoginUrlCallBack")
        api.getLoginUrl("HEC", "free_drop_fs_login") // another host takes the redirect's place
        waitFor { calls.containsKey("getLoginUrlCallBack") }
        assertEquals(listOf("hec://free_drop_fs_login?id_token=${IpcAgentService.LOCAL_ID_TOKEN}", "free_drop_fs_login"), calls["getLoginUrlCallBack"])
        api.unregisterPluginEventListener() // its file-dialog receiver is static: leave none behind
    }

    @Test
    fun fileDialogActionsReachTheReceiverOnlyFromThisApp() {
        installAgent(app)
        val api = AppSDKApiImpl(HECAppSDKApiImpl(app))
        api.registerPluginEventListener(recordingCallback(ConcurrentHashMap()))
        // single fails unless exactly one registered receiver is the static
        // receiveFileDialogBroadcast, so a receiver left over from elsewhere or a second
        // registration breaks this test.
        val receiver = shadowOf(app).registeredReceivers.single { it.broadcastReceiver === AppSDKApiImpl.receiveFileDialogBroadcast }
        // Masking isolates the RECEIVER_NOT_EXPORTED bit, so the check holds whatever other flags
        // the registration carries.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags and Context.RECEIVER_NOT_EXPORTED)
        // The acceptFile action, addressed to this app's own package, must match a registered
        // receiver.
        assertTrue(shadowOf(app).hasReceiverForIntent(Intent("com.lenovo.hec.companionapp.acceptFile").setPackage(app.packageName)))
        api.unregisterPluginEventListener()
    }

    @Test
    fun messageApiDeliversPublishedTopicsToSubscribers() {
        installAgent(app)
        val platform = HECAppSDKApiImpl(app)
        await { platform.initialize("") }
        val messages = WorkaroundMessageApiImpl(platform)
        val received = mutableListOf<String>()
        val listener = TopicListener { received.add(it) }

        // The subscription must report Success(Unit) before publishing, so the listener is in
        // place when the message goes out.
        assertEquals(APIResponse.Success(Unit), await { messages.subscribeToTopic("loc/groupid/pc/notifications", listener) })
        await { messages.publishMessage("loc/groupid/pc/notifications", "hello") }
        // Checked right after await returns, with no looper pumping, so delivery to the listener
        // must be complete by then.
        assertEquals(listOf("hello"), received)
        // The agent's last published pair must be this topic and message unchanged.
        assertEquals(listOf("loc/groupid/pc/notifications" to "hello"), IpcAgentService.published.takeLast(1))
    }

    @Test
    fun functionalityRequestIsAnsweredOnTheRequestersTopic() {
        installAgent(app)
        val platform = HECAppSDKApiImpl(app)
        await { platform.initialize("") }
        // This device's id, which the response must carry back as respondingDeviceId.
        val api = AppSDKApiImpl(platform).apply { selfDeviceId = "phone" }
        // The request arrives on this device's topic and names pc as the requester. The reply is
        // expected on the same topic shape with pc in the device segment,
        // loc/groupid/pc/application/notifications.
        api.liteNegotiateListener.handleMessage("loc/groupid/phone/application/notifications",
            """{"notificationType":"GetFunctionalityRequest","requestingDeviceId":"pc"}""")
        waitFor { IpcAgentService.published.any { it.first == "loc/groupid/pc/application/notifications" } }
        val response = JSONObject(IpcAgentService.published.last { it.first == "loc/groupid/pc/application/notifications" }.second)
        assertEquals("GetFunctionalityResponse", response.getString("notificationType"))
        assertEquals("phone", response.getString("respondingDeviceId"))
    }

    /** A callback that records each call's arguments under the method's name. */
    private fun recordingCallback(calls: MutableMap<String, List<Any?>>) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PluginEventCallback::class.java)) { _, m, args ->
            when (m.name) {
                "hashCode" -> 0
                "equals" -> false
                "toString" -> "callback"
                else -> { calls[m.name] = args?.toList() ?: emptyList(); if (m.returnType == String::class.java) "" else null }
            }
        } as PluginEventCallback

    /**
     * Polls every 5 ms, pumping the main looper between checks, for up to ten seconds. It then
     * asserts the condition once more, so a timeout fails the test instead of passing silently.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }
}
