package com.lenovo.hec.companionapp.devicelist

import android.app.Application
import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.impl.DeviceApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hec.app.platform.impl.WorkaroundMessageApiImpl
import com.lenovo.hec.companionapp.coroutines.dispatchers.DefaultDispatcherProvider
import com.lenovo.hec.companionapp.devicelist.data.DeviceRepository
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListItem.ItemType
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListUseCase
import com.lenovo.hec.companionapp.devicelist.domain.SubscribeToDeviceListRefreshUseCase
import com.lenovo.hec.companionapp.devicelist.domain.TOPIC_NAME_DEVICE_LIST_REFRESH
import com.lenovo.hec.companionapp.messaging.data.MessagingRepository
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.await
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import com.lenovo.hecplatform.sdk.app.types.Platform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withTimeoutOrNull
import android.view.View
import android.widget.FrameLayout
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListItem
import com.lenovo.hec.companionapp.devicelist.presentation.DeviceListAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The group's devices from the agent become the landing page's list (this device first, then online PCs), again on each topography update. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceListUseCaseTest {

    private fun device(id: String, name: String, online: Boolean, platform: Platform, current: Boolean = false) =
        DeviceDiscoveryResultV2(id, name, null, null, null, online, platform, "os", current)

    /** The agent holding the given devices, an initialized platform over it, and the messaging repository over that. */
    private fun platformWith(vararg devices: DeviceDiscoveryResultV2): Pair<HECAppSDKApiImpl, MessagingRepository> {
        val app: Application = RuntimeEnvironment.getApplication()
        installAgent(app)
        IpcAgentService.devices.clear()
        IpcAgentService.devices.addAll(devices)
        val platform = HECAppSDKApiImpl(app)
        await { platform.initialize("") }
        return platform to MessagingRepository(WorkaroundMessageApiImpl(platform), platform, DeviceApiImpl(platform),
            DefaultDispatcherProvider(), CoroutineScope(Dispatchers.IO))
    }

    @Test
    fun listsThisDeviceThenOnlineAndOfflinePcs() {
        val (platform, messaging) = platformWith(device("pc-a", "Alpha", false, Platform.Desktop),
            device("pc-b", "beta", true, Platform.Laptop), device("phone", "Phone", true, Platform.Mobile, current = true))

        val lists = CoroutineScope(Dispatchers.IO).async {
            DeviceListUseCase(DeviceRepository(DeviceApiImpl(platform), platform), messaging).invoke(Unit).take(2).toList()
        }
        Thread.sleep(500)
        await { DeviceApiImpl(platform).removeDeviceFromGroup("pc-a").first() }
        val (first, updated) = await { lists.await() }

        val items = (first as APIResponse.Success).value
        assertEquals(listOf(ItemType.HEADER_CURRENT, ItemType.DATA_CURRENT, ItemType.HEADER_OTHER, ItemType.DATA_OTHER, ItemType.DATA_OTHER),
            items.map { it.itemType })
        assertEquals(listOf(null, "phone", null, "pc-b", "pc-a"), items.map { it.deviceId })
        assertEquals("phone", await { messaging.currentDeviceId.first() })
        assertEquals(listOf(null, "phone", null, "pc-b"), (updated as APIResponse.Success).value.map { it.deviceId })
    }

    /** Publishes "refresh" on the topic until the wait, run off the main thread, ends; what it got, or null after 5 s. */
    private fun publishUntil(platform: HECAppSDKApiImpl, topic: String, wait: suspend () -> String): String? {
        val next = CoroutineScope(Dispatchers.IO).async { withTimeoutOrNull(5_000) { wait() } }
        while (!next.isCompleted) await { WorkaroundMessageApiImpl(platform).publishMessage(topic, "refresh") }
        return await { next.await() }
    }

    @Test
    fun aRefreshCollectorThatLeftAndCameBackStillGetsTheRefresh() {
        val (platform, messaging) = platformWith(device("phone", "Phone", true, Platform.Mobile, current = true))
        val refresh = SubscribeToDeviceListRefreshUseCase(messaging)
        repeat(2) { // the first collection takes one message and cancels, the second subscribes again
            assertEquals("refresh", publishUntil(platform, TOPIC_NAME_DEVICE_LIST_REFRESH) { refresh.invoke(Unit).first() })
        }
    }

    @Test
    fun aCancelledWaitForOneMessageLeavesTheTopicToTheNextWait() {
        val (platform, messaging) = platformWith(device("phone", "Phone", true, Platform.Mobile, current = true))
        assertEquals(null, await { withTimeoutOrNull(500) { messaging.subscribeForOneReceive("loc/groupid/client/refresh") } })
        assertEquals("refresh", publishUntil(platform, "loc/groupid/client/refresh") { messaging.subscribeForOneReceive("loc/groupid/client/refresh") })
    }

    @Test
    fun aRecycledOfflineRowsNameDoesNotExtendThePreviousDevice() {
        val extended = mutableListOf<String>()
        val adapter = DeviceListAdapter { extended += it }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        fun row(id: String, online: Boolean) = DeviceListItem(id, ItemType.DATA_OTHER,
            device(id, id, online, Platform.Laptop), DeviceListItem.DeviceType.PC_LAPTOP)
        adapter.setData(listOf(row("pc-on", true), row("pc-off", false)))
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        holder.itemView.findViewById<View>(R.id.tv_device_list_name1).performClick()
        assertEquals(emptyList<String>(), extended)
    }
}
