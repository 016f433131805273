/*
 * Drives the incoming-files prompt under Robolectric. Each test sets up the statically held helper
 * with an installed agent, then opens the activity with a title and a file transfer request event,
 * and checks what it shows and how it closes. Accepting sends a broadcast whose context carries
 * the request's correlation id, and a dismiss broadcast on its own also finishes the prompt.
 */
package com.syteza.continuity.board.impl

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hec.companionapp.R
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent
import java.time.OffsetDateTime
import org.json.JSONObject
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

/** The incoming-files prompt, as the platform facade starts it for a file transfer request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReceiveFileDialogActivityTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The request payload; its correlationId c-1 is the value the accept broadcast must carry back
     * in notifyContext.
     */
    private val event = NotifyEvent("FileTransferRequest", OffsetDateTime.now(),
        """{"correlationId":"c-1","remoteDeviceId":"pc-1","noOfFiles":2}""")

    /**
     * The helper is held statically, so it is initialized before each test and released after it,
     * keeping one test's instance out of the next.
     */
    @Before
    fun helper() {
        installAgent(app)
        AppSDKHelper.initialize(AppSDKHelper_Factory.newInstance(app, AppSDKApiImpl(HECAppSDKApiImpl(app))))
    }

    @After
    fun release() = AppSDKHelper.release()

    /**
     * setup() runs create, start and resume, so the title is already on screen when the test reads
     * it.
     */
    private fun prompt() = Robolectric.buildActivity(ReceiveFileDialogActivity::class.java,
        Intent("zui.intent.action.RECEIVE_FILE_DIALOG").putExtra("title", "PC sends 2 files").putExtra("notifyEvent", event)).setup().get()

    @Test
    fun theAcceptAndDeclineWordsShowAndAcceptingAnswersTheTransferAndCloses() {
        val activity = prompt()
        assertEquals("PC sends 2 files", activity.findViewById<TextView>(R.id.receive_file_title_text).text.toString())
        // Running the main looper's pending work lets layout finish before the button sizes are
        // checked; without it width and height can still be zero.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        for ((answer, word) in listOf(R.id.receive_file_refuse_text to "Decline", R.id.receive_file_accept_text to "Accept")) {
            val view = activity.findViewById<TextView>(answer)
            assertEquals(word, view.text.toString())
            assertTrue(view.width > 0 && view.height > 0)
        }

        activity.findViewById<View>(R.id.receive_file_accept_text).performClick()

        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("com.lenovo.hec.companionapp.acceptFile", sent.action)
        assertEquals("c-1", JSONObject(sent.getStringExtra("notifyContext")!!).getString("correlationId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theDismissBroadcastClosesThePrompt() {
        val activity = prompt()

        // setPackage limits the broadcast to this app, and idling the looper afterwards lets it be
        // delivered before isFinishing is checked.
        app.sendBroadcast(Intent("com.lenovo.hec.companionapp.dismissDialogAction").setPackage(app.packageName))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
    }
}
