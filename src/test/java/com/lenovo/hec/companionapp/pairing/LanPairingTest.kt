package com.lenovo.hec.companionapp.pairing

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.lenovo.hec.companionapp.LandingPageActivity
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.SplashActivity
import com.motorola.mobiledesktop.ScreenCheck
import com.lenovo.hec.companionapp.releaseCompanionApp
import java.net.InetAddress
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.dz.mqtt_udp.PublishPacket

/**
 * The old splash opens LandingPageActivity, which shows a pairing code and listens on MQTT/UDP; a PC's
 * pairing invite (sent to this machine's loopback) starts the JPAKE exchange, whose first round goes to the PC's topic.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LanPairingTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun pcInviteStartsPairingWithTheShownCode() {
        val loopback = InetAddress.getLoopbackAddress()
        System.setProperty("mqtt_udp.broadcast", loopback.hostAddress!!)
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-1")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LandingPageActivity::class.java.name, next.component?.className)

        val landing = Robolectric.buildActivity(LandingPageActivity::class.java, next).setup().get()
        val code = landing.findViewById<TextView>(R.id.tv_pairing_code).text.toString()
        assertTrue(code, code.isNotBlank())
        shadowOf(Looper.getMainLooper()).idle()
        ScreenCheck.usable(landing.findViewById(R.id.tv_pairing_code), landing.findViewById(R.id.iv_menu))
        val welcome = ShadowDialog.getLatestDialog()
        ScreenCheck.usable(welcome.findViewById(R.id.lenovo_privacy_policy), welcome.findViewById(R.id.end_user_license),
            welcome.findViewById(R.id.btn_welcome_screen_continue))
        ScreenCheck.png(landing.window.decorView, "companion-lan-pairing")

        PublishPacket("companion/pair-invite/phone-1", """{"deviceId":"pc-1","deviceName":"Office PC"}""").send(loopback)
        val round1 = runBlocking { withTimeout(5000) { landing.receiver.packets.first { it.topic == "companion/pairing/pc-1" } } }
        assertTrue(round1.valueString, round1.valueString.contains("\"d\":"))

        // the menu icon opens the drawer, whose privacy policy item opens the privacy statement in the browser
        landing.findViewById<View>(R.id.iv_menu).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        landing.findViewById<View>(R.id.landing_drawer_layout).computeScroll() // the slide runs as a frame draws; Robolectric draws none
        shadowOf(Looper.getMainLooper()).idle()
        val privacy = ArrayList<View>().also {
            landing.findViewById<View>(R.id.landing_navigation_view).findViewsWithText(it, app.getString(R.string.privacy_policy), View.FIND_VIEWS_WITH_TEXT)
        }.single()
        ScreenCheck.usable(privacy)
        ScreenCheck.png(landing.window.decorView, "companion-lan-drawer")
        (privacy.parent as View).performClick()
        val browse = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals(app.getString(R.string.privacy_policy_url), browse.dataString)
    }

    @After
    fun release() = releaseCompanionApp()
}
