/*
 * Runs the screen-share plugin service against a real agent binder in Robolectric and checks both
 * the flow started by a PC message and the touch packet encoding. The first test installs the
 * agent package, binds the plugin with correlation id "cid-1", registers a callback that records
 * "eventId correlationId" strings, and then waits on the main looper for each expected event.
 * After "connectionReady" it opens the activity that was started and checks its connecting notice,
 * while a replaced default uncaught-exception handler records background failures. The second test
 * builds a two-finger MotionEvent and reads fields of the 128-byte little-endian packet. waitFor
 * and the @After restore are shared by both tests.
 */
package com.lenovo.screenshare_plugin_app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lenovo.hec.companionapp.releaseCompanionApp
import com.lenovo.hecplatform.hecagent.PluginIpcAgentService
import com.lenovo.hecplatform.sdk.plugin.IPluginServiceBinder
import com.lenovo.hecplatform.sdk.plugin.IPluginServiceCallback
import com.lenovo.hecplatform.sdk.plugin.messages.MQTTMessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent
import com.lenovo.screenshare_plugin_app.common.Constants
import com.lenovo.screenshare_plugin_app.common.ScreenShareInputTouch
import com.lenovo.screenshare_plugin_app.common.ScreenShareMotionEvent
import com.lenovo.screenshare_plugin_app.service.ScreenSharePluginService
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The agent binds and starts the screen-share plugin; a PC's "connectionReady" opens ScreenShareActivity, which waits
 * for the stream and closes, while the plugin sets up its peer connection with the agent's certificate.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenSharePluginServiceTest {
    /**
     * Saved when the test instance is built, so release can put it back after the test replaces
     * it.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @Test
    fun pcRequestOpensTheViewerAndSetsUpThePeerConnection() {
        val failures = CopyOnWriteArrayList<Throwable>()
        // Collects exceptions from any thread instead of letting them end the run; the test later
        // searches them for the peer-connection failure.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures.add(e) }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.lenovo.hecplatform.hecagent"
            applicationInfo = ApplicationInfo().apply { packageName = "com.lenovo.hecplatform.hecagent" }
        })
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.lenovo.hecplatform.hecagent", PluginIpcAgentService::class.java.name),
            Robolectric.buildService(PluginIpcAgentService::class.java).create().get().onBind(null))

        // The plugin takes its correlation id from the CID extra of the bind intent.
        val service = Robolectric.buildService(ScreenSharePluginService::class.java).create().get()
        val plugin = IPluginServiceBinder.Stub.asInterface(service.onBind(Intent().putExtra(Constants.CID, "cid-1")))
        val events = CopyOnWriteArrayList<String>()
        plugin.registerCallback(object : IPluginServiceCallback.Stub() {
            override fun sendMessage(destination: MessageDestination, payload: MessagePayload, pluginId: String) {}
            override fun notify(pluginEvent: PluginEvent) {
                events.add("${pluginEvent.eventId} ${pluginEvent.correlationId}")
            }
        })
        // Events are sent to the callback, so the callback must be registered before start.
        plugin.start()
        waitFor { "PluginStartedEvent cid-1" in events }

        // The message carries "cid-2", yet the event awaited below uses "cid-1", so the event
        // keeps the correlation id from binding, not the message's.
        plugin.handleMessage(MessageOrigin("mqtt", "pc-1", Constants.UUID),
            MQTTMessagePayload("mqtt", """{"messageType":"connectionReady","payload":"","correlationId":"cid-2"}"""))
        waitFor { "screenShareStarted cid-1" in events }

        // The activity launch is only recorded by the shadow; the test builds it from that intent
        // to run it.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ScreenShareActivity::class.java.name, started.component?.className)
        val controller = Robolectric.buildActivity(ScreenShareActivity::class.java, started).setup()
        val viewer = controller.get()
        // On opening, the viewer shows its notification with the "connecting" text.
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.Notification).visibility)
        assertEquals(app.getString(R.string.connecting), viewer.findViewById<TextView>(R.id.NotificationTextView).text.toString())
        // Past the certificate, the peer connection's set-up stops only where WebRTC's native library is needed (not here).
        waitFor { failures.any { f -> f.stackTrace.any { it.methodName == "createPeerConnection" } } }
        // the viewer's menu button shows its icon, and the viewer closes
        shadowOf(Looper.getMainLooper()).idle()
        val menu = viewer.findViewById<ImageView>(R.id.fabMenuConnect)
        // A positive width and height show the button went through layout after the looper was
        // idled.
        assertTrue(menu.drawable != null && menu.width > 0 && menu.height > 0)
        viewer.finish()
        // Takes the activity through pause, stop and destroy so it does not outlive the test.
        controller.pause().stop().destroy()
    }

    @Test
    fun aSecondFingerDownReachesThePcAsThatFingersDown() {
        // Two pointers with ids 0 and 1, at (10, 20) and (20, 20).
        val props = Array(2) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val coords = Array(2) { i -> MotionEvent.PointerCoords().apply { x = 10f + 10 * i; y = 20f } }
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits, meaning the second
        // pointer is the one that went down.
        val action = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        val event = MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        val packet = ScreenShareInputTouch(100, 100).createTouchPacket(ScreenShareMotionEvent(event).apply { initialize() })
            .order(ByteOrder.LITTLE_ENDIAN)
        // Checks that the packet's size comes out at 128 bytes for this two-finger event.
        assertEquals(128, packet.remaining())
        assertEquals(1, packet.getShort(24).toInt()) // the first finger only moves
        // The shorts at 44 and 56 are 12 bytes apart: 1 for the first finger, 3 for the second
        // finger that went down.
        assertEquals(1, packet.getShort(36 + 8).toInt())
        assertEquals(3, packet.getShort(36 + 12 + 8).toInt()) // the second finger goes down
    }

    /**
     * Polls for up to 5 s of wall-clock time, advancing the main looper 20 ms per round so queued
     * work and delayed posts run. The final assertTrue makes a timeout fail the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertTrue(condition())
    }

    @After
    fun release() {
        // Restores the handler so exceptions in later tests are not recorded into this test's
        // list.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        releaseCompanionApp()
    }
}
