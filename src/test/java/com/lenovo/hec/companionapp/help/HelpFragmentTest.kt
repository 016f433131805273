package com.lenovo.hec.companionapp.help

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.lenovo.hec.companionapp.LandingPageActivity2
import com.lenovo.hec.companionapp.R
import com.motorola.mobiledesktop.ScreenCheck
import com.lenovo.hec.companionapp.releaseCompanionApp
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.lenovo.hecplatform.sdk.app.types.UserInfo
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Help from the landing page's menu shows the third-party notice (asset ThirdPartyNotice.md) and keeps the statistics choice. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpFragmentTest {

    @Test
    fun helpShowsTheNoticeAndStoresTheStatisticsChoice() {
        val app = RuntimeEnvironment.getApplication()
        installAgent(app)
        IpcAgentService.signedInUser = UserInfo("local-user", "user@localhost", "Local User", null)
        val landing = Robolectric.buildActivity(LandingPageActivity2::class.java).setup().get()
        landing.findViewById<NavigationView>(R.id.landing_navigation_view).menu.performIdentifierAction(R.id.help, 0)
        shadowOf(Looper.getMainLooper()).idle()

        ScreenCheck.usable(*listOf(R.id.help_ll_back, R.id.help_tv_learn_more, R.id.help_tv_privacy_policy, R.id.help_tv_end_user_agreement,
            R.id.help_tv_open_source_agreement, R.id.help_sw_allow_stats_collection).map { landing.findViewById<View>(it) }.toTypedArray())
        ScreenCheck.png(landing.window.decorView, "companion-help")
        landing.findViewById<TextView>(R.id.help_tv_open_source_agreement).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val notice = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.tv_popup_list)
        notice.measure(0, 0)
        notice.layout(0, 0, 1000, 2000)
        val firstRow = notice.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertTrue(firstRow.text.startsWith("# Third party notices"))

        landing.findViewById<SwitchCompat>(R.id.help_sw_allow_stats_collection).performClick()
        assertTrue(app.getSharedPreferences("on_boarding_preferences", Context.MODE_PRIVATE).getBoolean("allow_stats_collection", false))
    }

    @After
    fun release() = releaseCompanionApp()
}
