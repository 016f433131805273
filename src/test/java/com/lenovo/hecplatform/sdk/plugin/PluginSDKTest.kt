/*
 * Exercises both directions of the plugin binder inside one Robolectric process. The first test
 * builds EchoPluginService, wraps its onBind binder with the AIDL proxy and calls it as the agent
 * would: first commands, then a registered IPluginServiceCallback that collects what the plugin's
 * PluginSDK sends back. The second test puts a real PluginIpcAgentService behind the agent's
 * component name, so a PluginSDK built with the builder binds to it during initialize. Later calls
 * then read the device id and check the trusted-pin store, which must start empty for "pc".
 */
package com.lenovo.hecplatform.sdk.plugin

import android.app.Application
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.lenovo.hecplatform.hecagent.PluginIpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.await
import com.lenovo.hecplatform.sdk.plugin.messages.MQTTMessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommandType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The agent drives a plugin through PluginIpcService's binder; the plugin talks back through PluginSDK. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PluginSDKTest {

    /**
     * Minimal plugin that records the verb of each local command it runs, so the test can check
     * which commands got past the binder.
     */
    class EchoPluginService : PluginIpcService(), IPluginApi {
        val received = mutableListOf<String>()
        override val TAG = "EchoPluginService"
        /**
         * The service acts as its own plugin API, so binder calls land on the overrides below.
         */
        override val pluginAPI: IPluginApi get() = this
        /**
         * The SDK's plugin id "echo" is what the callback later receives as the sender of each
         * message.
         */
        override val pluginSDK = PluginSDK("com.example", "echo")
        override fun start() {}
        override fun stop() = true
        override fun isHealthy() = true
        /**
         * Only Local commands are accepted; the Connected command in the test must therefore be
         * refused.
         */
        override fun canExecuteLocalPluginCommand(pluginCommand: PluginCommand) = pluginCommand.commandType == PluginCommandType.Local
        /**
         * Returns the result of List.add, which is true for a list, so the binder reports success
         * after the verb is stored.
         */
        override fun executeLocalPluginCommand(pluginCommand: PluginCommand) = received.add(pluginCommand.verb)
        override fun executeConnectWithPluginCommand(pluginCommand: PluginCommand) = false
        override fun executeDisconnectFromPluginCommand(pluginCommand: PluginCommand) = false
        override suspend fun handleMessage(messageOrigin: MessageOrigin, messagePayload: MessagePayload) {}
    }

    @Test
    fun agentRunsCommandsAndReceivesMessagesAndEvents() {
        val service = Robolectric.buildService(EchoPluginService::class.java).create().get()
        // onBind ignores its intent here, so null is enough to get the binder.
        val plugin = IPluginServiceBinder.Stub.asInterface(service.onBind(null))
        val local = PluginCommand(PluginCommandType.Local, "ping", "c1", null)
        assertTrue(plugin.canExecuteLocalPluginCommand(local))
        // Same verb but a Connected type, which shows that acceptance depends only on the command
        // type.
        assertFalse(plugin.canExecuteLocalPluginCommand(PluginCommand(PluginCommandType.Connected, "ping", "c2", null)))
        assertTrue(plugin.executeLocalPluginCommand(local))
        assertEquals(listOf("ping"), service.received)

        // Filled by the callback in call order; the final assertion relies on that order.
        val sent = mutableListOf<String>()
        plugin.registerCallback(object : IPluginServiceCallback.Stub() {
            override fun sendMessage(destination: MessageDestination, payload: MessagePayload, pluginId: String) {
                // For the message below this gives "pc/viewer hi from echo": the destination's
                // device and plugin ids, the MQTT payload text, and the SDK's own plugin id.
                sent.add("${destination.deviceId}/${destination.pluginId} ${(payload as MQTTMessagePayload).payload} from $pluginId")
            }

            override fun notify(pluginEvent: PluginEvent) {
                sent.add(pluginEvent.eventId)
            }
        })
        // sendMessage goes through await, so the test uses its result; notify below is called
        // directly.
        assertTrue(await { service.pluginSDK.sendMessage(MessageDestination("mqtt", "pc", "viewer"), MQTTMessagePayload("mqtt", "hi")) })
        assertTrue(service.pluginSDK.notify(PluginEvent("c3", "PluginStartedEvent", "echo", null)))
        // An event with an empty plugin id is refused and never reaches the callback, which is why
        // the list ends with only one event id.
        assertFalse(service.pluginSDK.notify(PluginEvent("c4", "PluginStartedEvent", "", null)))
        assertEquals(listOf("pc/viewer hi from echo", "PluginStartedEvent"), sent)
    }

    @Test
    fun pluginSdkAsksTheAgentForDeviceIdAndTrustedPins() {
        val app: Application = RuntimeEnvironment.getApplication()
        // The agent's package must appear installed for the SDK to find it before binding.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.lenovo.hecplatform.hecagent"
            applicationInfo = ApplicationInfo().apply { packageName = "com.lenovo.hecplatform.hecagent" }
        })
        // Any bindService to this component receives the binder of a freshly created agent
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.lenovo.hecplatform.hecagent", "com.lenovo.hecplatform.hecagent.PluginIpcAgentService"),
            Robolectric.buildService(PluginIpcAgentService::class.java).create().get().onBind(null))
        val sdk = PluginSDK.PluginSDKBuilder().withApplicationId("com.example").withPluginId("echo").build()
        // initialize must come first; the calls after it go through the binding it sets up.
        await { sdk.initialize(app) }
        // The expected id comes from the agent service's reply.
        assertEquals("local-device", await { sdk.getDeviceId() })
        // The pin starts unknown, becomes valid once added for the same host "pc", and the second
        // validation proves the add was stored.
        assertFalse(await { sdk.validatePublicKeyPIN("pc", "pin1") })
        assertTrue(await { sdk.addTrustedPublicKeyPIN("pc", "pin1") })
        assertTrue(await { sdk.validatePublicKeyPIN("pc", "pin1") })
    }
}
