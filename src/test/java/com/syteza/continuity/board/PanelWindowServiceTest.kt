/*
 * Runs the floating board panel that PanelWindowService adds to the window manager, backed by a
 * local agent whose static lists hold the account, the devices, the plugins and every command
 * sent. The setup marks the build as full (not lite), puts the phone on Wi-Fi, and installs Notes
 * with a fresh resume in usage stats. openPanel starts the service and waits for its
 * PanelWindowView. The tests drive the panel with clicks, drags and agent notifications, then read
 * the agent's command list or the window manager. All static agent state and BoardUtils' cached
 * build flag are reset after each test, so the tests can run in any order.
 */
package com.syteza.continuity.board

import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.waitFor
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import com.lenovo.hecplatform.sdk.app.types.NetworkEntry
import com.lenovo.hecplatform.sdk.app.types.Platform
import com.lenovo.hecplatform.sdk.app.types.UserInfo
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginListEntry
import com.motorola.mobiledesktop.ScreenCheck.png
import com.motorola.mobiledesktop.ScreenCheck.usable
import com.syteza.LoginAndLogoutHelperActivity
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.impl.AppSDKHelper_Factory
import com.syteza.continuity.board.util.BoardUtils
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/**
 * The board panel that PanelWindowService floats over the screen, with the agent holding the account, its PC
 * and the app-streaming plugin, on a phone on Wi-Fi that has just used one app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanelWindowServiceTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Set in setup from installAgent; askToStream and notifyStream use it to deliver plugin
     * events.
     */
    private lateinit var agent: IpcAgentService
    /**
     * Null until a test starts the service; teardown destroys only a controller that is still
     * held.
     */
    private var service: ServiceController<PanelWindowService>? = null
    /**
     * The app-streaming plugin's id: it is listed among the agent's plugins, put in each relayed
     * event, and expected as the target of startAppStream.
     */
    private val streaming = "939ab148-db50-998a-7984-53a6f54dfb32"
    private val user = UserInfo("u-1", "user@localhost", "Local User", null)

    @Before
    fun phoneAndAgent() {
        // a full (not lite) ZUI build
        ShadowSystemProperties.override("ro.com.zui.version", "15.0")
        ReflectionHelpers.setStaticField(BoardUtils::class.java, "sIsLiteVersion", null)
        // The panel's state lives in a static; a new bean means an isConnected set by an earlier
        // test does not carry over.
        PanelWindowService.mFSStateBean = FSStateBean()
        IpcAgentService.signedInUser = null
        IpcAgentService.devices.clear()
        // pc-1 is the only laptop at first; phone-1 is a mobile entry named like the phone's
        // device_name below.
        IpcAgentService.devices += listOf(
            DeviceDiscoveryResultV2("pc-1", "Study PC", listOf(NetworkEntry("127.0.0.1", "Wi-Fi")), null, null, true, Platform.Laptop, "Windows", false),
            DeviceDiscoveryResultV2("phone-1", "Test phone", emptyList(), null, null, true, Platform.Mobile, "Android", true))
        IpcAgentService.plugins += PluginListEntry(streaming, "App streaming", "local", "1", true, emptyList())
        agent = installAgent(app)
        AppSDKHelper.initialize(AppSDKHelper_Factory.newInstance(app, AppSDKApiImpl(HECAppSDKApiImpl(app))))
        BoardUtils.setAppInitStatus(app)
        Settings.Global.putString(app.contentResolver, "device_name", "Test phone")
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The active network reports Wi-Fi transport, so the panel sees the phone on Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // the user has just opened Notes
        val notes = ComponentName("com.example.notes", "com.example.notes.Main")
        // The package gets the label "Notes", which the recent list shows.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = notes.packageName
            applicationInfo = ApplicationInfo().apply { packageName = notes.packageName; nonLocalizedLabel = "Notes" }
        })
        shadowOf(app.packageManager).addActivityIfNotPresent(notes)
        // A launcher filter makes Notes a launchable app, not only an installed package.
        shadowOf(app.packageManager).addIntentFilterForActivity(notes,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // A resume at the current time makes Notes the app used most recently.
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent(notes.packageName, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED)
    }

    @After
    fun release() {
        // The service is destroyed before the helper is released.
        service?.destroy()
        AppSDKHelper.release()
        ReflectionHelpers.setStaticField(BoardUtils::class.java, "sIsLiteVersion", null)
        IpcAgentService.signedInUser = null
        IpcAgentService.devices.clear()
        IpcAgentService.plugins.clear()
        // commands records (plugin id, command) pairs across tests, so it must be emptied here.
        IpcAgentService.commands.clear()
    }

    /**
     * Each call starts a new service and keeps that controller for teardown. It polls until a
     * PanelWindowView is among the window manager's views and returns the first one.
     */
    private fun openPanel(): PanelWindowView {
        service = Robolectric.buildService(PanelWindowService::class.java,
            PanelWindowService.getPanelServiceIntent(app, false, "controlCenter", false)).create().startCommand(0, 1)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        waitFor { windows.views.any { it is PanelWindowView } }
        return windows.views.first { it is PanelWindowView } as PanelWindowView
    }

    /** The panel service's first start: it shows the first-start guide, whose window is in the returned window manager. */
    private fun firstStartWithItsGuide(): ShadowWindowManagerImpl {
        // Without this key the next start counts as the first, which the panel answers with the
        // guide.
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().remove(BoardUtils.APP_FB_INIT_STATUS_KEY).commit()
        service = Robolectric.buildService(PanelWindowService::class.java,
            PanelWindowService.getPanelServiceIntent(app, false, "controlCenter", false)).create().startCommand(0, 1)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        waitFor { windows.views.any { it is UserGuideView } }
        return windows
    }

    /**
     * Reads a TextView in the item at position 0; the !! throws if that holder is not bound yet,
     * so callers wait for it first.
     */
    private fun item(list: RecyclerView, text: Int) =
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(text).text.toString()

    @Test
    fun listsTheAccountsPcAndRecentAppAndStreamsTheAppDroppedOnThePc() {
        IpcAgentService.signedInUser = user
        val panel = openPanel()
        val pcs = panel.findViewById<RecyclerView>(R.id.fs_sameid_devices_list)
        val apps = panel.findViewById<RecyclerView>(R.id.recent_list)
        // Both lists fill asynchronously, so both first holders must exist before they are read.
        waitFor { pcs.findViewHolderForAdapterPosition(0) != null && apps.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Study PC", item(pcs, R.id.function_title))
        assertEquals("Notes", item(apps, R.id.tv_app_name))

        // the user drags Notes onto the PC
        dropNotesOnTheFirstPc(pcs)
        // Each entry's first part is the plugin id and its second is the command, with a verb,
        // target devices and a JSON context.
        val start = IpcAgentService.commands.first { it.second.verb == "startAppStream" }
        assertEquals(streaming, start.first)
        assertEquals(listOf("pc-1"), start.second.withDevices)
        assertEquals("com.example.notes", JSONObject(start.second.context!!).getString("pkg"))

        // the PC asks to stream one of its apps here; the user accepts
        askToStream("pc-1")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fs_dialog_button_yes).performClick()
        // 1 is the accepted answer; the refusal test below expects 0.
        assertEquals(1, answerToTheRequest().getInt("action"))
    }

    @Test
    fun refusesAStreamRequestFromADeviceOutsideTheGroupWithoutAsking() {
        IpcAgentService.signedInUser = user
        val pcs = openPanel().findViewById<RecyclerView>(R.id.fs_sameid_devices_list)
        waitFor { pcs.findViewHolderForAdapterPosition(0) != null }

        // pc-9 is not among the agent's devices, so it is outside the group.
        askToStream("pc-9")
        assertEquals(0, answerToTheRequest().getInt("action"))
        // Null means no dialog was shown at all, so the refusal happened without asking.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun signedOutPanelOpensTheAgentsSignInPage() {
        // The user is null from setup, so the panel opens signed out.
        val panel = openPanel()
        val signIn = panel.findViewById<View>(R.id.sameid_device_button)
        waitFor { signIn.isShown }
        assertEquals(app.getString(R.string.fs_panel_not_login), panel.findViewById<TextView>(R.id.sameid_device_info_text).text)

        signIn.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginAndLogoutHelperActivity::class.java.name, next.component?.className)
        // The sign-in URL carries the agent's local id token at its end.
        assertTrue(next.getStringExtra("hec_login_url")!!.endsWith(IpcAgentService.LOCAL_ID_TOKEN))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the guide's animations are decoded images
    fun theFirstStartShowsTheGuideWhoseSkipOpensThePanel() {
        val windows = firstStartWithItsGuide()
        val guide = windows.views.first { it is UserGuideView }
        // Each control must show text and have a size after layout, which rules out empty or
        // collapsed views.
        for (control in listOf(R.id.iv_close_guide_view, R.id.btn_skip, R.id.btn_next)) {
            val view = guide.findViewById<TextView>(control)
            assertTrue(view.text.isNotEmpty() && view.width > 0 && view.height > 0)
        }

        guide.findViewById<View>(R.id.btn_skip).performClick()
        // Skip has to do both: add the panel and remove the guide.
        waitFor { windows.views.any { it is PanelWindowView } && windows.views.none { it is UserGuideView } }
        // Leaving the guide records that the first start is over.
        assertTrue(!BoardUtils.checkIsFirstStart(app))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // names are measured and the panel drawn as a user sees it
    fun namesEachPcWholeAndShowsTheStreamWithItsDisconnect() {
        IpcAgentService.signedInUser = user
        // Index 0 is replaced and a second laptop added, so two names are laid out side by side.
        IpcAgentService.devices[0] = DeviceDiscoveryResultV2("pc-1", "Office Laptop", listOf(NetworkEntry("127.0.0.1", "Wi-Fi")), null, null, true, Platform.Laptop, "Windows", false)
        IpcAgentService.devices += DeviceDiscoveryResultV2("pc-2", "Den Desktop", listOf(NetworkEntry("127.0.0.1", "Wi-Fi")), null, null, true, Platform.Laptop, "Windows", false)
        var panel = openPanel()
        val pcs = panel.findViewById<RecyclerView>(R.id.fs_sameid_devices_list)
        // Position 1 exists only once both PCs are bound.
        waitFor { pcs.findViewHolderForAdapterPosition(1) != null && panel.findViewById<View>(R.id.recent_list).isShown }
        png(panel, "board-panel")
        // each name whole under its icon, clear of the next one
        val cells = (0..1).map { pcs.findViewHolderForAdapterPosition(it)!!.itemView }
        val names = cells.map { it.findViewById<TextView>(R.id.function_title) }
        assertEquals(setOf("Office Laptop", "Den Desktop"), names.map { it.text.toString() }.toSet())
        // A name counts as cut if its cell reaches past the list's edges, if any line is
        // ellipsized, or if any line is wider than the view.
        for ((cell, name) in cells.zip(names)) assertTrue("${name.text} is cut", cell.left >= 0 && cell.right <= pcs.width
            && (0 until name.lineCount).all { name.layout.getEllipsisCount(it) == 0 && name.layout.getLineWidth(it) <= name.width })
        // Position 0 is assumed to lie left of position 1, so the list runs horizontally.
        assertTrue("the names run into each other", cells[0].right <= cells[1].left)
        // a close that reads as close, the help link once, and room at the panel's edges
        val close = panel.findViewById<ImageView>(R.id.iv_close_panel)
        usable(close)
        // Draws a copy made from the drawable's constant state into a 24×24 ARGB bitmap; setting
        // bounds on the copy leaves the original's bounds unchanged.
        val drawn = { icon: Drawable -> Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
            .also { icon.constantState!!.newDrawable().apply { setBounds(0, 0, 24, 24) }.draw(Canvas(it)) } }
        // sameAs compares pixels, so the close icon must render exactly like ic_action_close.
        assertTrue("the close shows no x", drawn(close.drawable).sameAs(drawn(app.getDrawable(R.drawable.ic_action_close)!!)))
        // shownTexts counts only visible text, so a hidden second copy of the help link does not
        // count.
        assertEquals(1, shownTexts(panel).count { it == app.getString(R.string.fs_board_not_find_device) })
        assertAwayFromTheEdges(panel, close, panel.findViewById(R.id.account_info), names[0])

        // Notes dropped on the laptop starts streaming; the panel opened again shows the stream
        dropNotesOnTheFirstPc(pcs)
        // status 1 with error 0 is the report that the panel must turn into a connected state.
        notifyStream("notifyAppStreamStatus", JSONObject().put("pkg", "com.example.notes").put("status", 1).put("error", 0).toString())
        waitFor { PanelWindowService.mFSStateBean.isConnected }
        // Opened again, so the panel is built from the connected state.
        panel = openPanel()
        waitFor { panel.findViewById<View>(R.id.connect_close_button).isShown }
        png(panel, "board-panel-streaming")
        // the PC's icon with its name beside it, Disconnect below them
        val icon = panel.findViewById<View>(R.id.iv_connected_device)
        val pcName = panel.findViewById<TextView>(R.id.tv_connected_device_name)
        val disconnect = panel.findViewById<View>(R.id.connect_close_button)
        usable(icon, pcName, disconnect)
        assertEquals("Office Laptop", pcName.text.toString())
        assertTrue("the name is not beside the icon", pcName.left >= icon.right && pcName.top < icon.bottom)
        // The y coordinate in the window, so the two views compare in one frame.
        val top = { view: View -> IntArray(2).also { view.getLocationInWindow(it) }[1] }
        assertTrue("Disconnect is not below the device", top(disconnect) >= top(icon) + icon.height)
        assertAwayFromTheEdges(panel, pcName, disconnect)
    }

    @Test
    fun liteBuildKeepsThePanelWhenTheAppStreamControlSettingChanges() {
        ShadowSystemProperties.override("ro.com.zui.version", "14.0")
        ReflectionHelpers.setStaticField(BoardUtils::class.java, "sIsLiteVersion", null)
        openPanel()

        // Notifies observers of the setting's URI as if its value had changed; the value itself is
        // never written.
        app.contentResolver.notifyChange(Settings.System.getUriFor("enable_app_stream_ctr"), null)
        // Observer callbacks are delivered through the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        assertTrue(windows.views.any { it is PanelWindowView })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the guide's animations are decoded images
    fun stoppingTheServiceTakesTheFirstStartGuideAway() {
        val windows = firstStartWithItsGuide()

        service!!.destroy()
        service = null
        // Destroying the service must also remove the guide's window, not only the panel's.
        assertTrue(windows.views.none { it is UserGuideView })
    }

    @Test
    fun stoppingTheServiceStopsWatchingTheNetwork() {
        openPanel()

        service!!.destroy()
        service = null
        // No receiver for CONNECTIVITY_ACTION may stay registered once the service is gone.
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) })
    }

    @Test
    fun aPhotoDraggedOverThePanelLeavesTheDeviceListUpdating() {
        IpcAgentService.signedInUser = user
        val pcs = openPanel().findViewById<RecyclerView>(R.id.fs_sameid_devices_list)
        waitFor { pcs.findViewHolderForAdapterPosition(0) != null }
        // the PCs decline a photo
        val photo = ClipData("photo", arrayOf("image/png"), ClipData.Item("content://photos/1"))
        // Only DRAG_STARTED is sent and the drag never ends, so the list must still update during
        // a drag.
        pcs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.device_item_inner_frame).dispatchDragEvent(
            DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(photo.description).build())

        IpcAgentService.devices += DeviceDiscoveryResultV2("pc-2", "Den Desktop", listOf(NetworkEntry("127.0.0.1", "Wi-Fi")), null, null, true, Platform.Laptop, "Windows", false)
        // Publishes the message built from these key and value arrays; the check below only needs
        // the list to refresh after it.
        AppSDKHelper.getInstance().publishMessage(BoardUtils.formatMessage(arrayOf("type", "command_type"), arrayOf<Any>(2, 121)))
        // The second holder appears only if the list reloaded from the agent's devices.
        waitFor { pcs.findViewHolderForAdapterPosition(1) != null }
    }

    /** Drags Notes from the recent apps onto the list's first PC, until the agent is asked to stream it. */
    private fun dropNotesOnTheFirstPc(pcs: RecyclerView) {
        // The clip's text is the package name, the only thing the drop carries about the app.
        val drag = ClipData.newPlainText("app", "com.example.notes")
        val pc = pcs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.device_item_inner_frame)
        // DRAG_STARTED comes first, so the view accepts the drag before it gets the DROP.
        for (action in listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP)) pc.dispatchDragEvent(DragEventBuilder.newBuilder()
            .setAction(action).setClipDescription(drag.description).setClipData(drag).build())
        waitFor { IpcAgentService.commands.any { it.second.verb == "startAppStream" } }
    }

    /**
     * Walks the view tree: a visible TextView gives its text, and a TextView that is not shown
     * falls through to an empty list.
     */
    private fun shownTexts(view: View): List<String> = when {
        view is TextView && view.isShown -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Each view lies at least 8dp in from every edge of the panel. */
    private fun assertAwayFromTheEdges(panel: View, vararg views: View) {
        // 8 dp in pixels, for example 16 px at a density of 2.0.
        val margin = 8 * app.resources.displayMetrics.density
        for (view in views) {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            // Window coordinates are compared with the panel's own width and height, so this
            // assumes the panel sits at the window's origin.
            assertTrue("${view.resources.getResourceEntryName(view.id)} touches the panel's edge", at[0] >= margin && at[1] >= margin
                && at[0] + view.width <= panel.width - margin && at[1] + view.height <= panel.height - margin)
        }
    }

    /** The app-streaming plugin relays a device's request to stream com.pc.paint to this phone. */
    private fun askToStream(device: String) {
        // The inner context is a JSON string nested in this object, as the plugin relays it.
        val incoming = JSONObject().put("verb", "notifyAppStreamIncoming").put("remoteDeviceId", device)
            .put("context", JSONObject().put("pkg", "com.pc.paint").put("userId", 0).toString())
        // The event's context is itself a JSON string holding the incoming object, so each layer
        // is serialized separately.
        agent.notifyPlugin(NotifyEvent("PluginCommandResponseEvent", OffsetDateTime.now(),
            JSONObject().put("pluginId", streaming).put("correlationId", "c-1").put("context", incoming.toString()).toString()))
    }

    /**
     * Same wrapping as askToStream, with the verb and its context as nested strings under
     * correlation id c-2.
     */
    private fun notifyStream(verb: String, context: String) = agent.notifyPlugin(NotifyEvent("PluginCommandResponseEvent", OffsetDateTime.now(),
        JSONObject().put("pluginId", streaming).put("correlationId", "c-2").put("context", JSONObject().put("verb", verb).put("context", context).toString()).toString()))

    private fun answerToTheRequest(): JSONObject {
        waitFor { IpcAgentService.commands.any { it.second.verb == "responseAppStreamIncoming" } }
        // The first answer found is the one read; its context is parsed from a JSON string.
        val answer = JSONObject(IpcAgentService.commands.first { it.second.verb == "responseAppStreamIncoming" }.second.context!!)
        // The answer must name the app the device asked for, com.pc.paint.
        assertEquals("com.pc.paint", answer.getString("pkg"))
        return answer
    }
}
