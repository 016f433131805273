package com.lenovo.hec.companionapp.devicelist.domain

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.DeviceFilter
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase
import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import javax.inject.Inject
import kotlin.comparisons.compareBy
import kotlin.comparisons.thenBy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import timber.log.Timber

/**
 * Being invoked as the device list fetching process
 */
class DeviceListUseCase @Inject constructor(
    private val deviceRepository: IDeviceRepository,
    private val messagingRepository: IMessagingRepository
) : BaseFlowUseCase<Unit, APIResponse<List<DeviceListItem>>>() {
    /**
     * Only successful, non-empty results of the initial loading are passed on. As the loading is
     * completed, collect topography updates and re-query the device list on each of them.
     * @param params Unused.
     * @return @see [DeviceListItem]
     */
    override fun execute(params: Unit): Flow<APIResponse<List<DeviceListItem>>> {
        return requestDeviceList()
            .onEach{
                Timber.d("### -> first requestDeviceList with result ${it}")
            }
            .filter {
                // Only the initial load is filtered here. Lists emitted from topography updates
                // join the flow below this filter, so their errors and empty lists are passed on.
                it is APIResponse.Success && it.value.isNotEmpty()
            }
            .onCompletion {
                Timber.d("### -> onCompletion")
                // This runs only once the initial request flow has finished. If that flow never
                // completes, topography updates are never collected.
                emitAll(
                    deviceRepository.topographyUpdates()
                        .onEach {
                            Timber.d("### -> topography update")
                        }
                        .transformLatest {
                            // transformLatest cancels a re-query still in progress when a newer
                            // topography update arrives, so only the latest list is fetched.
                            emitAll(requestDeviceList())
                        }
                )
            }.onEach {
                Timber.d("### -> requestDeviceList with result ${it}")
            }
            .map {
                when (it) {
                    is APIResponse.Success -> {
                        val mapList = mapDiscoveryList(it.value)
                        APIResponse.Success(mapList)
                    }
                    is APIResponse.Error -> it
                }
            }
    }

    /**
     * Request for the device list from repository.
     */
    fun requestDeviceList(): Flow<APIResponse<List<DeviceDiscoveryResultV2>>> = deviceRepository.listDevicesInGroup(
        DeviceFilter(false, false)
    )

    /**
     * Converting the @param discoveryList from the repository into a list of [DeviceListItem] which will
     * be displayed in the UI, with the information including header title, device category,
     * and if audio sharing is available.
     */
    fun mapDiscoveryList(discoveryList: List<DeviceDiscoveryResultV2>): List<DeviceListItem> {
        val currentDeviceGroup = mapGroup(discoveryList.filter {
            it.currentDevice == true
        }.also {
            // Every mapping pushes the first current-device entry to the messaging repository as a
            // side effect.
            notifyCurrentDeviceUpdate(it)
        }, DeviceListItem.ItemType.HEADER_CURRENT)
        val otherDeviceGroup = mapGroup(discoveryList.filter {
            // A null currentDevice counts as another device.
            it.currentDevice != true
        }, DeviceListItem.ItemType.HEADER_OTHER)
        return mutableListOf<DeviceListItem>().apply {
            addAll(currentDeviceGroup)
            // Only the "other" group is sorted; current devices keep repository order. The header
            // has a null discoveryResult, so both keys are null. Nulls compare first and the sort
            // is stable, so the header stays on top.
            addAll(otherDeviceGroup.sortedWith(
                compareBy<DeviceListItem> {
                    // Online devices (false) sort before offline ones (true). A device with
                    // unknown online status (null) sorts before both.
                    it.discoveryResult?.online?.not()
                }.thenBy {
                    // Names are compared case-insensitively. Within each online group, "alpha" and
                    // "Beta" sort as ALPHA, BETA.
                    it.discoveryResult?.deviceName?.uppercase()
                }
            ))
        }
    }

    /**
     * Notify device information of current device back to messaging repository.
     */
    private fun notifyCurrentDeviceUpdate(currentDiscoveryList: List<DeviceDiscoveryResultV2>) {
        if (currentDiscoveryList.isEmpty()) {
            return
        }
        messagingRepository.updateCurrentDevice(currentDiscoveryList.first())
    }

    /**
     * Converting the @param src from the repository into a list of [DeviceListItem] which will
     * be displayed in the UI, with the information including header title, device category,
     * and if audio sharing is available.
     */
    private fun mapGroup(
        src: List<DeviceDiscoveryResultV2>,
        headerItemType: DeviceListItem.ItemType
    ): ArrayList<DeviceListItem> =
        arrayListOf<DeviceListItem>().apply {
            // An empty group produces no header at all.
            if (src.isNotEmpty()) {
                add(DeviceListItem(itemType = headerItemType))
                addAll(src.map {
                    DeviceListItem(
                        deviceId = it.deviceId,
                        itemType = when (headerItemType) {
                            DeviceListItem.ItemType.HEADER_CURRENT -> {
                                DeviceListItem.ItemType.DATA_CURRENT
                            }
                            else -> DeviceListItem.ItemType.DATA_OTHER
                        },
                        discoveryResult = it.run {
                            when (currentDevice) {
                                true -> copy(currentDevice = true)
                                else -> this
                            }
                        },
                        deviceType = getDeviceType(it),
                        audioAvailable = getAudioAvailability(it.deviceId)
                    )
                })
            }
        }

    /**
     * Get the device type with the information of device discovery from the repository. The type would
     * be android device, laptop, or desktop.
     */
    private fun getDeviceType(device: DeviceDiscoveryResultV2): DeviceListItem.DeviceType =
        when {
            // The current device is always typed ANDROID whatever its platform. Platform names
            // must match exactly, including case.
            device.currentDevice == true || device.platform?.toString() in ANDROID_PLATFORMS -> DeviceListItem.DeviceType.ANDROID
            device.platform?.toString() in PC_LAPTOP_PLATFORMS -> DeviceListItem.DeviceType.PC_LAPTOP
            else -> DeviceListItem.DeviceType.PC_DESKTOP
        }

    /**
     * Check the availability of audio sharing with a given device information.
     */
    private fun getAudioAvailability(deviceId: String?): Boolean = true

    companion object {
        // platform information per device
        private val ANDROID_PLATFORMS = arrayOf("Tablet", "Mobile")
        private val PC_LAPTOP_PLATFORMS = arrayOf("Laptop", "Notebook")
    }
}
